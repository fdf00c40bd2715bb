/*
 * Serializable reply of the movie list: retcode and retmsg, then a result holding the Entry list
 * and totalCount. Each entry carries a video id, title, cover, category, play count, duration in
 * seconds, price and play url.
 */
package com.telnozo.starfactory.pesonalmovie;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the movie list: the movies that can be played.
 */
public class MovieListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Model result;

    public static class Model implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Entry> list;
        public int totalCount;

        public static class Entry implements Serializable {

            private static final long serialVersionUID = 1L;

            public long mvideoId;
            public String title;
            public String image;
            public String category;
            public long playCount;
            /** seconds */
            public String playDuration;
            /** "0" or "" free */
            public String price;
            public String url;
        }
    }
}
