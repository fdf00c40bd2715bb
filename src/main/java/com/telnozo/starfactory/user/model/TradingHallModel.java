package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * The capital shares offered in the trading hall.
 */
public class TradingHallModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<TradingHall> list;

    public static class TradingHall implements Serializable {

        private static final long serialVersionUID = 1L;

        /** price of one share for a day */
        public String cse_dayunitprice;
        /** shares offered */
        public String cse_num;
        public Sale sale;
    }

    public static class Sale implements Serializable {

        private static final long serialVersionUID = 1L;

        public String cl_name;
        /** the capital (activity) id */
        public String cl_aid;
    }
}
