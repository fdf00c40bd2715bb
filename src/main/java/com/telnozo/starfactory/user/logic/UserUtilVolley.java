/*
 * Sends the app's account, profile, follow, anchor, recording, wallet, ticket and live-room
 * requests, each built on one of two base hosts: Urls.HOST_BCS for the bcs/ paths and Urls.HOST
 * for the hyphenated endpoint names. Reads put their arguments in the query string for
 * newGetRequest; free text such as phone numbers and search keys goes through encode, while ids
 * and page numbers are appended as given. Writes gather their fields in a new HashMap for
 * newPostRequest. Every method is static and returns at once, and the result reaches the caller
 * only through the listener. No state is kept between calls; only applyAnchor and getApplyInfo
 * read the signed-in user from UserManager, and they report onError straight away when there is
 * none.
 */
package com.telnozo.starfactory.user.logic;

import static com.telnozo.starfactory.http.volley.VolleyRequest.newGetRequest;
import static com.telnozo.starfactory.http.volley.VolleyRequest.newPostRequest;

import android.content.Context;

import com.base.live.model.SearchUserModel;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.notice.NoticeMyUnReadCount;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.user.model.AccountChangeEntry;
import com.telnozo.starfactory.user.model.ApplyAuthorModel;
import com.telnozo.starfactory.user.model.BaseResultEntry;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.CapitalDetailEntry;
import com.telnozo.starfactory.user.model.ChargeGoodModel;
import com.telnozo.starfactory.user.model.ChargeResultEntry;
import com.telnozo.starfactory.user.model.ExchangeModel;
import com.telnozo.starfactory.user.model.FansModel;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.user.model.InvitModel;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.user.model.MovieListModel;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.user.model.UserBalanceStarEntry;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeDonwloadModel;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The user calls of the app as Volley requests: each builds its URL and hands it to VolleyRequest,
 * and the reply arrives on the listener parsed into the model class. The synchronous twins of some
 * of them stand in UserUtil.
 */
public class UserUtilVolley {

    /*---------------------------------------------账号-----------------------------------------------*/

    /**
     * 获取短信验证码
     * @param type 1 注册, 2 找回密码, 4 绑定手机
     */
    public static void getSMSVerify(String type, String phone, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // type is appended without encoding, so it must already be URL-safe; the documented values
        // are digits. phone goes through encode, so a null phone sends an empty phone= value,
        // where plain concatenation would have sent the text null.
        String reqUri = Urls.HOST_BCS + "bcs/PIN/get?type=" + type + "&phone=" + encode(phone);
        // The fourth argument is the parameter-map slot that the POST calls fill. A GET carries
        // everything in reqUri, so it passes null, and BaseResultSZ.class names the type the reply
        // is parsed into.
        newGetRequest(mContext, reqUri, volleyResListener, null, BaseResultSZ.class);
    }

    /**
     * 注册
     */
    public static void userRegister(String type, String id, String password, String nickname,
            String photo, String PIN, String invitecode, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/user/register";
        // A fresh map is built on every call, so two requests in flight never share fields. The
        // keys are the server's form field names and must keep their exact spelling, including the
        // upper-case PIN.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("id", id);
        params.put("password", password);
        params.put("nickname", nickname);
        params.put("photo", photo);
        params.put("PIN", PIN);
        params.put("invitecode", invitecode);
        // The reply parses into UserModel, the same type that loadUserInfo and the profile edits
        // use, so one handler type can serve all of them.
        newPostRequest(mContext, reqUri, volleyResListener, params, UserModel.class);
    }

    /**
     * 忘记密码，用短信验证码设置新密码
     */
    public static void forgetPwd(String phone, String passwdNew, String PIN, Context mContext,
            IVolleyResListener<ModifyPwdModel> volleyResListener) {
        // Unlike editUserPwd, no old password or confirmation is sent. The request holds only the
        // phone, the new password and the PIN, which getSMSVerify with type 2 requests for this
        // purpose.
        String reqUri = Urls.HOST_BCS + "bcs/user/password/set";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("passwdNew", passwdNew);
        params.put("PIN", PIN);
        newPostRequest(mContext, reqUri, volleyResListener, params, ModifyPwdModel.class);
    }

    /**
     * 绑定手机
     */
    public static void boundPhone(String userId, String phone, String PIN, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // This is the bind step for getSMSVerify type 4: the PIN sent to the phone comes back
        // here, and the user's id goes under the key id.
        String reqUri = Urls.HOST_BCS + "bcs/user/phone/bind";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        params.put("phone", phone);
        params.put("PIN", PIN);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 更换手机前，向已绑定的手机发验证码（成功为 retcode 200）
     */
    public static void getVerifyCode(long userId, String phone, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // userId is a long, so it is appended as its decimal digits, for example id=1024. Only
        // phone needs encode here.
        String reqUri = Urls.HOST_BCS + "bcs/user/phone/code?id=" + userId + "&phone=" + encode(phone);
        newGetRequest(mContext, reqUri, volleyResListener, null, BaseResultSZ.class);
    }

    /**
     * 校验已绑定手机的验证码（成功为 retcode 200）
     */
    public static void verfiyPhone(long userId, String phone, String PIN, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/user/phone/verify";
        HashMap<String, String> params = new HashMap<String, String>();
        // The map holds only strings, so String.valueOf turns the long id into the form value;
        // userId 1024 is sent as "1024".
        params.put("id", String.valueOf(userId));
        params.put("phone", phone);
        params.put("PIN", PIN);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 修改密码
     */
    public static void editUserPwd(String userId, String passwdOld, String passwdNew,
            String passwdConfirm, Context mContext, IVolleyResListener<ModifyPwdModel> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/user/password/change";
        HashMap<String, String> params = new HashMap<String, String>();
        // passwdConfirm is sent next to passwdNew and is not compared with it here, so this method
        // makes no check that the two match.
        params.put("id", userId);
        params.put("passwdOld", passwdOld);
        params.put("passwdNew", passwdNew);
        params.put("passwdConfirm", passwdConfirm);
        newPostRequest(mContext, reqUri, volleyResListener, params, ModifyPwdModel.class);
    }

    /*---------------------------------------------用户资料-----------------------------------------------*/

    /**
     * 获取用户信息
     */
    public static void loadUserInfo(String id, Context mContext, IVolleyResListener<UserModel> volleyResListener) {
        // id is appended as given, with no encode call, so it must already be URL-safe text such
        // as a numeric id.
        String reqUri = Urls.HOST_BCS + "bcs/user/info?id=" + id;
        newGetRequest(mContext, reqUri, volleyResListener, null, UserModel.class);
    }

    /**
     * 修改头像
     */
    public static void modifyUserInfo(String id, String photo, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        // Each edit wrapper sends exactly one profile field through modifyUser. Changing two
        // fields therefore takes two requests and yields two replies.
        modifyUser(id, "photo", photo, mContext, volleyResListener);
    }

    /**
     * Sends the nickname under the key nickname, the same field name userRegister uses when the
     * account is created.
     */
    public static void editUserNickName(String id, String nickName, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        modifyUser(id, "nickname", nickName, mContext, volleyResListener);
    }

    /**
     * The signature goes under the key sign. An empty or null value is passed on as is, because
     * there is no check before modifyUser.
     */
    public static void editUserSign(String id, String sign, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        modifyUser(id, "sign", sign, mContext, volleyResListener);
    }

    /**
     * sex is an int turned into text with String.valueOf, so 1 goes out as "1". The allowed values
     * are not checked here.
     */
    public static void editUserSex(String id, int sex, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        modifyUser(id, "sex", String.valueOf(sex), mContext, volleyResListener);
    }

    /**
     * birthday is passed as an already formatted string, and no date format is imposed or checked
     * here.
     */
    public static void editUserBirthday(String id, String birthday, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        modifyUser(id, "birthday", birthday, mContext, volleyResListener);
    }

    /**
     * description has its own key, separate from sign, so editing one never touches the other.
     */
    public static void editUserDescription(String id, String description, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        modifyUser(id, "description", description, mContext, volleyResListener);
    }

    /**
     * 修改用户资料中的一项，回复带回修改后的用户
     */
    private static void modifyUser(String id, String key, String value, Context mContext,
            IVolleyResListener<UserModel> volleyResListener) {
        // All edits post to one endpoint and differ only in which field they add next to id.
        String reqUri = Urls.HOST_BCS + "bcs/user/modify";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // The key argument becomes the second form field, so the body holds exactly two entries.
        // For example, editUserSex("7", 1, ...) posts id=7 and sex=1. The shown callers never pass
        // "id" as the key, which would overwrite the user id in the map.
        params.put(key, value);
        newPostRequest(mContext, reqUri, volleyResListener, params, UserModel.class);
    }

    /*---------------------------------------------关注-----------------------------------------------*/

    /**
     * 关注或取消关注：retcode 0 成功
     * @param remark "0" 关注, 其它 取消关注
     */
    public static void focus(String remark, String userId, String focusId, Context mContext,
            IVolleyResListener<ModifyPwdModel> volleyResListener) {
        String reqUri;
        // The constant comes first so that a null remark does not throw. A null remark, or any
        // value other than "0" such as "1", selects the cancel URL.
        if ("0".equals(remark)) {
            reqUri = Urls.HOST_BCS + "bcs/user/focus";
        } else {
            reqUri = Urls.HOST_BCS + "bcs/user/focus/cancel";
        }
        // Both paths send the same two fields, so only the URL tells a follow from an unfollow.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        params.put("focusId", focusId);
        newPostRequest(mContext, reqUri, volleyResListener, params, ModifyPwdModel.class);
    }

    /**
     * 是否已关注：retcode 0 未关注, 1 已关注, 2 互相关注
     */
    public static void checkIsFocus(String userId, String focusId, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // Neither id is encoded. The follow state is read from retcode rather than from a body
        // field.
        String reqUri = Urls.HOST_BCS + "bcs/user/isfocus?id=" + userId + "&focusId=" + focusId;
        newGetRequest(mContext, reqUri, volleyResListener, null, BaseResultSZ.class);
    }

    /**
     * 粉丝或关注列表
     * @param type 0 粉丝, 1 关注
     * @param myId 当前用户，回复中的 myfocus 相对于他
     */
    public static void getFansOrFocus(int type, String userId, long myId, int pageSize, int pageIndex,
            Context mContext, IVolleyResListener<FansModel> volleyResListener) {
        // Any type other than 0 selects the focus list, so type 1 and type 2 both fetch whom
        // userId follows.
        String path = type == 0 ? "bcs/user/fans/list" : "bcs/user/focus/list";
        // userId is the user whose list is shown, and myId is the viewer; for example, id=5&myid=9
        // shows user 5's list as seen by user 9. pageIndex and pageSize are passed straight
        // through with no check for zero or negative values.
        String reqUri = Urls.HOST_BCS + path + "?id=" + userId + "&myid=" + myId + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, FansModel.class);
    }

    /**
     * 搜索用户
     */
    public static void searchUser(String keys, int pageIndex, int pageSize, long myId, Context mContext,
            IVolleyResListener<SearchUserModel> volleyResListener) {
        // Parameter order is pageIndex then pageSize, the reverse of getFansOrFocus, and both are
        // ints, so swapping them still compiles. keys is free text: encode turns a space into +
        // and non-ASCII letters into %XX UTF-8 bytes, so names in Chinese survive the query
        // string.
        String reqUri = Urls.HOST_BCS + "bcs/user/search?keys=" + encode(keys) + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize + "&myid=" + myId;
        newGetRequest(mContext, reqUri, volleyResListener, null, SearchUserModel.class);
    }

    /**
     * 我邀请的用户
     */
    public static void getInvitaionDetail(String userId, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<InvitModel> volleyResListener) {
        // On the bcs host the paging keys are pageindex and pagesize. The Urls.HOST endpoints
        // further down use page or rowcount instead, so each key name has to match its host.
        String reqUri = Urls.HOST_BCS + "bcs/user/invite/list?id=" + userId + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, InvitModel.class);
    }

    /*---------------------------------------------主播-----------------------------------------------*/

    /**
     * 主播（直播间）详情
     */
    public static void getAnchorDetail(String id, Context mContext,
            IVolleyResListener<ShowDetailModelBCS> volleyResListener) {
        // This endpoint takes the anchor's id alone and needs no viewer id.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/detail?id=" + id;
        newGetRequest(mContext, reqUri, volleyResListener, null, ShowDetailModelBCS.class);
    }

    /**
     * 开播前检查是否可以开播：retcode 200 可以, 其它时 retmsg 为原因
     */
    public static void anchorLivePlay(long userId, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // This is only a GET check and nothing is started, so the caller has to act on retcode
        // itself before going live.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/live/check?id=" + userId;
        newGetRequest(mContext, reqUri, volleyResListener, null, BaseResultSZ.class);
    }

    /**
     * 修改主播（直播间）资料
     */
    public static void modifyAuthorInfo(String userId, String imageUrl, String acId, String title,
            String liveaddr, Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/anchor/info/modify";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        // imageUrl goes out under the form key image, and liveaddr and title keep their own names.
        params.put("image", imageUrl);
        params.put("acId", acId);
        params.put("title", title);
        params.put("liveaddr", liveaddr);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 申请成为主播
     */
    public static void applyAnchor(String height, String addr, String phone, String type,
            String speciality, String corporationName, String corporationType, String homepage,
            String idCard, String idImage1, String idImage2, String idImage3, String anchorBefore,
            String platform, String realname, String branch, String photos, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        // The signed-in user supplies id, nickname and sex, so these three are not parameters and
        // the form can only be filed for that user.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // With no signed-in user, the listener's onError is called at once and no request is made.
        // A null listener is tolerated because the callback is then skipped.
        if (userInfo == null) {
            if (volleyResListener != null) {
                volleyResListener.onError();
            }
            return;
        }
        String reqUri = Urls.HOST_BCS + "bcs/anchor/apply";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", userInfo.id);
        params.put("nickname", userInfo.nickname);
        params.put("realname", realname);
        // Concatenating with "" turns sex into text whatever its type, so 2 is sent as "2".
        params.put("sex", "" + userInfo.sex);
        params.put("height", height);
        params.put("addr", addr);
        params.put("phone", phone);
        params.put("type", type);
        params.put("speciality", speciality);
        params.put("corporationName", corporationName);
        params.put("corporationType", corporationType);
        params.put("homepage", homepage);
        params.put("idCard", idCard);
        params.put("idImage1", idImage1);
        params.put("idImage2", idImage2);
        params.put("idImage3", idImage3);
        // anchorBefore is sent as a string, but ApplyAuthorModel.Result reads it back as an int,
        // so a value such as "1" keeps the two sides consistent.
        params.put("anchorBefore", anchorBefore);
        params.put("platform", platform);
        // branch goes out under the key department, which is also the field name
        // ApplyAuthorModel.Result reads back.
        params.put("department", branch);
        // photos is one string; ApplyAuthorModel.Result documents its format as image URLs joined
        // by "|".
        params.put("photos", photos);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 当前用户的主播申请
     */
    public static void getApplyInfo(Context mContext, IVolleyResListener<ApplyAuthorModel> volleyResListener) {
        // This is the same guard as in applyAnchor: no signed-in user means onError and no
        // request.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            if (volleyResListener != null) {
                volleyResListener.onError();
            }
            return;
        }
        // The id comes from the session rather than a parameter, so the status fetched is always
        // the signed-in user's own application.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/apply/status?id=" + userInfo.id;
        newGetRequest(mContext, reqUri, volleyResListener, null, ApplyAuthorModel.class);
    }

    /**
     * 场控列表
     */
    public static void getAdmins(String userId, Context mContext,
            IVolleyResListener<FieldControlledEntry> volleyResListener) {
        // The list is looked up by the anchor's user id alone and is not paged.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/admin/list?id=" + userId;
        newGetRequest(mContext, reqUri, volleyResListener, null, FieldControlledEntry.class);
    }

    /**
     * 设置或取消场控：retcode 0 成功, -2 场控已满, -3 无此用户；result 为新的场控列表
     * @param remark "0" 设置, "1" 取消
     */
    public static void setAdmin(String remark, String userId, String adminId, Context mContext,
            IVolleyResListener<FieldControlledEntry> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/anchor/admin/set";
        HashMap<String, String> params = new HashMap<String, String>();
        // remark is forwarded as given, unlike focus, which picks a URL from it. This method does
        // not interpret "0" or "1".
        params.put("remark", remark);
        // The names are easy to mix up: the anchor's userId goes out as id, while adminId goes out
        // as userId.
        params.put("id", userId);
        params.put("userId", adminId);
        // Both the list call and the set call parse into FieldControlledEntry, so a list screen
        // can refresh from either reply.
        newPostRequest(mContext, reqUri, volleyResListener, params, FieldControlledEntry.class);
    }

    /**
     * 搜索可设为场控的用户
     */
    public static void searchAdmins(String userId, String keys, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<FieldControlledSearchEntry> volleyResListener) {
        // Here the search text goes under key, singular, while searchUser and the record searches
        // use keys. Only the text is encoded; the anchor id is appended as given.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/admin/search?id=" + userId + "&key=" + encode(keys)
                + "&pageindex=" + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, FieldControlledSearchEntry.class);
    }

    /*---------------------------------------------节目-----------------------------------------------*/

    /**
     * 一个主播的节目（录播）
     */
    public static void getShowNestList(String anchorId, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<ShowModelBCS> volleyResListener) {
        // The recordings are selected by anchorId, not by the viewer, and paged with pageindex and
        // pagesize.
        String reqUri = Urls.HOST_BCS + "bcs/live/record/list?anchorId=" + anchorId + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
    }

    /**
     * 按关键字搜索录播
     */
    public static void getRecordSearchList(String keys, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<ShowModelBCS> volleyResListener) {
        // keys is encoded because it is free text, and a null keys becomes an empty value instead
        // of the word null.
        String reqUri = Urls.HOST_BCS + "bcs/live/record/search?keys=" + encode(keys) + "&pageindex="
                + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
    }

    /**
     * 按关键字搜索直播和录播
     */
    public static void getRecordOrLiveSearchList(String keys, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<ShowModelBCS> volleyResListener) {
        // The query has the same shape as getRecordSearchList but goes to bcs/live/search, which
        // also covers live shows. Both replies parse into ShowModelBCS.
        String reqUri = Urls.HOST_BCS + "bcs/live/search?keys=" + encode(keys) + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, ShowModelBCS.class);
    }

    /**
     * 删除录播
     * @param utc 一个录播的 utc，或以 "," 连接的多个
     */
    public static void deleteMyVideo(String anchorId, String utc, Context mContext,
            IVolleyResListener<BaseResultSZ> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/live/record/delete";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("anchorId", anchorId);
        // Several recordings go in one request as a single comma-joined string; for example,
        // "100,200" names two recordings.
        params.put("utc", utc);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 节目预告
     */
    public static void getNotice(int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<ShowhHeraldModel> volleyResListener) {
        // No user id is sent, so the notice list is the same for every caller.
        String reqUri = Urls.HOST_BCS + "bcs/anchor/notice/list?pageindex=" + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, ShowhHeraldModel.class);
    }

    /*---------------------------------------------账户-----------------------------------------------*/

    /**
     * 用户余额
     */
    public static void getUserBalance(Context mContext, String uid,
            IVolleyResListener<UserBalanceEntry> volleyResListener) {
        // The wallet calls use Urls.HOST with hyphenated endpoint names. They name the user uid,
        // where the bcs calls use id.
        String reqUri = Urls.HOST + "get-reguser-info?uid=" + uid;
        newGetRequest(mContext, reqUri, volleyResListener, null, UserBalanceEntry.class);
    }

    /**
     * 充值套餐
     */
    public static void loadGoodsResult(Context mContext, IVolleyResListener<ChargeGoodModel> volleyResListener) {
        // This call takes no parameters and returns the recharge packages that a payment order
        // then refers to by id.
        String reqUri = Urls.HOST + "get-goods";
        newGetRequest(mContext, reqUri, volleyResListener, null, ChargeGoodModel.class);
    }

    /**
     * 星币充值下单
     * @param gId 充值套餐
     * @param payMethod 10 支付宝, 11 微信
     */
    public static void loadAlipayStarOrderResult(String gId, String payMethod, String uid, String sellerId,
            Context mContext, IVolleyResListener<ChargeResultEntry> volleyResListener) {
        String reqUri = Urls.HOST + "set-pre-ordercoin";
        HashMap<String, String> params = new HashMap<String, String>();
        // The form keys carry the server's prefixes, g_ for the package and oc_ for the order.
        // payMethod is sent as a string, for example "11".
        params.put("g_id", gId);
        params.put("oc_paymethod", payMethod);
        params.put("oc_uid", uid);
        params.put("oc_sellerid", sellerId);
        newPostRequest(mContext, reqUri, volleyResListener, params, ChargeResultEntry.class);
    }

    /**
     * 账户明细
     */
    public static void getUserAccountChange(String uid, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<AccountChangeEntry> volleyResListener) {
        // This host pages with page and pagesize, so pageIndex goes out as page.
        String reqUri = Urls.HOST + "get-reguser-detail?uid=" + uid + "&page=" + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, AccountChangeEntry.class);
    }

    /**
     * 星币明细
     */
    public static void getUserStarAccountChange(String uid, int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<UserBalanceStarEntry> volleyResListener) {
        // This uses the same paging keys as getUserAccountChange but a separate endpoint, and the
        // reply type keeps coin changes apart from money changes.
        String reqUri = Urls.HOST + "get-reguser-coin-detail?uid=" + uid + "&page=" + pageIndex + "&pagesize="
                + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, UserBalanceStarEntry.class);
    }

    /**
     * 可兑换的项目（礼物收入换星币）
     */
    public static void loadExchangeItems(Context mContext, IVolleyResListener<ExchangeModel> volleyResListener) {
        // Takes no parameters; the list is the same for every caller.
        String reqUri = Urls.HOST + "get-exchange";
        newGetRequest(mContext, reqUri, volleyResListener, null, ExchangeModel.class);
    }

    /**
     * 兑换：code 200 成功
     */
    public static void setExchangeCoin(long uid, String eid, Context mContext,
            IVolleyResListener<BaseResult> volleyResListener) {
        String reqUri = Urls.HOST + "set-exchange";
        HashMap<String, String> params = new HashMap<String, String>();
        // uid arrives as a long and String.valueOf turns it into form text, while eid is passed
        // through as given.
        params.put("uid", String.valueOf(uid));
        params.put("eid", eid);
        // BaseResult comes from the show model package, unlike the BaseResultSZ and
        // BaseResultEntry used elsewhere. Success here is read from code, not retcode.
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResult.class);
    }

    /**
     * 意见反馈：code 200 成功
     */
    public static void commitFeedback(String userId, String feedback, Context mContext,
            IVolleyResListener<BaseResultEntry> volleyResListener) {
        String reqUri = Urls.HOST + "set-feedback";
        HashMap<String, String> params = new HashMap<String, String>();
        // The feedback text goes into the map rather than the URL, so encode is not applied to it
        // here.
        params.put("fb_uid", userId);
        params.put("fb_content", feedback);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultEntry.class);
    }

    /**
     * 未读通知数：code 200, data 为数目
     */
    public static void getMyUnReadNotice(String uid, Context mContext,
            IVolleyResListener<NoticeMyUnReadCount> volleyResListener) {
        // Only the count comes back, in data, so this call can be repeated cheaply to update a
        // badge.
        String reqUri = Urls.HOST + "get-notice-unread?uid=" + uid;
        newGetRequest(mContext, reqUri, volleyResListener, null, NoticeMyUnReadCount.class);
    }

    /*---------------------------------------------资本（众筹）与影票-----------------------------------------------*/

    /**
     * 开播时可关联的资本
     */
    public static void getUserInjectListEntry(int pageIndex, int pageSize, Context mContext,
            IVolleyResListener<CapitalEntry> volleyResListener) {
        // No user id is sent, so every caller gets the same list, paged with page and pagesize.
        String reqUri = Urls.HOST + "get-artcapital-list?page=" + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, CapitalEntry.class);
    }

    /**
     * 用户发起的资本
     */
    public static void getUserCapital(String uid, Context mContext, IVolleyResListener<CapitalEntry> volleyResListener) {
        // This call is not paged and returns the capital started by uid.
        String reqUri = Urls.HOST + "get-myartcapital?uid=" + uid;
        newGetRequest(mContext, reqUri, volleyResListener, null, CapitalEntry.class);
    }

    /**
     * 用户在一个资本中的交易
     */
    public static void getUserHasCapitalDetail(String uid, String acId, int pageIndex, int pageSize,
            Context mContext, IVolleyResListener<CapitalDetailEntry> volleyResListener) {
        // uid goes out under act_buy_uid and acId under ac_id, and the results are paged with page
        // and pagesize.
        String reqUri = Urls.HOST + "get-artcapitaltrade-detail?act_buy_uid=" + uid + "&ac_id=" + acId + "&page="
                + pageIndex + "&pagesize=" + pageSize;
        newGetRequest(mContext, reqUri, volleyResListener, null, CapitalDetailEntry.class);
    }

    /**
     * 资本详情（含当前用户的持有）
     */
    public static void getInvestDetail(String uid, String acId, Context mContext,
            IVolleyResListener<InvestModel> volleyResListener) {
        // Both the user and the capital are sent, which lets the reply include that user's
        // holding.
        String reqUri = Urls.HOST + "get-artcapital-detail?uid=" + uid + "&ac_id=" + acId;
        newGetRequest(mContext, reqUri, volleyResListener, null, InvestModel.class);
    }

    /**
     * 在售影票
     */
    public static void getBuyTicket(Context mContext, IVolleyResListener<BuyTicketModel> volleyResListener) {
        // Takes no parameters; the tickets on sale are the same for every caller.
        String reqUri = Urls.HOST + "get-ticket-info";
        newGetRequest(mContext, reqUri, volleyResListener, null, BuyTicketModel.class);
    }

    /**
     * 用星币买影票：code 200 成功, 704 余额不足
     */
    public static void requestBuyTicket(String count, String uid, String uname, String anchorid, String livekey,
            Context mContext, IVolleyResListener<BaseResultEntry> volleyResListener) {
        String reqUri = Urls.HOST + "create-ticket";
        HashMap<String, String> params = new HashMap<String, String>();
        // count, uid and livekey are all strings with no numeric check here, so any formatting of
        // the quantity is the caller's job.
        params.put("count", count);
        params.put("uid", uid);
        params.put("uname", uname);
        params.put("anchorid", anchorid);
        params.put("livekey", livekey);
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultEntry.class);
    }

    /**
     * 我的影票
     * @param status -1 过期, 0 未使用, 1 已使用, 2 已分享
     */
    public static void getMovieList(String uid, String status, int rowcount, int pageindex, Context mContext,
            IVolleyResListener<MovieListModel> volleyResListener) {
        // This endpoint pages with pageindex and rowcount, and the method takes rowcount before
        // pageindex, the reverse of most methods here. status is a string such as "-1".
        String reqUri = Urls.HOST + "get-ticket?uid=" + uid + "&status=" + status + "&pageindex=" + pageindex
                + "&rowcount=" + rowcount;
        newGetRequest(mContext, reqUri, volleyResListener, null, MovieListModel.class);
    }

    /*---------------------------------------------直播间-----------------------------------------------*/

    /**
     * 发红包：retcode 200 成功
     * @param srcid 直播间
     * @param srcPCcid 发送者昵称
     * @param rs_type 0 观众发全员, 1 主播发全员, 2 发给主播
     * @param up_id 发送者
     * @param copies 份数
     * @param total 星币总数
     */
    public static void redpacketSend(long srcid, String srcPCcid, int rs_type, String title, long up_id,
            int copies, int total, Context mContext, IVolleyResListener<BaseResultSZ> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/redpacket/send";
        HashMap<String, String> params = new HashMap<String, String>();
        // Numeric arguments become text with String.valueOf; for example, copies 5 and total 100
        // go out as "5" and "100". This method does not check whether total can be split into
        // copies.
        params.put("srcid", String.valueOf(srcid));
        params.put("srcPCcid", srcPCcid);
        params.put("rs_type", String.valueOf(rs_type));
        params.put("title", title);
        params.put("up_id", String.valueOf(up_id));
        params.put("copies", String.valueOf(copies));
        params.put("total", String.valueOf(total));
        newPostRequest(mContext, reqUri, volleyResListener, params, BaseResultSZ.class);
    }

    /**
     * 抢红包：retcode 200 时 result 为所得
     * @param rs_id 红包
     * @param up_id 抢的人
     */
    public static void redpacketGrab(long rs_id, long up_id, String nick, Context mContext,
            IVolleyResListener<RedEvelopeModel> volleyResListener) {
        String reqUri = Urls.HOST_BCS + "bcs/redpacket/grab";
        HashMap<String, String> params = new HashMap<String, String>();
        // Both ids are longs turned into text. nick is sent in plain form next to the grabber's
        // id.
        params.put("rs_id", String.valueOf(rs_id));
        params.put("up_id", String.valueOf(up_id));
        params.put("nick", nick);
        newPostRequest(mContext, reqUri, volleyResListener, params, RedEvelopeModel.class);
    }

    /**
     * 记一次伴奏播放，回复带回伴奏和歌词地址
     */
    public static void putPlaySongUrl(String userId, String songId, Context mContext,
            IVolleyResListener<KaraokeDonwloadModel> volleyResListener) {
        // One POST both records the play and, through its reply type, returns the accompaniment
        // and lyric addresses, so it has to run before the download.
        String reqUri = Urls.HOST_BCS + "bcs/karaoke/song/play";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        params.put("songId", songId);
        newPostRequest(mContext, reqUri, volleyResListener, params, KaraokeDonwloadModel.class);
    }

    /**
     * Makes free text fit for a query string. null becomes an empty string, so the key is still
     * sent with no value. UTF-8 encoding turns "a b&c" into "a+b%26c", so the & cannot start a new
     * parameter.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run;
            // returning the raw value keeps the request going instead of failing it.
            return value;
        }
    }
}
