package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-exchange-items: what gift coins can be exchanged into star coins.
 */
public class ExchangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String eid;
        /** star coins received */
        public String coin;
        /** gift coins paid */
        public String gift;
        /** client side */
        public boolean isSelected;
    }
}
