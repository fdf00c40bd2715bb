/*
 * Serializable reply of a profit query: a status code, a message, a count and a list of entries,
 * each naming one capital by its id and name.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-artcapital-profit: the profits paid out to a user.
 */
public class ArtcapitalProfitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String ac_id;
        public String ac_name;
    }
}
