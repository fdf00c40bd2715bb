package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the older show list: shows with their live state.
 */
public class ShowEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String uid;
        public String title;
        public String image;
        /** 0 trailer, 1 live, 2 ended */
        public int onlive;
    }
}
