package com.telnozo.starfactory.leaderboard;

import java.io.Serializable;

/**
 * Reply of get-rank-mycontribute: where one user stands on the contribution board.
 */
public class RankMyContributeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Result data;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 0 when not ranked */
        public int rd_ranking;
        public String rd_money;
    }
}
