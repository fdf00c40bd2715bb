package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-goods: the recharge packages.
 */
public class ChargeGoodModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String g_id;
        /** price */
        public String g_money;
        /** star coins bought */
        public String g_coin;
        /** star coins given on top */
        public String g_give_coin;
        /** client side */
        public boolean isSelected;
        /** client side: the cell with a free amount */
        public boolean isCustom;
    }
}
