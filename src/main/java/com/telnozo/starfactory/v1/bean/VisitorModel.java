/*
 * Serializable reply holding one page of a room's viewers: retcode and retmsg come with every
 * reply, and result carries the viewer list and totalCount.
 */
package com.telnozo.starfactory.v1.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/anchor/audience/list: one page of a room's viewers.
 */
public class VisitorModel implements Serializable {

    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public VisitorResult result;

    public static class VisitorResult implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<VisitorBean> list;
        public int totalCount;

        public static class VisitorBean implements Serializable {

            private static final long serialVersionUID = 1L;

            public long id;
            public String nickname;
            public String photo;
            public String sign;
            public int fansCount;
            public int liveCount;
        }
    }
}
