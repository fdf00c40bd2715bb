/*
 * Routes the app from one screen to another. Each static method builds an explicit Intent, fills
 * it with string-keyed extras, starts the target screen from the given context, and in most routes
 * casts that context to Activity to apply a slide transition. Some routes first check the login
 * through UserManager.validUserInfo, and live-room routes also ask LiveStatuManager for a wait
 * value and stop with a toast while it is positive. jumpToUserLiveDetail(Context, RoomBean)
 * fetches anchor details over the network and then re-enters the entry-based live route.
 * showUserCtrl starts no screen and instead posts an event on the default EventBus.
 */
package com.telnozo.starfactory.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.base.live.LiveStatuManager;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomBean;
import com.base.player.films.ActivityLivePlayer;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.ui.ActivityWebDetail;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.leaderboard.GetRankVolley;
import com.telnozo.starfactory.notice.ActivityNoticeMore;
import com.telnozo.starfactory.pesonalmovie.MovieListModel;
import com.telnozo.starfactory.search.ActivitySearch;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.show.ui.ActivityShowDetailLandScape;
import com.telnozo.starfactory.show.ui.ActivityShowTrailer;
import com.telnozo.starfactory.show.ui.ActivityShowTrailerNomal;
import com.telnozo.starfactory.square.ActivityMoreList;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.ui.ActivityApplyAuthorHint;
import com.telnozo.starfactory.user.ui.ActivityPersonalData;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.user.ui.ActivityRechargeStar;
import com.telnozo.starfactory.user.ui.ActivityRegister;
import com.telnozo.starfactory.user.ui.ActivityStartLive;
import com.telnozo.starfactory.user.ui.ActivityTradingHall;
import com.telnozo.starfactory.user.ui.ActivityUserHeadDetail;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.user.ui.ActivityUserModify;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.ActivityRecordRoom;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

/**
 * Holds only static methods and no fields, so calls need no instance and share no state beyond the
 * singletons they read. The string extra keys are the contract with each target screen: a reader
 * using a different key gets that extra's default value.
 */
public class JumpMethod {

	/**
	 * Opens the web detail screen with a title and url. As in every method here that casts the
	 * context, the context must be an Activity, or the cast for the transition throws
	 * ClassCastException.
	 */
	public static void jumpToWebDetail(Context mContext, String url,
			String title) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Sends the same extras as jumpToWebDetail plus the show_bar flag, which lets the caller
	 * choose whether the title bar is shown. It builds exactly the same intent as the boolean
	 * overload of jumpToChipWebDetail1.
	 */
	public static void jumpToFeedBack(Context mContext, String url,
			String title, boolean showBar) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("show_bar", showBar);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Sends no show_bar extra, so the web screen falls back to whatever default it reads for that
	 * key.
	 */
	public static void jumpToChipWebDetail1(Context mContext, String url,
			String title) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Identical to jumpToFeedBack: it sends title, url and show_bar to the web screen.
	 */
	public static void jumpToChipWebDetail1(Context mContext, String url,
			String title, boolean showTitleBar) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("show_bar", showTitleBar);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Appends c_id, uid and co_mid with '&', so the url is expected to already carry a query part.
	 * For example, url "base?a=1", cid "7" and user id 42 give "base?a=1&c_id=7&uid=42&co_mid=7".
	 * No login check runs first, so a null user info throws NullPointerException.
	 */
	public static void jumpToChipWebDetail1(Context mContext, String url,
			String title, String cid) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra(
				"url",
				url + "&c_id=" + cid + "&uid="
						+ UserManager.getInstance().getUserInfo().id + "&"
						+ "co_mid=" + cid);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Builds the same url shape as the String overload, but reads the id from cid.c_id. A null
	 * entry throws NullPointerException before any screen starts.
	 */
	public static void jumpToChipWebDetail(Context mContext, String url,
			String title, ChipEntry.Entry cid) {
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		intent.putExtra(
				"url",
				url + "&c_id=" + cid.c_id + "&uid="
						+ UserManager.getInstance().getUserInfo().id + "&"
						+ "co_mid=" + cid.c_id);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Returns without navigating when validUserInfo is false. Otherwise it builds the url in steps
	 * so that each parameter is added only when it has a value.
	 */
	public static void jumpToCapitalWebDetail1(Context mContext, String url,
			String title, String cl_id) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		Intent intent = new Intent(mContext, ActivityWebDetail.class);
		intent.putExtra("title", title);
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		// An empty cl_id skips co_mid. A null cl_id does not equal "", so it appends
		// "&co_mid=null".
		if (!"".equals(cl_id)) {
			sb.append("&co_mid=" + cl_id);
		}
		// With url "base?x=1", an empty cl_id and user id "42", the result is "base?x=1&uid=42".
		if (!"".equals(UserManager.getInstance().getUserInfo().id)) {
			sb.append("&uid=" + UserManager.getInstance().getUserInfo().id);
		}
		intent.putExtra("url", sb.toString());
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Chooses the screen from onlive: 1 opens the trailer screen with PARAMS_TRAILER_TYPE false, 2
	 * opens the landscape detail, and 0 opens the trailer screen with the flag true. Any other
	 * value starts nothing and applies no transition.
	 */
	public static void jumpToShowDetai(Context mContext, ShowEntry.Entry entry) {

		if (entry.onlive == 1) {
			Intent intent = new Intent(mContext, ActivityShowTrailerNomal.class);
			intent.putExtra("PARAMS_ENTRY", entry);
			intent.putExtra("PARAMS_TRAILER_TYPE",
					false);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		} else if (entry.onlive == 2) {
			// The landscape screen gets the entry's uid as a string id and also the whole entry
			// object.
			Intent intent = new Intent(mContext,
					ActivityShowDetailLandScape.class);
			intent.putExtra("PARAMS_ENTRY_ID",
					String.valueOf(entry.uid));
			intent.putExtra("entry", entry);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		} else if (entry.onlive == 0) {
			Intent intent = new Intent(mContext, ActivityShowTrailerNomal.class);
			intent.putExtra("PARAMS_ENTRY", entry);
			intent.putExtra("PARAMS_TRAILER_TYPE", true);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}

	}

	/**
	 * Works by id only. The final else takes 0 and every value other than 1 or 2, so unlike
	 * jumpToShowDetai, an unknown onlive still opens the trailer screen with PARAMS_TRAILER_TYPE
	 * true.
	 */
	public static void jumpToShowDetai1(Context mContext, int onlive, String id) {

		if (onlive == 1) {
			Intent intent = new Intent(mContext, ActivityShowTrailerNomal.class);
			intent.putExtra("PARAMS_ENTRY_ID", id);
			intent.putExtra("PARAMS_TRAILER_TYPE",
					false);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		} else if (onlive == 2) {
			// Only the id string is passed here; no entry object is attached, as it is in
			// jumpToShowDetai.
			Intent intent = new Intent(mContext,
					ActivityShowDetailLandScape.class);
			intent.putExtra("PARAMS_ENTRY_ID", id);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		} else {
			Intent intent = new Intent(mContext, ActivityShowTrailerNomal.class);
			intent.putExtra("PARAMS_TRAILER_TYPE", true);
			intent.putExtra("PARAMS_ENTRY_ID", id);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}

	}

	/**
	 * Puts Userid straight into the intent. jumpToPersonalHomepage uses the same key through a
	 * Bundle, and putExtras merges that Bundle into the same extras, so the homepage gets the
	 * value the same way in both routes.
	 */
	public static void jumpToUserCenter(Context mContext, String userId) {
		Intent intent = new Intent(mContext, ActivityPersonalHomepage.class);
		intent.putExtra("Userid", userId);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Opens search with no extras.
	 */
	public static void jumpToSearch(Context mContext) {
		Intent intent = new Intent(mContext, ActivitySearch.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Opens the same screen as jumpToRechargeStar, with no extras, so the two are interchangeable.
	 */
	public static void jumpToRecharge(Context mContext) {
		Intent intent = new Intent(mContext, ActivityRechargeStar.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	public static void jumpToRechargeStar(Context mContext) {
		Intent intent = new Intent(mContext, ActivityRechargeStar.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Opens the trading hall screen with no extras.
	 */
	public static void jumpToTransaction(Context mContext) {
		Intent intent = new Intent(mContext, ActivityTradingHall.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Passes the user id, the isMe flag and the UserInfo object, so the target can show the data
	 * it is given. userModel can be null, in which case the extra is stored as null.
	 */
	public static void jumpToUserDetail(Context mContext, String userid,
			boolean isMe, UserInfo userModel) {
		Intent intent = new Intent(mContext, ActivityPersonalData.class);
		intent.putExtra("userid", userid);
		intent.putExtra("isMe", isMe);
		intent.putExtra("userResult", userModel);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Returns unless validUserInfo passes. Status 0 hands off to jumpToUserHeraldDetail, which
	 * opens the anchor's homepage; status 1 enters the live room; any other status does nothing.
	 */
	public static void jumpToUserLiveDetail(Context mContext, ShowModelBCS.Model.Entry entry) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		if (entry.status == 0) {
			// 预告
			jumpToUserHeraldDetail(mContext,
					ModelUtils.convertToShowhHeraldBean(entry), false);
		} else if (entry.status == 1) {
			// 开播
			int diffTime = LiveStatuManager.getInstance()
					.distanceHasAuthEnterRoom(entry.id);
			// A positive wait value for entry.id blocks entry and shows a toast. Zero or a
			// negative value lets the room open.
			if (diffTime > 0) {
				DMG.showNoamlToast(AppApplication.getInstance()
						.getString(R.string.st_hmm_text4338));
				return;
			}
			// A screenStatus of 0 selects landscape and any other value selects portrait. Both
			// branches pass the converted room bean and apply no transition.
			if (entry.screenStatus == 0) {
				// 横屏
				Intent intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.putExtra("orientation_param",
						OrientationType.LANDSCAPE);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.putExtra("orientation_param",
						OrientationType.PORTRAIT);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Follows the same steps as the two-argument entry overload: login check, status dispatch,
	 * wait check and orientation choice.
	 */
	public static void jumpToUserLiveDetail(Context context, ShowModelBCS.Model.Entry entry,
			View view) {
		if (!UserManager.getInstance().validUserInfo(context)) {
			return;
		}
		if (entry.status == 0) {
			// 预告
			jumpToUserHeraldDetail(context,
					ModelUtils.convertToShowhHeraldBean(entry), false);
		} else if (entry.status == 1) {
			// 开播
			int diffTime = LiveStatuManager.getInstance()
					.distanceHasAuthEnterRoom(entry.id);
			if (diffTime > 0) {
				DMG.showNoamlToast(AppApplication.getInstance()
						.getString(R.string.st_hmm_text4338));
				return;
			}
			if (entry.screenStatus == 0) {
				// 横屏
				Intent intent = new Intent(context, ActivityLiveRoom.class);
				intent.putExtra("orientation_param",
						OrientationType.LANDSCAPE);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ActivityLiveRoom.class);
				intent.putExtra("orientation_param",
						OrientationType.PORTRAIT);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Skips the login check. Only status 1 does anything, and it uses the same wait check and
	 * orientation rule as jumpToUserLiveDetail.
	 */
	public static void jumpToUserLive(Context mContext, ShowModelBCS.Model.Entry entry) {
		if (entry.status == 1) {
			// 开播
			int diffTime = LiveStatuManager.getInstance()
					.distanceHasAuthEnterRoom(entry.id);
			if (diffTime > 0) {
				DMG.showNoamlToast(AppApplication.getInstance()
						.getString(R.string.st_hmm_text4338));
				return;
			}
			if (entry.screenStatus == 0) {
				// 横屏
				Intent intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.putExtra("orientation_param",
						OrientationType.LANDSCAPE);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				// setFlags replaces any flags on the intent. CLEAR_TOP closes the activities above
				// an existing live room in the task, so that room comes to the top instead of
				// another one being stacked above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("orientation_param",
						OrientationType.PORTRAIT);
				intent.putExtra("roombean", ModelUtils.convertToRoomBean(entry));
				mContext.startActivity(intent);
			}

		}

	}

	/**
	 * Opens the recorded room after the login check. There is no status or wait check, and the
	 * orientation follows the same screenStatus rule, 0 for landscape and anything else for
	 * portrait.
	 */
	public static void jumpToRecordDetail(Context mContext, ShowModelBCS.Model.Entry entry) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		if (entry.screenStatus == 0) {
			// 横屏
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean(entry));
			intent.putExtra("orientation_param",
					OrientationType.LANDSCAPE);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("orientation_param",
					OrientationType.PORTRAIT);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean(entry));
			mContext.startActivity(intent);
		}

	}

	/**
	 * Matches jumpToRecordDetail except that the room bean comes from convertRecordToRoomBean2, so
	 * the choice between the two methods decides which converter builds the bean.
	 */
	public static void jumpToRecordDetail2(Context mContext, ShowModelBCS.Model.Entry entry) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		if (entry.screenStatus == 0) {
			// 横屏
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean2(entry));
			intent.putExtra("orientation_param",
					OrientationType.LANDSCAPE);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("orientation_param",
					OrientationType.PORTRAIT);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean2(entry));
			mContext.startActivity(intent);
		}

	}

	/**
	 * Follows the same steps as the two-argument jumpToRecordDetail2.
	 */
	public static void jumpToRecordDetail2(Context mContext, ShowModelBCS.Model.Entry entry, View v) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		if (entry.screenStatus == 0) {
			// 横屏
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean2(entry));
			intent.putExtra("orientation_param",
					OrientationType.LANDSCAPE);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ActivityRecordRoom.class);
			intent.putExtra("orientation_param",
					OrientationType.PORTRAIT);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean2(entry));
			mContext.startActivity(intent);
		}

	}

	/**
	 * Resolves a RoomBean into a full entry before navigating. It checks the login, returns on a
	 * null bean, shows a progress indicator, fetches the anchor detail and then calls the entry
	 * overload.
	 */
	public static void jumpToUserLiveDetail(final Context mContext, RoomBean bean) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		if (bean == null) {
			return;
		}
		// The cast makes an Activity context a precondition; the finishing check inside the
		// callback needs the Activity.
		final Activity activity = (Activity) mContext;
		final ProgressHUD progressHUD = ProgressHUD
				.show(mContext, "", true, true, null);
		// bean.id + "" turns the id into the string the request takes. The request is given the
		// application context rather than the screen.
		GetRankVolley.getAnchorDetail(bean.id + "",
				AppApplication.getInstance(),
				new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
					@Override
					public void onSuccess(ShowDetailModelBCS result) {
						// This check runs before the dismiss, so when the screen is already
						// finishing, the callback returns without touching the indicator or
						// navigating.
						if (activity == null || activity.isFinishing()) {
							return;
						}
						if (progressHUD != null && progressHUD.isShowing()) {
							progressHUD.dismiss();
						}
						// A nonzero retcode or a missing result leaves the user on the current
						// screen with no message.
						if (result == null || result.retcode != 0
								|| result.result == null) {
							return;
						}
						ShowModelBCS.Model.Entry entry = result.result;
						// Re-enters the entry-based route, which repeats the login check and then
						// dispatches on status, wait value and orientation.
						JumpMethod.jumpToUserLiveDetail(mContext, entry);
					}

					@Override
					public void onError() {
						// On failure it only hides the indicator; there is no navigation and no
						// message.
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
					}
				});

	}

	/**
	 * Starts the player with the entry under mediabean and applies no transition.
	 */
	public static void jumpToMovieDetailDetail(Context mContext,
			MovieListModel.Model.Entry entry) {
		Intent intent = new Intent(mContext, ActivityLivePlayer.class);
		intent.putExtra("mediabean", entry);
		mContext.startActivity(intent);
	}

	/**
	 * Builds an entry holding only the video id. For example, "123" gives mvideoId 123. An empty
	 * mid does nothing, and a non-numeric or null mid makes Long.parseLong throw
	 * NumberFormatException, which is caught, so nothing opens.
	 */
	public static void jumpToMovieDetailDetail(Context mContext, String mid) {
		try {
			MovieListModel.Model.Entry entry = new MovieListModel.Model.Entry();
			if (!"".equals(mid)) {
				long mvid = Long.parseLong(mid);
				entry.mvideoId = mvid;
				jumpToMovieDetailDetail(mContext, entry);
			}
		} catch (NumberFormatException e) {

		}

	}

	/**
	 * Opens the trailer screen only when validUserInfo passes, passing the entry and the IsHerald
	 * flag.
	 */
	public static void jumpToUserHeraldDetail2(Context mContext,
			ShowhHeraldModel.ShowhHeraldBean entry, boolean isherald) {
		if (UserManager.getInstance().validUserInfo(mContext)) {
			Intent intent = new Intent(mContext, ActivityShowTrailer.class);
			intent.putExtra("entry", entry);
			intent.putExtra("IsHerald", isherald);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}
	}

	/**
	 * Opens the homepage of entry.anchorId, converted to a string, with IsFocused set to 0. A null
	 * entry throws NullPointerException. jumpToUserLiveDetail sends status-0 entries here.
	 */
	public static void jumpToUserHeraldDetail(Context mContext,
			ShowhHeraldModel.ShowhHeraldBean entry, boolean isherald) {
		Intent intent = new Intent(mContext, ActivityPersonalHomepage.class);
		Bundle bundle_data = new Bundle();
		bundle_data.putString("Userid", entry.anchorId + "");
		bundle_data.putInt("IsFocused", 0);
		intent.putExtras(bundle_data);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);

	}

	/**
	 * Marks the login screen with isAuth true.
	 */
	public static void jumpToLogin(Context mContext) {
		Intent loginIntent = new Intent(mContext, ActivityLogin.class);
		loginIntent.putExtra("isAuth", true);
		mContext.startActivity(loginIntent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Opens registration with no extras.
	 */
	public static void jumpToRegister(Context mContext) {
		Intent registerIntent = new Intent(mContext, ActivityRegister.class);
		mContext.startActivity(registerIntent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Uses the bottom slide animations rather than the right/left pair most routes use.
	 */
	public static void jumpToStartLive(Context mContext) {
		Intent registerIntent = new Intent(mContext, ActivityStartLive.class);
		mContext.startActivity(registerIntent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_bottom_enter,
				R.anim.fragment_slide_bottom_exit);
	}

	/**
	 * Passes a title and an int content type under PARAM_TYPE_TITLE and PARAM_TYPE_CONTENT.
	 * jumpToActivityUserInfo uses the same two keys for a different screen.
	 */
	public static void jumpToRank(Context mContext, String title, int bean) {
		Intent intent = new Intent(mContext, ActivityMoreList.class);
		intent.putExtra("PARAM_TYPE_TITLE", title);
		intent.putExtra("PARAM_TYPE_CONTENT", bean);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Sends the same title and type pair to the user-info screen.
	 */
	public static void jumpToActivityUserInfo(Context mContext, String title,
			int bean) {
		Intent intent = new Intent(mContext, ActivityUserInfoJump.class);
		intent.putExtra("PARAM_TYPE_TITLE", title);
		intent.putExtra("PARAM_TYPE_CONTENT", bean);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Merges the optional bundle after the two fixed extras, so a bundle key named
	 * PARAM_TYPE_TITLE or PARAM_TYPE_CONTENT overrides the argument. A null bundle is skipped.
	 */
	public static void jumpToActivityUserInfo(Context mContext, String title,
			int bean, Bundle bundle) {
		Intent intent = new Intent(mContext, ActivityUserInfoJump.class);
		intent.putExtra("PARAM_TYPE_TITLE", title);
		intent.putExtra("PARAM_TYPE_CONTENT", bean);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Adds the chat message bean under PARAM_BEAN on top of the title and type. jumpToNoticeList
	 * sends the same screen without a bean.
	 */
	public static void jumpToNoticeChart(Context mContext, String title,
			int type, MsgBeanChat bean) {
		Intent intent = new Intent(mContext, ActivityNoticeMore.class);
		intent.putExtra("PARAM_TYPE_TITLE", title);
		intent.putExtra("PARAM_TYPE_CONTENT", type);
		intent.putExtra("PARAM_BEAN", bean);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Opens the notice screen with only a title and type, so the screen reads no PARAM_BEAN.
	 */
	public static void jumpToNoticeList(Context mContext, String title, int type) {
		Intent intent = new Intent(mContext, ActivityNoticeMore.class);
		intent.putExtra("PARAM_TYPE_TITLE", title);
		intent.putExtra("PARAM_TYPE_CONTENT", type);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * 跳转个人页面
	 * 
	 * @param mContext
	 * @param userId
	 */
	public static void jumpToPersonalHomepage(Context mContext, String userId) {
		// Uses the same Userid key as jumpToUserCenter, but carries it through a Bundle.
		Intent intent = new Intent(mContext, ActivityPersonalHomepage.class);
		Bundle bundle_data = new Bundle();
		bundle_data.putString("Userid", userId);
		intent.putExtras(bundle_data);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}
	  /**
		 * 跳转个人页面
		 * 
		 * @param mContext
		 * @param userId
		 */
		public static void jumpToPersonalHomepage(Activity mContext, String userId,View view) {
			// Takes an Activity directly, so the transition call needs no cast and cannot fail on
			// the context's type.
			Intent intent = new Intent(mContext, ActivityPersonalHomepage.class);
			Bundle bundle_data = new Bundle();
			bundle_data.putString("Userid", userId);
			intent.putExtras(bundle_data);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_left_exit);
		}

	/**
	 * 跳至头像
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void jumpToUserHeader(Context mContext, String url) {
		// Passes the image url as photo and applies no transition animation.
		Intent intent = new Intent(mContext, ActivityUserHeadDetail.class);
		intent.putExtra("photo", url);
		mContext.startActivity(intent);
	}
	
	/**
	 * 跳至头像
	 * 
	 * @param mContext
	 * @param url
	 */
	public static void jumpToUserHeader(Activity mContext, String url,View v) {
		// Opens the same header screen with the url as photo, from an Activity-typed caller.
		Intent intent = new Intent(mContext, ActivityUserHeadDetail.class);
		intent.putExtra("photo", url);
		mContext.startActivity(intent);
	}
	/**
	 * Starts no screen and needs no context. The Intent only carries UserId as a long and
	 * UserName, and it is posted on the default EventBus tagged e_message_show_user_ctrl for any
	 * subscriber to handle.
	 */
	public static void showUserCtrl(long userId, String nickName) {
		Intent intent = new Intent();
		intent.putExtra("UserId", userId);
		intent.putExtra("UserName", nickName);
		EventBus.getDefault().post(
				new EventAction(intent, "e_message_show_user_ctrl"));
	}

	/**
	 * Slides in from the bottom, as jumpToStartLive does.
	 */
	public static void jumpToActivityApplyAuthorHint(Context context) {
		Intent intent = new Intent(context, ActivityApplyAuthorHint.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.fragment_slide_bottom_enter,
				R.anim.fragment_slide_bottom_exit);
	}

	/**
	 * Runs the wait check on entry.anchorId rather than entry.id, and it has no status check. It
	 * builds the bean with the recorded converter but opens the live room, following the same
	 * orientation rule.
	 */
	public static void jumpToSearchLiveDetail(Context mContext, ShowModelBCS.Model.Entry entry) {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			return;
		}
		int diffTime = LiveStatuManager.getInstance()
				.distanceHasAuthEnterRoom(String.valueOf(entry.anchorId));
		if (diffTime > 0) {
			DMG.showNoamlToast(AppApplication.getInstance().getString(
					R.string.st_hmm_text4338));
			return;
		}
		if (entry.screenStatus == 0) {
			// 横屏
			Intent intent = new Intent(mContext, ActivityLiveRoom.class);
			intent.putExtra("orientation_param",
					OrientationType.LANDSCAPE);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean(entry));
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, ActivityLiveRoom.class);
			intent.putExtra("orientation_param",
					OrientationType.PORTRAIT);
			intent.putExtra("roombean", ModelUtils.convertRecordToRoomBean(entry));
			mContext.startActivity(intent);
		}

	}

	/**
	 * Opens the main screen with no extras or flags.
	 */
	public static void jumpToMain(Context mContext) {
		Intent intent = new Intent(mContext, ActivityMain.class);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

	/**
	 * Passes param_type 9, the current user info and the ISLogin flag to the modify screen. No
	 * login check runs first, so the user info may be null.
	 */
	public static void jumpToBoundPhone(Context mContext, boolean isLogin) {
		Intent intent = new Intent(mContext, ActivityUserModify.class);
		intent.putExtra("param_type", 9);
		intent.putExtra("param_user", UserManager.getInstance().getUserInfo());
		intent.putExtra("ISLogin", isLogin);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_left_exit);
	}

}
