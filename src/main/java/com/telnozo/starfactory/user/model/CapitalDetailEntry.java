/*
 * Serializable reply listing one user's trades in a capital: a status code, a message, a count and
 * entries holding the capital id, share count, money and a time in seconds.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-artcapitaltrade-detail: one user's trades in one capital.
 */
public class CapitalDetailEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String ac_id;
        /**
         * Share count and money are kept as the strings the reply carries, so any arithmetic on
         * them needs parsing first.
         */
        public String act_num;
        public String act_money;
        /** seconds */
        public long act_time;
    }
}
