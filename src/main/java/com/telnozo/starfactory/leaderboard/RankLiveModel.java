package com.telnozo.starfactory.leaderboard;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bcs/rank/anchor/list: the anchors of one board (2 likes, 3 watched, 4 fans).
 */
public class RankLiveModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public Result result;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<RankLiveBean> list;
        public int totalCount;
        /** the asking user's own place, 0 when not ranked */
        public int aSort;
    }

    public static class RankLiveBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public String anchorName;
        public String roomName;
        public long watchCount;
        public long goodCount;
        public long fansCount;
        /** 0 none, 1 follows me, 2 I follow, 3 both */
        public int relation;
    }
}
