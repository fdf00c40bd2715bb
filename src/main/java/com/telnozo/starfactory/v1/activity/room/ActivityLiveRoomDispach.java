/*
 * Adapts the live room screen to the current orientation by implementing the base activity's show,
 * dismiss and refresh hooks. Each hook switches on currentOrientation and acts on a portrait or a
 * landscape popup controller, mostly built on first use and kept in a field for reuse. The
 * controllers share mVRoot, mRoomMsgHandler, mRoomBean and the listeners owned by the base class.
 * The class also manages chat-list state: the unread badge while the user reads older lines, and
 * the read-mode popup. It queues red envelopes so they open one at a time, and it schedules the
 * first-visit guide and read-hint dialogs, keyed per orientation.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.base.live.vertical.LiveOverCtrl;
import com.base.live.vertical.LiveRoomMoreCtrl;
import com.base.live.vertical.MicListCtrl;
import com.base.live.vertical.MsgInput;
import com.base.live.vertical.UserCtrl;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.ReadGuideBackListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolley;
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolleyVertical;
import com.telnozo.starfactory.show.ui.InvestPopwindow;
import com.telnozo.starfactory.show.ui.InvestPopwindowVertical;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.activity.room.guide.ReadGuideDialog;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.overlay.OnLineListCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.ReadModelPopWindow;
import com.telnozo.starfactory.v1.activity.room.overlay.RedEnvelopeAllOrAnchorCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.RedOpenMainCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ActivityViewPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.PrivateLetterPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.SendPrivateLetterPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.ActivityViewPopWindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.PrivateLetterPopWindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.ScreenShotPreviewCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.SendPrivateLetterPopWindowVertical;
import com.telnozo.starfactory.v1.dialog.TipDialogOneButton;

import java.util.ArrayList;
import java.util.List;

import net.dortatra.sz.encoder.WlRecordBeauty;

public abstract class ActivityLiveRoomDispach extends ActivityLiveRoomBase {

	/**
	 * Controllers come in portrait/landscape pairs; only the one matching currentOrientation is
	 * ever created or touched by a hook, so the other stays null for the life of the activity
	 * unless the orientation value changes.
	 */
	protected MsgInput mMsgInputVetical = null;
	protected com.base.live.horizontal.MsgInput mMsgInputHorizontal = null;
	private MicListCtrl mMicListCtrlVetical = null;
	private com.base.live.horizontal.MicListCtrl mMicListCtrlHorizontal = null;
	private ContributionListCtrl mContributionListCtrlVetical = null;
	private com.base.live.horizontal.ContributionListCtrl mContributionListCtrlHorizontal = null;
	private LiveOverCtrl mLiveOverCtrlVetical = null;
	private com.base.live.horizontal.LiveOverCtrl mLiveOverCtrlHorizontal = null;
	private UserCtrl mUserCtrlVetical = null;
	private com.base.live.horizontal.UserCtrl mUserCtrlHorizontal = null;
	private OnLineListCtrl mOnLineListCtrl = null;
	protected CameraCtrl mCameraCtrlVetical = null;
	protected com.base.live.horizontal.CameraCtrl mCameraCtrlHorizontal = null;
	private LiveRoomMoreCtrl mLiveRoomMoreCtrlVetical = null;
	private com.base.live.horizontal.LiveRoomMoreCtrl mLiveRoomMoreCtrlHorizontal = null;

	@Override
	protected int getLayoutId() {
		// Portrait is the fallback, so an orientation value outside both cases still gets the
		// vertical layout but requests no screen orientation.
		int layoutId = R.layout.layout_liveroom_vertical;
		switch (currentOrientation) {
		case PORTRAIT:
			layoutId = R.layout.layout_liveroom_vertical;
			// Locking the orientation here, while the layout is chosen, keeps the layout and the
			// real screen direction in step; a rotation would otherwise show a vertical layout on
			// a wide screen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE:
			layoutId = R.layout.layout_liveroom_horizontal;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		return layoutId;
	}

	@Override
	protected void showCameraPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			// Built once with whatever mWlRecord holds at that moment; later recorder changes
			// reach it only through setCameraRecord.
			if (mCameraCtrlVetical == null) {
				mCameraCtrlVetical = new CameraCtrl(mVRoot, mWlRecord, null,
						this, true);
			}
			mCameraCtrlVetical.show();
			break;
		case LANDSCAPE:
			if (mCameraCtrlHorizontal == null) {
				mCameraCtrlHorizontal = new com.base.live.horizontal.CameraCtrl(
						mVRoot, mWlRecord, null, this, true);
			}
			mCameraCtrlHorizontal.show();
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

	@Override
	protected void setCameraRecord(WlRecordBeauty mWlRecord) {
		// The parameter shadows the base field of the same name; only an already built controller
		// is updated, and a later first build reads the field instead.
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

	@Override
	protected void createVisitorList() {
		// Built at most once, so the orientation and listeners passed here stay fixed for this
		// list; refreshVisitorList only asks it to recount.
		if (mOnLineListCtrl == null) {
			mOnLineListCtrl = new OnLineListCtrl((Activity) mContext, mVRoot,
					(RecyclerView) findViewById(R.id.online_grid),
					mRoomMsgHandler, mMsgInputListener, false,
					currentOrientation, userCtrlFromPrivaterLetter);
		}
	}

	@Override
	protected void refreshVisitorList() {
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange();
		}
	}

	@Override
	protected void showVisitorPopWindow(RoomBean pRoomBean) {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mUserCtrlVetical == null) {
				mUserCtrlVetical = new UserCtrl((Activity) mContext, mVRoot,
						mRoomMsgHandler, mMsgInputListener, false,
						userCtrlFromPrivaterLetter);
				// When the user card closes, checkFocus runs so focus is settled again after the
				// popup.
				mUserCtrlVetical
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								checkFocus();
							}
						});
			}
			mUserCtrlVetical.show(pRoomBean);
			break;
		case LANDSCAPE:
			if (mUserCtrlHorizontal == null) {
				mUserCtrlHorizontal = new com.base.live.horizontal.UserCtrl(
						(Activity) mContext, mVRoot, mRoomMsgHandler,
						mMsgInputListener, false, userCtrlFromPrivaterLetter);
				mUserCtrlHorizontal
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								checkFocus();
							}
						});
			}
			mUserCtrlHorizontal.show(pRoomBean);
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

	@Override
	protected void showLiveOverPopWindow(long watchCount) {
		// The read-mode popup and the read guide are closed first so neither stays above the
		// end-of-live screen.
		closeDialog();
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical == null) {
				mLiveOverCtrlVetical = new LiveOverCtrl(mVRoot, mRoomBean,
						mContext, 0, mOnClickListener);
			}
			// The ticket total is read back from the on-screen label text, so the end screen shows
			// exactly what the room header showed at that moment.
			mLiveOverCtrlVetical.showUser(mInfoOver,
					mRoomMsgHandler.getRoomBean(), mVTxtTicketCount.getText()
							.toString(), watchCount);
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal == null) {
				mLiveOverCtrlHorizontal = new com.base.live.horizontal.LiveOverCtrl(
						mVRoot, mRoomBean, mContext, 0, mOnClickListener);
			}
			mLiveOverCtrlHorizontal.showUser(mInfoOver,
					mRoomMsgHandler.getRoomBean(), mVTxtTicketCount.getText()
							.toString(), watchCount);
			break;
		}
	}

	@Override
	protected void dismissLiveOverPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical != null) {
				mLiveOverCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal != null) {
				mLiveOverCtrlHorizontal.dismiss();
			}
			break;
		}
	}

	@Override
	protected boolean liveOverIsShowing() {
		// Starts true and is cleared unless the controller for the current orientation exists and
		// is showing, so the result is true only in that one case.
		boolean result = true;
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical == null
					|| !mLiveOverCtrlVetical.isShowing()) {
				result = false;
			}
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal == null
					|| !mLiveOverCtrlHorizontal.isShowing()) {
				result = false;
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void showContriButionPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			// Unlike most hooks, a fresh controller is built on every call and replaces the field,
			// so dissmissContriButionPopWindow and refreshContriButionData act only on the latest
			// one.
			mContributionListCtrlVetical = new ContributionListCtrl(mVRoot,
					mRoomMsgHandler);
			mContributionListCtrlVetical
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Closing this list calls micListShowOtherGone(false), as the mic
							// list, gift and invest popups also do, to restore the views they
							// hide.
							micListShowOtherGone(false);
						}
					});
			mContributionListCtrlVetical.show();
			break;
		case LANDSCAPE:
			mContributionListCtrlHorizontal = new com.base.live.horizontal.ContributionListCtrl(
					mVRoot, mRoomMsgHandler);
			mContributionListCtrlHorizontal
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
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

	@Override
	protected void showMicListPop() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical == null) {
				// Built once and reused; checkMicList later asks this same instance to recheck the
				// mic state.
				mMicListCtrlVetical = new MicListCtrl(mVRoot, mRoomMsgHandler);
				mMicListCtrlVetical
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			mMicListCtrlVetical.show();
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal == null) {
				mMicListCtrlHorizontal = new com.base.live.horizontal.MicListCtrl(
						mVRoot, mRoomMsgHandler);
				mMicListCtrlHorizontal
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			mMicListCtrlHorizontal.show();
			break;
		}
	}

	@Override
	protected void dissmissMicListPop() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical != null) {
				mMicListCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal != null) {
				mMicListCtrlHorizontal.dismiss();
			}
			break;
		}
	}

	@Override
	protected void checkMicList() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical != null) {
				mMicListCtrlVetical.checkMic();
			}
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal != null) {
				mMicListCtrlHorizontal.checkMic();
			}
			break;
		}
	}

	protected GiftPopWindowForVolley giftPopWindowHorizontal;
	protected GiftPopWindowForVolleyVertical giftPopWindowVertical;

	@Override
	protected void showGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (null == giftPopWindowVertical) {
				giftPopWindowVertical = new GiftPopWindowForVolleyVertical(
						mVRoot, mContext, mRoomBean);
				giftPopWindowVertical
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			// Shown first, then asked to load data, so the popup is already on screen while its
			// content refreshes.
			giftPopWindowVertical.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			giftPopWindowVertical.refreshData();
			break;
		case LANDSCAPE:
			if (null == giftPopWindowHorizontal) {
				giftPopWindowHorizontal = new GiftPopWindowForVolley(mVRoot,
						mContext, mRoomBean);
				giftPopWindowHorizontal
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			giftPopWindowHorizontal.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			giftPopWindowHorizontal.refreshData();
			break;
		}
	}

	@Override
	protected void disMissGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (null != giftPopWindowVertical) {
				giftPopWindowVertical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (null != giftPopWindowHorizontal) {
				giftPopWindowHorizontal.dismiss();
			}
			break;
		}
	}

	@Override
	protected void refreshGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (null != giftPopWindowVertical) {
				// Only an already built gift popup has its balance refreshed; nothing happens if
				// the user has never opened it.
				giftPopWindowVertical.refreshUserBalance("");
			}
			break;
		case LANDSCAPE:
			if (null != giftPopWindowHorizontal) {
				giftPopWindowHorizontal.refreshUserBalance("");
			}
			break;
		}
	}

	@Override
	protected void showInput() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMsgInputVetical == null) {
				// The recipient, which is the room id and anchor name, is set only when the input
				// is first built; later calls reuse it with that same recipient.
				mMsgInputVetical = MsgInput.create(mVRoot, mRoomMsgHandler,
						mMsgInputListener, false, false);
				mMsgInputVetical.setUser(mRoomMsgHandler.getRoomBean().id,
						mRoomMsgHandler.getRoomBean().anchorName);
			}
			mMsgInputVetical.show();
			break;
		case LANDSCAPE:
			if (mMsgInputHorizontal == null) {
				mMsgInputHorizontal = com.base.live.horizontal.MsgInput.create(
						mVRoot, mRoomMsgHandler, mMsgInputListener, false,
						false);
				mMsgInputHorizontal.setUser(mRoomMsgHandler.getRoomBean().id,
						mRoomMsgHandler.getRoomBean().anchorName);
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

	@Override
	protected void checkOrientationParam() {
		switch (currentOrientation) {
		case PORTRAIT:
			// Small player width is two fifths of the short screen side, and height keeps a 3:4
			// ratio. Example: 1080x1920 gives 1080*2/5 = 432 wide and 432*4/3 = 576 high.
			// Multiplying before dividing limits integer truncation.
			mPlayerSmallWidth = Math
					.min(getResources().getDisplayMetrics().heightPixels,
							getResources().getDisplayMetrics().widthPixels)
					* 2 / 5;
			mPlayerSmallHeight = mPlayerSmallWidth * 4 / 3;
			break;
		case LANDSCAPE:
			// Two small players stack on the short side after both vertical margins and one gap,
			// in 16:9. Example: short side 1080, margin 20, spacing 10 gives (1080-40-10)/2 = 515
			// high and 515*16/9 = 915 wide, truncated from 915.5.
			mPlayerSmallHeight = (Math.min(
					getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels)
					- mPlayerVerticalMargin * 2 - mPlayerSpacing) / 2;
			mPlayerSmallWidth = mPlayerSmallHeight * 16 / 9;
			break;
		}
	}

	@Override
	protected void checkMsgListParamForOrientation() {
		switch (currentOrientation) {
		case PORTRAIT:
			ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
			// Chat width is the screen width left beside the small player, minus margin and 10 px.
			// Example: 1080 - 432 - 20 - 10 = 618. It reads mPlayerSmallWidth, so it relies on
			// checkOrientationParam having set it first.
			lp.width = Math.min(
					getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
			mVLstChat.setLayoutParams(lp);
			break;
		case LANDSCAPE:
			ViewGroup.LayoutParams lp1 = mVLstChat.getLayoutParams();
			// Landscape uses the long side, because the chat sits beside the player along the
			// screen's width.
			lp1.width = Math.max(
					getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
			mVLstChat.setLayoutParams(lp1);
			break;
		}
	}

	private InvestPopwindowVertical investPopwindowVertical;
	private InvestPopwindow investPopwindowHorizontal;

	@Override
	protected void showInvistPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (null == investPopwindowVertical) {
				investPopwindowVertical = new InvestPopwindowVertical(mVRoot,
						mContext);
				investPopwindowVertical
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			// The invest popup is reloaded for the room's acId each time it opens, after it is
			// already visible.
			investPopwindowVertical.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			investPopwindowVertical.refreshData(mRoomBean.acId);
			break;
		case LANDSCAPE:
			if (null == investPopwindowHorizontal) {
				investPopwindowHorizontal = new InvestPopwindow(mVRoot,
						mContext);
				investPopwindowHorizontal
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			investPopwindowHorizontal.showAtLocation(mVRoot,
					Gravity.NO_GRAVITY);
			investPopwindowHorizontal.refreshData(mRoomBean.acId);
			break;
		}
	}

	@Override
	protected void dismissInvistPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (null != investPopwindowVertical) {
				investPopwindowVertical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (null != investPopwindowHorizontal) {
				investPopwindowHorizontal.dismiss();
			}
			break;
		}
	}

	//显示在线人数
	@Override
	public void showOnLineCount() {
		switch (currentOrientation) {
		case PORTRAIT:
			// If the helper reports no change worth showing, the method returns at once, so in
			// portrait the like count label is not refreshed either.
			if (!TextUtils.needUpdateOnlineCount(mCurrentOnlineCount,
					mRoomMsgHandler.getRoomBean().onlineCount))
				return;

			mVTxtCounts.setText(getString(
					R.string.weilive_counts_online_zan_vertical,
					LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount)));
			// Remembering the shown count lets the next call compare against it and skip needless
			// redraws.
			mCurrentOnlineCount = mRoomMsgHandler.getRoomBean().onlineCount;

			tv_room_good_count.setText(getString(R.string.st_hmm_text7000,
					LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
			break;
		case LANDSCAPE:
			if (!TextUtils.needUpdateOnlineCount(mCurrentOnlineCount,
					mRoomMsgHandler.getRoomBean().onlineCount))
				return;

			// Landscape puts both counts into one label, while portrait splits them over two
			// views.
			mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan,
					LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount),
					LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
			mCurrentOnlineCount = mRoomMsgHandler.getRoomBean().onlineCount;
			break;
		}
	}

	@Override
	public void deleteStutUpAndKickOutMsg(MsgBeanChat pMsgBeanChat2,
			long actorId) {
		// Nothing happens on a null notice or an empty list, so on an empty chat the notice itself
		// is not added.
		if (mListPublic != null && mListPublic.size() > 0
				&& pMsgBeanChat2 != null) {
			// Matches are collected first and removed in one call, because removing inside the
			// for-each loop would throw ConcurrentModificationException. Example: three lines, two
			// from actorId 7, leaves one line plus the appended notice.
			List<SendObj> stles = new ArrayList<SendObj>();
			for (SendObj msgBeanChat : mListPublic) {
				if (msgBeanChat.userId == actorId) {
					stles.add(msgBeanChat);
				}
			}
			if (stles != null && stles.size() > 0) {
				mListPublic.removeAll(stles);
			}
			mListPublic.add(pMsgBeanChat2);
			msgRefresh();
		}
	}

	/**
	 * Tracks whether the user has scrolled away from the newest chat line. When scrolling stops,
	 * the list counts as "at the bottom" only when the last item is visible. Example: 50 items.
	 * Last visible 42 gives 42 < 49, so it is marked scrolled. Last visible 49 clears the unread
	 * badge.
	 */
	@Override
	protected void setScrollListener() {
		mVLstChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {// 滚动停止时
					// 最后一个可以看见条目的位置
					int lastvisibleposition = view.getLastVisiblePosition();
					if (lastvisibleposition < view.getCount() - 1) {
						isScroll = true;
					} else {
						refresh();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Clears the scrolled-away state: the counter resets to zero and the unread badge hides, as if
	 * the user has read everything.
	 */
	private void refresh() {
		isScroll = false;
		msgCount = 0;
		tv_room_unread.setVisibility(View.GONE);
	}

	/**
	 * isScroll is true while the user sits above the newest line; msgCount is how many lines
	 * arrived since, shown on the badge.
	 */
	private boolean isScroll = false;
	private int msgCount = 0;

	@Override
	protected void msgRead() {
		refresh();
		mVLstChat.setSelection(mListPublic.size() - 1);
	}

	@Override
	protected void msgRefreshCount(int count) {
		// Counts pile up only while the user is scrolled away. Example: 3 then 2 new lines give a
		// badge of 5; at the bottom nothing is counted.
		if (isScroll) {
			msgCount += count;
			if (tv_room_unread != null) {
				tv_room_unread.setText(getString(R.string.st_hmm_text4353,
						String.valueOf(msgCount)));
				tv_room_unread.setVisibility(View.VISIBLE);
			}
		}
		// The read-mode popup keeps its own count and is told about every batch, whatever the
		// inline list state.
		if (readModelPopWindow != null) {
			readModelPopWindow.msgRefreshCount(count);
		}
	}

	@Override
	protected void setListSelection() {
		// Auto-follow to the newest line is skipped while the user reads older lines, so new
		// messages do not yank the list; the read-mode popup always follows.
		if (!isScroll) {
			mVLstChat.setSelection(mListPublic.size() - 1);
		}
		if (readModelPopWindow != null) {
			readModelPopWindow.setListSelection(mListPublic.size() - 1);
		}
	}

	// 获得，失去管理员
	@Override
	protected void adminChangeHint(int isSetadmin) {
		// No dialog is raised for an activity that is already closing.
		if (!isFinishing()) {
			String hint = getString(R.string.st_hmm_text4360);
			// Only 1 picks the gained-admin text; any other value shows the lost-admin text.
			if (isSetadmin == 1) {
				hint = getString(R.string.st_hmm_text4359);
			}
			DialogUtils.showTipDialogOneButtonNoCancelable(mContext, "提示",
					hint, getString(R.string.st_confirm),
					new TipDialogOneButton.OnConfirmListener() {

						@Override
						public void onConfirm(Dialog paramDialog) {
						}
					});
		}
	}

	@Override
	protected void checkIsFirst() {
		// Keys differ per orientation, so a user sees the guide once in portrait rooms and once
		// more in landscape rooms.
		String key = getLiveGuideKey();
		boolean pIsFirst = PreferenceHelper.getInstance().getBooleanShareData(
				key, false);
		if (!pIsFirst) {
			// The read hint is chained to the guide's dismissal so the two dialogs never overlap.
			DialogUtils.showPreLiveRoomGuideDialog(ActivityLiveRoomDispach.this, currentOrientation,new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface paramDialogInterface) {
					showReadHintDialog();
				}
			});
			// The flag is saved as soon as the guide is shown, not when it closes, so leaving
			// mid-guide still counts as seen.
			PreferenceHelper.getInstance().storeBooleanShareData(key, true);
		} else {
			// On later visits the read hint appears only until its own flag is set, which happens
			// when the delayed dialog actually shows.
			boolean isOpen = PreferenceHelper.getInstance().getBooleanShareData(
					getReadHintKey(), false);
			if (!isOpen) {
				showReadHintDialog();
			}
		}
	}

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

	private ReadModelPopWindow readModelPopWindow;

	@Override
	protected boolean chartListIsLarge() {
		return false;
	}

	@Override
	protected void scaleChartList(boolean max) {
		if (mVLstChat == null || mAdapterChat == null) {
			return;
		}
		// The inline list's size is captured once, on the first call while it is still visible,
		// and kept for later use.
		if (chartWidth == 0 || chartHeight == 0) {
			chartWidth = mVLstChat.getWidth();
			chartHeight = mVLstChat.getHeight();
		}

		if (max) {
			// Read mode hides the inline list and shows the same adapter inside a popup, so both
			// views show one message list.
			if (readModelPopWindow == null) {
				readModelPopWindow = new ReadModelPopWindow(mContext, mVRoot,
						mMsgTouchListener);
			}

			mVLstChat.setVisibility(View.GONE);
			readModelPopWindow.show(mAdapterChat);
		} else {
			if (readModelPopWindow != null) {
				readModelPopWindow.dismiss();
			}

			// Leaving read mode jumps the inline list to the newest line before it becomes visible
			// again.
			mVLstChat.setSelection(mAdapterChat.getCount() - 1);
			mVLstChat.setVisibility(View.VISIBLE);

		}

		// The adapter is switched after the views so its rows match the mode now on screen, and
		// chartIsLarge records that mode.
		mAdapterChat.changeMode(max);
		chartIsLarge = max;
	}

	private RedEnvelopeAllOrAnchorCtrl redEnvelopeAllOrAnchorCtrl;

	@Override
	protected void redEvelope() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (redEnvelopeAllOrAnchorCtrl == null) {
				// The popup spans the short screen side: full width at a fixed height sliding from
				// the bottom in portrait, and full height at a fixed width sliding from the right
				// in landscape.
				int full = Math.min(mVRoot.getContext().getResources()
						.getDisplayMetrics().heightPixels, mVRoot.getContext()
						.getResources().getDisplayMetrics().widthPixels);
				redEnvelopeAllOrAnchorCtrl = new RedEnvelopeAllOrAnchorCtrl(
						this, mVRoot,
						R.layout.layout_pop_send_all_or_anchor,
						R.style.baseplayer_anim_bottom,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, full,
						mVRoot.getResources().getDimensionPixelSize(
								R.dimen.d_send_red_height), 0,
						mRoomBean.id);
			}
			break;
		case LANDSCAPE:
			if (redEnvelopeAllOrAnchorCtrl == null) {
				int full = Math.min(mVRoot.getContext().getResources()
						.getDisplayMetrics().heightPixels, mVRoot.getContext()
						.getResources().getDisplayMetrics().widthPixels);
				redEnvelopeAllOrAnchorCtrl = new RedEnvelopeAllOrAnchorCtrl(
						this,
						mVRoot,
						R.layout.layout_pop_send_all_or_anchor,
						R.style.baseplayer_anim_right,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL,
						mVRoot.getResources().getDimensionPixelSize(
								R.dimen.d_send_red_width),
						full,
						0,
						mRoomBean.id);
			}
			break;
		}

		// Shown on every call; the controller itself is built only once, with the orientation
		// current at that time.
		redEnvelopeAllOrAnchorCtrl.show();
	}

	private RedOpenMainCtrl redOpenMainCtrl;
	private List<RedEvelopeBean> redEvelopes;

	@Override
	protected void openRedEvelope(RedEvelopeBean redEvelopeBean) {
		if (redEvelopeBean != null) {
			// Envelopes are kept as a FIFO queue so that several arriving together open one after
			// another.
			if (redEvelopes == null) {
				redEvelopes = new ArrayList<>();
			}
			redEvelopes.add(redEvelopeBean);
			// The head, not the new bean, is offered, so older envelopes waiting behind an open
			// one keep their turn.
			RedEvelopeBean bean = redEvelopes.get(0);
			showRedEvelope(bean);
		}
	}

	private void showRedEvelope(RedEvelopeBean redEvelopeBean) {
		if (redOpenMainCtrl == null) {
			// The layout and its size depend on orientation and are fixed when the controller is
			// first built, together with timeStamp and the room id.
			if (currentOrientation == OrientationType.PORTRAIT) {
				redOpenMainCtrl = new RedOpenMainCtrl(
						ActivityLiveRoomDispach.this, mVRoot,
						timeStamp,
						mRoomBean.id,
						currentOrientation,
						R.layout.layout_pop_red_receive_main,
						getResources().getDimensionPixelSize(
								R.dimen.d_open_red_width),
						getResources().getDimensionPixelSize(
								R.dimen.d_open_red_height));
			} else {
				redOpenMainCtrl = new RedOpenMainCtrl(
						ActivityLiveRoomDispach.this, mVRoot, timeStamp,
						mRoomBean.id,
						currentOrientation,
						R.layout.layout_pop_red_receive_main_h,
						getResources().getDimensionPixelSize(
								R.dimen.d_open_red_width_h),
						getResources().getDimensionPixelSize(
								R.dimen.d_open_red_height_h));
			}
			// Each dismissal pulls the next queued envelope, driving the queue until it is empty.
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
		// While one envelope is open the others stay queued. Example: A arrives and shows at once;
		// B arrives during A and waits; when A closes, the listener shows B. Since the bean passed
		// in is always the head, removing index 0 drops exactly it.
		if (!redOpenMainCtrl.isShowing()) {
			redEvelopes.remove(0);
			redOpenMainCtrl.show();
			redOpenMainCtrl.setData(redEvelopeBean);
		}
	}

	@Override
	protected void showLiveRoomMorePopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveRoomMoreCtrlVetical == null) {
				mLiveRoomMoreCtrlVetical = new LiveRoomMoreCtrl(this, mVRoot,
						this);
			}
			mLiveRoomMoreCtrlVetical.show();
			break;
		case LANDSCAPE:
			if (mLiveRoomMoreCtrlHorizontal == null) {
				mLiveRoomMoreCtrlHorizontal = new com.base.live.horizontal.LiveRoomMoreCtrl(
						this, mVRoot, this);
			}
			mLiveRoomMoreCtrlHorizontal.show();
			break;
		}
	}

	@Override
	protected void dismissLiveRoomMorePopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveRoomMoreCtrlVetical != null) {
				mLiveRoomMoreCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mLiveRoomMoreCtrlHorizontal != null) {
				mLiveRoomMoreCtrlHorizontal.dismiss();
			}
			break;
		}
	}

	private ScreenShotPreviewCtrl screenShotPreviewCtrl;
	private com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ScreenShotPreviewCtrl screenShotPreviewCtrlHorizontal;

	@Override
	protected void showScreenShotPreviewPopWindow() {
		// The share link is the configured base plus the room id as a query. Example: base X and
		// room 123 give "X?123". It is only passed at first build, so reused controllers keep
		// their first link.
		String key = InitParam.getInstance().loadInitParamsValue(
				"liveshare");
		key = key + "?" + mRoomBean.id;

		switch (currentOrientation) {
		case PORTRAIT:
			if (screenShotPreviewCtrl == null) {
				screenShotPreviewCtrl = new ScreenShotPreviewCtrl(this,
						mVRoot, false, key, mPlayers,
						mPlayerSmallWidth, mPlayerSmallHeight);
			}
			screenShotPreviewCtrl.show();
			// The current players are handed over again before each capture, because the
			// controller is reused while mPlayers may have changed.
			screenShotPreviewCtrl.refTextureView(mPlayers);
			screenShotPreviewCtrl.screenShot();
			break;
		case LANDSCAPE:
			if (screenShotPreviewCtrlHorizontal == null) {
				screenShotPreviewCtrlHorizontal = new com.telnozo.starfactory.v1.activity.room.overlay.horizontal.ScreenShotPreviewCtrl(
						this, mVRoot, false, key, mPlayers,
						mPlayerSmallWidth, mPlayerSmallHeight);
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

	private PrivateLetterPopWindowVertical privateLetterPopWindowVertical;
	private PrivateLetterPopWindowHorizontal privateLetterPopWindowHorizontal;

	@Override
	protected void showPrivateLetterPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (privateLetterPopWindowVertical == null) {
				privateLetterPopWindowVertical = new PrivateLetterPopWindowVertical(
						mVRoot, (Activity) mContext,mIgnoreUnreadMsgListener);
			}
			privateLetterPopWindowVertical.show();
			break;
		case LANDSCAPE:
			if (privateLetterPopWindowHorizontal == null) {
				privateLetterPopWindowHorizontal = new PrivateLetterPopWindowHorizontal(
						mVRoot, (Activity) mContext,mIgnoreUnreadMsgListener);
			}
			privateLetterPopWindowHorizontal.show();
			break;
		}
	}

	private SendPrivateLetterPopWindowVertical sendPrivateLetterPopWindowVertical;
	private SendPrivateLetterPopWindowHorizontal sendPrivateLetterPopWindowHorizontal;

	@Override
	protected void showPrivateLetterPopWindow2(boolean isSend, RoomBean bean) {
		switch (currentOrientation) {
		case PORTRAIT:
			if (sendPrivateLetterPopWindowVertical == null) {
				sendPrivateLetterPopWindowVertical = new SendPrivateLetterPopWindowVertical(
						mVRoot, (Activity) mContext);
			}
			// The target person and the send flag are set before show so the popup opens for the
			// chosen user.
			sendPrivateLetterPopWindowVertical.setCurentPeople(bean, isSend);
			sendPrivateLetterPopWindowVertical.show();
			break;
		case LANDSCAPE:
			if (sendPrivateLetterPopWindowHorizontal == null) {
				sendPrivateLetterPopWindowHorizontal = new SendPrivateLetterPopWindowHorizontal(
						mVRoot, (Activity) mContext);
			}
			sendPrivateLetterPopWindowHorizontal.setCurentPeople(bean, isSend);
			sendPrivateLetterPopWindowHorizontal.show();
			break;
		}
	}

	@Override
	protected void setPlayTime() {
	}

	/**
	 * handler binds to the looper of the thread that first calls showReadHintDialog; runnable is
	 * built once and reused by each post.
	 */
	private Handler handler;
	private Runnable runnable;
	private ReadGuideDialog readGuideDialog;

	private void showReadHintDialog() {
		if (handler == null) {
			handler = new Handler();
		}

		if (null == runnable) {
			runnable = new Runnable() {
				@Override
				public void run() {
					// The check runs when the delay ends, because the activity may have started
					// finishing in those ten seconds.
					if (!isFinishing()) {
						readGuideDialog = DialogUtils.showReadGuideDialog(
								mContext, currentOrientation,
								new ReadGuideBackListener() {

									@Override
									public void readGuideBack() {
										// Going back from the guide calls close(), while the other
										// choice enters read mode via scaleChartList(true).
										close();
									}

									@Override
									public void showReadPopWindow() {
										scaleChartList(true);
									}
								});
						// The hint flag is stored only after the dialog is really shown, so a
						// visit that ends before the delay leaves it unset and the hint returns
						// next time.
						PreferenceHelper.getInstance().storeBooleanShareData(
								getReadHintKey(), true);

					}
				}
			};
		}

		// The hint appears ten seconds after this call, leaving time for the room to settle.
		handler.postDelayed(runnable, 10 * 1000);
	}

	private String getReadHintKey() {
		String key = "";
		switch (currentOrientation) {
		case PORTRAIT:
			key = "has_pre_live_room_read_hint";
			break;
		case LANDSCAPE:
			key = "has_pre_live_room_read_hint_landscape";
			break;
		}
		return key;
	}

	private String getLiveGuideKey() {
		String key = "";
		// 第一次进入横竖屏直播间引导按不同直播间区分
		switch (currentOrientation) {
		case PORTRAIT:
			key = "has_pre_live_room";
			break;
		case LANDSCAPE:
			key = "has_pre_live_room_landscape";
			break;
		}
		return key;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending hint posts are removed so the delayed dialog cannot fire after the activity is
		// destroyed.
		removeReadRunnable();
	}

	private void closeDialog() {
		if (readModelPopWindow != null && readModelPopWindow.isShowing()) {
			readModelPopWindow.dismiss();
		}

		if (readGuideDialog != null && readGuideDialog.isShowing()) {
			readGuideDialog.dismiss();
		}
	}

	private void removeReadRunnable() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private ActivityViewPopWindowVertical activityViewPopWindowVertical;
	private ActivityViewPopWindowHorizontal activityViewPopWindowHorizontal;

	@Override
	protected void showActivityViewPopWindow(String activitysrc) {
		switch (currentOrientation) {
		case PORTRAIT:
			if (activityViewPopWindowVertical == null) {
				activityViewPopWindowVertical = new ActivityViewPopWindowVertical(
						mVRoot, (Activity) mContext);
			}
			// The page address is set before show so the popup opens on the requested activity
			// page, even when the controller is reused.
			activityViewPopWindowVertical.setActivityUrl(activitysrc);
			activityViewPopWindowVertical.show();
			
			break;
		case LANDSCAPE:
			if (activityViewPopWindowHorizontal == null) {
				activityViewPopWindowHorizontal = new ActivityViewPopWindowHorizontal(
						mVRoot, (Activity) mContext);
			}
			activityViewPopWindowHorizontal.setActivityUrl(activitysrc);
			activityViewPopWindowHorizontal.show();
			
			break;
		}
	}

}
