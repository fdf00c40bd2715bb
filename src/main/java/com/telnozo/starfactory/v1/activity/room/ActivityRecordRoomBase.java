/*
 * Plays back a recorded room: one anchor video fills the screen, more player windows can join as
 * small windows at the bottom right, and chat, gift, like and mic-link events from the shared
 * RoomMsgHandler arrive through mMsgCallback. Players live in mPlayers, keyed by the user id as a
 * string, and mTagCur names the one shown full screen; code that walks or reshapes that map takes
 * its lock. Subclasses supply the layout and every popup through the abstract hooks, and onCreate
 * must finish wiring views before any callback can touch them. Teardown runs through exit(), which
 * the mRunning flag lets run only once, and most callbacks check that flag before acting.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.live.GiftAnim;
import com.base.live.MsgAdapter;
import com.base.live.MsgInputListener;
import com.base.live.MsgListView;
import com.base.live.MsgTouchListener;
import com.base.live.data.FilmBean;
import com.base.live.data.GeneralBean;
import com.base.live.data.GiftBean;
import com.base.live.data.InvestBean;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.MsgBeanBeClosed;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.MsgBeanGift;
import com.base.live.data.MsgBeanGuestCome;
import com.base.live.data.MsgBeanMic;
import com.base.live.data.MsgBeanShutUp;
import com.base.live.data.MsgBeanUpgrade;
import com.base.live.data.MsgCallback;
import com.base.live.data.PushShowBean;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.data.SendObj;
import com.base.live.model.MicModel;
import com.base.live.model.MicStatusBean;
import com.base.player.base.GestureProcess;
import com.base.player.base.TimeUtil;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.base.widget.DialogProgress;
import com.base.widget.DialogPromptWhite;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.UserCtrlFromPrivaterLetter;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.ui.RefreshDataView;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.logic.RoomDataUtils;
import com.telnozo.starfactory.v1.activity.room.model.RecordPraiseModel;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerRecordRoom;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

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

/**
 * 直播间 横屏、竖屏 兼容处理
 */
public abstract  class ActivityRecordRoomBase extends ActivityBase implements RefreshDataView.OnRefreshDataListener{
	// 横竖屏控制
	protected OrientationType currentOrientation = OrientationType.PORTRAIT;
	private static final String TAG = "ActivityRecordRoom";
	/**
	 * Intent extra holding the Serializable RoomBean; onCreate shows a toast and finishes when it
	 * is absent.
	 */
	public static final String ROOMBEAN = "roombean";
	public static final String LIVE_OVER_INFO = "liveoverinfo";
	/**
	 * Intent extra holding an OrientationType; when it is missing, onCreate falls back to
	 * PORTRAIT.
	 */
	public static final String ORIENTATION_PARAM = "orientation_param";
	/**
	 * msgRefresh drops the oldest chat entries until at most this many remain.
	 */
	private static final int MSG_MAX_COUNT = 500;
	/**
	 * Least time, in milliseconds (60 000), between two network-broken dialogs.
	 */
	private static final long NET_BROKEN_PROMPT_UTC = 1 * 60 * 1000;
	/**
	 * A failed connect must report more than this many broken seconds before the dialog may
	 * appear.
	 */
	private static final int NET_BROKEN_PROMPT_MIN = 10;

	/**
	 * 点赞
	 */
	protected TextView tv_room_good_count;
	/**
	 * Taken once in onCreate and handed to both GiftAnim slots, so they share one start time.
	 */
	private long timeStamp;

	/**
	 * Called by onCreate after checkOrientationParam, so the subclass may pick its layout from the
	 * orientation that has already been resolved.
	 */
	protected abstract int getLayoutId();
	protected abstract void checkOrientationParam();
	protected abstract void createVisitorList();
	protected abstract void dismissVisitorPopWindow();
	protected abstract void showVisitorPopWindow(RoomBean roomBean);
	protected abstract void dismissInput();
	protected abstract void dismissCameraPopWindow();
	protected abstract void refreshContriButionData();
	protected abstract void dissmissContriButionPopWindow();
	protected abstract void dissmissMicListPop();
	protected abstract void dismissInvistPopWindow();
	protected abstract void disMissGiftPopWindow();
	protected abstract void checkCameraParamStatu();
	protected abstract void setCameraRecord(WlRecordBeauty wlRecord );
	protected abstract void checkMsgListParamForOrientation();
	protected abstract void dismissLiveOverPopWindow();
	protected abstract void showLiveOverPopWindow();

	protected abstract void refreshGiftPopWindow();

	public abstract void showOnLineCount();

	protected abstract boolean liveOverIsShowing();
	
	protected abstract void showInput();
	protected abstract void showContriButionPopWindow();
	protected abstract void showPrivateLetterPopWindow2(boolean show,RoomBean roomBean);
	protected abstract void showGiftPopWindow();
	protected abstract void showMicListPop();
	protected abstract void checkMicList();
	protected abstract void showInvistPopWindow();
	protected abstract void showVisitorPopWindow(long uid);
	protected abstract void showCameraPopWindow();
	protected abstract void refreshVisitorList();

	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_BITRATE = 500 * 1000;

	/**
	 * Every player's tag equals its key. Creation, swaps, removal, pause, resume and teardown all
	 * synchronize on this map.
	 */
	private Map<String, VideoPlayerRecordRoom> mPlayers = new HashMap<String, VideoPlayerRecordRoom>();
	/**
	 * Stays true until exit() clears it. Click handling, timer tasks and network callbacks check
	 * it so they do nothing after teardown.
	 */
	private boolean mRunning = true;

	protected View mVRoot = null;

	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	private View mVFocus = null;
	protected TextView mVTxtCounts = null;
	protected TextView mVTxtTicketCount = null;
	private View mVTicketCountParent = null;
	protected MsgListView mVLstChat = null;
	private RelativeLayout mVRelToAdd = null;

	private View mVCloseParent = null;
	private View mVRootCtrl = null;
	private View mVClose = null;
	private View mVCloseMicing = null;
	private View mVParentShare= null;
	private View mVParent1 = null;
	private View mVParent2 = null;
	private ImageView mVMirror = null;
	private View mVMore = null;
	private View mVCamera = null;
	private View mVMsg = null;
	private View mVShare = null;
	private View mVShowCtrl = null;
	private View mVMicJoin1 = null;
	private View mVGift2 = null;
	private View mVInvest = null;
	private View mVZan = null;
	private View mVGift = null;

	private View mVTopInfo = null;

	private View mVInviteParent = null;
	private View mVInviteAgree = null;
	private View mVInviteRefuse = null;
	private TextView mVInvitePrompt = null;

	

	/**
	 * Starts as the bean from the intent. getDetail replaces it with server data only when the
	 * room reports isLive, keeping the old focused flag and online count.
	 */
	protected RoomBean mRoomBean = null;
	protected RoomMsgHandler mRoomMsgHandler = null;

	/**
	 * Shared backing list for the chat adapter, holding public chat, guest arrivals and leave/back
	 * lines in arrival order.
	 */
	private List<SendObj> mListPublic = new ArrayList<SendObj>();
	private MsgAdapter mAdapterChat = null;
	
	protected String mInfoOver = null;
	
	/**
	 * Non-null while the local camera recorder exists. Close buttons, bottom bars and mic teardown
	 * all branch on whether it is null.
	 */
	protected  WlRecordBeauty mWlRecord = null;
	private long mUtcMsNetBrokenPrompt = 0;
	
	/**
	 * The three dialogs are built on first use and reused after that.
	 */
	private DialogPromptWhite mDialogNetBroken = null;
	private DialogPromptWhite mDialogClose = null;
	private DialogPromptWhite mDialogBalance = null;

	private Animation mAnimationCtrlShow = null;
	private Animation mAnimationCtrlGone = null;

	// 延时后消息界面变淡功能
	private Timer mTimerAlpha = null; 
	private AlphaAnimation mAnimationDown = null;
	/**
	 * Last time the chat list was brought back to full opacity; the fade timer measures idle time
	 * from here.
	 */
	private long mUtcMsLastAlphaUp = System.currentTimeMillis(); // 消息界面静止时刻
	/**
	 * Lets the fade timer act. alphaDown clears it so a fade starts once, and refreshAlpha sets it
	 * again.
	 */
	private boolean mAlphaNeedDown = true;
	/**
	 * True while the chat list is faded or fading. It starts true, so the first refreshAlpha also
	 * forces alpha to 1.
	 */
	private boolean mAlphaDowning = true;

	// 礼物、投资、韭菜等等跳动界面
	private GiftAnim mGiftAnim1 = null;
	private GiftAnim mGiftAnim2 = null;
	/**
	 * FIFO queue of gift, invest and film items waiting for one of the two GiftAnim slots.
	 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

	// 正在关闭进度条
	private DialogProgress mLoadingClosing = null;
	// 是否有自己的窗口
	private boolean mSelfAdd = false;
	// 直播窗口大小
	protected int mPlayerSmallHeight = 0;
	/**
	 * Size of each small player window. This class never assigns it, so it stays 0 unless a
	 * subclass sets it.
	 */
	protected int mPlayerSmallWidth = 0;
	// 直播窗口离底部距离
	protected int mPlayerVerticalMargin = 0;
	// 直播窗口离右边距离
	protected int mPlayerHorizontalMargin = 0;
	// 直播窗口之间距离
	protected int mPlayerSpacing = 0;

	// 当前显示如此大窗口Tag
	private String mTagCur = "";

	// 点赞动画	
	private DivergeView mDivergeView = null;
	/**
	 * Time of the last like. A like within 220 ms of it takes the rapid-tap branch in zan().
	 */
	private long mUtcMsZan = 0;
	private Random mRandomZan = null;
	/**
	 * Heart bitmaps for the like animation, loaded lazily by checkZanInit and cleared in exit().
	 */
	private List<Bitmap> mListZanZmp = null;
	private Timer mTimerZan = null;

	protected boolean isShowInvest = false;
	/**
	 * Created by refreshTotalSells once playback starts, and paused and resumed with the activity.
	 */
	private RefreshDataView refreshDataView;

	// 视频进度条
	private SeekBar mSkbV = null;
	private TextView mVTxtDur = null;
	private TextView mVTxtCur = null;
	private ImageView mVImgPlayPause = null;

	private RelativeLayout rl_record;
	/**
	 * Shared by every player. onStarted always hides the cover image of the anchor's player,
	 * whichever player raised it.
	 */
	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {
		@Override
		public void onStarted(Object tag) {
			//隐藏头像
			VideoPlayerRecordRoom player = mPlayers.get("" + mRoomBean.id);
			if (player != null) {
				player.mVImg.setVisibility(View.GONE);
			}
		}

		@Override
		public void onBuffering(int percent, Object tag) {

		}

		@Override
		public void onVideoSizeChanged(int width, int height, Object tag) {

		}

		@Override
		public void onError(int what, Object tag) {
			SWToast.getToast().toast("播放视频失败，请检查您的网络",
					true);
		}

		@Override
		public void onReachEnd(Object tag) {
			showLiveOverPopWindow();
		}


		@Override
		public void onTimeChange(int current, int duration, Object tag) {
			// The player reports milliseconds and the bar works in whole seconds. For example,
			// current 65 000 and duration 3 600 000 give progress 65 of max 3600, shown as time
			// text by TimeUtil.
			mSkbV.setMax(duration / 1000);
			mSkbV.setProgress(current / 1000);
			mVTxtDur.setText(TimeUtil.parsePlayerTime(duration / 1000, false));
			mVTxtCur.setText(TimeUtil.parsePlayerTime(current / 1000, false));
		}
	};

	/**
	 * Click on a small player window: opens the visitor popup for that user. The tag is parsed as
	 * a long; the name comes from the room bean for the anchor and from the window's label for
	 * anyone else. A tag that fails to parse is caught and only printed.
	 */
	private View.OnClickListener mOnClickListenerPlayer2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (!mTagCur.equals(v.getTag())) {
					try {
						long id = Long.parseLong( (String)v.getTag());
						RoomBean roomBean = new RoomBean();
						roomBean.id=id;
						roomBean.head = Urls.getBCSHeaderUrl(id+"");
						if(id == mRoomMsgHandler.getRoomBean().id){
							roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
						}else {
							VideoPlayerRecordRoom player = mPlayers.get(v.getTag());
							if (player != null) {
								roomBean.anchorName = player.mVtxt.getText().toString();
							}
						}
						showVisitorPopWindow(roomBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Click on a small window's full-screen button: swaps that window with the current full-screen
	 * one. The clicked view's tag picks the player to enlarge, and the player under mTagCur takes
	 * over the clicked window's size and slot.
	 */
	private View.OnClickListener mOnClickListenerPlayer = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (!mTagCur.equals(v.getTag())) {
					// 比较右下角区域大小
					RelativeLayout.LayoutParams paramsLPT = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// Only logs which slot was tapped. A bottom margin above 1.5 times the base
					// margin means the upper of the two slots.
					if (paramsLPT.bottomMargin > (mPlayerVerticalMargin * 3 / 2)) {
						Log.i(TAG, "player switch, click top");
					} else {
						Log.i(TAG, "player switch, click bottom");
					}

					// 两个视频流
					VideoPlayerRecordRoom playerLPT = mPlayers.get(v.getTag());
					VideoPlayerRecordRoom playerRPT = mPlayers.get(mTagCur);
					VideoPlayerRecordRoom playerOther = null;

					// playerRPT is the current full-screen player. The margins on its params carry
					// over into the new full-screen params.
					RelativeLayout.LayoutParams paramsFullScreen = (RelativeLayout.LayoutParams) playerRPT.mVRoot
							.getLayoutParams();
					RelativeLayout.LayoutParams paramsFullScreenLPT = (RelativeLayout.LayoutParams) playerLPT.mVRoot
							.getLayoutParams();

					// 寻找另外一个小的
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String next = iterators.next();
							if (mTagCur.equals(next)) {
								continue;
							}
							if (v.getTag().equals(next)) {
								continue;
							}
							playerOther = mPlayers.get(next);
							break;
						}
					}

					// 大变小
					// 注意mVFullScreen位置
					RelativeLayout.LayoutParams paramsFullScreenPlay = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					paramsFullScreenPlay.bottomMargin = paramsFullScreen.bottomMargin;
					paramsFullScreenPlay.rightMargin = paramsFullScreen.rightMargin;
					paramsFullScreenPlay.addRule(RelativeLayout.CENTER_IN_PARENT);

					// The demoted window gets the clicked window's size and slot. For example,
					// with base margin 100, small height 200 and spacing 8, a window whose bottom
					// margin is 308 (> 208) keeps the upper slot, 100 + 208 = 308.
					RelativeLayout.LayoutParams paramsFullScreenPlaySmall = new RelativeLayout.LayoutParams(
							paramsFullScreenLPT.width,
							paramsFullScreenLPT.height);
					paramsFullScreenPlaySmall.bottomMargin = mPlayerVerticalMargin;// 注意这里
					if (paramsFullScreenLPT.bottomMargin > (mPlayerSmallHeight + mPlayerSpacing)) {
						paramsFullScreenPlaySmall.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
					}
					paramsFullScreenPlaySmall.rightMargin = paramsFullScreenLPT.rightMargin; // 注意这里
					paramsFullScreenPlaySmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsFullScreenPlaySmall
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					// 设置参数
					playerLPT.mVRoot.setLayoutParams(paramsFullScreenPlay);
					playerRPT.mVRoot.setLayoutParams(paramsFullScreenPlaySmall);

					// 外观
					playerLPT.enterFullScreen();
					playerRPT.exitFullScreen();

					// 置顶
					playerRPT.mVRoot.bringToFront();
					// 须多加一句
					if (playerOther != null) {
						playerOther.mVRoot.bringToFront();
					}

					// Only small windows take clicks; the full-screen one never opens a popup.
					playerLPT.mVRoot.setClickable(false);
					playerRPT.mVRoot.setClickable(true);

					playerLPT.mVtxt.setVisibility(View.GONE);
					playerRPT.mVtxt.setVisibility(View.VISIBLE);
					playerLPT.mVFullScreen.setVisibility(View.GONE);
					playerRPT.mVFullScreen.setVisibility(View.VISIBLE);

					mTagCur = playerLPT.getTag();

					// The heart view is raised last so likes draw over every player.
					mDivergeView.bringToFront();
				}

			}
		}
	};
	
	/**
	 * Encoder callbacks. A size change goes to the local user's own player window, and once enough
	 * has been uploaded while a recorder exists, the server-side mic agree request is sent.
	 */
	private VideoListener mVideoListener = new VideoListener() {
		
		@Override
		public void videoSize(int width, int height) {
			VideoPlayerRecordRoom player = mPlayers.get(""+mRoomMsgHandler.getUserId());
			if(player!=null){
				player.onVideoSizeChanged(width, height, null);				
			}
		}
		
		@Override
		public void uploadEnough() {
			if(mWlRecord!=null){
				micAgree(mRoomBean.id,mRoomMsgHandler.getUserId());
			}
		}

		@Override
		public void bufferChange(int prohress) {
			
		}
	};

	/**
	 * Cleared when the back key goes down and set again on key up, so holding the key does not
	 * repeat the close handling.
	 */
	private boolean mKeyUp = true;
	/**
	 * A touch on the chat list counts as a like.
	 */
	private MsgTouchListener mMsgTouchListener = new MsgTouchListener() {
		@Override
		public void touch() {
			zan();
		}

		@Override
		public void leftFling() {
		}
	};
	/**
	 * Wraps a single private message in a list and passes it to the room callback's msgPrivate.
	 */
	protected MsgInputListener mMsgInputListener = new MsgInputListener() {
		@Override
		public void privateMsg(MsgBeanChat msg) {
			if(msg!=null){
				List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
				list.add(msg);
				mMsgCallback.msgPrivate(list);
			}
		}
	};

	// 点击监听
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once exit() has run, every click is ignored.
			if (mRunning) {
				switch (v.getId()) {
				case R.id.btn_liveover_close:
					exit();
					finish();
					break;
				// exit() and finish() run before close(). close() calls them again, and the
				// mRunning guard keeps the teardown itself from repeating.
				case R.id.close_over:
					exit();
					finish();
					close();
					break;
				case R.id.mic_invite_accept:
					mVInviteParent.setVisibility(View.GONE);
					micAgree(true);
					break;
				case R.id.mic_invite_refuse:
					mVInviteParent.setVisibility(View.GONE);
					micAgree(false);
					break;
				case R.id.zan:
					// A user id of 0 is treated as logged out; only a login prompt is shown.
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					} else {
						zan();
					}
					break;
				case R.id.gift:
				case R.id.gift2:
					showGiftPopWindow();
					micListShowOtherGone(true);
					break;
				case R.id.ticket_count_parent:
					showContriButionPopWindow();
					micListShowOtherGone(true);
					break;
				case R.id.invest:
					showInvistPopWindow();
					micListShowOtherGone(true);
					break;
				case R.id.mic_join:
					showMicListPop();
					micListShowOtherGone(true);
					break;
				case R.id.focus_icon:
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					} else {
						if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
							SWToast.getToast().toast(R.string.liveroom_focus_self, true);
						} else {
							mVFocus.setVisibility(View.GONE);

							// Stays 0 when no user info exists. Long.parseLong throws if the
							// stored id is not numeric.
							long userId = 0;
							if (UserManager.getInstance().getUserInfo() != null) {
								userId = Long.parseLong(UserManager.getInstance().getUserInfo().id);
							}
							focusTo(userId, mRoomBean.id);
						}
					}
					break;
				case R.id.share:
					share();
					break;
				case R.id.close:
					close();
					break;
				// Brings back the normal close button and, while recording, asks the server to
				// break the mic link. micBreak restores the mic button if the server refuses.
				case R.id.close_micing:
					mVClose.setVisibility(View.VISIBLE);
					mVCloseMicing.setVisibility(View.GONE);
					if (mWlRecord != null){
						mVClose.setVisibility(View.VISIBLE);
						mVCloseMicing.setVisibility(View.GONE);
						micBreak(mRoomMsgHandler.getRoomBean().id,
								mRoomMsgHandler.getUserId());
					}
					break;
				case R.id.head:
					showVisitorPopWindow(mRoomBean);
					break;
				case R.id.msg:
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					} else {
						showInput();
					}
					break;
				case R.id.camera:
					
					if (mWlRecord != null) {
						mWlRecord.switchCamera();
						checkCameraParamStatu();
						// The toast reflects the camera that is active after the switch.
						if (mWlRecord.isCameraFront()) {
							SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
						}else {
							SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
						}
					}
					break;
				case R.id.more:
					showCameraPopWindow();
					break;
				case R.id.show_ctrl:
					showCtrl();
					break;
				// Toggles the anchor's player, which is the replay's main stream, and swaps the
				// button icon.
				case R.id.player_ctrl_bottom_playpause:
					VideoPlayerRecordRoom player = mPlayers
							.get("" + mRoomBean.id);
					if (player != null) {
						if (player.isPause()) {
							player.resume();
							mVImgPlayPause.setImageResource(R.drawable.ic_hengping_bofang_kaishi);
						} else {
							mVImgPlayPause.setImageResource(R.drawable.ic_hengping_bofang_zanting);
							player.pause();
						}
					}
					break;
				default:
					break;
				}
			}
		}
		
		// Builds the share link from the "vodshare" init parameter plus anchorid and utc query
		// values. When the room has no name, the title falls back to the anchor's name with "的回放"
		// appended.
		private void share() {
			if (mRoomBean != null){
				String shareUrl = InitParam.getInstance().loadInitParamsValue("vodshare");
				shareUrl = shareUrl + "?anchorid=" + mRoomBean.id + "&utc=" + mRoomBean.utc;
				String shareIcon = mRoomBean.image;
				String shareDesc = getString(R.string.st_hmm_text4310, mRoomBean.anchorName);
				String shareTitle;
				if(TextUtils.isEmpty(mRoomBean.roomName)){
					shareTitle = mRoomBean.anchorName + "的回放";
				}else{
					shareTitle = mRoomBean.roomName;
				}			    
				String sinaContent = getString(R.string.st_hmm_text4308, mRoomBean.anchorName, shareTitle);
				ShareLogic shareLogic = new ShareLogic(mContext, shareTitle, shareDesc, shareIcon, shareUrl);
				shareLogic.sinaContent = sinaContent;
				shareLogic.startShare();
			}
		}
	};
	
	/**
	 * Runs every second on the timer thread. Once the chat has been idle for more than 5 s it
	 * starts one fade; alphaDown then clears mAlphaNeedDown, so no second fade starts until
	 * refreshAlpha sets it again.
	 */
	private TimerTask mTimerTaskAlphaDown = new TimerTask() {
		@Override
		public void run() {
			if (mAlphaNeedDown) {
				if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 5 * 1000) {
					alphaDown();
				}
			}
		}
	};

	/**
	 * Posted for 30 s when a mic invite appears. micAgree(boolean) removes it, so answering by
	 * hand cancels the automatic refusal.
	 */
	private Runnable mRunnableRefuse = new Runnable() {
		@Override
		public void run() {
			micAgree(false);
		}
	};

	private Random mRandom = new Random();

	// 房间消息回调
	private MsgCallback mMsgCallback = new MsgCallback() {
		@Override
		public void msgKickOut(GeneralBean bean) {
		}

		@Override
		public void msgFoucs(MsgBeanChat bean) {
		}

		@Override
		public void msgBeClosedWatchCount(long watchCount) {
		}

		@Override
		public void msgStutUpAll(MsgBeanChat bean, boolean isStutUp) {
		}

		@Override
		public void msgDeleteStutUpAndKickOut(MsgBeanChat bean, long userId) {
		}

		@Override
		public void adminChange(int setadmin) {
		}

		@Override
		public void openEvelope(RedEvelopeBean redEvelopes, boolean sendAnthor) {
		}

		@Override
		public void redEvelopeSnag(RedEvelopeSnagBean redEvelopeSnagBean) {
		}

		@Override
		public void refreshEarnings() {
		}

		// On success, builds and refreshes the visitor list, updates the count and checks the
		// follow state; on failure, shows a network toast.
		@Override
		public void enterRoom(boolean success) {
			if (success) {
				createVisitorList();
				refreshVisitorList();
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkFocus();
			} else {
				SWToast.getToast().toast("进入直播间失败，请检查您的网络", true);
			}
		}

		@Override
		public void msgUpgrade(List<MsgBeanUpgrade> msgs) {
		}

		// Schedules one heart per timer task, closer together as the count grows. For example,
		// more = 3 gives tasks near 0–300, 400–700 and 800–1100 ms. Nothing is scheduled while the
		// handler reports it is already animating likes.
		@Override
		public void msgZan(int more) {
			showOnLineCount();
			checkAchor();
			if (!mRoomMsgHandler.isZaning() && more > 0) {
				if (mTimerZan == null) {
					mTimerZan = new Timer();
				}
				// 点赞越多，动画间隔越短
				if (more < 5) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 400 + mRandom.nextInt(300));
					}
				} else if (more < 10) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 300 + mRandom.nextInt(200));
					}
				} else {
					// Ten or more likes are thinned out. For example, 20 gives (20-10)/5+10 = 12
					// tasks, and any count of 30 or more is capped at 14 tasks, 200 ms apart.
					int size = ((more > 30 ? 30 : more) - 10) / 5 + 10;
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

		// Colours the new messages, appends them, trims and scrolls through msgRefresh, then
		// updates the online count.
		@Override
		public void msgPublic(List<MsgBeanChat> msgs, int onlineCount) {
			if (msgs != null) {
				setColorsChatPublic(msgs);
				mListPublic.addAll(msgs);
				msgRefresh();
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgPrivate(List<MsgBeanChat> msgs) {
		}

		@Override
		public void msgMicStatus(boolean open) {
			checkMicList();
		}

		@Override
		public void msgBeClosed(MsgBeanBeClosed msg) {
		}

		@Override
		public void msgMicRefuse(MsgBeanMic msg) {
		}

		@Override
		public void msgMicList(List<UserInfo> mics) {
			if (mics != null) {
				refreshMics();
			}
		}

		// Shown only when the invite targets this user, comes from the anchor, and the user has no
		// player window yet. All popups are closed first, and the invite bar replaces the top info
		// and close buttons.
		@Override
		public void msgMicInvite(MsgBeanMic msg) {
			if (msg != null && msg.beinvitorId == mRoomMsgHandler.getUserId()
					&& msg.invitorId == mRoomMsgHandler.getRoomBean().id
					&& !mPlayers.containsKey("" + mRoomMsgHandler.getUserId())) {
				dismisAllPop();
				String text1 = getString(R.string.liveroom_mic_invite_msg1);
				String name = parseNull(msg.invitorNickname);
				String text2 = getString(R.string.liveroom_mic_invite_msg2);
				SpannableStringBuilder builder = new SpannableStringBuilder(text1 + name + text2);
				// Colours just the inviter's name, which sits between the two string resources:
				// from the end of text1 to the end of text1 plus the name.
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)),
						text1.length(), (text1 + name).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				mVInvitePrompt.setText(builder);
				mVTopInfo.setVisibility(View.GONE);
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.GONE);
				mVInviteParent.setVisibility(View.VISIBLE);
				// 30秒未响应则自动拒绝
				SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30 * 1000);
			}
		}

		@Override
		public void msgMicFail(MsgBeanMic msg) {
		}

		// Brings the player windows in line with the new mic list: removes players no longer
		// listed, re-enlarges the anchor if needed, re-creates the anchor when no player is left,
		// adds new remote windows up to the cap, and restacks. An empty or null list tears down
		// every player.
		@Override
		public void msgMicChange(List<MsgBeanMic> msgs) {
			if (msgs != null && msgs.size() > 0) {
				if (!liveOverIsShowing()) {
					synchronized (mPlayers) {
						// 自己是否在连麦列表中
						if (!mSelfAdd) {
							for (MsgBeanMic bean : msgs) {
								if (bean.beinvitorId == mRoomMsgHandler.getUserId()) {
									mSelfAdd = true;
									break;
								}
							}
						}

						// 去掉已不在连麦列表中的播放器
						Set<String> sets = mPlayers.keySet();
						if (sets != null && sets.size() > 0) {
							List<String> tagRemove = new ArrayList<String>();
							Iterator<String> iterators = sets.iterator();
							while (iterators.hasNext()) {
								String key = iterators.next();
								VideoPlayerRecordRoom player = mPlayers.get(key);
								boolean has = false;
								for (MsgBeanMic bean : msgs) {
									if (("" + bean.beinvitorId).equals(player.getTag())) {
										has = true;
										break;
									}
								}
								// The anchor's player is always kept. The user's own window is
								// dropped only if mSelfAdd was set, and dropping it clears the
								// flag.
								if (!has && !("" + mRoomMsgHandler.getRoomBean().id).equals(key)) {
									if (("" + mRoomMsgHandler.getUserId()).equals(key)) {
										if (mSelfAdd) {
											mSelfAdd = false;
											tagRemove.add(player.getTag());
										}
									} else {
										tagRemove.add(player.getTag());
									}
								}
							}
							// destroyPlayers takes the same lock again; Java monitors are
							// reentrant, so this thread does not block on itself.
							destroyPlayers(tagRemove);
						}

						// 当前大窗口被去掉时，主播窗口变大
						Set<String> sets1 = mPlayers.keySet();
						if (sets1 != null) {
							// When the full-screen player was just removed and the anchor is still
							// present, the anchor goes back to full screen.
							if (!sets1.contains(mTagCur) && sets1.contains("" + mRoomMsgHandler.getRoomBean().id)) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								mPlayers.get("" + mRoomMsgHandler.getRoomBean().id).mVRoot.setLayoutParams(params);
								mTagCur = "" + mRoomMsgHandler.getRoomBean().id;
								mPlayers.get(mTagCur).enterFullScreen();
							}
							// With exactly two players left, the small one drops to the lower slot
							// at the base bottom margin.
							if (sets1.size() == 2) {
								Iterator<String> iterators = sets1.iterator();
								while (iterators.hasNext()) {
									String key = iterators.next();
									if (!mTagCur.equals(mPlayers.get(key).getTag())) {
										RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayers.get(key).mVRoot
												.getLayoutParams();
										params.bottomMargin = mPlayerVerticalMargin;
										mPlayers.get(key).mVRoot.setLayoutParams(params);
										break;
									}
								}
							}
						}

						// 没有播放器时添加主播
						if (mPlayers.size() == 0) {
							for (MsgBeanMic bean : msgs) {
								if (bean.beinvitorId == mRoomMsgHandler.getRoomBean().id) {
									VideoPlayerRecordRoom player = new VideoPlayerRecordRoom(
											(Activity) mContext, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
									mTagCur = "" + mRoomBean.id;
									player.setTag("" + mRoomBean.id);
									player.setTagObj(mRoomBean);
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT);
									addViewPlayer(player.mVRoot, params);
									player.mVRoot.setClickable(false);
									player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
									player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
									player.mVFullScreen.setVisibility(View.GONE);
									player.mVtxt.setText(mRoomMsgHandler.getRoomBean().anchorName);
									player.mVtxt.setVisibility(View.GONE);
									player.mVtxt.setText("主播");
									mPlayers.put("" + mRoomBean.id, player);
									player.startPlay(bean.url);
									dismisAllPop();
									break;
								}
							}
						}

						// 添加新的连麦窗口
						for (MsgBeanMic bean : msgs) {
							boolean has = false;
							sets1 = mPlayers.keySet();
							if (sets1 != null && sets1.size() > 0) {
								Iterator<String> iterators = sets1.iterator();
								while (iterators.hasNext()) {
									String key = iterators.next();
									if (("" + bean.beinvitorId).equals(mPlayers.get(key).getTag())) {
										has = true;
										break;
									}
								}
							}
							if (has) {
								continue;
							}
							if (!canAddPlayer()) {
								break;
							}
							if (bean.beinvitorId != mRoomMsgHandler.getUserId()) {
								dismisAllPop();
								VideoPlayerRecordRoom player = new VideoPlayerRecordRoom(
										(Activity) mContext, mPlayerListener, false, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
								player.mVtxt.setText(bean.beinvitorNickname);
								player.mVtxt.setVisibility(View.VISIBLE);
								player.setTag("" + bean.beinvitorId);
								player.setTagObj(bean);
								mPlayers.put("" + bean.beinvitorId, player);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										mPlayerSmallWidth,
										mPlayerSmallHeight);
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								params.bottomMargin = mPlayerVerticalMargin;
								params.rightMargin = mPlayerHorizontalMargin;
								// The map already holds the new player, so a size of 3 means this
								// is the second small window, and it goes to the upper slot: base
								// margin plus one small height plus spacing.
								if (mPlayers.size() == 3) {
									params.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
								}
								addViewPlayer(player.mVRoot, params);
								player.mVRoot.setClickable(true);
								player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
								player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
								player.mVFullScreen.setVisibility(View.VISIBLE);
								player.startPlay(bean.url);
								player.mVRoot.bringToFront();
							}
						}

						// 小窗口置顶
						sets1 = mPlayers.keySet();
						if (sets1 != null && sets1.size() > 0) {
							Iterator<String> iterators = sets1.iterator();
							while (iterators.hasNext()) {
								String tag = iterators.next();
								if (!tag.equals(mTagCur)) {
									mPlayers.get(tag).mVRoot.setClickable(true);
									mPlayers.get(tag).mVRoot.bringToFront();
								}
							}
						}
					}
					// After the rebuild, the full-screen player takes no clicks and shows neither
					// its label nor its full-screen button.
					mPlayers.get(mTagCur).mVRoot.setClickable(false);
					mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
					mPlayers.get(mTagCur).mVFullScreen.setVisibility(View.GONE);
					mDivergeView.bringToFront();
				}
			} else {
				List<String> tagRemove = new ArrayList<String>();
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String key = iterators.next();
							tagRemove.add(mPlayers.get(key).getTag());
						}
					}
				}
				destroyPlayers(tagRemove);
			}
		}

		@Override
		public void msgMicAccept(MsgBeanMic msg) {
		}

		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> msgs, int onlineCount) {
			if (msgs != null) {
				onlineCountChange(onlineCount);
				refreshVisitorList();
				List<MsgBeanGuestCome> list = new ArrayList<MsgBeanGuestCome>();
				// Arrival notices for the local user and the anchor are dropped; only other guests
				// reach the chat.
				for (MsgBeanGuestCome bean : msgs) {
					// 不显示自己和主播的进入消息
					if (bean.userId != mRoomMsgHandler.getUserId()
							&& bean.userId != mRoomMsgHandler.getRoomBean().id) {
						list.add(bean);
					}
				}
				if (list.size() > 0) {
					setColorsGuestCome(list);
					mListPublic.addAll(list);
					msgRefresh();
				}
			}
		}

		@Override
		public void msgGift(List<MsgBeanGift> msgs, int onlineCount) {
			onlineCountChange(onlineCount);
			if (msgs != null && msgs.size() > 0) {
				// Each converted gift joins the animation queue and adds its giftValue to the
				// displayed counter.
				for (MsgBeanGift msgGiftBean : msgs) {
					PushShowBean giftBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
					if (giftBean != null) {
						mListPushShow.add(giftBean);
						int giftValue = msgGiftBean.giftValue;
						setGiftValueTotal(giftValue);
						checkPushShowBean();
					}
				}
			}
		}

		// 贡献值累加
		private void setGiftValueTotal(int giftValue) {
			if (mVTxtTicketCount != null) {
				String curCount = mVTxtTicketCount.getText().toString();
				if (TextUtils.isEmpty(curCount)) {
					curCount = "0";
				}
				long count = Long.parseLong(curCount);
				long result = count + giftValue;
				mVTxtTicketCount.setText(String.valueOf(result));
			}
		}

		// On reconnect, refreshes the count and follow state. On failure, the dialog appears only
		// when more than 10 s are broken and a minute has passed since the last one: 15 s broken
		// with the last prompt 90 s ago shows it, and 8 s broken does not.
		@Override
		public void connect(boolean success, int brokenSecond) {
			if (success) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkAchor();
			} else if (brokenSecond > NET_BROKEN_PROMPT_MIN
					&& System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {
				mUtcMsNetBrokenPrompt = System.currentTimeMillis();
				if (mDialogNetBroken == null) {
					mDialogNetBroken = DialogPromptWhite.create(
							mContext,
							"",
							getString(R.string.weilive_net_broken),
							new DialogPromptWhite.DialogClickListener() {
						@Override
						public void click(boolean yes) {
						}
					}, true);
					mDialogNetBroken.setYesBtnTextColor(0xff097BED);
					mDialogNetBroken.setMsgTextStyle(Typeface.DEFAULT);
					mDialogNetBroken.setCancelable(false);
					mDialogNetBroken.setCanceledOnTouchOutside(false);
					mDialogNetBroken.setYesBtnText(getString(R.string.weilive_confirm));
				}
				// The one dialog is reused, so repeated failures never stack copies.
				if (!mDialogNetBroken.isShowing()) {
					mDialogNetBroken.show();
				}
			}
		}

		@Override
		public void msgPushGift(GiftBean giftBean) {
			if (giftBean != null) {
				mListPushShow.add(giftBean);
				checkPushShowBean();
			}
		}

		@Override
		public void msgPushInvest(InvestBean investBean) {
			if (investBean != null) {
				mListPushShow.add(investBean);
				checkPushShowBean();
			}
		}

		@Override
		public void msgPushFilm(FilmBean filmBean) {
			if (filmBean != null) {
				mListPushShow.add(filmBean);
				checkPushShowBean();
				// Each film push adds a fixed 30 to the counter, on top of queueing its animation.
				setGiftValueTotal(30);
			}
		}

		@Override
		public void msgDanmu(List<MsgBeanChat> msgs, int onlineCount) {
		}

		@Override
		public void msgDanmuFail(boolean balanceNotEnough) {
			// Low balance opens the recharge dialog; any other failure shows a toast.
			if (balanceNotEnough) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		@Override
		public void msgUserLeave(GeneralBean bean) {
			MsgBeanChat msg = new MsgBeanChat();
			// msgType 2 marks a system line. The anchor is named "主播" instead of by nickname.
			msg.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				msg.content = getString(R.string.liveroom_user_leave, "主播");
			} else {
				msg.content = getString(R.string.liveroom_user_leave, bean.nickname);
			}
			mListPublic.add(msg);
			msgRefresh();
		}

		@Override
		public void msgUserBack(GeneralBean bean) {
			MsgBeanChat msg = new MsgBeanChat();
			msg.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				msg.content = getString(R.string.liveroom_user_back, "主播");
			} else {
				msg.content = getString(R.string.liveroom_user_back, bean.nickname);
			}
			mListPublic.add(msg);
			msgRefresh();
		}
	};
	
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with EventBus before the room bean check, so the unregister in onDestroy also
		// covers the early finish when the bean is missing.
		Log.i(TAG, "onCreate, start");
		super.onCreate(savedInstanceState,false,false);
		EventBus.getDefault().register(this);
		this.mRoomBean = (RoomBean) getIntent().getSerializableExtra(ROOMBEAN);
		
		mInfoOver = getString(R.string.st_hmm_text4291);
		
		if (this.mRoomBean == null) {
			SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
			finish();
		} else {
			
			//获取直播间竖屏还是横屏
			// 竖屏
			mPlayerVerticalMargin = (int) (50 * getResources()
					.getDisplayMetrics().density + 0.5f);
			// 水平
			mPlayerHorizontalMargin = (int) (1 * getResources()
					.getDisplayMetrics().density + 0.5f);
			// 间隔
			mPlayerSpacing = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);

			currentOrientation = (OrientationType) getIntent().getSerializableExtra(ORIENTATION_PARAM);
			if(currentOrientation == null){
				currentOrientation = OrientationType.PORTRAIT;
			}

			// Runs after currentOrientation is resolved and before getLayoutId and setContentView,
			// so the subclass sees the final orientation.
			checkOrientationParam();
			
			setContentView(getLayoutId());
			
			mVRoot = findViewById(R.id.liveroom_root);
			mVRoot.setKeepScreenOn(true);

			timeStamp = System.currentTimeMillis();
			
			// ---
			mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1), mAnimFinishListener,timeStamp);
			mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2), mAnimFinishListener,timeStamp);
			mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
			mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);
			
			// ---
			mVRootCtrl = findViewById(R.id.ctrl_all);
			
			mVTopInfo = findViewById(R.id.top_info);
			
			mVClose = findViewById(R.id.close);
			mVCloseParent = findViewById(R.id.close_parent);
			mVCloseMicing = findViewById(R.id.close_micing);
			mVGift = findViewById(R.id.gift);
			mVParentShare = findViewById(R.id.share_parent);
			mVParent1 = findViewById(R.id.gift_parent);
			mVParent2 = findViewById(R.id.camera_parent);
			mVMirror = (ImageView)findViewById(R.id.mirror);
			mVCamera = findViewById(R.id.camera);
			mVMore = (ImageView)findViewById(R.id.more);
			mVMsg = findViewById(R.id.msg);
			mVShare = findViewById(R.id.share);
			
			mVShowCtrl = findViewById(R.id.show_ctrl);
			mVShowCtrl.setOnClickListener(this.mOnClickListener);
			mVInvest = findViewById(R.id.invest);
			// Invest is shown only when the room has an acId other than "0".
			showInvest(mRoomBean.acId != null && !"0".equals(mRoomBean.acId));
			mVMicJoin1 = findViewById(R.id.mic_join);
			mVGift2 = findViewById(R.id.gift2);
			mVZan = findViewById(R.id.zan);
			mVFocus = findViewById(R.id.focus_icon);
			mDivergeView = (DivergeView) findViewById(R.id.zan_effects);
			mVLstChat = (MsgListView)findViewById(R.id.listview_chat);
			checkMsgListParamForOrientation();
			mAdapterChat = new MsgAdapter(this);
			mVLstChat.setMsgTouchListener(this.mMsgTouchListener);

			mVImgHead = (ImageView)findViewById(R.id.head);
			mVTxtNickName = (TextView) findViewById(R.id.nickname);
			mVTxtCounts = (TextView) findViewById(R.id.counts);
			
			// Looked up only in portrait; in landscape this field stays null.
			if(currentOrientation == OrientationType.PORTRAIT){
				tv_room_good_count = (TextView) findViewById(R.id.tv_room_good_count);
			}

			//贡献值
			mVTxtTicketCount = (TextView) findViewById(R.id.ticket_count);
			mVTicketCountParent = findViewById(R.id.ticket_count_parent);
			
			mVInviteParent = findViewById(R.id.mic_invite_parent);
			mVInviteAgree = findViewById(R.id.mic_invite_accept);
			mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
			mVInvitePrompt = (TextView)findViewById(R.id.mic_invite_prompt);

			mVInviteParent.setVisibility(View.GONE);
			mVInviteAgree.setSelected(true);
			mVInviteRefuse.setSelected(false);
			
			mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);
			
			// Tapping anywhere on the root brings the faded chat back to full opacity.
			mVRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshAlpha();
				}
			});
			mVImgHead.setOnClickListener(this.mOnClickListener);
			mVCamera.setOnClickListener(this.mOnClickListener);
			mVMore.setOnClickListener(this.mOnClickListener);
			mVMirror.setOnClickListener(this.mOnClickListener);
			mVMsg.setOnClickListener(this.mOnClickListener);
			mVMicJoin1.setOnClickListener(this.mOnClickListener);
			mVGift2.setOnClickListener(this.mOnClickListener);
			mVGift.setOnClickListener(this.mOnClickListener);
			mVInviteAgree.setOnClickListener(this.mOnClickListener);
			mVInviteRefuse.setOnClickListener(this.mOnClickListener);
			mVShare.setOnClickListener(this.mOnClickListener);
			mVClose.setOnClickListener(this.mOnClickListener);
			mVCloseMicing.setOnClickListener(this.mOnClickListener);
			mVZan.setOnClickListener(this.mOnClickListener);
			mVInvest.setOnClickListener(this.mOnClickListener);
			mVFocus.setOnClickListener(this.mOnClickListener);

			mVTicketCountParent.setOnClickListener(this.mOnClickListener);

			mVLstChat.setAdapter(mAdapterChat);
			mVLstChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					refreshAlpha();
				}
			});
			mVLstChat.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					refreshAlpha();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			// Fades the chat to 0.2 over 1.5 s. The end listener sets the same alpha on the view
			// and clears the animation, so the faded look stays without a running animation.
			mAnimationDown = new AlphaAnimation(1, 0.2f);
			mAnimationDown.setDuration(3 * 500);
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
			
			// 直播
			VideoPlayerRecordRoom player = new VideoPlayerRecordRoom(this, mPlayerListener,true,mPlayerSmallWidth,mPlayerSmallHeight,currentOrientation);
			mTagCur = "" + mRoomBean.id;
			player.setTag("" + mRoomBean.id);
			player.setTagObj(mRoomBean);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addViewPlayer(player.mVRoot, params);
			player.mVRoot.setClickable(false);
			player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
			player.mVFullScreen.setVisibility(View.GONE);
			
			mPlayers.put("" + mRoomBean.id, player);
			
			// The room image covers the video until the player listener's onStarted hides it.
			player.mVImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mRoomBean.image, player.mVImg);
			
			player.mVtxt.setText("主播");
			player.mVtxt.setVisibility(View.GONE);
			
			// ---
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo == null) {
				userInfo = new UserInfo();
				userInfo.id = "0";
				userInfo.nickname = getString(R.string.liveroom_need_login);
			}
			try {
				Long.valueOf(userInfo.id);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 聊天部分
			mRoomMsgHandler = RoomMsgHandler.getInstance();
			mRoomMsgHandler.setRoomBean(this.mRoomBean);
			
			createVisitorList();
			checkFocus();

			// ----------
			mVTxtNickName.setText(mRoomBean.anchorName);
			// With no head URL, one is built from the anchor id.
			if(TextUtils.isEmpty(this.mRoomBean.head)){
				this.mRoomBean.head = Urls.getBCSHeaderUrl(this.mRoomBean.id+"");
			}
			ImageLoader.getInstance().displayImage(this.mRoomBean.head,
					mVImgHead, Options.getChartHeaderOptions());
			
			// Without a stream URL, getDetail fetches the room first and then plays; otherwise
			// playback and the sales counter start at once.
			if (TextUtils.isEmpty(mRoomBean.url)) {
				getDetail();
			} else {
				tryPlay();
				refreshTotalSells();
			}
			
			mAnimationCtrlShow = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_in);
			mAnimationCtrlGone = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_out);
			mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
			mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);
			
			new GestureProcess(mVRoot, mGestureListener, false);
			
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			// First check after 1 s, then once every second, for the chat fade.
			mTimerAlpha = new Timer();
			mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
			Log.i(TAG, "onCreate, end");
			initSeek();
			// Announces entry into the replay; onDestroy posts the matching exit event.
			EventBus.getDefault().post(new EventAction(null, "e_message_enter_replay"));
		}
	}

	/**
	 * Wires the replay controls: date, play count, play-count report, seek bar and play/pause. A
	 * room id of 0 hides the gift button and sends no play-count report.
	 */
	private void initSeek(){
		TextView tv_record_date= (TextView) findViewById(R.id.tv_record_date);

		//设置直播日期
		tv_record_date.setText(DateUtil.convertLongDate2(mRoomBean.utc));
		showPlayCount();
		if(mRoomBean.id == 0){
			mVGift.setVisibility(View.GONE);
		}else {
			//统计过一次播放次数，无论上一次观看有没有看完。
			recordCount();
		}



		rl_record = (RelativeLayout) findViewById(R.id.rl_record);
		mSkbV = (SeekBar) findViewById(R.id.player_ctrl_bottom_seek);
		// The max stays 0 until the first onTimeChange sets it from the duration.
		mSkbV.setMax(0);
		mSkbV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek the full-screen player, passing the bar's value in
				// seconds; updates from onTimeChange are ignored.
				if (fromUser) {
					VideoPlayerRecordRoom playerCur = mPlayers.get(mTagCur);
					if (playerCur != null) {
						//拖动进度条 seekto;
						playerCur.seekTo(progress);
					}
				}
			}
		});
		mVImgPlayPause = (ImageView)findViewById(R.id.player_ctrl_bottom_playpause);
		mVImgPlayPause.setClickable(true);
		mVImgPlayPause.setOnClickListener(this.mOnClickListener);

		mVTxtCur = (TextView)findViewById(R.id.player_ctrl_bottom_cur);
		mVTxtDur = (TextView)findViewById(R.id.player_ctrl_bottom_dur);
	}

	private void dismisAllPop(){
		dissmissMicListPop();
		dissmissContriButionPopWindow();
		dismissVisitorPopWindow();
		dismissInput();
		dismissCameraPopWindow();
		dismissInvistPopWindow();
		disMissGiftPopWindow();
		dismissLiveOverPopWindow();
	}
	
	/**
	 * Leaves the room, hides the bottom bars, sales and share controls, closes popups and shows
	 * the live-over popup.
	 */
	private void liveOver() {
		if (mRoomMsgHandler != null) {
			mRoomMsgHandler.exitRoom();
		}
		micListShowOtherGone(true);
		mVTicketCountParent.setVisibility(View.GONE);
		mVParentShare.setVisibility(View.GONE);
		mVParent1.setVisibility(View.GONE);
		mVParent2.setVisibility(View.GONE);
		mVClose.setVisibility(View.VISIBLE);
		mVCloseMicing.setVisibility(View.GONE);
		mVCloseParent.setVisibility(View.GONE);
		dismisAllPop();
		showLiveOverPopWindow();
	}

	
	
	/**
	 * 获取麦列表
	 */
	private void initMicList() {
		LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id,
				new VolleyRequest.IVolleyResListener<MicModel>() {
					@Override
					public void onSuccess(MicModel result) {
						if (null != result && null != result.result
								&& result.result.size() > 0 && mRunning) {
							List<UserInfo> lists = new ArrayList<UserInfo>();
							for(MicModel.Entry bean : result.result){
								UserInfo userInfo = new UserInfo();
								userInfo.nickname = bean.nickname;
								userInfo.photo = bean.photo;
								userInfo.id = bean.id + "";
								lists.add(userInfo);
							}

							mRoomMsgHandler.setMicList(lists);
							checkMicList();
						}
					}

					@Override
					public void onError() {

					}
				});
	}

	/**
	 * Starts the anchor's stream. Any exception, such as a missing anchor player, is swallowed.
	 */
	private void tryPlay(){
		try {
			VideoPlayerRecordRoom player = mPlayers.get("" + mRoomBean.id);
			player.startPlay(mRoomBean.url);
		} catch (Exception e) {
		}
	}
	
	private void getDetail() {
		RoomDataUtils.getRoomDetail(
				String.valueOf(mRoomBean.id),
				new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
					@Override
					public void onSuccess(ShowDetailModelBCS res) {
						if (mRunning) {
							// Read before the bean may be replaced, so playback begins only when
							// the original bean had no URL.
							boolean needplay = TextUtils.isEmpty(mRoomBean.url);
							if (res != null && res.result != null) {
								// ---
								// 这里修改了房间信息
								if (TextUtils.isEmpty(mRoomBean.url)) {
									VideoPlayerRecordRoom player = mPlayers.get("" + mRoomBean.id);
									if (player != null) {
										ImageLoader.getInstance().displayImage(
												mRoomBean.image, player.mVImg);
									}
								}
								
								// 更新roombean
								RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);
								// A room that is no longer live stops here, without playing and
								// without replacing the bean.
								if (!roomBean.isLive) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
										}
									});
									return;
								}
								
								roomBean.focused = mRoomBean.focused;
								roomBean.onlineCount = mRoomBean.onlineCount;
								mRoomBean = roomBean;
								
								mRoomMsgHandler.setRoomBean(mRoomBean);

								// 是否为投票房间
								if (mRoomBean.acId != null && !"0".equals(mRoomBean.acId)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showInvest(true);
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showInvest(false);
										}
									});
								}

							}
							// Posted to the UI thread after any bean update, so the follow check
							// and counts use the newest data.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkAchor();
									showOnLineCount();
									if (needplay) {
										tryPlay();
										refreshTotalSells();
									}
								}
							});
							
						}
					}

					@Override
					public void onError() {
						// do nothing
					}
				});
	}
	
	/**
	 * Loads the six heart bitmaps on first use. The end point is the top centre of the heart view
	 * from its measured width, so it is 0 if the view has not yet been measured.
	 */
	private void checkZanInit() {
		if (mListZanZmp == null) {
			mRandomZan = new Random();

			mListZanZmp = new ArrayList<Bitmap>();

			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan1, null))
					.getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan2, null))
					.getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan3, null))
					.getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan4, null))
					.getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan5, null))
					.getBitmap());
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
					R.drawable.ic_hengping_dianzan6, null))
					.getBitmap());
			mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth()/2, 0));
			mDivergeView.setDivergeViewProvider(new Provider());

		}
	}
	
	/**
	 * Tears down first, then asks the show list to refresh before the activity closes.
	 */
	@Override
	public void finish() {
		exit();
		EventBus.getDefault().post(new EventAction(null, 
				"e_message_refresh_show_list"));
		super.finish();
	}
	private void refreshMics() {
		checkMicList();
	}

	/**
	 * Caps the screen at three players: the anchor plus two small windows.
	 */
	private boolean canAddPlayer() {
		boolean result = true;
		if (mPlayers.size() >= 3) {
			Log.i(TAG,"canAddPlayer, player.size == "+mPlayers.size());
			result = false;
		}
		return result;
	}

	/**
	 * Handles the answer to a mic invite. It cancels the pending auto-refusal and restores the top
	 * bar first; then it refuses when the screen is full, or, on agreement, adds the user's own
	 * small window (when no recorder exists yet) and switches to mic-connected controls before
	 * calling micDown.
	 */
	private void micAgree(boolean agree) {
		SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
		
		mVInviteParent.setVisibility(View.GONE);
		mVCloseMicing.setVisibility(View.GONE);
		mVParent1.setVisibility(View.VISIBLE);
		mVParent2.setVisibility(View.GONE);
		mVClose.setVisibility(View.VISIBLE);
		mVTopInfo.setVisibility(View.VISIBLE);

		if (agree && !canAddPlayer()) {
			SWToast.getToast().toast(R.string.liveroom_join_max, true);
			micRefuse(this.mRoomBean.id, this.mRoomMsgHandler.getUserId());
		}else if(agree){
			// 隐藏各种弹出窗口
			dismisAllPop();
			if( mWlRecord == null ){

			VideoPlayerRecordRoom player = new VideoPlayerRecordRoom(
					(Activity) mContext, mPlayerListener,false,mPlayerSmallWidth,mPlayerSmallHeight,currentOrientation);
			player.mVtxt.setText(mRoomMsgHandler.getUserName());
			player.mVtxt.setVisibility(View.VISIBLE);
			player.setTag("" + mRoomMsgHandler.getUserId());
			player.setTagObj(mRoomBean);
			mPlayers.put("" + mRoomMsgHandler.getUserId(), player);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mPlayerSmallWidth,
					mPlayerSmallHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = mPlayerVerticalMargin;
			params.rightMargin = mPlayerHorizontalMargin;
			// The map already holds the new window, so a size of 3 puts it in the upper slot.
			if (mPlayers.size() == 3) {
				params.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
			}
			if(mWlRecord != null && mWlRecord.isMirror()){
				mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
			}else{
				mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
			}

			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.VISIBLE);
			mVClose.setVisibility(View.GONE);
			mVCloseMicing.setVisibility(View.VISIBLE);
			
			addViewPlayer(player.mVRoot, params);
			player.mVRoot.setClickable(true);
			player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
			player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
			player.mVFullScreen.setVisibility(View.VISIBLE);
			player.mVRoot.bringToFront();


			
			// 更新房间信息
			mRoomMsgHandler.setMicConnected(true);
			mRoomMsgHandler.setIsMicing(true);
			mDivergeView.bringToFront();
			}


			// 关闭底部
			dismissCameraPopWindow();

			micDown(mRoomMsgHandler.getRoomBean().id,mRoomMsgHandler.getUserId());
		} else {
			micRefuse(this.mRoomBean.id, this.mRoomMsgHandler.getUserId());
		}
	}

	/**
	 * The server reply is not acted on either way.
	 */
	private void micRefuse(long zbId, long yhid) {
		LiveRoomUtil.micRefuse(zbId, yhid, new VolleyRequest.IVolleyResListener<MicStatusBean>() {
					@Override
					public void onSuccess(MicStatusBean obj) {
						if(null!=obj && obj.retcode == 0){
							
						}
					}

					@Override
					public void onError() {

					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the live-over popup shows, back closes it and leaves; break skips super, so
			// the result stays true. Otherwise popups close, close() runs, and the case falls
			// through to super.onKeyDown.
			if (mKeyUp) {
				if(liveOverIsShowing()){
					dismissLiveOverPopWindow();
					exit();
					finish();
					break;
				}else{
					dissmissMicListPop();
					dissmissContriButionPopWindow();
					dismissVisitorPopWindow();
					dismissInvistPopWindow();
					disMissGiftPopWindow();
					dismissCameraPopWindow();
					close();
				}
			}
			mKeyUp = false;
			// fall through

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mKeyUp = true;
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * true hides the bottom bars and replay controls while a popup is open. false restores them,
	 * choosing the normal or mic-connected set by whether a recorder exists and showing invest
	 * only when isShowInvest is set.
	 */
	protected void micListShowOtherGone(boolean isGone) {
		if(isGone){
			mVCloseParent.setVisibility(View.GONE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
			rl_record.setVisibility(View.GONE);
		}else{
			if(this.mWlRecord == null){
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			}else{
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			rl_record.setVisibility(View.VISIBLE);
			mVCloseParent.setVisibility(View.VISIBLE);
			if(this.isShowInvest){
				mVInvest.setVisibility(View.VISIBLE);
			}else{
				mVInvest.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Like micListShowOtherGone, but the close bar stays visible in both states and the replay
	 * controls are left alone.
	 */
	private void onLineListShowOtherGone(boolean isGone) {
		if(isGone){
			mVCloseParent.setVisibility(View.VISIBLE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		}else{
			mVCloseParent.setVisibility(View.VISIBLE);
			if(this.mWlRecord == null){
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			}else{
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			if(this.isShowInvest){
				mVInvest.setVisibility(View.VISIBLE);
			}else{
				mVInvest.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * With a recorder, shows a progress dialog, then after 1.5 s on the toast handler's thread
	 * destroys the recorder and leaves. Without one, it leaves at once. The spawned thread only
	 * posts the delayed task.
	 */
	private void close() {
		if(mWlRecord!=null){
			//等待
			if (mLoadingClosing == null) {
				mLoadingClosing = DialogProgress.create(mContext, "正在断开连麦", false, false, 0, null);
				mLoadingClosing.setCancelable(false);
				mLoadingClosing.setCanceledOnTouchOutside(false);
			}
			mLoadingClosing.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					SWToast.getToast().getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mLoadingClosing != null) {
								mLoadingClosing.dismiss();
							}
							if (mWlRecord != null) {
								mWlRecord.destroy();
								mWlRecord = null;
							}
							exit();
							finish();
						}
					}, 1500);
				}
			}).start();
		}else{
			exit();
			finish();
		}
	}

	/**
	 * Confirming runs the same close path as the close button.
	 */
	private void showCloseDialog() {
		if (mDialogClose == null) {
			mDialogClose = DialogPromptWhite.create(
					mContext, 
					getString(R.string.weilive_close_title), 
					getString(R.string.weilive_close_msg), 
					new DialogPromptWhite.DialogClickListener() {
				@Override
				public void click(boolean yes) {
					if (yes) {
						close();
					}
				}
			}, false);
			mDialogClose.setYesBtnTextColor(0xff097BED);
			mDialogClose.setNoBtnTextColor(0xff097BED);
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
	 * Confirming opens the recharge screen.
	 */
	private void showBalancePopWindow() {
		if (mDialogBalance == null) {
			mDialogBalance = DialogPromptWhite.create(
					mContext, 
					"", 
					getString(R.string.liveroom_danmu_fail_balance_not_enough), 
					new DialogPromptWhite.DialogClickListener() {
				@Override
				public void click(boolean yes) {
					if (yes) {
						JumpMethod.jumpToRechargeStar(ActivityRecordRoomBase.this.mContext);
					}
				}
			}, false);
			mDialogBalance.setCanceledOnTouchOutside(false);
			mDialogBalance.setYesBtnText(getString(R.string.st_hmm_text4258));
			mDialogBalance.setNoBtnText(getString(R.string.st_hmm_text4259));
			mDialogBalance.setYesBtnTextColor(0xff097BED);
			mDialogBalance.setNoBtnTextColor(0xff097BED);
		}
		mDialogBalance.show();
	}
	
	private void addViewPlayer(View view, RelativeLayout.LayoutParams params) {
		if (view != null && params != null) {
			mVRelToAdd.addView(view, params);
		}
	}
	
	private void removeView(View view) {
		if (view != null) {
			mVRelToAdd.removeView(view);
		}
	}
	
	/**
	 * Treats null and the literal text "null" the same and returns an empty string for both.
	 */
	public static String parseNull(String str) {
		if (str == null || str.equals("null")) {
			str = "";
		}
		return str;
	}
	
	/**
	 * Guarded by mRunning, so the cleanup runs once even though close, finish, onDestroy and the
	 * back key all call it. The speaker toggle and the audio mode above the guard run on every call.
	 */
	private void exit() {
		Tools.setMicSpeakerOnOff(this,false);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		if (mRunning) {
			mRunning = false;

			// Later exit() calls skip this block, so timers are cancelled and every player is
			// destroyed at most once. The players stay in the map.
			dismisAllPop();
			if(mRoomMsgHandler!=null){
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
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						mPlayers.get(iterators.next()).onDestroy();
					}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Players pause before super.onPause and resume before super.onResume, which also turns
		// the speaker back on after exit() turned it off.
		synchronized (mPlayers) {
			Set<String> sets = mPlayers.keySet();
			if (sets != null && sets.size() > 0) {
				Iterator<String> iterators = sets.iterator();
				while (iterators.hasNext()) {
					mPlayers.get(iterators.next()).onPause();
				}
			}
		}
		
		super.onPause();

		if(refreshDataView != null){
			refreshDataView.pause();
		}
	}

	@Override
	protected void onResume() {
		synchronized (mPlayers) {
			Set<String> sets = mPlayers.keySet();
			if (sets != null && sets.size() > 0) {
				Iterator<String> iterators = sets.iterator();
				while (iterators.hasNext()) {
					mPlayers.get(iterators.next()).onResume();
				}
			}
		}
		
		super.onResume();
		if(refreshDataView != null){
			refreshDataView.resume();
		}
		Tools.setMicSpeakerOnOff(this,true);
	}

	@Override
	protected void onDestroy() {
		// exit() may already have run from finish(); the guard makes this call cheap.
		exit();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().post(new EventAction(null, "e_message_exit_replay"));
	}

	/**
	 * The count argument is not used; the subclass's showOnLineCount reads its own source.
	 */
	private void onlineCountChange(int onLineCount) {
		showOnLineCount();
	}

	public void showPlayCount() {
		showOnLineCount();
	}

	
	/**
	 * 判断是否 已关注
	 */
	public void checkAchor() {
		this.checkFocus();
	}
	
	/**
	 * Trims from the front, so 503 entries lose their 3 oldest. It then scrolls to the newest and
	 * restores full opacity.
	 */
	private void msgRefresh() {
		while (mListPublic.size() > MSG_MAX_COUNT) {
			mListPublic.remove(0);
		}
		mAdapterChat.notifyDataSetChanged(mListPublic);
		mVLstChat.setSelection(mListPublic.size() - 1);
		
		refreshAlpha();
	}
	
	/**
	 * Throttled to once per 100 ms. If the list was faded, it cancels the fade, sets alpha to 1,
	 * and repeats that 200 ms later while still running. mAlphaNeedDown is false during the reset
	 * and true again afterwards.
	 */
	private void refreshAlpha() {
		if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {
			mAlphaNeedDown = false;
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			if (mAlphaDowning) {
				mAlphaDowning = false;
				
				mVLstChat.clearAnimation();
				mVLstChat.setAlpha(1f);
				
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mRunning) {
							mVLstChat.clearAnimation();
							mVLstChat.setAlpha(1f);
						}
					}
				}, 200);
			}
			mAlphaNeedDown = true;
		}
	}
	
	/**
	 * Called from the timer thread. The flags change there, and the animation is started on the UI
	 * thread.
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
	
	private void setColorsChatPrivate(List<MsgBeanChat> list) {
		if (list != null && list.size() > 0) {
			for (MsgBeanChat bean : list) {
				bean.bgResId = R.drawable.transparent;
				bean.textcolorResId1 = R.color.msg_text_color_1000;
				bean.textcolorResId2 = R.color.msg_text_color_1001;
			}
		}
	}
	
	private void setColorsChatPublic(List<MsgBeanChat> list) {
		if (list != null && list.size() > 0) {
			for (MsgBeanChat bean : list) {
				setResPublic(bean);
			}
		}
	}
	
	private void setColorsGuestCome(List<MsgBeanGuestCome> list) {
		if (list != null && list.size() > 0) {
			for (MsgBeanGuestCome bean : list) {
				setResCome(bean);
			}
		}
	}
	
	/**
	 * Expects exactly three entries: background, then first text colour, then second text colour.
	 */
	private void setRes(SendObj send, int[] res) {
		send.bgResId = res[0];
		send.textcolorResId1 = res[1];
		send.textcolorResId2 = res[2];
	}
	
	private void setResPublic(MsgBeanChat bean) {
		if (bean != null) {
			int[] res = new int[]{R.drawable.transparent,
					R.color.msg_text_color_1000,
					R.color.msg_text_color_1001};
			setRes(bean, res);
		}
	}
	
	/**
	 * Arrival lines share the public chat background and first colour but use a different second
	 * colour.
	 */
	private void setResCome(MsgBeanGuestCome bean) {
		if (bean != null) {
			int[] res = new int[]{R.drawable.transparent,
					R.color.msg_text_color_1000,
					R.color.msg_text_color_1003};
			setRes(bean, res);
		}
	}
	
	/**
	 * Destroys, unparents and unmaps each tagged player; every tag must be present in the map.
	 * When the tag is the local user, the recorder is destroyed, the normal controls come back and
	 * the mic-connected flag is cleared first.
	 */
	private void destroyPlayers(List<String> list) {
		if (list != null && list.size() > 0) {
			// 去掉播放器
			synchronized (mPlayers) {
				for (String tag : list) {
					// 更新状态
					if(("" + mRoomMsgHandler.getUserId()).equals(tag)){
						if(mWlRecord!=null){
							mWlRecord.destroy();
							mWlRecord = null;
							mRoomMsgHandler.setIsMicing(false);
						}
						mVParent2.setVisibility(View.GONE);
						mVParent1.setVisibility(View.VISIBLE);
						mVClose.setVisibility(View.VISIBLE);
						mVCloseMicing.setVisibility(View.GONE);
						mRoomMsgHandler.setMicConnected(false);
						SWToast.getToast().toast(R.string.liveroom_mic_exit, false);
					}					
					mPlayers.get(tag).onDestroy();
					removeView(mPlayers.get(tag).mVRoot);
					mPlayers.remove(tag);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void checkFocus(boolean focus) {
		if(!focus){
			mVFocus.setVisibility(View.GONE);
		}else{
			mVFocus.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Skipped in the user's own room. Retcode 0 shows the follow icon unless the viewer is the
	 * anchor; any other retcode hides it. Replies that arrive after finishing are ignored.
	 */
	protected void checkFocus() {
		// 直播自己的房间不判断
		if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
			return;
		}

		if(UserManager.getInstance().getUserInfo()!=null){

			UserUtilVolley.checkIsFocus(UserManager.getInstance().getUserInfo().id, mRoomBean.id + "", mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
				@Override
				public void onSuccess(BaseResultSZ o) {
					if (isFinishing()) {
						return;
					}
					if (o != null) {
						if (o.retcode == 0) {

							String userId = "";
							if ( UserManager.getInstance().getUserInfo() != null)
								userId = UserManager.getInstance()
										.getUserInfo().id;

							if (!userId.equals(String.valueOf(mRoomBean.id))) {
								mVFocus.setVisibility(View.VISIBLE);
							}
						} else {
							mVFocus.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onError() {
				}
			});
		}


	}

	/**
	 * Fills the two animation slots from the head of the queue; animFinish calls this again to
	 * pull the next item. For example, three queued items with both slots idle start the first two
	 * and leave one waiting.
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
				if (!mGiftAnim2.isShowing()) {
					mGiftAnim2.show(mListPushShow.get(0));
					if (mListPushShow.size() > 0) {
						mListPushShow.remove(0);
					}
				}
			}
		}
	}
	
	/**
	 * Likes in one's own room are ignored. A like more than 220 ms after the last shows one random
	 * heart. A faster like builds a strategy array whose length is the first entry of mStrategy,
	 * which is 1. Each like is also reported and counted locally.
	 */
	private void zan() {
		//如果是自己的播放信息，直接返回，不让点赞。
		if(mRoomBean.id == UserManager.getInstance().getUserId()){
			return;
		}

		checkZanInit();
		int zmpCount = mListZanZmp.size();
		if(zmpCount == 0){
			return;
		}
		if (System.currentTimeMillis() - mUtcMsZan > 220) {
			int index = mRandomZan.nextInt(zmpCount);
			mDivergeView.setDiverges(index);
		} else {
			int [] mStrategy = new int[]{1,2,1,1,1};
			Object[] strategy = new Object[mStrategy[0]];
			for(int i = 0;i < strategy.length;i++){
				int index = mRandomZan.nextInt(zmpCount);
				strategy[i]=index;
			}
			mDivergeView.setDiverges(strategy);
		}
		mUtcMsZan = System.currentTimeMillis();
		mDivergeView.start();
		setGoodCount();

	}

	/**
	 * Maps the Integer index chosen in zan() or ZanTimerTask to a heart bitmap. When the list is
	 * null it falls back to the first heart.
	 */
	private class Provider implements DivergeView.DivergeViewProvider {

		@Override
		public Bitmap getBitmap(Object obj) {
			if(mListZanZmp != null) {
				return mListZanZmp.get((Integer) obj);
			}
			else {
				return ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
						R.drawable.ic_hengping_dianzan1, null))
						.getBitmap();
			}
		}

	}

	private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {
		@Override
		public void animFinish(GiftAnim anim) {
			checkPushShowBean();
		}
	};

	/**
	 * A single tap counts as a like; double taps, finger lifts and moves restore chat opacity.
	 */
	private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {
		@Override
		public void click() {
			zan();
		}

		@Override
		public void clickDouble() {
			refreshAlpha();
		}

		@Override
		public void fingerUp() {
			refreshAlpha();
		}

		@Override
		public void zoom(float percent) {
		}

		@Override
		public void horizontal(float percent) {
		}

		@Override
		public void verticalLeft(float percent) {
		}

		@Override
		public void verticalRight(float percent) {
		}


		@Override
		public void fingerUpHorizontal(long utcMsDown, float percent) {
			Log.i("aniani", "fingerUpHorizontal, "+(long)(System.currentTimeMillis()-utcMsDown)+", "+percent);
			// Only swipes finished within 2 s count: a percent above 40 shows the controls, and
			// one below -40 hides them.
			if ((long)(System.currentTimeMillis()-utcMsDown) < 2000) {
				if (percent > 40) {
					showCtrl();
				} else if (percent < -40) {
					goneCtrl();
				}
			}
		}

		@Override
		public void fingerUpVerticalLeft(long utcMsDown, float percent) {
		}

		@Override
		public void fingerUpVerticalRight(long utcMsDown, float percent) {
		}

		@Override
		public void move(float rawX, float downX, float rawY, float downY) {
			refreshAlpha();
		}
	};

	/**
	 * The panel is set INVISIBLE before its slide-in starts; the animation listener makes it
	 * VISIBLE as the animation begins and again when it ends.
	 */
	private void showCtrl() {
		mVShowCtrl.setVisibility(View.GONE);
		Log.i("aniani", "showCtrl, "+(mVRootCtrl.getVisibility()==View.GONE));
		if (mVRootCtrl.getVisibility() == View.GONE) {
			mVRootCtrl.setVisibility(View.INVISIBLE);
			mVRootCtrl.startAnimation(mAnimationCtrlShow);
		}
	}

	/**
	 * Acts only on a visible panel. The end listener sets it GONE and brings back the
	 * show-controls button.
	 */
	private void goneCtrl() {
		Log.i("aniani", "goneCtrl, "+(mVRootCtrl.getVisibility()==View.VISIBLE));
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}
	}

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

	/**
	 * The new RefreshDataView reports back through setTotalSells on this activity.
	 */
	private void refreshTotalSells() {
		refreshDataView = new RefreshDataView(mContext,mRoomBean.id,mRoomBean.utc,this);
	}

	/**
	 * EventBus delivers these on the main thread because of the method name. Tags are matched
	 * ignoring case.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (refreshDataView != null){
				refreshDataView.refresh();
			}
		}

		if ("e_message_refresh_balance_star".equalsIgnoreCase(actiontag.getMessageTag())) {
			refreshGiftPopWindow();
		}

		if ("e_message_refresh_focus_status".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!isFinishing()){
				refreshContriButionData();
			}
		}
	}

	@Override
	public void setTotalSells(String sells) {
		// Empty text leaves the counter as it is.
		if (!TextUtils.isEmpty(sells) && mVTxtTicketCount != null){
			mVTxtTicketCount.setText(sells);
		}
	}

	/**
	 * Stores the flag that micListShowOtherGone and onLineListShowOtherGone read when restoring
	 * the bottom bar.
	 */
	public void showInvest(boolean isshowinvest){
		if(isshowinvest){
			isShowInvest = true;
			mVInvest.setVisibility(View.VISIBLE);
		}else{
			isShowInvest = false;
			mVInvest.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on mTimerZan's thread and shows one random heart per run, doing nothing once exit() has
	 * cleared mRunning.
	 */
	private class ZanTimerTask extends TimerTask {
		private int number = 1;
		public ZanTimerTask(int number) {
			if (number > 1) {
				this.number = number;
			}
		}

		@Override
		public void run() {
			if (mRunning) {
				checkZanInit();
				Object[] strategy = new Object[]{mRandomZan.nextInt(mListZanZmp.size())};
				mDivergeView.setDiverges(strategy);
				mDivergeView.start();
			}
		}
	}

	/**
	 * Reports one play of this replay; the reply is not used.
	 */
	private void recordCount(){
		ShowDataUtilsVolley.recordCount(mRoomBean.id,mRoomBean.utc,mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ o) {
			}

			@Override
			public void onError() {
			}
		});
	}

	private void focusTo(long userid,long anchorId){
		LiveRoomUtil.focusTo(userid,anchorId,null);
	}

	private void micDown(long anchorUserId,long userid){
		LiveRoomUtil.micDown(anchorUserId,userid,null);
	}

	/**
	 * When the server answers with a non-zero retcode while recording continues, the mic-connected
	 * close button comes back and a failure toast appears.
	 */
	private void micBreak(long anchorUserId,long userid) {
		LiveRoomUtil.micBreak(anchorUserId, userid, new VolleyRequest.IVolleyResListener<MicStatusBean>() {
			@Override
			public void onSuccess(MicStatusBean bean) {
				if (null != bean && bean.retcode != 0 && mRunning && mWlRecord != null) {
					mVClose.setVisibility(View.GONE);
					mVCloseMicing.setVisibility(View.VISIBLE);
					SWToast.getToast().toast(R.string.weilive_mic_break_fail, true);
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Retries every 400 ms after a network error or a non-zero retcode, until the server accepts
	 * or the activity is finishing.
	 */
	private void micAgree(long invitorId,long uid){
		if (isFinishing()) {
			return;
		}
		LiveRoomUtil.micAgree(invitorId,uid,new VolleyRequest.IVolleyResListener<MicStatusBean>() {
			@Override
			public void onSuccess(MicStatusBean bean) {
				if (isFinishing()) {
					return;
				}
				if(null==bean || bean.retcode !=0){
					SWToast.getToast().getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
						}
					}, 400);
				}
			}

			@Override
			public void onError() {
				if (isFinishing()) {
					return;
				}
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
					}
				}, 400);
			}
		});
	}
	/**
	 * Reports the like to the server, whose count is only logged, and raises the local zanCount
	 * right away without waiting for the reply.
	 */
	private void setGoodCount(){
		if (isFinishing()) {
			return;
		}
		LiveRoomUtil.recordPraise(String.valueOf(mRoomBean.id), mRoomBean.utc,this
				, new VolleyRequest.IVolleyResListener<RecordPraiseModel>() {
					@Override
					public void onSuccess(RecordPraiseModel o) {
						long count = 0;

						if (o != null)
							count = o.goodCount;

						StarLog.e("点赞数=" + count);
					}

					@Override
					public void onError() {
	                //doNothing
					}
				}
		);

		mRoomBean.zanCount = mRoomBean.zanCount + 1;
		showOnLineCount();
	}

	/**
	 * Opens the private-letter popup for the given room bean.
	 */
	UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter = new UserCtrlFromPrivaterLetter() {
		@Override
		public void showPrivateLetter(RoomBean bean) {
			showPrivateLetterPopWindow2(true, bean);
		}
	};


}
