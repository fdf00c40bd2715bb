/*
 * Routes each overlay request of a live-broadcast recording room to a portrait or a landscape
 * implementation, chosen by the inherited currentOrientation. Most overlays are built lazily on
 * first show, cached in one field per orientation and reused; their dismiss, refresh and status
 * forwarders do nothing while the field for the current orientation is still null. The class also
 * sizes the small player and the chat list from the screen metrics, and counts unread chat
 * messages while the user has scrolled up. It queues red envelopes so that one popup shows them in
 * turn, and it schedules a delayed reading-mode hint after the first-run guide, cancelling that
 * hint in onDestroy.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.base.live.data.LiveUtils;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomBean;
import com.base.live.data.SendObj;
import com.base.live.vertical.CameraCtrl;
import com.base.live.vertical.ContributionListCtrl;
import com.base.live.vertical.MicSearchCtrl;
import com.base.live.vertical.MsgInput;
import com.base.live.vertical.UserCtrl;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.ReadGuideBackListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.GiftModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.overlay.OnLineListCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.ReadModelPopWindow;
import com.telnozo.starfactory.v1.activity.room.overlay.RedEnvelopeAllCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.RedOpenMainCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ActivityViewPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.KaraokeSoundEffectWindowHori;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.PrivateLetterPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.SendPrivateLetterPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.ActivityViewPopWindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.KaraokeSoundEffectWindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.PrivateLetterPopWindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.ScreenShotPreviewCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.SendPrivateLetterPopWindowVertical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dortatra.sz.encoder.WlRecordBeauty;

/**
 * Fields such as mVRoot, mRoomMsgHandler, mWlRecord, mListPublic, mRoomBean, currentOrientation
 * and the bound views come from ActivityLiveRecordBase. That class also defines the hooks
 * overridden here, so this class supplies only the orientation-specific behaviour.
 */
public abstract class ActivityLiveRecordDispach extends ActivityLiveRecordBase {


	//-----------------------------------------基本pop控制----------------------------------------

	protected MsgInput mMsgInputVetical = null;//垂直下的弹窗控制

	/**
	 * Each overlay has one field for portrait and one for landscape. Only the field that matches
	 * currentOrientation is created or touched, so the other one stays null unless that
	 * orientation was used earlier in this instance. The input and camera fields are protected, so
	 * subclasses can reach them directly.
	 */
	protected com.base.live.horizontal.MsgInput mMsgInputHorizontal = null;//弹窗控制

	private ContributionListCtrl mContributionListCtrlVetical = null;//垂直下的弹窗控制

	private com.base.live.horizontal.ContributionListCtrl mContributionListCtrlHorizontal = null;

	private UserCtrl mUserCtrlVetical = null;//垂直下的弹窗控制

	private com.base.live.horizontal.UserCtrl mUserCtrlHorizontal = null;

	/**
	 * This is a single field for both orientations, because the orientation is passed into its
	 * constructor.
	 */
	private OnLineListCtrl mOnLineListCtrl = null;

	protected CameraCtrl mCameraCtrlVetical = null;//垂直下的弹窗控制

	protected com.base.live.horizontal.CameraCtrl mCameraCtrlHorizontal = null;

	private MicSearchCtrl mMicSearchCtrlVetical = null;//垂直下的弹窗控制

	private com.base.live.horizontal.MicSearchCtrl mMicSearchCtrlHorizontal = null;

	//-----------------------------------------各种隔离的界面---------------------------

	@Override
	protected int getLayoutId() {
		// The portrait layout is the default, and it is returned as is when currentOrientation
		// matches neither case.
		int mRes = R.layout.layout_liveroom_record_vertical;
		// Each case also locks the activity rotation with setRequestedOrientation, so the inflated
		// layout and the screen orientation agree.
		switch (currentOrientation) {
			case PORTRAIT:
				mRes = R.layout.layout_liveroom_record_vertical;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case LANDSCAPE:
				mRes = R.layout.layout_liveroom_record_hori;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}

		return mRes;
	}

	/**
	 * Creates the mic-search popup once per orientation and registers a dismiss listener that
	 * calls micListShowOtherGone(false). Later calls only show the cached instance, so the
	 * listener is never registered twice.
	 */
	@Override
	protected void showMicSearchPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical == null) {
					mMicSearchCtrlVetical = new MicSearchCtrl(mVRoot, mRoomMsgHandler);
					mMicSearchCtrlVetical.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				mMicSearchCtrlVetical.show();
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal == null) {
					mMicSearchCtrlHorizontal = new com.base.live.horizontal.MicSearchCtrl(mVRoot, mRoomMsgHandler);
					mMicSearchCtrlHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				mMicSearchCtrlHorizontal.show();
				break;
		}
	}

	/**
	 * This method and the cancel, check and invite forwarders below share one rule: they act on
	 * the current orientation's controller and silently do nothing if it was never created.
	 */
	@Override
	protected void dismissMicSearchPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical != null) {
					mMicSearchCtrlVetical.dismiss();
				}
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal != null) {
					mMicSearchCtrlHorizontal.dismiss();
				}
				break;
		}
	}

	@Override
	protected void removeMicInviteRunnable() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical != null) {
					mMicSearchCtrlVetical.removeInviteRunnable();
				}
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal != null) {
					mMicSearchCtrlHorizontal.removeInviteRunnable();
				}
				break;
		}
	}

	@Override
	protected void checkSearchMicList() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical != null) {
					mMicSearchCtrlVetical.checkMicList();
				}
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal != null) {
					mMicSearchCtrlHorizontal.checkMicList();
				}
				break;
		}
	}

	/**
	 * Marks the pending invite as finished with false, then removes the pending invite task for
	 * this user id. acceptMicConnect does the same with true.
	 */
	@Override
	protected void refuseMicConnect(long mUserId) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical != null) {
					mMicSearchCtrlVetical.micInviteDone(false);
					mMicSearchCtrlVetical.removeInviteRunnable(mUserId);
				}
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal != null) {
					mMicSearchCtrlHorizontal.micInviteDone(false);
					mMicSearchCtrlHorizontal.removeInviteRunnable(mUserId);

				}
				break;
		}
	}

	@Override
	protected void acceptMicConnect(long mUserId) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMicSearchCtrlVetical != null) {
					mMicSearchCtrlVetical.micInviteDone(true);
					mMicSearchCtrlVetical.removeInviteRunnable(mUserId);
				}
				break;
			case LANDSCAPE:
				if (mMicSearchCtrlHorizontal != null) {
					mMicSearchCtrlHorizontal.micInviteDone(true);
					mMicSearchCtrlHorizontal.removeInviteRunnable(mUserId);
				}
				break;
		}
	}

	/**
	 * Builds the camera controller with the recorder, the song listener and the camera chat
	 * message. setTalkType runs only when the controller is created, while refreshTalkStatus runs
	 * on every show whenever mRoomBean is set.
	 */
	@Override
	protected void showCameraPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mCameraCtrlVetical == null) {
					mCameraCtrlVetical = new CameraCtrl(mVRoot, mWlRecord, iPlaySongListener, ActivityLiveRecordDispach.this, msgChatFromCamera);
					mCameraCtrlVetical.setTalkType(talkType, mRoomBean.id);
				}
				mCameraCtrlVetical.show();
				if (mRoomBean != null) {
					mCameraCtrlVetical.refreshTalkStatus();
				}
				break;
			case LANDSCAPE:
				if (mCameraCtrlHorizontal == null) {
					mCameraCtrlHorizontal = new com.base.live.horizontal.CameraCtrl(mVRoot, mWlRecord, iPlaySongListener, this, msgChatFromCamera);
					mCameraCtrlHorizontal.setTalkType(talkType, mRoomBean.id);
				}
				mCameraCtrlHorizontal.show();
				if (mRoomBean != null) {
					mCameraCtrlHorizontal.refreshTalkStatus();
				}
				break;
		}
	}

	@Override
	protected void dismissCameraPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mCameraCtrlVetical != null) {
					mCameraCtrlVetical.dismiss();
				}
				break;
			case LANDSCAPE:
				if (mCameraCtrlHorizontal != null) {
					mCameraCtrlHorizontal.dismiss();
				}
				break;
		}
	}

	/**
	 * The parameter shadows the field of the same name. If no controller exists yet, nothing is
	 * stored here, and a later showCameraPopWindow passes the field mWlRecord instead.
	 */
	@Override
	protected void setCameraRecord(WlRecordBeauty mWlRecord) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mCameraCtrlVetical != null) {
					mCameraCtrlVetical.setWlRecord(mWlRecord);
				}
				break;
			case LANDSCAPE:
				if (mCameraCtrlHorizontal != null) {
					mCameraCtrlHorizontal.setWlRecord(mWlRecord);
				}
				break;
		}
	}

	@Override
	protected void checkCameraParamStatu() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mCameraCtrlVetical != null) {
					mCameraCtrlVetical.checkStatus();
				}
				break;
			case LANDSCAPE:
				if (mCameraCtrlHorizontal != null) {
					mCameraCtrlHorizontal.checkStatus();
				}
				break;
		}
	}

	/**
	 * Binds the online list to the online_grid RecyclerView only once; repeated calls keep the
	 * first controller.
	 */
	@Override
	protected void createVisitorList() {
		if (mOnLineListCtrl == null) {
			mOnLineListCtrl = new OnLineListCtrl(((Activity) mContext), mVRoot, (RecyclerView) findViewById(R.id.online_grid),
					mRoomMsgHandler, mMsgInputListener, true, currentOrientation, userCtrlFromPrivaterLetter);
		}
	}

	/**
	 * This is a no-op until createVisitorList has built the controller.
	 */
	@Override
	protected void refreshVisitorList() {
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange();
		}
	}


	/**
	 * The user bean is passed on every show, so the cached popup always displays the user just
	 * chosen. Dismissing either variant calls checkFocus.
	 */
	@Override
	protected void showVisitorPopWindow(final RoomBean bean) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mUserCtrlVetical == null) {
					mUserCtrlVetical = new UserCtrl(((Activity) mContext), mVRoot, mRoomMsgHandler, mMsgInputListener, true, userCtrlFromPrivaterLetter);
					mUserCtrlVetical.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							checkFocus();
						}
					});
				}
				mUserCtrlVetical.show(bean);
				break;
			case LANDSCAPE:
				if (mUserCtrlHorizontal == null) {
					mUserCtrlHorizontal = new com.base.live.horizontal.UserCtrl(((Activity) mContext), mVRoot, mRoomMsgHandler, mMsgInputListener, true, userCtrlFromPrivaterLetter);
					mUserCtrlHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							checkFocus();
						}
					});
				}
				mUserCtrlHorizontal.show(bean);
				break;
		}
	}

	@Override
	protected void dismissVisitorPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mUserCtrlVetical != null) {
					mUserCtrlVetical.dismiss();
				}
				break;
			case LANDSCAPE:
				if (mUserCtrlHorizontal != null) {
					mUserCtrlHorizontal.dismiss();
				}
				break;
		}
	}

	/**
	 * Unlike the other overlays, a new controller is built on every call and replaces the field.
	 * Dismiss and refresh therefore reach only the most recently created one.
	 */
	@Override
	protected void showContriButionPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				mContributionListCtrlVetical = new ContributionListCtrl(mVRoot, mRoomMsgHandler);
				mContributionListCtrlVetical.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
				mContributionListCtrlVetical.show();
				break;
			case LANDSCAPE:
				mContributionListCtrlHorizontal = new com.base.live.horizontal.ContributionListCtrl(mVRoot, mRoomMsgHandler);
				mContributionListCtrlHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
				mContributionListCtrlHorizontal.show();
				break;
		}
	}

	@Override
	protected void dissmissContriButionPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mContributionListCtrlVetical != null) {
					mContributionListCtrlVetical.dismiss();
				}
				break;
			case LANDSCAPE:
				if (mContributionListCtrlHorizontal != null) {
					mContributionListCtrlHorizontal.dismiss();
				}
				break;
		}
	}

	/**
	 * setUser receives the room id and anchor name only when the input is created; later shows
	 * reuse that setup.
	 */
	@Override
	protected void showInput() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMsgInputVetical == null) {
					mMsgInputVetical = MsgInput.create(mVRoot, mRoomMsgHandler, mMsgInputListener, false, true);
					mMsgInputVetical.setUser(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getRoomBean().anchorName);
				}
				mMsgInputVetical.show();
				break;
			case LANDSCAPE:
				if (mMsgInputHorizontal == null) {
					mMsgInputHorizontal = com.base.live.horizontal.MsgInput.create(mVRoot, mRoomMsgHandler, mMsgInputListener, false, true);
					mMsgInputHorizontal.setUser(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getRoomBean().anchorName);
				}
				mMsgInputHorizontal.show();
				break;
		}
	}

	@Override
	protected void dismissInput() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mMsgInputVetical != null) {
					mMsgInputVetical.dismiss();
				}
				break;
			case LANDSCAPE:
				if (mMsgInputHorizontal != null) {
					mMsgInputHorizontal.dismiss();
				}
				break;
		}
	}

	/**
	 * Derives the small player size from the shorter screen side. Portrait uses a 3:4 box that is
	 * two fifths of that side wide. Landscape fits two stacked players, separated by the vertical
	 * margins and one spacing, at 16:9.
	 */
	@Override
	protected void checkOrientationParam() {
		switch (currentOrientation) {
			case PORTRAIT:
				// Example on a 1080x1920 screen: min is 1080, so the width is 1080 * 2 / 5 = 432
				// and the height is 432 * 4 / 3 = 576.
				mPlayerSmallWidth = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) * 2 / 5;
				mPlayerSmallHeight = mPlayerSmallWidth * 4 / 3;
				break;
			case LANDSCAPE:
				// Example with a shorter side of 1080, a vertical margin of 20 and a spacing of
				// 10: the height is (1080 - 40 - 10) / 2 = 515, and the width is 515 * 16 / 9 =
				// 915 after integer truncation.
				mPlayerSmallHeight = (Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) - mPlayerVerticalMargin * 2 - mPlayerSpacing) / 2;
				mPlayerSmallWidth = mPlayerSmallHeight * 16 / 9;
				break;
		}
	}

	/**
	 * The chat list takes the screen width left beside the small player: the shorter side in
	 * portrait and the longer side in landscape, minus mPlayerSmallWidth, the horizontal margin
	 * and 10 pixels. Because it reads mPlayerSmallWidth, it depends on checkOrientationParam
	 * having set that value. Example in landscape at 1920x1080 with a width of 915 and a margin of
	 * 16: 1920 - 915 - 16 - 10 = 979.
	 */
	@Override
	protected void checkMsgListParamForOrientation() {
		switch (currentOrientation) {
			case PORTRAIT:
				ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
				lp.width = Math.min(getResources().getDisplayMetrics().heightPixels,
						getResources().getDisplayMetrics().widthPixels) - mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
				mVLstChat.setLayoutParams(lp);
				break;
			case LANDSCAPE:
				ViewGroup.LayoutParams lp1 = mVLstChat.getLayoutParams();
				lp1.width = Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
						- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
				mVLstChat.setLayoutParams(lp1);
				break;
		}
	}


	/**
	 * A room count of 1 is shown as 0. needUpdateOnlineCount compares the stored
	 * mCurrentOnlineCount with the raw room count, and the adjusted value is what gets stored.
	 * Portrait text shows only the online count; landscape text also shows the like count.
	 */
	@Override
	public void showOnLineCount() {
		// 房间人数
		int onlineCount = mRoomMsgHandler.getRoomBean().onlineCount;
		if (onlineCount == 1) {// 只剩下自己时显示为0
			onlineCount = 0;
		}
		switch (currentOrientation) {
			case PORTRAIT:
				if (TextUtils.needUpdateOnlineCount(mCurrentOnlineCount, mRoomMsgHandler.getRoomBean().onlineCount)) {
					mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan_vertical,
							LiveUtils.getShowContent(onlineCount)));
					mCurrentOnlineCount = onlineCount;
				}
				break;
			case LANDSCAPE:
				if (TextUtils.needUpdateOnlineCount(mCurrentOnlineCount, mRoomMsgHandler.getRoomBean().onlineCount)) {
					mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan,
							LiveUtils.getShowContent(onlineCount),
							LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
					mCurrentOnlineCount = onlineCount;
				}
				break;
		}
	}

	/**
	 * Only the landscape layout shows a clock, so portrait does nothing here.
	 */
	@Override
	protected void setSystemTimeForOritation() {
		switch (currentOrientation) {
			case LANDSCAPE:
				mVTxtTimeSystem.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
				break;
		}
	}

	// 删除所以的禁言，踢出信息
	@Override
	public void deleteStutUpAndKickOutMsg(MsgBeanChat bean, long userId) {
		// Does nothing when the list is empty or the notice bean is null, so in that case the
		// notice is not added either. Matching messages are gathered into a separate list first
		// and removed afterwards, because removing entries while iterating mListPublic with
		// for-each would throw ConcurrentModificationException. The notice bean is then appended
		// and the list is refreshed.
		if (mListPublic != null && mListPublic.size() > 0 && bean != null) {
			List<SendObj> deleteList = new ArrayList<>();
			for (SendObj msgBeanChat : mListPublic) {
				if (msgBeanChat.userId == userId) {
					deleteList.add(msgBeanChat);
				}
			}
			if (deleteList != null && deleteList.size() > 0) {
				mListPublic.removeAll(deleteList);
			}
			// 被禁言后在消息列表只显示被XX禁言的消息
			mListPublic.add(bean);
			msgRefresh();
		}
	}

	/**
	 * Set to true once the user leaves the bottom of the chat. While it is set, new messages are
	 * counted in msgCount and setListSelection stops auto-scrolling.
	 */
	private boolean isScroll;
	private int msgCount;

	/**
	 * Only the transition to idle matters, so the position is checked once after a fling or drag
	 * ends rather than on every onScroll frame.
	 */
	@Override
	protected void setScrollListener() {
		mVLstChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						int lastvisibleposition = view.getLastVisiblePosition();
						// If the last visible position is before the final item, the user has
						// scrolled up: auto-scroll stops and new messages are counted as unread.
						// For example, last at 30 of 50 gives 30 < 49. Reaching the bottom clears
						// the counter.
						if (lastvisibleposition < view.getCount() - 1) { //判断是否滚到最后一行
							isScroll = true;
						} else {
							refresh();
						}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Clears the scrolled-up state and the unread counter, and hides the unread badge.
	 */
	private void refresh() {
		isScroll = false;
		msgCount = 0;
		tv_room_unread.setVisibility(View.GONE);
	}

	/**
	 * Invoked when the unread badge is acted on: it resets the counter and jumps to the newest
	 * message.
	 */
	@Override
	protected void msgRead() {
		refresh();
		mVLstChat.setSelection(mListPublic.size() - 1);
	}

	/**
	 * Counts accumulate only while the user is scrolled up. For example, batches of 3 and then 2
	 * produce a badge value of 5. The reading-mode window receives every count whatever the scroll
	 * state.
	 */
	@Override
	protected void msgRefreshCount(int count) {
		if (isScroll) {
			msgCount += count;
			if (tv_room_unread != null) {
				tv_room_unread.setText(getString(R.string.st_hmm_text4353, String.valueOf(msgCount)));
				tv_room_unread.setVisibility(View.VISIBLE);
			}
		}
		if (readModelPopWindow != null) {
			readModelPopWindow.msgRefreshCount(count);
		}
	}

	/**
	 * The main list follows the newest message only when the user has not scrolled up, while the
	 * reading-mode window is always moved to the last index.
	 */
	@Override
	protected void setListSelection() {
		if (!isScroll) {
			mVLstChat.setSelection(mListPublic.size() - 1);
		}
		if (readModelPopWindow != null) {
			readModelPopWindow.setListSelection(mListPublic.size() - 1);
		}
	}

	/**
	 * On the first run for each orientation, the guide dialog is shown and its flag is stored
	 * right away rather than on dismissal. When the guide is dismissed, the delayed read hint is
	 * scheduled. On later runs the hint is scheduled only while its own flag is still unset.
	 */
	@Override
	protected void checkIsFirst() {
		String key = getLiveGuideKey();
		boolean b = PreferenceHelper.getInstance().getBooleanShareData(key, false);
		if (!b) {
			DialogUtils.showPreLiveRecordGuideDialog(this,
					currentOrientation, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							showReadHintDialog();
						}
					});
			PreferenceHelper.getInstance().storeBooleanShareData(key, true);
		} else {
			boolean isRead = PreferenceHelper.getInstance().getBooleanShareData(getReadHintKey(), false);
			if (!isRead) {
				showReadHintDialog();
			}
		}
	}

	/**
	 * Refreshes the contribution list of the current orientation, if one has been shown.
	 */
	@Override
	protected void refreshContriButionData() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (mContributionListCtrlVetical != null) {
					mContributionListCtrlVetical.refresh();
				}
				break;
			case LANDSCAPE:
				if (mContributionListCtrlHorizontal != null) {
					mContributionListCtrlHorizontal.refresh();
				}
				break;
		}
	}

	/**
	 * This single field serves both orientations, so the geometry chosen at creation is kept for
	 * the life of this instance.
	 */
	private RedEnvelopeAllCtrl redEnvelopeAllCtrl;

	/**
	 * Portrait builds a bottom sheet as wide as the shorter screen side with a fixed height
	 * dimension. Landscape builds a right-edge panel with a fixed width dimension and the shorter
	 * side as its height.
	 */
	@Override
	protected void redEvelope() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (redEnvelopeAllCtrl == null) {
					int w = Math.min(mVRoot.getContext().getResources().getDisplayMetrics().heightPixels,
							mVRoot.getContext().getResources().getDisplayMetrics().widthPixels);
					redEnvelopeAllCtrl = new RedEnvelopeAllCtrl(ActivityLiveRecordDispach.this, mVRoot, R.layout.layout_pop_send_all, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							w, mVRoot.getResources().getDimensionPixelSize(R.dimen.d_send_red_height), 1, mRoomBean.id);
				}
				break;
			case LANDSCAPE:
				if (redEnvelopeAllCtrl == null) {
					int h = Math.min(mVRoot.getContext().getResources().getDisplayMetrics().heightPixels,
							mVRoot.getContext().getResources().getDisplayMetrics().widthPixels);
					redEnvelopeAllCtrl = new RedEnvelopeAllCtrl(ActivityLiveRecordDispach.this, mVRoot, R.layout.layout_pop_send_all, R.style.baseplayer_anim_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
							mVRoot.getResources().getDimensionPixelSize(R.dimen.d_send_red_width), h, 1, mRoomBean.id);
				}
				break;
		}
		redEnvelopeAllCtrl.show();
	}

	private ReadModelPopWindow readModelPopWindow;

	/**
	 * The chat list size is captured only while either stored dimension is 0. Large mode hides the
	 * list and shows the reading-mode popup on the same adapter. Small mode dismisses that popup,
	 * scrolls the list to its last item and shows it again. The adapter mode and chartIsLarge are
	 * updated in both cases.
	 */
	@Override
	protected void scaleChartList(boolean changeLarge) {
		if (mVLstChat == null || mAdapterChat == null) {
			return;
		}
		if (chartWidth == 0 || chartHeight == 0) {
			chartWidth = mVLstChat.getWidth();
			chartHeight = mVLstChat.getHeight();
		}
		if (changeLarge) {
			if (readModelPopWindow == null) {
				readModelPopWindow = new ReadModelPopWindow(mContext, mVRoot, mMsgTouchListener);
			}
			mVLstChat.setVisibility(View.GONE);
			readModelPopWindow.show(mAdapterChat);
		} else {
			if (readModelPopWindow != null) {
				readModelPopWindow.dismiss();
			}
			mVLstChat.setSelection(mAdapterChat.getCount() - 1);
			mVLstChat.setVisibility(View.VISIBLE);
		}
		mAdapterChat.changeMode(changeLarge);
		chartIsLarge = changeLarge;
	}

	/**
	 * Pending red envelopes, with the head of the list being the next one to display.
	 */
	private List<RedEvelopeBean> redEvelopes;
	private RedOpenMainCtrl redOpenMainCtrl;

	/**
	 * Every bean is appended, and then the head is offered for display. Example: A arrives, the
	 * list becomes [A], A is shown and removed. B then arrives while A is open, so the list is
	 * [B]; B is not shown yet and stays queued until A's popup is dismissed.
	 */
	@Override
	protected void openRedEvelope(RedEvelopeBean redEvelopeBean) {
		if (redEvelopeBean != null) {
			if (redEvelopes == null) {
				redEvelopes = new ArrayList<>();
			}
			redEvelopes.add(redEvelopeBean);
			RedEvelopeBean bean = redEvelopes.get(0);
			showRedEvelope(bean);
		}
	}

	/**
	 * The popup is created once, using the portrait or landscape layout and dimensions chosen by
	 * the orientation at that moment. Its dismiss listener shows the next queued envelope, which
	 * chains through the queue one envelope at a time.
	 */
	private void showRedEvelope(RedEvelopeBean redEvelopeBean) {
		if (redOpenMainCtrl == null) {
			if (currentOrientation == OrientationType.PORTRAIT) {
				redOpenMainCtrl = new RedOpenMainCtrl(ActivityLiveRecordDispach.this, mVRoot,
						timeStamp, mRoomBean.id, currentOrientation, R.layout.layout_pop_red_receive_main,
						getResources().getDimensionPixelSize(R.dimen.d_open_red_width),
						getResources().getDimensionPixelSize(R.dimen.d_open_red_height));
			} else {
				redOpenMainCtrl = new RedOpenMainCtrl(ActivityLiveRecordDispach.this, mVRoot,
						timeStamp, mRoomBean.id, currentOrientation, R.layout.layout_pop_red_receive_main_h,
						getResources().getDimensionPixelSize(R.dimen.d_open_red_width_h),
						getResources().getDimensionPixelSize(R.dimen.d_open_red_height_h));
			}
			redOpenMainCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (redEvelopes != null && redEvelopes.size() > 0) {
						RedEvelopeBean bean = redEvelopes.get(0);
						showRedEvelope(bean);
					}
				}
			});
		}
		// The head is removed only when the popup is free. The bean passed in is always the
		// current head, so removing index 0 drops exactly the bean being displayed. Its data is
		// set after show.
		if (!redOpenMainCtrl.isShowing()) {
			redEvelopes.remove(0);
			redOpenMainCtrl.show();
			redOpenMainCtrl.setData(redEvelopeBean);
		}
	}

	/**
	 * A cached gift list string is parsed directly. Otherwise the list is fetched over the
	 * network; errors are ignored, and the red-envelope button then keeps its current visibility.
	 */
	@Override
	protected void checkRedEvelope() {
		String giftString = InitParam.getInstance().loadGiftListString();
		if (giftString != null && !"".equals(giftString)) {
			GiftModel giftModel = AppUtil.parse(giftString, GiftModel.class);
			checkGiftListResult(giftModel);
		} else {
			ShowDataUtilsVolley.getGoftList(mContext, new VolleyRequest.IVolleyResListener<GiftModel>() {
				@Override
				public void onSuccess(GiftModel result) {
					if (result != null) {
						checkGiftListResult(result);
					}
				}

				@Override
				public void onError() {
				}
			});

		}
	}

	/**
	 * Shows the red-envelope button if any gift entry has id 25, stopping at the first match. This
	 * method never hides the button.
	 */
	private void checkGiftListResult(GiftModel result) {
		if (result != null && result.result != null) {
			List<GiftModel.Data> giftList = result.result.list;
			for (GiftModel.Data bean : giftList) {
				if (bean.id == 25) {
					iv_record_red_envelope.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}


	/**
	 * Audio echo is switched off while the karaoke controller is visible; hideKarokeLyric switches
	 * it back on.
	 */
	@Override
	protected void showKarokeLyric() {
		ll_karaoke_controller.setVisibility(View.VISIBLE);
		if (mWlRecord != null) {
			mWlRecord.setAudioEchoOn(false);
		}
	}

	@Override
	protected void hideKarokeLyric() {
		ll_karaoke_controller.setVisibility(View.GONE);
		if (mWlRecord != null) {
			mWlRecord.setAudioEchoOn(true);
		}
	}

	private KaraokeSoundEffectWindowVertical karaokeSoundEffectWindowVertical;
	private KaraokeSoundEffectWindowHori karaokeSoundEffectWindowHori;

	/**
	 * Each sound-effect window is built once per orientation with the song listener and reused on
	 * later calls.
	 */
	@Override
	protected void showSoundEffectsWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (karaokeSoundEffectWindowVertical == null) {
					karaokeSoundEffectWindowVertical = new KaraokeSoundEffectWindowVertical(mVRoot, ActivityLiveRecordDispach.this, iPlaySongListener);
				}
				karaokeSoundEffectWindowVertical.show();
				break;
			case LANDSCAPE:
				if (karaokeSoundEffectWindowHori == null) {
					karaokeSoundEffectWindowHori = new KaraokeSoundEffectWindowHori(mVRoot, ActivityLiveRecordDispach.this, iPlaySongListener);
				}
				karaokeSoundEffectWindowHori.show();
				break;
		}
	}

	private ScreenShotPreviewCtrl screenShotPreviewCtrl;
	private com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ScreenShotPreviewCtrl screenShotPreviewCtrlHorizontal;

	@Override
	protected void showScreenShotPreviewPopWindow() {
		if (mPlayers != null && mPlayers.size() > 0) {
			Iterator<String> iter = mPlayers.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				VideoPlayerLiveRoom videoPlayerLiveRoom = mPlayers.get(key);
				if (videoPlayerLiveRoom != null) {
					if (videoPlayerLiveRoom.screenType == 0) {
						TextureView mSfV = videoPlayerLiveRoom.mSfV;
					} else if (videoPlayerLiveRoom.screenType == 1) {
						TextureView mSfV = videoPlayerLiveRoom.mSfV;
					} else if (videoPlayerLiveRoom.screenType == 2) {
						TextureView mSfV = videoPlayerLiveRoom.mSfV;
					}
				}
			}
		}
		// The share link is the "liveshare" init parameter plus "?" and the room id. For example,
		// a value X with room id 42 becomes "X?42".
		String url = InitParam.getInstance().loadInitParamsValue("liveshare");
		url += "?" + mRoomBean.id;
		switch (currentOrientation) {
			case PORTRAIT:
				if (screenShotPreviewCtrl == null) {
					screenShotPreviewCtrl = new ScreenShotPreviewCtrl(ActivityLiveRecordDispach.this, mVRoot, true, url,
							mPlayers, mPlayerSmallWidth, mPlayerSmallHeight);
				}
				// The cached preview receives the current player map on every call before
				// capturing, because the map may differ from the one given to the constructor.
				screenShotPreviewCtrl.show();
				screenShotPreviewCtrl.refTextureView(mPlayers);
				screenShotPreviewCtrl.screenShot();
				break;
			case LANDSCAPE:
				if (screenShotPreviewCtrlHorizontal == null) {
					screenShotPreviewCtrlHorizontal = new com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ScreenShotPreviewCtrl(ActivityLiveRecordDispach.this, mVRoot, true, url,
							mPlayers, mPlayerSmallWidth, mPlayerSmallHeight);
				}
				screenShotPreviewCtrlHorizontal.show();
				screenShotPreviewCtrlHorizontal.refTextureView(mPlayers);
				screenShotPreviewCtrlHorizontal.screenShot();
				break;
		}
	}

	@Override
	protected void dismisScreenShotPreviewPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (screenShotPreviewCtrl != null) {
					screenShotPreviewCtrl.dismiss();
				}
				break;
			case LANDSCAPE:
				if (screenShotPreviewCtrlHorizontal != null) {
					screenShotPreviewCtrlHorizontal.dismiss();
				}
				break;
		}
	}

	private PrivateLetterPopWindowVertical privateLetterPopWindowVertical;//私信联系人弹窗

	private PrivateLetterPopWindowHorizontal privateLetterPopWindowHorizontal;

	/**
	 * Both variants receive mIgnoreUnreadMsgListener and are reused after the first call.
	 */
	@Override
	protected void showPrivateLetterPopWindow() {
		switch (currentOrientation) {
			case PORTRAIT:
				if (privateLetterPopWindowVertical == null) {
					privateLetterPopWindowVertical = new PrivateLetterPopWindowVertical(mVRoot, (Activity) mContext, mIgnoreUnreadMsgListener);
				}
				privateLetterPopWindowVertical.show();
				break;
			case LANDSCAPE:
				if (privateLetterPopWindowHorizontal == null) {
					privateLetterPopWindowHorizontal = new PrivateLetterPopWindowHorizontal(mVRoot, (Activity) mContext, mIgnoreUnreadMsgListener);
				}
				privateLetterPopWindowHorizontal.show();
				break;
		}
	}

	private SendPrivateLetterPopWindowVertical sendPrivateLetterPopWindowVertical;//发送私信弹窗

	private SendPrivateLetterPopWindowHorizontal sendPrivateLetterPopWindowHorizontal;

	/**
	 * The recipient and send flag are applied on every call, before show, so the cached popup
	 * always targets the latest user.
	 */
	@Override
	protected void showPrivateLetterPopWindow2(boolean isSend, RoomBean roomBean) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (sendPrivateLetterPopWindowVertical == null) {
					sendPrivateLetterPopWindowVertical = new SendPrivateLetterPopWindowVertical(mVRoot, (Activity) mContext);
				}
				sendPrivateLetterPopWindowVertical.setCurentPeople(roomBean, isSend);
				sendPrivateLetterPopWindowVertical.show();
				break;
			case LANDSCAPE:
				if (sendPrivateLetterPopWindowHorizontal == null) {
					sendPrivateLetterPopWindowHorizontal = new SendPrivateLetterPopWindowHorizontal(mVRoot, (Activity) mContext);
				}
				sendPrivateLetterPopWindowHorizontal.setCurentPeople(roomBean, isSend);
				sendPrivateLetterPopWindowHorizontal.show();
				break;
		}
	}

	/**
	 * The handler and runnable are created once and reused by every call to showReadHintDialog;
	 * removeReadRunnable cancels the runnable.
	 */
	private Handler handler;
	private Runnable runnable;

	/**
	 * Posts the hint 10 * 1000 = 10000 ms later. When it runs, it shows the hint only if the
	 * activity is not finishing, and it stores the hint flag only in that case. Going back from
	 * the hint opens the close dialog, while choosing to read switches the chat into large mode.
	 */
	private void showReadHintDialog() {
		if (handler == null) {
			handler = new Handler();
		}
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						DialogUtils.showReadGuideDialog(mContext, currentOrientation, new ReadGuideBackListener() {
							@Override
							public void readGuideBack() {
								showCloseDialog();
							}

							@Override
							public void showReadPopWindow() {
								scaleChartList(true);
							}
						});
						PreferenceHelper.getInstance().storeBooleanShareData(getReadHintKey(), true);
					}
				}
			};
		}
		handler.postDelayed(runnable, 10 * 1000);
	}

	/**
	 * Each orientation has its own preference key, so the hint is shown once per orientation. Any
	 * other orientation gets an empty key.
	 */
	private String getReadHintKey() {
		String redKey = "";
		switch (currentOrientation) {
			case PORTRAIT:
				redKey = "has_pre_record_room_read_hint";
				break;
			case LANDSCAPE:
				redKey = "has_pre_record_room_read_hint_landscape";
				break;
		}
		return redKey;
	}

	/**
	 * As with the read hint, each orientation keeps its own "guide shown" flag.
	 */
	private String getLiveGuideKey() {
		String key = "";
		switch (currentOrientation) {
			case PORTRAIT:
				key = "has_pre_live_record";
				break;
			case LANDSCAPE:
				key = "has_pre_live_record_landscape";
				break;
		}
		return key;
	}

	/**
	 * Cancels the pending hint so that it cannot fire after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除阅读Runnable
		removeReadRunnable();
	}

	/**
	 * Does nothing when no hint has ever been scheduled.
	 */
	private void removeReadRunnable() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Only the portrait layout has a separate like counter; landscape shows likes inside the
	 * online-count text instead.
	 */
	@Override
	public void showOnGoodCount() {
		switch (currentOrientation) {
			case PORTRAIT:
				tv_room_good_count.setText(getString(R.string.st_hmm_text7000, LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
				break;
		}
	}

	private ActivityViewPopWindowVertical activityViewPopWindowVertical;

	private ActivityViewPopWindowHorizontal activityViewPopWindowHorizontal;

	/**
	 * The URL is set on every call before show, so the cached window loads the latest activity
	 * page.
	 */
	@Override
	protected void showActivityViewPopWindow(String activityurl) {
		switch (currentOrientation) {
			case PORTRAIT:
				if (activityViewPopWindowVertical == null) {
					activityViewPopWindowVertical = new ActivityViewPopWindowVertical(mVRoot, (Activity) mContext);
				}
				activityViewPopWindowVertical.setActivityUrl(activityurl);
				activityViewPopWindowVertical.show();
				break;
			case LANDSCAPE:
				if (activityViewPopWindowHorizontal == null) {
					activityViewPopWindowHorizontal = new ActivityViewPopWindowHorizontal(mVRoot, (Activity) mContext);
				}
				activityViewPopWindowHorizontal.setActivityUrl(activityurl);
				activityViewPopWindowHorizontal.show();
				break;
		}
	}
}
