package com.telnozo.starfactory.show.model;

import java.io.Serializable;

/**
 * Reply of get-artcapital-detail: one capital (crowdfunding activity) as the asking user sees it.
 */
public class InvestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Entry data;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String ac_id;
        public String ac_name;
        public String ac_desc;
        /** 0 preheat, 1 raising, 2 running, 3 failed, 4 succeeded */
        public int ac_status;
        /** shares offered */
        public String ac_num;
        /** shares sold */
        public String ac_has_num;
        public String ac_price;
        /** supporters so far */
        public String ac_has_support;
        public String ac_max_person;
        /** shares the asking user holds */
        public int ac_my_num;
        public String ac_my_rate;
        public String ac_profit_time;
        /** "qty|price" pairs joined by "," */
        public String ac_options;
        /** seconds */
        public long ac_begintime;
        /** seconds */
        public long ac_endtime;
        /** detail page */
        public String url;
    }
}
