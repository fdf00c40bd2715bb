/*
 * Keeps the logged-in user as one process-wide instance backed by the "chuangxinggongchang"
 * preferences file. The user is stored under "user_info" and the last login request under
 * "login_request". getUserInfo reads the preferences on first use and keeps the result in memory.
 * updateUserInfo and deleteUserInfo change the memory copy and the stored copy together, and keep
 * the push alias in step with the user id. The checks validUserInfo, getUserId, getUserPhone,
 * verifyPhone and verifyPhone2 all go through getUserInfo, so any stored user counts as logged in.
 */
package com.telnozo.starfactory.user.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.umeng.UmengMsg;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.utils.SharedPreferencesUtils;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;

public class UserManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static UserManager instance = new UserManager();

	/**
	 * In-memory copy of the stored user; null until first loaded, or when no user is stored.
	 */
	private UserInfo mUserInfo;

	private UserManager() {
	}

	public static UserManager getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		// A null result is not cached, so while no user is stored every call reads the preferences
		// again.
		if (mUserInfo == null) {
			SharedPreferencesUtils sps = new SharedPreferencesUtils(AppApplication.appContext,
					"chuangxinggongchang");
			mUserInfo = sps.getObject("user_info", UserInfo.class);
		}
		return mUserInfo;
	}

	public void updateUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
		SharedPreferencesUtils sps = new SharedPreferencesUtils(AppApplication.appContext,
				"chuangxinggongchang");
		if (sps != null) {
			sps.setObject("user_info", mUserInfo);
		}
		// 更改push标签
		if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.id)) {
			UmengMsg.setUmengPushAlias(AppApplication.appContext, mUserInfo.id);
		} else {
			UmengMsg.removeUmengPushAlias(AppApplication.appContext);
		}
	}

	public void deleteUserInfo() {
		mUserInfo = null;
		// Clears the cache before deleting the stored copy, so a later getUserInfo reads the
		// now-missing key and returns null.
		new SharedPreferencesUtils(AppApplication.appContext, "chuangxinggongchang").deleteObject("user_info");
		// 移除push标签
		UmengMsg.removeUmengPushAlias(AppApplication.appContext);
	}

	/**
	 * 验证当前用户，未登录时拉起登录授权页面
	 * 
	 * @param mContext
	 * @return
	 */
	public boolean validUserInfo(Context mContext) {
		// With no user, starts the login page with isAuth=true and returns false; mContext must be
		// an Activity for the transition cast.
		if (getUserInfo() == null) {
			// 用户没登录
			Intent intent = new Intent(mContext, ActivityLogin.class);
			intent.putExtra("isAuth", true);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
			return false;
		}
		return true;
	}

	/**
	 * 保存上次登陆的登陆参数
	 * 
	 * @param requestModel
	 */
	public void updateLoginParams(UserRequestModel requestModel) {
		SharedPreferencesUtils sps = new SharedPreferencesUtils(AppApplication.appContext,
				"chuangxinggongchang");
		if (sps != null) {
			// Overwrites any earlier saved request, so only the most recent login parameters are
			// kept.
			sps.setObject("login_request", requestModel);
		}
	}

	/**
	 * 获取登陆参数
	 * 
	 * @return
	 */
	public UserRequestModel getLoginParams() {
		SharedPreferencesUtils sps = new SharedPreferencesUtils(AppApplication.appContext,
				"chuangxinggongchang");
		return sps.getObject("login_request", UserRequestModel.class);
	}

	public long getUserId() {
		if (getInstance().getUserInfo() != null) {
			try {
				String uid = getInstance().getUserInfo().id;
				// For example, id "1024" gives 1024; a null id or "abc" throws
				// NumberFormatException and gives 0, as does having no user.
				return Long.parseLong(uid);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 获取用户电话
	 * 
	 * @return
	 */
	public String getUserPhone() {
		// Returns "" only when there is no user; the user's phone field itself may still be null.
		return (getInstance().getUserInfo() != null) ? getInstance().getUserInfo().phone : "";
	}

	/**
	 * 只验证账号绑定的手机
	 * 
	 * @return
	 */
	public boolean verifyPhone() {
		String phone = getInstance().getUserPhone();
		// True only for a non-null, non-empty phone; unlike verifyPhone2, the "boundphone" init
		// parameter is ignored.
		return !TextUtils.isEmpty(phone);
	}

	/**
	 * 结合后台参数验证手机
	 * 
	 * @return
	 */
	public boolean verifyPhone2() {
		String phone = getInstance().getUserPhone();
		if (TextUtils.isEmpty(phone)) {
			// 验证是否需要绑定手机→弱绑定/强绑定
			String boundPhone = InitParam.getInstance().loadInitParamsValue("boundphone");
			// A missing phone fails only when "boundphone" is exactly "1". Any other value, or
			// none, passes, and a user with a phone always passes.
			if (!TextUtils.isEmpty(boundPhone) && "1".equals(boundPhone)) {
				// 1:强制绑定手机
				return false;
			}
		}
		return true;
	}

}
