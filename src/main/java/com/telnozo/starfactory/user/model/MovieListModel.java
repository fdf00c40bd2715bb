package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-ticket: the movie tickets of a user.
 */
public class MovieListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        /** seconds */
        public long expires;
        public String no;
        /** seconds */
        public long usedate;
        public String usetarget;
        /** 10 shared, 11 used by a friend */
        public int status;
    }
}
