package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-reguser-detail: the money changes of one user's account, newest first.
 */
public class AccountChangeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public int count;
    public List<Entry> list;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public String rd_type;
        public String rd_remark;
        /** signed amount */
        public String rd_money;
        /** seconds */
        public long rd_time;
    }
}
