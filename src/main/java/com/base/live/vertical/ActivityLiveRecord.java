/*
 * Runs the broadcaster's side of a portrait live room: it captures and pushes the camera stream,
 * shows room chat, gifts and likes, and manages co-streaming guests. onCreate builds the views,
 * puts the camera preview in a full-screen player keyed by the user's own id, and asks
 * RoomMsgHandler to enter the room. mMsgCallback.enterRoom then opens the mic list, fetches the
 * push URL for WlRecordBeauty and loads the current mic list. When the encoder reports that upload
 * has started, the broadcast is announced to the server. Room messages arrive through mMsgCallback
 * and fill the chat list (mListPublic), the gift queue (mListPushShow), the like animations and
 * the guest players in mPlayers. mRunning is the shared stop flag: exit() clears it once, and that
 * ends the background threads, timers and ticks.
 */
package com.base.live.vertical;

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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/**
 * Implements OnRefreshDataListener so that the RefreshDataView created in refreshTotalSells can
 * push the running sales total into setTotalSells.
 */
public class ActivityLiveRecord extends ActivityBase implements RefreshDataView.OnRefreshDataListener {

	private static final String TAG = "ActivityLiveRecord";
    /**
     * Intent extra key for the serialized RoomBean; onCreate shows a toast and finishes at once
     * when the extra is missing.
     */
    public static final String ROOMBEAN = "roombean";
	/** 最大消息数量 */
	private static final int MSG_MAX_COUNT = 400;
	/** 两次网络中断提示的最小间隔（毫秒） */
	private static final long NET_BROKEN_PROMPT_UTC = 1 * 60 * 1000;
	/** 断开时间大于该值，则网络中断提示框 */
	private static final int NET_BROKEN_PROMPT_MIN = 10;
	/** 计时的最大时长（30天，毫秒） */
	private static final long TIME_RECORD_MAX = 2592000000L;
	//
	private WlRecordBeauty mWlRecord = null;
	/**
	 * Encoder frame size and bitrate passed to the WlRecordBeauty constructor in onCreate; the
	 * preview view itself still fills its player container.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_BITRATE = 700000;
	/** 预览区域，上方播放器 */
	private Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();
	//
	private boolean mRunning = true;
	/**
	 * Set by the replay enter/exit events; while true, the phone ringing and idle events leave the
	 * players alone, because replay has already stopped them.
	 */
	private boolean mPlayingVod = false;// 是否正在播放VOD（录播的点播回看）

	/** 上一次网络中断提示的时间 */
	private long mUtcMsNetBrokenPrompt = 0;

	private View mVRoot = null;
	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	private TextView mVTxtCounts = null;
	private TextView mVTxtTicketCount = null;
	private View mVTicketCountParent = null;
	private MsgListView mVLstChat = null;
	private RelativeLayout mVRelToAdd = null;// 播放器父控件
	private View mVRootCtrl = null;
	private View mVClose = null;// 关闭按钮
	private View mVParentShare = null;
	private View mVParent1 = null;
	private View mVMore = null;
	private View mVCamera = null;
	private View mVMsg = null;
	private View mVShare = null;
	private View mVShowCtrl = null;
	private View mVMicJoin = null;// 连麦按钮
	private View mVTopInfo = null;// 主播头像、名称、粉丝数等所在的控件
	private View mVInviteParent = null;// 嘉宾邀请你连麦时，组合控件
	private View mVInviteAgree = null;
	private View mVInviteRefuse = null;
	private TextView mVInvitePrompt = null;
	//
	private View mVTimeParent = null;
	private View mVTimeDot = null;
	private TextView mVTxtTimeCount = null;
	private TextView mVTxtTimeSystem = null;
	//
	private UserCtrl mUserCtrl = null;
	private ContributionListCtrl mContributionListCtrl = null;// 贡献榜
	/**
	 * Wall-clock format for mVTxtTimeSystem, updated at creation and on each tick of
	 * MyCountDownTimer.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Cancelled and cleared by both exit() and beClosed(); its onTick also cancels it once
	 * mRunning is false.
	 */
	private MyCountDownTimer mCountDownTimer = null;
	private Animation mAnimationTimeDot = null;
	//
	private DanMu mDanMu = null;// 弹幕
	/** 主播信息实例 */
	private RoomBean mRoomBean = null;
	private MsgBeanMic mMsgBeanMic = null;// 对方的呼叫，需要保存，对方可主动取消

	private boolean mEnter2NewMic = false;// 关闭当前直播间后进入主播或嘉宾的房间连麦，否则仅仅关闭
	/** 消息处理实例 */
	private RoomMsgHandler mRoomMsgHandler = null;
	/** 全部消息，只存储原始数据 */
	private List<SendObj> mListPublic = new ArrayList<SendObj>();
	/** list adapter，全部消息 */
	private MsgAdapter mAdapterChat = null;
	//
	private MicSearchCtrl mMicSearchCtrl = null;// 连麦
	private OnLineListCtrl mOnLineListCtrl = null;// 在线列表

	/** 网络中断的对话框 */
	private DialogPromptWhite mDialogNetBroken = null;
	/** 关闭直播的对话框 */
	private DialogPromptWhite mDialogClose = null;
	/** 被关闭直播的对话框 */
	private DialogPromptWhite mDialogBeClosed = null;
	/** 余额不足的对话框 */
	private DialogPromptWhite mDialogBalance = null;
	/** 启动直播错误对话框 */
	private DialogPromptWhite mDialogStartError = null;
	/** 连麦邀请 */
	private DialogPromptWhite mDialogInvite = null;
	//
	private Animation mAnimationCtrlShow = null, mAnimationCtrlGone = null;
	//
	private Timer mTimerAlpha = null;
	/**
	 * Fades the chat list from 1.0 to 0.2 over 1500 ms; its end listener in onCreate pins the
	 * final alpha.
	 */
	private AlphaAnimation mAnimationDown = null;
	/**
	 * Time the chat list was last made fully opaque; mTimerTaskAlphaDown fades it again only after
	 * 5000 ms without another refreshAlpha.
	 */
	private long mUtcMsLastAlphaUp = System.currentTimeMillis();//
	private boolean mAlphaNeedDown = true;// 是否需要透明消息框
	private boolean mAlphaDowning = true;// 是否正在透明消息框，本变量可不用加锁，因为所有调用均在主线程中执行
	//
	private GiftAnim mGiftAnim1 = null, mGiftAnim2 = null;
	/** 礼物待展示实例 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

	private boolean mSelfAdd = true;// 防止未完成就退出了，本成员会在需要使用的地方被赋限定值
	/**
	 * Size of a guest's small player. onCreate makes it 2/5 of the shorter screen side, with
	 * height = width * 4 / 3; a 1080 px side gives 432 x 576.
	 */
	private int mPlayerSmallHeight = 0, mPlayerSmallWidth = 0;
	//
	private int mPlayerVerticalMargin = 0;// 上下间距
	private int mPlayerHorizontalMargin = 0;// 左右间距
	private int mPlayerSpacing = 0;// 2个播放器间距

	/**
	 * Key in mPlayers of the player currently shown full screen. It starts as the broadcaster's
	 * own user id and changes when msgMicChange or a player swap promotes another player.
	 */
	private String mTagCur = "";
	/** 聊天输入框 */
	private MsgInput mMsgInput = null;
	/** 镜头相关 */
	private CameraCtrl mCameraCtrl = null;
	/**
	 * Target view for the floating like icons; ZanTimerTask feeds it random bitmap indexes
	 * resolved by Provider.
	 */
	private DivergeView mDivergeView = null;
	private Random mRandomZan = null;
	/**
	 * Created on demand in msgZan and cancelled in exit() and beClosed(); each like is one
	 * ZanTimerTask scheduled on it.
	 */
	private Timer mTimerZan = null;
	/** 关闭直播进度提示 */
	private DialogProgress mLoadingClosing = null;

	/**
	 * Filled lazily with five like bitmaps by checkZanInit and cleared on exit; Provider indexes
	 * into it.
	 */
	private List<Bitmap> mListZanZmp;
	/** 网络中断的对话框 */
	private NetWorkBreak netWorkBreak;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, start");
        super.onCreate(savedInstanceState, false, false);
        // Registration lets onEventMainThread receive replay, phone and network events; onDestroy
        // unregisters after exit().
        EventBus.getDefault().register(this);
        mRoomBean = (RoomBean) getIntent().getSerializableExtra(ROOMBEAN);
        // Without a room bean nothing below can run, so the activity finishes before any view,
        // timer or thread is created.
        if (mRoomBean == null) {
            SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
            finish();
        } else {
			// Converts dp to px with rounding. At density 3.0 this gives 50 * 3 + 0.5 = 150 px of
			// vertical margin, 3 px of horizontal margin and 12 px of player spacing.
			mPlayerVerticalMargin = (int) (50f * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerHorizontalMargin = (int) (1f * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerSpacing = (int) (4f * getResources().getDisplayMetrics().density + 0.5f);
			// Based on the shorter side so that the size is the same in either orientation;
			// msgMicChange and the player swap logic use these values for guest slots.
			mPlayerSmallWidth = (Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) * 2 / 5);
			mPlayerSmallHeight = (mPlayerSmallWidth * 4 / 3);
            setContentView(R.layout.liveroom_record_vertical);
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
            mVMore = (ImageView) findViewById(R.id.more);
            mVMsg = findViewById(R.id.msg);
            mVShare = findViewById(R.id.share);
            mVShowCtrl = findViewById(R.id.show_ctrl);
            mVMicJoin = findViewById(R.id.mic_join);
			mDivergeView = (DivergeView) findViewById(R.id.zan_effects);
            mVLstChat = (MsgListView) findViewById(R.id.listview_chat);
			ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
			// Narrows the chat list so it ends left of the guest player column. With a 1080 px
			// side, a 432 px player and a 3 px margin it becomes 1080 - 432 - 3 - 10 = 635 px.
			lp.width = Math.min(getResources().getDisplayMetrics().heightPixels,
					getResources().getDisplayMetrics().widthPixels) - mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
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

            // Placeholder for the elapsed broadcast time, in the same dot-separated hh.mm.ss form
            // that MyCountDownTimer writes.
            mVTxtTimeCount.setText("00.00.00");
            mVTxtTimeSystem.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
			// Blinking dot: fades in over 500 ms and reverses forever.
			mAnimationTimeDot = new AlphaAnimation(0.0f, 1.0f);
			mAnimationTimeDot.setDuration(500);
			mAnimationTimeDot.setInterpolator(ActivityLiveRecord.this, android.R.interpolator.accelerate_decelerate);
			mAnimationTimeDot.setRepeatCount(Animation.INFINITE);
			mAnimationTimeDot.setRepeatMode(Animation.REVERSE);
			mVInviteParent.setVisibility(View.GONE);
            mVInviteAgree.setSelected(true);
            mVInviteRefuse.setSelected(false);
			mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);
			mDanMu = new DanMu((LinearLayout) findViewById(R.id.danmu), true);
            mVImgHead.setOnClickListener(mOnClickListener);
            mVCamera.setOnClickListener(mOnClickListener);
			mVMore.setOnClickListener(mOnClickListener);
            mVMsg.setOnClickListener(mOnClickListener);
            mVMicJoin.setOnClickListener(mOnClickListener);
			mVInviteAgree.setOnClickListener(mOnClickListener);
            mVInviteRefuse.setOnClickListener(mOnClickListener);
            mVShare.setOnClickListener(mOnClickListener);
            mVClose.setOnClickListener(mOnClickListener);
            mVShowCtrl.setOnClickListener(mOnClickListener);
            mVTicketCountParent.setOnClickListener(mOnClickListener);
			mVLstChat.setAdapter(mAdapterChat);
			// fillAfter keeps the faded look after the animation ends; the listener then sets the
			// real alpha, so clearing the animation does not snap the list back to opaque.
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
					// The alpha is set before the animation is cleared, so the list never flashes
					// at full opacity in between.
					mVLstChat.setAlpha(0.2f);
					mVLstChat.clearAnimation();
				}
			});
			// When no head image came with the room bean, the URL is built from the room id.
			if (TextUtils.isEmpty(mRoomBean.head)) {
				mRoomBean.head = Urls.getBCSHeaderUrl("" + mRoomBean.id);
			}
            ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead, MicListCtrl.getListOption());
			// Shared singleton; the popups built below (contribution list, mic search, user card,
			// message input) all receive this same handler.
			mRoomMsgHandler = RoomMsgHandler.getInstance();
			mContributionListCtrl = new ContributionListCtrl(mVRoot, mRoomMsgHandler);
			// Showing the contribution list hides the close and camera buttons through
			// micListShowOtherGone(true); this dismiss listener brings them back.
			mContributionListCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					micListShowOtherGone(false);
				}
			});
            // The result comes back asynchronously in mMsgCallback.enterRoom, which starts the mic
            // list, the push URL request and the mic list fetch.
            mRoomMsgHandler.enterRoom(mRoomBean.id, mRoomBean.anchorName, mRoomBean, mMsgCallback);
			checkFocus();
            mVTxtNickName.setText(mRoomBean.anchorName);
            mAnimationCtrlShow = AnimationUtils.loadAnimation(ActivityLiveRecord.this, R.anim.liveroom_left_in);
            mAnimationCtrlGone = AnimationUtils.loadAnimation(ActivityLiveRecord.this, R.anim.liveroom_left_out);
            mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
            mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);
			mUtcMsLastAlphaUp = System.currentTimeMillis();
            // Checks every second, after a 1 s delay, on the Timer thread; alphaDown posts the
            // actual animation to the UI thread.
            mTimerAlpha = new Timer();
            mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
			// Refreshes mRoomBean from the server in the background.
			getDetail();
			// The broadcaster's own preview player. It is keyed and tagged by the user's own id,
			// carries the room bean as its tag object, and fills the container as the initial
			// full-screen player.
			VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRecord.this, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight);
			player.mVtxt.setText(mRoomBean.anchorName);
			player.mVtxt.setVisibility(View.GONE);
			player.mVClose.setVisibility(View.GONE);
			player.setTag("" + mRoomMsgHandler.getUserId());
			player.setTagObj(mRoomBean);
			mTagCur = "" + mRoomMsgHandler.getUserId();
			mPlayers.put(mTagCur, player);
			player.setCoverImg(mRoomBean.image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addViewPlayer(player.mVRoot, params);

			// The recorder draws the camera into the player's inner layout. Pushing cannot start
			// until tryStart supplies the upload URL.
			mWlRecord = new WlRecordBeauty(getBaseContext(), mVideoListener, player.mRel, true, true, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
			mVClose.setVisibility(View.VISIBLE);
			player.mVStroke.setSelected(false);
			// Tapping the own player goes to mOnClickListenerPlayer2, which does nothing while
			// this player is the full-screen one.
			player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
			// Keeps the chat list drawn above the full-screen preview.
			mVLstChat.bringToFront();
			mRoomMsgHandler.setMicConnected(true);
            mVParent1.setVisibility(View.VISIBLE);
			// Re-adds the current player so that it becomes the last child of the container.
			checkPlayerFront();
			mRoomMsgHandler.setIsMicing(true);
			mSelfAdd = true;
			showOnLineCount();
			// Creates the RefreshDataView whose pause and resume follow onPause and onResume.
			refreshTotalSells();
			mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
			// The foreground watcher polls until exit() clears mRunning, sending pause and resume
			// notices for the broadcast.
			mThreadCheckAppForeground.start();
			Log.i(TAG, "onCreate, end");
		}
	}

	/** 直播开启失败 */
	private void liveStartError() {
		// The dialog is built once and reused; both buttons read as confirm and both end the
		// activity through exit() and finish().
		if (mDialogStartError == null) {
			mDialogStartError = DialogPromptWhite.create(ActivityLiveRecord.this,
                    "提示", "发起直播失败，请检查您网络或者联系相关人员", new DialogPromptWhite.DialogClickListener() {

                        @Override
                        public void click(boolean yes) {
                            exit();
                            finish();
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
		// Leaves the room before the dialog appears, so no more room messages drive the UI while
		// it is showing.
		mRoomMsgHandler.exitRoom();
		mDialogStartError.show();
	}

	/**
	 * Closes whichever of the four popups have been created; it is used before showing an
	 * invitation or a new guest player, and during teardown.
	 */
	private void dismisAllPop() {
		if (mMicSearchCtrl != null) {
			mMicSearchCtrl.dismiss();
		}
		if (mContributionListCtrl != null) {
			mContributionListCtrl.dismiss();
		}
		if (mMsgInput != null) {
			mMsgInput.dismiss();
		}
		if(mCameraCtrl != null){
			mCameraCtrl.dismiss();
		}
	}

	private void liveOver() {
		// 直播结束啦
		if (mRoomMsgHandler != null) {
			// Only leaves the message room; players and the recorder are handled by the caller.
			mRoomMsgHandler.exitRoom();
		}
	}

	private void liveOver1() {
		// Collects the tags first and then destroys them, because destroyPlayers removes entries
		// from mPlayers and that cannot happen while its key set is being iterated.
		Set<String> sets = mPlayers.keySet();
		if (sets != null && sets.size() > 0) {
			List<String> tagRemove = new ArrayList<String>();
			for (String key : sets) {
				tagRemove.add(mPlayers.get(key).getTag());
			}
			destroyPlayers(tagRemove);
		}
		liveOver();
	}

	public void checkAchor() {
		checkFocus();
	}

	/** 获取主播详情并更新直播间信息 */
    private void getDetail() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread. The fresh bean replaces mRoomBean only while the room
                // is still running.
                ShowDetailModelBCS res = ShowDataUtils.getAnchorDetail("" + mRoomBean.id);
                if (mRunning && res != null && res.result != null) {
					RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);
					// focused and onlineCount are kept from the old bean because room messages and
					// user actions update them locally, and the server copy may be older.
					roomBean.focused = mRoomBean.focused;
                    roomBean.onlineCount = mRoomBean.onlineCount;// 在线人数在msg动态变化
					mRoomBean = roomBean;
					mRoomMsgHandler.setRoomBean(mRoomBean);
				}
			}
		}).start();
	}

	/** 检查，看是否需要初始化点赞效果组件 */
	private void checkZanInit() {
		// Lazy setup on the first like. It runs from a Timer thread through ZanTimerTask, and the
		// end point (horizontal centre of the top edge) uses the view's measured width at that
		// moment.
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
	 * DivergeView passes back the Integer chosen in ZanTimerTask, a value from 0 to 4, as the
	 * bitmap index; if the list was never built, the first like drawable is returned.
	 */
	private class Provider implements DivergeView.DivergeViewProvider {
		@Override
		public Bitmap getBitmap(Object type) {
			if (mListZanZmp != null)
				return mListZanZmp.get((Integer) type);
			else {
				return ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null))
						.getBitmap();
			}
		}
	}

	@Override
	public void finish() {
		// Teardown runs before the refresh event, so list screens that reload on it see this
		// broadcast as already stopped.
		exit();
		EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list"));
		super.finish();
	}

	/**
	 * Removing and re-adding keeps the view's layout params and makes it the container's last
	 * child, which puts it above the other players.
	 */
	private void checkPlayerFront() {
		mVRelToAdd.removeView(mPlayers.get(mTagCur).mVRoot);
		mVRelToAdd.addView(mPlayers.get(mTagCur).mVRoot);
	}

	/**
	 * Only start failures are handled. The player's tag object tells the cases apart: a RoomBean
	 * for the broadcaster's own player, a MsgBeanMic for a guest. The message names the anchor
	 * when the id matches the room.
	 */
	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {

		@Override
		public void onVideoSizeChanged(int width, int height, Object tag) {

		}

		@Override
		public void onStartFailed(int restult, Object tag) {
			VideoPlayerLiveRoom player = (VideoPlayerLiveRoom) tag;
			if (player != null) {
				Object obj = player.getTagObj();
				if (obj != null) {
					boolean isMain = false;
					String name = "";
					if (obj instanceof RoomBean) {
						RoomBean temp = (RoomBean) obj;
						isMain = temp.id == mRoomBean.id;
						name = temp.anchorName;
					} else if (obj instanceof MsgBeanMic) {
						MsgBeanMic temp = (MsgBeanMic) obj;
						isMain = temp.beinvitorId == mRoomBean.id;
						name = temp.beinvitorNickname;
					}
					if (isMain) {
						SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
					} else {
						SWToast.getToast().toast("播放“" + name + "”的视频失败，请检查您的网络", true);
					}
				}
			}
		}

		@Override
		public void onStarted(Object tag) {

		}

		@Override
		public void onStopped(Object tag) {

		}
	};

	/**
	 * Caps the screen at three players: the broadcaster plus two guests. For example, with 3
	 * entries msgMicChange adds no further guest.
	 */
	private boolean canAddPlayer() {
		if (mPlayers.size() >= 3) {
			Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
			return false;
		} else {
			return true;
		}
	}

	/** 直播被关闭时调用 */
	private void beClosed() {
		// Shown first so that the broadcaster sees the notice even if teardown below is skipped.
		// Its button calls finish(), which still runs exit() because mRunning is left unchanged
		// here.
		showBeClosedDialog();
		// The cover image is shown over the player keyed by the room id.
		VideoPlayerLiveRoom player = mPlayers.get("" + mRoomBean.id);
		if (player != null) {
			player.showCoverImg(true);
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
			if(mCountDownTimer != null){
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			// Puts the audio state back for other apps once capture stops.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			// Locks on mPlayers, the same lock used by msgMicChange and the player click
			// listeners, while destroying each player and covering it with its cover image.
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					for (String tag : sets) {
						mPlayers.get(tag).onDestroy();
						mPlayers.get(tag).showCoverImg(true);
					}
				}
			}
		}
	}

	/** 接受或拒绝连麦邀请 */
	private void micAgree(boolean agree) {
		// Hiding the invitation first also cancels the 30 s auto-dismiss. Accepting marks the
		// inviter as inviting and closes this broadcast; close() later opens the inviter's room
		// because mEnter2NewMic is set. Refusing notifies the server on a worker thread. With no
		// saved invitation, only the dismissal happens.
		dismissInvite();
		if (mMsgBeanMic != null) {
			UserInfo userInfo = new UserInfo();
			userInfo.id = "" + mMsgBeanMic.beinvitorId;
			if (agree) {
				mRoomMsgHandler.addInviting(userInfo);
				mEnter2NewMic = true;
				close();
			} else {
				mRoomMsgHandler.removeInviting(userInfo);
				new Thread(new Runnable() {

					@Override
					public void run() {
						LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
					}
				}).start();
			}
		}
	}

	/**
	 * Debounce for the back key: a held key repeats key-down events, but only the first one after
	 * a key-up acts; the rest are consumed.
	 */
	private boolean mKeyUp = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes an open mic search or contribution popup; only when neither is
				// showing does it ask to end the broadcast.
				if (mKeyUp) {
					if (mMicSearchCtrl != null && mMicSearchCtrl.isShowing()) {
						mMicSearchCtrl.dismiss();
						return true;
					}
					if (mContributionListCtrl != null && mContributionListCtrl.isShowing()) {
						mContributionListCtrl.dismiss();
						return true;
					}
					showCloseDialog();
				}
				mKeyUp = false;
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mKeyUp = true;
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * While a list popup covers the screen, the close and camera buttons are hidden; the popups'
	 * dismiss listeners call this with false.
	 */
	private void micListShowOtherGone(boolean gone) {
        if (gone) {
            mVClose.setVisibility(View.GONE);
            mVParent1.setVisibility(View.GONE);
        } else {
            mVClose.setVisibility(View.VISIBLE);
            mVParent1.setVisibility(View.VISIBLE);
        }
    }

	private void onLineListShowOtherGone(boolean gone) {
        if (gone) {
            mVParent1.setVisibility(View.GONE);
        } else {
            mVParent1.setVisibility(View.VISIBLE);
        }
    }

	/** 关闭直播，稍后退出当前页面 */
	private void close() {
		// The progress dialog is built once and cannot be cancelled, so the user cannot act while
		// the server is told to stop.
		if (mLoadingClosing == null) {
			mLoadingClosing = DialogProgress.create(ActivityLiveRecord.this, "正在关闭直播", false, false, 0,
					null);
			mLoadingClosing.setCancelable(false);
			mLoadingClosing.setCanceledOnTouchOutside(false);
		}
		mLoadingClosing.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread. The UI steps wait a further 1500 ms on the toast
				// handler before the activity is torn down.
				LiveRoomUtil.liveStop(mRoomBean.id);
				SWToast.getToast().getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mLoadingClosing != null) {
							mLoadingClosing.dismiss();
						}
						exit();
						finish();
						// Runs after finish() because exit() leaves mEnter2NewMic and mMsgBeanMic
						// untouched, so the pending invitation is still available here.
						enterNewRoom2Mic();
					}
				}, 1500);
			}
		}).start();

	}

	private void enterNewRoom2Mic() {
        // Opens the inviter's room only when an accepted invitation is pending. A new RoomBean is
        // built from the invitation, and the portrait flag picks the vertical or the horizontal
        // room activity; both receive the same two extras.
        if (mEnter2NewMic && mMsgBeanMic != null) {
			RoomBean roomBean = new RoomBean();
			roomBean.id = mMsgBeanMic.invitorId;
			roomBean.anchorName = mMsgBeanMic.invitorNickname;
			roomBean.image = mMsgBeanMic.image;
			Intent intent;
			if (mMsgBeanMic.portrait) {
				intent = new Intent(this, com.base.live.vertical.ActivityLiveRoom.class);
				intent.putExtra("roombean", roomBean);
				intent.putExtra("micbean", mMsgBeanMic);
			} else {
				intent = new Intent(this, com.base.live.horizontal.ActivityLiveRoom.class);
				intent.putExtra("roombean", roomBean);
				intent.putExtra("micbean", mMsgBeanMic);
			}
			startActivity(intent);
        }
	}

	private void showCloseDialog() {
		// Built once. Confirming ends the broadcast without moving to another room; cancelling
		// does nothing further.
		if (mDialogClose == null) {
			mDialogClose = DialogPromptWhite.create(this, getString(R.string.weilive_close_title),
					getString(R.string.weilive_clsoe_live_record_msg), new DialogPromptWhite.DialogClickListener() {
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

	private void showBeClosedDialog() {
		// Built once with a single confirm button. Any click finishes the activity, and finish()
		// runs exit().
		if (mDialogBeClosed == null) {
			mDialogBeClosed = DialogPromptWhite.create(this, "",
					getString(R.string.weilive_beclsoed_msg), new DialogPromptWhite.DialogClickListener() {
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

	private void showBalancePopWindow() {
		// Shown when a danmu fails for lack of balance; the positive button opens the recharge
		// page.
		if (mDialogBalance == null) {
			mDialogBalance = DialogPromptWhite.create(ActivityLiveRecord.this, "",
					getString(R.string.liveroom_danmu_fail_balance_not_enough), new DialogPromptWhite.DialogClickListener() {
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


	private void showInviteDialog() {
		// Asked when the invitation comes from another room: agreeing sets mEnter2NewMic and
		// closes this broadcast so that enterNewRoom2Mic can open that room; declining refuses
		// through micAgree(false).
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

	private void share() {
		if (mRoomBean != null) {
			// The share link is the configured base plus "?" and the room id; for room 123 it
			// becomes the base followed by "?123".
			String url = InitParam.getInstance().loadInitParamsValue("liveshare");
			url = url + "?" + mRoomBean.id;
			String shareimg = mRoomBean.image;
			String sharecontent = "你的朋友" + mRoomBean.anchorName + "正在用荔枝直播,速速来围观";
			String sharetitle;
			// The title falls back to the anchor name plus a fixed hint when the room has no name.
			if (TextUtils.isEmpty(mRoomBean.roomName)) {
				String hint = mContext.getString(R.string.st_hmm_text4156);
				sharetitle = mRoomBean.anchorName + hint;
			} else {
				sharetitle = mRoomBean.roomName;
			}
			ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg,  url);
			shareLogic.startShare();
		}
	}

	private void addViewPlayer(View view, RelativeLayout.LayoutParams params) {
		mVRelToAdd.addView(view, params);
	}

	/**
	 * Null views are skipped, so callers can pass a player root that may not exist.
	 */
	private void removeView(View view) {
		if(view != null){
			mVRelToAdd.removeView(view);
		}
	}

	/**
	 * Treats both null and the literal text "null" as empty: parseNull("null") returns "" and
	 * parseNull("Ann") returns "Ann".
	 */
	public static String parseNull(String str){
		if(str == null || str.equals("null")){
			return "";
		}
		return str;
	}

	private void exit() {
		// Guarded by mRunning so that finish(), onDestroy() and the dialogs can all call it while
		// teardown happens only once.
		if (mRunning) {
			// A still-visible invitation banner is refused before shutdown so that the inviter
			// gets an answer.
			if (mVInviteParent != null && mVInviteParent.getVisibility() == View.VISIBLE) {
				micAgree(false);
			}
			// Cleared early: the foreground watcher, like tasks, countdown ticks and background
			// callbacks all check this flag and stop acting.
			mRunning = false;
			dismisAllPop();
			if (mRoomMsgHandler != null) {
				mRoomMsgHandler.exitRoom();
			}
			if (mTimerZan!= null) {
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
			if(mCountDownTimer != null){
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
			// Leaves the microphone unmuted and the audio mode set to normal when the broadcast
			// ends.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			// Players are destroyed but their views stay in the container, because the activity is
			// going away.
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					for (String tag : sets) {
						mPlayers.get(tag).onDestroy();
					}
				}
			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // RefreshDataView exists only after onCreate ran to the end; an activity finished for a
        // missing room bean has none.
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
    protected void onDestroy() {
        // Pending mic-search invitation runnables are removed before exit(), which is a no-op here
        // if finish() already ran it.
        if (mMicSearchCtrl != null) {
			mMicSearchCtrl.removeInviteRunnable();
        }
        exit();
		super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	/**
	 * When either gift animation slot frees up, the next queued item is shown.
	 */
	private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {

		@Override
		public void animFinish(GiftAnim giftAnim) {
			checkPushShowBean();
		}
	};

	private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {

				@Override
				public void click() {
				}

				@Override
				public void clickDouble() {
				}

				@Override
				public void fingerUp() {
				}

				@Override
				public void zoom(float scale) {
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
				public void fingerUpHorizontal(long utcMsDown, float pixel) {
					// A quick horizontal swipe (under 2000 ms) toggles the control panel: more
					// than 40 px shows it and less than -40 px hides it. A 60 px swipe in 1.5 s
					// shows it; a 30 px one does nothing.
					if (System.currentTimeMillis() - utcMsDown < 2000) {
						if (pixel > 40) {
							showCtrl();
						} else if (pixel < -40) {
							goneCtrl();
						}
					}
				}

				@Override
				public void fingerUpVerticalLeft(long utcMsDown, float pixel) {
				}

				@Override
				public void fingerUpVerticalRight(long utcMsDown, float pixel) {
				}

				@Override
				public void move(float percentHorizontal, float percentLastHorizontal, float percentVerticalLeft,
								 float percentLastVerticalLeft) {
				}
			};

	@Override
	protected void onStop() {
		super.onStop();
	}

	private Animation.AnimationListener mAnimationListenerCtrlShow = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// showCtrl leaves the panel INVISIBLE before animating, so it becomes visible as the
			// slide-in starts.
			mVRootCtrl.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mVRootCtrl.clearAnimation();
			mVRootCtrl.setVisibility(View.VISIBLE);
			// Showing controls counts as user activity, so the chat list becomes opaque again.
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
			// When the panel has slid out it is removed from layout, and the small button that
			// brings it back appears.
			mVRootCtrl.setVisibility(View.GONE);
			mVShowCtrl.setVisibility(View.VISIBLE);
		}
	};

	private class ZanTimerTask extends TimerTask {
		/**
		 * Defaults to 1; only values above 1 replace it.
		 */
		private int number = 1;

		public ZanTimerTask(int number) {
			if(number > 1){
				this.number = number;
			}
		}
		public void run() {
			// Runs on the mTimerZan thread; once exit() has cleared mRunning, queued tasks do
			// nothing.
			if (mRunning) {
				checkZanInit();
				Object[] object0 = new Object[1];
				// 随机选取一张点赞图片
				object0[0] = mRandomZan.nextInt(mListZanZmp.size());

				mDivergeView.setDiverges(object0);
				mDivergeView.start();
			}
		}
	}

	/**
	 * The online list gets the new count, but the top label is read again from the handler's
	 * RoomBean rather than from this argument.
	 */
	private void onlineCountChange(int onLineCount) {
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange(onLineCount);
		}
		showOnLineCount();
	}

	private void refreshMics() {
		if (mMicSearchCtrl != null) {
			mMicSearchCtrl.checkMicList();
		}
	}

	/**
	 * Removing mRunnableRefuse stops a pending 30 s auto-dismiss. The top info, close and camera
	 * controls hidden by msgMicInvite are restored.
	 */
	private void dismissInvite() {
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

	/**
	 * Receives all room events from RoomMsgHandler. Most handlers append to mListPublic and call
	 * msgRefresh, which trims and redraws the chat list.
	 */
	private MsgCallback mMsgCallback = new MsgCallback() {

		@Override
		public void msgZan(int more) {
			showOnLineCount();
			// Nothing is scheduled while the handler reports that likes are already playing. Small
			// bursts are staggered 400 ms or 300 ms apart with random jitter. Larger bursts are
			// capped at 30 and thinned to (more - 10) / 5 + 10 icons: 30 gives 14, 17 gives 11, 10
			// gives 10.
			if (!mRoomMsgHandler.isZaning() && more > 0) {
				if (mTimerZan == null) {
					mTimerZan = new Timer();
				}
				if (more < 5) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), (i) * 400 + mRandom.nextInt(300));
					}
                } else if (more < 10) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), (i) * 300 + mRandom.nextInt(200));
					}
				} else {
					if (more > 30) {
						more = 30;
					}
					more = (more - 10) / 5 + 10;
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), (i) * 200 + mRandom.nextInt(160));
					}
				}
			}
		}

		@Override
		public void msgUpgrade(List<MsgBeanUpgrade> msg) {
		}

		@Override
		public void msgUserLeave(GeneralBean bean) {
			MsgBeanChat msg = new MsgBeanChat();
			// msgType 2 marks a system line. If the user who left is the room owner, a fixed label
			// replaces the nickname.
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
			MsgBeanChat beanFinally = new MsgBeanChat();
			beanFinally.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				beanFinally.content = getString(R.string.liveroom_user_back, "主播");
			} else {
				beanFinally.content = getString(R.string.liveroom_user_back, bean.nickname);
			}
			mListPublic.add(beanFinally);
			msgRefresh();
		}

		@Override
		public void msgShutUp(MsgBeanShutUp msg) {
		}

		@Override
		public void msgSendSuccess(MsgBeanChat msg) {
		}

		@Override
		public void msgPublic(List<MsgBeanChat> msg, int onLineCount) {
			// The online count is updated even when the message list is null.
			if (msg != null) {
				setColorsChatPublic(msg);
				mListPublic.addAll(msg);
				msgRefresh();
			}
			onlineCountChange(onLineCount);
		}

		@Override
		public void msgPrivate(List<MsgBeanChat> msg) {
			if (msg != null) {
				Iterator<MsgBeanChat> iterator = msg.iterator();
				while (iterator.hasNext()) {
					MsgBeanChat temp = iterator.next();
					// A private message from the room owner to this user gets a fixed label in
					// place of the sender's nickname; the same path shows the broadcaster's own
					// private messages through mMsgInputListener.
					if (temp.receiverId == mRoomMsgHandler.getUserId() && temp.userId == mRoomBean.id) {
						temp.nickname = getResources().getString(R.string.liveroom_anchor_speak_2_me);
					}
				}
				setColorsChatPrivate(msg);
				mListPublic.addAll(msg);
				msgRefresh();
			}
		}

		@Override
		public void msgDanmu(List<MsgBeanChat> msg, int onlineCount) {
			if (msg != null) {
				mDanMu.showDanmu(msg);
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgDanmuFail(boolean balanceNotEnough) {
			if (balanceNotEnough) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		@Override
		public void msgMicStatus(boolean open) {
			if (mMicSearchCtrl != null) {
				mMicSearchCtrl.checkMicList();
			}
		}

		@Override
		public void msgBeClosed(MsgBeanBeClosed msg) {
			beClosed();
		}

		@Override
		public void msgMicRefuse(MsgBeanMic msg) {
            // Only invitations this room sent are handled; MicSearchCtrl is told that the attempt
            // ended and drops its timeout for that invitee.
            if (msg != null && msg.invitorId == mRoomBean.id) {
                SWToast.getToast().toast(msg.beinvitorNickname + "拒绝了您的连麦邀请", true);
                if (mMicSearchCtrl != null) {
                    mMicSearchCtrl.micInviteDone(false);
                    mMicSearchCtrl.removeInviteRunnable(msg.beinvitorId);
                }
            }
        }

		@Override
		public void msgMicList(List<UserInfo> micList) {
			if (micList != null) {// refresh
                refreshMics();
            }
        }

		@Override
		public void msgMicInvite(MsgBeanMic msg) {
            // Only invitations addressed to this user and coming from another room are shown.
            if (msg != null && msg.beinvitorId == mRoomMsgHandler.getUserId()) {
                if (msg.invitorId != mRoomMsgHandler.getRoomBean().id) {// 不是自己
                    // A pending invitation that is still visible is refused on a worker thread. It
                    // is copied to a final local first because mMsgBeanMic is replaced just below.
                    if ((mMsgBeanMic != null && mVInviteParent.getVisibility() == View.VISIBLE)
                            || (mDialogInvite != null && mDialogInvite.isShowing())) {// 原有的呼叫先取消了
                        final MsgBeanMic msgBeanMic = mMsgBeanMic;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                LiveRoomUtil.micRefuse(msgBeanMic.invitorId, msgBeanMic.beinvitorId);
                            }
                        }).start();
                    }
                    // The saved invitation comes from the handler, not from the message argument,
                    // and is what micAgree and enterNewRoom2Mic read later.
                    mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();
					dismisAllPop();
                    String text1 = getString(R.string.liveroom_mic_invite_msg1);
                    String nickName = parseNull(msg.invitorNickname);
                    String text2 = getString(R.string.liveroom_mic_invite_msg2);
                    // Colours only the nickname: with a 4-character first text and the nickname
                    // "Ann", the span covers characters 4 to 7.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text1 + nickName + text2);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)),
                            text1.length(), (text1 + nickName).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mVInvitePrompt.setText(ssb);
                    mVTopInfo.setVisibility(View.GONE);
                    mVClose.setVisibility(View.GONE);
                    mVInviteParent.setVisibility(View.VISIBLE);
                    SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
                    // After 30000 ms mRunnableRefuse only hides the banner; any earlier pending
                    // post is removed first so that only one timer is active.
                    SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30000);
                }
            }
        }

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

		@Override
		public void msgMicAccept(MsgBeanMic msg) {
			if (msg != null && msg.invitorId == mRoomBean.id) {
				SWToast.getToast().toast(msg.beinvitorNickname + "接受了您的连麦邀请，正在连麦", true);
				if (mMicSearchCtrl != null) {
					mMicSearchCtrl.micInviteDone(true);
					mMicSearchCtrl.removeInviteRunnable(msg.beinvitorId);
				}
			}
		}

		@Override
		public void msgMicChange(List<MsgBeanMic> micList) {
			// A non-empty list is the full set of current guests; it is applied in four steps:
			// remove players that left, fix the full-screen and lower slots, add new guests, and
			// restore drawing order. An empty list tears the room down.
			if (micList != null && micList.size() > 0) {
				Set<String> sets;
				synchronized (mPlayers) {
					sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						List<String> tagRemove = new ArrayList<String>();
						for (String tag : sets) {
							VideoPlayerLiveRoom player = mPlayers.get(tag);
							boolean remove = true;
							for (MsgBeanMic micBean : micList) {
								if (("" + micBean.beinvitorId).equals(player.getTag())) {
									remove = false;
									break;
								}
							}
							// A player is kept when its tag matches any guest id or the room
							// owner's id; all others are collected for destruction.
							if (remove && !("" + mRoomMsgHandler.getRoomBean().id).equals(tag)) {
								tagRemove.add(player.getTag());
							}
						}
						destroyPlayers(tagRemove);
					}

					sets = mPlayers.keySet();
					if (sets != null) {
						// If the full-screen player was just removed, the room owner's player is
						// stretched to fill the screen and becomes current.
						if (!sets.contains(mTagCur) && sets.contains("" + mRoomMsgHandler.getRoomBean().id)) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							mPlayers.get("" + mRoomMsgHandler.getRoomBean().id).mVRoot.setLayoutParams(params);
							mTagCur = "" + mRoomMsgHandler.getRoomBean().id;
							mPlayers.get(mTagCur).enterFullScreen();
						}
						// With two players left, the remaining small one moves to the lower slot
						// by resetting its bottom margin to the base value.
						if (sets.size() == 2) {
							for (String tag : sets) {
								if (!mTagCur.equals(mPlayers.get(tag).getTag())) {
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayers.get(tag).mVRoot
											.getLayoutParams();
									params.bottomMargin = mPlayerVerticalMargin;
									mPlayers.get(tag).mVRoot.setLayoutParams(params);
									break;
								}
							}
						}
					}

					for (MsgBeanMic micBean : micList) {
						boolean add = true;
						sets = mPlayers.keySet();
						if (sets != null && sets.size() > 0) {
							for (String tag : sets) {
								if (("" + micBean.beinvitorId).equals(mPlayers.get(tag).getTag())) {
									add = false;
									break;
								}
							}
						}
						if (add) {
							// New guests are added only while there is room for three players in
							// total, and the broadcaster's own id is skipped since its player
							// already exists.
							if (canAddPlayer()) {// 绘制播放器
								if (micBean.beinvitorId != mRoomMsgHandler.getUserId()) {// 不是自己
									dismisAllPop();
									VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRecord.this, mPlayerListener,
											false, mPlayerSmallWidth, mPlayerSmallHeight);
									player.mVtxt.setText(micBean.beinvitorNickname);
									player.mVtxt.setVisibility(View.VISIBLE);
									mVLstChat.bringToFront();
									player.mVClose.setVisibility(View.VISIBLE);
									player.setTag("" + micBean.beinvitorId);
									player.setTagObj(micBean);
									mPlayers.put("" + micBean.beinvitorId, player);
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPlayerSmallWidth,
											mPlayerSmallHeight);
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									params.bottomMargin = mPlayerVerticalMargin;
									params.rightMargin = mPlayerHorizontalMargin;
									// The second guest stacks above the first: at density 3.0 and
									// a 576 px player, the bottom margin becomes 150 + 576 + 12 =
									// 738 px.
									if (mPlayers.size() == 3) {
										params.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
									}
									player.setCoverImg(micBean.image);
									player.showCoverImg(true);
									player.showLoading(true);
									player.startPlay(micBean.url);
									player.mVStroke.setSelected(true);
									addViewPlayer(player.mVRoot, params);
									player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
									// The close button's tag holds the guest id, read back in the
									// click handler below.
									player.mVClose.setTag(player.getTag());
									player.mVClose.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 主播关闭连麦
											try {
												// The guest is removed from the handler's mic list
												// at once, and the server call runs on a worker
												// thread; only a failed response produces a toast.
												final long beinvitorId = Long.valueOf((String) v.getTag());
												UserInfo userInfo = new UserInfo();
												userInfo.id = "" + beinvitorId;
												mRoomMsgHandler.removeMicing(userInfo);
												// 调用远程接口关闭连麦
												new Thread(new Runnable() {

													@Override
													public void run() {
														ResBean resBean = LiveRoomUtil.micBreak(mRoomMsgHandler.getUserId(), beinvitorId);
														if (resBean == null || resBean.success == false) {
															SWToast.getToast().toast("关闭对方连麦失败，请稍后再试", true);
														}
													}
												}).start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
									player.mVRoot.bringToFront();
								}
							}
						}
					}
				}
				sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					// Restores drawing order: chat above the full-screen player, small players
					// above the chat, and the like effects on top.
					mVLstChat.bringToFront();
					for (String tag : sets) {
						if (!tag.equals(mTagCur)) {
							mPlayers.get(tag).mVRoot.bringToFront();
						}
					}
				}
				// The full-screen player never shows its name label or close button.
				mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
				mPlayers.get(mTagCur).mVClose.setVisibility(View.GONE);
				mDivergeView.bringToFront();
			} else {// 查看是否是自己主动关闭
				// An empty guest list ends the broadcast only while mSelfAdd is set.
				if (mSelfAdd) {
					liveOver1();
				}
			}
        }

        @Override
        public void msgGift(List<MsgBeanGift> msg, int onlineCount) {
            onlineCountChange(onlineCount);
            if (msg != null && msg.size() > 0) {
                for (MsgBeanGift msgGiftBean : msg) {
                    PushShowBean pushGiftBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
                    if (pushGiftBean != null) {
                        // msgType 1 marks a gift line. Each gift goes both into the chat and into
                        // the animation queue, and its value is added to the ticket counter; the
                        // chat redraws once after the loop.
                        pushGiftBean.msgType = 1;
						mListPublic.add(pushGiftBean);
						mListPushShow.add(pushGiftBean);
						int giftValue = msgGiftBean.giftValue;
						setGiftValueTotal(giftValue);
						checkPushShowBean();
					}
				}
				msgRefresh();
			}
		}

		private void setGiftValueTotal(int giftValue) {
			if (mVTxtTicketCount != null) {
				// The counter's text is the running total: "120" plus a gift value of 30 becomes
				// "150", and empty text counts as 0.
				String curCount = mVTxtTicketCount.getText().toString();
				if (TextUtils.isEmpty(curCount)) {
					curCount = "0";
				}
				long count = Long.parseLong(curCount);
				long result = count + giftValue;
				mVTxtTicketCount.setText(String.valueOf(result));
			}
		}

		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> msg) {
			if (msg != null) {
                if (mOnLineListCtrl != null) {
                    mOnLineListCtrl.setOnlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
                }
                List<MsgBeanGuestCome> ll = new ArrayList<MsgBeanGuestCome>();
                Iterator<MsgBeanGuestCome> iterator = msg.iterator();
                while (iterator.hasNext()) {
                    MsgBeanGuestCome temp = iterator.next();
                    // The broadcaster and the room owner are left out of guest-arrival lines.
                    if (temp.userId != mRoomMsgHandler.getUserId() && temp.userId != mRoomMsgHandler.getRoomBean().id) {// 非自己，非主播
                        ll.add(temp);
                    }
                }
                if (ll.size() > 0) {
                    setColorsGuestCome(ll);
                    mListPublic.addAll(ll);
					msgRefresh();
				}
			}
		}

		@Override
		public void enterRoom(boolean success) {
			// These three requests each start their own thread, so their network calls may finish
			// in any order.
			if (success) {
				if (mOnLineListCtrl == null) {
					mOnLineListCtrl = new OnLineListCtrl(ActivityLiveRecord.this, mVRoot,
							(GridView) findViewById(R.id.online_grid), mRoomMsgHandler, mMsgInputListener, true);
				}
				tryOpenMic();
				tryStart();
				initMicList();
                onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
            } else {
				SWToast.getToast().toast("进入直播间失败，请检查您的网络", true);
				// A failed room entry is treated like a failed start and leads to leaving the
				// activity.
				liveStartError();
			}
		}

		@Override
		public void connect(boolean success, int brokenSecond) {
			if (success) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
			} else if (brokenSecond > NET_BROKEN_PROMPT_MIN
					&& System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {
				mUtcMsNetBrokenPrompt = System.currentTimeMillis();
				if (mDialogNetBroken == null) {
					mDialogNetBroken = DialogPromptWhite.create(ActivityLiveRecord.this, "",
							getString(R.string.weilive_net_broken), new DialogPromptWhite.DialogClickListener() {

                                @Override
                                public void click(boolean yes) {

                                }
                            }, true);
                    mDialogNetBroken.setYesBtnTextColor(0xFF097BED);
                    mDialogNetBroken.setMsgTextStyle(Typeface.DEFAULT);
                    mDialogNetBroken.setCancelable(false);
                    mDialogNetBroken.setCanceledOnTouchOutside(false);
                    mDialogNetBroken.setYesBtnText(getString(R.string.weilive_confirm));
                }
                if (!mDialogNetBroken.isShowing()) {
                    mDialogNetBroken.show();
                }
            }
        }

		@Override
		public void msgPushGift(GiftBean msg) {
			if (msg != null) {
				// Pushed gifts are animated only; unlike invest and film pushes they add no chat
				// line.
				mListPushShow.add(msg);
				checkPushShowBean();
			}
		}

		@Override
		public void msgPushInvest(InvestBean msg) {
			if (msg != null) {
				mListPushShow.add(msg);
				checkPushShowBean();
				msg.msgType = 1;
				mListPublic.add(msg);
				msgRefresh();
			}
		}

		@Override
		public void msgPushFilm(FilmBean msg) {
			if (msg != null) {
				mListPushShow.add(msg);
				checkPushShowBean();
				msg.msgType = 1;
				mListPublic.add(msg);
				msgRefresh();
				// A film push also adds a fixed 30 to the ticket counter.
				setGiftValueTotal(30);
			}
		}
	};



	/** 初始化连麦列表 */
	private void initMicList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ResUserList res = LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id);
                // Only a non-empty list applies, and only while running; conversion to UserInfo
                // and the handler update happen on the UI thread.
                if (res != null && res.list != null && res.list.size() > 0 && mRunning) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<UserInfo> list = new ArrayList<UserInfo>();
							UserInfo userInfo;
							for (RoomBean roomBean : res.list) {
								userInfo = new UserInfo();
								userInfo.nickname = roomBean.anchorName;
								userInfo.photo = roomBean.head;
								userInfo.id = "" + roomBean.id;
								list.add(userInfo);
							}
							mRoomMsgHandler.setMicList(list);
							// 通知界面刷新
							if (mMicSearchCtrl != null) {
								mMicSearchCtrl.checkMicList();
							}
						}
					});
				}
			}
		}).start();

	}

	public void showOnLineCount() {
		// The count is read from the handler's RoomBean and formatted by LiveUtils.
		mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan_vertical,
				LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount)));
    }

	private void msgRefresh() {
		// Oldest lines are dropped first to keep at most 400; with 403 lines, 3 are removed from
		// the front before the adapter redraws and scrolls to the newest.
		while (mListPublic.size() > MSG_MAX_COUNT) {
			mListPublic.remove(0);
		}
		mAdapterChat.notifyDataSetChanged(mListPublic);
		mVLstChat.setSelection(mListPublic.size() - 1);
		refreshAlpha();
	}

	private Runnable mRunnableRefuse = new Runnable() {
		@Override
		public void run() {
			dismissInvite();
		}
	};

	/** 透明度恢复 */
    private void refreshAlpha() {
        // Throttled to once per 100 ms. mAlphaNeedDown is false while this runs and set back to
        // true at the end, so the timer can fade the list again after 5 s of quiet.
        if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {
            mAlphaNeedDown = false;
            mUtcMsLastAlphaUp = System.currentTimeMillis();
            if (mAlphaDowning) {
                mAlphaDowning = false;
                mVLstChat.clearAnimation();
                mVLstChat.setAlpha(1.0f);
				// A second reset after 200 ms covers a fade that the timer thread posted just
				// before this call.
				SWToast.getToast().getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mRunning) {
							mVLstChat.clearAnimation();
							mVLstChat.setAlpha(1.0f);
						}
					}
				}, 200);
			}
			mAlphaNeedDown = true;
		}
	}

	/** 透明度变小 */
	private void alphaDown() {
		// Called from the Timer thread: the flags change at once, so the timer won't fire again,
		// and the animation itself is posted to the UI thread.
		mAlphaNeedDown = false;
		mAlphaDowning = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mVLstChat.startAnimation(mAnimationDown);
			}
		});
	}

	/** 给消息设置背景色 */
	private void setColorsChatPrivate(List<MsgBeanChat> msg) {
		// Private lines get a transparent background and the same two text colours used for public
		// lines.
		if (msg != null && msg.size() > 0) {
			for (MsgBeanChat temp : msg) {
				temp.bgResId = R.drawable.transparent;
				temp.textcolorResId1 = R.color.msg_text_color_1000;
				temp.textcolorResId2 = R.color.msg_text_color_1001;
			}
		}
	}

	/** 给消息设置背景色 */
	private void setColorsChatPublic(List<MsgBeanChat> msg) {
		if (msg != null && msg.size() > 0) {
			for (MsgBeanChat temp : msg) {
				setResPublic(temp);
			}
		}
	}

	/** 嘉宾进入提示消息相关的消息设置背景色 */
	private void setColorsGuestCome(List<MsgBeanGuestCome> msg) {
		if (msg != null && msg.size() > 0) {
			for (MsgBeanGuestCome temp : msg) {
				setResCome(temp);
			}
		}
	}

	/**
	 * The array order is background, first text colour, second text colour.
	 */
	private void setRes(SendObj obj, int[] resId) {
		obj.bgResId = resId[0];
		obj.textcolorResId1 = resId[1];
		obj.textcolorResId2 = resId[2];
	}

	private void setResPublic(MsgBeanChat msg) {
		if (msg != null) {
			int[] resId = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
			setRes(msg, resId);
		}
	}

	private void setResCome(MsgBeanGuestCome msg) {
        if (msg != null) {
            int[] resId = new int[]{R.drawable.transparent, R.color.msg_text_color_1000, R.color
                    .msg_text_color_1001};
            setRes(msg, resId);
        }
    }

    /** 开启连麦列表 */
    private void tryOpenMic() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The open request is sent only when the handler reports the mic list closed, and
                // only a successful response marks it open.
                if (!mRoomMsgHandler.isMicOpen()) {
                    ResBean resBean = LiveRoomUtil.micListOpen(mRoomMsgHandler.getUserId());
                    if (resBean != null && resBean.success) {
                        mRoomMsgHandler.setMicOpen(true);
                    }
                }
            }
        }).start();
    }

	/**
	 * Elapsed time is TIME_RECORD_MAX minus the time left. If 3725000 ms have passed, timeLeft is
	 * 3725 s and the label reads 01.02.05; hours are not capped at two digits.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(mRunning){
				// Under one second left, the timer block is hidden.
				if(millisUntilFinished / 1000 > 0){
					long timeLeft = (TIME_RECORD_MAX - millisUntilFinished) / 1000;
					int hour = (int) (timeLeft / 3600);
					int min = (int) ((timeLeft % 3600) / 60);
					int second = (int) (timeLeft % 60);
					mVTxtTimeCount.setText((hour < 10 ? "0" : "") + hour + "."
							+(min < 10 ? "0" : "") + min + "."
							+(second < 10 ? "0" : "") + second);
				}else{
					mVTimeParent.setVisibility(View.GONE);
					mVTxtTimeCount.setText("");
				}
				mVTxtTimeSystem.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
			}else{
				// Once the activity has stopped, the timer cancels itself instead of updating
				// views.
				if(mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
			}

		}

		@Override
		public void onFinish() {
			mVTimeParent.setVisibility(View.GONE);
			// Uses colons, unlike the dot separators written by onTick.
			mVTxtTimeCount.setText("00:00:00");
		}
	}

	private void tryStart() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread after room entry; the push URL is handed to the recorder
                // on the toast handler, and only if the recorder still exists.
                final ResLiveStart resLiveStart = LiveRoomUtil.liveStartPre(mRoomBean.id, true);
                if (mRunning) {
                    if (resLiveStart != null && resLiveStart.success) {
                        SWToast.getToast().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (mWlRecord != null){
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
                        // The toast is raised from the worker thread, while the error dialog is
                        // posted to the handler.
                        SWToast.getToast().toast("准备发起直播失败，请检查您的网络", true);
					}
				}
			}
		}).start();
	}

	private void checkPushShowBean() {
		// Up to two queued items are shown at once, first in first out: with three queued and both
		// slots free, two start and the third waits for animFinish.
		if (mListPushShow.size() > 0) {
			if (!mGiftAnim1.isShowing()) {
				mGiftAnim1.show(mListPushShow.get(0));
				if(mListPushShow.size() > 0){
					mListPushShow.remove(0);
				}
            }
            if (mListPushShow.size() > 0 && !mGiftAnim2.isShowing()) {
                mGiftAnim2.show(mListPushShow.get(0));
				if(mListPushShow.size() > 0){
					mListPushShow.remove(0);
				}
            }
        }
    }

	private void showCtrl() {
		mVShowCtrl.setVisibility(View.GONE);
		Log.i(TAG, "showCtrl, " + (mVRootCtrl.getVisibility() == View.GONE));
		// Only a fully hidden panel is animated in; INVISIBLE lets the show listener make it
		// visible as the slide starts.
		if (mVRootCtrl.getVisibility() == View.GONE) {
			mVRootCtrl.setVisibility(View.INVISIBLE);
			mVRootCtrl.startAnimation(mAnimationCtrlShow);
		}
	}

	private void goneCtrl() {
		Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
		// Slides out only a visible panel, so a repeated swipe does not restart the animation.
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored once exit() has run.
			if (mRunning) {
				switch (v.getId()) {
					case R.id.close:// 关闭
						showCloseDialog();
						break;
					case R.id.close_over:
						exit();
						finish();
						break;
					case R.id.mic_invite_accept:// 接受连麦
						mVInviteParent.setVisibility(View.GONE);
                        // Accepting an invitation from another room needs the confirm dialog
                        // because it ends this broadcast; one from the broadcaster's own room id
                        // is accepted directly.
                        if (mMsgBeanMic.invitorId != mRoomBean.id) {
                            showInviteDialog();
                        } else {
                            micAgree(true);
                        }
                        break;
                    case R.id.mic_invite_refuse:// 拒绝连麦
                        mVInviteParent.setVisibility(View.GONE);
                        micAgree(false);
                        break;
                    case R.id.show_ctrl:// 展开各控件
                        showCtrl();
                        break;
                    case R.id.share:// 分享
						share();
						break;
					case R.id.ticket_count_parent:
						mContributionListCtrl.show();
						micListShowOtherGone(true);
						break;
					case R.id.mic_join:// 连麦
						// The mic search popup is created once; while it shows, the close and
						// camera buttons are hidden, and its dismiss listener restores them.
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
                    case R.id.msg:// 聊天
                        // A user id of 0 means not logged in, so chat is refused with a toast.
                        if (0 == mRoomMsgHandler.getUserId()) {
                            SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        } else {
                            if (mMsgInput == null) {
								mMsgInput = MsgInput.create(mVRoot, mRoomMsgHandler, mMsgInputListener, false, true);
								mMsgInput.setUser(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getRoomBean().anchorName);
							}
                            mMsgInput.show();
                        }
                        break;
                    case R.id.head:// 用户信息查看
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
                    case R.id.more:
						if(mCameraCtrl == null){
							mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
						}
						mCameraCtrl.show();
						break;
					case R.id.camera: // 切换摄像头
						// After a switch, the camera popup updates its state and the toast names
						// the camera now in use.
						if(mWlRecord != null){
							mWlRecord.switchCamera();
							if(mCameraCtrl != null){
								mCameraCtrl.checkStatus();
							}
							if(mWlRecord.isCameraFront()) {
								SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
							} else {
								SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
							}
						}
						break;

					case R.id.focus_icon:
						if (0L == mRoomMsgHandler.getUserId()) {
							SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
						} else {
							if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
								SWToast.getToast().toast(R.string.liveroom_focus_self, true);
							} else {
								// The follow state and fan count change at once; the server call
								// runs on a worker thread using the captured previous state, so
								// the request matches the change just shown.
								final boolean focused = mRoomBean.focused;
								if (focused) {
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
				}
			}

		}
	};

	private void checkFocus() {
	}

	private MsgInputListener mMsgInputListener = new MsgInputListener() {

		@Override
		public void privateMsg(MsgBeanChat bean) {
			if (bean != null) {
				List<MsgBeanChat> msgs = new ArrayList<MsgBeanChat>();
				msgs.add(bean);
				// Routes the broadcaster's own private message through msgPrivate so it appears in
				// the chat locally.
				mMsgCallback.msgPrivate(msgs);// 仅给观众自己呈现
			}
		}
	};

	private MsgTouchListener mMsgTouchListener = new MsgTouchListener() {

		@Override
		public void touch() {
			// Touching the chat counts as activity and restores full opacity.
			refreshAlpha();
		}
	};


	private VideoListener mVideoListener = new VideoListener() {
        @Override
        public void uploadStart() {
            // Called by the encoder when upload begins. Only then is the broadcast reported as
            // started; a failed report leads to the start-error dialog.
            if (mWlRecord != null) {
                if (mRunning) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ResLiveStart resLiveStart = LiveRoomUtil.liveStart(mRoomBean.id, true);
                            if (resLiveStart != null && resLiveStart.success) {
                                SWToast.getToast().toast("开始直播", true);
                                ShowDataUtils.liveStart("" + mRoomBean.id, mRoomBean.anchorName);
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
		}

		@Override
		public void videoSize(int width, int height) {
			// The stream size goes to the broadcaster's own player, found by the user id used as
			// its key in onCreate.
			VideoPlayerLiveRoom player = mPlayers.get(mRoomMsgHandler.getUserId() + "");
			if (player != null) {
				player.onVideoSizeChanged(width, height, null);
			}
		}

		@Override
		public void bufferChange(int percent) {

		}

	};

	private View.OnClickListener mOnClickListenerPlayer = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			// Swaps a tapped small player with the full-screen one, under the same lock as
			// msgMicChange; tapping the current player only restores chat opacity.
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag())) {
					refreshAlpha();
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// The log tells the upper slot from the lower one by a 1.5 times vertical
					// margin threshold, 225 px at density 3.0.
					if (params.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
						Log.i(TAG, "player switch, click top");
					} else {
						Log.i(TAG, "player switch, click bottom");
					}
					VideoPlayerLiveRoom playerClick = mPlayers.get(v.getTag());
					VideoPlayerLiveRoom playerCur = mPlayers.get(mTagCur);
					VideoPlayerLiveRoom player3 = null;
					RelativeLayout.LayoutParams paramsBig = (RelativeLayout.LayoutParams) playerCur.mVRoot.getLayoutParams();
					RelativeLayout.LayoutParams paramsSmall = (RelativeLayout.LayoutParams) playerClick.mVRoot.getLayoutParams();
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						for (String temp : sets) {
							if (!mTagCur.equals(temp) && !v.getTag().equals(temp)) {
								player3 = mPlayers.get(temp);
								break;
							}
						}
					}
					// The tapped player takes the full-screen size and margins and is centred.
					RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(paramsBig.width, paramsBig.height);
					paramsClick.bottomMargin = paramsBig.bottomMargin;
					paramsClick.rightMargin = paramsBig.rightMargin;
					paramsClick.addRule(RelativeLayout.CENTER_IN_PARENT);
					RelativeLayout.LayoutParams paramsCur = new RelativeLayout.LayoutParams(paramsSmall.width, paramsSmall.height);
					paramsCur.bottomMargin = mPlayerVerticalMargin;
					// The previous full-screen player takes the tapped one's slot; if the tapped
					// one sat in the upper slot, the demoted player is lifted by one player height
					// plus spacing.
					if (paramsSmall.bottomMargin > mPlayerSmallHeight + mPlayerSpacing) {// 之前在上方
						paramsCur.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
					}
					paramsCur.rightMargin = paramsSmall.rightMargin;
					paramsCur.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsCur.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					playerClick.mVRoot.setLayoutParams(paramsClick);
					playerCur.mVRoot.setLayoutParams(paramsCur);
					playerClick.enterFullScreen();
					playerCur.exitFullScreen();
					mVLstChat.bringToFront();
					playerCur.mVRoot.bringToFront();
					playerClick.mVtxt.setVisibility(View.GONE);
					playerCur.mVtxt.setVisibility(View.VISIBLE);
					playerClick.mVClose.setVisibility(View.GONE);
					// A demoted room owner player never gets a close button, since the room
					// owner's feed cannot be dropped like a guest's.
					if ((""+mRoomBean.id).equals(playerCur.getTag())) {
						playerCur.mVClose.setVisibility(View.GONE);
					}else{
						playerCur.mVClose.setVisibility(View.VISIBLE);
					}
					if (player3 != null) {
						player3.mVRoot.bringToFront();
					}
					mTagCur = playerClick.getTag();
					mDivergeView.bringToFront();
				}
			}
		}
	};

	private View.OnClickListener mOnClickListenerPlayer2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				// Tapping the full-screen player does nothing; tapping another opens its user
				// card.
				if (mTagCur.equals(v.getTag())) {
				} else {
					try {
						// The tag must be a numeric id; anything else throws and is only logged.
						long id = Long.parseLong((String) v.getTag());
						RoomBean roomBean = new RoomBean();
						roomBean.id = id;
						roomBean.head = Urls.getBCSHeaderUrl(""+id);
						// The room owner's name comes from the handler's RoomBean, and a guest's
						// from the name label on its player.
						if (id == mRoomMsgHandler.getRoomBean().id) {
							roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
						} else {
							VideoPlayerLiveRoom player = mPlayers.get(v.getTag());
							if (player != null) {
								roomBean.anchorName = player.mVtxt.getText().toString();
							}
						}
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

	private Thread mThreadCheckAppForeground = new Thread(new Runnable() {


		@Override
		public void run() {
			// Polls every 100 ms. Going to the background sends one livePause notice, and coming
			// back sends one liveResume notice; the loop ends when mRunning is cleared.
			boolean pause = false;
			while (mRunning) {
				if (Tools.isAppOnForeground(getApplicationContext())) {
					if (pause) {
						pause = false;
						LiveRoomUtil.liveResume(mRoomBean.id, mRoomBean.anchorName);
					} else {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (pause) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						pause = true;
						LiveRoomUtil.livePause(mRoomBean.id, mRoomBean.anchorName);
					}
				}
			}
		}
	});

	private TimerTask mTimerTaskAlphaDown = new TimerTask() {
		@Override
		public void run() {
			// Runs every second on mTimerAlpha and fades the chat only when fading is allowed and
			// more than 5000 ms have passed since the last refreshAlpha.
			if (mAlphaNeedDown && System.currentTimeMillis() - mUtcMsLastAlphaUp > 5000) {
				alphaDown();
			}
		}
	};

	/**
	 * Source of the jitter added to like delays in msgZan.
	 */
	private Random mRandom = new Random();

	private void destroyPlayers(List<String> tagRemove) {
		if (tagRemove != null && tagRemove.size() > 0) {
			for (String tag : tagRemove) {
				// The room owner's entry stays in the map and on screen, so mTagCur lookups still
				// work; only the recorder and the player are destroyed. Guest players are also
				// removed from the container and the map.
				if (("" + mRoomBean.id).equals(tag)) {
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

	private void refreshTotalSells() {
		// The RefreshDataView reports totals back through setTotalSells, since this activity is
		// passed as its listener.
		refreshDataView = new RefreshDataView(mContext, mRoomBean.id, mRoomBean.utc, ActivityLiveRecord.this);
	}

	private RefreshDataView refreshDataView;

	/**
	 * Delivered on the main thread by EventBus, so the branches can touch players and dialogs
	 * directly.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (refreshDataView != null) {
				refreshDataView.refresh();
			}
		} else if ("e_message_enter_replay".equalsIgnoreCase(actiontag.getMessageTag())) {
			// Replay stops all players only when PhoneListener reports idle, because during a call
			// they are already stopped.
			if (PhoneListener.isIdle()) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						for (String tag : sets) {
							mPlayers.get(tag).stop();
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
						for (String tag : sets) {
							mPlayers.get(tag).start();
						}
					}
				}
			}
			mPlayingVod = false;
		} else if ("e_message_ringing_offhook".equalsIgnoreCase(actiontag.getMessageTag())) {
			// Phone events leave players alone while a replay is playing, so that the replay's own
			// stop and start stay in charge.
			if (!mPlayingVod) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						for (String tag : sets) {
							mPlayers.get(tag).stop();
						}
					}
				}
			}
		} else if ("e_message_idle".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!mPlayingVod) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						for (String tag : sets) {
							mPlayers.get(tag).start();
						}
					}
				}
			}
		} else if ("e_message_network_is_not_arivable".equalsIgnoreCase(actiontag.getMessageTag())) {
			// The network break dialog is created once and shown only if it is not already
			// showing; when the network returns, it ends through downTimerFinish.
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
		} else if ("e_message_network_finish".equalsIgnoreCase(actiontag.getMessageTag())) {
			// The network finish event ends the broadcast the same way as the close dialog,
			// without moving to another room.
			mEnter2NewMic = false;
			close();
		}
	}

	@Override
	public void setTotalSells(String tatalSells) {
		// Empty totals are ignored so that the counter keeps its last value.
		if (!TextUtils.isEmpty(tatalSells) && mVTxtTicketCount != null){
			mVTxtTicketCount.setText(tatalSells);
		}
	}
}
