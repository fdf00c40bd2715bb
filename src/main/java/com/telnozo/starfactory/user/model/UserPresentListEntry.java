package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/user/gift/receive/list: the gifts a user has received.
 */
public class UserPresentListEntry implements Serializable {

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

        public long sender;
        public String nickname;
        public long giftId;
        public String giftName;
        public int giftCnt;
        public long utc;
    }
}
