package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-reguser-coin-detail: the star-coin changes of one user, newest first.
 */
public class UserBalanceStarEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        /** what the change was for, e.g. recharge or gift */
        public String rd_type;
        public String rd_remark;
        /** signed amount of star coins */
        public String rd_coin;
        /** seconds */
        public long rd_time;
    }
}
