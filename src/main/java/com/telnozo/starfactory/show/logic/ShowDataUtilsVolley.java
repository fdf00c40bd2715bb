/*
 * Builds URLs and form parameters for show-related backend calls and hands each one to the shared
 * VolleyRequest helpers. Each caller passes a listener, and most calls also name the model class
 * the response is parsed into. GET calls put paging and filters in the query string, while POST
 * calls send a HashMap of string values. Each endpoint uses one of two bases, Urls.HOST or
 * Urls.HOST_BCS. The class keeps no fields. getInitParams is the only method that handles its own
 * result, storing the raw response text in InitParam.
 */
package com.telnozo.starfactory.show.logic;

import static com.telnozo.starfactory.http.volley.VolleyRequest.newGetRequest;
import static com.telnozo.starfactory.http.volley.VolleyRequest.newGetRequestWithSource;
import static com.telnozo.starfactory.http.volley.VolleyRequest.newPostRequest;

import android.content.Context;
import android.text.TextUtils;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.show.model.BannerModel;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.show.model.GiftModel;
import com.telnozo.starfactory.show.model.RecommendModel;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.show.model.TotalSellsModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.BaseResultSZ;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ShowDataUtilsVolley {
	
	
	/**
	 * 送礼物
	 * @param sender
	 * @param receiver
	 * @param giftId
	 * @param giftCnt
	 * @param mContext
	 * @param volleyResListener
	 */

	public static void sendGoft(String sender, long receiver, long giftId,  int giftCnt,  Context mContext, IVolleyResListener volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/user/gift/send" ;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sender", sender);
		params.put("receiver", String.valueOf(receiver));
		params.put("giftId", String.valueOf(giftId));
		// The giftCnt key is added only for a positive count, so 0 or a negative value leaves it
		// out of the form instead of sending it.
		if(giftCnt> 0){
			params.put("giftCnt", String.valueOf(giftCnt));
		}
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 获取礼物列表
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void getGoftList(Context mContext, IVolleyResListener volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/gift/list";
		// This unpaged variant sends no pageindex or pagesize.
		newGetRequest(mContext, reqUri, volleyResListener,  null, GiftModel.class);
	}
	
	public static void getGoftList(Context mContext, int pageIndex, int pageSize, IVolleyResListener volleyResListener) {
		// The paging values are joined as-is: pageIndex 2 and pageSize 20 give
		// bcs/gift/list?pageindex=2&pagesize=20.
		String reqUri = Urls.HOST_BCS +  "bcs/gift/list?pageindex="+pageIndex+"&pagesize="+pageSize ;
		newGetRequest(mContext, reqUri, volleyResListener,  null, GiftModel.class);
	}
	
	
	
	public static void getGoftListBySource(Context mContext, IVolleyResListener volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/gift/list";
		// The URL matches the unpaged getGoftList, but this helper takes no model class.
		// getInitParams casts its result to String, so the listener gets the raw response text
		// instead of a GiftModel.
		newGetRequestWithSource(mContext, reqUri, volleyResListener,  null);
	}
	
	

	//获取系统参数
	public static void getInitParams() {
		String reqUri = Urls.HOST +  "get-init-config" ;
		// No caller context is available, so the request runs on the application context.
		VolleyRequest.newGetRequestWithSource(AppApplication.appContext,
				reqUri, new IVolleyResListener(){
					@Override
					public void onSuccess(Object t) {
						String initParams = (String) t;
						// A null or empty response is ignored, so InitParam keeps whatever
						// parameters it already holds.
						if(!TextUtils.isEmpty(initParams)) {
							InitParam.getInstance().saveSystemInitParams(initParams);
						}
					}

					@Override
					public void onError() {
						
					}}, null);
		}
	
	/**
	 *  加载轮播列表
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void loadBannerList(int pId,Context mContext, IVolleyResListener<BannerModel> volleyResListener) {
		// pId is concatenated without encoding, so pId 3 gives get-places?p_id=3.
		String reqUri = Urls.HOST +  "get-places?p_id="+pId ;
		newGetRequest(mContext, reqUri, volleyResListener, null, BannerModel.class);
	}


	/**
	 *  加载发现kan 和 读电影大图
	 * @param volleyResListener
	 */
	public static void loadShowAndMovieBannerList(int id,Context mContext, IVolleyResListener<RecommendModel> volleyResListener) {
		// The response is parsed into RecommendModel, whose result.items holds the RecommendBean
		// entries.
		String reqUri = Urls.HOST_BCS +  "bcs/rcmb/get?id="+id ;
		newGetRequest(mContext, reqUri, volleyResListener, null, RecommendModel.class);
	}
	
	
	/**
	 *  获取秀场大事记
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void getNotice(int pageindex, int pageSize,Context mContext, IVolleyResListener volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/notice/list?pageindex="+pageindex + "&pagesize="+pageSize ;
		newGetRequest(mContext, reqUri, volleyResListener, null, ShowhHeraldModel.class);
	}
	
	
	
	
	/**
	 *  获取节目列表
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void getShowNestList(int pageindex, int pageSize,Context mContext, IVolleyResListener volleyResListener) {
		// This fixes onlineOnly=1 and verflag=2 on the same path that getShowList uses for types 0
		// and 1 (no verflag, or verflag=1).
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/room/list?pageindex=" + pageindex+"&pagesize="+pageSize   + "&onlineOnly=1&verflag=2";
		newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
	}
	
	/**
	 *  获取秀乌龙雷人 海量等美秀列表
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void getShowNestList2(String anchorId, int pageindex, int pageSize,Context mContext, IVolleyResListener volleyResListener) {
		String reqUri = Urls.HOST +  "get-vod?pageindex="+ pageindex+"&pagesize="+pageSize;
		// anchorId is appended only when non-empty and is not URL-encoded, so it must already be
		// safe to place in a query string.
		if(!TextUtils.isEmpty(anchorId)){
			reqUri = reqUri +"&anchorId="+ anchorId;
		}
		newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
	}
	
	public static void getShowRecordList(String anchorId, int pageindex, int pageSize, Context mContext, IVolleyResListener<ShowModelBCS> volleyResListener) {
		// This is the same filter pattern as getShowNestList2, but on the BCS live-record path
		// instead of get-vod.
		String reqUri = Urls.HOST_BCS +  "bcs/live/record/list?pageindex="+ pageindex+"&pagesize="+pageSize ;
		if(!TextUtils.isEmpty(anchorId)){
			reqUri = reqUri +"&anchorId="+ anchorId;
		}
		newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
	}
	
	
	
		public static void getShowRecordList(int pageindex, int pageSize, Context mContext, IVolleyResListener<ShowModelBCS> volleyResListener) {
			// This overload adds rcmb=1 in place of an anchor filter.
			String reqUri = Urls.HOST_BCS +  "bcs/live/record/list?rcmb=1&pageindex="+ pageindex+"&pagesize="+pageSize ;
			newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
		}
	
	/**
	 *  获取本场金币总数
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void getShowCoinTotal(String anchorid, Context mContext, IVolleyResListener volleyResListener) {
		// anchorid is concatenated directly, so a null string gives anchorid=null in the URL.
		String reqUri = Urls.HOST +  "get-coin-total?anchorid="+ anchorid ;
		newGetRequest(mContext, reqUri, volleyResListener, null, TotalSellsModel.class);
	}
	
	
	
		
		
	
	/**
	 *  统计节目
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void recordCount(long anchorId, long utc,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/record/statistics";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("anchorId", String.valueOf(anchorId));
		// Both longs are sent as decimal strings.
		params.put("utc", String.valueOf(utc));
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 禁言
	 * @param id激情时刻的 id
	 * @param userId用户id
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void userShutup(long id, long userId,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/user/shutup";
		HashMap<String, String> params = new HashMap<String, String>();
		// The form keys match userGetOut; only the endpoint path differs.
		params.put("id", String.valueOf(id));
		params.put("userId", String.valueOf(userId));
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	/**
	 * 踢人
	 * @param id激情时刻的 id
	 * @param userId用户id
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void userGetOut(long id, long userId,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/user/getout";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		params.put("userId", String.valueOf(userId));
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	/**
	 * 封号
	 * @param adminid
	 * @param userid
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void userDisable(String adminid, long userid,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/user/disable";
		HashMap<String, String> params = new HashMap<String, String>();
		// adminid goes in exactly as given, while userid is converted from long.
		params.put("adminid", adminid);
		params.put("userid", String.valueOf(userid));
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 举报
	 * @param userId
	 * @param anchorId
	 * @param mContext
	 * @param volleyResListener
	 */
	public static void userReport(String userId, long anchorId,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/report";
		HashMap<String, String> params = new HashMap<String, String>();
		// This overload posts to the same path as the three-argument userReport below, but without
		// a content key.
		params.put("userId", userId);
		params.put("anchorId", String.valueOf(anchorId));
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 结束 直播\停播
	 * @param id
	 * @param context
	 * @param volleyResListener
	 */
	public static void userLiveEnd(long id,Context context, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/live/end";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		// admin is always "1", whatever the caller passes.
		params.put("admin", "1");
		newPostRequest(context, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 获取节目列表
	 * @param type 0:在线节目 \ 1:在线节目(verflag=1) \ 2:我关注的在线主播
	 * @param context
	 * @param volleyResListener
	 */
	public static void getShowList(int type,int pageindex, int pageSize, Context context, IVolleyResListener<ShowModelBCS> volleyResListener) {
		// A type outside 0 to 2 hits the default branch, leaving reqUri as "", and that value is
		// still passed to newGetRequest.
		String reqUri = "";
		switch (type) {
		case 0:
			reqUri = Urls.HOST_BCS +  "bcs/anchor/room/list?pageindex=" + pageindex+"&pagesize="+pageSize   + "&onlineOnly=1";
			break;
		case 1:
			reqUri = Urls.HOST_BCS +  "bcs/anchor/room/list?pageindex=" + pageindex+"&pagesize="+pageSize   + "&onlineOnly=1&verflag=1";
			break;

		case 2:
		{
			// With no logged-in user, uid stays "", and the URL carries id= with an empty value.
			String uid = "";
			if(UserManager.getInstance().getUserInfo()!=null){
				uid = UserManager.getInstance().getUserInfo().id;
			}
			reqUri = Urls.HOST_BCS +  "bcs/user/focus/anchor/list?pageindex="+pageindex+"&pagesize="+pageSize+"&id="+uid+"&onlineOnly=1" ;
		}
		break;
		default:
			break;
		}
		newGetRequest(context, reqUri, volleyResListener, null, ShowModelBCS.class);		
	}
	
	
	/**
	 * 开播更新问题
	 * @param userId
	 * @param nickname
	 * @param volleyResListener
	 */
	public static void liveStart(String userId, String nickname, IVolleyResListener<BaseResult> volleyResListener) {
		// This call posts to Urls.HOST instead of HOST_BCS and uses the application instance as
		// its context.
		String reqUri = Urls.HOST +  "set-message";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		try {
			// The nickname is percent-encoded before it enters the form map, so a space becomes
			// '+'. A null nickname makes URLEncoder.encode throw a NullPointerException, which the
			// catch below does not handle.
			params.put("nickname", URLEncoder.encode(nickname, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. If it
			// did, the form would be sent without a nickname key.
			e.printStackTrace();
		}
		newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, params, BaseResult.class);
	}
	
		
	/**
	 * 举报
	 * @param userId
	 * @param anchorId
	 * @param content
	 * @param mContext
	 * @param volleyResListener
	 */
	
	public static void userReport(String userId, long anchorId, String content,Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS +  "bcs/anchor/report";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("anchorId", String.valueOf(anchorId));
		// Unlike liveStart's nickname, content is placed in the form without encoding.
		params.put("content", content);
		newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
	}
	
	/**
	 * 获取我关注的主播直播列表
	 * @param userId
	 * @param pageindex
	 * @param pageSize
	 * @param context
	 * @param volleyResListener
	 */
	public static void getMyAttentionRecordList(String userId, int pageindex, int pageSize, Context context, IVolleyResListener<ShowModelBCS> volleyResListener) {
		// Compared with getShowList type 2, the caller supplies userId here and verflag=1 is
		// added.
		String reqUri = Urls.HOST_BCS +  "bcs/user/focus/anchor/list?pageindex=" + pageindex+"&pagesize="+pageSize   +"&id="+userId+ "&onlineOnly=1&verflag=1";
		newGetRequest(context, reqUri, volleyResListener, null, ShowModelBCS.class);		
	}
	
	
	
	
	
	
	
}
