package com.telnozo.starfactory.leaderboard;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/rank/all: one summary row per board, with the first few users of each.
 */
public class RankListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public List<Data> list;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 1 contribution, 2 likes, 3 watched, 4 fans (the RankType of ActivityRankDetail) */
        public int type;
        public String name;
        /** the first users of the board */
        public List<Top> list;
    }

    public static class Top implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public String nickname;
        public String photo;
        /** what the board counts, as text */
        public String value;
    }
}
