/*
 * Builds leaderboard URLs by string concatenation and sends each as a GET through VolleyRequest.
 * The reply is parsed into the matching model and given to the listener on the main thread. HOST
 * serves the contribution boards, and HOST_BCS serves the board summary, the anchor board and the
 * anchor detail. Arguments go into the URL unencoded. Every call passes null params, so withQuery
 * adds nothing to them.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Context;

import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;

/**
 * Leaderboard calls, as Volley requests.
 */
public class GetRankVolley {

    /**
     * 全部排行榜的概要
     */
    public static void getRankAll(Context context, VolleyRequest.IVolleyResListener<RankListModel> volleyResListener) {
        // Takes no arguments, and the reply lists every board with its first users.
        String reqUri = Urls.HOST_BCS + "bcs/rank/all";
        VolleyRequest.newGetRequest(context, reqUri, volleyResListener, null, RankListModel.class);
    }

    /**
     * 贡献榜
     * @param limit 条数
     * @param period 时段，"" 为全部
     */
    public static void getRankContribute(String limit, String period, Context context,
            VolleyRequest.IVolleyResListener<RankContributeModel> volleyResListener) {
        // Also sends the logged-in user's id. Example: limit "10", period "" and user 123 give
        // get-rank-contribute?limit=10&period=&uid=123.
        String reqUri = Urls.HOST + "get-rank-contribute?limit=" + limit + "&period=" + period + "&uid=" + myId();
        VolleyRequest.newGetRequest(context, reqUri, volleyResListener, null, RankContributeModel.class);
    }

    /**
     * 我在贡献榜上的名次
     */
    public static void getMyContribute(String uid, Context context,
            VolleyRequest.IVolleyResListener<RankMyContributeModel> volleyResListener) {
        // Same request as the blocking GetRank.getMyContribute, but delivered through the
        // listener.
        String reqUri = Urls.HOST + "get-rank-mycontribute?uid=" + uid;
        VolleyRequest.newGetRequest(context, reqUri, volleyResListener, null, RankMyContributeModel.class);
    }

    /**
     * 主播榜
     * @param type 2 点赞, 3 观看, 4 粉丝
     */
    public static void getLiveList(int type, int pageSize, int pageIndex, Context context,
            VolleyRequest.IVolleyResListener<RankLiveModel> volleyResListener) {
        // pageindex comes before pagesize in the query. Example: type 3, size 20, index 0 and user
        // 7 give bcs/rank/anchor/list?type=3&pageindex=0&pagesize=20&id=7.
        String reqUri = Urls.HOST_BCS + "bcs/rank/anchor/list?type=" + type + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize + "&id=" + myId();
        VolleyRequest.newGetRequest(context, reqUri, volleyResListener, null, RankLiveModel.class);
    }

    /**
     * 主播（直播间）详情
     */
    public static void getAnchorDetail(String id, Context context,
            VolleyRequest.IVolleyResListener<ShowDetailModelBCS> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/anchor/detail?id=" + id;
        VolleyRequest.newGetRequest(context, reqUri, volleyResListener, null, ShowDetailModelBCS.class);
    }

    /** the logged-in user's id, 0 when nobody is logged in */
    private static long myId() {
        return UserManager.getInstance().getUserId();
    }
}
