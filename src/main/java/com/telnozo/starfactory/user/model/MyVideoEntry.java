/*
 * Serializable reply with retcode, retmsg and a list of recorded shows placed directly on the
 * reply rather than under a result wrapper, each show holding the anchor id, a utc time, title,
 * image and url.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/live/record/list?anchorId=: the recorded shows of one anchor.
 */
public class MyVideoEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public List<VideoEntry> list;

    public static class VideoEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        public long anchorId;
        public long utc;
        public String title;
        public String image;
        public String url;
    }
}
