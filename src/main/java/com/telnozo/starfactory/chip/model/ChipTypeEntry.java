package com.telnozo.starfactory.chip.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-chip-types: the chip categories (also used for the show types).
 */
public class ChipTypeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String ca_id;
        public String ca_name;
        /** 1 the category has an attribute page */
        public int ca_isattr;
    }
}
