package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-ticket-info: the movie on sale and its ticket packages.
 */
public class BuyTicketModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Message data;
    public List<Bean> list;

    /**
     * Builds one package from a "qty|price" option.
     */
    public Bean getNum(String totalcount, String price) {
        Bean bean = new Bean();
        bean.totalcount = totalcount;
        bean.price = price;
        return bean;
    }

    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public String desc;
        public String price;
    }

    public static class Bean implements Serializable {

        private static final long serialVersionUID = 1L;

        /** tickets (or shares) in the package */
        public String totalcount;
        /** price of the package */
        public String price;
    }
}
