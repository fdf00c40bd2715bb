/*
 * Wraps the HTTP calls a live-streaming client makes to its backend: room and audience lists,
 * anchor and user details, mic-link invites and replies, follow and unfollow, live start, stop and
 * broadcast, search, and push-URL lookups. Blocking calls build a URL from
 * Parameter.getLiveRoomServerWidthPort1(), call NetUtil.get or NetUtil.post, and either wrap the
 * returned ResBean or return null when it is null. Callback calls build on Urls.HOST_BCS or
 * Urls.HOST and hand a listener and a model class to VolleyRequest; they return nothing, and
 * results reach the caller only through the listener. The parse and convert helpers turn JSON or
 * model entries into RoomBean or MicBean, URL-decoding text fields through NetUtil.UrlDecodeUTF8.
 * Everything is static and no state is kept between calls.
 */
package com.base.live.data;

import android.content.Context;

import com.base.live.model.AudienceModel;
import com.base.live.model.ContributionModel;
import com.base.live.model.MicModel;
import com.base.live.model.MicStatusBean;
import com.base.live.model.ResLiveStartModel;
import com.base.live.model.SearchUserModel;
import com.base.live.net.NetUtil;
import com.base.live.net.ResBean;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.v1.activity.room.model.RecordPraiseModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static request and parse methods; nothing here needs to be instantiated or
 * initialised before use.
 */
public class LiveRoomUtil {

	/**
	 * 
	 * 获取分类直播间列表
	 */
	public static ResRoomList getRooms(int categoryId, int pageindex, int pagesize) {
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/anchor/room/list";
		// Out-of-range paging is normalised before the URL is built: for example getRooms(3, -2,
		// 0) requests categoryId=3&pageindex=0&pagesize=60, and those corrected values, not the
		// caller's, are passed on to ResRoomList.
		if (pageindex < 0) {
			pageindex = 0;
		}
		if (pagesize < 1) {
			pagesize = 60;
		}
		url = url + "?categoryId=" + categoryId + "&pageindex=" + pageindex + "&pagesize=" + pagesize;
		// A null ResBean is returned to the caller as null, so callers must tell "no response"
		// (null) apart from a server reply with success false.
		ResBean res = NetUtil.get(url, 0);
		if (res == null) {
			return null;
		} else {
			return new ResRoomList(res, pageindex, pagesize);
		}
	}

	/**
	 * 
	 * 根据id获取主播详情
	 * 
	 */
	public static ResRoom getRoomDetail(long id) {
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/anchor/detail";
		url = url + "?id=" + id;
		// The id travels in the query string of a GET; a null response gives null, otherwise
		// ResRoom builds itself from the whole ResBean.
		ResBean res = NetUtil.get(url, 0);
		if (res == null) {
			return null;
		} else {
			return new ResRoom(res);
		}
	}

	/**
	 * 
	 * 新获取连麦列表
	 * 
	 */
	public static void getMicList(long id, VolleyRequest.IVolleyResListener<MicModel> volleyResListener) {
		// Asynchronous: the anchor id goes in the query string, and the JSON reply is mapped to
		// MicModel and handed to the listener.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/list?anchorId=" + id;
		VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null, MicModel.class);
	}

	/**
	 * 获取贡献榜
	 * 
	 * @param roomId
	 * @param userId
	 * @param volleyResListener
	 */
	public static void getContributionList(long roomId, long userId,
			VolleyRequest.IVolleyResListener<ContributionModel> volleyResListener) {
		// Unlike the other callback calls this one uses Urls.HOST, not Urls.HOST_BCS, and
		// lower-case parameter names; roomId is sent as anchorid.
		String reqUri = Urls.HOST + "get-coin-total-list?anchorid=" + roomId + "&userid=" + userId;
		VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null,
				ContributionModel.class);

	}

	/**
	 * 
	 * 获取在线用户列表
	 * 
	 */
	public static ResUserList getOnLineUserList(long id, int pageindex, int pagesize) {
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/anchor/audience/list";
		if (pageindex < 0) {
			pageindex = 0;
		}
		if (pagesize < 1) {
			pagesize = 60;
		}
		// Same clamping as getRooms: pageindex below 0 becomes 0 and pagesize below 1 becomes 60
		// before they enter the query.
		url = url + "?anchorId=" + id + "&pageindex=" + pageindex + "&pagesize=" + pagesize;
		ResBean res = NetUtil.get(url, 0);
		if (res == null) {
			return null;
		} else {
			// Status fields are copied from the ResBean one by one; paging and list fields are
			// filled only when resultObj exists, so otherwise they keep ResUserList's defaults.
			ResUserList resRoomList = new ResUserList();
			resRoomList.retCode = res.retCode;
			resRoomList.statusCode = res.statusCode;
			resRoomList.success = res.success;
			resRoomList.retMsg = res.retMsg;
			resRoomList.pageindex = pageindex;
			resRoomList.pagesize = pagesize;
			if (res.resultObj != null) {
				// optInt yields 0 when pageCount or totalCount is missing or not numeric, so a
				// reply without them reads as zero pages.
				resRoomList.pagecount = res.resultObj.optInt("pageCount");
				resRoomList.totalcount = res.resultObj.optInt("totalCount");
				resRoomList.list = parseOnLineUserList(res.resultObj.optJSONArray("list"));
			}
			return resRoomList;
		}

	}

	/**
	 * 
	 * 同意连麦
	 * 
	 */
	public static void micAgree(long invitor, long beinvitor,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/connmic/agree";
		// Parameters go as POST form fields. micRefuse and micBreak send the same
		// invitor/beinvitor pair, and only the endpoint tells agree, refuse and cancel apart.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("invitor", String.valueOf(invitor));
		requestParams.put("beinvitor", String.valueOf(beinvitor));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 
	 * 拒绝连麦
	 * 
	 */
	public static void micRefuse(long invitor, long beinvitor,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		// Same request shape as micAgree; only the endpoint path differs.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/connmic/refuse";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("invitor", String.valueOf(invitor));
		requestParams.put("beinvitor", String.valueOf(beinvitor));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 申请加入意见领袖
	 * 
	 * @param anchorId
	 * @param userId
	 * @param volleyResListener
	 */
	public static void micUp(long anchorId, long userId,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		// micUp and micDown share the anchorId/userId parameters and differ only by endpoint
		// (contend versus end).
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/contend";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("anchorId", String.valueOf(anchorId));
		requestParams.put("userId", String.valueOf(userId));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 申请退出意见领袖
	 * 
	 * @param anchorId
	 * @param userId
	 * @param volleyResListener
	 */
	public static void micDown(long anchorId, long userId,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/end";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("anchorId", String.valueOf(anchorId));
		requestParams.put("userId", String.valueOf(userId));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 
	 * 发送礼物（给赠送礼物方）
	 * 
	 */
	public static ResBean giftSend(long sender, long receiver, int giftId, int giftCnt) {
		// All four values are put in the query string even though the request is a POST. The raw
		// ResBean comes back unchanged and may be null.
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/user/gift/send";

		url = url + "?sender=" + sender + "&receiver=" + receiver + "&giftId=" + giftId + "&giftCnt=" + giftCnt;
		ResBean res = NetUtil.post(url, 0);
		return res;

	}

	/**
	 * 
	 * 连麦中断
	 * 
	 */
	public static void micBreak(long invitor, long beinvitor,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		// Sends exactly the same endpoint and parameters as micInviteCancel, so both calls have
		// the same effect on the server.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/connmic/cancel";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("invitor", String.valueOf(invitor));
		requestParams.put("beinvitor", String.valueOf(beinvitor));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 
	 * 直播点赞
	 * 
	 */
	public static boolean zanLive(long userId, long anchorId) {
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/anchor/room/praise";
		url = url + "?userId=" + userId + "&anchorId=" + anchorId;
		ResBean res = NetUtil.post(url, 0);
		// Returns true only when a response arrived and reports success; a missing response and a
		// server refusal both return false, so the caller cannot tell them apart.
		if (res != null && res.success) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 举报
	 * 
	 */
	public static void report(long userId, long anchorId,
			VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		// The reply is mapped to BaseResultSZ; the userId and anchorId form fields identify who
		// reports whom.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/report";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("userId", String.valueOf(userId));
		requestParams.put("anchorId", String.valueOf(anchorId));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * A null array gives an empty list, never null, and entries that are not JSON objects are
	 * skipped. Each bean gets only id, decoded nickname and decoded photo.
	 */
	private static List<RoomBean> parseMicUserList(JSONArray jsa) {
		List<RoomBean> list = new ArrayList<RoomBean>();
		if (jsa != null) {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso != null) {
					RoomBean anchor = new RoomBean();
					anchor.id = jso.optLong("id");
					anchor.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
					anchor.head = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
					list.add(anchor);
				}
			}
		}
		return list;
	}

	/**
	 * The head URL is built from the numeric id with Urls.getBCSHeaderUrl rather than read from
	 * the JSON; an entry with id 42 gets getBCSHeaderUrl("42"). A missing contribution reads as 0.
	 */
	private static List<RoomBean> parseContributionList(JSONArray jsa) {
		List<RoomBean> list = new ArrayList<RoomBean>();
		if (jsa != null) {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso != null) {
					RoomBean anchor = new RoomBean();
					anchor.id = jso.optLong("id");
					anchor.contribution = jso.optInt("contribution");
					anchor.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
					anchor.head = Urls.getBCSHeaderUrl(anchor.id + "");
					list.add(anchor);
				}
			}
		}
		return list;
	}

	/**
	 * Like parseMicUserList, but also reads sign, fansCount and liveCount; missing counts become 0
	 * through optInt.
	 */
	private static List<RoomBean> parseOnLineUserList(JSONArray jsa) {
		List<RoomBean> list = new ArrayList<RoomBean>();
		if (jsa != null) {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso != null) {
					RoomBean anchor = new RoomBean();
					anchor.id = jso.optLong("id");
					anchor.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
					anchor.head = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
					anchor.signature = NetUtil.UrlDecodeUTF8(jso.optString("sign"));
					anchor.fansCount = jso.optInt("fansCount");
					anchor.liveCount = jso.optInt("liveCount");
					list.add(anchor);
				}
			}
		}
		return list;
	}

	/**
	 * Returns null unless the object has a "status" key, so an empty or unrelated object yields no
	 * bean. The address fields are read from cdsIp and cdsPort.
	 */
	public static MicBean parseMicBean(JSONObject jso) {
		MicBean bean = null;
		if (jso != null && jso.has("status")) {
			bean = new MicBean();
			bean.status = jso.optInt("status");
			bean.ip = NetUtil.UrlDecodeUTF8(jso.optString("cdsIp"));
			bean.port = jso.optInt("cdsPort");
			bean.url = NetUtil.UrlDecodeUTF8(jso.optString("url"));
		}
		return bean;
	}

	/**
	 * Requires an "id" key, otherwise null. isLive is true only when status is exactly 1; 0, 2 or
	 * a missing status all give false.
	 */
	public static RoomBean parseRoomBean(JSONObject jso) {
		RoomBean bean = null;
		if (jso != null && jso.has("id")) {
			bean = new RoomBean();
			bean.id = jso.optLong("id");
			bean.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("anchorName"));
			bean.fansCount = jso.optInt("fansCount");
			bean.focus = jso.optInt("focus");
			bean.image = NetUtil.UrlDecodeUTF8(jso.optString("image"));
			bean.isLive = jso.optInt("status") == 1 ? true : false;
			bean.onlineCount = jso.optInt("onlineCount");
			bean.roomName = NetUtil.UrlDecodeUTF8(jso.optString("roomName"));
			bean.url = NetUtil.UrlDecodeUTF8(jso.optString("url"));
		}
		return bean;
	}

	/**
	 * 
	 * 关注
	 * 
	 */
	public static void focusTo(long myId, long focusId,
			VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		// The caller's own id is sent under the field name "id" and the target under focusId;
		// focusToCancel uses the same pair against the cancel endpoint.
		String reqUri = Urls.HOST_BCS + "bcs/user/focus";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(myId));
		requestParams.put("focusId", String.valueOf(focusId));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 取消关注
	 * 
	 */
	public static void focusToCancel(long myId, long focusId,
			VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/user/focus/cancel";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(myId));
		requestParams.put("focusId", String.valueOf(focusId));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 获取观众详细信息
	 * 
	 * @param id
	 * @param myId
	 * @param volleyResListener
	 */
	public static void getAudience(long id, long myId, VolleyRequest.IVolleyResListener<AudienceModel> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/audience/detail?id=" + id + "&myid=" + myId;
		VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null, AudienceModel.class);

	}

	/**
	 * Copies already-parsed model fields without URL-decoding, unlike parseAudience2RoomBean.
	 * playCount maps to liveCount and goodCount to zanCount; focused is true only when isMyFocus
	 * equals 1. A null entry gives null.
	 */
	public static RoomBean convertAudience2RoomBean(AudienceModel.Entry audienceBean) {
		RoomBean bean = null;
		if (audienceBean != null) {
			bean = new RoomBean();
			bean.id = audienceBean.id;
			bean.anchorName = audienceBean.nickname;
			bean.signature = audienceBean.sign;
			bean.head = audienceBean.photo;
			bean.fansCount = audienceBean.fansCount;
			bean.liveCount = audienceBean.playCount;
			bean.zanCount = audienceBean.goodCount;
			bean.focused = audienceBean.isMyFocus == 1 ? true : false;
			bean.admin = audienceBean.admin;
			bean.addr = audienceBean.addr;
		}
		return bean;
	}

	/**
	 * 
	 * 开启连麦
	 * 
	 */
	public static void micListOpen(long id, VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		// The anchor id is the only form field; micListClose and micListClear send the same field
		// to their own endpoints.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/open";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 关闭连麦
	 * 
	 */
	public static void micListClose(long id, VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/close";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 请求连麦
	 * 
	 */
	public static void micInvite(long invitor, long beinvitor, boolean video,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/connmic/invite";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The video flag is sent as type 1 when true and 0 when false, next to the invitor and
		// beinvitor ids.
		requestParams.put("type", String.valueOf(video ? 1 : 0));
		requestParams.put("invitor", String.valueOf(invitor));
		requestParams.put("beinvitor", String.valueOf(beinvitor));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 
	 * 退出连麦
	 * 
	 */
	public static void micInviteCancel(long invitor, long beinvitor,
			VolleyRequest.IVolleyResListener<MicStatusBean> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/connmic/cancel";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("invitor", String.valueOf(invitor));
		requestParams.put("beinvitor", String.valueOf(beinvitor));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				MicStatusBean.class);

	}

	/**
	 * 
	 * 清除连麦列表
	 */
	public static void micListClear(long id, VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/mic/clean";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 开始直播
	 * 
	 */
	public static void liveStart(long id, boolean portrait, int notalk,
			VolleyRequest.IVolleyResListener<ResLiveStartModel> volleyResListener) {
		// screenStatus is "1" for portrait and "0" otherwise, and protocol is always "rtmp".
		// notalk is passed through as given.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/live/start";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));
		requestParams.put("screenStatus", String.valueOf(portrait ? "1" : "0"));
		requestParams.put("protocol", "rtmp");
		requestParams.put("notalk", String.valueOf(notalk));

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				ResLiveStartModel.class);

	}

	/**
	 * 
	 * 开始直播(预获取推流地址)
	 * 
	 */
	public static void liveStartPre(long id, boolean portrait,
			VolleyRequest.IVolleyResListener<ResLiveStartModel> volleyResListener) {
		// Same fields as liveStart except notalk, posted to the prestart endpoint; the reply is
		// parsed into the same ResLiveStartModel.
		String reqUri = Urls.HOST_BCS + "bcs/anchor/live/prestart";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));
		requestParams.put("screenStatus", String.valueOf(portrait ? "1" : "0"));
		requestParams.put("protocol", "rtmp");

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				ResLiveStartModel.class);

	}

	/**
	 * 
	 * 结束直播
	 * 
	 */
	public static void liveStop(long id, int powerend, VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/live/end";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(id));
		// Any positive powerend collapses to "1" (powerend 5 sends powerend=1); zero or negative
		// leaves the field out of the request.
		if (powerend > 0) {
			requestParams.put("powerend", String.valueOf(1));
		}

		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 广播接口
	 * 
	 * @param id
	 * @param anchorId
	 * @param jo
	 */
	public static boolean liveBroadCast(long id, long anchorId, JSONObject jo) {
		// A null message sends nothing and returns false; otherwise true needs both a response and
		// success.
		if (jo != null) {
			String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/msg/broadcast";
			// The JSON text of jo is URL-encoded into the query string. livePause and
			// liveResume send the same kind of content as a form parameter instead.
			url = url + "?senderId=" + id + "&roomId=" + anchorId + "&msgcontent=" + URLEncoder.encode(jo.toString());
			// Posted through NetUtil with the message carried in the query string, and blocking,
			// like the other NetUtil calls.
			ResBean res = NetUtil.post(url, 0);
			if (res != null && res.success) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public static void livePause(long userId, String nickName,
			VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/msg/broadcast";
		// The message JSON holds userId, nickName and the type code. If a put throws, the stack
		// trace is printed and the request still goes out with whatever keys were set.
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("nickName", nickName);
			jo.put("type", 301);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("senderId", String.valueOf(userId));
		// The sender's own id is also used as roomId, so the broadcast goes to the room owned by
		// userId.
		requestParams.put("roomId", String.valueOf(userId));
		requestParams.put("msgcontent", jo.toString());
		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	public static void liveResume(long userId, String nickName,
			VolleyRequest.IVolleyResListener<BaseResultSZ> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/msg/broadcast";
		// Built the same way as livePause; only the type code in the JSON differs.
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", userId);
			jo.put("nickName", nickName);
			jo.put("type", 302);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("senderId", String.valueOf(userId));
		requestParams.put("roomId", String.valueOf(userId));
		requestParams.put("msgcontent", jo.toString());
		VolleyRequest.newPostRequest(AppApplication.getInstance(), reqUri, volleyResListener, requestParams,
				BaseResultSZ.class);

	}

	/**
	 * 
	 * 搜索好友列表
	 */
	public static void searchUser(String key, VolleyRequest.IVolleyResListener<SearchUserModel> volleyResListener) {
		// The search key is URL-encoded with the single-argument URLEncoder.encode, which uses the
		// platform default charset; a null key makes URLEncoder throw NullPointerException.
		String reqUri = Urls.HOST_BCS + "bcs/user/search?keys=" + URLEncoder.encode(key);
		VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null,
				SearchUserModel.class);

	}

	/**
	 * Blocking search against the live-room server. No paging values are set on the result, and
	 * the list is never null when a response arrives.
	 */
	public static ResUserList searchAnchor(String key) {
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/anchor/room/search";
		url = url + "?keys=" + URLEncoder.encode(key);
		ResBean res = NetUtil.get(url, 0);
		if (res == null) {
			return null;
		} else {
			ResUserList resSearchAnchor = new ResUserList();
			resSearchAnchor.retCode = res.retCode;
			resSearchAnchor.statusCode = res.statusCode;
			resSearchAnchor.success = res.success;
			resSearchAnchor.retMsg = res.retMsg;
			// A missing resultObj passes null to parseSearchAnchorList, which turns it into an
			// empty list.
			resSearchAnchor.list = parseSearchAnchorList(res.resultObj != null ? res.resultObj.optJSONArray("list")
					: null);
			return resSearchAnchor;

		}

	}

	/**
	 * Decodes the text fields, unlike convertAudience2RoomBean. goodCount is read with optLong
	 * into zanCount, and focused is true only for isMyFocus equal to 1. A null object gives null.
	 */
	public static RoomBean parseAudience2RoomBean(JSONObject jo) {
		RoomBean bean = null;
		if (jo != null) {
			bean = new RoomBean();
			bean.id = jo.optLong("id");
			bean.anchorName = NetUtil.UrlDecodeUTF8(jo.optString("nickname"));
			bean.signature = NetUtil.UrlDecodeUTF8(jo.optString("sign"));
			bean.head = NetUtil.UrlDecodeUTF8(jo.optString("photo"));
			bean.fansCount = jo.optInt("fansCount");
			bean.liveCount = jo.optInt("playCount");
			bean.zanCount = jo.optLong("goodCount");
			bean.focused = jo.optInt("isMyFocus") == 1 ? true : false;
		}
		return bean;
	}

	/**
	 * 
	 * 获取用户信息
	 */
	public static ResRoomBean getUserInfo(long id) {
		// The id is in the query string. When resultObj is null the parsed bean is null but
		// ResRoomBean is still built, carrying the response status.
		String url = "http://" + Parameter.getLiveRoomServerWidthPort1() + "/bcs/user/info?id=" + id;
		ResBean res = NetUtil.get(url, 0);
		if (res == null) {
			return null;
		} else {
			return new ResRoomBean(res, parseUserInfo2RoomBean(res.resultObj));
		}
	}

	/**
	 * Unlike parseRoomBean there is no "id" check: any non-null object yields a bean, and a
	 * missing id reads as 0.
	 */
	public static RoomBean parseUserInfo2RoomBean(JSONObject jo) {
		RoomBean bean = null;
		if (jo != null) {
			bean = new RoomBean();
			bean.id = jo.optLong("id");
			bean.anchorName = NetUtil.UrlDecodeUTF8(jo.optString("nickname"));
			bean.signature = NetUtil.UrlDecodeUTF8(jo.optString("sign"));
			bean.head = NetUtil.UrlDecodeUTF8(jo.optString("photo"));
			bean.fansCount = jo.optInt("fansCount");
			bean.liveCount = jo.optInt("liveCount");
			bean.playCount = jo.optInt("playCount");
			bean.onlineCount = jo.optInt("onlineCount");
		}
		return bean;

	}

	/**
	 * A null or empty array gives an empty list; online is true only when the "online" value
	 * equals 1.
	 */
	private static List<RoomBean> parseSearchUserList(JSONArray jsa) {
		List<RoomBean> list = new ArrayList<RoomBean>();
		if (jsa != null && jsa.length() > 0) {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso != null) {
					RoomBean anchor = new RoomBean();
					anchor.id = jso.optLong("id");
					anchor.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
					anchor.head = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
					anchor.signature = NetUtil.UrlDecodeUTF8(jso.optString("sign"));
					anchor.online = jso.optInt("online") == 1 ? true : false;
					list.add(anchor);
				}
			}
		}
		return list;
	}

	/**
	 * The display name is read from "anchorName", not "nickname" as in the user-list parsers; only
	 * id, name and photo are set.
	 */
	private static List<RoomBean> parseSearchAnchorList(JSONArray jsa) {
		List<RoomBean> list = new ArrayList<RoomBean>();
		if (jsa != null && jsa.length() > 0) {
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso != null) {
					RoomBean anchor = new RoomBean();
					anchor.id = jso.optLong("id");
					anchor.anchorName = NetUtil.UrlDecodeUTF8(jso.optString("anchorName"));
					anchor.head = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
					list.add(anchor);
				}
			}
		}
		return list;
	}

	/**
	 * 获取新的推流地址
	 * 
	 * @param id
	 * @param portrait
	 * @param volleyResListener
	 */
	public static void getNewPushUrl(long id, boolean portrait,
			VolleyRequest.IVolleyResListener<ResLiveStartModel> volleyResListener) {
		String reqUri = Urls.HOST_BCS + "bcs/anchor/get/pushurl";
		// Unlike liveStart, the push-URL query is a GET with all three values in the query string;
		// portrait gives screenStatus=1.
		reqUri = reqUri + "?id=" + id + "&screenStatus=" + (portrait ? "1" : "0") + "&protocol=" + "rtmp";
		VolleyRequest.newGetRequest(AppApplication.getInstance(), reqUri, volleyResListener, null,
				ResLiveStartModel.class);

	}

	public static void getWangSuRtmpUrl(String url, VolleyRequest.IVolleyResListener volleyResListener) {
		// A null URL or one shorter than 7 characters sends nothing, and the listener is never
		// called in that case.
		if (url != null && url.length() >= 7) {
			List<BasicNameValuePair> requestErrorHeads = new ArrayList<BasicNameValuePair>();
			// the first 7 characters (scheme prefix) are cut off before sending
			requestErrorHeads.add(new BasicNameValuePair("WS_URL", url.substring(7)));
			// WS_RETIP_NUM and WS_URL_TYPE are fixed header values sent on every lookup.
			requestErrorHeads.add(new BasicNameValuePair("WS_RETIP_NUM", "1"));
			requestErrorHeads.add(new BasicNameValuePair("WS_URL_TYPE", "3"));
			// The lookup values travel as request headers on a GET to Urls.getStreamLookupUrl(),
			// and the reply is passed to the raw-typed listener as a String.
			String reqUri = Urls.getStreamLookupUrl();
			VolleyRequest.newGetRequestWithHeader(AppApplication.getInstance(), reqUri, volleyResListener, null,
					String.class, requestErrorHeads);
		}

	}

	/**
	 * 记录直播赞
	 * 
	 * @param anchorId
	 * @param utc
	 * @param context
	 * @param volleyResListener
	 */
	public static void recordPraise(String anchorId, long utc, Context context,
			VolleyRequest.IVolleyResListener<RecordPraiseModel> volleyResListener) {
		// Unlike the other callback calls this uses the caller's Context, not AppApplication.
		// anchorId is already a String and is sent as given, with utc turned to its decimal text.
		String reqUri = Urls.HOST_BCS + "bcs/record/praise";
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("anchorId", anchorId);
		requestParams.put("utc", String.valueOf(utc));

		VolleyRequest.newPostRequest(context, reqUri, volleyResListener, requestParams, RecordPraiseModel.class);

	}

}
