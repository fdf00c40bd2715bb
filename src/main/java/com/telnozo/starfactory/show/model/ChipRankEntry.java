package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-chip-support-rank: the supporters of a chip, most coins first.
 */
public class ChipRankEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String csp_nickname;
        public String csp_has_coin;
    }
}
