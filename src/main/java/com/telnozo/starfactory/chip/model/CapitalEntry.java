package com.telnozo.starfactory.chip.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the capital (crowdfunding activity) lists: get-myartcapital, get-artcapital-trade,
 * get-artcapital-list.
 */
public class CapitalEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    /** summary of the list, when the reply carries one */
    public Object data;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String ac_id;
        public String ac_name;
        public String ac_img;
        public String url;
        /** 0 preheat, 1 raising, other ended */
        public int ac_status;
        public String ac_attencount;
        public String ac_price;
        /** shares offered */
        public String ac_num;
        /** shares sold */
        public String ac_has_num;
        public String ac_profit_time;
        /** seconds */
        public long ac_begintime;
        /** seconds */
        public long ac_endtime;
        /** shares the user holds */
        public String act_num;
        /** money the user paid */
        public String act_money;
        /** the user's profit rate */
        public String act_rate;
    }
}
