package com.telnozo.starfactory.leaderboard;

import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;

/**
 * Blocking leaderboard calls (callers run them off the main thread); null when the request fails.
 */
public class GetRank {

    /**
     * 我在贡献榜上的名次
     */
    public static RankMyContributeModel getMyContribute(String uid) {
        String reqUri = Urls.HOST + "get-rank-mycontribute?uid=" + uid;
        return (RankMyContributeModel) HttpHelperUtil.doGet(reqUri, RankMyContributeModel.class);
    }
}
