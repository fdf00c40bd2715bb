/*
 * Runs a portrait live-broadcast room: the viewer watches the anchor's stream, chats, sends gifts
 * and likes, and can be invited to join the broadcast by publishing their own camera. onCreate
 * reads a RoomBean and an optional MsgBeanMic from the intent, builds a full-screen anchor player,
 * and enters the room through RoomMsgHandler with mMsgCallback as the sink for server messages.
 * Worker threads fetch room details and the mic list, then post UI work back with runOnUiThread.
 * mPlayers, keyed by user id string, holds up to three players; mTagCur names the one filling the
 * screen, and mWlRecord is set while this viewer publishes. exit tears everything down once,
 * guarded by mRunning, and finish, onDestroy and close all route through it.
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
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.base.live.GiftAnim;
import com.base.live.GiftAnim.AnimFinishListener;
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
import com.base.live.data.ResMic;
import com.base.live.data.ResUserList;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.data.SendObj;
import com.base.live.net.ResBean;
import com.base.player.base.GestureProcess;
import com.base.player.base.GestureProcess.GestureListener;
import com.base.util.SWToast;
import com.base.widget.DialogProgress;
import com.base.widget.DialogPromptWhite;
import com.base.widget.DialogPromptWhite.DialogClickListener;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolleyVertical;
import com.telnozo.starfactory.show.ui.InvestPopwindowVertical;
import com.telnozo.starfactory.show.ui.RefreshDataView;
import com.telnozo.starfactory.show.ui.RefreshDataView.OnRefreshDataListener;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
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
import lib.homhomlib.view2.DivergeView.DivergeViewProvider;

import net.dortatra.sz.encoder.VideoListener;
import net.dortatra.sz.encoder.WlRecordBeauty;
import net.dortatra.sz.player.SWMediaPlayerListener;

/**
 * 
 * 竖屏直播间
 *
 */
public class ActivityLiveRoom extends ActivityBase implements OnRefreshDataListener {

	private static final String TAG = "ActivityLiveRoom";

	/**
	 * Intent extra key for the required RoomBean; onCreate shows a toast and finishes the activity
	 * when the extra is missing.
	 */
	public static final String ROOMBEAN = "roombean";
	/**
	 * Intent extra key for an optional MsgBeanMic; when it is present, the invitation is accepted
	 * automatically once enterRoom reports success.
	 */
	public static final String MICBEAN = "micbean";
	/**
	 * Intent extra key for the text shown on the live-over panel; onCreate substitutes a string
	 * resource when the extra is empty.
	 */
	public static final String LIVE_OVER_INFO = "liveoverinfo";

	/**
	 * Upper bound on mListPublic; msgRefresh drops entries from the front until at most 400 chat
	 * rows remain.
	 */
	private static final int MSG_MAX_COUNT = 400;

	/** 判定网络断开并提示的时间间隔(ms) */
	private static final long NET_BROKEN_PROMPT_UTC = 60 * 1000;
	/** 判定网络断开所需的最小时长(s) */
	private static final int NET_BROKEN_PROMPT_MIN = 10;

	/**
	 * Capture size and bitrate passed to WlRecordBeauty in micAgree when this viewer starts
	 * publishing.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_BITRATE = 350000;

	/** 是否正在运行 */
	private boolean mRunning = true;

	/** 
	 * 当前是否正在播重播(恢复，停止控制)
	 */
	private boolean mPlayingVod = false;

	/**
	 * Players keyed by the user id as a string, with the anchor stored under the room id;
	 * canAddPlayer caps the map at three entries, and the code that changes it locks on the map
	 * itself.
	 */
	private Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();

	private View mVRoot = null;
	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	private View mVFocus = null;
	private TextView mVTxtCounts = null;
	private TextView mVTxtTicketCount = null;
	private View mVTicketCountParent = null;
	/**
	 * Chat list; onCreate narrows its width so it sits beside the column of small players, and the
	 * alpha timer fades it when idle.
	 */
	private MsgListView mVLstChat = null;
	/**
	 * Container that holds every player view; addViewPlayer and removeView are the only places
	 * that change its children.
	 */
	private RelativeLayout mVRelToAdd = null;
	private View mVCloseParent = null;
	private View mVRootCtrl = null;
	private View mVClose = null;
	private View mVCloseMicing = null;

	private View mVParentShare = null;
	/**
	 * Bottom bar with gift controls, visible when the viewer is not publishing; mVParent2 is the
	 * camera bar that replaces it while publishing.
	 */
	private View mVParent1 = null;
	private View mVParent2 = null;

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
	/**
	 * Invitation banner with accept and refuse buttons; msgMicInvite shows it and dismissInvite
	 * hides it.
	 */
	private View mVInviteParent = null;
	private View mVInviteAgree = null;
	private View mVInviteRefuse = null;
	private TextView mVInvitePrompt = null;

	/**
	 * Two gift banner slots; checkPushShowBean fills whichever slot is idle from mListPushShow.
	 */
	private GiftAnim mGiftAnim1 = null;
	private GiftAnim mGiftAnim2 = null;

	private DanMu mDanMu = null;

	private RoomBean mRoomBean = null;
	/**
	 * Mic invitation in progress; micAgree, close and enterNewRoom2Mic read its invitor and
	 * beinvitor ids and its upload url.
	 */
	private MsgBeanMic mMsgBeanMic = null;
	/**
	 * True until the invitation supplied in the intent has been auto-accepted in enterRoom, so
	 * that acceptance happens only once.
	 */
	private boolean mInited2Mic = false;
	/**
	 * Set only when the viewer agrees in the invite dialog to move to another anchor's room;
	 * enterNewRoom2Mic opens that room after this one closes.
	 */
	private boolean mEnter2NewMic = false;

	private RoomMsgHandler mRoomMsgHandler = null;
	/**
	 * Rows shown by mAdapterChat: chat, guest arrivals, system lines and gift, invest or film
	 * entries, all trimmed by msgRefresh.
	 */
	private List<SendObj> mListPublic = new ArrayList<SendObj>();
	private MsgAdapter mAdapterChat = null;

	private MicListCtrl mMicListCtrl = null;
	private OnLineListCtrl mOnLineListCtrl = null;
	private GiftPopWindowForVolleyVertical giftPopWindow;
	private LiveOverCtrl mLiveOverCtrl = null;
	private UserCtrl mUserCtrl = null;
	private ContributionListCtrl mContributionListCtrl = null;
	private InvestPopwindowVertical investPopwindow;

	private String mInfoOver = null;

	/**
	 * Camera publisher; micAgree creates it and the teardown paths destroy it and set it to null,
	 * so a non-null value selects the mic layout in the visibility helpers.
	 */
	private WlRecordBeauty mWlRecord = null;

	/** 上次断网提示时间 */
	private long mUtcMsNetBrokenPrompt = 0;

	private DialogPromptWhite mDialogNetBroken = null;
	private DialogPromptWhite mDialogClose = null;
	private DialogPromptWhite mDialogBalance = null;
	private DialogPromptWhite mDialogInvite = null;

	private Animation mAnimationCtrlShow = null;
	private Animation mAnimationCtrlGone = null;

	/**
	 * Fires mTimerTaskAlphaDown every second on a background thread; exit cancels it.
	 */
	private Timer mTimerAlpha = null;
	private AlphaAnimation mAnimationDown = null;
	/**
	 * Time of the last refreshAlpha; the timer fades the chat once this is more than 5 seconds
	 * old.
	 */
	private long mUtcMsLastAlphaUp = System.currentTimeMillis();
	/**  聊天区域需要淡化*/
	private boolean mAlphaNeedDown = true;
	/** 聊天区域正在淡入淡出*/
	private boolean mAlphaDowning = true;

	/**
	 * Gift, invest and film banners waiting for a free GiftAnim slot, consumed from index 0.
	 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

	private DialogProgress mLoadingClosing = null;
	private RefreshDataView refreshDataView;

	/** 本人是否被加进来请求视频了*/
	private boolean mSelfAdd = false;

	/**
	 * Pixel sizes of the small player slots, computed once in onCreate from the display density
	 * and the shorter screen side.
	 */
	private int mPlayerSmallHeight = 0;
	private int mPlayerSmallWidth = 0;
	private int mPlayerVerticalMargin = 0;
	private int mPlayerHorizontalMargin = 0;
	private int mPlayerSpacing = 0;
	private List<Bitmap> mListZanZmp;

	/**
	 * Key in mPlayers of the player that fills the screen; it starts as the room id and changes
	 * when players are swapped.
	 */
	private String mTagCur = "";

	private MsgInput mMsgInput = null;
	private CameraCtrl mCameraCtrl = null;
	private DivergeView mDivergeView = null;
	/**
	 * Time of the last local like; zan compares it against 220 ms to detect rapid taps.
	 */
	private long mUtcMsZan = 0;
	private Random mRandomZan = null;

	/**
	 * Created lazily by msgZan to schedule incoming like animations; exit cancels it.
	 */
	private Timer mTimerZan = null;
	private boolean isShowInvest = false;

	/**
	 * Player callbacks; only a failed start acts, by showing a toast.
	 */
	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {

		@Override
		public void onVideoSizeChanged(int width, int height, Object tag) {
		}

		@Override
		public void onStarted(Object tag) {
		}

		@Override
		public void onStopped(Object tag) {
		}

		@Override
		public void onStartFailed(int err, Object tag) {
			// The tag is the VideoPlayerLiveRoom itself, and its tagObj is a RoomBean for the
			// anchor or a MsgBeanMic for a guest, which selects the toast text.
			VideoPlayerLiveRoom player = (VideoPlayerLiveRoom)tag;
			if (null != player) {
				Object tagObj = player.getTagObj();
				if (null != tagObj) {
					boolean isAnchor = false;
					String name = "";
					if (tagObj instanceof RoomBean) {
						RoomBean roomBean = (RoomBean)tagObj;
						isAnchor = roomBean.id == mRoomBean.id;
						name = roomBean.anchorName;
					} else if (tagObj instanceof MsgBeanMic) {
						MsgBeanMic msgBeanMic = (MsgBeanMic)tagObj;
						isAnchor = msgBeanMic.beinvitorId == mRoomBean.id;
						name = msgBeanMic.beinvitorNickname;
					}
					if (isAnchor) {
						SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
					} else {
						SWToast.getToast().toast("播放“" + name + "”的视频失败，请检查您的网络", true);
					}
				}
			}
		}
	};

	/**
	 * Clicking a player's body opens the user card for that player's user. Clicks on the
	 * full-screen player are ignored, and a tag that is not numeric is caught by the try block.
	 */
	private OnClickListener mOnClickListenerPlayer2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag())) {
					return;
				}
				try {
					long id = Long.parseLong((String)v.getTag());

					RoomBean roomBean = new RoomBean();
					roomBean.id = id;
					roomBean.head = Urls.getBCSHeaderUrl("" + id);
					if (id == mRoomMsgHandler.getRoomBean().id) {
						roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
					} else {
						// For a guest, the name is read back from the label that msgMicChange or
						// micAgree put on the player.
						VideoPlayerLiveRoom player = mPlayers.get(v.getTag());
						if (null != player) {
							roomBean.anchorName = player.mVtxt.getText().toString();
						}
					}
					mUserCtrl.show(roomBean);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Swaps the clicked small player with the full-screen one. The clicked player takes
	 * MATCH_PARENT centred params, and the old full-screen player takes the clicked player's size
	 * and slot.
	 */
	private OnClickListener mOnClickListenerPlayer = new OnClickListener() {
		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				final String tagPlayClick = (String)v.getTag();
				if (mTagCur.equals(tagPlayClick)) {
					return;
				}

				RelativeLayout.LayoutParams paramsSmall = (RelativeLayout.LayoutParams)v.getLayoutParams();
				// Only logs which slot was clicked: a bottom margin above 1.5 times the base
				// margin is the upper slot.
				if (paramsSmall.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
					Log.i(TAG, "player switch, click top");
				} else {
					Log.i(TAG, "player switch, click bottom");
				}
				VideoPlayerLiveRoom playClick = mPlayers.get(tagPlayClick);
				VideoPlayerLiveRoom playCur = mPlayers.get(mTagCur);

				String otherTag = null;
				VideoPlayerLiveRoom playOther = null;
				RelativeLayout.LayoutParams paramsBig = (RelativeLayout.LayoutParams)playCur.mVRoot.getLayoutParams();
				RelativeLayout.LayoutParams paramsCur = (RelativeLayout.LayoutParams)playClick.mVRoot.getLayoutParams();

				// 查找 其他的
				Set<String> sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						otherTag = iterators.next();
						if (mTagCur.equals(otherTag) || tagPlayClick.equals(otherTag)) {
							continue;
						}
						playOther = mPlayers.get(otherTag);
						break;
					}
				}

				RelativeLayout.LayoutParams newParamsBig = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The new full-screen params keep the margins of the old full-screen params.
				newParamsBig.bottomMargin = paramsBig.bottomMargin;
				newParamsBig.rightMargin = paramsBig.rightMargin;
				newParamsBig.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout.LayoutParams newParamsSmall = new RelativeLayout.LayoutParams(paramsCur.width,
						paramsCur.height);
				newParamsSmall.bottomMargin = mPlayerVerticalMargin;
				// Keeps the clicked player's slot. For example, at density 3 on a 1080 px side,
				// base 150 px, height 576 px and spacing 12 px: an upper slot at 738 px is greater
				// than 588, so the new small view also gets 150 + 588 = 738.
				if (paramsCur.bottomMargin > mPlayerSmallHeight + mPlayerSpacing) {
					newParamsSmall.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
				}
				newParamsSmall.rightMargin = paramsCur.rightMargin;
				newParamsSmall.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				newParamsSmall.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				playClick.mVRoot.setLayoutParams(newParamsBig);
				playCur.mVRoot.setLayoutParams(newParamsSmall);

				playClick.enterFullScreen();
				playCur.exitFullScreen();

				// The chat goes above the full-screen player, the small players above the chat,
				// and the like effects above everything.
				mVLstChat.bringToFront();
				playCur.mVRoot.bringToFront();
				if (null != playOther) {
					playOther.mVRoot.bringToFront();
				}

				// Only small players are clickable and show their name label, full-screen button
				// and selected stroke.
				playClick.mVRoot.setClickable(false);
				playCur.mVRoot.setClickable(true);
				playClick.mVtxt.setVisibility(View.GONE);
				playCur.mVtxt.setVisibility(View.VISIBLE);
				playClick.mVFullScreen.setVisibility(View.GONE);
				playClick.mVStroke.setSelected(false);
				playCur.mVFullScreen.setVisibility(View.VISIBLE);
				playCur.mVStroke.setSelected(true);
				// mTagCur changes only after the layout swap, so the early return above compares
				// against the old full-screen player.
				mTagCur = playClick.getTag();
				mDivergeView.bringToFront();
			}
		}
	};

	/**
	 * Callbacks from the camera publisher created in micAgree.
	 */
	private VideoListener mVideoListener = new VideoListener() {
		@Override
		public void videoSize(int width, int height) {
			// The local preview lives in the player stored under this viewer's own user id.
			VideoPlayerLiveRoom player = mPlayers.get("" + mRoomMsgHandler.getUserId());
			if (null != player) {
				player.onVideoSizeChanged(width, height, player);
			}
		}

		// When the upload starts, a worker thread calls micAgree every 400 ms until the server
		// reports success, the publisher is set to null, or the activity stops running.
		@Override
		public void uploadStart() {
			if (null != mWlRecord) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (null != mWlRecord && mRunning) {
							ResMic res = LiveRoomUtil.micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
							if (null != res && res.success) {
								return;
							}
							try {
								Thread.sleep(400);
							} catch (Exception ex) {
							}
						}
					}
				}).start();
			}
		}

		@Override
		public void bufferChange(int process) {
		}
	};

	/** 返回键是否已抬起，防止按住时重复处理*/
	private boolean mKeyUp = true;

	/**
	 * Touches on the chat list count as a like.
	 */
	private MsgTouchListener mMsgTouchListener = new MsgTouchListener() {
		@Override
		public void touch() {
			zan();
		}
	};

	/**
	 * A private message sent from an input popup is echoed into the chat through the same path as
	 * received private messages.
	 */
	private MsgInputListener mMsgInputListener = new MsgInputListener() {
		@Override
		public void privateMsg(MsgBeanChat bean) {
			if (null != bean) {
				List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
				list.add(bean);
				mMsgCallback.msgPrivate(list);
			}
		}
	};

	/**
	 * Handles every button in the room; clicks after exit are ignored because mRunning is then
	 * false.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!mRunning) {
				return;
			}

			switch (v.getId()) {
			case R.id.ticket_count_parent:
				// Each popup hides the bottom controls while it is open, and its dismiss listener
				// restores them through micListShowOtherGone(false).
				mContributionListCtrl.show();
				micListShowOtherGone(true);
				break;
			case R.id.head: {
				mUserCtrl.show(mRoomMsgHandler.getRoomBean());
				break;
			}
			case R.id.msg: {
				// User id 0 marks a guest (set in onCreate when no user is logged in or the id
				// fails to parse); messaging, liking and following require login.
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					break;
				}
				// The input popup is created once, addressed to the anchor, and reused.
				if (null == mMsgInput) {
					mMsgInput = MsgInput.create(mVRoot, mRoomMsgHandler, mMsgInputListener, false, false);
					mMsgInput.setUser(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getRoomBean().anchorName);
				}
				mMsgInput.show();
				break;
			}
			case R.id.invest:
				if (investPopwindow == null) {
					investPopwindow = new InvestPopwindowVertical(mVRoot, ActivityLiveRoom.this);
					investPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				investPopwindow.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
				// The invest popup loads data for the room's acId, which getDetail may have
				// refreshed.
				investPopwindow.refreshData(mRoomBean.acId);
				micListShowOtherGone(true);
				break;
			case R.id.mic_join:
				if (null == mMicListCtrl) {
					mMicListCtrl = new MicListCtrl(mVRoot, mRoomMsgHandler);
					mMicListCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				mMicListCtrl.show();
				micListShowOtherGone(true);
				break;

			case R.id.gift:
			case R.id.gift2: {
				if (giftPopWindow == null) {
					giftPopWindow = new GiftPopWindowForVolleyVertical(mVRoot, ActivityLiveRoom.this, mRoomBean);
					giftPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							micListShowOtherGone(false);
						}
					});
				}
				giftPopWindow.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
				giftPopWindow.refreshData();
				micListShowOtherGone(true);
				break;
			}
			case R.id.zan: {
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					break;
				}
				zan();
				break;
			}
			case R.id.camera: {
				if (null != mWlRecord) {
					mWlRecord.switchCamera();
					if (null != mCameraCtrl) {
						mCameraCtrl.checkStatus();
					}
					// After switching, the toast reports which camera is now active.
					if (mWlRecord.isCameraFront()) {
						SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
					} else {
						SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
					}
				}
				break;
			}
			case R.id.focus_icon: {
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					break;
				}
				// Viewers cannot follow themselves, so the anchor's own account is rejected.
				if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.liveroom_focus_self, true);
					break;
				}
				// Follow state and fan count are flipped locally and pushed into the handler
				// before the request runs on a worker thread; the captured focused value chooses
				// follow or unfollow.
				final boolean focused = mRoomBean.focused;
				if (focused) {
					mRoomBean.fansCount--;
				} else {
					mRoomBean.fansCount++;
				}
				mRoomBean.focused = !mRoomBean.focused;
				mRoomMsgHandler.setFocused(mRoomBean.focused);
				mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
				// The follow button is hidden after either action; checkFocus shows it again when
				// the user card closes and the viewer is not following.
				mVFocus.setVisibility(View.GONE);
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
				break;
			}
			case R.id.more: {
				if (null == mCameraCtrl) {
					mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
				}
				mCameraCtrl.show();
				break;
			}
			case R.id.share: {
				share();
				break;
			}
			case R.id.show_ctrl: {
				showCtrl();
				break;
			}
			case R.id.close: {
				mEnter2NewMic = false;
				close();
				break;
			}
			// Ends this viewer's publishing. The viewer is removed from the handler's micing list
			// first, whatever happens next.
			case R.id.close_micing: {
				if (null != mWlRecord) {
					if (null != mMsgBeanMic) {
						UserInfo beOffer = new UserInfo();
						beOffer.id = mMsgBeanMic.beinvitorId + "";
						mRoomMsgHandler.removeMicing(beOffer);
					}

					synchronized (mPlayers) {
						// With mSelfAdd set, the server already lists this viewer, so only the
						// buttons switch and micBreak runs below; msgMicChange removes the player
						// when the list drops it. Otherwise everything is torn down locally and
						// the method returns without contacting the server.
						if (mSelfAdd) {
							mVClose.setVisibility(View.VISIBLE);
							mVCloseMicing.setVisibility(View.GONE);
						} else {
							if (null != mWlRecord) {
								mWlRecord.destroy();
								mWlRecord = null;
								mRoomMsgHandler.setIsMicing(false);
							}
							VideoPlayerLiveRoom player = mPlayers.get("" + mRoomMsgHandler.getUserId());
							if (null != player) {
								player.onDestroy();
								removeView(player.mVRoot);
								mPlayers.remove("" + mRoomMsgHandler.getUserId());
							}

							mVParent2.setVisibility(View.GONE);
							mVParent1.setVisibility(View.VISIBLE);
							mVClose.setVisibility(View.VISIBLE);
							mVCloseMicing.setVisibility(View.GONE);
							mRoomMsgHandler.setMicConnected(false);
							SWToast.getToast().toast(R.string.liveroom_mic_exit, false);
							return;
						}
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							ResBean bean = LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id,
									mRoomMsgHandler.getUserId());
							// A reply with success false while still publishing restores the
							// leave-mic button and shows a failure toast; a null reply is ignored.
							if (null != bean && !bean.success) {
								if (mRunning && mWlRecord != null) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mVClose.setVisibility(View.GONE);
											mVCloseMicing.setVisibility(View.VISIBLE);
											SWToast.getToast().toast(R.string.weilive_mic_break_fail, true);
										}
									});
								}
							}
						}
					}).start();
				}
				break;
			}
			case R.id.close_over: {
				// From the live-over panel: exit runs the teardown once, and the later finish and
				// close calls see mRunning false and skip it.
				mEnter2NewMic = false;
				exit();
				finish();
				close();
				break;
			}

			/* ============== 邀请 ================== */
			case R.id.mic_invite_accept:
				mVInviteParent.setVisibility(View.GONE);
				// An invitation from this room's anchor is accepted directly; one from another
				// anchor asks for confirmation, because accepting it leaves this room.
				if (mRoomMsgHandler.getMicInviteBean().invitorId == mRoomBean.id) {
					micAgree(true);
				} else {
					showInviteDialog();
				}
				break;
			case R.id.mic_invite_refuse:
				mVInviteParent.setVisibility(View.GONE);
				micAgree(false);
				break;
			}
		}
	};

	/** 超过5秒未刷新时淡化聊天区域*/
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
	 * Posted 30 seconds after an invitation appears; it only hides the invitation UI and sends no
	 * refusal.
	 */
	private Runnable mRunnableRefuse = new Runnable() {
		@Override
		public void run() {
			dismissInvite();
		}
	};

	private Random mRandom = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, start");
		// Reads the intent first; without a RoomBean the activity finishes before any views or
		// handlers exist.
		super.onCreate(savedInstanceState, false, false);
		// Registers onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		mRoomBean = (RoomBean)getIntent().getSerializableExtra(ROOMBEAN);
		mMsgBeanMic = (MsgBeanMic)getIntent().getSerializableExtra(MICBEAN);
		mInited2Mic = null != mMsgBeanMic;
		mInfoOver = getIntent().getStringExtra(LIVE_OVER_INFO);

		if (mRoomBean == null) {
			SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
			finish();
			return;
		}
		if (TextUtils.isEmpty(mInfoOver)) {
			mInfoOver = getString(R.string.liveroom_live_over);
		}

		// Converts dp to px with rounding: at density 3 this gives a 150 px bottom margin, a 3 px
		// side margin and 12 px spacing.
		mPlayerVerticalMargin = (int)(50 * getResources().getDisplayMetrics().density + 0.5f);
		mPlayerHorizontalMargin = (int)(1 * getResources().getDisplayMetrics().density + 0.5f);
		mPlayerSpacing = (int)(4 * getResources().getDisplayMetrics().density + 0.5f);
		// Small players are two fifths of the shorter screen side with a 3:4 portrait shape, for
		// example 432 x 576 px on a 1080 px side.
		mPlayerSmallWidth = Math
				.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
				* 2 / 5;
		mPlayerSmallHeight = mPlayerSmallWidth * 4 / 3;

		setContentView(R.layout.liveroom_vertical);
		mVRoot = findViewById(R.id.liveroom_root);
		mVRoot.setKeepScreenOn(true);

		mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1), mAnimFinishListener);
		mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2), mAnimFinishListener);
		// Banner slots stay invisible until GiftAnim shows a queued item.
		mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
		mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);

		mVRootCtrl = findViewById(R.id.ctrl_all);
		mVTopInfo = findViewById(R.id.top_info);
		mVClose = findViewById(R.id.close);
		mVCloseParent = findViewById(R.id.close_parent);
		mVCloseMicing = findViewById(R.id.close_micing);
		mVGift = findViewById(R.id.gift);
		mVParentShare = findViewById(R.id.share_parent);
		mVParent1 = findViewById(R.id.gift_parent);
		mVParent2 = findViewById(R.id.camera_parent);
		mVCamera = findViewById(R.id.camera);
		mVMore = (ImageView)findViewById(R.id.more);
		mVMsg = findViewById(R.id.msg);
		mVShare = findViewById(R.id.share);
		mVShowCtrl = findViewById(R.id.show_ctrl);
		mVInvest = findViewById(R.id.invest);
		mVInvest.setVisibility(View.GONE);
		mVMicJoin1 = findViewById(R.id.mic_join);
		mVGift2 = findViewById(R.id.gift2);
		mVZan = findViewById(R.id.zan);
		mVFocus = findViewById(R.id.focus_icon);
		mDivergeView = (DivergeView)findViewById(R.id.zan_effects);

		mVLstChat = (MsgListView)findViewById(R.id.listview_chat);
		ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
		// The chat width leaves room for the small player column: 1080 - 432 - 3 - 10 = 635 px in
		// the example above.
		lp.width = Math.min(getResources().getDisplayMetrics().heightPixels,
				getResources().getDisplayMetrics().widthPixels)
				- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
		mVLstChat.setLayoutParams(lp);
		mAdapterChat = new MsgAdapter();
		mVLstChat.setMsgTouchListener(mMsgTouchListener);

		mVImgHead = (ImageView)findViewById(R.id.head);
		mVTxtNickName = (TextView)findViewById(R.id.nickname);
		mVTxtCounts = (TextView)findViewById(R.id.counts);
		mVTxtTicketCount = (TextView)findViewById(R.id.ticket_count);
		mVTicketCountParent = findViewById(R.id.ticket_count_parent);

		mVInviteParent = findViewById(R.id.mic_invite_parent);
		mVInviteAgree = findViewById(R.id.mic_invite_accept);
		mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
		mVInvitePrompt = (TextView)findViewById(R.id.mic_invite_prompt);
		mVInviteParent.setVisibility(View.GONE);
		mVInviteAgree.setSelected(true);
		mVInviteRefuse.setSelected(false);

		mVRelToAdd = (RelativeLayout)findViewById(R.id.view_to_add);

		mDanMu = new DanMu((LinearLayout)findViewById(R.id.danmu), true);

		mVImgHead.setOnClickListener(mOnClickListener);
		mVCamera.setOnClickListener(mOnClickListener);
		mVMore.setOnClickListener(mOnClickListener);
		mVMsg.setOnClickListener(mOnClickListener);
		mVMicJoin1.setOnClickListener(mOnClickListener);
		mVGift2.setOnClickListener(mOnClickListener);
		mVGift.setOnClickListener(mOnClickListener);
		mVInviteAgree.setOnClickListener(mOnClickListener);
		mVInviteRefuse.setOnClickListener(mOnClickListener);
		mVShare.setOnClickListener(mOnClickListener);
		mVClose.setOnClickListener(mOnClickListener);
		mVCloseMicing.setOnClickListener(mOnClickListener);
		mVZan.setOnClickListener(mOnClickListener);
		mVInvest.setOnClickListener(mOnClickListener);
		mVFocus.setOnClickListener(mOnClickListener);
		mVShowCtrl.setOnClickListener(mOnClickListener);
		mVTicketCountParent.setOnClickListener(mOnClickListener);
		mVLstChat.setAdapter(mAdapterChat);

		// Fades the chat to 20 percent over 1.5 s. The end handler pins alpha 0.2 and clears the
		// animation so a later setAlpha(1) in refreshAlpha takes effect.
		mAnimationDown = new AlphaAnimation(1, 0.2f);
		mAnimationDown.setDuration(1500);
		mAnimationDown.setFillAfter(true);
		mAnimationDown.setAnimationListener(new AnimationListener() {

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

		// The anchor player starts full screen under the room id key, is not clickable, and shows
		// the cover and loading state until the stream plays.
		VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRoom.this, mPlayerListener, true,
				mPlayerSmallWidth, mPlayerSmallHeight);
		mTagCur = mRoomBean.id + "";
		player.setTag(mRoomBean.id + "");
		player.setTagObj(mRoomBean);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addViewPlayer(player.mVRoot, params);
		player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
		player.mVRoot.setClickable(false);
		player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
		player.mVFullScreen.setVisibility(View.GONE);
		player.mVStroke.setSelected(false);
		mPlayers.put(mRoomBean.id + "", player);
		player.setCoverImg(mRoomBean.image);
		player.showCoverImg(true);
		player.showLoading(true);

		player.mVtxt.setText("主播");
		player.mVtxt.setVisibility(View.GONE);

		mVLstChat.bringToFront();

		// Guests get id "0" and a login prompt as nickname; a non-numeric id also leaves userid at
		// 0.
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.id = "0";
			userInfo.nickname = getString(R.string.liveroom_need_login);
		}
		long userid = 0; // 有可能为guest
		try {
			userid = Long.valueOf(userInfo.id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mRoomMsgHandler = RoomMsgHandler.getInstance();
		// Server messages now arrive on mMsgCallback; its enterRoom callback performs the
		// auto-accept of an intent invitation.
		mRoomMsgHandler.enterRoom(userid, userInfo.nickname, mRoomBean, mMsgCallback);

		mContributionListCtrl = new ContributionListCtrl(mVRoot, mRoomMsgHandler);
		mContributionListCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				micListShowOtherGone(false);
			}
		});

		checkFocus();

		mVTxtNickName.setText(mRoomBean.anchorName);
		if (TextUtils.isEmpty(mRoomBean.head)) {
			mRoomBean.head = Urls.getBCSHeaderUrl(mRoomBean.id + "");
		}
		ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead, MicListCtrl.getListOption());

		// 获取详情
		if (TextUtils.isEmpty(mRoomBean.url)) {
			getDetail();
		} else {
			getDetail();
			tryPlay();
			refreshTotalSells();
		}

		initMicList();

		mAnimationCtrlShow = AnimationUtils.loadAnimation(this, R.anim.liveroom_left_in);
		mAnimationCtrlGone = AnimationUtils.loadAnimation(this, R.anim.liveroom_left_out);
		mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
		mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);

		// Gestures on the root: a tap is a like, and a horizontal fling shows or hides the control
		// panel.
		new GestureProcess(mVRoot, mGestureListener, false);

		if (mUserCtrl == null) {
			mUserCtrl = new UserCtrl(this, mVRoot, mRoomMsgHandler, mMsgInputListener, false);
			mUserCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					checkFocus();
				}
			});
		}

		mUtcMsLastAlphaUp = System.currentTimeMillis();
		mTimerAlpha = new Timer();
		// First check after 1 s, then every second, until exit cancels the timer.
		mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
		Log.i(TAG, "onCreate, end");
	}

	/**
	 * Dismisses every popup that has been created so far; popups never created are skipped.
	 */
	private void dismisAllPop() {
		if (null != mMicListCtrl) {
			mMicListCtrl.dismiss();
		}

		if (null != mContributionListCtrl) {
			mContributionListCtrl.dismiss();
		}

		if (null != mUserCtrl) {
			mUserCtrl.dismiss();
		}

		if (null != mMsgInput) {
			mMsgInput.dismiss();
		}

		if (null != mCameraCtrl) {
			mCameraCtrl.dismiss();
		}

		if (investPopwindow != null) {
			investPopwindow.dismiss();
		}

		if (giftPopWindow != null) {
			giftPopWindow.dismiss();
		}

		if (null != mLiveOverCtrl) {
			mLiveOverCtrl.dismiss();
		}
	}

	/**
	 * Leaves the room and replaces all controls, including the close button, with the live-over
	 * panel, which shows the ticket count currently displayed. Players are not destroyed here;
	 * liveOver1 does that first.
	 */
	private void liveOver() {
		if (null != mRoomMsgHandler) {
			mRoomMsgHandler.exitRoom();
		}

		dismisAllPop();

		micListShowOtherGone(true);
		mVTicketCountParent.setVisibility(View.GONE);
		mVParentShare.setVisibility(View.GONE);
		mVParent1.setVisibility(View.GONE);
		mVParent2.setVisibility(View.GONE);
		mVClose.setVisibility(View.VISIBLE);
		mVCloseMicing.setVisibility(View.GONE);
		mVCloseParent.setVisibility(View.GONE);

		if (null == mLiveOverCtrl) {
			mLiveOverCtrl = new LiveOverCtrl(mVRoot, mOnClickListener);
		}
		String ticketCount = mVTxtTicketCount.getText().toString();
		mLiveOverCtrl.showUser(mInfoOver, mRoomBean, ticketCount);
	}

	private void liveOver1() {
		// Tags are copied out before destroyPlayers removes entries, so the key set is not
		// modified while it is being iterated.
		List<String> tagRemove = new ArrayList<String>();
		synchronized (mPlayers) {
			Set<String> sets = mPlayers.keySet();
			if (null != sets && sets.size() > 0) {
				Iterator<String> iterators = sets.iterator();
				while (iterators.hasNext()) {
					String key = iterators.next();
					tagRemove.add(mPlayers.get(key).getTag());
				}
			}
		}
		destroyPlayers(tagRemove);
		liveOver();
	}

	/**
	 * Fetches the mic list on a worker thread and converts each RoomBean row to a UserInfo on the
	 * UI thread; an empty or failed result leaves the handler's list unchanged.
	 */
	private void initMicList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ResUserList res = LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id);
				if (null != res && null != res.list && res.list.size() > 0 && mRunning) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							List<UserInfo> mics = new ArrayList<UserInfo>();
							for (RoomBean bean : res.list) {
								UserInfo info = new UserInfo();
								info.nickname = bean.anchorName;
								info.photo = bean.head;
								info.id = bean.id + "";
								mics.add(info);
							}
							mRoomMsgHandler.setMicList(mics);

							if (null != mMicListCtrl) {
								mMicListCtrl.checkMic();
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Plays the anchor stream if the room is live, otherwise shows the live-over panel; it expects
	 * the anchor player to be in mPlayers.
	 */
	private void tryPlay() {
		if (mRoomBean.isLive) {
			mPlayers.get(mRoomBean.id + "").startPlay(mRoomBean.url);
		} else {
			liveOver();
		}
	}

	/**
	 * Fetches anchor details on a worker thread and replaces mRoomBean with the converted bean,
	 * keeping the local focused flag and online count. A room that is not live shows the live-over
	 * panel unless the activity is finishing.
	 */
	private void getDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ShowDetailModelBCS res = ShowDataUtils.getAnchorDetail(mRoomBean.id + "");
				if (!mRunning) {
					return;
				}

				// Captured before mRoomBean is replaced, so playback below starts only if the url
				// was empty when onCreate ran.
				final boolean needplay = TextUtils.isEmpty(mRoomBean.url);

				if (null != res && null != res.result) {
					if (TextUtils.isEmpty(mRoomBean.url)) { // 此时需要显示图片
						final VideoPlayerLiveRoom player = mPlayers.get(mRoomBean.id + "");
						if (null != player) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									player.setCoverImg(mRoomBean.image);
									player.showCoverImg(true);
									player.showLoading(true);
								}
							});
						}
					}

					RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);
					if (!roomBean.isLive) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isFinishing())
									liveOver();
							}
						});
						return;
					}
					roomBean.focused = mRoomBean.focused;
					roomBean.onlineCount = mRoomBean.onlineCount;

					mRoomBean = roomBean;
					mRoomMsgHandler.setRoomBean(mRoomBean);

					// A null or "0" acId selects showInvest(false).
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
				// Runs even when the fetch fails, refreshing the follow button and online count
				// and trying to play with whatever url mRoomBean holds.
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
		}).start();
	}

	/**
	 * Loads the five like bitmaps and configures DivergeView the first time it is called, from zan
	 * or a ZanTimerTask; the end point is the top centre of the view's measured width.
	 */
	private void checkZanInit() {
		if (mListZanZmp == null) {
			mRandomZan = new Random();
			mListZanZmp = new ArrayList<Bitmap>();
			mListZanZmp.add(((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan2, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan3, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan4, null)).getBitmap());
			mListZanZmp.add(((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan5, null)).getBitmap());
			mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
			mDivergeView.setDivergeViewProvider(new Provider());
		}

	}

	@Override
	public void finish() {
		// exit runs before the list-refresh event is posted and the activity finishes; later exit
		// calls are no-ops.
		exit();
		EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list"));
		super.finish();
	}

	private void refreshMics() {
		if (null != mMicListCtrl) {
			mMicListCtrl.checkMic();
		}
	}

	/**
	 * At most three players: the anchor plus two guests.
	 */
	private boolean canAddPlayer() {
		if (mPlayers.size() >= 3) {
			Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
			return false;
		}
		return true;
	}

	/**
	 * Cancels the 30-second auto-dismiss and restores the non-publishing layout with the top info
	 * and close button visible.
	 */
	private void dismissInvite() {
		SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
		if (null != mDialogInvite) {
			mDialogInvite.dismiss();
		}
		mVInviteParent.setVisibility(View.GONE);
		mVCloseMicing.setVisibility(View.GONE);
		mVParent1.setVisibility(View.VISIBLE);
		mVParent2.setVisibility(View.GONE);
		mVClose.setVisibility(View.VISIBLE);
		mVTopInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Always hides the invitation first and does nothing more when there is no invitation.
	 * Agreeing while three players exist refuses on the server instead. Agreeing otherwise starts
	 * publishing and reports micDown, and refusing sends micRefuse.
	 */
	private void micAgree(final boolean isAgree) {
		dismissInvite();

		if (null != mMsgBeanMic) {
			if (isAgree && !canAddPlayer()) {
				SWToast.getToast().toast(R.string.liveroom_join_max, true);

				new Thread(new Runnable() {
					@Override
					public void run() {
						LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
					}
				}).start();

			} else {
				if (isAgree) {
					dismisAllPop();
					// 记录当前连麦者
					UserInfo info = new UserInfo();
					info.id = "" + mMsgBeanMic.beinvitorId;
					// Recorded in the handler before publishing starts, so mic-list views see this
					// viewer as a participant.
					mRoomMsgHandler.addMicing(info);

					// Only when not already publishing, so a repeated agree never creates a second
					// publisher or preview.
					if (null == mWlRecord) {
						VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRoom.this, mPlayerListener,
								false, mPlayerSmallWidth, mPlayerSmallHeight);
						player.mVtxt.setText(mRoomMsgHandler.getUserName());
						player.mVtxt.setVisibility(View.VISIBLE);
						player.setTag(mRoomMsgHandler.getUserId() + "");
						player.setTagObj(mRoomBean);
						mPlayers.put(mRoomMsgHandler.getUserId() + "", player);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPlayerSmallWidth,
								mPlayerSmallHeight);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.bottomMargin = mPlayerVerticalMargin;
						params.rightMargin = mPlayerHorizontalMargin;
						// Checked after the put: a size of 3 means a guest already holds the lower
						// slot, so this preview moves up one slot.
						if (mPlayers.size() == 3) {
							params.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
						}

						mVParent1.setVisibility(View.GONE);
						mVParent2.setVisibility(View.VISIBLE);
						mVClose.setVisibility(View.GONE);
						mVCloseMicing.setVisibility(View.VISIBLE);

						addViewPlayer(player.mVRoot, params);

						// The publisher renders its preview into the new player's mRel and uploads
						// to the invitation's url, set a few lines below.
						mWlRecord = new WlRecordBeauty(getBaseContext(), mVideoListener, player.mRel, true, true,
								VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
						player.mVRoot.setClickable(true);
						player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
						player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
						player.mVFullScreen.setVisibility(View.VISIBLE);
						player.mVStroke.setSelected(true);

						mVLstChat.bringToFront();
						player.mVRoot.bringToFront();

						mRoomMsgHandler.setMicConnected(true);
						mWlRecord.setUploadUrl(mMsgBeanMic.url);
						mRoomMsgHandler.setIsMicing(true);
						mDivergeView.bringToFront();
					}

					if (null != mCameraCtrl) {
						mCameraCtrl.setWlRecord(mWlRecord);
					}

					// micDown is sent even when a publisher already existed.
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveRoomUtil.micDown(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
						}
					}).start();

				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Back presses are handled once per press: the live-over panel closes the activity, then the
	 * first open popup is dismissed, and otherwise the room closes. mKeyUp blocks repeats until
	 * onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (mKeyUp) {
				if (null != mLiveOverCtrl && mLiveOverCtrl.isShowing()) {
					mLiveOverCtrl.dismiss();
					exit();
					finish();
					return true;
				} else if (null != mMicListCtrl && mMicListCtrl.isShowing()) {
					mMicListCtrl.dismiss();
					return true;
				} else if (mContributionListCtrl != null && mContributionListCtrl.isShowing()) {
					mContributionListCtrl.dismiss();
					return true;
				} else if (mUserCtrl != null && mUserCtrl.isShowing()) {
					mUserCtrl.dismiss();
					return true;
				} else if (investPopwindow != null && investPopwindow.isShowing()) {
					investPopwindow.dismiss();
					return true;
				} else if (giftPopWindow != null && giftPopWindow.isShowing()) {
					giftPopWindow.dismiss();
					return true;
				} else if (mCameraCtrl != null && mCameraCtrl.isShowing()) {
					mCameraCtrl.dismiss();
					return true;
				} else {
					close();
					mKeyUp = false;
					return true;
				}
			}
			// Repeat events while the key is held land here and fall through to the default
			// handling.
			mKeyUp = false;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			mKeyUp = true;
			break;
		}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * true hides the close button area and both bottom bars while a popup is open; false restores
	 * them, choosing the bar and close button by whether a publisher exists.
	 */
	private void micListShowOtherGone(boolean isGone) {
		if (isGone) {
			mVCloseParent.setVisibility(View.GONE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		} else {
			if (null == mWlRecord) { // 未连麦
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else { // 连麦
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			mVCloseParent.setVisibility(View.VISIBLE);
			if (isShowInvest) {
				mVInvest.setVisibility(View.VISIBLE);
			} else {
				mVInvest.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Like micListShowOtherGone, except the close button area stays visible while the bars are
	 * hidden.
	 */
	private void onLineListShowOtherGone(boolean isGone) {
		if (isGone) {
			mVCloseParent.setVisibility(View.VISIBLE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		} else {
			mVCloseParent.setVisibility(View.VISIBLE);
			if (null == mWlRecord) { // 未连麦
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else { // 连麦
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			if (isShowInvest) {
				mVInvest.setVisibility(View.VISIBLE);
			} else {
				mVInvest.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * While publishing, shows a progress dialog that cannot be cancelled and calls micBreak on a
	 * worker thread. 1.5 s later, on the SWToast handler, it destroys the publisher, exits,
	 * finishes and maybe opens the inviting room. Without a publisher this happens at once.
	 */
	private void close() {
		if (null != mWlRecord) {
			if (null == mLoadingClosing) {
				mLoadingClosing = DialogProgress.create(this, "正在断开连麦", false, false, 0, null);
				mLoadingClosing.setCancelable(false);
				mLoadingClosing.setCanceledOnTouchOutside(false);
			}
			mLoadingClosing.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());
					SWToast.getToast().getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (null != mLoadingClosing) {
								mLoadingClosing.dismiss();
							}
							if (null != mWlRecord) {
								mWlRecord.destroy();
								mWlRecord = null;
								mRoomMsgHandler.setIsMicing(false);
							}
							exit();
							finish();
							enterNewRoom2Mic();
						}
					}, 1500);
				}
			}).start();
		} else {
			exit();
			finish();
			enterNewRoom2Mic();
		}
	}

	/**
	 * Opens the inviting anchor's room only after the viewer agreed in the invite dialog. The
	 * portrait flag chooses this activity or the horizontal one, and the invitation is passed
	 * along so the new room accepts it on entry.
	 */
	private void enterNewRoom2Mic() {
		if (mEnter2NewMic && null != mMsgBeanMic) {
			RoomBean roomBean = new RoomBean();
			roomBean.id = mMsgBeanMic.invitorId;
			roomBean.anchorName = mMsgBeanMic.invitorNickname;
			roomBean.image = mMsgBeanMic.image;
			Intent intent = null;
			if (mMsgBeanMic.portrait) {
				intent = new Intent(this, ActivityLiveRoom.class);
			} else {
				intent = new Intent(this, com.base.live.horizontal.ActivityLiveRoom.class);
			}

			intent.putExtra(ROOMBEAN, roomBean);
			// The literal key matches MICBEAN.
			intent.putExtra("micbean", mMsgBeanMic);
			startActivity(intent);
		}
	}

	/**
	 * Created once and reused; confirming closes the room without moving to another room.
	 */
	private void showCloseDialog() {
		if (null == mDialogClose) {
			mDialogClose = DialogPromptWhite.create(this, getString(R.string.weilive_close_title),
					getString(R.string.weilive_close_msg), new DialogClickListener() {
						@Override
						public void click(boolean isYes) {
							if (isYes) {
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
	 * Shown when a danmu fails for lack of balance; confirming opens the recharge screen.
	 */
	private void showBalancePopWindow() {
		if (mDialogBalance == null) {
			mDialogBalance = DialogPromptWhite.create(this, "",
					getString(R.string.liveroom_danmu_fail_balance_not_enough), new DialogClickListener() {
						@Override
						public void click(boolean isYes) {
							if (isYes) {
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
	 * Created once. Yes marks the move to another room and closes this one; no refuses the
	 * invitation.
	 */
	private void showInviteDialog() {
		if (null == mDialogInvite) {
			mDialogInvite = DialogPromptWhite.create(this, "", getString(R.string.weilive_invite_other_msg),
					new DialogClickListener() {
						@Override
						public void click(boolean isYes) {
							if (isYes) {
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
		if (null != mRoomBean) {
			// The share link is the configured "liveshare" value plus "?" and the room id; the
			// title is the room name, or the anchor name plus a suffix string when the room name
			// is empty.
			String url = InitParam.getInstance().loadInitParamsValue("liveshare");
			url = url + "?" + mRoomBean.id;
			String shareimg = mRoomBean.image;
			String sharecontent = mRoomBean.anchorName + "正在用星果直播,速速来围观";
			String sharetitle = "";
			if (TextUtils.isEmpty(mRoomBean.roomName)) {
				String appendContent = mContext.getString(R.string.st_hmm_text4156);
				sharetitle = mRoomBean.anchorName + appendContent;
			} else {
				sharetitle = mRoomBean.roomName;
			}
			ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg, url);
			shareLogic.startShare();
		}

	}

	/**
	 * Null views or params are ignored; every player view goes into mVRelToAdd.
	 */
	private void addViewPlayer(View v, RelativeLayout.LayoutParams params) {
		if (null == v || null == params) {
			return;
		}
		mVRelToAdd.addView(v, params);
	}

	private void removeView(View v) {
		if (null == v) {
			return;
		}
		mVRelToAdd.removeView(v);
	}

	/**
	 * Maps null and the literal text "null" to an empty string, for example for an inviter
	 * nickname.
	 */
	public static String parseNull(String s) {
		return (s == null || s.equals("null")) ? "" : s;
	}

	/**
	 * Runs its body only while mRunning is true, so repeated calls from finish, onDestroy and
	 * close are harmless. It refuses a visible invitation, leaves the room, stops both timers, and
	 * destroys playback for each player in mPlayers.
	 */
	private void exit() {
		if (mRunning) {
			if (null != mVInviteParent && mVInviteParent.getVisibility() == View.VISIBLE) {
				micAgree(false);
			}
			// Cleared before the rest of the teardown, so worker threads and timer tasks that
			// check mRunning stop acting.
			mRunning = false;
			dismisAllPop();
			if (null != mRoomMsgHandler) {
				mRoomMsgHandler.exitRoom();
			}
			if (null != mTimerZan) {
				mTimerZan.cancel();
				mTimerZan = null;
			}
			if (null != mTimerAlpha) {
				mTimerAlpha.cancel();
				mTimerAlpha = null;
			}
			if (null != mListZanZmp) {
				mListZanZmp.clear();
			}
			// 取消静音
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			am.setMicrophoneMute(false);
			am.setMode(AudioManager.MODE_NORMAL);
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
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
		super.onPause();
		// refreshDataView stays null until refreshTotalSells creates it.
		if (refreshDataView != null)
			refreshDataView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshDataView != null)
			refreshDataView.resume();
	}

	@Override
	protected void onDestroy() {
		exit();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The count argument is forwarded only to the online list; the text view reads the count from
	 * the handler's room bean.
	 */
	private void onlineCountChange(int onLineCount) {
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange(onLineCount);
		}
		showOnLineCount();
	}

	public void showOnLineCount() {
		mVTxtCounts.setText(getString(R.string.weilive_counts_online_zan_vertical,
				LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount)));
	}

	/**
	 * Currently only refreshes the follow button.
	 */
	public void checkAchor() {
		checkFocus();
	}

	/**
	 * Trims the list to 400 rows, pushes it to the adapter, scrolls to the newest row and makes
	 * the chat opaque again.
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
	 * 刷新透明度
	 */
	private void refreshAlpha() {
		if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {
			mAlphaNeedDown = false;
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			if (mAlphaDowning) {
				mAlphaDowning = false;
				mVLstChat.clearAnimation();
				mVLstChat.setAlpha(1);
				// 稍后再次清除动画并恢复透明度
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mRunning) {
							mVLstChat.clearAnimation();
							mVLstChat.setAlpha(1);
						}
					}
				}, 200);
			}
			mAlphaNeedDown = true;
		}
	}

	/**
	 * 开始动画渐变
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

	/**
	 * Private chat uses the same transparent background and text colours as public chat.
	 */
	private void setColorsChatPrivate(List<MsgBeanChat> list) {
		if (null == list || list.size() <= 0) {
			return;
		}

		for (MsgBeanChat bean : list) {
			bean.bgResId = R.drawable.transparent;
			bean.textcolorResId1 = R.color.msg_text_color_1000;
			bean.textcolorResId2 = R.color.msg_text_color_1001;
		}
	}

	private void setColorsChatPublic(List<MsgBeanChat> list) {
		if (null == list || list.size() <= 0) {
			return;
		}

		for (MsgBeanChat bean : list) {
			setResPublic(bean);
		}
	}

	private void setColorsGuestCome(List<MsgBeanGuestCome> list) {
		if (null == list || list.size() <= 0) {
			return;
		}

		for (MsgBeanGuestCome bean : list) {
			setResCome(bean);
		}
	}

	/**
	 * resIds order is background, first text colour, second text colour.
	 */
	private void setRes(SendObj bean, int[] resIds) {
		bean.bgResId = resIds[0];
		bean.textcolorResId1 = resIds[1];
		bean.textcolorResId2 = resIds[2];
	}

	private void setResPublic(MsgBeanChat bean) {
		if (null == bean) {
			return;
		}
		int[] resIds = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
		setRes(bean, resIds);
	}

	private void setResCome(MsgBeanGuestCome bean) {
		if (null == bean) {
			return;
		}
		int[] resIds = new int[] { R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
		setRes(bean, resIds);
	}

	/**
	 * Every tag must be a key in mPlayers. For this viewer's own tag it also destroys the
	 * publisher and restores the non-publishing controls; each player is then destroyed, removed
	 * from the container and dropped from the map.
	 */
	private void destroyPlayers(List<String> list) {
		if (null == list || list.size() <= 0) {
			return;
		}
		synchronized (mPlayers) {
			for (String tag : list) {
				if (("" + mRoomMsgHandler.getUserId()).equals(tag)) {
					if (null != mWlRecord) {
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

	/**
	 * When a banner finishes, the next queued item is shown.
	 */
	AnimFinishListener mAnimFinishListener = new AnimFinishListener() {
		@Override
		public void animFinish(GiftAnim giftAnim) {
			checkPushShowBean();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The follow button is visible only when the viewer is not the anchor and the handler's room
	 * bean is not followed.
	 */
	private void checkFocus() {
		mVFocus.setVisibility(mRoomBean.id != mRoomMsgHandler.getUserId() && (!mRoomMsgHandler.getRoomBean().focused)
				? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows up to two banners at once, slot 1 before slot 2, removing each shown item from the
	 * head. With three items queued and both slots idle, two are shown and the third waits for an
	 * animFinish.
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
	 * Scheduled on mTimerZan by msgZan; each run emits one randomly chosen like bitmap, after the
	 * activity-running check.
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
			if (!mRunning) {
				return;
			}
			checkZanInit();
			Object[] objs = new Object[1];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = mRandomZan.nextInt(mListZanZmp.size());
			}
			mDivergeView.setDiverges(objs);
			mDivergeView.start();
		}
	}

	/**
	 * Tags are Integer indexes into mListZanZmp; before the list exists, the first like bitmap is
	 * returned.
	 */
	private class Provider implements DivergeViewProvider {

		@Override
		public Bitmap getBitmap(Object tag) {

			if (mListZanZmp != null) {
				return mListZanZmp.get((Integer)tag);
			} else {
				return ((BitmapDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan1, null)).getBitmap();
			}
		}
	}

	/**
	 * A tap within 220 ms of the previous one builds an array of numbers[0] indexes, otherwise a
	 * single index is used; with numbers[0] equal to 1, both emit one bitmap. The like is then
	 * sent through the handler and the count text refreshed.
	 */
	private void zan() {
		checkZanInit();
		if (System.currentTimeMillis() - mUtcMsZan <= 220) {
			int[] numbers = new int[] { 1, 2, 1, 1, 1 };
			Object[] objs = new Object[numbers[0]];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = mRandomZan.nextInt(mListZanZmp.size());
			}
			mDivergeView.setDiverges(objs);
		} else {
			mDivergeView.setDiverges(mRandomZan.nextInt(mListZanZmp.size()));
		}
		mUtcMsZan = System.currentTimeMillis();
		mDivergeView.start();
		mRoomMsgHandler.zan();
		showOnLineCount();
	}

	private MsgCallback mMsgCallback = new MsgCallback() {

		// On success the online list is created once. An invitation from the intent is handed to
		// the handler and accepted a single time, because mInited2Mic is cleared first.
		@Override
		public void enterRoom(boolean isSuccess) {
			if (isSuccess) {
				if (null == mOnLineListCtrl) {
					mOnLineListCtrl = new OnLineListCtrl(ActivityLiveRoom.this, mVRoot,
							(GridView)findViewById(R.id.online_grid), mRoomMsgHandler, mMsgInputListener, false);
				}
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkFocus();
				if (null != mMsgBeanMic && mInited2Mic) {
					mRoomMsgHandler.setMicInviteBean(mMsgBeanMic);
					mInited2Mic = false;
					micAgree(true);
				}
			} else {
				SWToast.getToast().toast("进入直播间失败，请检查您的网络", true);
			}
		}

		@Override
		public void msgPublic(List<MsgBeanChat> list, int onlineCount) {
			if (list != null) {
				setColorsChatPublic(list);
				mListPublic.addAll(list);
				msgRefresh();
			}
			onlineCountChange(onlineCount);
		}

		// Messages the anchor sent to this viewer are relabelled with a fixed nickname string;
		// locally sent private messages also arrive here from mMsgInputListener.
		@Override
		public void msgPrivate(List<MsgBeanChat> list) {
			if (list != null) {
				for (MsgBeanChat bean : list) {
					if (bean.receiverId == mRoomMsgHandler.getUserId() && bean.userId == mRoomBean.id) {
						bean.nickname = getResources().getString(R.string.liveroom_anchor_speak_2_me);
					}
				}
				setColorsChatPrivate(list);
				mListPublic.addAll(list);
				msgRefresh();
			}
		}

		// Arrivals of this viewer and of the anchor are filtered out, and nothing is added when no
		// arrival remains.
		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> list) {
			if (list != null && mOnLineListCtrl != null) {
				mOnLineListCtrl.setOnlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
			}

			if (list != null) {
				List<MsgBeanGuestCome> listNew = new ArrayList<MsgBeanGuestCome>();
				for (MsgBeanGuestCome bean : list) {
					if (bean.userId != mRoomMsgHandler.getUserId() && bean.userId != mRoomMsgHandler.getRoomBean().id) {
						listNew.add(bean);
					}
				}

				if (listNew.size() > 0) {
					setColorsGuestCome(listNew);
					mListPublic.addAll(listNew);
					msgRefresh();
				}
			}
		}

		@Override
		public void msgUserLeave(GeneralBean generalBean) {
			MsgBeanChat system = new MsgBeanChat();
			// msgType 2 marks a system line; the anchor is named with a fixed label rather than a
			// nickname.
			system.msgType = 2;
			if (generalBean.userId == mRoomMsgHandler.getRoomBean().id) {
				system.content = getString(R.string.liveroom_user_leave, "主播");
			} else {
				system.content = getString(R.string.liveroom_user_leave, generalBean.nickname);
			}
			mListPublic.add(system);
			msgRefresh();
		}

		@Override
		public void msgUserBack(GeneralBean generalBean) {
			MsgBeanChat system = new MsgBeanChat();
			system.msgType = 2;
			if (generalBean.userId == mRoomMsgHandler.getRoomBean().id) {
				system.content = getString(R.string.liveroom_user_back, "主播");
			} else {
				system.content = getString(R.string.liveroom_user_back, generalBean.nickname);
			}
			mListPublic.add(system);
			msgRefresh();
		}

		@Override
		public void msgDanmu(List<MsgBeanChat> list, int onlineCount) {
			if (list != null) {
				mDanMu.showDanmu(list);
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgDanmuFail(boolean isBalanceNotEnough) {
			if (isBalanceNotEnough) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		// Each convertible gift becomes a chat row (msgType 1), a queued banner and an addition to
		// the ticket counter; the chat refreshes once after the loop.
		@Override
		public void msgGift(List<MsgBeanGift> list, int onlineCount) {
			onlineCountChange(onlineCount);
			if (list != null && list.size() > 0) {
				for (MsgBeanGift msgGiftBean : list) {
					PushShowBean giftBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
					if (giftBean != null) {
						giftBean.msgType = 1;
						mListPublic.add(giftBean);

						mListPushShow.add(giftBean);
						setGiftValueTotal(msgGiftBean.giftValue);
						checkPushShowBean();
					}
				}
				msgRefresh();
			}
		}

		// Adds to the number shown in the ticket counter, treating empty text as 0: "120" plus 30
		// becomes "150". The text must be a plain integer for parseLong.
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

		// A disconnect prompt needs more than 10 s offline and at least 60 s since the last
		// prompt. For example, 12 s offline with the last prompt 70 s ago shows it, while 8 s
		// offline does nothing.
		@Override
		public void connect(boolean isConnect, int secondBrokenNet) {
			if (isConnect) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkAchor();
			} else if (secondBrokenNet > NET_BROKEN_PROMPT_MIN
					&& System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {
				mUtcMsNetBrokenPrompt = System.currentTimeMillis();

				if (null == mDialogNetBroken) {
					mDialogNetBroken = DialogPromptWhite.create(ActivityLiveRoom.this, "",
							getString(R.string.weilive_net_broken), new DialogClickListener() {
								@Override
								public void click(boolean isYes) {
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
		public void msgPushGift(GiftBean giftBean) {
			if (giftBean != null) {
				mListPushShow.add(giftBean);
				checkPushShowBean();
			}
		}

		// Skipped while the handler reports a local like in progress. Fewer than 5 likes are
		// spaced 400 ms apart plus up to 300 ms jitter, and 5 to 9 likes 300 ms plus up to 200 ms.
		// From 10 up, the count is capped at 30 and mapped to (n - 10) / 5 + 10, so 25 becomes 13
		// animations spaced 200 ms apart.
		@Override
		public void msgZan(int number) {
			showOnLineCount();
			checkAchor();
			if (mRoomMsgHandler.isZaning()) {
				return;
			}
			if (number > 0) {
				if (mTimerZan == null) {
					mTimerZan = new Timer();
				}
				if (number < 5) {
					for (int i = 0; i < number; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 400 + mRandom.nextInt(300));
					}
				} else if (number < 10) {
					for (int i = 0; i < number; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 300 + mRandom.nextInt(200));
					}
				} else {
					number = number > 30 ? 30 : number;
					number = (number - 10) / 5 + 10;
					for (int i = 0; i < number; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 200 + mRandom.nextInt(160));
					}
				}
			}
		}

		@Override
		public void msgPushInvest(InvestBean investBean) {
			if (investBean != null) {
				mListPushShow.add(investBean);
				checkPushShowBean();
				investBean.msgType = 1;
				mListPublic.add(investBean);
				msgRefresh();
			}
		}

		@Override
		public void msgUpgrade(List<MsgBeanUpgrade> list) {
		}

		// Each film item also adds a fixed 30 to the ticket counter.
		@Override
		public void msgPushFilm(FilmBean filmBean) {
			if (filmBean != null) {
				mListPushShow.add(filmBean);
				checkPushShowBean();
				filmBean.msgType = 1;
				mListPublic.add(filmBean);
				msgRefresh();

				setGiftValueTotal(30);
			}
		}

		@Override
		public void msgShutUp(MsgBeanShutUp bean) {

		}

		@Override
		public void msgSendSuccess(MsgBeanChat bean) {

		}

		// Accepted only when addressed to this viewer and either sent by another anchor, or by
		// this room's anchor while this viewer has no player of their own yet.
		@Override
		public void msgMicInvite(MsgBeanMic bean) {
			if (null != bean && bean.beinvitorId == mRoomMsgHandler.getUserId()
					&& ((bean.invitorId == mRoomMsgHandler.getRoomBean().id && !mPlayers
							.containsKey("" + mRoomMsgHandler.getUserId()))
							|| (bean.invitorId != mRoomMsgHandler.getRoomBean().id))) {
				// If an earlier invitation is still showing, it is refused first, using a copy of
				// the old bean captured before mMsgBeanMic is replaced.
				if ((null != mMsgBeanMic && mVInviteParent.getVisibility() == View.VISIBLE)
						|| (null != mDialogInvite && mDialogInvite.isShowing())) {
					final MsgBeanMic msgBeanMic = mMsgBeanMic;
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveRoomUtil.micRefuse(msgBeanMic.invitorId, msgBeanMic.beinvitorId);
						}
					}).start();
				}

				mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();
				dismisAllPop();
				String prompt1 = getString(R.string.liveroom_mic_invite_msg1);
				String nickName = parseNull(bean.invitorNickname);
				String prompt2 = getString(R.string.liveroom_mic_invite_msg2);
				SpannableStringBuilder builder = new SpannableStringBuilder(prompt1 + nickName + prompt2);
				// The span covers only the nickname: it starts at the end of prompt1 and ends
				// after the nickname.
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)),
						prompt1.length(), (prompt1 + nickName).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				mVInvitePrompt.setText(builder);
				mVTopInfo.setVisibility(View.GONE);
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.GONE);
				mVInviteParent.setVisibility(View.VISIBLE);

				if (null != mDialogInvite) {
					mDialogInvite.dismiss();
				}
				// Restarts the 30-second auto-dismiss for the new invitation.
				SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
				SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30 * 1000);
			}
		}

		@Override
		public void msgMicFail(MsgBeanMic bean) {
			if (null != bean) {
				// Reported only for invitations from this room's anchor.
				if (bean.invitorId == mRoomBean.id) {
					SWToast.getToast().toast("您跟 " + bean.invitorNickname + " 连麦失败，请稍后重试", true);
				}
			}
		}

		@Override
		public void msgMicList(List<UserInfo> list) {
			if (null != list) {
				refreshMics();
			}
		}

		@Override
		public void msgBeClosed(MsgBeanBeClosed beanBeClosed) {
			liveOver1();
		}

		@Override
		public void msgMicStatus(boolean isOpen) {
			if (null != mMicListCtrl) {
				mMicListCtrl.checkMic();
			}
		}

		@Override
		public void msgMicRefuse(MsgBeanMic bean) {

		}

		// Reconciles mPlayers with the server's list of broadcasters. An empty list means the
		// broadcast is over; after the live-over panel is shown, further lists are ignored.
		@Override
		public void msgMicChange(final List<MsgBeanMic> list) {
			if (null == list || list.size() <= 0) {
				liveOver1();
				return;
			}

			if (null != mLiveOverCtrl && mLiveOverCtrl.isShowing()) {
				return;
			}

			synchronized (mPlayers) {
				// If the server lists this viewer without a local publisher, a break request is
				// sent; with a publisher, mSelfAdd marks the server-side membership.
				if (!mSelfAdd) {
					boolean added = false;
					for (MsgBeanMic bb : list) {
						if (bb.beinvitorId == mRoomMsgHandler.getUserId()) {
							added = true;
							break;
						}
					}
					if (added) {
						if (null == mWlRecord) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());
								}
							}).start();
						} else {
							mSelfAdd = true;
						}
					}
				}

				Set<String> sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
					List<String> removeTag = new ArrayList<String>();
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						String key = iterators.next();

						VideoPlayerLiveRoom player = mPlayers.get(key);
						boolean findBean = false;
						for (MsgBeanMic bean : list) {
							if (("" + bean.beinvitorId).equals(player.getTag())) {
								findBean = true;
								break;
							}
						}
						// Players missing from the list are removed, except the anchor. This
						// viewer's own player is removed only when mSelfAdd was set, and the flag
						// is cleared.
						if (!findBean) {
							if (("" + mRoomMsgHandler.getRoomBean().id).equals(key)) {
								continue;
							}

							if (("" + mRoomMsgHandler.getUserId()).equals(key)) {
								if (mSelfAdd) {
									mSelfAdd = false;
									removeTag.add(player.getTag());
								}
							} else {
								removeTag.add(player.getTag());
							}
						}
					}
					destroyPlayers(removeTag);
				}

				sets = mPlayers.keySet();
				if (null != sets) {
					// If the full-screen player was removed, the anchor player takes the whole
					// screen and becomes current.
					if (!sets.contains(mTagCur)) {
						if (sets.contains(mRoomMsgHandler.getRoomBean().id + "")) {
							LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);

							mPlayers.get(mRoomMsgHandler.getRoomBean().id + "").mVRoot.setLayoutParams(params);
							mTagCur = mRoomMsgHandler.getRoomBean().id + "";
							mPlayers.get(mTagCur).enterFullScreen();
						}
					}

					// With two players left, the small one moves down to the lower slot.
					if (sets.size() == 2) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String key = iterators.next();
							if (mTagCur.equals(mPlayers.get(key).getTag())) {
								continue;
							}

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPlayers.get(key).mVRoot
									.getLayoutParams();
							params.bottomMargin = mPlayerVerticalMargin;
							mPlayers.get(key).mVRoot.setLayoutParams(params);
							break;
						}
					}
				}

				// With no player left, an anchor entry in the list rebuilds the full-screen anchor
				// player and plays its url.
				if (mPlayers.size() == 0) {
					for (MsgBeanMic bean : list) {
						if (bean.beinvitorId == mRoomMsgHandler.getRoomBean().id) { // 主播
							VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRoom.this,
									mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight);
							mTagCur = mRoomBean.id + "";
							player.setTag(mRoomBean.id + "");
							player.setTagObj(mRoomBean);
							LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							addViewPlayer(player.mVRoot, params);
							player.mVRoot.setClickable(false);
							player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
							player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
							player.mVFullScreen.setVisibility(View.GONE);
							player.mVStroke.setSelected(false);
							player.setCoverImg(mRoomBean.image);
							player.showCoverImg(true);
							player.showLoading(true);
							player.mVtxt.setText("主播");
							player.mVtxt.setVisibility(View.GONE);
							mPlayers.put(mRoomBean.id + "", player);

							mVLstChat.bringToFront();
							player.startPlay(bean.url);

							dismisAllPop();
							break;
						}
					}
				}

				// Adds players for listed guests not yet shown, stopping at three players. This
				// viewer's entry is skipped because micAgree creates their preview.
				for (MsgBeanMic bean : list) {
					Set<String> sets1 = mPlayers.keySet();
					if (null != sets1 && sets1.size() > 0) {
						Iterator<String> iterators = sets1.iterator();
						boolean find = false;
						while (iterators.hasNext()) {
							String key = iterators.next();
							if (("" + bean.beinvitorId).equals(mPlayers.get(key).getTag())) {
								find = true;
								break;
							}
						}
						if (find) {
							continue;
						}
					}

					if (!canAddPlayer()) {
						break;
					}
					if (bean.beinvitorId != mRoomMsgHandler.getUserId()) {
						dismisAllPop();
						VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(ActivityLiveRoom.this, mPlayerListener,
								false, mPlayerSmallWidth, mPlayerSmallHeight);
						player.mVtxt.setText(bean.beinvitorNickname);
						player.mVtxt.setVisibility(View.VISIBLE);
						player.setTag(bean.beinvitorId + "");
						player.setTagObj(bean);
						mPlayers.put(bean.beinvitorId + "", player);

						LayoutParams params = new LayoutParams(mPlayerSmallWidth, mPlayerSmallHeight);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.bottomMargin = mPlayerVerticalMargin;
						params.rightMargin = mPlayerHorizontalMargin;
						// A third player takes the upper slot, one small height plus spacing above
						// the lower one.
						if (mPlayers.size() == 3) {
							params.bottomMargin += (mPlayerSmallHeight + mPlayerSpacing);
						}
						addViewPlayer(player.mVRoot, params);
						player.mVRoot.setClickable(true);
						player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
						player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
						player.mVFullScreen.setVisibility(View.VISIBLE);
						player.mVStroke.setSelected(true);
						player.setCoverImg(bean.image);
						player.showCoverImg(true);
						player.showLoading(true);

						player.startPlay(bean.url);
						player.mVRoot.bringToFront();
					}
				}

				// Restores the order: the chat above the full-screen player, small players
				// clickable and above the chat.
				Set<String> sets2 = mPlayers.keySet();
				if (null != sets2 && sets2.size() > 0) {
					mVLstChat.bringToFront(); // 聊天列表置于播放器之上
					Iterator<String> iterators2 = sets2.iterator();
					while (iterators2.hasNext()) {
						String key2 = iterators2.next();
						if (key2.equals(mTagCur)) {
							continue;
						}
						mPlayers.get(key2).mVRoot.setClickable(true);
						mPlayers.get(key2).mVRoot.bringToFront();
						mPlayers.get(key2).mVStroke.setSelected(true);
					}
				}
			}
			// The current player gets full-screen styling; mTagCur is expected to still be a key
			// in mPlayers here.
			mPlayers.get(mTagCur).mVRoot.setClickable(false);
			mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
			mPlayers.get(mTagCur).mVFullScreen.setVisibility(View.GONE);
			mPlayers.get(mTagCur).mVStroke.setSelected(false);
			mDivergeView.bringToFront();
		}

		@Override
		public void msgMicAccept(MsgBeanMic bean) {
		}
	};

	/**
	 * The panel becomes visible as the slide-in starts, and the chat is made opaque when it ends.
	 */
	AnimationListener mAnimationListenerCtrlShow = new AnimationListener() {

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
	 * After sliding out, the panel is gone and the small show-controls button takes its place.
	 */
	AnimationListener mAnimationListenerCtrlGone = new AnimationListener() {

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

	private GestureListener mGestureListener = new GestureListener() {

		@Override
		public void clickDouble() {
		}

		@Override
		public void click() {
			zan();
		}

		@Override
		public void zoom(float limit) {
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
		public void move(float currentX, float primaryX, float currentY, float primaryY) {
		}

		@Override
		public void fingerUp() {
		}

		// Only a fling that ends within 2 s acts: more than 40 percent to the right shows the
		// controls, more than 40 percent to the left hides them.
		@Override
		public void fingerUpHorizontal(long utc, float percent) {
			if (System.currentTimeMillis() - utc < 2000) {
				if (percent > 40) {
					showCtrl();
				} else if (percent < -40) {
					goneCtrl();
				}
			}
		}

		@Override
		public void fingerUpVerticalLeft(long utc, float percent) {
		}

		@Override
		public void fingerUpVerticalRight(long utc, float percent) {
		}
	};

	/**
	 * Starts the slide-in only from GONE; INVISIBLE first keeps the panel laid out for the
	 * animation.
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
	 * Slides the panel out only when it is fully visible.
	 */
	private void goneCtrl() {
		Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}
	}

	/**
	 * Creates a new RefreshDataView for the room, which reports totals back through setTotalSells;
	 * onPause and onResume drive the latest one.
	 */
	private void refreshTotalSells() {
		refreshDataView = new RefreshDataView(mContext, mRoomBean.id, mRoomBean.utc, ActivityLiveRoom.this);
	}

	/**
	 * 一个消息接收的方法,刷新购买票数
	 * 
	 * @param actiontag
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (refreshDataView != null) {
				refreshDataView.refresh();
			}
		}
		// 刷新我的余额
		if ("e_message_refresh_balance_star".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (giftPopWindow != null) {
				giftPopWindow.refreshUserBalance("");
			}
		} else if ("e_message_enter_replay".equalsIgnoreCase(actiontag.getMessageTag())) { // 进入重播页面
			if (PhoneListener.isIdle()) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							mPlayers.get(iterators.next()).stop();
						}
					}
				}
			}
			mPlayingVod = true;
		} else if ("e_message_exit_replay".equalsIgnoreCase(actiontag.getMessageTag())) { // 离开重播页
			if (PhoneListener.isIdle()) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							mPlayers.get(iterators.next()).start();
						}
					}
				}
			}
			mPlayingVod = false;
		} else if ("e_message_ringing_offhook".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!mPlayingVod) { // 不在窗口的重播页面
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							mPlayers.get(iterators.next()).stop();
						}
					}
				}
			}
		} else if ("e_message_idle".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!mPlayingVod) {
				synchronized (mPlayers) {
					Set<String> sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							mPlayers.get(iterators.next()).start();
						}
					}
				}
			}
		}
	}

	@Override
	public void setTotalSells(String totalSells) {
		// Empty totals leave the counter unchanged.
		if (!TextUtils.isEmpty(totalSells) && mVTxtTicketCount != null) {
			mVTxtTicketCount.setText(totalSells);
		}
	}

	/**
	 * Keeps isShowInvest false and the invest button hidden whatever the argument;
	 * micListShowOtherGone reads the flag when restoring controls.
	 */
	public void showInvest(boolean isShow) {
		isShowInvest = false;
		mVInvest.setVisibility(View.GONE);
	}

}
