package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/anchor/admin/search: users found by a key, admin 1 when already an admin.
 */
public class FieldControlledSearchEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Model result;

    public static class Model implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Entry> list;
        public int totalCount;
    }

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        /** 1 admin of the asking anchor, 0 not */
        public int admin;
        public String nickname;
        public String sign;
        public String photo;
    }
}
