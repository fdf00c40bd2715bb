package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/gift/list: the gifts that can be sent in a room.
 */
public class GiftModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Result result;

    public class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Data> list;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 25 is the red envelope */
        public long id;
        public String name;
        /** price in star coins */
        public String value;
        public String icon;
        /** most that can be sent in one combo; 1 means no combo */
        public int limit;
        /** combo repeat interval, milliseconds */
        public int speed;
        /** client side: 1 for the movie ticket cell */
        public int isMovie;
        /** client side */
        public boolean isSelect;
    }
}
