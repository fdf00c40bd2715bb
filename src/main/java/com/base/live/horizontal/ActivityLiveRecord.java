/*
 * Runs the anchor's side of a landscape live broadcast: it captures and pushes the local camera
 * through WlRecordBeauty, joins the chat room through the shared RoomMsgHandler, and shows chat,
 * danmu, gifts, likes and up to three video windows for co-hosts. Startup is a chain: onCreate
 * builds the local player and recorder and enters the room; on a successful enterRoom callback,
 * tryStart fetches a push URL for the recorder; the recorder's uploadStart callback then reports
 * the live start and starts the on-screen clock. Room events arrive in mMsgCallback, which feeds
 * mListPublic to the chat adapter, mListPushShow to two gift animation slots, and mPlayers with
 * co-host players, keyed by user id strings and locked on the map where it is iterated. Shutdown
 * goes through close(), which stops the live on the server and then calls exit() and finish() 1.5
 * s later, or through exit() directly; exit clears mRunning, which the background threads, timers
 * and posted runnables check before touching the UI.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.GiftAnim;
import com.base.live.MsgAdapter;
import com.base.live.MsgInputListener;
import com.base.live.MsgListView;
import com.base.live.MsgTouchListener;
import com.base.live.PhoneListener;
import com.base.live.data.DanMu;
import com.base.live.data.FilmBean;
import com.base.live.data.GeneralBean;
import com.base.live.data.GiftBean;
import com.base.live.data.InvestBean;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.LiveUtils;
import com.base.live.data.MsgBeanBeClosed;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.MsgBeanGift;
import com.base.live.data.MsgBeanGuestCome;
import com.base.live.data.MsgBeanMic;
import com.base.live.data.MsgBeanShutUp;
import com.base.live.data.MsgBeanUpgrade;
import com.base.live.data.MsgCallback;
import com.base.live.data.PushShowBean;
import com.base.live.data.ResLiveStart;
import com.base.live.data.ResUserList;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.data.SendObj;
import com.base.live.net.ResBean;
import com.base.live.vertical.NetWorkBreak;
import com.base.player.base.GestureProcess;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.base.widget.DialogProgress;
import com.base.widget.DialogPromptWhite;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.ui.RefreshDataView;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lib.homhomlib.view2.DivergeView;

import net.dortatra.sz.encoder.VideoListener;
import net.dortatra.sz.encoder.WlRecordBeauty;
import net.dortatra.sz.player.SWMediaPlayerListener;

public class ActivityLiveRecord extends ActivityBase implements RefreshDataView.OnRefreshDataListener {
	/**
	 * Intent extra key for the RoomBean that describes the room to broadcast; onCreate shows a
	 * toast and finishes when the extra is missing.
	 */
	public static final String ROOMBEAN = "roombean";
	private static final String TAG = "ActivityLiveRecord";
	/**
	 * Encoder settings passed to WlRecordBeauty in onCreate: a 640x480 picture at 700000 bits per
	 * second.
	 */
	private static final int VIDEO_BITRATE = 700000;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_WIDTH = 640;
	/**
	 * Video windows keyed by user id as a string: the local preview is stored under the own user
	 * id and each co-host under its beinvitorId. canAddPlayer caps it at three entries, and
	 * handlers that walk or reshape it lock on this map.
	 */
	private Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();
	/**
	 * Pixel sizes for the window layout, computed once in onCreate from the display density and
	 * size; the small-window sizes are used by both new players and the chat list width.
	 */
	private int mPlayerVerticalMargin;
	private int mPlayerHorizontalMargin;
	private int mPlayerSpacing;
	private int mPlayerSmallHeight;
	private int mPlayerSmallWidth;
	/**
	 * Cleared only in exit(); background threads, the count-down timer, the like tasks and posted
	 * runnables test it so they stop touching views once the screen is shutting down.
	 */
	private boolean mRunning = true;
	/**
	 * Upper bound on chat rows kept in mListPublic; msgRefresh drops the oldest rows beyond it.
	 */
	private static final int MSG_MAX_COUNT = 400;
	/**
	 * Thirty days in milliseconds (2,592,000,000), used as the length of the CountDownTimer so
	 * that elapsed time can be derived as TIME_RECORD_MAX minus the time left.
	 */
	private static final long TIME_RECORD_MAX = 30 * 24 * 60 * 60 * 1000L;
	private View mVRoot = null;
	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	private TextView mVTxtCounts = null;
	private TextView mVTxtTicketCount = null;
	private View mVTicketCountParent = null;
	private MsgListView mVLstChat = null;// 聊天内容列表
	private View mVClose = null;
	private View mVParentShare = null;
	private View mVParent1 = null;
	private ImageView mVMirror = null;
	private View mVCamera = null;
	private View mVMore = null;// 更多
	private View mVMsg = null;
	private View mVShare = null;
	private View mVShowCtrl = null;

	private View mVMicJoin = null;// 连麦

	private View mVTopInfo = null;

	private View mVInviteParent = null;
	private View mVInviteAgree = null;
	private View mVInviteRefuse = null;
	private TextView mVInvitePrompt = null;

	private View mVTimeParent = null;
	private View mVTimeDot = null;
	private TextView mVTxtTimeCount = null;
	private TextView mVTxtTimeSystem = null;

	private UserCtrl mUserCtrl = null;
	private ContributionListCtrl mContributionListCtrl = null;

	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
	private MyCountDownTimer mCountDownTimer = null;
	private Animation mAnimationTimeDot = null;

	private DanMu mDanMu = null;
	private RoomBean mRoomBean = null;

	private MsgBeanMic mMsgBeanMic = null;
	/**
	 * Set when the anchor accepts a co-host invite; close() reads it after the live is stopped to
	 * decide whether enterNewRoom2Mic opens the inviter's room.
	 */
	private boolean mEnter2NewMic = false;
	private RoomMsgHandler mRoomMsgHandler = null;// 弹幕发送工具类
	/**
	 * All rows shown in the chat list (chat, private, guest arrivals, gifts, leave and back
	 * notices), newest last; msgRefresh trims and publishes it.
	 */
	private List<SendObj> mListPublic = new ArrayList<SendObj>();
	private MsgAdapter mAdapterChat = null;// 列表消息适配器
	private MicSearchCtrl mMicSearchCtrl = null;
	private OnLineListCtrl mOnLineListCtrl = null;
	private View mVRootCtrl = null;
	// 直播录制
	private WlRecordBeauty mWlRecord = null;

	/**
	 * Time of the last network-broken dialog; the dialog needs the outage to exceed
	 * NET_BROKEN_PROMPT_MIN seconds and at most one prompt per NET_BROKEN_PROMPT_UTC (60 s).
	 */
	private long mUtcMsNetBrokenPrompt = 0;
	private static final int NET_BROKEN_PROMPT_MIN = 10;
	private static final long NET_BROKEN_PROMPT_UTC = 60 * 1000;

	private DialogPromptWhite mDialogNetBroken = null;
	private DialogPromptWhite mDialogClose = null;
	private DialogPromptWhite mDialogBeClosed = null;
	private DialogPromptWhite mDialogBalance = null;
	private DialogPromptWhite mDialogStartError = null;
	private DialogPromptWhite mDialogInvite = null;
	private Animation mAnimationCtrlShow = null;
	private Animation mAnimationCtrlGone = null;

	private Timer mTimerAlpha = null;
	private AlphaAnimation mAnimationDown = null;
	/**
	 * Chat-list fade state: the last time the list was brought back to full opacity, whether the
	 * timer may fade it now, and whether it is faded or fading.
	 */
	private long mUtcMsLastAlphaUp = System.currentTimeMillis();
	private boolean mAlphaNeedDown = true;
	private boolean mAlphaDowning = true;
	// 送礼动画
	private GiftAnim mGiftAnim1 = null;
	private GiftAnim mGiftAnim2 = null;
	/**
	 * Queue of gifts, investments and ticket purchases waiting for one of the two gift animation
	 * slots; checkPushShowBean takes from the front.
	 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();
	/**
	 * When true, an empty co-host list from msgMicChange tears down all players and leaves the
	 * room through liveOver1; onCreate sets it to true.
	 */
	private boolean mSelfAdd = true;
	private MsgInput mMsgInput = null;
	private CameraCtrl mCameraCtrl = null;
	private DivergeView mDivergeView = null;
	private Random mRandomZan = null;
	private List<Bitmap> mListZanZmp = null;
	private Timer mTimerZan = null;

	private DialogProgress mLoadingClosing = null;

	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {
		@Override
		public void onVideoSizeChanged(int width, int height, Object tagObj) {
		}

		@Override
		public void onStarted(Object tagObj) {
		}

		@Override
		public void onStopped(Object tagObj) {

		}

		@Override
		public void onStartFailed(int errorCode, Object tagObj) {
			// The player passes itself as the tag object, and its own tag object is either the
			// RoomBean of the anchor's window or the MsgBeanMic of a co-host window, which selects
			// the message text.
			VideoPlayerLiveRoom v = (VideoPlayerLiveRoom) tagObj;
			if (v != null && v.getTagObj() != null) {
				boolean isAnchor = false;
				String nickName = "";
				Object t = v.getTagObj();
				if (t instanceof RoomBean) {
					RoomBean roomBean = (RoomBean) t;
					// The anchor message is used when the failed window belongs to this room's id,
					// either as the RoomBean or as the invited side of a mic bean.
					isAnchor = roomBean.id == mRoomBean.id;
					nickName = roomBean.anchorName;
				} else if (t instanceof MsgBeanMic) {
					MsgBeanMic mic = (MsgBeanMic) t;
					isAnchor = mic.beinvitorId == mRoomBean.id;
					nickName = mic.beinvitorNickname;
				}
				if (isAnchor) {
					SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
				} else {
					SWToast.getToast().toast("播放“" + nickName + "”的视频失败，请检查您的网络", true);
				}
			}
		}
	};

	/**
	 * Swaps a clicked small window with the full-screen one; clicking the window that is already
	 * full screen only restores the chat list opacity.
	 */
	private View.OnClickListener mOnClickListenerPlayer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag())) {
					refreshAlpha();
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// A small window sitting in the top slot has a bottom margin of about one
					// vertical margin plus a window height, so anything above 1.5 vertical margins
					// is the top slot; this only affects the log line.
					if (params.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
						Log.i(TAG, "player switch, click top");
					} else {
						Log.i(TAG, "player switch, click bottom");
					}
					VideoPlayerLiveRoom vClick = mPlayers.get(v.getTag());
					VideoPlayerLiveRoom vCur = mPlayers.get(mTagCur);
					VideoPlayerLiveRoom vOther = null;
					RelativeLayout.LayoutParams paramsBig = (RelativeLayout.LayoutParams) vCur.mVRoot.getLayoutParams();
					RelativeLayout.LayoutParams paramsSmall = (RelativeLayout.LayoutParams) vClick.mVRoot.getLayoutParams();
					// 找到第三个（既不是大的，也不是小的）
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							if (!mTagCur.equals(id) && !v.getTag().equals(id)) {
								vOther = mPlayers.get(id);
								break;
							}
						}
					}
					// The clicked window takes the full-screen size and margins and is centred;
					// the previous full-screen window takes the clicked window's small size and
					// lands in the same slot.
					RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(paramsBig.width, paramsBig.height);
					paramsClick.bottomMargin = paramsBig.bottomMargin;
					paramsClick.rightMargin = paramsBig.rightMargin;
					paramsClick.addRule(RelativeLayout.CENTER_IN_PARENT);
					RelativeLayout.LayoutParams paramsCur = new RelativeLayout.LayoutParams(paramsSmall.width, paramsSmall.height);
					paramsCur.bottomMargin = mPlayerVerticalMargin;
					// Keeps the slot: a top-slot window has a bottom margin of vertical margin
					// plus window height plus spacing, so the shrunk window is lifted by the same
					// amount. With 50 dp margins at density 2 and a 436 px window: 100 + 436 + 8 =
					// 544.
					if (paramsSmall.bottomMargin > mPlayerSmallHeight + mPlayerSpacing) {
						paramsCur.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
					}
					paramsCur.rightMargin = paramsSmall.rightMargin;
					paramsCur.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsCur.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					vClick.mVRoot.setLayoutParams(paramsClick);
					vCur.mVRoot.setLayoutParams(paramsCur);
					vClick.enterFullScreen();
					vCur.exitFullScreen();
					// Z order matters here: the chat list goes above the full-screen video, then
					// the small windows go above the chat list, and finally the like effects go on
					// top.
					mVLstChat.bringToFront();
					vCur.mVRoot.bringToFront();
					vClick.mVtxt.setVisibility(View.GONE);
					vCur.mVtxt.setVisibility(View.VISIBLE);
					vClick.mVClose.setVisibility(View.GONE);
					// The anchor's own window never shows a close button; other small windows keep
					// theirs so the anchor can end that co-host's link.
					if ((mRoomBean.id + "").equals(vCur.getTag())) {
						vCur.mVClose.setVisibility(View.GONE);
					} else {
						vCur.mVClose.setVisibility(View.VISIBLE);
					}
					if (vOther != null) {
						vOther.mVRoot.bringToFront();
					}
					// The clicked window's tag becomes the key of the full-screen window used by
					// later layout code.
					mTagCur = vClick.getTag();
					mDivergeView.bringToFront();
				}
			}
		}
	};

	/**
	 * Click handler set on every video window: clicking a window that is not full screen opens the
	 * user card for that window's user, built from its tag.
	 */
	private View.OnClickListener mOnClickListenerPlayer2 = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			synchronized (mPlayers) {
				if (!mTagCur.equals(v.getTag())) {
					try {
						// The tag is a user id string; a non-numeric tag throws here and is
						// swallowed by the catch, so no card is shown.
						long id = Long.parseLong((String) v.getTag());
						RoomBean roomBean = new RoomBean();
						roomBean.id = id;
						roomBean.head = Urls.getBCSHeaderUrl("" + id);
						// For the room anchor the name comes from the room bean, otherwise from
						// the name label shown on the small window.
						if (id == mRoomMsgHandler.getRoomBean().id) {
							roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
						} else {
							VideoPlayerLiveRoom mp = mPlayers.get(v.getTag());
							if (mp != null) {
								roomBean.anchorName = mp.mVtxt.getText().toString();
							}
						}
						// The user card popup is created lazily and reused; dismissing it calls
						// checkFocus.
						if (mUserCtrl == null) {
							mUserCtrl = new UserCtrl(ActivityLiveRecord.this, mVRoot, mRoomMsgHandler, mMsgInputListener, true);
							mUserCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									checkFocus();
								}
							});
						}
						mUserCtrl.show(roomBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Callbacks from the recorder; the size change goes to the local preview window and
	 * uploadStart reports the broadcast start to the server.
	 */
	private VideoListener mVideoListener = new VideoListener() {
		@Override
		public void videoSize(int width, int height) {
			// The local preview is stored under the own user id, which is also the key used here.
			VideoPlayerLiveRoom v = mPlayers.get(mRoomMsgHandler.getUserId() + "");
			if (v != null) {
				v.onVideoSizeChanged(width, height, null);
			}
		}

		@Override
		public void uploadStart() {
			// Runs only while a recorder exists and the screen is active, and does the network
			// call on a new thread to keep it off the UI thread.
			if (mWlRecord != null && mRunning) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// On success the clock is started on the UI thread, since CountDownTimer
						// and the views need it; on failure the error dialog is posted to the
						// toast handler.
						ResLiveStart resLiveStart = LiveRoomUtil.liveStart(mRoomBean.id, false);
						if (resLiveStart != null && resLiveStart.success) {
							SWToast.getToast().toast("开始直播", true);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 显示直播时间
									mVTimeParent.setVisibility(View.VISIBLE);
									mVTimeDot.startAnimation(mAnimationTimeDot);
									// Ticks every 100 ms for thirty days; onTick turns the time
									// left into elapsed time.
									mCountDownTimer = new MyCountDownTimer(TIME_RECORD_MAX, 100);
									mCountDownTimer.start();

								}
							});
							ShowDataUtils.liveStart(mRoomBean.id + "", mRoomBean.anchorName);
						} else {
							SWToast.getToast().toast("开始直播失败，请检查您的网络", true);
							SWToast.getToast().getHandler().post(new Runnable() {

								@Override
								public void run() {
									liveStartError();
								}
							});
						}
					}
				}).start();
			}
		}

		@Override
		public void bufferChange(int percent) {

		}

	};

	/**
	 * Shows a non-cancellable error dialog whose only action exits and finishes; the room is left
	 * before the dialog appears. The dialog is built once and reused.
	 */
	private void liveStartError() {
		if (mDialogStartError == null) {
			mDialogStartError = DialogPromptWhite.create(this, "提示", "发起直播失败，请检查您网络或者联系相关人员", new DialogPromptWhite.DialogClickListener() {

				@Override
				public void click(boolean yes) {// 退出房间
					exit();
					ActivityLiveRecord.this.finish();

				}
			}, true);

			mDialogStartError.setYesBtnTextColor(0xFF097BED);
			mDialogStartError.setNoBtnTextColor(0xFF097BED);
			mDialogStartError.setTitleTextStyle(Typeface.DEFAULT_BOLD);
			mDialogStartError.setMsgTextStyle(Typeface.DEFAULT);
			mDialogStartError.setCancelable(false);
			mDialogStartError.setCanceledOnTouchOutside(false);
			mDialogStartError.setYesBtnText(getString(R.string.weilive_confirm));
			mDialogStartError.setNoBtnText(getString(R.string.weilive_confirm));
		}
		// Leaving the room first means no more room callbacks arrive while the dialog is open.
		mRoomMsgHandler.exitRoom();
		mDialogStartError.show();
	}

	/** 点击聊天消息列表空白处，透明度正常 */
	private MsgTouchListener mMsgTouchListener = new MsgTouchListener() {
		@Override
		public void touch() {
			refreshAlpha();
		}

	};

	/**
	 * Private messages typed in the input popup or user card are echoed into the chat list through
	 * the same path as received private messages.
	 */
	private MsgInputListener mMsgInputListener = new MsgInputListener() {

		@Override
		public void privateMsg(MsgBeanChat msg) {
			if (msg != null) {
				List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
				list.add(msg);
				mMsgCallback.msgPrivate(list);
			}
		}
	};
	/**
	 * Handles all toolbar and overlay buttons; after exit() clears mRunning every click is
	 * ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mRunning) {
				return;
			}
			switch (v.getId()) {
			case R.id.head:// 点击主播头像
				if (mUserCtrl == null) {
					mUserCtrl = new UserCtrl(ActivityLiveRecord.this, mVRoot, mRoomMsgHandler, mMsgInputListener, true);
					mUserCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							checkFocus();
						}
					});
				}
				mUserCtrl.show(mRoomMsgHandler.getRoomBean());
				break;
			case R.id.msg:// 底部栏，聊天btn
				// A user id of 0 means not logged in; chat input is refused with a toast.
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					break;
				}
				if (mMsgInput == null) {
					mMsgInput = MsgInput.create(mVRoot, mRoomMsgHandler, mMsgInputListener, false, true);
					mMsgInput.setUser(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getRoomBean().anchorName);
				}
				mMsgInput.show();
				break;
			case R.id.camera:
				if (mWlRecord != null) {
					mWlRecord.switchCamera();
					if (mCameraCtrl != null) {
						mCameraCtrl.checkStatus();
					}
					// The toast reports which camera is active after the switch, read back from
					// the recorder.
					if (mWlRecord.isCameraFront()) {
						SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
					} else {
						SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
					}
				}
				break;
			case R.id.focus_icon:
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
				} else {
					// Following one's own room is refused.
					if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.liveroom_focus_self, true);
					} else {
						// The follow state and fan count are flipped locally first and pushed into
						// the handler, then the server call is made on a background thread with
						// the old state deciding follow or unfollow.
						final boolean focused = mRoomBean.focused;
						if (focused) {// 取消关注
							mRoomBean.fansCount--;
						} else {
							mRoomBean.fansCount++;
						}
						mRoomBean.focused = !mRoomBean.focused;
						mRoomMsgHandler.setFocused(mRoomBean.focused);
						mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (focused) {
									LiveRoomUtil.focusToCancel(mRoomMsgHandler.getUserId(), mRoomBean.id);
								} else {
									LiveRoomUtil.focusTo(mRoomMsgHandler.getUserId(), mRoomBean.id);
								}
							}
						}).start();

					}
				}
				break;
			case R.id.close:// 点击退出按钮
				showCloseDialog();
				break;
			case R.id.ticket_count_parent:
				// Opening the contribution list hides the close button and camera controls; its
				// dismiss listener shows them again.
				mContributionListCtrl.show();
				micListShowOtherGone(true);
				break;
			case R.id.share:// 分享
				share();
				break;
			case R.id.mic_join:
				// 连麦请求
				if (mMicSearchCtrl == null) {
					mMicSearchCtrl = new MicSearchCtrl(mVRoot, mRoomMsgHandler);
					mMicSearchCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				mMicSearchCtrl.show();
				micListShowOtherGone(true);
				break;
			case R.id.mirror:
				if (mWlRecord != null) {
					mWlRecord.switchMirror();
					if (mWlRecord.isMirror()) {
						SWToast.getToast().toast(R.string.weilive_mirror_open_success, true);
						mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
					} else {
						SWToast.getToast().toast(R.string.weilive_mirror_close_success, true);
						mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
					}
				}
				break;
			case R.id.more:
				if (mCameraCtrl == null) {
					mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
				}
				mCameraCtrl.show();
				break;
			case R.id.show_ctrl:
				showCtrl();
				break;
			// An invite from another room needs a confirmation dialog, because accepting ends this
			// broadcast; an invite whose inviter is this room is accepted directly.
			case R.id.mic_invite_accept:
				mVInviteParent.setVisibility(View.GONE);
				if (mMsgBeanMic.invitorId != mRoomBean.id) {
					showInviteDialog();
				} else {
					micAgree(true);
				}
				break;
			case R.id.mic_invite_refuse:
				mVInviteParent.setVisibility(View.GONE);
				micAgree(false);
				break;
			case R.id.close_over:
				exit();
				ActivityLiveRecord.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/** 是否正在点击Back, false表示正在点击，true表示松开了 */
	private boolean mKeyUp = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; every other key goes to the base class.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 1、是否显示了连麦选单或贡献榜。是，手动关闭；否，弹出退出
			if (mKeyUp) {
				if (mMicSearchCtrl != null && mMicSearchCtrl.isShowing()) {
					mMicSearchCtrl.dismiss();
					break;
				} else if (mContributionListCtrl != null && mContributionListCtrl.isShowing()) {
					mContributionListCtrl.dismiss();
					break;
				}
				showCloseDialog();
			}
			mKeyUp = false;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Re-arms the Back handling in onKeyDown once the key is released.
			mKeyUp = true;
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 处理屏幕手势<br/>
	 * <li>左右两边上下划动</li> <li>移动</li> <li>缩放</li> <li>单击</li>
	 */
	private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {
		/** X方向上，移动后抬起。 <li>utcMsDown，按下的时间，判定移动是否完成</li> */
		@Override
		public void fingerUpHorizontal(long utcMsDown, float pixel) {
			// A horizontal swipe finished within 2 seconds of touch-down counts: more than 40 px
			// one way shows the control panel, more than 40 px the other way hides it.
			if (System.currentTimeMillis() - utcMsDown < 2000) {
				if (pixel > 40) {
					showCtrl();
				} else if (pixel < -40) {
					goneCtrl();
				}
			}
		}

		/** 左Y方向上，移动后抬起。 <li>utcMsDown，按下的时间，判定移动是否完成</li> */
		@Override
		public void fingerUpVerticalLeft(long utcMsDown, float pixel) {

		}

		/** 右Y方向上，移动后抬起 <li>utcMsDown，按下的时间，判定移动是否完成</li> */
		@Override
		public void fingerUpVerticalRight(long utcMsDown, float pixel) {

		}

		/** 手指抬起 */
		@Override
		public void fingerUp() {
		}

		/** 手指在X轴上移动，百分比 */
		@Override
		public void horizontal(float percent) {

		}

		/** 手指在左侧Y方向上移动百分比，向上移动，percent> 0;反之 < 0 */
		@Override
		public void verticalLeft(float percent) {

		}

		/** 手指在右侧Y方向上移动百分比，向上移动，percent> 0;反之 < 0 */
		@Override
		public void verticalRight(float percent) {

		}

		/**
		 * 拖动 <li>rawX,移动的x坐标</li>
		 * <li>downX,按下的x坐标</li>
		 * <li>rawY,移动的y坐标</li>
		 * <li>downY,按下的y坐标</li>
		 */
		@Override
		public void move(float rawX, float downX, float rawY, float downY) {

		}

		@Override
		public void zoom(float scale) {

		}

		@Override
		public void click() {
		}

		@Override
		public void clickDouble() {
		}
	};

	/**
	 * The show animation makes the panel visible as it starts and, when done, fixes it visible and
	 * restores the chat opacity.
	 */
	private Animation.AnimationListener mAnimationListenerCtrlShow = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mVRootCtrl.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mVRootCtrl.clearAnimation();
			mVRootCtrl.setVisibility(View.VISIBLE);
			refreshAlpha();
		}
	};

	/**
	 * After the hide animation the panel is removed from layout and the small button that brings
	 * it back is shown.
	 */
	private Animation.AnimationListener mAnimationListenerCtrlGone = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mVRootCtrl.clearAnimation();
			mVRootCtrl.setVisibility(View.GONE);
			mVShowCtrl.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, start");
		// The RoomBean comes from the intent; without it the screen finishes right away and none
		// of the views or the recorder are created.
		super.onCreate(savedInstanceState, false, false);
		EventBus.getDefault().register(this);
		mRoomBean = (RoomBean) getIntent().getSerializableExtra(ROOMBEAN);
		if (mRoomBean == null) {
			SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
			this.finish();
		} else {
			// Sizes in pixels with rounding: 50 dp vertical margin, 1 dp side margin, 4 dp gap.
			// Two small windows plus the gap fill the short screen side minus both margins, and
			// each is 16:9. At density 2 on 1920x1080: margin 100, gap 8, height (1080-200-8)/2 =
			// 436, width 436*16/9 = 775.
			mPlayerVerticalMargin = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerHorizontalMargin = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerSpacing = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerSmallHeight = (Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) - mPlayerVerticalMargin * 2
					- mPlayerSpacing) / 2;
			mPlayerSmallWidth = mPlayerSmallHeight * 16 / 9;
			setContentView(R.layout.liveroom_record);

			mVRoot = findViewById(R.id.liveroom_root);
			mVRoot.setKeepScreenOn(true);

			mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1), mAnimFinishListener);
			mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2), mAnimFinishListener);
			mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
			mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);

			mVRootCtrl = findViewById(R.id.ctrl_all);
			mVTopInfo = findViewById(R.id.top_info);
			mVClose = findViewById(R.id.close);
			mVParentShare = findViewById(R.id.share_parent);
			mVParent1 = findViewById(R.id.camera_parent);
			mVCamera = findViewById(R.id.camera);

			mVMirror = (ImageView) findViewById(R.id.mirror);
			mVMore = (ImageView) findViewById(R.id.more);
			mVMsg = findViewById(R.id.msg);
			mVShare = findViewById(R.id.share);
			mVShowCtrl = findViewById(R.id.show_ctrl);

			mVMicJoin = findViewById(R.id.mic_join);
			mDivergeView = (DivergeView) findViewById(R.id.zan_effects);

			mVLstChat = (MsgListView) findViewById(R.id.listview_chat);
			// The chat list takes the long side minus a small window, the side margin and 10 px,
			// so it does not run under the co-host windows: 1920 - 775 - 2 - 10 = 1133 in the
			// example above.
			ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
			lp.width = Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
			mVLstChat.setLayoutParams(lp);
			mAdapterChat = new MsgAdapter();
			mVImgHead = (ImageView) findViewById(R.id.head);
			mVTxtNickName = (TextView) findViewById(R.id.nickname);
			mVTxtCounts = (TextView) findViewById(R.id.counts);
			mVTxtTicketCount = (TextView) findViewById(R.id.ticket_count);
			mVTicketCountParent = findViewById(R.id.ticket_count_parent);

			mVInviteParent = findViewById(R.id.mic_invite_parent);
			mVInviteAgree = findViewById(R.id.mic_invite_accept);
			mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
			mVInvitePrompt = (TextView) findViewById(R.id.mic_invite_prompt);

			mVTxtTimeCount = (TextView) findViewById(R.id.time_count);
			mVTxtTimeSystem = (TextView) findViewById(R.id.time_system);
			mVTimeDot = findViewById(R.id.time_dot);
			mVTimeParent = findViewById(R.id.time_record);
			// Clock starts at zero with dots as separators, the same format onTick uses; the
			// second label shows the wall-clock time.
			mVTxtTimeCount.setText("00.00.00");
			mVTxtTimeSystem.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
			// Blinking dot: fades 0 to 1 over 500 ms and back, forever, once the broadcast has
			// started.
			mAnimationTimeDot = new AlphaAnimation(0.0F, 1.0F);
			mAnimationTimeDot.setDuration(500L);
			mAnimationTimeDot.setInterpolator(this, android.R.interpolator.accelerate_decelerate);
			mAnimationTimeDot.setRepeatCount(Animation.INFINITE);
			mAnimationTimeDot.setRepeatMode(Animation.REVERSE);

			mVInviteParent.setVisibility(View.GONE);
			mVInviteAgree.setSelected(true);
			mVInviteRefuse.setSelected(false);

			// Container that holds all video windows; addViewPlayer, removeView and
			// checkPlayerFront work on it.
			mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);

			mDanMu = new DanMu((LinearLayout) findViewById(R.id.danmu), false);
			mVImgHead.setOnClickListener(mOnClickListener);
			mVCamera.setOnClickListener(mOnClickListener);
			mVMore.setOnClickListener(mOnClickListener);
			mVMirror.setOnClickListener(mOnClickListener);
			mVMsg.setOnClickListener(mOnClickListener);
			mVMicJoin.setOnClickListener(mOnClickListener);

			mVInviteAgree.setOnClickListener(mOnClickListener);
			mVInviteRefuse.setOnClickListener(mOnClickListener);

			mVShare.setOnClickListener(mOnClickListener);
			mVClose.setOnClickListener(mOnClickListener);
			mVShowCtrl.setOnClickListener(mOnClickListener);

			mVTicketCountParent.setOnClickListener(mOnClickListener);

			mVLstChat.setAdapter(mAdapterChat);

			// Fades the chat list to 20% over 1.5 s; on end the alpha is set on the view itself
			// and the animation cleared so the faded state persists without the animation.
			mAnimationDown = new AlphaAnimation(1.0f, 0.2f);
			mAnimationDown.setDuration(1500);
			mAnimationDown.setFillAfter(true);
			mAnimationDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mVLstChat.setAlpha(0.2f);
					mVLstChat.clearAnimation();
				}
			});

			// 加载主播头像

			if (TextUtils.isEmpty(mRoomBean.head)) {
				// With no head URL in the bean, one is built from the room id.
				mRoomBean.head = Urls.getBCSHeaderUrl(mRoomBean.id + "");
			}
			ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead, MicListCtrl.getListOption());

			// The message handler is a shared instance; entering the room with mMsgCallback routes
			// every room event to this screen.
			mRoomMsgHandler = RoomMsgHandler.getInstance();
			mContributionListCtrl = new ContributionListCtrl(mVRoot, mRoomMsgHandler);
			mContributionListCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					micListShowOtherGone(false);
				}
			});
			mRoomMsgHandler.enterRoom(mRoomBean.id, mRoomBean.anchorName, mRoomBean, mMsgCallback);
			checkFocus();
			mVTxtNickName.setText(mRoomBean.anchorName);

			mAnimationCtrlShow = AnimationUtils.loadAnimation(this, R.anim.liveroom_left_in);
			mAnimationCtrlGone = AnimationUtils.loadAnimation(this, R.anim.liveroom_left_out);
			mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
			mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);

			// The fade timer checks every second, starting after one second, whether the chat list
			// has been idle for more than 5 s.
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			mTimerAlpha = new Timer();
			mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
			// 获取主播状态信息
			getDetail();

			// 创建播放器
			VideoPlayerLiveRoom vv = new VideoPlayerLiveRoom(this, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight);

			// The local preview hides its name label and close button, since it starts as the
			// full-screen window.
			vv.mVtxt.setText(mRoomBean.anchorName);
			vv.mVtxt.setVisibility(View.GONE);
			vv.mVClose.setVisibility(View.GONE);
			vv.setTag(mRoomMsgHandler.getUserId() + "");
			vv.setTagObj(mRoomBean);
			// The local preview is the initial full-screen window.
			mTagCur = mRoomMsgHandler.getUserId() + "";
			mPlayers.put(mTagCur, vv);
			vv.setCoverImg(mRoomBean.image);

			// The local preview fills the container; the recorder then draws into it.
			RelativeLayout.LayoutParams paramsF = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			paramsF.addRule(RelativeLayout.CENTER_IN_PARENT);
			addViewPlayer(vv.mVRoot, paramsF);

			// 直播

			mWlRecord = new WlRecordBeauty(getBaseContext(), mVideoListener, vv.mRel, true, false, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
			// The mirror icon starts out matching the recorder's initial mirror state.
			if (mWlRecord.isMirror()) {
				mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
			} else {
				mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
			}
			mVClose.setVisibility(View.VISIBLE);
			vv.mVStroke.setSelected(false);
			vv.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
			mVLstChat.bringToFront();

			// The anchor is marked as in the mic session and as linking from the start, so co-host
			// messages are handled as for an active session.
			mRoomMsgHandler.setMicConnected(true);// 已经进入连麦状态
			mVParent1.setVisibility(View.VISIBLE);
			// Removing and re-adding the full-screen window puts it last in the container's child
			// order.
			checkPlayerFront();// 检查chat和vv的层级
			mRoomMsgHandler.setIsMicing(true);

			mSelfAdd = true;
			showOnLineCount();

			refreshTotalSells();
			mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
			// Starts the foreground watcher; it runs until mRunning is cleared.
			mThreadCheckAppForeground.start();
			Log.i(TAG, "onCreate, end");
		}
	}

	/**
	 * When one gift animation slot finishes, the next queued item may take it.
	 */
	private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {
		@Override
		public void animFinish(GiftAnim giftAnim) {
			checkPushShowBean();
		}
	};

	/**
	 * Polls every 100 ms whether the app is in the foreground and calls the server only on a
	 * change: livePause when it goes to the background and liveResume when it comes back. The loop
	 * ends once mRunning is false.
	 */
	private Thread mThreadCheckAppForeground = new Thread(new Runnable() {
		@Override
		public void run() {
			boolean onPause = false;
			while (mRunning) {
				if (Tools.isAppOnForeground(getApplicationContext())) {// 前台
					if (onPause) {
						onPause = false;
						LiveRoomUtil.liveResume(mRoomBean.id, mRoomBean.anchorName);
					} else {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {// 后台
					if (onPause) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						onPause = true;
						LiveRoomUtil.livePause(mRoomBean.id, mRoomBean.anchorName);
					}
				}
			}
		}
	});

	/**
	 * Closes every popup that may be open so invites and shutdown are not covered by them.
	 */
	private void dismisAllPop() {
		// 找到所有的popwindow，全部dismis
		if (mMicSearchCtrl != null) {
			mMicSearchCtrl.dismiss();
		}
		if (mContributionListCtrl != null) {
			mContributionListCtrl.dismiss();
		}
		if (mMsgInput != null) {
			mMsgInput.dismiss();
		}
		if (mCameraCtrl != null) {
			mCameraCtrl.dismiss();
		}
	}

	private void liveOver() {
		if (mRoomMsgHandler != null) {
			mRoomMsgHandler.exitRoom();
		}
	}

	/**
	 * Destroys every window, then leaves the room; tags are collected first so destroyPlayers can
	 * remove map entries outside the key iteration.
	 */
	private void liveOver1() {
		Set<String> sets = mPlayers.keySet();
		if (sets != null && sets.size() > 0) {
			List<String> tagRemove = new ArrayList<String>();
			Iterator<String> it = sets.iterator();
			while (it.hasNext()) {
				String id = it.next();
				tagRemove.add(mPlayers.get(id).getTag());
			}
			destroyPlayers(tagRemove);
		}
		liveOver();
	}

	/** 获取连麦历史 */
	private void initMicList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 根据roomId获取连麦列表
				final ResUserList res = LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id);
				// Nothing changes when the request fails or the list is empty; the mapping to
				// UserInfo runs on the UI thread and only while the screen is active.
				if (res != null && res.list != null && res.list.size() > 0) {
					if (mRunning) {
						runOnUiThread(new Runnable() {
							public void run() {
								List<UserInfo> list = new ArrayList<UserInfo>();
								for (RoomBean bean : res.list) {
									UserInfo user = new UserInfo();
									user.nickname = bean.anchorName;
									user.photo = bean.head;
									user.id = bean.id + "";
									list.add(user);
								}
								mRoomMsgHandler.setMicList(list);
								if (mMicSearchCtrl != null) {
									mMicSearchCtrl.checkMicList();
								}
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Runs the detail request off the UI thread and swaps in the converted RoomBean, which the
	 * handler also receives.
	 */
	private void getDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShowDetailModelBCS res = ShowDataUtils.getAnchorDetail(mRoomBean.id + "");
				if (mRunning && res != null && res.result != null) {
					RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);
					// The local follow flag and online count are kept, since the detail request
					// may not carry the live values.
					roomBean.focused = mRoomBean.focused;
					roomBean.onlineCount = mRoomBean.onlineCount;
					mRoomBean = roomBean;
					mRoomMsgHandler.setRoomBean(mRoomBean);
				}
			}
		}).start();
	}

	/**
	 * Loads the five like images once, on first use from a like task, and sets the effect's end
	 * point to the top middle of the view, so its measured width must already be known.
	 */
	private void checkZanInit() {
		if (mListZanZmp == null) {
			mRandomZan = new Random();
			mListZanZmp = new ArrayList<Bitmap>();
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan2, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan3, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan4, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan5, null)).getBitmap());

			mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
			mDivergeView.setDivergeViewProvider(new Provider());
		}
	}

	/**
	 * Fills the two gift slots from the front of the queue: slot 1 first, then slot 2 if items
	 * remain. An item stays queued until a slot is free; each finished animation calls back here.
	 */
	private void checkPushShowBean() {
		if (mListPushShow.size() > 0) {
			if (!mGiftAnim1.isShowing()) {
				mGiftAnim1.show(mListPushShow.get(0));
				if (mListPushShow.size() > 0) {
					mListPushShow.remove(0);
				}
			}
			if (mListPushShow.size() > 0) {
				if (!mGiftAnim2.isShowing()) {// 第2个动画
					mGiftAnim2.show(mListPushShow.get(0));
					if (mListPushShow.size() > 0) {
						mListPushShow.remove(0);
					}
				}
			}
		}
	}

	private void checkFocus() {
	}

	/**
	 * Moves the full-screen window to the end of the container's children.
	 */
	private void checkPlayerFront() {
		// 把播放器移到最前，发弹幕布局的前一层
		mVRelToAdd.removeView(mPlayers.get(mTagCur).mVRoot);
		mVRelToAdd.addView(mPlayers.get(mTagCur).mVRoot);
	}

	/**
	 * Hides the restore button and starts the slide-in only when the panel is gone; INVISIBLE
	 * gives the animation a laid-out view, and the start listener makes it visible.
	 */
	private void showCtrl() {
		mVShowCtrl.setVisibility(View.GONE);
		Log.i(TAG, "showCtrl, " + (mVRootCtrl.getVisibility() == View.GONE));
		if (mVRootCtrl.getVisibility() == View.GONE) {
			mVRootCtrl.setVisibility(View.INVISIBLE);
			mVRootCtrl.startAnimation(mAnimationCtrlShow);
		}
	}

	/**
	 * Slides the panel out only when it is visible; the end listener hides it and shows the
	 * restore button.
	 */
	private void goneCtrl() {
		Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}
	}

	/** 刷新连麦选单 */
	private void refreshMics() {
		if (mMicSearchCtrl != null) {
			mMicSearchCtrl.checkMicList();
		}
	}

	/**
	 * 是否可以添加播放器
	 * 
	 * @return true可以添加，false已经超限
	 */
	private boolean canAddPlayer() {
		// At most three windows: the local one plus two co-hosts.
		boolean r = false;
		if (mPlayers.size() >= 3) {
			Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
			r = false;
		} else {
			r = true;
		}
		return r;
	}

	/** 隐藏连麦邀请 */
	private void dismissInvite() {
		// Hides the invite banner, cancels its 30 s auto-dismiss, closes the confirm dialog and
		// brings back the controls that the invite had hidden.
		mVInviteParent.setVisibility(View.GONE);
		SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
		if (mDialogInvite != null) {
			mDialogInvite.dismiss();
		}
		mVInviteParent.setVisibility(View.GONE);
		mVParent1.setVisibility(View.VISIBLE);
		mVClose.setVisibility(View.VISIBLE);
		mVTopInfo.setVisibility(View.VISIBLE);
	}

	/** 超时未操作，隐藏连麦邀请 */
	private Runnable mRunnableRefuse = new Runnable() {
		public void run() {
			dismissInvite();
		}
	};

	/**
	 * Accepting records the inviter as inviting and ends this broadcast with mEnter2NewMic set, so
	 * close() opens the inviter's room; refusing removes the entry and tells the server on a
	 * background thread.
	 */
	private void micAgree(final boolean agree) {
		dismissInvite();
		if (mMsgBeanMic != null) {
			UserInfo userInfo = new UserInfo();
			userInfo.id = mMsgBeanMic.beinvitorId + "";
			if (agree) {
				mRoomMsgHandler.addInviting(userInfo);
				mEnter2NewMic = true;
				close();
			} else {
				mRoomMsgHandler.removeInviting(userInfo);
				new Thread(new Runnable() {
					public void run() {
						LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
					}
				}).start();
			}
		}
	}

	/**
	 * Opens the inviter's room, portrait or landscape according to the mic bean, passing both the
	 * room and the mic bean; it does nothing unless an accept set mEnter2NewMic.
	 */
	private void enterNewRoom2Mic() {
		if (mEnter2NewMic && mMsgBeanMic != null) {
			RoomBean roomBean = new RoomBean();
			roomBean.id = mMsgBeanMic.invitorId;
			roomBean.anchorName = mMsgBeanMic.invitorNickname;
			roomBean.image = mMsgBeanMic.image;
			Intent intent = null;
			if (mMsgBeanMic.portrait) {
				intent = new Intent(this, com.base.live.vertical.ActivityLiveRoom.class);
				intent.putExtra("roombean", roomBean);
				intent.putExtra("micbean", mMsgBeanMic);
			} else {
				intent = new Intent(this, ActivityLiveRoom.class);
				intent.putExtra("roombean", roomBean);
				intent.putExtra("micbean", mMsgBeanMic);
			}
			startActivity(intent);
		}
	}

	/**
	 * Shows a blocking progress dialog, stops the live on the server in the background, then waits
	 * 1.5 s on the toast handler before exit, finish and the optional jump to another room.
	 */
	private void close() {
		if (mLoadingClosing == null) {
			mLoadingClosing = DialogProgress.create(this, "正在关闭直播", false, false, 0, null);
			mLoadingClosing.setCancelable(false);
			mLoadingClosing.setCanceledOnTouchOutside(false);
		}
		mLoadingClosing.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				LiveRoomUtil.liveStop(mRoomBean.id);
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mLoadingClosing != null) {
							mLoadingClosing.dismiss();
						}
						exit();
						ActivityLiveRecord.this.finish();
						enterNewRoom2Mic();
					}
				}, 1500);
			}
		}).start();

	}

	/**
	 * Confirming ends the broadcast without joining another room.
	 */
	private void showCloseDialog() {
		if (mDialogClose == null) {
			mDialogClose = DialogPromptWhite.create(this, getString(R.string.weilive_close_title), getString(R.string.weilive_clsoe_live_record_msg),
					new DialogPromptWhite.DialogClickListener() {

						@Override
						public void click(boolean yes) {
							if (yes) {
								mEnter2NewMic = false;
								close();
							}
						}
					}, false);

			mDialogClose.setYesBtnTextColor(0xFF097BED);
			mDialogClose.setNoBtnTextColor(0xFF097BED);
			mDialogClose.setTitleTextStyle(Typeface.DEFAULT_BOLD);
			mDialogClose.setMsgTextStyle(Typeface.DEFAULT);
			mDialogClose.setCancelable(false);
			mDialogClose.setCanceledOnTouchOutside(false);
			mDialogClose.setYesBtnText(getString(R.string.weilive_confirm));
			mDialogClose.setNoBtnText(getString(R.string.weilive_cancel));
		}
		mDialogClose.show();
	}

	/**
	 * Shown when the server closes this broadcast; its button only finishes the screen.
	 */
	private void showBeClosedDialog() {
		if (mDialogBeClosed == null) {
			mDialogBeClosed = DialogPromptWhite.create(this, "", getString(R.string.weilive_beclsoed_msg), new DialogPromptWhite.DialogClickListener() {

				@Override
				public void click(boolean yes) {
					ActivityLiveRecord.this.finish();
				}
			}, true);

			mDialogBeClosed.setYesBtnTextColor(0xFF097BED);
			mDialogBeClosed.setNoBtnTextColor(0xFF097BED);
			mDialogBeClosed.setMsgTextStyle(Typeface.DEFAULT);
			mDialogBeClosed.setMsgTextColor(0xFF333333);
			mDialogBeClosed.setCancelable(false);
			mDialogBeClosed.setCanceledOnTouchOutside(false);
			mDialogBeClosed.setYesBtnText(getString(R.string.weilive_confirm));
		}
		mDialogBeClosed.show();
	}

	/**
	 * Shown when a danmu fails for lack of balance; the yes button opens recharge.
	 */
	private void showBalancePopWindow() {
		if (mDialogBalance == null) {
			mDialogBalance = DialogPromptWhite.create(this, "", getString(R.string.liveroom_danmu_fail_balance_not_enough), new DialogPromptWhite.DialogClickListener() {

				@Override
				public void click(boolean yes) {
					if (yes) {
						JumpMethod.jumpToRechargeStar(mContext);
					}
				}
			}, false);
			mDialogBalance.setCanceledOnTouchOutside(false);
			mDialogBalance.setYesBtnText(getString(R.string.st_hmm_text4258));
			mDialogBalance.setNoBtnText(getString(R.string.st_hmm_text4259));

			mDialogBalance.setYesBtnTextColor(0xFF097BED);
			mDialogBalance.setNoBtnTextColor(0xFF097BED);
		}
		mDialogBalance.show();
	}

	/**
	 * Confirms accepting an invite from another room: yes ends this broadcast and moves there, no
	 * refuses the invite.
	 */
	private void showInviteDialog() {
		if (mDialogInvite == null) {
			mDialogInvite = DialogPromptWhite.create(this, "", getString(R.string.weilive_invite_other_msg), new DialogPromptWhite.DialogClickListener() {

				@Override
				public void click(boolean yes) {
					if (yes) {
						mEnter2NewMic = true;
						close();
					} else {
						micAgree(false);
					}
				}
			}, false);

			mDialogInvite.setYesBtnTextColor(0xFF097BED);
			mDialogInvite.setNoBtnTextColor(0xFF097BED);
			mDialogInvite.setTitleTextStyle(Typeface.DEFAULT_BOLD);
			mDialogInvite.setMsgTextStyle(Typeface.DEFAULT);
			mDialogInvite.setCancelable(false);
			mDialogInvite.setCanceledOnTouchOutside(false);
			mDialogInvite.setYesBtnText(getString(R.string.liveroom_invite_agree));
			mDialogInvite.setNoBtnText(getString(R.string.weilive_cancel));
		}
		mDialogInvite.show();
	}

	/**
	 * The mic list and contribution list hide both the close button and the camera controls while
	 * open.
	 */
	private void micListShowOtherGone(boolean isShow) {
		if (isShow) {
			mVClose.setVisibility(View.GONE);
			mVParent1.setVisibility(View.GONE);
		} else {
			mVClose.setVisibility(View.VISIBLE);
			mVParent1.setVisibility(View.VISIBLE);
		}
	}

	private void onLineListShowOtherGone(boolean isShow) {
		if (isShow) {
			mVParent1.setVisibility(View.GONE);
		} else {
			mVParent1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The share link is a configured base URL followed by "?" and the room id; the title falls
	 * back to the anchor name plus a fixed text when the room has no name.
	 */
	private void share() {
		if (mRoomBean != null) {
			String shareurl = InitParam.getInstance().loadInitParamsValue("liveshare");
			shareurl += "?" + mRoomBean.id;
			String shareimg = mRoomBean.image;
			String sharecontent = "你的朋友" + mRoomBean.anchorName + "正在用荔枝直播,速速来围观";
			String sharetitle = "";
			if (TextUtils.isEmpty(mRoomBean.roomName)) {
				String st_text = mContext.getString(R.string.st_hmm_text4156);
				sharetitle = mRoomBean.anchorName + st_text;
			} else {
				sharetitle = mRoomBean.roomName;
			}
			ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg, shareurl);
			shareLogic.startShare();
		}
	}

	private void addViewPlayer(View v, RelativeLayout.LayoutParams p) {
		mVRelToAdd.addView(v, p);
	}

	private void removeView(View v) {
		if (v != null) {
			mVRelToAdd.removeView(v);
		}
	}

	/**
	 * Maps null and the literal text "null" to an empty string, for names read from messages.
	 */
	public static String parseNull(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	/**
	 * Every finish goes through exit(), and the list screens are told by event to refresh.
	 */
	@Override
	public void finish() {
		exit();
		// 通知列表刷新
		EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list"));
		super.finish();
	}

	/**
	 * Shows the closed dialog and a cover image over the anchor window, then, while still running,
	 * releases the same resources as exit() and covers every window; mRunning stays true here.
	 */
	private void beClosed() {
		showBeClosedDialog();
		VideoPlayerLiveRoom vv = mPlayers.get(mRoomBean.id + "");
		if (vv != null) {
			vv.showCoverImg(true);
		}
		if (mRunning) {
			dismisAllPop();
			if (mRoomMsgHandler != null) {
				mRoomMsgHandler.exitRoom();
			}
			if (mTimerZan != null) {
				mTimerZan.cancel();
				mTimerZan = null;
			}
			if (mTimerAlpha != null) {
				mTimerAlpha.cancel();
				mTimerAlpha = null;
			}
			if (mListZanZmp != null) {
				mListZanZmp.clear();
			}
			if (mWlRecord != null) {
				mWlRecord.destroy();
				mWlRecord = null;
			}

			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					Iterator<String> it = sets.iterator();
					while (it.hasNext()) {
						String id = it.next();
						mPlayers.get(id).onDestroy();
						mPlayers.get(id).showCoverImg(true);
					}
				}
			}
		}
	}

	/**
	 * Runs once, guarded by mRunning. A visible invite is refused first so the inviter gets an
	 * answer, then mRunning is cleared before popups, room, timers, recorder, clock and audio mode
	 * are released and each player is destroyed.
	 */
	private void exit() {
		if (mRunning) {
			if (mVInviteParent != null && mVInviteParent.getVisibility() == View.VISIBLE) {
				micAgree(false);
			}
			// Cleared early so callbacks that fire during the teardown see the screen as stopped.
			mRunning = false;
			dismisAllPop();
			if (mRoomMsgHandler != null) {
				mRoomMsgHandler.exitRoom();
			}
			if (mTimerZan != null) {
				mTimerZan.cancel();
				mTimerZan = null;
			}
			if (mTimerAlpha != null) {
				mTimerAlpha.cancel();
				mTimerAlpha = null;
			}
			if (mListZanZmp != null) {
				mListZanZmp.clear();
			}
			if (mWlRecord != null) {
				mWlRecord.destroy();
				mWlRecord = null;
			}

			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					Iterator<String> it = sets.iterator();
					while (it.hasNext()) {
						String id = it.next();
						mPlayers.get(id).onDestroy();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (refreshDataView != null) {
			refreshDataView.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshDataView != null) {
			refreshDataView.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Pending invite timeouts in the mic list are cancelled before exit() tears down the rest.
		if (mMicSearchCtrl != null) {
			mMicSearchCtrl.removeInviteRunnable();
		}
		exit();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void checkAchor() {
		checkFocus();
	}

	/**
	 * Forwards the count to the online grid and redraws the online and like counts label.
	 */
	private void onlineCountChange(int onLineCount) {
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange(onLineCount);
		}
		showOnLineCount();
	}

	/**
	 * Both counts come from the handler's room bean and are shortened by LiveUtils for display.
	 */
	public void showOnLineCount() {
		mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan, LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount),
				LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
	}

	/**
	 * Receives all room events from RoomMsgHandler and turns them into list rows, animations,
	 * dialogs and window changes.
	 */
	private MsgCallback mMsgCallback = new MsgCallback() {
		@Override
		public void enterRoom(boolean success) {
			if (success) {
				// 初始化OnLineListCtrl
				if (mOnLineListCtrl == null) {
					mOnLineListCtrl = new OnLineListCtrl(ActivityLiveRecord.this, mVRoot, (GridView) findViewById(R.id.online_grid), mRoomMsgHandler, mMsgInputListener, true);
				}
				// After a successful entry: open the mic list on the server, fetch the push URL
				// for the recorder, load the mic history and show the counts. A failed entry leads
				// to the error dialog.
				tryOpenMic();
				tryStart();
				initMicList();
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
			} else {
				SWToast.getToast().toast("进入直播间失败，请检查您的网络", true);
				liveStartError();
			}
		}

		/** 升级 */
		@Override
		public void msgUpgrade(List<MsgBeanUpgrade> msgs) {

		}

		// Likes are spread over time with random jitter. Under 5: one every 400 ms plus up to 300
		// ms. 5 to 9: every 300 ms plus up to 200 ms. From 10 the count is capped at 30 and
		// thinned to 10 + (n - 10) / 5 tasks, every 200 ms plus up to 160 ms; 25 gives 13, 100
		// gives 14.
		@Override
		public void msgZan(int more) {
			showOnLineCount();
			// 点赞
			if (!mRoomMsgHandler.isZaning() && more > 0) {
				if (mTimerZan == null) {
					mTimerZan = new Timer();
				}
				if (more < 5) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 400 + mRandom.nextInt(300));
					}
				} else if (more < 10) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 300 + mRandom.nextInt(200));
					}
				} else {
					final int more2 = more > 30 ? 30 : more;
					int size = 10 + (more2 - 10) / 5;
					for (int i = 0; i < size; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 200 + mRandom.nextInt(160));
					}
				}
			}
		}

		@Override
		public void msgShutUp(MsgBeanShutUp msg) {

		}

		@Override
		public void msgSendSuccess(MsgBeanChat msg) {

		}

		/** 公屏消息 */
		@Override
		public void msgPublic(List<MsgBeanChat> msgs, int onlineCount) {
			// 普通消息
			if (msgs != null) {
				// Colours are assigned before the rows enter the shared list, because the adapter
				// reads them from each row.
				setColorsChatPublic(msgs);
				mListPublic.addAll(msgs);
				msgRefresh();
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgDanmu(List<MsgBeanChat> msgs, int onlineCount) {
			if (msgs != null) {
				mDanMu.showDanmu(msgs);
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgDanmuFail(boolean noEnoughBalance) {
			// 余额不足，发送消息失败
			if (noEnoughBalance) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		/** 私有消息 */
		@Override
		public void msgPrivate(List<MsgBeanChat> msgs) {
			if (msgs != null) {
				for (MsgBeanChat msg : msgs) {
					// A private message sent to this user by the room's anchor gets a fixed label
					// in place of the sender's name.
					if (msg.receiverId == mRoomMsgHandler.getUserId() && msg.userId == mRoomBean.id) {
						msg.nickname = getResources().getString(R.string.liveroom_anchor_speak_2_me);
					}
				}
				setColorsChatPrivate(msgs);
				mListPublic.addAll(msgs);
				msgRefresh();
			}
		}

		@Override
		public void msgMicStatus(boolean closed) {
			if (mMicSearchCtrl != null) {
				mMicSearchCtrl.checkMicList();
			}
		}

		// 拒绝连麦回调
		@Override
		public void msgMicRefuse(final MsgBeanMic msg) {
			// Only refusals of invites sent from this room are shown; the mic list drops its
			// pending state and timeout for that user.
			if (msg != null && msg.invitorId == mRoomBean.id) {
				SWToast.getToast().toast(msg.beinvitorNickname + "拒绝了您的连麦邀请", true);
				if (mMicSearchCtrl != null) {
					mMicSearchCtrl.micInviteDone(false);
					mMicSearchCtrl.removeInviteRunnable(msg.beinvitorId);
				}
			}
		}

		@Override
		public void msgMicList(List<UserInfo> mics) {
			if (mics != null) {
				refreshMics();
			}
		}

		// 连麦被邀请
		@Override
		public void msgMicInvite(final MsgBeanMic msg) {
			// [微连接]
			if (msg != null && msg.beinvitorId == mRoomMsgHandler.getUserId() && msg.invitorId != mRoomMsgHandler.getRoomBean().id) {
				// 目前正处于连麦邀请中，回绝之前的连麦邀请
				if ((mMsgBeanMic != null && mVInviteParent.getVisibility() == View.VISIBLE) || (mDialogInvite != null && mDialogInvite.isShowing())) {
					// An invite still on screen, as banner or dialog, is refused on the server
					// before the new one replaces it; the old bean is copied to a local so the
					// thread keeps it after mMsgBeanMic changes.
					final MsgBeanMic msgBeanMic = mMsgBeanMic;
					new Thread(new Runnable() {
						public void run() {
							LiveRoomUtil.micRefuse(msgBeanMic.invitorId, msgBeanMic.beinvitorId);
						}
					}).start();
				}
				// Shows the invite only when it targets this user and comes from another room. The
				// inviter's name is coloured within the prompt text, the top info and close button
				// are hidden, and the banner auto-dismisses after 30 s through mRunnableRefuse.
				mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();

				dismisAllPop();// 1关闭所有弹窗。
				String config = getString(R.string.liveroom_mic_invite_msg1);
				String name = parseNull(msg.invitorNickname);
				String conf = getString(R.string.liveroom_mic_invite_msg2);
				SpannableStringBuilder builder = new SpannableStringBuilder(config + name + conf);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus));
				// The span covers just the name: from the end of the first part to the end of the
				// first part plus the name.
				builder.setSpan(redSpan, config.length(), (config + name).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mVInvitePrompt.setText(builder);
				mVTopInfo.setVisibility(View.GONE);
				mVClose.setVisibility(View.GONE);
				mVInviteParent.setVisibility(View.VISIBLE);// 2邀请框展示
				SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
				SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30 * 1000);
			}
		}

		// [微连接]
		@Override
		public void msgMicFail(MsgBeanMic msg) {
			if (msg != null && msg.invitorId == mRoomBean.id) {
				SWToast.getToast().toast("您跟 " + msg.beinvitorNickname + " 连麦失败，请稍后重试", true);
				if (mMicSearchCtrl != null) {
					mMicSearchCtrl.micInviteDone(false);
					mMicSearchCtrl.removeInviteRunnable(msg.beinvitorId);
				}
			}
		}

		// [微连接]
		@Override
		public void msgMicChange(List<MsgBeanMic> micBeans) {
			// Syncs windows with the current co-host list: windows whose user is no longer listed
			// are destroyed, except the room anchor's; the layout is repaired; missing co-hosts
			// get new small windows up to the limit of three. An empty list ends the session
			// through liveOver1.
			if (micBeans != null && micBeans.size() > 0) {
				// 结束掉，不在当前列表的播放器
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						// 需要检查哪些用户已经不在连麦状态
						List<String> tagRemove = new ArrayList<String>();
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							// 已存在的连麦是否还在消息列表，不在则结束掉
							VideoPlayerLiveRoom vv = mPlayers.get(id);
							boolean find = false;
							for (MsgBeanMic bean : micBeans) {
								if ((bean.beinvitorId + "").equals(vv.getTag())) {
									find = true;
									break;
								}
							}
							// A window stays when its tag matches a listed beinvitorId or the
							// room's own id.
							if (!find && !(mRoomMsgHandler.getRoomBean().id + "").equals(id)) {
								tagRemove.add(vv.getTag());
							}
						}
						destroyPlayers(tagRemove);
					}
					sets = mPlayers.keySet();
					if (sets != null) {
						// If the full-screen window was removed and the anchor's window still
						// exists, the anchor's window is stretched to full screen and becomes
						// current.
						if (!sets.contains(mTagCur) && sets.contains(mRoomMsgHandler.getRoomBean().id + "")) {
							// 有可能当前是对方全屏，并且被关闭了，此时默认切换成主播全屏
							RelativeLayout.LayoutParams paramsCur = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							mPlayers.get(mRoomMsgHandler.getRoomBean().id + "").mVRoot.setLayoutParams(paramsCur);
							mTagCur = mRoomMsgHandler.getRoomBean().id + "";
							mPlayers.get(mTagCur).enterFullScreen();
						}
						if (sets.size() == 2) {
							// 只剩一个小窗时，把它放回最下面的位置
							Iterator<String> it = sets.iterator();
							while (it.hasNext()) {
								String id = it.next();
								if (!mTagCur.equals(mPlayers.get(id).getTag())) {
									RelativeLayout.LayoutParams paramsCur = (RelativeLayout.LayoutParams) mPlayers.get(id).mVRoot.getLayoutParams();
									paramsCur.bottomMargin = mPlayerVerticalMargin;
									mPlayers.get(id).mVRoot.setLayoutParams(paramsCur);
									break;
								}
							}
						}
					}
					// 增加新的播放器
					for (MsgBeanMic bean : micBeans) {
						// A co-host already having a window is skipped; the own user id needs no
						// new window because onCreate created it.
						Set<String> ids = mPlayers.keySet();
						boolean find = false;
						if (ids != null && ids.size() > 0) {
							Iterator<String> it = ids.iterator();
							while (it.hasNext()) {
								String id = it.next();
								if ((bean.beinvitorId + "").equals(mPlayers.get(id).getTag())) {
									find = true;
									break;
								}
							}
						}
						if (!find) {
							if (canAddPlayer()) {
								// The own user appears in the list as a co-host but already has
								// the local preview window.
								if (bean.beinvitorId == mRoomMsgHandler.getUserId()) {
									// 如果是自己，已在创建期间初始化过
								} else {
									// 关闭其他活动UI
									dismisAllPop();
									final VideoPlayerLiveRoom vv = new VideoPlayerLiveRoom(ActivityLiveRecord.this, mPlayerListener, false, mPlayerSmallWidth, mPlayerSmallHeight);
									vv.mVtxt.setText(bean.beinvitorNickname);
									vv.mVtxt.setVisibility(View.VISIBLE);
									mVLstChat.bringToFront();
									vv.mVClose.setVisibility(View.VISIBLE);
									vv.setTag(bean.beinvitorId + "");
									vv.setTagObj(bean);
									mPlayers.put(bean.beinvitorId + "", vv);
									RelativeLayout.LayoutParams paramsF = new RelativeLayout.LayoutParams(mPlayerSmallWidth, mPlayerSmallHeight);
									paramsF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									paramsF.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									paramsF.bottomMargin = mPlayerVerticalMargin;
									paramsF.rightMargin = mPlayerHorizontalMargin;
									// The second window goes to the bottom slot; a third window
									// goes to the top slot, lifted by one window height plus the
									// gap.
									if (mPlayers.size() == 3) {
										paramsF.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
									}
									vv.setCoverImg(bean.image);
									vv.showCoverImg(true);
									vv.showLoading(true);
									vv.startPlay(bean.url);
									vv.mVStroke.setSelected(true);

									addViewPlayer(vv.mVRoot, paramsF);
									vv.mVRoot.setOnClickListener(mOnClickListenerPlayer2);

									// The close button carries the co-host's id: clicking it
									// removes that user from the linking set and asks the server
									// to break the link, with a toast if the request fails.
									vv.mVClose.setTag(vv.getTag());
									vv.mVClose.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											try {
												final long id = Long.valueOf((String) v.getTag());
												UserInfo userInfo = new UserInfo();
												userInfo.id = id + "";
												mRoomMsgHandler.removeMicing(userInfo);
												new Thread(new Runnable() {
													public void run() {
														ResBean resBean = LiveRoomUtil.micBreak(mRoomMsgHandler.getUserId(), id);
														if (resBean == null || !resBean.success) {
															SWToast.getToast().toast("关闭对方连麦失败，请稍后再试", true);
														}
													}
												}).start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									vv.mVRoot.bringToFront();
								}
							} else {
								// Once the limit is reached, the remaining list entries get no
								// windows.
								break;
							}
						}
					}
				}

				// 防止被遮住
				Set<String> sets = mPlayers.keySet();
				// Restores the stacking after changes: chat list above the full-screen video,
				// small windows above the chat, like effects on top; the full-screen window hides
				// its label and close button.
				if (sets != null && sets.size() > 0) {
					mVLstChat.bringToFront();
					Iterator<String> it = sets.iterator();
					while (it.hasNext()) {
						String id = it.next();
						if (!id.equals(mTagCur)) {
							mPlayers.get(id).mVRoot.bringToFront();
						}
					}
				}
				mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
				mPlayers.get(mTagCur).mVClose.setVisibility(View.GONE);
				mDivergeView.bringToFront();
			} else {
				// An empty or null list means no co-host session, and all windows are torn down.
				if (mSelfAdd) {
					liveOver1();
				}
			}
		}

		// [微连接]
		@Override
		public void msgMicAccept(MsgBeanMic msg) {
			// Only accepts of invites sent from this room are shown; the mic list marks the invite
			// as done and drops its timeout.
			if (msg != null && msg.invitorId == mRoomBean.id) {
				SWToast.getToast().toast(msg.beinvitorNickname + "接受了您的连麦邀请，正在连麦", true);
				if (mMicSearchCtrl != null) {
					mMicSearchCtrl.micInviteDone(true);
					mMicSearchCtrl.removeInviteRunnable(msg.beinvitorId);
				}
			}
		}

		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> msgs) {
			if (msgs != null) {
				if (mOnLineListCtrl != null) {
					mOnLineListCtrl.setOnlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				}
				// 不提示自己或者主播进入聊天室
				List<MsgBeanGuestCome> guests = new ArrayList<MsgBeanGuestCome>();
				for (MsgBeanGuestCome bean : msgs) {
					// Arrivals of this user or of the room anchor are not announced; when nothing
					// is left, the list is not refreshed.
					if (bean.userId != mRoomMsgHandler.getUserId() && bean.userId != mRoomMsgHandler.getRoomBean().id) {
						guests.add(bean);
					}
				}
				if (guests.size() > 0) {
					setColorsGuestCome(guests);
					mListPublic.addAll(guests);
					msgRefresh();
				}
			}
		}

		@Override
		public void msgGift(List<MsgBeanGift> msgs, int onlineCount) {
			// 礼物
			onlineCountChange(onlineCount);
			if (msgs != null && msgs.size() > 0) {
				for (MsgBeanGift msgGiftBean : msgs) {
					// Each convertible gift is both a chat row and a queued animation, and its
					// value is added to the ticket total; the list refreshes once after the loop.
					PushShowBean giftBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
					if (giftBean != null) {
						giftBean.msgType = 1;
						mListPublic.add(giftBean);
						mListPushShow.add(giftBean);
						// 礼物累加
						int giftValue = msgGiftBean.giftValue;
						setGiftValueTotal(giftValue);
						checkPushShowBean();
					}
				}
				msgRefresh();
			}
		}

		// Adds to the number shown in the ticket label; an empty label counts as 0, so a first
		// gift of 30 shows 30.
		private void setGiftValueTotal(int giftValue) {
			if (mVTxtTicketCount != null) {
				String curCount = mVTxtTicketCount.getText().toString();
				if (TextUtils.isEmpty(curCount)) {
					curCount = "0";
				}
				// parseLong needs the label to hold only digits, as written here or by
				// setTotalSells.
				long count = Long.parseLong(curCount);
				long result = count + giftValue;
				mVTxtTicketCount.setText(String.valueOf(result));
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void connect(boolean connected, int brokenSecond) {
			// Reconnection refreshes the counts; an outage prompts only after more than 10 s
			// broken and at most once a minute, and not while the dialog is already open.
			if (connected) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
			} else {
				// 网络中断n秒以上才提示
				if (brokenSecond > NET_BROKEN_PROMPT_MIN) {
					if (System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {
						// 每周期提示一次
						mUtcMsNetBrokenPrompt = System.currentTimeMillis();
						if (mDialogNetBroken == null) {
							mDialogNetBroken = DialogPromptWhite.create(ActivityLiveRecord.this, "", ActivityLiveRecord.this.getString(R.string.weilive_net_broken),
									new DialogPromptWhite.DialogClickListener() {

										@Override
										public void click(boolean yes) {

										}
									}, true);

							mDialogNetBroken.setYesBtnTextColor(0xFF097BED);
							mDialogNetBroken.setMsgTextStyle(Typeface.DEFAULT);
							mDialogNetBroken.setCancelable(false);
							mDialogNetBroken.setCanceledOnTouchOutside(false);
							mDialogNetBroken.setYesBtnText(ActivityLiveRecord.this.getString(R.string.weilive_confirm));

						}
						if (!mDialogNetBroken.isShowing()) {
							mDialogNetBroken.show();
						}
					}
				}
			}
		}

		@Override
		public void msgPushGift(GiftBean giftBean) {// 刷礼物
			if (giftBean != null) {
				mListPushShow.add(giftBean);
				checkPushShowBean();
			}
		}

		@Override
		public void msgPushInvest(InvestBean mInvestPushBean) {// 投资
			if (mInvestPushBean != null) {
				mListPushShow.add(mInvestPushBean);
				checkPushShowBean();
				// Investments and ticket purchases are queued for animation and also shown as rows
				// in the chat list.
				mInvestPushBean.msgType = 1;
				mListPublic.add(mInvestPushBean);
				msgRefresh();
			}
		}

		@Override
		public void msgPushFilm(FilmBean filmBean) {// 购票
			// A ticket purchase adds a fixed 30 to the ticket total.
			if (filmBean != null) {
				mListPushShow.add(filmBean);
				checkPushShowBean();
				filmBean.msgType = 1;
				mListPublic.add(filmBean);
				msgRefresh();
				// 礼物累加
				setGiftValueTotal(30);
			}
		}

		@Override
		public void msgUserLeave(GeneralBean bean) {// 用户离开
			// Leave and back notices use row type 2, and the room anchor is named by a fixed word
			// in place of the nickname.
			MsgBeanChat pushMsg = new MsgBeanChat();
			pushMsg.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				pushMsg.content = getString(R.string.liveroom_user_leave, "主播");
			} else {
				pushMsg.content = getString(R.string.liveroom_user_leave, bean.nickname);
			}

			mListPublic.add(pushMsg);
			msgRefresh();
		}

		@Override
		public void msgUserBack(GeneralBean bean) {
			MsgBeanChat pushMsg = new MsgBeanChat();
			pushMsg.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				pushMsg.content = getString(R.string.liveroom_user_back, "主播");
			} else {
				pushMsg.content = getString(R.string.liveroom_user_back, bean.nickname);
			}
			mListPublic.add(pushMsg);
			msgRefresh();
		}

		@Override
		public void msgBeClosed(MsgBeanBeClosed msg) {
			beClosed();
		}

	};

	/**
	 * Runs on the Timer thread every second; alphaDown posts the animation to the UI thread.
	 */
	private TimerTask mTimerTaskAlphaDown = new TimerTask() {
		@Override
		public void run() {
			if (mAlphaNeedDown) {
				// Fades only when allowed and more than 5 s have passed since the last refresh.
				if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 5000) {
					alphaDown();
				}
			}
		}
	};

	/**
	 * Throttled to once per 100 ms. Blocks the timer while it updates, restores full opacity if
	 * the list is faded or fading, and repeats the restore 200 ms later in case a fade started in
	 * between; then re-arms the timer.
	 */
	private void refreshAlpha() {
		if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {
			mAlphaNeedDown = false;
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			if (mAlphaDowning) {
				mAlphaDowning = false;
				mVLstChat.clearAnimation();
				mVLstChat.setAlpha(1.0F);
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mRunning) {
							mVLstChat.clearAnimation();
							mVLstChat.setAlpha(1.0F);
						}
					}
				}, 200);
			}
			mAlphaNeedDown = true;
		}
	}

	/**
	 * Blocks further fades until the next refresh and marks the list as faded so refreshAlpha
	 * knows to restore it.
	 */
	private void alphaDown() {
		mAlphaNeedDown = false;
		mAlphaDowning = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVLstChat.startAnimation(mAnimationDown);
			}
		});
	}

	/** 设置列表消息的颜色状态 */
	private void setColorsChatPrivate(List<MsgBeanChat> msgs) {
		if (msgs != null && msgs.size() > 0) {
			for (MsgBeanChat msg : msgs) {
				msg.bgResId = R.drawable.transparent;
				msg.textcolorResId1 = R.color.msg_text_color_1000;
				msg.textcolorResId2 = R.color.msg_text_color_1001;
			}
		}
	}

	/** 设置列表消息的颜色状态 */
	private void setColorsChatPublic(List<MsgBeanChat> msgs) {
		if (msgs != null && msgs.size() > 0) {
			for (MsgBeanChat msg : msgs) {
				setResPublic(msg);
			}
		}
	}

	/** 设置列表消息的颜色状态 */
	private void setColorsGuestCome(List<MsgBeanGuestCome> msgs) {
		if (msgs != null && msgs.size() > 0) {
			for (MsgBeanGuestCome msg : msgs) {
				setResCome(msg);
			}
		}
	}

	/**
	 * Expects three entries in order: background drawable, first text colour, second text colour.
	 */
	private void setRes(SendObj obj, int[] resId) {
		obj.bgResId = resId[0];
		obj.textcolorResId1 = resId[1];
		obj.textcolorResId2 = resId[2];
	}

	private void setResPublic(MsgBeanChat msg) {
		if (msg != null) {
			int[] resId = null;
			resId = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
			setRes(msg, resId);
		}
	}

	private void setResCome(MsgBeanGuestCome msg) {
		if (msg != null) {
			int[] resId = null;
			resId = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
			setRes(msg, resId);
		}
	}

	/**
	 * Drops rows from the front until at most 400 remain, hands the list to the adapter and
	 * scrolls to the newest row; any new row also restores the chat opacity.
	 */
	private void msgRefresh() {
		if (mListPublic.size() > MSG_MAX_COUNT) {
			while (mListPublic.size() > MSG_MAX_COUNT) {
				mListPublic.remove(0);
			}
		}
		mAdapterChat.notifyDataSetChanged(mListPublic);
		mVLstChat.setSelection(mListPublic.size() - 1);

		refreshAlpha();
	}

	/**
	 * The room's own window is kept in the map and in the layout and only its player is destroyed,
	 * together with the recorder; co-host windows are destroyed, removed from the layout and from
	 * the map.
	 */
	private void destroyPlayers(List<String> tagRemove) {
		if (tagRemove != null && tagRemove.size() > 0) {
			for (String tag : tagRemove) {
				if ((mRoomBean.id + "").equals(tag)) {// 主播
					if (mWlRecord != null) {
						mWlRecord.destroy();
						mWlRecord = null;
					}

					mPlayers.get(tag).onDestroy();
				} else {
					mPlayers.get(tag).onDestroy();
					removeView(mPlayers.get(tag).mVRoot);
					mPlayers.remove(tag);
				}
			}
		}
	}

	/**
	 * One like effect: picks a random image out of the five and starts the flying animation, only
	 * while the screen is active.
	 */
	private class ZanTimerTask extends TimerTask {
		private int number = 1;

		public ZanTimerTask(int number) {
			// Values of 1 or less keep the default of 1.
			if (number > 1) {
				this.number = number;
			}
		}

		@Override
		public void run() {
			if (mRunning) {
				checkZanInit();
				// The random index lies from 0 to list size minus 1, and Provider uses it to pick
				// the bitmap.
				Object[] objs = new Object[] { mRandomZan.nextInt(mListZanZmp.size()) };
				mDivergeView.setDiverges(objs);
				mDivergeView.start();
			}
		}
	}

	/**
	 * Opens the mic list on the server once; the handler's flag prevents repeat requests, and it
	 * is set only on success.
	 */
	private void tryOpenMic() {
		new Thread(new Runnable() {
			public void run() {
				if (!mRoomMsgHandler.isMicOpen()) {
					ResBean resBean = LiveRoomUtil.micListOpen(mRoomMsgHandler.getUserId());
					if (resBean != null && resBean.success) {
						mRoomMsgHandler.setMicOpen(true);
					}
				}
			}
		}).start();
	}

	private RelativeLayout mVRelToAdd = null;
	private String mTagCur = "";

	/**
	 * Asks the server to prepare the broadcast and get a push URL, which is set on the recorder on
	 * the toast handler's thread. A failure shows the error dialog, and nothing is done once the
	 * screen has stopped.
	 */
	private void tryStart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ResLiveStart resLiveStart = LiveRoomUtil.liveStartPre(mRoomBean.id, false);
				if (mRunning) {
					if (resLiveStart != null && resLiveStart.success) {
						SWToast.getToast().getHandler().post(new Runnable() {
							@Override
							public void run() {
								if (mWlRecord != null) {
									mWlRecord.setUploadUrl(resLiveStart.pushUrl);
								}
							}
						});
					} else {
						SWToast.getToast().getHandler().post(new Runnable() {
							@Override
							public void run() {
								liveStartError();
							}
						});
						SWToast.getToast().toast("准备发起直播失败，请检查您的网络", true);
					}
				}
			}

		}).start();

	}

	/**
	 * The refresh view tracks sales for this room from the room's time and reports back through
	 * setTotalSells; onPause and onResume pause and resume it.
	 */
	private void refreshTotalSells() {
		refreshDataView = new RefreshDataView(mContext, mRoomBean.id, mRoomBean.utc, this);
	}

	/** 点赞图片提供 */
	private class Provider implements DivergeView.DivergeViewProvider {

		@Override
		public Bitmap getBitmap(Object obj) {
			// The index comes from ZanTimerTask; without the image list, the first like image is
			// loaded and used.
			return mListZanZmp != null ? mListZanZmp.get((Integer) obj) : ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null)).getBitmap();
		}

	}

	/** 显示录制时间 */
	private class MyCountDownTimer extends CountDownTimer {
		/**
		 * Used with TIME_RECORD_MAX and a 100 ms interval, so onTick can show elapsed time at
		 * about a tenth of a second of precision.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Elapsed seconds are the full length minus the time left. With 3,725,000 ms elapsed, t =
		 * 3725 gives 1 h, 2 min, 5 s and shows "01.02.05". The wall-clock label is updated on
		 * every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			if (mRunning) {
				if (millisUntilFinished / 1000 > 0) {
					long t = (TIME_RECORD_MAX - millisUntilFinished) / 1000;
					int hours = (int) (t / 3600);
					int minute = (int) (t % 3600 / 60);
					int second = (int) (t % 60);
					mVTxtTimeCount.setText((hours < 10 ? "0" : "") + hours + "." + (minute < 10 ? "0" : "") + minute + "." + (second < 10 ? "0" : "") + second);
				} else {// 结束
					mVTimeParent.setVisibility(View.GONE);
					mVTxtTimeCount.setText("");
				}
				mVTxtTimeSystem.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
			} else {
				// Once the screen has stopped, the timer cancels itself from its own tick.
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
			}
		}

		/**
		 * Hides the clock when the thirty-day run ends.
		 */
		@Override
		public void onFinish() {
			mVTimeParent.setVisibility(View.GONE);
			mVTxtTimeCount.setText("00:00:00");
		}
	}

	/**
	 * An empty value keeps the current ticket total.
	 */
	@Override
	public void setTotalSells(String totalSells) {
		if (!TextUtils.isEmpty(totalSells)) {
			if (mVTxtTicketCount != null) {
				mVTxtTicketCount.setText(totalSells);
			}
		}
	}

	/**
	 * True while a replay is playing; calls ringing or ending during a replay then leave the live
	 * players alone.
	 */
	private boolean mPlayingVod = false;

	private NetWorkBreak netWorkBreak;

	private RefreshDataView refreshDataView;

	/**
	 * Random jitter for like scheduling in msgZan; the images are picked with mRandomZan.
	 */
	private Random mRandom = new Random();

	// 更改状态
	public void onEventMainThread(EventAction actiontag) {
		// Dispatches app-wide events by tag: data refresh, replay start and end, call start and
		// end, network loss and return, and the end of the network-loss countdown.
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (refreshDataView != null) {
				refreshDataView.refresh();
			}
		} else if ("e_message_enter_replay".equalsIgnoreCase(actiontag.getMessageTag())) {
			// Live players stop for a replay and restart after it only when the phone is idle; the
			// replay flag is set either way.
			if (PhoneListener.isIdle()) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							mPlayers.get(id).stop();
						}
					}
				}
			}
			mPlayingVod = true;
		} else if ("e_message_exit_replay".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (PhoneListener.isIdle()) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							mPlayers.get(id).start();
						}
					}
				}
			}
			mPlayingVod = false;
		} else if ("e_message_ringing_offhook".equalsIgnoreCase(actiontag.getMessageTag())) {
			// A call stops all players unless a replay is playing; the idle event restarts them
			// under the same condition.
			if (!mPlayingVod) {// 未在播放历史时来电，挂起直播
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							mPlayers.get(id).stop();
						}
					}
				}
			}
		} else if ("e_message_idle".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!mPlayingVod) {// 未在播放历史时通话结束，恢复直播
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> it = sets.iterator();
						while (it.hasNext()) {
							String id = it.next();
							mPlayers.get(id).start();
						}
					}
				}
			}
		} else if ("e_message_network_is_not_arivable".equalsIgnoreCase(actiontag.getMessageTag())) {// 网络断开
			// The network-break view is created once and shown if not already showing; when the
			// network returns, its countdown is finished.
			if (netWorkBreak == null) {
				netWorkBreak = new NetWorkBreak(mContext);
			}
			if (!netWorkBreak.isShowing()) {
				netWorkBreak.show();
			}
		} else if ("e_message_network_is_arivable".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (netWorkBreak != null && netWorkBreak.isShowing()) {
				netWorkBreak.downTimerFinish();
			}
		} else if ("e_message_network_finish".equalsIgnoreCase(actiontag.getMessageTag())) {// 网络断开之后，倒计时完成后触发的事件
			// When the network-loss countdown ends, the broadcast is closed without joining
			// another room.
			mEnter2NewMic = false;
			close();
		}
	}
}
