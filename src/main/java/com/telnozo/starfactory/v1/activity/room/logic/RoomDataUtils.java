/*
 * Builds URLs on Urls.HOST_BCS for an anchor's room detail, a page of its audience, and the
 * setting for whether the audience may talk, and passes them to VolleyRequest with the listener
 * and the class the reply is parsed into.
 */
package com.telnozo.starfactory.v1.activity.room.logic;

import android.content.Context;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.v1.bean.VisitorModel;

import java.util.HashMap;

/**
 * Room calls of the live rooms, as Volley requests.
 */
public class RoomDataUtils {

    /**
     * 直播间（主播）详情
     */
    public static void getRoomDetail(String roomId,
            VolleyRequest.IVolleyResListener<ShowDetailModelBCS> volleyResListener) {
        // The id is appended to the query as is, with no encoding.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/detail?id=" + roomId;
        VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null,
                ShowDetailModelBCS.class);
    }

    /**
     * 直播间观众
     */
    public static void getRoomVisitorList(String roomId, int pageindex, int pagesize,
            VolleyRequest.IVolleyResListener<VisitorModel> volleyResListener) {
        // The room id is sent as anchorId, and the current user's id is added as myid, so the list
        // is requested for the logged-in user.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/audience/list?anchorId=" + roomId + "&pageindex=" + pageindex
                + "&pagesize=" + pagesize + "&myid=" + UserManager.getInstance().getUserId();
        VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null,
                VisitorModel.class);
    }

    /**
     * 观众是否可以发言
     * @param type 1 禁止, 0 允许
     */
    public static void isTalk(long anchorId, int type, Context context,
            VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
        // Unlike the two GETs, which use the application context, this POST uses the caller's
        // context and sends its values as form parameters.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/notalk";
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("anchorId", String.valueOf(anchorId));
        requestParams.put("type", String.valueOf(type));
        VolleyRequest.newPostRequest(context, reqUri, volleyResListener, requestParams, BaseResultSZ.class);
    }
}
