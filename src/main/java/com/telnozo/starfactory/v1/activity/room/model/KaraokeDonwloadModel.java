package com.telnozo.starfactory.v1.activity.room.model;

import java.io.Serializable;

/**
 * Reply of bcs/karaoke/song/url: where a song and its lyrics can be downloaded.
 */
public class KaraokeDonwloadModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Entry result;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        /** accompaniment */
        public String s_url;
        /** lyrics */
        public String s_lrc;
    }
}
