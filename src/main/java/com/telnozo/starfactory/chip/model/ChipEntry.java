package com.telnozo.starfactory.chip.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-chips: the chips (fund raisings) of one type.
 */
public class ChipEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String c_id;
        public String c_name;
        public String url;
        public String c_img;
        public String c_big_img;
        public String c_attencount;
        /** coins raised */
        public long c_has_coin;
        /** coins wanted */
        public long c_coin;
        public String c_has_support;
        /** 0 preheat, 1 raising, other ended */
        public int c_status;
        /** seconds */
        public long c_begintime;
        /** seconds */
        public long c_endtime;
    }
}
