package com.telnozo.starfactory.v1.activity.room.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the karaoke song lists (bcs/karaoke/song/list, bcs/karaoke/song/search).
 */
public class KaraokeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Result result;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Entry> list;
        public int totalCount;
    }

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String songName;
        public String singerName;
        /** length in seconds */
        public String songTime;
        /** client side: 0 not added, 1 downloaded, 2 downloading */
        public int status;
        /** client side: download percent as text */
        public String rate;
        /** client side: download percent */
        public float progress;
        /** client side: the downloaded accompaniment */
        public String localSongUri;
        /** client side: the downloaded lyrics */
        public String locallyricsUri;
    }
}
