/*
 * Runs the broadcaster's side of a live room: it captures the camera through WlRecordBeauty,
 * pushes the stream to a server-supplied URL, and renders the room's chat, gifts, likes, guest
 * players and karaoke accompaniment. The flow starts in onCreate, which enters the room through
 * RoomMsgHandler. When mMsgCallback.enterRoom reports success, liveStartPre fetches the push URL.
 * The recorder then reports pre-upload progress, and at 100 percent liveStart registers the live
 * and starts the elapsed-time counter. Room events arrive through mMsgCallback and EventBus, and
 * they update mListPublic, the gift slots and the mPlayers map, which holds at most three players.
 * Teardown funnels through exit(), whose main part runs once under the mRunning flag, while
 * subclasses supply the layout and every popup through the abstract hooks.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.GiftAnim;
import com.base.live.HeadsetPlugReceiver;
import com.base.live.LrcTextView;
import com.base.live.MsgAdapter;
import com.base.live.MsgInputListener;
import com.base.live.MsgListView;
import com.base.live.MsgTouchListener;
import com.base.live.NetWorkBreak;
import com.base.live.PhoneListener;
import com.base.live.data.DanMu;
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
import com.base.live.data.UploadStatus;
import com.base.live.data.UploadStatusListener;
import com.base.live.data.UploadStatusTool;
import com.base.live.model.MicModel;
import com.base.live.model.MicStatusBean;
import com.base.live.model.ResLiveStartModel;
import com.base.player.base.GestureProcess;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.base.widget.DialogProgress;
import com.base.widget.DialogPromptWhite;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.listener.ILiveRoomMoreListener;
import com.telnozo.starfactory.listener.IgnoreUnreadMsgListener;
import com.telnozo.starfactory.listener.MsgChatFromCamera;
import com.telnozo.starfactory.listener.UserCtrlFromPrivaterLetter;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.Jarvis;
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
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.logic.GiftController;
import com.telnozo.starfactory.v1.activity.room.logic.RoomDataUtils;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeDonwloadModel;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;
import com.telnozo.starfactory.v1.activity.room.overlay.FullScreenAnimMng;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.callback.OnSongTouchListener;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialogOneButton;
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
import java.util.concurrent.CopyOnWriteArrayList;

import lib.homhomlib.view2.DivergeView;

import net.dortatra.sz.encoder.CameraListener;
import net.dortatra.sz.encoder.WlRecordBeauty;
import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWMediaPlayerListener;

/**
 * 录像的直播间界面
 */
public abstract class ActivityLiveRecordBase extends ActivityBase
        implements RefreshDataView.OnRefreshDataListener, ILiveRoomMoreListener {


    /**
     * Karaoke control bar. initKaraokView looks it up and gives it an OnSongTouchListener bound to
     * the control root view, so touches on it are handled together with mVRootCtrl.
     */
    protected LinearLayout ll_karaoke_controller;
    private static final String TAG = "ActivityLiveRecord";

    /**
     * Intent extra keys read in onCreate. The RoomBean is required, and the activity finishes
     * without it. A missing orientation falls back to PORTRAIT, the shut-up value defaults to 0
     * and the front camera defaults to true.
     */
    public static final String ROOMBEAN = "roombean";
    public static final String ORIENTATION_PARAM = "orientation_param";
    public static final String SHUTUP_PARAM = "shutup_param";
    public static final String ORIENTATION_CAMERA_PARAM = "orientation_camera_param";

    /* 视频录制参数 */
    private static final int VIDEO_WIDTH = 640;
    /**
     * Width, height and bitrate go to the WlRecordBeauty constructor in this order. Orientation is
     * passed as a separate portrait flag, so these values are the same for both orientations.
     */
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_BITRATE = 700000;

    /**
     * msgRefresh compares the chat list size against this limit. Once the list holds more than 500
     * entries, it is cut down to its last nine.
     */
    private static final int MSG_MAX_COUNT = 500;// 公聊消息最大条数

    /**
     * Read from the intent and handed to the recorder only at construction. Later camera switches
     * go through mWlRecord.switchCamera and do not write back to this field.
     */
    protected boolean isFrontCamera = true;
    /**
     * Chosen from the intent, or PORTRAIT when absent. It selects the portrait flag for the
     * recorder, DanMu, liveStart, liveStartPre and getNewPushUrl, and every VideoPlayerLiveRoom
     * receives it.
     */
    protected OrientationType currentOrientation = OrientationType.PORTRAIT;

    /**
     * Shut-up setting from the intent. It is forwarded unchanged to the server as the notalk
     * argument of liveStart once pre-upload completes.
     */
    protected int talkType;// 禁言参数
    /**
     * Captured once in onCreate and shared by both GiftAnim slots and DanMu as their common start
     * time.
     */
    protected long timeStamp;

    /**
     * Players keyed by tag, which is a user id written as a decimal string. The broadcaster's own
     * player is added in onCreate, and guests are added in msgMicChange until canAddPlayer refuses
     * a fourth. Code that iterates the map elsewhere synchronizes on it.
     */
    protected Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();

    /**
     * Stays true until exit() clears it. Callbacks, timers and the click listener check it, so
     * work that arrives after teardown is dropped, and it lets exit() run its main part only once.
     */
    private boolean mRunning = true;// 页面是存活标识
    /**
     * Set while a replay is open, through e_message_enter_replay and e_message_exit_replay. While
     * it is true, the phone ring and idle events leave the players alone, because the replay
     * handlers have already stopped them.
     */
    private boolean mPlayingVod = false;

    protected View mVRoot = null;
    private ImageView mVImgHead = null;// 头像
    private TextView mVTxtNickName = null;// 昵称
    protected TextView mVTxtCounts = null;// 观众人数
    protected TextView mVTxtTicketCount = null;// 当前总票数
    private View mVTicketCountParent = null;// 当前总票数
    protected TextView tv_room_good_count;// 点赞数

    private LinearLayout ll_room_msg = null; // 用户名相关信息
    protected MsgListView mVLstChat = null;// 消息列表
    protected TextView tv_room_unread = null;// 未读信息数
    private RelativeLayout mVRelToAdd = null;// 需要add播放器的容器

    private View mVRootCtrl = null;
    private View mVClose = null;
    private View mVParentShare = null;// 分享ImageView上面的透明view
    private View mVParent1 = null;// mVCamera的parent的parent
    private View mVMore = null;// 更多 隐藏的按钮
    private View mVCamera = null;// 切换摄像头
    private View mVMsg = null;// 消息
    private ImageView iv_msg_point;// 消息
    private View mVShare = null;// 分享
    private View mVShowCtrl = null;// 展开控制
    private View mVMicJoin = null;// 连麦

    private View mVTopInfo = null;// 头像、昵称、观众人数、时间轴容器

    private View mVInviteParent = null;// 整个连麦邀请部分
    private View mVInviteAgree = null;// 连麦邀请接受
    private View mVInviteRefuse = null;// 连麦邀请拒绝
    private TextView mVInvitePrompt = null; //邀请信息

    private View mVTimeParent = null;//时间线
    private View mVTimeDot = null;//时间线点
    private TextView mVTxtTimeCount = null;//计时器
    protected TextView mVTxtTimeSystem = null;//系统时间

    protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Created only when liveStart succeeds. It is cancelled and cleared by closeRoom and exit, and
     * it cancels itself when a tick arrives after mRunning has gone false.
     */
    private MyCountDownTimer mCountDownTimer = null;// 计时器
    private Animation mAnimationTimeDot = null;//时间闪烁

    private DanMu mDanMu = null;// 弹幕动画

    /**
     * Starts as the intent's RoomBean. getDetail replaces it with a bean converted from the server
     * detail, but the server copy takes its focused flag and online count from the previous bean,
     * so those two values survive the swap.
     */
    protected RoomBean mRoomBean = null;
    /**
     * The mic invite currently shown to the user. msgMicInvite fills it from RoomMsgHandler, and
     * micAgree, enterNewRoom2Mic and the accept button read it.
     */
    private MsgBeanMic mMsgBeanMic = null;// 连麦

    /**
     * When true, close() calls enterNewRoom2Mic after finishing, and that opens the inviter's
     * room. showCloseDialog and the network-finish event clear it so that a plain close never
     * jumps rooms.
     */
    private boolean mEnter2NewMic = false;//退出后进入连麦通话页面

    protected RoomMsgHandler mRoomMsgHandler = null;// 聊天处理类

    /**
     * Copy-on-write, because message callbacks append to it while the adapter reads it. msgRefresh
     * trims it and hands the whole list to mAdapterChat.
     */
    protected List<SendObj> mListPublic = new CopyOnWriteArrayList<SendObj>();// 公聊消息
    protected MsgAdapter mAdapterChat = null;// 公聊适配器


    /* 视频录制对象 */
    protected WlRecordBeauty mWlRecord = null;
    /**
     * Set when pre-upload reaches 100 percent without an earlier timeout. close() reads it when
     * choosing the closing delay.
     */
    private boolean mUploadEnough = false;// 是否达到上传限制
    /**
     * Set by preUploadTimeOut. A later 100-percent progress report checks it and then does not
     * start the live, so a recording whose pre-upload failed is never registered.
     */
    private boolean mUploadError = false;// 上传失败标志,考虑二次错误会重复弹出上传失败的问题
    /**
     * Paired with mUtcMsNetBrokenPrompt in connect(). A broken-network dialog needs more than
     * NET_BROKEN_PROMPT_MIN seconds of outage and at least 60 s since the previous dialog. For
     * example, 12 s broken with the last dialog 70 s ago shows one, while the same outage 30 s
     * after a dialog shows nothing.
     */
    private static final long NET_BROKEN_PROMPT_UTC = 60 * 1000;// 断网提示最小间隔
    private long mUtcMsNetBrokenPrompt = 0;// 断网弹出对话框时间戳
    private NetWorkBreak netWorkBreak;// 网络断开的

    private DialogPromptWhite mDialogNetBroken = null;// 断网提示对话框
    private DialogPromptWhite mDialogClose = null;// 关闭提示对话框
    private DialogPromptWhite mDialogBeClosed = null;// 被关闭提示对话框
    private DialogPromptWhite mDialogBalance = null;// 余额不足提示
    private DialogPromptWhite mDialogStartError = null;// 开始直播出错提示
    private DialogPromptWhite mDialogInvite = null;// 连麦邀请
    private DialogPromptWhite mDialogUploadError = null;// 上传出错提示

    private Animation mAnimationCtrlShow = null;// 控制条动画
    private Animation mAnimationCtrlGone = null;// 控制条动画

    /**
     * Fires every second and fades the chat list once five seconds have passed since
     * mUtcMsLastAlphaUp. It is cancelled in closeRoom and exit.
     */
    private Timer mTimerAlpha = null;// 自动变透明计时器
    private static final int NET_BROKEN_PROMPT_MIN = 10;// 断线超过10s就报断网
    /**
     * The count-down length, which works as an elapsed-time counter's ceiling. 30*24*60*60 is
     * still an int here, 2,592,000, and the final 1000L widens it to long, giving 2,592,000,000
     * ms. That value is above Integer.MAX_VALUE.
     */
    private static final long TIME_RECORD_MAX = 30 * 24 * 60 * 60 * 1000L;// 录像的最大时长设成30天

    private AlphaAnimation mAnimationDown = null;// 变透明动画
    /**
     * Time of the last restore to full opacity. refreshAlpha ignores calls made within 100 ms of
     * it, and the alpha timer fades the list once it is more than 5000 ms old.
     */
    private long mUtcMsLastAlphaUp = System.currentTimeMillis();// 上次变不透明时间戳，为了防止动画闪烁
    /**
     * Gate read by the alpha timer task. refreshAlpha clears it while restoring opacity and sets
     * it again afterwards, and alphaDown clears it so a fade is started only once.
     */
    private boolean mAlphaNeedDown = true;// 是否添加变透明动画
    /**
     * True while the fade animation may be running. refreshAlpha uses it to decide whether it must
     * cancel the fade and restore alpha 1.0.
     */
    private boolean mAlphaDowning = true;// 是否在播放透明动画

    /**
     * Two slots for normal gift animations. checkPushShowBean fills whichever is idle or extends a
     * combo in the one showing the same gift.
     */
    private GiftAnim mGiftAnim1 = null;
    private GiftAnim mGiftAnim2 = null;

    private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

    /**
     * When true, an empty guest list from msgMicChange tears down every player through liveOver1.
     */
    protected boolean mSelfAdd = true;// 最初添加到播放器列表的是否是自己

    /**
     * Small guest player size, plus margins and spacing, all in pixels. onCreate converts the
     * margins from dp by rounding density times dp plus 0.5. At density 2.0, that gives 100 px
     * vertical, 2 px horizontal (from 2.5) and 8 px spacing.
     */
    protected int mPlayerSmallHeight = 0;// 小播放器高度
    protected int mPlayerSmallWidth = 0;// 小播放器宽度
    protected int mPlayerVerticalMargin = 0;
    protected int mPlayerHorizontalMargin = 0;
    protected int mPlayerSpacing = 0;

    /**
     * Tag of the player that currently fills the screen. It starts as the broadcaster's own user
     * id and is reassigned when players are swapped or when the full-screen player is removed.
     */
    private String mTagCur = "";// 当前房间

    private DivergeView mDivergeView = null;// 点赞View
    private List<Bitmap> mListZanZmp = null;
    /**
     * Shared by ZanTimerTask to pick which of the six like icons floats up.
     */
    private Random mRandomZan = null;// 随机数
    /**
     * Created on the first like burst in msgZan and reused for later bursts. It is cancelled in
     * closeRoom and exit.
     */
    private Timer mTimerZan = null;// 点赞定时器

    private DialogProgress mLoadingClosing = null;// 正在关闭直播提示框

    protected int mCurrentOnlineCount = 0;

    /**
     * Wraps the recorder and reports network quality. Each change swaps the status icon and shows
     * a toast through promptUploadStatus.
     */
    private UploadStatusTool mUploadStatusTool = null;// 推流状态工具
    private TextView mVTxtPreUpload = null;// 预上传进度
    private ImageView mVImgUploadStatus = null;// 推流状态

    /**
     * Optional in the layout, so every use is null-checked. Its icon mirrors mWlRecord.isMirror().
     */
    private ImageView mVMirror;
    // -----------------卡拉Ok
    protected ImageView iv_lycric_sound_effect;// 声音
    /**
     * Toggle icon that flips between the pause and play images, depending on isMusicPause.
     */
    protected ImageView iv_lycric_pause;// 暂停
    protected ImageView iv_lycric_again;// 重唱
    protected ImageView iv_lycric_end;// 结束

    //卡拉OK音效设置
    protected AudioManager mAudioManager;
    //现在的Video是否是大图
    protected boolean chartIsLarge = false;
    /**
     * Shown while the mic list is non-empty, according to msgMicList and the
     * e_message_live_mic_status event.
     */
    private ImageView iv_record_live_mic;
    protected ImageView iv_record_red_envelope;

    protected int chartWidth = 0;
    protected int chartHeight = 0;
    //旁路播放
    protected SWMediaPlayer mPlayerMusic = null;
    /**
     * Looked up by the same id as lrcWidget, so both fields end up pointing at the same lyric
     * view.
     */
    protected LrcTextView mLrcView = null;

    //音乐暂停标示
    protected boolean isMusicPause = false;

    protected LrcTextView lrcWidget;

    /**
     * Song chosen through iPlaySongListener.playSong. replayMusic does nothing while it is null.
     */
    protected KaraokeModel.Entry currentKaraokeModel = null;

    //卡拉OK
    private HeadsetPlugReceiver mHeadsetPlugReceiver;

    /**
     * Builds the room in a fixed order. First it reads the intent, then it lets the subclass set
     * up orientation and the layout, then it binds views and listeners and enters the room. It
     * creates the broadcaster's own full-screen player and the recorder that draws into it, and it
     * finishes with the upload status tool, the visitor list, karaoke, the red dot, the headset
     * receiver and the activity button.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate, start");
        super.onCreate(savedInstanceState, false, false);

        // Registered before anything else, so onEventMainThread receives events from the start.
        // onDestroy unregisters it after exit().
        EventBus.getDefault().register(this);

        mRoomBean = (RoomBean) this.getIntent().getSerializableExtra(ROOMBEAN);

        // Without a RoomBean nothing else is set up, and the activity only shows a toast and
        // finishes.
        if (mRoomBean == null) {
            SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
            finish();
        } else {
            // Converts dp to pixels with rounding. 50 dp at density 3.0 gives 150.5 and truncates
            // to 150 px.
            mPlayerVerticalMargin = (int) (50 * this.getResources().getDisplayMetrics().density + 0.5f);// 小房间的竖直边距
            mPlayerHorizontalMargin = (int) (1 * this.getResources().getDisplayMetrics().density + 0.5f);// 小房间的水平边距
            mPlayerSpacing = (int) (4 * this.getResources().getDisplayMetrics().density + 0.5f);// 小房间间距

            // getSerializableExtra returns null when the extra is absent, which is why the
            // PORTRAIT default follows.
            currentOrientation = (OrientationType) this.getIntent().getSerializableExtra(ORIENTATION_PARAM);
            talkType = this.getIntent().getIntExtra(SHUTUP_PARAM, 0);

            isFrontCamera = this.getIntent().getBooleanExtra(ORIENTATION_CAMERA_PARAM, true);

            if (currentOrientation == null) {
                currentOrientation = OrientationType.PORTRAIT;
            }


            // Both subclass hooks run before setContentView(getLayoutId()), so whatever they set
            // from the orientation is ready when the layout is inflated.
            checkOrientationParam();

            setContentView(getLayoutId());
            checkIsFirst();

            mVRoot = findViewById(R.id.liveroom_root);
            mLrcView = (LrcTextView) findViewById(R.id.lrcWidget);
            // Keeps the display on for as long as the room view is attached.
            mVRoot.setKeepScreenOn(true);

            timeStamp = System.currentTimeMillis();

            // Both gift slots report completion through mAnimFinishListener, which pulls the next
            // queued gift. They start invisible until a gift is shown.
            mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1), mAnimFinishListener, timeStamp);
            mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2), mAnimFinishListener, timeStamp);
            fullScreenAnimMng = new FullScreenAnimMng(mVRoot.findViewById(R.id.gift_anim_full), fullAnimFinishListener);
            mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
            mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);

            mVRootCtrl = findViewById(R.id.ctrl_all);
            mVTopInfo = findViewById(R.id.top_info);
            mVClose = findViewById(R.id.close);
            mVParentShare = findViewById(R.id.share_parent);
            mVParent1 = findViewById(R.id.camera_parent);
            mVCamera = findViewById(R.id.camera);
            mVMore = findViewById(R.id.more);

            mVMsg = findViewById(R.id.msg);

            ImageView privateletter = (ImageView) findViewById(R.id.privateletter);
            privateletter.setOnClickListener(mOnClickListener);
            iv_msg_point = (ImageView) findViewById(R.id.iv_msg_point);

            mVShare = findViewById(R.id.share);
            mVShowCtrl = findViewById(R.id.show_ctrl);

            mVMicJoin = findViewById(R.id.mic_join);

            mDivergeView = (DivergeView) findViewById(R.id.zan_effects);
            mVLstChat = (MsgListView) findViewById(R.id.listview_chat);

            ll_room_msg = (LinearLayout) findViewById(R.id.ll_room_msg);
            tv_room_unread = (TextView) findViewById(R.id.tv_room_unread);
            tv_room_unread.setOnClickListener(mOnClickListener);
            checkMsgListParamForOrientation();

            mAdapterChat = new MsgAdapter(this);
            mVLstChat.setMsgTouchListener(mMsgTouchListener);

            mVImgUploadStatus = (ImageView) findViewById(R.id.upload_status);
            mVTxtPreUpload = (TextView) findViewById(R.id.preupload_percent);
            mVImgHead = (ImageView) findViewById(R.id.head);
            mVTxtNickName = (TextView) findViewById(R.id.nickname);
            mVTxtCounts = (TextView) findViewById(R.id.counts);
            mVTxtTicketCount = (TextView) findViewById(R.id.ticket_count);
            mVTicketCountParent = findViewById(R.id.ticket_count_parent);

            mVInviteParent = findViewById(R.id.mic_invite_parent);
            mVInviteAgree = findViewById(R.id.mic_invite_accept);
            mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
            mVInvitePrompt = (TextView) findViewById(R.id.mic_invite_prompt);
            // The like counter is looked up only in portrait, so the field stays null in
            // landscape.
            if (currentOrientation == OrientationType.PORTRAIT) {
                tv_room_good_count = (TextView) findViewById(R.id.tv_room_good_count);
            }


            mVTxtTimeCount = (TextView) findViewById(R.id.time_count);
            mVTxtTimeSystem = (TextView) findViewById(R.id.time_system);
            mVTimeDot = findViewById(R.id.time_dot);
            mVTimeParent = findViewById(R.id.time_record);

            // Uses dots as separators, which matches the format written by
            // MyCountDownTimer.onTick.
            mVTxtTimeCount.setText("00.00.00");
            setSystemTimeForOritation();

            /* 时间线动画 */
            mAnimationTimeDot = new AlphaAnimation(0, 1);
            mAnimationTimeDot.setDuration(500);
            mAnimationTimeDot.setInterpolator(mContext, android.R.interpolator.accelerate_decelerate);
            mAnimationTimeDot.setRepeatCount(Animation.INFINITE);
            mAnimationTimeDot.setRepeatMode(Animation.REVERSE);

            // The invite panel stays hidden until msgMicInvite shows it. Accept is pre-selected.
            mVInviteParent.setVisibility(View.GONE);
            mVInviteAgree.setSelected(true);
            mVInviteRefuse.setSelected(false);

            mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);

            // DanMu is told whether the layout is portrait and shares the same start timestamp as
            // the gift slots.
            mDanMu = new DanMu((LinearLayout) findViewById(R.id.danmu),
                    currentOrientation == OrientationType.PORTRAIT, timeStamp);

            mVImgUploadStatus.setOnClickListener(mOnClickListener);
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
            // Tapping the ticket count opens the contribution popup and hides the close button and
            // camera group.
            mVTicketCountParent.setOnClickListener(mOnClickListener);

            mVLstChat.setAdapter(mAdapterChat);
            iv_record_live_mic = (ImageView) findViewById(R.id.iv_record_live_mic);

            mVMirror = (ImageView) findViewById(R.id.mirror);
            if (mVMirror != null) {
                mVMirror.setOnClickListener(mOnClickListener);
            }


            setScrollListener();

            // Fades the chat list from 1.0 to 0.2 over 1.5 s. The end handler pins the alpha to
            // 0.2 and clears the animation, so a later setAlpha(1.0f) in refreshAlpha is not
            // overridden by a retained fill-after state.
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
            // 设置头像图片
            if (TextUtils.isEmpty(mRoomBean.head)) {
                mRoomBean.head = Urls.getBCSHeaderUrl("" + mRoomBean.id);
            }
            ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead, Options.getChartHeaderOptions());

            /************* 直播间初始化工作 **************/

            mRoomMsgHandler = RoomMsgHandler.getInstance();
            mRoomMsgHandler.enterRoom(mRoomBean.id, mRoomBean.anchorName, mRoomBean, mMsgCallback);


            checkFocus();// 检查是否关注过这个主播
            mVTxtNickName.setText(mRoomBean.anchorName);// 设置主播昵称

            // Slide-in and slide-out animations for the control root. Their listeners adjust
            // visibility at the start and the end.
            mAnimationCtrlShow = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_in);
            mAnimationCtrlGone = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_out);

            mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
            mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);

            // Only the horizontal finger-up gesture has an effect: a quick swipe shows or hides
            // the controls.
            new GestureProcess(mVRoot, mGestureListener, false);

            // Resets the fade clock so the first fade happens five seconds after creation. The
            // task first runs after one second and then every second.
            mUtcMsLastAlphaUp = System.currentTimeMillis();
            mTimerAlpha = new Timer();
            mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);

            getDetail();

            // 添加一个播放器
            VideoPlayerLiveRoom player = new VideoPlayerLiveRoom((Activity) mContext, mPlayerListener, true,
                    mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
            // The broadcaster's own player is built as the large view, with its name label and
            // close button hidden. Its tag is the user's own id, which makes it the initial
            // mTagCur.
            player.mVtxt.setText(mRoomBean.anchorName);
            player.mVtxt.setVisibility(View.GONE);
            player.mVClose.setVisibility(View.GONE);
            player.setTag("" + mRoomMsgHandler.getUserId());
            player.setTagObj(mRoomBean);
            mTagCur = "" + mRoomMsgHandler.getUserId();// 当前的播放窗口是自己
            mPlayers.put(mTagCur, player);// 把自己的直播间加入播放器队列
            // 设置播放器大图
            player.setCoverImg(mRoomBean.image);

            // 设置播放器的尺寸为全屏 和播放器的容器
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Full-screen, centred params, unlike guest players, which are anchored bottom-right
            // at the small size.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addViewPlayer(player.mVRoot, params);

            /** 开始具体初始化 */
            mWlRecord = new WlRecordBeauty(getBaseContext(), mCameraListener, player.mVMagic, player.mSfV,
                    isFrontCamera,//
                    currentOrientation == OrientationType.PORTRAIT,//
                    VIDEO_WIDTH,//
                    VIDEO_HEIGHT,//
                    VIDEO_BITRATE);

            // 检查是否开启镜像
            if (mVMirror != null) {
                // The icon is set from the recorder's initial mirror state.
                if (mWlRecord.isMirror()) {
                    mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
                } else {
                    mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
                }
            }

            mVClose.setVisibility(View.VISIBLE);
            player.mVStroke.setSelected(false);
            player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
            // View.setOnClickListener makes a view clickable, so this has to come after the
            // listener is attached for the own player to stay non-clickable.
            player.mVRoot.setClickable(false);// 设置播放器的容器不可点击
            // Keeps the message area above the newly added player view.
            ll_room_msg.bringToFront();

            mRoomMsgHandler.setMicConnected(true);// 先标记可以连麦

            mVParent1.setVisibility(View.VISIBLE);// 主播自己界面

            // Removes and re-adds the current player so it sits on top of the container's
            // children.
            checkPlayerFront();

            mRoomMsgHandler.setIsMicing(true);

            mSelfAdd = true;

            // RefreshDataView reports back through setTotalSells, with this activity as its
            // listener. It is paused and resumed along with the activity.
            refreshTotalSells();

            Log.i(TAG, "onCreate, end");

            TextView tv_record_date = (TextView) findViewById(R.id.tv_record_date);
            // Shows today's date, formatted by DateUtil.
            tv_record_date.setText(DateUtil.convertLongDate2(System.currentTimeMillis()));
            iv_record_red_envelope = (ImageView) findViewById(R.id.iv_record_red_envelope);
            checkRedEvelope();
            // Each status change swaps the signal icon, makes it visible and toasts a matching
            // message. Any other status keeps the previous icon.
            mUploadStatusTool = new UploadStatusTool(mWlRecord, new UploadStatusListener() {


                @Override
                public void statusChange(UploadStatus status) {


                    if (status == UploadStatus.STATUS_OK) {
                        mVImgUploadStatus.setImageResource(R.drawable.ic_xinhao_lainghao);
                    } else if (status == UploadStatus.STATUS_ASTABLE) {
                        mVImgUploadStatus.setImageResource(R.drawable.ic_xinhao_buwen);
                    } else if (status == UploadStatus.STATUS_TERRIBLE) {
                        mVImgUploadStatus.setImageResource(R.drawable.ic_xinhao_duankai);
                    }
                    mVImgUploadStatus.setVisibility(View.VISIBLE);

                    promptUploadStatus();
                }
            });

            // Also runs again in enterRoom once the room is joined.
            createVisitorList();
            refreshVisitorList();

            // The karaoke setup relies on mWlRecord, which already exists at this point, so the
            // default volumes reach the recorder as well as the system streams.
            initKaraokView();
            initRedPoint();
            initReceiver();

            initActivityButton();

        }
    }

    private ImageView mVImgActivityButton;

    /**
     * Fetches the init config from the server and saves it into InitParam. It shows the activity
     * image only when the "activityimg" value is present. The button's view is first looked up
     * inside the callback, and the result is ignored once the activity is finishing. A click later
     * reads "activityurl" and opens it.
     */
    private void initActivityButton() {

        String reqUri = Urls.HOST + "get-init-config";
        IVolleyResListener mCallBackShowList = new IVolleyResListener<String>() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(final String result) {

                if (!TextUtils.isEmpty(result) && !isFinishing()) {

                    InitParam.getInstance().saveSystemInitParams(result);
                    String activityimg = InitParam.getInstance().loadInitParamsValue("activityimg");

                    mVImgActivityButton = (ImageView) findViewById(R.id.iv_activityimg);

                    if (!TextUtils.isEmpty(activityimg)) {
                        mVImgActivityButton.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(activityimg, mVImgActivityButton,
                                Options.getGiftOptions());
                    }

                    // The listener is attached even when no image was set. The button stays in
                    // whatever visibility the layout gives it.
                    mVImgActivityButton.setOnClickListener(mOnClickListener);

                }

            }

        };

        VolleyRequest.newGetRequestWithSource(AppApplication.appContext, reqUri, mCallBackShowList, null);

    }

    /**
     * Registers for headset plug broadcasts. onDestroy unregisters the receiver.
     */
    private void initReceiver() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }

    /**
     * Shows the message dot when the notice engine reports unread user messages, and hides it
     * otherwise. It is also re-run on e_message_refresh_reddot_state.
     */
    private void initRedPoint() {

        int number = Jarvis.getInstance().createNoticeEngine().getUserUnReadMessages();
        if (number > 0) {
            iv_msg_point.setVisibility(View.VISIBLE);
        } else {
            iv_msg_point.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the four karaoke buttons to mOnClickListener and applies the default levels:
     * accompaniment at 50 percent and microphone at 100 percent. restoreKaraokeVolume resets to
     * the same values.
     */
    private void initKaraokView() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ll_karaoke_controller = (LinearLayout) findViewById(R.id.ll_karaoke_controller);
        ll_karaoke_controller.setOnTouchListener(new OnSongTouchListener((ViewGroup) mVRootCtrl));
        iv_lycric_sound_effect = (ImageView) findViewById(R.id.iv_lycric_sound_effect);
        iv_lycric_pause = (ImageView) findViewById(R.id.iv_lycric_pause);
        iv_lycric_again = (ImageView) findViewById(R.id.iv_lycric_again);
        iv_lycric_end = (ImageView) findViewById(R.id.iv_lycric_end);
        lrcWidget = (LrcTextView) findViewById(R.id.lrcWidget);
        iv_lycric_sound_effect.setOnClickListener(mOnClickListener);
        iv_lycric_pause.setOnClickListener(mOnClickListener);
        iv_lycric_again.setOnClickListener(mOnClickListener);
        iv_lycric_end.setOnClickListener(mOnClickListener);
        setKaraokeMusicVolume(50);
        setKaraokeMicrophoneVolume(100);

    }

    /**
     * Shows a dialog that cannot be cancelled, whose confirm button runs exit() and finishes. The
     * room is left straight away, before the user answers.
     */
    private void liveStartError() {
        DialogUtils.showTipDialogOneButtonNoCancelable(mContext, "提示", "发起直播失败，请检查您网络或者联系相关人员", getString(R.string.st_confirm),
                new TipDialogOneButton.OnConfirmListener() {

                    @Override
                    public void onConfirm(Dialog paramDialog) {
                        exit();
                        finish();
                    }
                });
        // 退出房间
        mRoomMsgHandler.exitRoom();
    }

    /**
     * Closes the subclass's mic search, contribution, input and camera popups.
     */
    private void dismisAllPop() {
        dismissMicSearchPopWindow();
        dissmissContriButionPopWindow();
        dismissInput();
        dismissCameraPopWindow();
    }

    private void liveOver() {
        if (mRoomMsgHandler != null) {
            mRoomMsgHandler.exitRoom();
        }
    }

    /**
     * Collects the tags first and destroys afterwards, because destroyPlayers removes guest
     * entries and a HashMap cannot be modified while its key set is being iterated. The
     * broadcaster's entry stays in the map, with only its recorder and player destroyed.
     */
    private void liveOver1() {
        Set<String> sets = mPlayers.keySet();
        if (sets != null && sets.size() > 0) {
            List<String> tagRemove = new ArrayList<String>();
            Iterator<String> iterators = sets.iterator();
            while (iterators.hasNext()) {
                String key = iterators.next();
                tagRemove.add(mPlayers.get(key).getTag());
            }
            destroyPlayers(tagRemove);
        }
        liveOver();
    }

    /**
     * Fetches the room's mic list and converts each entry to a UserInfo with its id as a string.
     * It stores the list in the handler and refreshes the search list. Empty results and results
     * that arrive after exit are ignored.
     */
    private void initMicList() {
        LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id, new IVolleyResListener<MicModel>() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(MicModel result) {

                if (result != null && result.result != null && result.result.size() > 0 && mRunning) {
                    List<UserInfo> list = new ArrayList<UserInfo>();
                    for (MicModel.Entry bean : result.result) {
                        UserInfo info = new UserInfo();
                        info.nickname = bean.nickname;
                        info.photo = bean.photo;
                        info.id = "" + bean.id;
                        list.add(info);
                    }
                    mRoomMsgHandler.setMicList(list);
                    checkSearchMicList();
                }
            }
        });
    }

    /**
     * Replaces the current room bean with the server's detail, keeping the local focused flag and
     * online count. Nothing happens on error, on an empty result or after exit.
     */
    private void getDetail() {

        RoomDataUtils.getRoomDetail(String.valueOf(mRoomBean.id), new IVolleyResListener<ShowDetailModelBCS>() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(ShowDetailModelBCS res) {

                if (!mRunning || res == null || res.result == null) {
                    return;
                }
                RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);
                roomBean.focused = mRoomBean.focused;
                roomBean.onlineCount = mRoomBean.onlineCount;
                mRoomBean = roomBean;
                mRoomMsgHandler.setRoomBean(mRoomBean);
            }
        });
    }

    //点赞动画效果
    private void checkZanInit() {
        if (mListZanZmp == null) {
            mRandomZan = new Random();

            mListZanZmp = new ArrayList<Bitmap>();
            /** 加载图片列表 */
            Bitmap bmp = null;

            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan2, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan3, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan4, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan5, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            bmp = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan6, null))
                    .getBitmap();
            mListZanZmp.add(bmp);
            mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
            mDivergeView.setDivergeViewProvider(new Provider());// 提供要展示的图片
        }
    }

    /**
     * Runs the exit teardown before the platform finish, and broadcasts a show-list refresh event.
     */
    @Override
    public void finish() {
        exit();
        EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list"));
        super.finish();
    }

    /**
     * Re-adding the current player moves it to the top of the container's drawing order.
     */
    private void checkPlayerFront() {
        mVRelToAdd.removeView(mPlayers.get(mTagCur).mVRoot);
        mVRelToAdd.addView(mPlayers.get(mTagCur).mVRoot);
    }

    private void refreshMics() {

        checkSearchMicList();
    }

    /**
     * The limit of three covers the broadcaster plus two guests. msgMicChange stops adding guests
     * once this returns false.
     */
    private boolean canAddPlayer() {
        boolean canAdd = true;
        if (mPlayers.size() >= 3) {
            canAdd = false;
            Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
        }

        return canAdd;
    }

    /**
     * Toasts the current upload quality. Nothing is shown before the tool exists or for statuses
     * outside the three handled.
     */
    private void promptUploadStatus() {
        if (mUploadStatusTool != null) {
            UploadStatus status = mUploadStatusTool.getStatus();
            if (status == UploadStatus.STATUS_OK) {
                SWToast.getToast().toast(R.string.weilive_upload_status_ok, true);
            } else if (status == UploadStatus.STATUS_ASTABLE) {
                SWToast.getToast().toast(R.string.weilive_upload_status_astable, true);
            } else if (status == UploadStatus.STATUS_TERRIBLE) {
                SWToast.getToast().toast(R.string.weilive_upload_status_terrible, true);
            }
        }
    }

    /**
     * 摄像头监听
     */
    private CameraListener mCameraListener = new CameraListener() {

        // The recorder reports its output size. The size is applied to the player tagged with the
        // user's own id.
        @Override
        public void videoSize(int width, int height) {
            VideoPlayerLiveRoom player = mPlayers.get("" + mRoomMsgHandler.getUserId());
            if (player != null) {
                player.onVideoSizeChanged(width, height, player);
            }
        }

        // A pre-upload timeout marks the upload as failed and shows a dialog whose confirm button
        // finishes the activity.
        @Override
        public void preUploadTimeOut() {
            mUploadError = true;
            showUploadErrorDialog();
        }

        // Shows pre-upload progress. At 100 percent it hides the label 400 ms later and, unless a
        // timeout was seen first, starts the live. liveStartPre must already have given the
        // recorder its push URL for this progress to arrive.
        @Override
        public void preUploadPercent(int percent) {
            mVTxtPreUpload.setText(getString(R.string.weilive_preupload_percent, percent));
            if (percent == 100 && mRunning) {
                SWToast.getToast().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVTxtPreUpload.setVisibility(View.GONE);
                    }
                }, 400);
                // 开始直播
                if (!mUploadError) {// 确保没有上传失败
                    mUploadEnough = true;
                    if (mWlRecord != null && mRunning) {
                        liveStart(mRoomBean.id, currentOrientation == OrientationType.PORTRAIT, talkType);
                    }
                }
            }
        }

        // Only a toast is shown. The room stays open.
        @Override
        public void openCameraFail() {
            SWToast.getToast().toast(R.string.weilive_opencamera_fail, true);
        }

        @Override
        public void onPreviewFrame(byte[] data) {

        }

        @Override
        public void imageFormat(int format) {

        }

        // A push failure asks the server for a new push URL instead of ending the live.
        @Override
        public void uploadError() {
            Log.i(TAG, "uploadError");
            tryNewPushUrl();// 重新获取上传地址
        }
    };

    /**
     * Uses the room id and the current orientation, the same inputs as liveStartPre.
     */
    private void tryNewPushUrl() {
        getNewPushUrl(mRoomBean.id, currentOrientation == OrientationType.PORTRAIT);
    }

    /**
     * Hides the invite panel and cancels its 30-second auto-dismiss. It then restores the camera
     * group, the close button and the top info bar that msgMicInvite hid.
     */
    private void dismissInvite() {
        mVInviteParent.setVisibility(View.GONE);
        SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
        if (null != mDialogInvite) {
            mDialogInvite.dismiss();
        }
        mVInviteParent.setVisibility(View.GONE);
        mVParent1.setVisibility(View.VISIBLE);
        mVClose.setVisibility(View.VISIBLE);
        mVTopInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Accepting records the inviter as inviting, sets mEnter2NewMic and closes this room, which
     * then opens the inviter's room. Refusing removes the invite and tells the server. With no
     * invite stored, only the panel is dismissed.
     */
    private void micAgree(boolean agree) {
        dismissInvite();

        if (mMsgBeanMic != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.id = mMsgBeanMic.beinvitorId + "";// 连麦者

            if (agree) {
                mRoomMsgHandler.addInviting(userInfo);

                mEnter2NewMic = true;

                close();
            } else {
                mRoomMsgHandler.removeInviting(userInfo);
                micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
            }
        }
    }

    /**
     * 拒绝连麦
     *
     * @param invitor   直播id
     * @param beinvitor 连麦人id
     */
    private void micRefuse(long invitor, long beinvitor) {
        // Tells the server the invite is refused. The result is not acted on.
        LiveRoomUtil.micRefuse(invitor, beinvitor, new IVolleyResListener<MicStatusBean>() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(MicStatusBean result) {

                if (result != null) {
                    if (result.retcode == 0) {
                    }
                }
            }
        });
    }

    /**
     * False between a back key-down and its key-up, so a held back key opens the close dialog once
     * even though onKeyDown repeats.
     */
    private boolean mKeyUp = true;

    /**
     * 消息列表触摸监听
     */
    protected MsgTouchListener mMsgTouchListener = new MsgTouchListener() {
        // Touches are ignored. A left fling collapses the chat list through scaleChartList(false).
        @Override
        public void touch() {
        }

        @Override
        public void leftFling() {
            scaleChartList(false);
        }
    };

    /**
     * 输入框私信监听
     */
    protected MsgInputListener mMsgInputListener = new MsgInputListener() {
        // A private message typed in the input is wrapped in a one-item list and fed into
        // mMsgCallback.msgPrivate, the same entry point incoming private messages use.
        @Override
        public void privateMsg(MsgBeanChat bean) {
            if (bean != null) {
                List<MsgBeanChat> msgs = new ArrayList<MsgBeanChat>();
                msgs.add(bean);
                mMsgCallback.msgPrivate(msgs);
            }
        }
    };

    /**
     * 在触发onKeyUp之前,会触发多次onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first key-down of a back press closes the mic search and contribution popups and
        // asks for confirmation.
        switch (keyCode) {
            // 监听按键功能
            case KeyEvent.KEYCODE_BACK:
                if (mKeyUp) {
                    dismissMicSearchPopWindow();
                    dissmissContriButionPopWindow();
                    showCloseDialog();
                }
                mKeyUp = false;
                break;
        }
        // Back is answered by the close dialog alone; the default handling would finish the room
        // and end the live before the anchor confirms.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Re-arms the back key so the next press opens the close dialog again.
                mKeyUp = true;
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides or restores the close button and camera group while a full-width popup such as the mic
     * search or contribution list is open.
     */
    protected void micListShowOtherGone(boolean gone) {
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

    /**
     * 关闭直播，支持延迟关闭保证录像时长
     */
    private void close() {
        // Closes the live after closeDelay milliseconds, posted to the toast handler. A progress
        // dialog is shown only when the delay is positive. The teardown order is exit, then
        // finish, then enterNewRoom2Mic, so the recorder and room session are released before any
        // invited room is opened.
        long closeDelay = 0;
        if (mUploadEnough) {
            closeDelay = 0;
        }
        if (closeDelay > 0) {
            if (mLoadingClosing == null) {
                mLoadingClosing = DialogProgress.create(mContext, "正在关闭直播", false, false, 0, null);
                mLoadingClosing.setCancelable(false);
                mLoadingClosing.setCanceledOnTouchOutside(false);
            }
            mLoadingClosing.show();
        }
        final long delay = closeDelay;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SWToast.getToast().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mLoadingClosing != null) {
                            mLoadingClosing.dismiss();
                        }
                        exit();
                        finish();
                        enterNewRoom2Mic();
                    }
                }, delay);
            }
        }).start();

    }

    /**
     * Opens the inviter's room as a viewer, only when an accepted invite is pending. It passes a
     * minimal RoomBean (id, nickname and image), the invite itself, and the orientation taken from
     * the invite's portrait flag. The extra keys match ROOMBEAN and ORIENTATION_PARAM.
     */
    private void enterNewRoom2Mic() {
        if (mEnter2NewMic) {
            if (mMsgBeanMic != null) {
                RoomBean roomBean = new RoomBean();
                roomBean.id = mMsgBeanMic.invitorId;// 别人的id
                roomBean.anchorName = mMsgBeanMic.invitorNickname;// 主播昵称
                roomBean.image = mMsgBeanMic.image;// 大图
                if (mMsgBeanMic.portrait) {
                    Intent intent = new Intent(mContext, ActivityLiveRoom.class);
                    intent.putExtra("roombean", roomBean);
                    intent.putExtra("micbean", mMsgBeanMic);
                    intent.putExtra("orientation_param", OrientationType.PORTRAIT);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityLiveRoom.class);
                    intent.putExtra("roombean", roomBean);
                    intent.putExtra("micbean", mMsgBeanMic);
                    intent.putExtra("orientation_param", OrientationType.LANDSCAPE);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 显示关闭对话框
     */
    protected void showCloseDialog() {
        DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.weilive_clsoe_live_record_msg),
                getString(R.string.st_hmm_text4259), getString(R.string.st_confirm), new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog paramTipDialog) {
                    }

                    @Override
                    public void onRightBtnClicked(TipDialog paramTipDialog) {
                        mEnter2NewMic = false;
                        close();
                    }
                });
    }

    /**
     * 显示被关闭对话框
     */
    private void showBeClosedDialog() {
        DialogUtils.showTipDialogOneButtonNoTitleNoCancelable(mContext, getString(R.string.weilive_beclsoed_msg),
                getString(R.string.st_confirm), new TipDialogOneButton.OnConfirmListener() {

                    @Override
                    public void onConfirm(Dialog paramDialog) {
                        finish();
                    }
                });
    }

    /**
     * 显示上传错误对话框
     */
    private void showUploadErrorDialog() {
        DialogUtils.showTipDialogOneButtonNoTitleNoCancelable(mContext, getString(R.string.weilive_upload_error_msg),
                getString(R.string.st_confirm), new TipDialogOneButton.OnConfirmListener() {

                    @Override
                    public void onConfirm(Dialog paramDialog) {
                        finish();
                    }
                });
    }

    /**
     * 释放所有对话框对象
     */
    private void dismissAllDialog() {
        if (null != mDialogBalance) {
            mDialogBalance.dismiss();
        }
        if (null != mDialogBeClosed) {
            mDialogBeClosed.dismiss();
        }
        if (null != mDialogClose) {
            mDialogClose.dismiss();
        }
        if (null != mDialogInvite) {
            mDialogInvite.dismiss();
        }
        if (null != mDialogNetBroken) {
            mDialogNetBroken.dismiss();
        }
        if (null != mDialogStartError) {
            mDialogStartError.dismiss();
        }
        if (null != mDialogUploadError) {
            mDialogUploadError.dismiss();
        }
    }

    /**
     * 展示余额不足对话框
     */
    private void showBalancePopWindow() {
        DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.liveroom_danmu_fail_balance_not_enough),
                getString(R.string.st_hmm_text4259), getString(R.string.st_confirm), new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog paramTipDialog) {
                    }

                    @Override
                    public void onRightBtnClicked(TipDialog paramTipDialog) {
                        JumpMethod.jumpToRechargeStar(mContext);
                    }
                });
    }

    /**
     * 展示被主播邀请弹窗
     */
    private void showInviteDialog() {
        DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.weilive_invite_other_msg),
                getString(R.string.st_hmm_text4259), getString(R.string.liveroom_invite_agree),
                new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog paramTipDialog) {
                        micAgree(false);
                    }

                    @Override
                    public void onRightBtnClicked(TipDialog paramTipDialog) {
                        mEnter2NewMic = true;
                        close();
                    }
                });
    }

    /**
     * The share link is the "liveshare" init value plus "?" and the room id, so room 123 gives
     * that URL followed by "?123". Without a room name, the title is the anchor name plus a fixed
     * suffix, and a separate Weibo text is formatted from the title.
     */
    private void share() {
        if (mRoomBean != null) {
            String url = InitParam.getInstance().loadInitParamsValue("liveshare");
            url = url + "?" + mRoomBean.id;
            String shareimg = mRoomBean.image;
            String sharecontent = getString(R.string.st_hmm_text4311);
            String sharetitle;
            if (TextUtils.isEmpty(mRoomBean.roomName)) {
                String hint = mContext.getString(R.string.st_hmm_text4156);
                sharetitle = mRoomBean.anchorName + hint;
            } else {
                sharetitle = mRoomBean.roomName;
            }

            //分享到新浪微博的内容
            String sinaContent=getString(R.string.st_hmm_text4327,sharetitle);

            ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg, url);
            shareLogic.sinaContent=sinaContent;

            shareLogic.startShare();// 分享
        }
    }

    /**
     * All player views live in the one RelativeLayout container.
     */
    private void addViewPlayer(View view, RelativeLayout.LayoutParams params) {
        mVRelToAdd.addView(view, params);
    }

    private void removeView(View view) {
        if (view != null) {
            mVRelToAdd.removeView(view);
        }
    }

    /**
     * Maps both null and the literal text "null" to an empty string. For example, null gives "",
     * "null" gives "" and "Ann" stays "Ann".
     */
    public static String parseNull(String str) {
        if (str == null || str.equals("null")) {
            str = "";
        }
        return str;
    }

    // **播放器监听**

    private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {
        @Override
        public void onReachEnd(Object obj) {

        }

        @Override
        public void onStarted(Object obj) {

        }

        @Override
        public void onBuffering(int percent, Object obj) {

        }

        @Override
        public void onTimeChange(int curMs, int durMs, Object obj) {

        }

        @Override
        public void onError(int errorCode, Object obj) {
            // The player passes itself as obj, and its tag object names whose video failed. A
            // RoomBean is the broadcaster's own bean, and a MsgBeanMic is a guest. The anchor gets
            // a fixed message, and anyone else is named in the toast.
            VideoPlayerLiveRoom player = (VideoPlayerLiveRoom) obj;
            if (player != null) {
                Object bb = player.getTagObj();
                if (bb != null) {
                    boolean isAnchor = false;
                    String name = "";
                    if (bb instanceof RoomBean) {
                        RoomBean roomBean = (RoomBean) bb;
                        isAnchor = roomBean.id == mRoomBean.id;// 是否是主播的
                        name = roomBean.anchorName;// 昵称
                    } else if (bb instanceof MsgBeanMic) {
                        MsgBeanMic msgBeanMic = (MsgBeanMic) bb;
                        isAnchor = msgBeanMic.beinvitorId == mRoomBean.id;// 是否是主播的
                        name = msgBeanMic.beinvitorNickname;// 昵称
                    }
                    if (isAnchor) {
                        SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
                    } else {
                        SWToast.getToast().toast("播放“" + name + "”的视频失败，请检查您的网络", true);
                    }
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, Object obj) {

        }
    };

    // **播放器触点监听 切换大小播放器**

    private View.OnClickListener mOnClickListenerPlayer = new OnClickListener() {
        // Tapping the big player only refreshes the chat opacity. Tapping a small one swaps it
        // with the big one: it exchanges sizes, margins and screenType, moves the old big player
        // into the clicked slot, re-stacks the views and makes the clicked player the new mTagCur.
        @Override
        public void onClick(View v) {
            synchronized (mPlayers) {
                if (mTagCur.equals(v.getTag())) {
                    refreshAlpha();
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    if (params.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
                        Log.i(TAG, "player switch, click top");
                    } else {
                        Log.i(TAG, "player switch, click bottom");
                    }

                    VideoPlayerLiveRoom playerClick = mPlayers.get(v.getTag());
                    VideoPlayerLiveRoom playerCur = mPlayers.get(mTagCur);
                    VideoPlayerLiveRoom playerOther = null;
                    RelativeLayout.LayoutParams paramsBig = (RelativeLayout.LayoutParams) playerCur.mVRoot
                            .getLayoutParams();
                    RelativeLayout.LayoutParams paramsSmall = (RelativeLayout.LayoutParams) playerClick.mVRoot
                            .getLayoutParams();

                    // The outgoing big player inherits the small slot's screenType, and the new
                    // big player gets 0.
                    playerCur.screenType = playerClick.screenType;
                    playerClick.screenType = 0;

                    // Finds the third player, if any, which is neither the current big one nor the
                    // clicked one, so it can be brought back above the others afterwards.
                    Set<String> sets = mPlayers.keySet();
                    if (sets != null && sets.size() > 0) {
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            if (!mTagCur.equals(key)) {
                                if (!v.getTag().equals(key)) {
                                    playerOther = mPlayers.get(key);
                                    break;
                                }
                            }
                        }
                    }

                    // 当前点的替换成全屏幕的，当前全屏幕的换成点的窗口
                    RelativeLayout.LayoutParams paramsClick = new RelativeLayout.LayoutParams(paramsBig.width,
                            paramsBig.height);
                    paramsClick.bottomMargin = paramsBig.bottomMargin;
                    paramsClick.rightMargin = paramsBig.rightMargin;
                    paramsClick.addRule(RelativeLayout.CENTER_IN_PARENT);

                    RelativeLayout.LayoutParams paramsCur = new RelativeLayout.LayoutParams(paramsSmall.width,
                            paramsSmall.height);
                    // The old big player drops into the clicked slot. With a 100 px vertical
                    // margin, 200 px height and 8 px spacing, a click on the upper slot (bottom
                    // margin 308 > 208) keeps 308. A click on the lower slot (100) keeps 100.
                    paramsCur.bottomMargin = mPlayerVerticalMargin;
                    if (paramsSmall.bottomMargin > (mPlayerSmallHeight + mPlayerSpacing)) {
                        paramsCur.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
                    }
                    paramsCur.rightMargin = paramsSmall.rightMargin;
                    paramsCur.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    paramsCur.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    playerClick.mVRoot.setLayoutParams(paramsClick);
                    playerCur.mVRoot.setLayoutParams(paramsCur);

                    playerClick.enterFullScreen();
                    playerCur.exitFullScreen();

                    ll_room_msg.bringToFront();
                    playerCur.mVRoot.bringToFront();
                    playerClick.mVtxt.setVisibility(View.GONE);
                    playerCur.mVtxt.setVisibility(View.VISIBLE);
                    playerClick.mVClose.setVisibility(View.GONE);

                    // 需要将当前主播退出房间的关闭按钮显示，其他的不显示
                    if (("" + mRoomBean.id).equals(playerCur.getTag())) {
                        playerCur.mVClose.setVisibility(View.GONE);
                    } else {
                        playerCur.mVClose.setVisibility(View.VISIBLE);
                    }

                    if (playerOther != null) {
                        playerOther.mVRoot.bringToFront();
                    }
                    mTagCur = (String) playerClick.getTag();
                    mDivergeView.bringToFront();
                }
            }
        }
    };

    // **播放器点击监听 展示用户信息**

    private View.OnClickListener mOnClickListenerPlayer2 = new OnClickListener() {

        // Tapping a small player opens the user popup for that player's id. The nickname comes
        // from the handler's room bean for the room owner, or from the player's label otherwise. A
        // tag that is not a number is caught and ignored.
        @Override
        public void onClick(View v) {
            synchronized (mPlayers) {
                if (!mTagCur.equals(v.getTag())) {
                    try {
                        long id = Long.parseLong((String) v.getTag());
                        RoomBean roomBean = new RoomBean();// 这里只设置id、昵称、头像
                        roomBean.id = id;
                        roomBean.head = Urls.getBCSHeaderUrl("" + id);// 头像
                        if (id == mRoomMsgHandler.getRoomBean().id) {
                            roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;// 昵称
                        } else {
                            VideoPlayerLiveRoom player = mPlayers.get(v.getTag());
                            if (player != null) {
                                roomBean.anchorName = player.mVtxt.getText().toString();// 昵称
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
     * Marks the live as closed by the server, so liveStop later reports 1, then shows the dialog
     * and tears the room down.
     */
    private void beClosed() {
        msgBeClosed = true;
        showBeClosedDialog();
        closeRoom();
    }

    private boolean msgBeClosed;

    /**
     * Covers every player with its cover image and releases the room, timers, recorder and audio
     * mode. It runs the teardown only while mRunning is true, but it leaves mRunning set, so
     * exit() still performs its own pass when finish runs.
     */
    private void closeRoom() {
        VideoPlayerLiveRoom player = mPlayers.get("" + mRoomBean.id);
        if (player != null) {
            player.showCoverImg(true);
        }
        if (mRunning) {// 销毁对象
            dismisAllPop();// 关闭所有对话框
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
            if (mWlRecord != null) {
                mWlRecord.destroy();
                mWlRecord = null;
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);// 打开麦克风
            audioManager.setMode(AudioManager.MODE_NORMAL);
            synchronized (mPlayers) {
                Set<String> sets = mPlayers.keySet();
                if (sets != null && sets.size() > 0) {
                    Iterator<String> iterators = sets.iterator();
                    while (iterators.hasNext()) {
                        String key = iterators.next();
                        mPlayers.get(key).onDestroy();
                        mPlayers.get(key).showCoverImg(true);
                    }
                }
            }

        }
    }

    // *******把正在使用的录像都释放

    private void exit() {

        // These lines run on every call; the rest runs only on the first, guarded by mRunning.
        // finish(), onDestroy, close and the error dialog all end up here.
        Tools.setMicSpeakerOnOff(this, false);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);

        if (mRunning) {
            dismissAllDialog();
            if (mWlRecord != null) {
                mWlRecord.destroy();
                mWlRecord = null;
            }
            // A visible invite panel means an unanswered invite. It is refused before the flag
            // drops, so the inviter is told.
            if (mVInviteParent.getVisibility() == View.VISIBLE) {
                micAgree(false);
            }

            // Cleared before the remaining teardown, so callbacks and clicks triggered during
            // teardown see the room as ended and return early.
            mRunning = false;

            dismisAllPop();// 关闭所有对话框
            if (mRoomMsgHandler != null) {
                mRoomMsgHandler.exitRoom();
            }
            // Reports the stop to the server through liveStop.
            closeLive();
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
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);// 打开麦克风
            synchronized (mPlayers) {
                Set<String> sets = mPlayers.keySet();
                if (sets != null && sets.size() > 0) {
                    Iterator<String> iterators = sets.iterator();
                    while (iterators.hasNext()) {
                        String key = iterators.next();
                        mPlayers.get(key).onDestroy();
                    }
                }
            }

            if (mGiftAnim1 != null) {
                mGiftAnim1.ondestory();
            }
            if (mGiftAnim2 != null) {
                mGiftAnim2.ondestory();
            }
            // Stops any karaoke accompaniment and the lyric view.
            closeAccompaniment();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the total-sells refresher and reports the pause to the server.
        super.onPause();
        if (refreshDataView != null) {
            refreshDataView.pause();
        }
        livePause(mRoomBean.id, mRoomBean.anchorName);
    }

    @Override
    protected void onResume() {
        // Resumes the refresher, turns the speaker path on and reports the resume. exit() turns
        // the speaker path off again.
        super.onResume();
        if (refreshDataView != null) {
            refreshDataView.resume();
        }

        Tools.setMicSpeakerOnOff(this, true);
        liveResume(mRoomBean.id, mRoomBean.anchorName);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the headset receiver and the subclass's invite runnable before exit(). When
        // finish already ran exit, only its always-run audio lines repeat.
        unregisterReceiver(mHeadsetPlugReceiver);
        removeMicInviteRunnable();

        exit();

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void onlineCountChange(int onLineCount) {
        // Delegates to the subclass. The count passed in is not forwarded.
        showOnLineCount();
    }


    // 检查是否关注过这个主播
    public void checkAchor() {
        checkFocus();
    }

    // 检查是否关注过这个主播
    protected void checkFocus() {

    }


    protected void msgRefresh() {
        // With 501 messages, the loop copies indices 492 through 500, which are the last nine,
        // oldest first, and replaces the list with them. The adapter then redraws, the chat is
        // made opaque again and the subclass scrolls.
        if (mListPublic.size() > MSG_MAX_COUNT) {
            List<SendObj> tmpList = new ArrayList<SendObj>();
            // 保留最后几条消息，保持原有顺序
            for (int i = 9; i >= 1; i--) {
                tmpList.add(mListPublic.get(mListPublic.size() - i));
            }
            mListPublic.clear();
            mListPublic.addAll(tmpList);
        }
        mAdapterChat.notifyDataSetChanged(mListPublic);
        refreshAlpha();
        setListSelection();
    }

    private void refreshAlpha() {
        // Calls within 100 ms of the last restore are ignored. Otherwise a running fade is
        // cancelled and the list is set to full opacity, and the same restore is posted again 200
        // ms later in case the animation re-applies its state. Re-enabling mAlphaNeedDown lets the
        // timer fade it again 5 s later.
        if ((System.currentTimeMillis() - mUtcMsLastAlphaUp) > 100) {
            mAlphaNeedDown = false;
            mUtcMsLastAlphaUp = System.currentTimeMillis();
            if (mAlphaDowning) {// 正在变透明，需要一定的延时再恢复，否则会闪烁
                // 中断变透明动画
                mAlphaDowning = false;
                mVLstChat.clearAnimation();
                mVLstChat.setAlpha(1.0f);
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

    /**
     * Counts down from TIME_RECORD_MAX in 100 ms ticks but displays elapsed time, computed as the
     * total minus the remaining milliseconds.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mVTimeParent.setVisibility(View.GONE);
            mVTxtTimeCount.setText("00:00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mRunning) {
                // Elapsed seconds split into H.M.S. With 3,723 s elapsed, that is 1 hour, 2
                // minutes and 3 seconds, shown as 01.02.03. In the final second the time line is
                // hidden and the text cleared.
                if ((millisUntilFinished / 1000) > 0) {
                    long time = (TIME_RECORD_MAX - millisUntilFinished) / 1000;

                    int hours = (int) (time / 3600);
                    int minute = (int) ((time % 3600) / 60);
                    int second = (int) (time % 60);

                    mVTxtTimeCount.setText((hours < 10 ? "0" : "") + hours + "."//
                            + (minute < 10 ? "0" : "") + minute + "."//
                            + (second < 10 ? "0" : "") + second);
                } else {
                    mVTimeParent.setVisibility(View.GONE);
                    mVTxtTimeCount.setText("");
                }
                // Refreshes the subclass's system clock on every tick, that is, every 100 ms.
                setSystemTimeForOritation();
            } else {
                // A tick after exit() cancels the timer, in case it was not already cancelled.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }
        }
    }

    /**
     * Private chat lines get a transparent background and the 1000 and 1001 text colours.
     */
    private void setColorsChatPrivate(List<MsgBeanChat> msgs) {
        if (msgs != null && msgs.size() > 0) {
            for (MsgBeanChat msg : msgs) {
                msg.bgResId = R.drawable.transparent;
                msg.textcolorResId1 = R.color.msg_text_color_1000;
                msg.textcolorResId2 = R.color.msg_text_color_1001;
            }
        }
    }

    private void setColorsChatPublic(List<MsgBeanChat> msgs) {
        if (msgs != null && msgs.size() > 0) {
            for (MsgBeanChat msg : msgs) {
                setResPublic(msg);
            }
        }
    }

    private void setColorsGuestCome(List<MsgBeanGuestCome> msgs) {
        if (msgs != null && msgs.size() > 0) {
            for (MsgBeanGuestCome msg : msgs) {
                setResCome(msg);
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
            // Guest-arrival lines use the 1003 colour for their second text part, and public chat
            // uses 1001.
            int[] resId = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1003 };
            setRes(msg, resId);
        }
    }

    /**
     * The room owner's tag only destroys the recorder and that player, and leaves its view and map
     * entry in place. Any other tag is destroyed, removed from the container and dropped from the
     * map. Callers pass a separate tag list so the map is not changed while they iterate it.
     */
    private void destroyPlayers(List<String> tagRemove) {
        if (tagRemove != null && tagRemove.size() > 0) {
            for (String tag : tagRemove) {
                if (("" + mRoomBean.id).equals(tag)) {// 主播对象不移除
                    if (mWlRecord != null) {
                        mWlRecord.destroy();
                        mWlRecord = null;
                    }
                    mPlayers.get(tag).onDestroy();
                } else {
                    mPlayers.get(tag).onDestroy();// 销毁窗口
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

    private void tryOpenMic() {
        // Opens the mic list under the user's own id, and micListOpen marks it open on success.
        micListOpen(mRoomMsgHandler.getUserId());
    }

    private void tryStart() {
        // Starts the push-URL request. It is called from enterRoom once the room is joined.
        liveStartPre(mRoomBean.id, currentOrientation == OrientationType.PORTRAIT);
    }

    /**
     * 礼物动画
     */
    private void checkPushShowBean() {
        // Does nothing unless the controller holds gifts. A full-screen gift is handed to its
        // manager first. Then each of the four slot states is handled: idle slots take the next
        // gift in order, and a gift equal to the one a slot is showing extends that slot's combo
        // instead of starting a new one.
        if (GiftController.getInstance().hasShowGift()) {
            fullScreenAnimMng.showFullAnim(GiftController.getInstance().getFullScreenGift());
            if (!mGiftAnim1.isShowing() && !mGiftAnim2.isShowing()) {
                // 都没有在显示，按顺序显示
                PushShowBean gift1ShowBean = GiftController.getInstance().getNeedShowGiftNomal();
                mGiftAnim1.show(gift1ShowBean);
            } else if (!mGiftAnim1.isShowing() && mGiftAnim2.isShowing()) {
                PushShowBean gift1ShowBean = GiftController.getInstance().getNeedShowGiftNomal();// 是按照顺序来获取的，假如相同就是连击
                if (!GiftController.getInstance().showBeanCompare(mGiftAnim2.getShowBean(), gift1ShowBean)) {
                    mGiftAnim1.show(gift1ShowBean);
                } else {
                    gift1ShowBean = GiftController.getInstance().getNeedShowGift(mGiftAnim2.getShowBean());
                    if (gift1ShowBean != null) {
                        mGiftAnim2.validateAnim(gift1ShowBean);
                    }
                }
            } else if (mGiftAnim1.isShowing() && !mGiftAnim2.isShowing()) {
                PushShowBean gift1ShowBean = GiftController.getInstance().getNeedShowGiftNomal();// 是按照顺序来获取的，假如相同就是连击
                if (!GiftController.getInstance().showBeanCompare(mGiftAnim1.getShowBean(), gift1ShowBean)) {
                    mGiftAnim2.show(gift1ShowBean);
                } else {
                    gift1ShowBean = GiftController.getInstance().getNeedShowGift(mGiftAnim1.getShowBean());
                    if (gift1ShowBean != null) {
                        mGiftAnim1.validateAnim(gift1ShowBean);
                    }
                }
            } else if (mGiftAnim1.isShowing() && mGiftAnim2.isShowing()) {
                PushShowBean gift1ShowBean = GiftController.getInstance().getNeedShowGift(mGiftAnim1.getShowBean());
                PushShowBean gift2ShowBean = GiftController.getInstance().getNeedShowGift(mGiftAnim2.getShowBean());
                if (gift1ShowBean != null) {
                    mGiftAnim1.validateAnim(gift1ShowBean);
                }
                if (gift2ShowBean != null) {
                    mGiftAnim2.validateAnim(gift2ShowBean);
                }
            }
        }
    }

    private void showCtrl() {
        // Hides the show-controls handle. A hidden control root is made INVISIBLE so it can run
        // the slide-in animation, whose start listener makes it visible. An already visible root
        // instead expands the chat list.
        mVShowCtrl.setVisibility(View.GONE);
        Log.i(TAG, "showCtrl, " + (mVRootCtrl.getVisibility() == View.GONE));
        if (mVRootCtrl.getVisibility() == View.GONE) {
            mVRootCtrl.setVisibility(View.INVISIBLE);
            mVRootCtrl.startAnimation(mAnimationCtrlShow);
        } else {
            scaleChartList(true);
        }
    }

    private void goneCtrl() {
        Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
        // Slides the controls out only when they are visible, and the animation's listeners finish
        // hiding them.
        if (mVRootCtrl.getVisibility() == View.VISIBLE) {
            mVRootCtrl.startAnimation(mAnimationCtrlGone);
        }
    }

    /**
     * Called once in onCreate, after checkOrientationParam and before any view lookup.
     */
    protected abstract int getLayoutId();

    protected abstract void checkIsFirst();

    protected abstract void checkMsgListParamForOrientation();

    protected abstract void checkOrientationParam();

    protected abstract void setCameraRecord(WlRecordBeauty record);

    private void refreshTotalSells() {
        // Uses the room's utc value as the starting point for total-sells refreshes.
        refreshDataView = new RefreshDataView(mContext, mRoomBean.id, mRoomBean.utc, this);
    }

    // 檢查是否显示红包图标
    protected abstract void checkRedEvelope();

    public void onEventMainThread(EventAction actiontag) {
        // Dispatches on the event's tag, ignoring case. The first group is one else-if chain, and
        // the tags from the red-envelope event onwards are checked on their own.
        if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
            if (refreshDataView != null) {
                refreshDataView.refresh();
            }
        } else if ("e_message_enter_replay".equalsIgnoreCase(actiontag.getMessageTag())) {
            // Opening a replay stops all live players unless a call is in progress, and records
            // that a replay is playing.
            if (PhoneListener.isIdle()) {// 没有通话时才停止
                synchronized (mPlayers) {
                    Set<String> sets = mPlayers.keySet();
                    if (sets != null && sets.size() > 0) {
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            mPlayers.get(key).stop();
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
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            mPlayers.get(key).start();
                        }
                    }
                }
            }
            mPlayingVod = false;
        } else if ("e_message_ringing_offhook".equalsIgnoreCase(actiontag.getMessageTag())) {// 打電話時，停止播放
            // A ringing or off-hook call stops the players, unless a replay already stopped them.
            if (!mPlayingVod) {
                synchronized (mPlayers) {
                    Set<String> sets = mPlayers.keySet();
                    if (sets != null && sets.size() > 0) {
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            mPlayers.get(key).stop();
                        }
                    }
                }
            }
        } else if ("e_message_idle".equalsIgnoreCase(actiontag.getMessageTag())) {// 接電話返回時，恢復播放
            if (!mPlayingVod) {
                synchronized (mPlayers) {
                    Set<String> sets = mPlayers.keySet();
                    if (sets != null && sets.size() > 0) {
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            mPlayers.get(key).start();
                        }
                    }
                }
            }
        } else if ("e_message_network_is_not_arivable".equalsIgnoreCase(actiontag.getMessageTag())) {// 网络断开的信息
            // The network-lost dialog is created once and reused. A restored network lets it
            // finish its countdown.
            if (netWorkBreak == null) {
                netWorkBreak = new NetWorkBreak(mContext);
            }
            if (!netWorkBreak.isShowing()) {
                netWorkBreak.show();
            }
        } else if ("e_message_network_is_arivable".equalsIgnoreCase(actiontag.getMessageTag())) {// 网络恢复的信息
            if (netWorkBreak != null && netWorkBreak.isShowing()) {
                netWorkBreak.downTimerFinish();
            }
        }
        else if ("e_message_network_finish".equalsIgnoreCase(actiontag.getMessageTag())) {
            // The network-finish event closes the live without jumping into another room.
            mEnter2NewMic = false;
            close();
        }
        else if ("e_message_show_user_ctrl".equalsIgnoreCase(actiontag.getMessageTag())) {// 用户点击
            Intent intent = actiontag.getIntent();
            if (intent != null) {
                showUserPopWindow(intent.getLongExtra("UserId", 0), intent.getStringExtra("UserName"));
            }
        }
        else if ("e_message_live_mic_status".equalsIgnoreCase(actiontag.getMessageTag())) {// 连麦状态
            // Events that arrive while finishing are dropped, so no views are touched during
            // teardown.
            if(isFinishing()){
                return;
            }
            Intent intent = actiontag.getIntent();
            if (intent != null) {
                boolean isMicNull = intent.getBooleanExtra("IsMicNull", false);
                if (isMicNull) {
                    iv_record_live_mic.setVisibility(View.VISIBLE);
                } else {
                    iv_record_live_mic.setVisibility(View.GONE);
                }
            }
        }
        else if ("e_message_refresh_focus_status".equalsIgnoreCase(actiontag.getMessageTag())) {// 关注状态刷新
            if(isFinishing()){
                return;
            }
           refreshContriButionData();
        }
        if ("e_message_open_send_red".equalsIgnoreCase(actiontag.getMessageTag())) {
            redEvelope();
        }
        if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {


            // Any received IM message list shows the unread dot.
            final List<MsgBeanChat> list = (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");
            if (list != null && list.size() > 0) {
                iv_msg_point.setVisibility(View.VISIBLE);
            }

        }
        if ("e_message_refresh_reddot_state".equalsIgnoreCase(actiontag.getMessageTag())) {
            initRedPoint();
        }
        if ("e_message_headset_plug".equalsIgnoreCase(actiontag.getMessageTag())){
            Intent intent=actiontag.getIntent();
            if (intent!=null){
                // A headset change is forwarded to the recorder, if one still exists.
                boolean headsetplug=intent.getBooleanExtra("headsetplug",false);
                if (mWlRecord != null) {
                    mWlRecord.setHeadsetPlug(headsetplug);
                }
            }
        }

    }

    private RefreshDataView refreshDataView;

    @Override
    public void setTotalSells(String formatSells) {
        // Empty values are ignored, so the last shown total stays on screen.
        if (!TextUtils.isEmpty(formatSells) && mVTxtTicketCount != null) {
            mVTxtTicketCount.setText(formatSells);
        }
    }

    // 点击用户信息展示
    private void showUserPopWindow(long userId, String userName) {
        // Builds a minimal RoomBean (id, head URL and nickname) for the popup. The room owner's
        // nickname comes from the handler's bean rather than the event.
        if (isFinishing()) {
            return;
        }
        RoomBean roomBean = new RoomBean();// 这里只设置id、昵称、头像
        roomBean.id = userId;
        roomBean.head = Urls.getBCSHeaderUrl("" + userId);// 头像
        if (userId == mRoomMsgHandler.getRoomBean().id) {
            roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;// 昵称
        } else {
            roomBean.anchorName = userName;
        }
        showVisitorPopWindow(roomBean);
    }

    private void closeLive() {
        // Reports the stop, with closed-by-server status taken from msgBeClosed.
        liveStop(mRoomBean.id);
    }

    /**
     * 关注主播
     */
    private void focusTo(long myId, long focusId) {
        // Fire-and-forget requests. The focus click has already updated the local state.
        LiveRoomUtil.focusTo(myId, focusId, null);
    }

    /**
     * 取消关注
     */
    private void focusToCancel(long myId, long focusId) {
        LiveRoomUtil.focusToCancel(myId, focusId, null);
    }

    /**
     * 打开连麦
     *
     * @param anchorId 主播id
     */
    private void micListOpen(long anchorId) {
        // On success the handler is marked as having its mic list open.
        LiveRoomUtil.micListOpen(anchorId, new IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(BaseResultSZ result) {
                // 打开成功
                if (result != null) {
                    if (result.retcode == 0) {
                        mRoomMsgHandler.setMicOpen(true);
                    }
                }
            }
        });
    }

    /**
     * 断开连麦者连麦
     *
     * @param anchorId 主播id
     * @param userId   连麦者id
     */
    private void micBreak(long anchorId, final long userId) {
        // Only a failure is surfaced, as a toast.
        LiveRoomUtil.micBreak(anchorId, userId, new IVolleyResListener<MicStatusBean>() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(MicStatusBean result) {

                if (result == null || result.retcode != 0) {
                    SWToast.getToast().toast("关闭对方连麦失败，请稍后再试", true);
                }
            }
        });
    }


    /**
     * 开始直播
     */
    private void liveStart(long id, boolean portrait, int notalk) {
        // Registers the live with the server. On success it shows the blinking time line, starts
        // the elapsed counter at 100 ms per tick and notifies the second service. A failure shows
        // the start-error dialog.
        LiveRoomUtil.liveStart(id, portrait, notalk,
                new IVolleyResListener<ResLiveStartModel>() {

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ResLiveStartModel result) {
                        if (result != null && result.retcode == 0) {
                            SWToast.getToast().toast("开始直播", true);
                            mVTimeParent.setVisibility(View.VISIBLE);
                            mVTimeDot.startAnimation(mAnimationTimeDot);

                            mCountDownTimer = new MyCountDownTimer(TIME_RECORD_MAX, 100);
                            mCountDownTimer.start();

                            liveStart(mRoomBean.id + "", mRoomBean.anchorName);
                        } else {
                            SWToast.getToast().toast("开始直播失败，请检查您的网络", true);
                            liveStartError();
                        }
                    }
                });
    }


    private void liveStart(String anchorId, String anchorName) {
        // Second start notification, sent with the id as a string and no result handling.
        ShowDataUtilsVolley.liveStart(anchorId, anchorName, null);
    }

    /**
     * 准备开始直播，获取推流地址
     */
    private void liveStartPre(long id, boolean portrait) {
        // Gets the push URL and hands it to the recorder, which then begins pre-upload. Any
        // failure goes to the start-error dialog, and a reply after exit is ignored.
        LiveRoomUtil.liveStartPre(id, portrait,
                new IVolleyResListener<ResLiveStartModel>() {

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(ResLiveStartModel result) {
                        if (!mRunning) {// 停止执行
                            return;
                        }
                        if (result != null && result.retcode == 0 && result.result != null) {
                            if (mWlRecord != null) {
                                mWlRecord.setUploadUrl(result.result.pushUrl);
                            }
                        } else {
                            liveStartError();
                            SWToast.getToast().toast("准备发起直播失败，请检查您的网络", true);
                        }
                    }
                });
    }

    /**
     * 关闭直播
     */
    private void liveStop(long id) {
        // Reports 1 when the server closed the room and 0 for the broadcaster's own close.
        if (msgBeClosed) {// 如果被关闭了，报 1
            LiveRoomUtil.liveStop(id, 1, null);
        } else {
            LiveRoomUtil.liveStop(id, 0, null);
        }
    }

    /**
     * 暂停直播
     */
    private void livePause(long anchorId, String anchorName) {
        // Fire-and-forget pause and resume notifications, sent from onPause and onResume.
        LiveRoomUtil.livePause(anchorId, anchorName, null);
    }

    /**
     * 恢复直播
     */
    private void liveResume(long anchorId, String anchorName) {
        LiveRoomUtil.liveResume(anchorId, anchorName, null);
    }

    /**
     * 获取新的推流地址
     */
    private void getNewPushUrl(long id, boolean portrait) {
        // A network error retries after 1 s. A reply with a non-empty push URL is installed as the
        // recorder's new upload URL. A non-null reply without one only toasts. A null reply
        // retries after 1 s. The retries stop once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        LiveRoomUtil.getNewPushUrl(id, portrait, new IVolleyResListener<ResLiveStartModel>() {

            @Override
            public void onError() {
                if (isFinishing()) {
                    return;
                }
                SWToast.getToast().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryNewPushUrl();// 重新获取上传地址
                    }
                }, 1000);
            }

            @Override
            public void onSuccess(ResLiveStartModel result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.retcode == 0 && result.result != null && !TextUtils.isEmpty(result.result.pushUrl)) {
                    if (mWlRecord != null) {
                        mWlRecord.setNewUploadUrl(result.result.pushUrl);
                    }
                } else if (result != null && (result.retcode != 0 || (result.retcode == 0 && (result.result == null || TextUtils.isEmpty(result.result.pushUrl))))) {
                    // 获取失败
                    SWToast.getToast().toast(R.string.weilive_upload_fail_get_new_url, true);
                }
                else {
                    SWToast.getToast().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryNewPushUrl();// 重新获取上传地址
                        }
                    }, 1000);
                }
            }
        });
    }


    private void calCulPlayCount(KaraokeModel.Entry entry) {
        // Reports the song as played for the logged-in user. The reply is not used.
        UserUtilVolley.putPlaySongUrl(UserManager.getInstance().getUserInfo().id,entry.id , AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<KaraokeDonwloadModel>() {
            @Override
            public void onSuccess(KaraokeDonwloadModel o) {

            }

            @Override
            public void onError() {

            }
        });
    }

    private class Provider implements DivergeView.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object obj) {
            int index = (Integer) obj;
            if (mRunning && mListZanZmp != null && index < mListZanZmp.size()) {
                return mListZanZmp.get(index);
            }
            return ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null))
                    .getBitmap();
        }
    }

    protected abstract void scaleChartList(boolean scale);

    /**
     * Called from msgMicAccept with the accepting guest's id, once the invite is confirmed as this
     * room's.
     */
    protected abstract void acceptMicConnect(long inviteId);

    /**
     * 点赞动画任务
     */
    private class ZanTimerTask extends TimerTask {
        /**
         * Each run floats one like icon, chosen at random from the loaded bitmaps, provided the
         * room is still running.
         */
        private int number = 1;

        public ZanTimerTask(int number) {
            // Only values above 1 replace the default of 1.
            if (number > 1) {
                this.number = number;
            }
        }

        @Override
        public void run() {
            if (mRunning) {
                checkZanInit();

                int zanBmpSize = mListZanZmp.size();
                if (zanBmpSize != 0) {
                    Object[] objs = new Object[1];
                    objs[0] = mRandomZan.nextInt(zanBmpSize);
                    mDivergeView.setDiverges(objs);
                    mDivergeView.start();
                }

            }
        }
    }

    /**
     * Called when a guest refuses or the mic connection fails, with the guest's id.
     */
    protected abstract void refuseMicConnect(long inviteId);

    /**
     * 设置滚动监听
     */
    protected abstract void setScrollListener();

    /**
     * Runs at the end of every msgRefresh, after the adapter has the new list.
     */
    protected abstract void setListSelection();

    protected abstract void createVisitorList();

    /**
     * 需要checkSearchMicList一下
     */
    protected abstract void checkSearchMicList();


    public abstract void deleteStutUpAndKickOutMsg(MsgBeanChat msg, long forbidUserId);

    /**
     * 展示贡献值
     */
    protected abstract void showContriButionPopWindow();

    protected abstract void refreshContriButionData();

    /**
     * 关闭贡献值
     */
    protected abstract void dissmissContriButionPopWindow();

    /**
     * 展示连麦搜索弹窗
     */
    protected abstract void showMicSearchPopWindow();

    protected abstract void checkCameraParamStatu();

    protected abstract void showCameraPopWindow();

    protected abstract void dismissCameraPopWindow();

    /**
     * 关闭连麦搜索弹窗
     */
    protected abstract void dismissMicSearchPopWindow();

    /**
     * 展示用户信息
     */
    protected abstract void showVisitorPopWindow(RoomBean roomBean);

    /**
     * 展示活动页面
     */
    protected abstract void showActivityViewPopWindow(String activityUrl);

    /**
     * Receives the number of lines just appended, so the subclass can update its unread counter.
     */
    protected abstract void msgRefreshCount(int count);

    /**
     * 未读消息点击
     */
    protected abstract void msgRead();

    /**
     * 关闭用户信息类
     */
    protected abstract void dismissVisitorPopWindow();


    protected abstract void showPrivateLetterPopWindow();

    protected abstract void showPrivateLetterPopWindow2(boolean b, RoomBean roomBean);

    /**
     * 展示输入框
     */
    protected abstract void showInput();

    /**
     * 关闭输入框
     */
    protected abstract void dismissInput();


    /**
     * 刷新观众列表
     */
    protected abstract void refreshVisitorList();


    /**
     * Called from onDestroy before exit().
     */
    protected abstract void removeMicInviteRunnable();

    /**
     * 红包
     */
    protected abstract void redEvelope();

    protected abstract void showScreenShotPreviewPopWindow();

    protected abstract void dismisScreenShotPreviewPopWindow();

    @Override
    public void onMoreClick(int type) {
        // Handles two menu entries: 7 opens the screenshot preview and 9 opens private letters.
        // Other types are ignored.
        switch (type) {
            case 7:// 截屏预览
                showScreenShotPreviewPopWindow();
                break;
            case 9:// 私信
                showPrivateLetterPopWindow();
                break;
            default:
                break;
        }
    }

    public abstract void showOnLineCount();

    public abstract void showOnGoodCount();

    /**
     * Called from onCreate and on every timer tick.
     */
    protected abstract void setSystemTimeForOritation();

    /**
     * 卡拉OK*
     */
    protected abstract void showKarokeLyric();

    protected abstract void hideKarokeLyric();

    /**
     * 卡拉OK音效弹窗*
     */
    protected abstract void showSoundEffectsWindow();

    /**
     * 卡拉OK功能区*
     */
    protected void closeAccompaniment() {
        // Either object may still be null if no song was ever played.
        if (mPlayerMusic != null) {
            mPlayerMusic.stop();
        }
        if (mLrcView != null) {
            mLrcView.stop();
        }
    }

    protected void pauseAccompaniment() {
        // Pauses music and lyrics together so they stay in step. The resume below restarts both.
        if (mPlayerMusic != null) {
            mPlayerMusic.pause();
        }
        if (mLrcView != null) {
            mLrcView.pause();
        }
    }

    protected void resumeAccompaniment() {
        if (mPlayerMusic != null) {
            mPlayerMusic.play();
        }
        if (mLrcView != null) {
            mLrcView.resume();
        }
    }

    protected void replayMusic() {
        if (currentKaraokeModel != null) {
            String music = currentKaraokeModel.localSongUri;
            String lrc = currentKaraokeModel.locallyricsUri;
            if (mPlayerMusic == null) {
                mPlayerMusic = new SWMediaPlayer(null, new SWMediaPlayerListener() {
                    @Override
                    public void onStarted(Object obj) {
                        if (mLrcView != null) {
                            mLrcView.start();
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object obj) {
                    }

                    @Override
                    public void onReachEnd(Object obj) {
                        if (mLrcView != null) {
                            mLrcView.stop();
                        }
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, Object obj) {
                    }

                    @Override
                    public void onBuffering(int percent, Object obj) {
                    }

                    @Override
                    public void onTimeChange(int curMs, int durMs, Object obj) {
                        if (curMs >= durMs) {
                            closeAccompaniment();
                            hideKarokeLyric();
                        } else {
                            mLrcView.playTimeChange(curMs);
                        }
                    }
                }, this);
            }
            mLrcView.stop();
            mLrcView.setLrc(lrc, lrc.endsWith(".lrc"));
            mLrcView.start();
            mPlayerMusic.start("file://" + music);
        }
    }

    /**
     * 设置伴奏音量*
     */
    private void setKaraokeMusicVolume(int value) {
        // Scales the percentage onto the music stream's range. With a maximum of 15, 50 percent
        // gives 7.5, which truncates to 7. The same percentage goes to the recorder's
        // accompaniment mix.
        int tempMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float gg = tempMax * ((float) value / (float) 100);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) gg, 0);
        if (mWlRecord != null) {
            mWlRecord.setVolumeAccomp(value);
        }
    }

    private void setKaraokeMicrophoneVolume(int value) {
        // Applies the same scaling to the voice-call stream and the recorder's voice level. At 100
        // percent that is the full maximum.
        int tempMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        float gg = tempMax * ((float) value / (float) 100);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) gg, 0);
        if (mWlRecord != null) {
            mWlRecord.setVolumeVoice(value);
        }
    }


    private void setKaraokeMusicEffect(int type) {
        if (mWlRecord != null) {
            // The scene's enum ordinal is passed as the recorder's effect type.
            mWlRecord.setEffect(type);
        }
    }

    private boolean setKaraokeMusicAccompanimentPitch(int value) {
        // Reports false when the recorder has already been released.
        if (mWlRecord != null) {
            return mWlRecord.setAccompanimentPitch(value);
        }
        return false;
    }

    /**
     * View-taking variant that forwards to the abstract redEvelope().
     */
    public void redEvelope(View view) {
        redEvelope();
    }


    protected abstract void openRedEvelope(RedEvelopeBean bean);

    /**
     * 礼物动画显示完成回调接口
     */
    private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {

        @Override
        public void animFinish(GiftAnim giftAnim) {
            checkPushShowBean();
        }
    };
    private FullScreenAnimMng fullScreenAnimMng;


    /**
     * 点击监听
     */
    protected View.OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks after exit() are ignored.
            if (!mRunning) {
                return;
            }
            switch (v.getId()) {
                case R.id.mirror:
                    // The icon and toast follow the recorder's mirror state read after the switch.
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
                    showCameraPopWindow();
                    break;
                case R.id.head:
                    showVisitorPopWindow(mRoomMsgHandler.getRoomBean());
                    break;
                case R.id.msg:
                    // A zero user id means not logged in, so chatting is refused.
                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    showInput();
                    break;
                case R.id.camera:
                    // After the camera switch, the subclass re-reads the camera settings, and the
                    // mirror icon is refreshed from the recorder because the mirror state is read
                    // again.
                    if (mWlRecord != null) {
                        mWlRecord.switchCamera();
                        checkCameraParamStatu();
                        if (mWlRecord.isCameraFront()) {
                            SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
                        } else {
                            SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
                        }
                    }
                    if (mVMirror != null && mWlRecord != null) {
                        if (mWlRecord.isMirror()) {
                            mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
                        } else {
                            mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
                        }
                    }
                    break;
                case R.id.close:
                    showCloseDialog();
                    break;
                case R.id.tv_room_unread:
                    msgRead();
                    break;
                case R.id.focus_icon:
                    // Following is updated locally before the request. Unfollowed with 10 fans
                    // becomes followed with 11, and the handler is told both values. The request
                    // matches the previous state, so a follow sends focusTo and an unfollow sends
                    // focusToCancel. Logged-out users and the room's own owner are refused.
                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.liveroom_focus_self, true);
                        return;
                    }
                    boolean isFocus = mRoomBean.focused;
                    if (isFocus) {
                        mRoomBean.fansCount--;
                    } else {
                        mRoomBean.fansCount++;
                    }
                    mRoomBean.focused = !mRoomBean.focused;
                    mRoomMsgHandler.setFocused(mRoomBean.focused);
                    mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
                    if (isFocus) {
                        focusToCancel(mRoomMsgHandler.getUserId(), mRoomBean.id);
                    } else {
                        focusTo(mRoomMsgHandler.getUserId(), mRoomBean.id);
                    }
                    break;
                case R.id.ticket_count_parent:
                    showContriButionPopWindow();
                    micListShowOtherGone(true);
                    break;
                case R.id.iv_activityimg:
                    String activityurl = InitParam.getInstance().loadInitParamsValue("activityurl");
                    if (!TextUtils.isEmpty(activityurl)) {
                        showActivityViewPopWindow(activityurl);
                    }
                    break;
                case R.id.mic_join:
                    showMicSearchPopWindow();
                    micListShowOtherGone(true);
                    break;
                case R.id.share:
                    share();
                    break;
                case R.id.privateletter:
                    showPrivateLetterPopWindow();
                    break;
                case R.id.show_ctrl:
                    showCtrl();
                    break;
                case R.id.iv_lycric_sound_effect:
                    showSoundEffectsWindow();
                    break;
                case R.id.iv_lycric_pause:
                    // Toggles the accompaniment. The icon shows the action the next tap will
                    // perform.
                    if (isMusicPause) {
                        resumeAccompaniment();
                        iv_lycric_pause.setImageResource(R.drawable.ic_kalaok_zanting);
                        isMusicPause = false;
                    } else {
                        iv_lycric_pause.setImageResource(R.drawable.ic_kalaok_start);
                        pauseAccompaniment();
                        isMusicPause = true;
                    }
                    break;
                case R.id.iv_lycric_again:
                    // Restarts the song from the beginning and resets the pause toggle.
                    replayMusic();
                    isMusicPause = false;
                    iv_lycric_pause.setImageResource(R.drawable.ic_kalaok_zanting);
                    break;
                case R.id.iv_lycric_end:
                    hideKarokeLyric();
                    closeAccompaniment();
                    break;
                case R.id.upload_status:
                    promptUploadStatus();
                    break;
                case R.id.mic_invite_accept:
                    // An invite from another room's anchor needs a confirmation dialog, because
                    // accepting leaves this live. Otherwise it is accepted directly. mMsgBeanMic
                    // is the invite that msgMicInvite stored.
                    mVInviteParent.setVisibility(View.GONE);
					if (mMsgBeanMic.invitorId != mRoomBean.id) {
						showInviteDialog();
					}else {
                        micAgree(true);
                    }
                    break;
                case R.id.mic_invite_refuse:
                    mVInviteParent.setVisibility(View.GONE);
                    micAgree(false);
                    break;
                case R.id.close_over:
                    // Runs exit() explicitly before finish. Finish calls it again, and only the
                    // always-run audio lines repeat.
                    exit();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 定时器，用户刷新透明度
     */
    private TimerTask mTimerTaskAlphaDown = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. After 5 s without a restore it starts the fade, and
            // alphaDown moves the animation onto the UI thread.
            if (mAlphaNeedDown) {
                if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 5000) {
                    alphaDown();
                }
            }
        }
    };
    private Runnable mRunnableRefuse = new Runnable() {
        @Override
        public void run() {
            // Posted with a 30-second delay by msgMicInvite, so an unanswered invite panel
            // disappears on its own.
            dismissInvite();
        }
    };

    private void alphaDown() {
        // Clearing the gate stops the timer from starting the fade again until refreshAlpha
        // re-arms it.
        mAlphaNeedDown = false;
        mAlphaDowning = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVLstChat.startAnimation(mAnimationDown);
            }
        });
    }

    /**
     * Adds jitter to the like timings in msgZan.
     */
    private Random mRandom = new Random();
    /**
     * 房间消息回调
     */
    private MsgCallback mMsgCallback = new MsgCallback() {

        @Override
        public void msgSendSuccess(MsgBeanChat msg) {

        }

        @Override
        public void msgPublic(List<MsgBeanChat> msgs, int onlineCount) {
            if (msgs != null) {
                setColorsChatPublic(msgs);
                mListPublic.addAll(msgs);
                msgRefresh();
                msgRefreshCount(msgs.size());
            }

            onlineCountChange(onlineCount);
        }

        @Override
        public void msgPrivate(List<MsgBeanChat> msgs) {

        }

        @Override
        public void msgDanmu(List<MsgBeanChat> msgs, int onlineCount) {
            if (msgs != null) {
                mDanMu.showDanmu(msgs);
                setColorsChatPublic(msgs);
                mListPublic.addAll(msgs);
                msgRefresh();
                msgRefreshCount(msgs.size());
            }

            onlineCountChange(onlineCount);
        }

        @Override
        public void msgDanmuFail(boolean isBalanceNone) {
            if (isBalanceNone) {
                showBalancePopWindow();
            } else {
                SWToast.getToast().toast("发送弹幕失败！", true);
            }
        }

        @Override
        public void msgBeClosed(MsgBeanBeClosed msg) {
            if (msg != null) {
                beClosed();
            } else {
                closeRoom();
                finish();
            }
        }

        @Override
        public void msgBeClosedWatchCount(long count) {
        }

        @Override
        public void msgShutUp(MsgBeanShutUp msg) {

        }

        @Override
        public void msgPushGift(GiftBean giftBean) {
            if (giftBean != null) {
                mListPushShow.add(giftBean);
                checkPushShowBean();
            }
        }

        @Override
        public void msgPushInvest(InvestBean payBean) {
            if (payBean != null) {
                mListPushShow.add(payBean);
                checkPushShowBean();

                // Type 1 marks the line as a gift-style entry in the chat adapter, and it is set
                // before the bean joins the list.
                payBean.msgType = 1;
                mListPublic.add(payBean);
                msgRefresh();
                msgRefreshCount(1);
            }
        }

        @Override
        public void msgFoucs(MsgBeanChat msg) {
            if (msg != null) {
                mListPublic.add(msg);
                msgRefresh();
                msgRefreshCount(1);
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
                msgRefreshCount(1);

                setGiftValueTotal();
            }
        }

        // **解析点赞数量**

        @Override
        public void msgZan(int zanCount) {
            showOnLineCount();
            showOnGoodCount();

            // Likes are animated only when the handler reports no like animation of its own. Under
            // five likes, each floats about 400 ms apart with up to 300 ms of jitter. Under ten,
            // the spacing is 300 ms plus up to 200 ms.
            if (!mRoomMsgHandler.isZaning() && zanCount > 0) {
                if (mTimerZan == null) {
                    mTimerZan = new Timer();
                }
                if (zanCount < 5) {
                    for (int i = 0; i < zanCount; i++) {
                        mTimerZan.schedule(new ZanTimerTask(1),// 0.4s*zanCount
                                i * 400 + mRandom.nextInt(300));
                    }
                } else if (zanCount < 10) {
                    for (int i = 0; i < zanCount; i++) {
                        mTimerZan.schedule(new ZanTimerTask(1),// 0.3s*zanCount
                                i * 300 + mRandom.nextInt(200));
                    }
                } else {
                    // Large counts are capped and compressed. 25 likes become 10 + (25 − 10) / 5 =
                    // 13 animations, and anything from 30 up becomes 10 + 20 / 5 = 14, each spaced
                    // 200 ms plus up to 160 ms.
                    int loop = zanCount > 30 ? 30 : zanCount;
                    loop = 10 + (loop - 10) / 5;
                    for (int i = 0; i < loop; i++) {
                        mTimerZan.schedule(new ZanTimerTask(1),// 0.2s*loop
                                i * 200 + mRandom.nextInt(160));
                    }
                }
            }
        }

        @Override
        public void msgUserLeave(GeneralBean msg) {
            MsgBeanChat msgBeanChat = new MsgBeanChat();
            // Type 2 is the system-notice style. The room owner is named by a fixed word and not
            // by nickname.
            msgBeanChat.msgType = 2;
            if (msg.userId == mRoomMsgHandler.getRoomBean().id) {
                msgBeanChat.content = getString(R.string.liveroom_user_leave, "主播");
            } else {
                msgBeanChat.content = getString(R.string.liveroom_user_leave, msg.nickname);
            }
            mListPublic.add(msgBeanChat);
            msgRefresh();
            msgRefreshCount(1);
        }

        @Override
        public void msgUserBack(GeneralBean msg) {
            MsgBeanChat msgBeanChat = new MsgBeanChat();
            msgBeanChat.msgType = 2;
            if (msg.userId == mRoomMsgHandler.getRoomBean().id) {
                msgBeanChat.content = getString(R.string.liveroom_user_back, "主播");
            } else {
                msgBeanChat.content = getString(R.string.liveroom_user_back, msg.nickname);
            }
            mListPublic.add(msgBeanChat);
            msgRefresh();
            msgRefreshCount(1);
        }

        @Override
        public void msgUpgrade(List<MsgBeanUpgrade> msgs) {
        }

        private void setGiftValueTotal() {
            // Refreshes the total only when a ticket view exists.
            if (mVTxtTicketCount != null && refreshDataView != null) {
                refreshDataView.refresh();
            }
        }

        @Override
        public void msgGift(List<MsgBeanGift> msgs, int onlineCount) {
            onlineCountChange(onlineCount);

            if (msgs != null && msgs.size() > 0) {
                for (MsgBeanGift msgGiftBean : msgs) {
                    PushShowBean giftBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
                    if (giftBean != null) {
                        giftBean.msgType = 1;
                        mListPublic.add(giftBean);
                        mListPushShow.add(giftBean);
                        GiftController.getInstance().addGiftItem(giftBean);
                        int totalPrice = msgGiftBean.giftValue;
                        checkPushShowBean();
                    }
                }
                setGiftValueTotal();
                msgRefresh();
                msgRefreshCount(msgs.size());
            }
        }

        @Override
        public void msgGuestCome(List<MsgBeanGuestCome> msgs, int onlineCount) {
            if (msgs != null) {
                onlineCountChange(onlineCount);
                refreshVisitorList();
                for (MsgBeanGuestCome msg : msgs) {
                    if (msg.userId != mRoomMsgHandler.getUserId()//
                            && msg.userId != mRoomMsgHandler.getRoomBean().id) {
                        // 用户进入，如果最下面的消息是用户进入的，则替换
                        if (mListPublic != null && mListPublic.size() > 0) {
                            int lastPo = mListPublic.size() - 1;
                            SendObj sendObj = mListPublic.get(lastPo);
                            if (sendObj instanceof MsgBeanGuestCome) {
                                mListPublic.remove(lastPo);
                            } else {
                                msgRefreshCount(1);
                            }
                        }
                        setResCome(msg);
                        mListPublic.add(msg);
                        msgRefresh();
                    }
                }
            }
        }

        // *** 连麦相关**

        @Override
        public void msgMicAccept(MsgBeanMic msg) {
            // Acts only on accepts for invites this room sent. The subclass then connects the
            // guest.
            if (msg != null && msg.invitorId == mRoomBean.id) {
                SWToast.getToast().toast(msg.beinvitorNickname + "接受了您的连麦邀请，正在连麦", true);
                acceptMicConnect(msg.beinvitorId);
            }
        }

        @Override
        public void msgMicChange(List<MsgBeanMic> msgs) {
            if (msgs != null && msgs.size() > 0) {
                synchronized (mPlayers) {
                    Set<String> sets = mPlayers.keySet();
                    if (sets != null && sets.size() > 0) {
                        List<String> tagRemove = new ArrayList<String>();
                        Iterator<String> iterators = sets.iterator();
                        while (iterators.hasNext()) {
                            String key = iterators.next();
                            VideoPlayerLiveRoom player = mPlayers.get(key);

                            boolean hasFound = false;
                            for (MsgBeanMic bean : msgs) {
                                if (("" + bean.beinvitorId).equals(player.getTag())) {
                                    hasFound = true;
                                    break;
                                }
                            }
                            if (!hasFound) {
                                // The room owner's player stays even when the owner is not in the
                                // guest list.
                                if (!("" + mRoomMsgHandler.getRoomBean().id).equals(key)) {// 主播的不移除
                                    tagRemove.add(player.getTag());// 如果没找到的话就移除了
                                }
                            }
                        }
                        destroyPlayers(tagRemove);
                    }

                    sets = mPlayers.keySet();
                    if (sets != null) {
                        // If the full-screen player was just removed, the owner's player is
                        // stretched to fill and becomes current.
                        if (!sets.contains(mTagCur) && sets.contains("" + mRoomMsgHandler.getRoomBean().id)) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            mPlayers.get("" + mRoomMsgHandler.getRoomBean().id).mVRoot.setLayoutParams(params);
                            mTagCur = "" + mRoomMsgHandler.getRoomBean().id;
                            mPlayers.get(mTagCur).enterFullScreen();
                        }
                        // Two players means one small one, so it moves back to the lower slot, in
                        // case it sat in the upper one.
                        if (sets.size() == 2) {// 只剩一个小窗时，放回底部位置
                            Iterator<String> iterators = sets.iterator();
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


                    for (MsgBeanMic bean : msgs) {

                        boolean hasFound = false;
                        sets = mPlayers.keySet();
                        if (sets != null && sets.size() > 0) {
                            Iterator<String> iterators = sets.iterator();
                            while (iterators.hasNext()) {
                                String key = iterators.next();
                                if (("" + bean.beinvitorId).equals(mPlayers.get(key).getTag())) {
                                    hasFound = true;
                                    break;
                                }
                            }
                        }
                        if (hasFound) {
                            continue;
                        }

                        if (!canAddPlayer()) {
                            break;// 停止循环
                        }

                        // The user's own id is skipped, since the broadcaster is already shown by
                        // the local player.
                        if (bean.beinvitorId != mRoomMsgHandler.getUserId()) {

                            // Open popups are closed before a guest player appears.
                            dismisAllPop();// 连麦的时候需要关闭所有对话框

                            VideoPlayerLiveRoom player = new VideoPlayerLiveRoom((Activity) mContext, mPlayerListener,
                                    false, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
                            player.mVtxt.setText(bean.beinvitorNickname);
                            player.mVtxt.setVisibility(View.VISIBLE);
							ll_room_msg.bringToFront();
                            player.mVClose.setVisibility(View.VISIBLE);
                            player.setTag(bean.beinvitorId + "");// 连麦用户id
                            player.setTagObj(bean);// 放到播放器中需要显示用户信息
                            mPlayers.put(bean.beinvitorId + "", player);


                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPlayerSmallWidth,
                                    mPlayerSmallHeight);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.bottomMargin = mPlayerVerticalMargin;
                            params.rightMargin = mPlayerHorizontalMargin;

                            player.screenType = 1;
                            // The second guest takes the upper slot. Its bottom margin is raised
                            // by one small height plus spacing, for example 100 + 200 + 8 = 308
                            // px.
                            if (mPlayers.size() == 3) {
                                player.screenType = 2;
                                params.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
                            }

                            player.setCoverImg(bean.image);
                            player.showCoverImg(true);
                            player.showLoading(true);
                            // The cover and loading indicator show until the guest's stream URL
                            // starts playing.
                            player.startPlay(bean.url);

                            player.mVStroke.setSelected(true);
                            addViewPlayer(player.mVRoot, params);

                            player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);

                            // The close button carries the guest id as its tag, which its handler
                            // parses in order to end that guest's mic.
                            player.mVClose.setTag(player.getTag());
                            //关闭视频监听器
                            player.mVClose.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        long inviteId = Long.valueOf((String) v.getTag());
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.id = inviteId + "";
                                        mRoomMsgHandler.removeMicing(userInfo);
                                        micBreak(mRoomMsgHandler.getUserId(), inviteId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            player.mVRoot.bringToFront();

                        }
                    }
                }

                // 小播放器到前面
                Set<String> sets = mPlayers.keySet();
                if (sets != null && sets.size() > 0) {
                    ll_room_msg.bringToFront();
                    Iterator<String> iterators = sets.iterator();
                    while (iterators.hasNext()) {
                        String key = iterators.next();
                        if (!key.equals(mTagCur)) {
                            mPlayers.get(key).mVRoot.bringToFront();
                        }
                    }
                }

                // 当前直播间不显示昵称和关闭按钮
                mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
                 mPlayers.get(mTagCur).mVClose.setVisibility(View.GONE);
                mDivergeView.bringToFront();
            } else {
                // An empty guest list removes every guest and runs the room exit when the user's
                // own player was the first added.
                if (mSelfAdd) {
                    liveOver1();
                }
            }
        }

        @Override
        public void msgMicList(List<UserInfo> mics) {
            if (null != mics) {
                refreshMics();
            }
            if (mics != null && mics.size() > 0) {
                iv_record_live_mic.setVisibility(View.VISIBLE);
            } else {
                iv_record_live_mic.setVisibility(View.GONE);
            }
        }

        @Override
        public void msgMicRefuse(MsgBeanMic msg) {
            // Refusals and failures count only for invites this room sent, and both let the
            // subclass reset that guest.
            if (msg != null && msg.invitorId == mRoomBean.id) {
                SWToast.getToast().toast(msg.beinvitorNickname + "拒绝了您的连麦邀请", true);
                refuseMicConnect(msg.beinvitorId);
            }
        }

        @Override
        public void msgMicFail(MsgBeanMic msg) {
            if (msg != null && msg.invitorId == mRoomBean.id) {
                SWToast.getToast().toast("您跟 " + msg.beinvitorNickname + " 连麦失败，请稍后重试", true);
                refuseMicConnect(msg.beinvitorId);
            }
        }

        @Override
        public void msgMicInvite(MsgBeanMic msg) {
            if (msg != null) {
                if (msg.beinvitorId == mRoomMsgHandler.getUserId()) {
					if (msg.invitorId != mRoomMsgHandler.getRoomBean().id) {// 不是本房间主播发出的邀请
						if ((mMsgBeanMic != null && mVInviteParent.getVisibility() == View.VISIBLE)
                                || (mDialogInvite != null && mDialogInvite.isShowing())) {// 有正在处理的邀请，拒绝它
                            MsgBeanMic msgBeanMic = mMsgBeanMic;
                            micRefuse(msgBeanMic.invitorId, msgBeanMic.beinvitorId);// 要用原本的mMsgBeanMic
                        }
                        mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();// 获取邀请者信息
                        //关闭聊天输入框
                        dismisAllPop();
                        String msg1 = getString(R.string.liveroom_mic_invite_msg1);
                        String msg2 = parseNull(msg.invitorNickname);
                        String msg3 = getString(R.string.liveroom_mic_invite_msg2);
                        SpannableStringBuilder style = new SpannableStringBuilder(msg1 + msg2 + msg3);
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)),
                                msg1.length(), (msg1 + msg2).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        mVInvitePrompt.setText(style);
                        mVTopInfo.setVisibility(View.GONE);
                        mVClose.setVisibility(View.GONE);
                        mVInviteParent.setVisibility(View.VISIBLE);
                        SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
                        SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30000);
                    }
                }
            }
        }

        @Override
        public void msgKickOut(GeneralBean msg) {
        }

        @Override
        public void msgStutUpAll(MsgBeanChat msg, boolean isCancel) {
            if (msg != null) {
                mListPublic.add(msg);
                msgRefresh();
                msgRefreshCount(1);
            }
        }

        @Override
        public void msgDeleteStutUpAndKickOut(MsgBeanChat msg, long forbidUserId) {
            deleteStutUpAndKickOutMsg(msg, forbidUserId);
        }

        @Override
        public void adminChange(int setadmin) {
        }

        @Override
        public void enterRoom(boolean success) {
            if (success) {
                createVisitorList();
                refreshVisitorList();
                tryOpenMic();
                tryStart();

                initMicList();
            } else {
                SWToast.getToast().toast("进入直播间失败，请检查您的网络", true);
                liveStartError();
            }
        }

        @Override
        public void connect(boolean success, int brokenSecond) {
            // A restored connection refreshes the online count shown. A broken one may raise the
            // throttled dialog.
            if (success) {
                onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
            } else {
                if (brokenSecond > NET_BROKEN_PROMPT_MIN//
                        && System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {// 如果距上次弹出不到60s，则不弹出了
                    mUtcMsNetBrokenPrompt = System.currentTimeMillis();
                    DialogUtils.showTipDialogOneButtonNoTitleNoCancelable(mContext, //
                            getString(R.string.weilive_net_broken),//
                            getString(R.string.weilive_confirm), new TipDialogOneButton.OnConfirmListener() {

                                @Override
                                public void onConfirm(Dialog paramDialog) {

                                }
                            });
                }
            }
        }

        @Override
        public void refreshEarnings() {// 刷新主播总收益（总票数）
           setGiftValueTotal();
        }

        @Override
        public void openEvelope(final RedEvelopeBean redEvelopeBean, boolean anotherReseasson) {
            openRedEvelope(redEvelopeBean);
            if (redEvelopeBean != null) {
                mListPublic.add(redEvelopeBean);
                msgRefresh();
                msgRefreshCount(1);
            }

        }

        @Override
        public void redEvelopeSnag(RedEvelopeSnagBean bean) {
            if (bean != null) {

                mListPublic.add(bean);
                msgRefresh();
                msgRefreshCount(1);
            }
        }

        @Override
        public void msgMicStatus(boolean micOpen) {
            checkSearchMicList();
        }
    };


    /**
     * 全屏礼物动画完成回调
     */
    private FullScreenAnimMng.FullAnimFinishListener fullAnimFinishListener = new FullScreenAnimMng.FullAnimFinishListener() {

        @Override
        public void onFinish() {
            checkPushShowBean();
        }
    };


    /**
     * 手势监听
     */
    private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {

        @Override
        public void zoom(float percent) {

        }

        @Override
        public void verticalRight(float pixel) {

        }

        @Override
        public void verticalLeft(float pixel) {

        }

        @Override
        public void move(float rawX, float downX, float rawY, float downY) {

        }

        @Override
        public void horizontal(float pixel) {

        }

        @Override
        public void fingerUpVerticalRight(long utcMsDown, float pixel) {

        }

        @Override
        public void fingerUpVerticalLeft(long utcMsDown, float pixel) {

        }

        @Override
        public void fingerUpHorizontal(long utcMsDown, float pixel) {

            // A horizontal swipe that ends within 2 s counts only past 40 px. For example, +60 px
            // shows the controls, −60 px hides them and 30 px does nothing.
            if (System.currentTimeMillis() - utcMsDown < 2000) {
                if (pixel > 40) {
                    showCtrl();
                } else if (pixel < -40) {
                    goneCtrl();
                }
            }

        }

        @Override
        public void fingerUp() {


        }

        @Override
        public void clickDouble() {


        }

        @Override
        public void click() {


        }
    };
    /**
     * 控制栏显示动画回调
     */
    private Animation.AnimationListener mAnimationListenerCtrlShow = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation paramAnimation) {
            // The root was INVISIBLE so the slide could run. It becomes visible as the slide
            // starts.
            mVRootCtrl.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            // Once the slide-in ends, the controls and the message area are fully visible and the
            // chat opacity is restored.
            mVRootCtrl.clearAnimation();
            mVRootCtrl.setVisibility(View.VISIBLE);
            ll_room_msg.setVisibility(View.VISIBLE);
            refreshAlpha();// 刷新透明度
        }
    };


    private Animation.AnimationListener mAnimationListenerCtrlGone = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation paramAnimation) {
            // The message area is hidden as soon as the controls start sliding out.
            ll_room_msg.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            // At the end of the slide-out, the controls are gone and the handle that brings them
            // back is shown.
            mVRootCtrl.clearAnimation();
            mVRootCtrl.setVisibility(View.GONE);
            mVShowCtrl.setVisibility(View.VISIBLE);
        }
    };

    protected IPlaySongListener iPlaySongListener = new IPlaySongListener() {
        @Override
        public void playSong(KaraokeModel.Entry entry) {
            currentKaraokeModel = entry;
            calCulPlayCount(entry);
            showKarokeLyric();
            StarLog.d("entry:" + entry);
            replayMusic();
        }

        @Override
        public void seekMusicVolume(int value) {
            setKaraokeMusicVolume(value);
        }

        @Override
        public void seekMicrophone(int value) {
            setKaraokeMicrophoneVolume(value);
        }

        @Override
        public boolean seekTone(int value) {
            // Returns whether the recorder accepted the pitch change, or false once it is
            // released.
            return setKaraokeMusicAccompanimentPitch(value);
        }

        @Override
        public void changeScenes(IPlaySongListener.SongScenes value) {
            setKaraokeMusicEffect(value.ordinal());
        }

        @Override
        public void restoreKaraokeVolume() {
            // Resets to the same defaults initKaraokView applies: 50 percent music and 100 percent
            // microphone.
            setKaraokeMusicVolume(50);
            setKaraokeMicrophoneVolume(100);
        }
    };

    MsgChatFromCamera msgChatFromCamera = new MsgChatFromCamera() {
        @Override
        public void MsgChatFromCamera() {
            showInput();
        }
    };
    IgnoreUnreadMsgListener mIgnoreUnreadMsgListener = new IgnoreUnreadMsgListener() {
        @Override
        public void ignoreUnreadMsg() {

            iv_msg_point.setVisibility(View.GONE);
        }
    };

    UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter = new UserCtrlFromPrivaterLetter() {
        @Override
        public void showPrivateLetter(RoomBean mRoomBean) {
            showPrivateLetterPopWindow2(true, mRoomBean);
        }
    };


}
