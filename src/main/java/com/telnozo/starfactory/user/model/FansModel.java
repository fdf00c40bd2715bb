package com.telnozo.starfactory.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/user/fans/list and bcs/user/focus/list.
 */
public class FansModel implements Serializable {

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
        public String nickname;
        public String sign;
        public String photo;
        /** 1 when the asking user follows this one */
        public int myfocus;
        /** 0 none, 1 follows me, 2 I follow, 3 both */
        public int relation;
    }
}
