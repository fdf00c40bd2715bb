package com.telnozo.starfactory.leaderboard;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of get-rank-contribute: the users who spent the most star coins.
 */
public class RankContributeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<RankContributeBean> list;

    public static class RankContributeBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public String rd_uid;
        public String rd_nickname;
        /** coins spent */
        public String rd_money;
        /** 1 when the asking user follows this one */
        public int myfocus;
    }
}
