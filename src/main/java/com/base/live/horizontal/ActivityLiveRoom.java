/*
 * Runs a landscape live room in which a viewer watches an anchor's stream and can join the anchor
 * as a mic guest. onCreate reads a RoomBean, and optionally a MsgBeanMic, from the intent, adds
 * the anchor's player to mPlayers and joins the room through RoomMsgHandler. Room events then come
 * back through mMsgCallback, which feeds the chat list, the gift animation queue, like bursts and
 * the player layout. mPlayers is keyed by user id as a string, mTagCur names the full-screen
 * player, and the map is shared by click listeners, mic callbacks and teardown under synchronized
 * blocks. exit() tears everything down once, gated by mRunning; worker threads call LiveRoomUtil
 * and post UI work back.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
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
import com.base.live.data.ResMic;
import com.base.live.data.ResUserList;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.data.SendObj;
import com.base.live.net.ResBean;
import com.base.live.vertical.VideoPlayerLiveRoom;
import com.base.player.base.GestureProcess;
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
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolley;
import com.telnozo.starfactory.show.ui.InvestPopwindow;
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

import net.dortatra.sz.encoder.VideoListener;
import net.dortatra.sz.encoder.WlRecordBeauty;
import net.dortatra.sz.player.SWMediaPlayerListener;

/**
 * Landscape live-room screen. It implements OnRefreshDataListener so that the RefreshDataView
 * built in refreshTotalSells can push total sales into the ticket counter through setTotalSells.
 */
public class ActivityLiveRoom extends ActivityBase implements
		OnRefreshDataListener {
	private static final String TAG = "ActivityLiveRoom";
	/**
	 * Intent extra keys. enterNewRoom2Mic uses ROOMBEAN and MICBEAN when it starts either this
	 * activity or the vertical one, so both activities must read the same keys.
	 */
	public static final String ROOMBEAN = "roombean";
	public static final String MICBEAN = "micbean";
	public static final String LIVE_OVER_INFO = "liveoverinfo";

	/**
	 * Players keyed by the stream owner's user id as a decimal string: the anchor's id, a guest's
	 * beinvitorId, or this user's own id for the local preview. canAddPlayer caps the map at three
	 * entries. Blocks that iterate or change it lock on the map itself.
	 */
	private Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();
	/**
	 * Cleared by exit(). Worker threads, retry loops and delayed runnables check it before
	 * touching views or retrying, and exit() uses it so that teardown runs once.
	 */
	private boolean mRunning = true;
	/**
	 * True between the enter-replay and exit-replay events. While it is set, phone-call events
	 * leave the players stopped, so hanging up does not restart live streams under a replay.
	 */
	private boolean mPlayingVod = false;

	private View mVRoot = null;

	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	private View mVFocus = null;
	private TextView mVTxtCounts = null;
	private TextView mVTxtTicketCount = null;
	private View mVTicketCountParent = null;
	private MsgListView mVLstChat = null;
	private RelativeLayout mVRelToAdd = null;

	private View mVCloseParent = null;
	private View mVRootCtrl = null;
	private View mVClose = null;
	private View mVCloseMicing = null;// 关闭（连麦退出结束直播）
	private View mVParentShare = null;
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

	private DanMu mDanMu = null;

	/**
	 * Room being shown. getDetail replaces it with the fetched detail and keeps the old focused
	 * and onlineCount values.
	 */
	private RoomBean mRoomBean = null;
	/**
	 * Current mic invitation, either from the launch intent or the last one stored by
	 * msgMicInvite. micAgree, the close_micing branch and enterNewRoom2Mic read it.
	 */
	private MsgBeanMic mMsgBeanMic = null;
	/**
	 * True when the activity was launched with a mic bean. The first successful enterRoom consumes
	 * it and auto-accepts that invitation.
	 */
	private boolean mInited2Mic = false;
	/**
	 * Set to true only by the "yes" button of the cross-room invite dialog, and cleared by every
	 * close path. close() relaunches into the inviter's room only when it is true.
	 */
	private boolean mEnter2NewMic = false;// 是否接下的连麦
	private RoomMsgHandler mRoomMsgHandler = null;
	/**
	 * Chat rows bound to mAdapterChat, in arrival order. msgRefresh trims the oldest rows so that
	 * at most MSG_MAX_COUNT remain.
	 */
	private List<SendObj> mListPublic = new ArrayList<SendObj>();
	private MsgAdapter mAdapterChat = null;
	private MicListCtrl mMicListCtrl = null;
	private OnLineListCtrl mOnLineListCtrl = null;
	private LiveOverCtrl mLiveOverCtrl = null;
	private UserCtrl mUserCtrl = null;
	private ContributionListCtrl mContributionListCtrl = null;
	/**
	 * Text for the live-over panel. It falls back to the liveroom_live_over string when the intent
	 * carries none.
	 */
	private String mInfoOver = null;

	/**
	 * Encoder settings for this user's camera stream while acting as a mic guest: 640x480 pixels
	 * at 350000 bits per second.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_BITRATE = 350000;
	/**
	 * Non-null while this user publishes as a mic guest. Its nullness decides between the viewer
	 * buttons (mVParent1, mVClose) and the mic buttons (mVParent2, mVCloseMicing) in several
	 * places.
	 */
	private WlRecordBeauty mWlRecord = null;

	/**
	 * A lost connection is reported only after more than 10 broken seconds, and at most once per
	 * 60000 ms measured from mUtcMsNetBrokenPrompt.
	 */
	private static final int NET_BROKEN_PROMPT_MIN = 10;
	private static final long NET_BROKEN_PROMPT_UTC = 1000 * 60;
	private long mUtcMsNetBrokenPrompt = 0;// 上一次提示的utc

	private DialogPromptWhite mDialogNetBroken = null;
	private DialogPromptWhite mDialogClose = null;
	private DialogPromptWhite mDialogBalance = null;
	private DialogPromptWhite mDialogInvite = null;
	private Animation mAnimationCtrlShow = null;
	private Animation mAnimationCtrlGone = null;

	/**
	 * Chat fade state. mTimerAlpha ticks every second and fades the list to 0.2 alpha once 5000 ms
	 * pass after mUtcMsLastAlphaUp. mAlphaNeedDown gates the timer, and mAlphaDowning marks a
	 * faded list; it starts true so the first refreshAlpha resets the alpha.
	 */
	private Timer mTimerAlpha = null;
	private AlphaAnimation mAnimationDown = null;
	private long mUtcMsLastAlphaUp = System.currentTimeMillis();
	private boolean mAlphaNeedDown = true;
	private boolean mAlphaDowning = true;

	/**
	 * Two gift animation slots. checkPushShowBean fills whichever slot is idle from mListPushShow.
	 */
	private GiftAnim mGiftAnim1 = null;
	private GiftAnim mGiftAnim2 = null;

	/**
	 * Pending animations for gifts, invests and films, shown first-in first-out, two at a time.
	 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

	private DialogProgress mLoadingClosing = null;

	/**
	 * Set once the server's mic list includes this user while the encoder exists. It stops
	 * msgMicChange from breaking this user's mic, and it lets that method remove the own preview
	 * only after the preview was counted.
	 */
	private boolean mSelfAdd = false;

	/**
	 * Upper bound on the number of chat rows kept in mListPublic.
	 */
	private static final int MSG_MAX_COUNT = 400;

	/**
	 * Pixel sizes computed in onCreate from the display metrics; they are used to place the small
	 * players in the bottom-right column.
	 */
	private int mPlayerSmallHeight = 0;
	private int mPlayerSmallWidth = 0;
	private int mPlayerVerticalMargin = 0;
	private int mPlayerHorizontalMargin = 0;
	private int mPlayerSpacing = 0;
	/**
	 * Key in mPlayers of the full-screen player. It starts as the anchor's id.
	 */
	private String mTagCur = "";
	private MsgInput mMsgInput = null;
	private CameraCtrl mCameraCtrl = null;

	private DivergeView mDivergeView = null;
	private long mUtcMsZan = 0;
	/**
	 * Random generator for choosing like bitmaps. checkZanInit creates it together with
	 * mListZanZmp.
	 */
	private Random mRandomZan = null;
	private RefreshDataView refreshDataView;
	/**
	 * Timer that schedules like-burst hearts from other users. It is created on first use and
	 * cancelled in exit().
	 */
	private Timer mTimerZan = null;
	private List<Bitmap> mListZanZmp = null;
	private GiftPopWindowForVolley giftPopWindow;
	private InvestPopwindow investPopwindow;
	/**
	 * Flag read by micListShowOtherGone and onLineListShowOtherGone when they restore the invest
	 * button.
	 */
	private boolean isShowInvest = false;

	/**
	 * Player callbacks; only a failed start acts. tagObj is the VideoPlayerLiveRoom, and that
	 * player's own tag object is a RoomBean for the anchor or a MsgBeanMic for a guest, which
	 * selects the toast text.
	 */
	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {

		@Override
		public void onVideoSizeChanged(int width, int height, Object tagObj) {

		}

		@Override
		public void onStopped(Object tagObj) {
		}

		@Override
		public void onStartFailed(int vendor, Object tagObj) {
			VideoPlayerLiveRoom player = (VideoPlayerLiveRoom) tagObj;
			if (null != player) {
				Object tagObj1 = player.getTagObj();
				if (null != tagObj1) {
					boolean anchor = false;
					String anchorName = "";
					if (tagObj1 instanceof RoomBean) {
						RoomBean rb = (RoomBean) tagObj1;
						// A RoomBean tag counts as the anchor when its id matches the room; a
						// MsgBeanMic tag counts as the anchor when its beinvitorId matches the
						// room id. The anchor gets a generic toast, others get one naming the
						// person.
						anchor = (rb.id == mRoomBean.id);
						anchorName = rb.anchorName;
					} else if (tagObj1 instanceof MsgBeanMic) {
						MsgBeanMic mbm = (MsgBeanMic) tagObj1;
						anchor = (mbm.beinvitorId == mRoomBean.id);
						anchorName = mbm.beinvitorNickname;
					}

					if (anchor) {
						SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
					} else {
						SWToast.getToast().toast(
								"播放“" + anchorName + "”的视频失败，请检查您的网络", true);
					}
				}
			}
		}

		@Override
		public void onStarted(Object tagObj) {

		}
	};

	/**
	 * Attached to each player's full-screen button. It swaps the clicked small player with the big
	 * one keyed by mTagCur. The clicked view's tag must be that player's key, because it is used
	 * to look up mPlayers; a click on the current big player does nothing.
	 */
	private OnClickListener mOnClickListenerPlayer = new OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag()) == false) {
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					// A bottomMargin above 1.5 times the base margin means the upper of the two
					// stacked small slots; the result is only logged.
					if (rl.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
						Log.i(TAG, "player switch, click top");
					} else {
						Log.i(TAG, "player switch, click bottom");
					}

					VideoPlayerLiveRoom click = mPlayers.get(v.getTag());
					VideoPlayerLiveRoom cur = mPlayers.get(mTagCur);
					VideoPlayerLiveRoom other = null;

					RelativeLayout.LayoutParams paramsBig = (RelativeLayout.LayoutParams) cur.mVRoot
							.getLayoutParams();
					RelativeLayout.LayoutParams paramsSmall = (RelativeLayout.LayoutParams) click.mVRoot
							.getLayoutParams();

					// Finds the third player, if any, so that it can be raised above the two
					// swapped views.
					Set<String> sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String key = iterators.next();
							if ((mTagCur.equals(key) == false)
									&& (((String) v.getTag()).equals(key) == false)) {
								other = mPlayers.get(key);
								break;
							}
						}
					}

					// The new big layout fills the parent and keeps the old big player's margins.
					RelativeLayout.LayoutParams paramsBigNew = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					paramsBigNew.bottomMargin = paramsBig.bottomMargin;
					paramsBigNew.rightMargin = paramsBig.rightMargin;
					paramsBigNew.addRule(RelativeLayout.CENTER_IN_PARENT);

					// The old big player takes over the clicked player's slot: the base margin,
					// plus one small height and spacing if the clicked player sat in the upper
					// slot. Example: margin 100, height 436, spacing 8 gives an upper-slot
					// bottomMargin of 544, which is above 444, so the new small layout also gets
					// 544.
					RelativeLayout.LayoutParams paramsSmallNew = new RelativeLayout.LayoutParams(
							paramsSmall.width, paramsSmall.height);
					paramsSmallNew.bottomMargin = mPlayerVerticalMargin;
					if (paramsSmall.bottomMargin > mPlayerSmallHeight
							+ mPlayerSpacing) {
						paramsSmallNew.bottomMargin += mPlayerSmallHeight
								+ mPlayerSpacing;
					}
					paramsSmallNew.rightMargin = paramsSmall.rightMargin;
					paramsSmallNew.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					paramsSmallNew.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					click.mVRoot.setLayoutParams(paramsBigNew);
					cur.mVRoot.setLayoutParams(paramsSmallNew);
					click.enterFullScreen();
					cur.exitFullScreen();

					// Z-order: the chat goes above the big video, then the small players go above
					// the chat, and the like overlay is raised last so hearts stay on top.
					mVLstChat.bringToFront();
					cur.mVRoot.bringToFront();
					if (null != other) {
						other.mVRoot.bringToFront();
					}

					// The big player is not clickable and hides its label and full-screen button,
					// with the stroke unselected; the player that is now small shows all of these.
					click.mVRoot.setClickable(false);
					cur.mVRoot.setClickable(true);

					click.mVtxt.setVisibility(View.GONE);
					cur.mVtxt.setVisibility(View.VISIBLE);

					click.mVFullScreen.setVisibility(View.GONE);
					click.mVStroke.setSelected(false);
					cur.mVFullScreen.setVisibility(View.VISIBLE);
					cur.mVStroke.setSelected(true);

					mTagCur = click.getTag();

					mDivergeView.bringToFront();
				}
			}
		}
	};

	/**
	 * Tap on a player's body opens the user card for that player's owner. The tag is parsed as a
	 * long id, and any parse or lookup failure is caught and printed. The local RoomBean is a new
	 * object for the card; the field mRoomBean is not changed.
	 */
	private OnClickListener mOnClickListenerPlayer2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag()) == false) {
					try {
						long id = Long.parseLong((String) v.getTag());
						RoomBean mRoomBean = new RoomBean();
						mRoomBean.id = id;
						mRoomBean.head = Urls.getBCSHeaderUrl("" + id);
						// The anchor's name comes from the room bean; a guest's name is read from
						// the label on that guest's player.
						if (id == mRoomMsgHandler.getRoomBean().id) {
							mRoomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
						} else {
							VideoPlayerLiveRoom click = mPlayers.get(v.getTag());
							if (null != click) {
								mRoomBean.anchorName = click.mVtxt.getText()
								.toString();
									}
							
						}
						mUserCtrl.show(mRoomBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Encoder callbacks for this user's own stream while acting as a mic guest.
	 */
	private VideoListener mVideoListener = new VideoListener() {

		@Override
		public void videoSize(int width, int height) {
			// The own preview player is keyed by this user's id; the encoder's frame size is
			// forwarded to it for layout.
			VideoPlayerLiveRoom player = mPlayers.get(""
					+ mRoomMsgHandler.getUserId());
			if (null != player) {
				player.onVideoSizeChanged(width, height, player);
			}
		}

		// Once the encoder starts uploading, a worker thread calls micAgree on the server every
		// 400 ms until it succeeds, the encoder is released, or the activity exits.
		@Override
		public void uploadStart() {
			if (null != mWlRecord) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (null != mWlRecord && mRunning) {
							ResMic res = LiveRoomUtil.micAgree(
									mRoomBean.id, mRoomMsgHandler.getUserId());
							if (null != res && res.success) {
								break;
							}
							try {
								Thread.sleep(400);
							} catch (Exception e) {
							}
						}
					}
				}).start();
			}
		}

		@Override
		public void bufferChange(int buffer) {

		}
	};

	/**
	 * Back-key debounce. A back press that reaches close() sets it false until onKeyUp, so
	 * auto-repeat from a held key goes to the default handler instead of calling close() again.
	 */
	private boolean mKeyUp = true;
	/**
	 * Touching the chat list sends a like, the same as tapping the video.
	 */
	private MsgTouchListener mMsgTouchListener = new MsgTouchListener() {

		@Override
		public void touch() {
			zan();
		};
	};

	/**
	 * Direct messages sent from MsgInput are echoed into the chat through msgPrivate, as a
	 * one-element list.
	 */
	private MsgInputListener mMsgInputListener = new MsgInputListener() {

		@Override
		public void privateMsg(MsgBeanChat beanChat) {
			if (null != beanChat) {
				List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
				list.add(beanChat);
				mMsgCallback.msgPrivate(list);
			}
		}
	};

	/**
	 * Single click handler for the room's controls; it does nothing after exit(). Branches that
	 * need a logged-in user show a toast and return when getUserId() is 0, the id onCreate gives
	 * to viewers who are not logged in.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mRunning) {
				switch (v.getId()) {
				// Live-over close button. finish() calls exit() again, which does nothing because
				// mRunning is already false.
				case R.id.btn_liveover_close: {
					mEnter2NewMic = false;
					exit();
					finish();
				}
					break;
				case R.id.close_over: {
					mEnter2NewMic = false;
					exit();
					finish();
				}
					// falls through to close
				case R.id.close: {
					// Clearing mEnter2NewMic first keeps close() from relaunching into an
					// inviter's room.
					mEnter2NewMic = false;
					close();
				}
					break;
				// Leaves the mic but stays in the room. If the server has not yet listed this user
				// (mSelfAdd false), it releases the encoder and preview at once and restores the
				// viewer buttons. Otherwise it shows the normal close button and asks the server
				// to break the mic, leaving msgMicChange to remove the preview.
				case R.id.close_micing: {// 退出（连麦中退出结束直播）
					if (null != mWlRecord) {
						if (null != mMsgBeanMic) {
							UserInfo u = new UserInfo();
							u.id = mMsgBeanMic.beinvitorId + "";
							mRoomMsgHandler.removeMicing(u);
						}
						synchronized (mPlayers) {
							if (false == mSelfAdd) {
								if (null != mWlRecord) {
									mWlRecord.destroy();
									mWlRecord = null;

									mRoomMsgHandler.setIsMicing(false);
								}
								VideoPlayerLiveRoom relayer2 = mPlayers
										.get(""
												+ mRoomMsgHandler.getUserId());
								if (null != relayer2) {
									relayer2.onDestroy();
									removeView(relayer2.mVRoot);
									mPlayers.remove(""
											+ mRoomMsgHandler.getUserId());
								}
								mVParent2.setVisibility(View.GONE);
								mVParent1.setVisibility(View.VISIBLE);
								mVClose.setVisibility(View.VISIBLE);
								mVCloseMicing.setVisibility(View.GONE);
								mRoomMsgHandler.setMicConnected(false);
								SWToast.getToast().toast(
										R.string.liveroom_mic_exit, false);
								return;
							}

							else {
								mVClose.setVisibility(View.VISIBLE);
								mVCloseMicing.setVisibility(View.GONE);
							}
						}

						// If the server refuses the break while this user still publishes, the mic
						// close button and a failure toast come back so the user can retry.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ResBean res = LiveRoomUtil.micBreak(
										mRoomMsgHandler.getRoomBean().id,
										mRoomMsgHandler.getUserId());
								if (null != res && false == res.success
										&& mRunning && null != mWlRecord) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mVClose.setVisibility(View.GONE);
											mVCloseMicing
													.setVisibility(View.VISIBLE);
											SWToast.getToast()
													.toast(R.string.weilive_mic_break_fail,
															true);
										}
									});
								}
							}
						}).start();
					}
				}
					break;

				case R.id.share: {
					share();
				}
					break;

				case R.id.msg: {
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
						return;
					}
					// MsgInput is created once and bound to the anchor's id and name; later clicks
					// only show it again.
					if (null == mMsgInput) {
						mMsgInput = MsgInput.create(mVRoot, mRoomMsgHandler,
								mMsgInputListener, false, false);
						mMsgInput.setUser(mRoomMsgHandler.getRoomBean().id,
								mRoomMsgHandler.getRoomBean().anchorName);
					}
					mMsgInput.show();
				}
					break;

				// The invest popup is built once. Opening it hides the side buttons through
				// micListShowOtherGone(true), and its dismiss listener restores them.
				case R.id.invest: {
					if (investPopwindow == null) {
						investPopwindow = new InvestPopwindow(mVRoot,
								ActivityLiveRoom.this);
						investPopwindow
								.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss() {
										micListShowOtherGone(false);
									}
								});
					}
					investPopwindow.show();
					investPopwindow.refreshData(mRoomBean.acId);
					micListShowOtherGone(true);
					break;
				}

				// Both gift buttons open the same popup. It is built with the RoomBean current at
				// first use and refreshed on each show.
				case R.id.gift:
				case R.id.gift2: {
					if (giftPopWindow == null) {
						giftPopWindow = new GiftPopWindowForVolley(mVRoot,
								ActivityLiveRoom.this, mRoomBean);
						giftPopWindow
								.setOnDismissListener(new OnDismissListener() {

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
						return;
					}
					zan();
				}
					break;

				// Toggles following optimistically. The fan count, the focused flag and
				// RoomMsgHandler are updated first and the button is hidden. A thread then calls
				// focusTo or focusToCancel, chosen by the old state captured in f; its result is
				// not checked.
				case R.id.focus_icon: {
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
						return;
					}
					if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.liveroom_focus_self, true);
						return;
					}
					final boolean f = mRoomBean.focused;
					if (f) {
						mRoomBean.fansCount--;
					} else {
						mRoomBean.fansCount++;
					}
					mRoomBean.focused = false == mRoomBean.focused ? true
							: false;
					mRoomMsgHandler.setFocused(mRoomBean.focused);
					mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
					mVFocus.setVisibility(View.GONE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (f) {
								LiveRoomUtil.focusToCancel(
										mRoomMsgHandler.getUserId(),
										mRoomBean.id);
							} else {
								LiveRoomUtil.focusTo(
										mRoomMsgHandler.getUserId(),
										mRoomBean.id);
							}
						}
					}).start();
				}
					break;

				// Opens the contribution list and hides the side buttons until that list is
				// dismissed.
				case R.id.ticket_count_parent: {
					mContributionListCtrl.show();
					micListShowOtherGone(true);
				}
					break;

				case R.id.show_ctrl: {
					showCtrl();
				}
					break;

				// CameraCtrl is created once with whatever encoder exists at that time; micAgree
				// passes it a later encoder through setWlRecord.
				case R.id.more: {
					if (null == mCameraCtrl) {
						mCameraCtrl = new CameraCtrl(mVRoot, mWlRecord);
					}
					mCameraCtrl.show();
				}
					break;

				// Acts only while publishing. The icon follows the encoder's mirror state after
				// the switch, so it stays right even if the switch does nothing.
				case R.id.mirror: {
					if (null != mWlRecord) {
						mWlRecord.switchMirror();
						if (mWlRecord.isMirror()) {
							SWToast.getToast().toast(R.string.weilive_mirror_open_success,
									true);
							mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
						} else {
							SWToast.getToast().toast(R.string.weilive_mirror_close_success,
									true);
							mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
						}
					}
				}
					break;

				// Switches the encoder camera. checkStatus lets an open CameraCtrl reflect the new
				// camera before the toast shows.
				case R.id.camera: {
					if (null != mWlRecord) {
						mWlRecord.switchCamera();
						if (null != mCameraCtrl) {
							mCameraCtrl.checkStatus();
						}
						if (mWlRecord.isCameraFront()) {
							SWToast.getToast().toast(R.string.weilive_camera_front_success,
									true);
						} else {
							SWToast.getToast().toast(R.string.weilive_camera_back_success,
									true);
						}
					}
				}
					break;

				// Opens the anchor's user card from the head image.
				case R.id.head: {
					mUserCtrl.show(mRoomMsgHandler.getRoomBean());
				}
					break;

				// Accepting an invite from someone other than this room's anchor means leaving
				// this room, so a confirmation dialog comes first. An invite from this room's
				// anchor is joined here directly through micAgree.
				case R.id.mic_invite_accept: {
					mVInviteParent.setVisibility(View.GONE);
					if (mRoomMsgHandler.getMicInviteBean().invitorId != mRoomBean.id) {
						showInviteDialog();
					} else {
						micAgree(true);
					}
				}
					break;

				case R.id.mic_invite_refuse: {
					mVInviteParent.setVisibility(View.GONE);
					micAgree(false);
				}
					break;

				// The mic queue panel is built once with RoomMsgHandler, and it hides the side
				// buttons while open.
				case R.id.mic_join: {
					if (null == mMicListCtrl) {
						mMicListCtrl = new MicListCtrl(mVRoot, mRoomMsgHandler);
						mMicListCtrl
								.setOnDismissListener(new OnDismissListener() {

									@Override
									public void onDismiss() {
										micListShowOtherGone(false);
									}
								});
					}
					mMicListCtrl.show();
					micListShowOtherGone(true);
				}
					break;
				}
			}
		}

		// Builds the share link from the configured "liveshare" base plus "?" and the room id, for
		// example base?12345. When the room has no name, the title falls back to the anchor name
		// plus a resource hint.
		private void share() {
			if (mRoomBean != null) {
				String url = InitParam.getInstance().loadInitParamsValue(
						"liveshare");
				url += "?" + mRoomBean.id;
				String shareimg = mRoomBean.image;
				String sharecontent = mRoomBean.anchorName + "正在用蒟蒻直播,速速来围观";
				String sharetitle;
				if (TextUtils.isEmpty(mRoomBean.roomName)) {
					String hint = mContext.getString(R.string.st_hmm_text4156);
					sharetitle = mRoomBean.anchorName + hint;
				} else {
					sharetitle = mRoomBean.roomName;
				}
				ShareLogic shareLogic = new ShareLogic(mContext, sharetitle,
						sharecontent, shareimg, url);
				shareLogic.startShare();
			}
		}

	};

	/**
	 * Runs on mTimerAlpha's thread every second. It fades the chat once 5000 ms pass without a
	 * refreshAlpha, and only while mAlphaNeedDown is set.
	 */
	private TimerTask mTimerTaskAlphaDown = new TimerTask() {

		@Override
		public void run() {
			if (mAlphaNeedDown) {
				if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 5000) {
					alphaDown();
				}
			}
		}

	};

	// 邀请连麦
	private Runnable mRunnableRefuse = new Runnable() {

		@Override
		public void run() {
			// Hides the invitation strip and buttons without answering the server; it is posted
			// 30000 ms after an invitation arrives.
			dismissInvite();
		}
	};

	/**
	 * Jitter source for the delays of like-burst hearts.
	 */
	private Random mRandom = new Random();

	/**
	 * Room events from RoomMsgHandler. Handlers update mListPublic, mListPushShow, counters or
	 * mPlayers, then call msgRefresh when rows were added.
	 */
	private MsgCallback mMsgCallback = new MsgCallback() {

		@Override
		public void enterRoom(boolean enterSuccess) {
			// On success, builds the online list once, refreshes the counts and the follow button,
			// then replays a launch-time invitation into RoomMsgHandler and accepts it.
			// mInited2Mic is cleared before micAgree, so a later successful enterRoom does not
			// accept again.
			if (enterSuccess) {
				if (null == mOnLineListCtrl) {
					mOnLineListCtrl = new OnLineListCtrl(ActivityLiveRoom.this,
							mVRoot, (GridView) findViewById(R.id.online_grid),
							mRoomMsgHandler, mMsgInputListener, false);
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
		public void msgUpgrade(List<MsgBeanUpgrade> msgs) {

		}

		// Animates likes from others unless this user is liking. Fewer than 5 likes use 400 ms
		// steps plus up to 299 ms jitter, and 5 to 9 use 300 ms plus up to 199. Larger counts are
		// capped at 30 and thinned to (count-10)/5+10 hearts at 200 ms plus up to 159. Example: 30
		// likes give (30-10)/5+10 = 14 hearts over about 2.8 s.
		@Override
		public void msgZan(int zancount) {
			showOnLineCount();

			checkAchor();

			if (false == mRoomMsgHandler.isZaning()) {
				int count = zancount;
				if (count > 0) {
					if (null == mTimerZan) {
						mTimerZan = new Timer();
					}
					if (count < 5) {
						for (int i = 0; i < count; i++) {
							mTimerZan.schedule(new ZanTimerTask(1), i * 400
									+ mRandom.nextInt(300));
						}
					} else if (count < 10) {
						for (int i = 0; i < count; i++) {
							mTimerZan.schedule(new ZanTimerTask(1), i * 300
									+ mRandom.nextInt(200));
						}
					} else {
						if (count > 30) {
							count = 30;
						}
						count = (count - 10) / 5 + 10;
						for (int i = 0; i < count; i++) {
							mTimerZan.schedule(new ZanTimerTask(1), i * 200
									+ mRandom.nextInt(160));
						}
					}
				}
			}
		}

		@Override
		public void msgShutUp(MsgBeanShutUp beanShutUp) {

		}

		@Override
		public void msgSendSuccess(MsgBeanChat chat) {
		}

		// Public chat is styled, appended and shown, and the online count from the same message is
		// applied even when the list is null.
		@Override
		public void msgPublic(List<MsgBeanChat> lstMsg, int onlineCount) {
			if (null != lstMsg) {
				setColorsChatPublic(lstMsg);
				mListPublic.addAll(lstMsg);
				msgRefresh();
			}
			onlineCountChange(onlineCount);
		}

		// Danmaku lines go to the scrolling overlay, not the chat list.
		@Override
		public void msgDanmu(List<MsgBeanChat> lstMsg, int onlineCount) {
			if (null != lstMsg) {
				mDanMu.showDanmu(lstMsg);
			}
			onlineCountChange(onlineCount);
		}

		// A failure because of low balance opens the recharge prompt; any other failure only shows
		// a toast.
		@Override
		public void msgDanmuFail(boolean balanceNotEnough) {
			if (balanceNotEnough) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		// Private rows sent by the anchor to this user get a localized label in place of the
		// sender's nickname before styling.
		@Override
		public void msgPrivate(List<MsgBeanChat> lstMsg) {
			if (null != lstMsg) {
				for (MsgBeanChat msgBeanChat : lstMsg) {
					if (msgBeanChat.receiverId == mRoomMsgHandler.getUserId()
							&& msgBeanChat.userId == mRoomBean.id) {
						msgBeanChat.nickname = getResources().getString(
								R.string.liveroom_anchor_speak_2_me);
					}
				}
				setColorsChatPrivate(lstMsg);
				mListPublic.addAll(lstMsg);
				msgRefresh();
			}
		}

		@Override
		public void msgMicStatus(boolean open) {
			if (null != mMicListCtrl) {
				mMicListCtrl.checkMic();
			}
		}

		// The anchor ended the live: all players are torn down and the live-over panel is shown.
		@Override
		public void msgBeClosed(MsgBeanBeClosed beClosed) {// 主播关闭直播
			liveOver1();
		}

		@Override
		public void msgMicRefuse(final MsgBeanMic msgBeanMic) {
		}

		@Override
		public void msgMicList(List<UserInfo> list) {
			if (null != list) {
				refreshMics();
			}
		}

		// Handles an invitation addressed to this user. An invitation from this room's anchor is
		// ignored if this user already has a player here; invitations from anyone else pass that
		// check.
		@Override
		public void msgMicInvite(MsgBeanMic beanMic) {
			// 排除连麦通知自己给主播
			if (null != beanMic
					&& beanMic.beinvitorId == mRoomMsgHandler.getUserId()
					&& ((beanMic.invitorId == mRoomMsgHandler.getRoomBean().id && false == mPlayers
							.containsKey(""
									+ mRoomMsgHandler.getUserId())) || beanMic.invitorId != mRoomMsgHandler
							.getRoomBean().id)) {
				// If an earlier invitation is still pending in the strip or the dialog, it is
				// refused on the server first, so only the newest one stays open.
				if ((null != mMsgBeanMic
						&& mVInviteParent.getVisibility() == View.VISIBLE || null != mDialogInvite
						&& mDialogInvite.isShowing())) {// 有连麦，且正在弹出邀请框
					final MsgBeanMic msgBeanMic = mMsgBeanMic;
					// 拒绝之前的连麦
					new Thread(new Runnable() {

						@Override
						public void run() {
							LiveRoomUtil.micRefuse(msgBeanMic.invitorId,
									msgBeanMic.beinvitorId);
						}
					}).start();
				}

				// The stored bean comes from RoomMsgHandler; the callback argument is used only
				// for the inviter's name.
				mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();
				dismisAllPop();// 消息来了一定要关掉所有pop
				String mic_invite_msg1 = getString(R.string.liveroom_mic_invite_msg1);
				String anchor = parseNull(beanMic.invitorNickname);
				String mic_invite_msg2 = getString(R.string.liveroom_mic_invite_msg2);
				// Colours only the inviter's name. The span runs from the end of msg1 to the end
				// of msg1 plus the name; with a 4-character msg1 and a 3-character name it covers
				// [4, 7).
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						mic_invite_msg1 + anchor + mic_invite_msg2);
				ssb.setSpan(
						new ForegroundColorSpan(
								ActivityLiveRoom.this
										.getResources()
										.getColor(R.color.mic_invite_focus)),
						mic_invite_msg1.length(),
						(mic_invite_msg1 + anchor).length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mVInvitePrompt.setText(ssb);
				// While the strip is up, the top info and both close buttons are hidden;
				// dismissInvite restores them.
				mVTopInfo.setVisibility(View.GONE);
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.GONE);
				mVInviteParent.setVisibility(View.VISIBLE);

				if (null != mDialogInvite) {
					mDialogInvite.dismiss();
				}
				// 30s后自动取消
				SWToast.getToast().getHandler()
						.removeCallbacks(mRunnableRefuse);
				// Removing before posting restarts the 30000 ms timeout for each new invitation
				// instead of stacking several timeouts.
				SWToast.getToast().getHandler()
						.postDelayed(mRunnableRefuse, 30000);
			}

		}

		@Override
		public void msgMicFail(MsgBeanMic beanMic) {
			if (null != beanMic) {
				// Only the inviting side is told about the failure.
				if (beanMic.invitorId == mRoomBean.id) {// 邀请人才能知道
					SWToast.getToast()
							.toast("您跟 " + beanMic.invitorNickname
									+ " 连麦失败，请稍后重试", true);
				}
			}
		}

		// Reconciles mPlayers with the server's mic list. In order, it claims or breaks this
		// user's own entry, removes players that are no longer listed, puts the anchor back into
		// the big slot, resets a lone small player's margin, creates the anchor player for a fresh
		// viewer, adds new guests up to three players, and finally fixes click and z-order state.
		@Override
		public void msgMicChange(List<MsgBeanMic> lstMic) {
			// An empty or null list means nobody is streaming, so the room is treated as ended.
			if (null == lstMic || lstMic.size() <= 0) {
				liveOver1();
				return;
			}
			// Once the live-over panel shows, updates are ignored so that no players reappear
			// behind it.
			if (null != mLiveOverCtrl && mLiveOverCtrl.isShowing()) {
				return;
			}
			synchronized (mPlayers) {
				// If the server lists this user but there is no local encoder, the server's entry
				// is broken on a thread. If the encoder exists, the own preview is marked as
				// counted through mSelfAdd.
				if (false == mSelfAdd) {
					for (MsgBeanMic msgBeanMic : lstMic) {
						if (msgBeanMic.beinvitorId == mRoomMsgHandler
								.getUserId()) {
							if (null == mWlRecord) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										LiveRoomUtil.micBreak(
												mRoomMsgHandler.getRoomBean().id,
												mRoomMsgHandler.getUserId());
									}
								}).start();
							} else {
								mSelfAdd = true;
							}
							break;
						}
					}
				}

				// 删除不在的
				Set<String> sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
					List<String> sel = new ArrayList<String>();
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						String id = iterators.next();
						VideoPlayerLiveRoom one = mPlayers.get(id);
						boolean find = false;
						for (MsgBeanMic msgBeanMic : lstMic) {
							if (("" + msgBeanMic.beinvitorId).equals(one
									.getTag())) {
								find = true;
								break;
							}
						}
						// For a player missing from the list, the anchor player is kept, this
						// user's preview is removed only after mSelfAdd was set, and any other
						// guest is removed.
						if (!find) {
							if (("" + mRoomMsgHandler.getRoomBean().id)
									.equals(id)) {// 主播不删除
							} else if (("" + mRoomMsgHandler.getUserId())
									.equals(id)) {// 自己的为自己的
								if (mSelfAdd) {// 添加了才删除
									mSelfAdd = false;
									sel.add(one.getTag());
								}
							} else {
								sel.add(one.getTag());
							}
						}
					}
					destroyPlayers(sel);
				}

				// 主播加入（主播未退出情况下进行连麦）
				sets = mPlayers.keySet();
				if (null != sets) {
					if (false == (sets.contains(mTagCur))) {// 如果不包含当前的
						if (sets.contains("" + mRoomMsgHandler.getRoomBean().id)) {
							// 有主播没有当前的
							RelativeLayout.LayoutParams paramsBigNew = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							// If the big player was removed while the anchor player remains, the
							// anchor takes the big slot with match-parent params and becomes
							// mTagCur.
							mPlayers.get(
									"" + mRoomMsgHandler.getRoomBean().id).mVRoot
									.setLayoutParams(paramsBigNew);
							mTagCur = "" + mRoomMsgHandler.getRoomBean().id;
							mPlayers.get(mTagCur).enterFullScreen();
						}
					}

					// 连接了2个的，将另一个设置大小
					if (sets.size() == 2) {
						// With two players left, the small one drops to the base bottom margin, so
						// a guest left in the upper slot after a removal moves down.
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String id = iterators.next();
							VideoPlayerLiveRoom one = mPlayers.get(id);
							if (false == mTagCur.equals(one.getTag())) {
								RelativeLayout.LayoutParams paramsBigNew = (RelativeLayout.LayoutParams) mPlayers
										.get(id).mVRoot.getLayoutParams();
								paramsBigNew.bottomMargin = mPlayerVerticalMargin;
								mPlayers.get(id).mVRoot
										.setLayoutParams(paramsBigNew);
								break;
							}
						}
					}
				}

				if (mPlayers.size() == 0) {// 一个都没有，可能是新进来的
					MsgBeanMic anchorMic = null;
					for (MsgBeanMic msgBeanMic : lstMic) {
						if (msgBeanMic.beinvitorId == mRoomMsgHandler
								.getRoomBean().id) {
							anchorMic = msgBeanMic;
							break;
						}
					}
					if (null != anchorMic) {// 新进来的有主播在
						// Built the same way as the anchor player in onCreate: big, not clickable,
						// no full-screen button, with cover and loading shown until the stream
						// plays.
						VideoPlayerLiveRoom relayer2 = new VideoPlayerLiveRoom(
								ActivityLiveRoom.this, mPlayerListener, true,mPlayerSmallWidth,mPlayerSmallHeight);
						mTagCur = "" + mRoomBean.id;
						relayer2.setTag("" + mRoomBean.id);
						relayer2.setTagObj(mRoomBean);
						RelativeLayout.LayoutParams paramsBig = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						paramsBig.addRule(RelativeLayout.CENTER_IN_PARENT);
						addViewPlayer(relayer2.mVRoot, paramsBig);
						relayer2.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
						relayer2.mVRoot.setClickable(false);
						relayer2.mVFullScreen
								.setOnClickListener(mOnClickListenerPlayer);
						relayer2.mVFullScreen.setVisibility(View.GONE);
						relayer2.mVStroke.setSelected(false);
						mPlayers.put("" + mRoomBean.id, relayer2);

						relayer2.setCoverImg(mRoomBean.image);
						relayer2.showCoverImg(true);
						relayer2.showLoading(true);

						relayer2.mVtxt.setText(mRoomMsgHandler.getRoomBean().anchorName);
						relayer2.mVtxt.setVisibility(View.GONE);
						relayer2.mVtxt.setText("主播");
						mVLstChat.bringToFront();
						relayer2.startPlay(anchorMic.url);
						dismisAllPop();
					}
				}

				// Adds a player for each listed guest that has none, and stops once three players
				// exist. This user's own entry is skipped, because its preview comes from the
				// encoder created in micAgree.
				for (MsgBeanMic msgBeanMic : lstMic) {
					boolean find = false;

					sets = mPlayers.keySet();
					if (null != sets && sets.size() > 0) {
						Iterator<String> iterators = sets.iterator();
						while (iterators.hasNext()) {
							String id = iterators.next();
							VideoPlayerLiveRoom one = mPlayers.get(id);

							if (("" + msgBeanMic.beinvitorId)
									.equals(one.getTag())) {
								find = true;
								break;
							}
						}
					}
					if (false == find) {
						if (false == canAddPlayer()) {
							break;
						}
						if (msgBeanMic.beinvitorId != mRoomMsgHandler
								.getUserId()) {
							dismisAllPop();

							VideoPlayerLiveRoom relayer2 = new VideoPlayerLiveRoom(
									ActivityLiveRoom.this, mPlayerListener, false, mPlayerSmallWidth,mPlayerSmallHeight);
							relayer2.mVtxt.setText(msgBeanMic.beinvitorNickname);
							relayer2.mVtxt.setVisibility(View.VISIBLE);
							relayer2.setTag("" + msgBeanMic.beinvitorId);
							relayer2.setTagObj(msgBeanMic);
							mPlayers.put("" + msgBeanMic.beinvitorId, relayer2);
							RelativeLayout.LayoutParams paramsSmall = new RelativeLayout.LayoutParams(
									mPlayerSmallWidth, mPlayerSmallHeight);
							paramsSmall
									.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							paramsSmall
									.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							paramsSmall.bottomMargin = mPlayerVerticalMargin;
							paramsSmall.rightMargin = mPlayerHorizontalMargin;
							// The third player sits one small height plus spacing higher. Example:
							// margin 100, height 436 and spacing 8 give a bottomMargin of 544.
							if (3 == mPlayers.size()) {
								paramsSmall.bottomMargin += mPlayerSmallHeight
										+ mPlayerSpacing;// 第三个从上往下排
							}
							addViewPlayer(relayer2.mVRoot, paramsSmall);
							relayer2.mVRoot.setClickable(true);
							relayer2.mVRoot
									.setOnClickListener(mOnClickListenerPlayer2);
							relayer2.mVFullScreen
									.setOnClickListener(mOnClickListenerPlayer);
							relayer2.mVFullScreen.setVisibility(View.VISIBLE);
							relayer2.mVStroke.setSelected(true);

							relayer2.setCoverImg(msgBeanMic.image);
							relayer2.showCoverImg(true);
							relayer2.showLoading(true);

							relayer2.startPlay(msgBeanMic.url);

							relayer2.mVRoot.bringToFront();
						}
					}
				}

				// 显示当前的放到最后面
				sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
					// The chat goes above the big video first, then each small player is made
					// clickable and raised above the chat.
					mVLstChat.bringToFront();
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						String id = iterators.next();
						if (!id.equals(mTagCur)) {
							mPlayers.get(id).mVRoot.setClickable(true);
							mPlayers.get(id).mVRoot.bringToFront();
							mPlayers.get(id).mVStroke.setSelected(true);
						}
					}
				}
			}

			// Runs outside the lock and expects mTagCur to name an existing player at this point.
			mPlayers.get(mTagCur).mVRoot.setClickable(false);// 当前的不可以点击
			mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
			mPlayers.get(mTagCur).mVFullScreen.setVisibility(View.GONE);
			mPlayers.get(mTagCur).mVStroke.setSelected(false);

			mDivergeView.bringToFront();
		}

		@Override
		public void msgMicAccept(MsgBeanMic beanMic) {
		}

		// The online count is refreshed, then join notices for this user and the anchor are
		// dropped; the rest are styled and appended.
		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> list) {
			if (null != list) {
				if (null != mOnLineListCtrl) {
					mOnLineListCtrl.setOnlineCountChange(mRoomMsgHandler
							.getRoomBean().onlineCount);
				}
				List<MsgBeanGuestCome> ll = new ArrayList<MsgBeanGuestCome>();
				for (MsgBeanGuestCome msgBeanGuestCome : list) {
					if (msgBeanGuestCome.userId != mRoomMsgHandler.getUserId()
							&& msgBeanGuestCome.userId != mRoomMsgHandler
									.getRoomBean().id) {
						ll.add(msgBeanGuestCome);
					}
				}
				if (ll.size() > 0) {
					setColorsGuestCome(ll);
					mListPublic.addAll(ll);
					msgRefresh();
				}
			}
		}

		// Each converted gift becomes a chat row with msgType 1 and a queued animation, and its
		// giftValue is added to the ticket counter. msgRefresh runs once after the loop.
		@Override
		public void msgGift(List<MsgBeanGift> list, int onlineCount) {
			onlineCountChange(onlineCount);
			if (null != list && list.size() > 0) {
				for (MsgBeanGift msgGiftBean : list) {
					PushShowBean bean = ShowDataUtils
							.convertMsgGiftBean(msgGiftBean);
					if (null != bean) {
						bean.msgType = 1;
						mListPublic.add(bean);
						// 添加礼物动画
						mListPushShow.add(bean);
						int giftValue = msgGiftBean.giftValue;
						setGiftValueTotal(giftValue);
						checkPushShowBean();
					}
				}
				msgRefresh();
			}
		}

		// Adds to the number shown in the ticket counter, treating empty text as 0. It parses the
		// text with Long.parseLong, so the counter must hold a plain integer; for example "120"
		// plus 30 shows "150".
		private void setGiftValueTotal(int giftValue) {
			if (mVTxtTicketCount != null) {
				String foo = mVTxtTicketCount.getText().toString();
				if (TextUtils.isEmpty(foo)) {
					foo = "0";
				}
				long giftCount = Long.parseLong(foo);
				long temp = giftCount + giftValue;
				mVTxtTicketCount.setText(String.valueOf(temp));
			}
		}

		// On reconnect, refreshes the counts and the follow button. On a disconnect longer than 10
		// s, it shows a prompt at most once a minute, reusing a dialog built on first need that
		// cannot be cancelled.
		@Override
		public void connect(boolean connected, int brokenSecond) {
			if (connected) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkAchor();
			} else {
				if (brokenSecond > NET_BROKEN_PROMPT_MIN) {// 断线10S才提醒
					if (System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {// 1分钟提醒一次
						mUtcMsNetBrokenPrompt = System.currentTimeMillis();
						if (null == mDialogNetBroken) {
							mDialogNetBroken = DialogPromptWhite.create(
									ActivityLiveRoom.this, "",
									getString(R.string.weilive_net_broken),
									new DialogClickListener() {

										@Override
										public void click(boolean yes) {

										}
									}, true);
							mDialogNetBroken.setYesBtnTextColor(0xff097bed);
							mDialogNetBroken.setMsgTextStyle(Typeface.DEFAULT);
							mDialogNetBroken.setCancelable(false);
							mDialogNetBroken.setCanceledOnTouchOutside(false);
							mDialogNetBroken
									.setYesBtnText(getString(R.string.weilive_confirm));
						}
						if (!mDialogNetBroken.isShowing()) {
							mDialogNetBroken.show();
						}
					}
				}
			}
		}

		// Pushed gifts only queue an animation; they add no chat row.
		@Override
		public void msgPushGift(GiftBean gift) {
			if (gift != null) {
				mListPushShow.add(gift);
				checkPushShowBean();
			}
		}

		@Override
		public void msgPushInvest(InvestBean invest) {
			if (null != invest) {
				mListPushShow.add(invest);
				checkPushShowBean();
				invest.msgType = 1;
				mListPublic.add(invest);
				msgRefresh();
			}
		}

		// A film push queues an animation, adds a chat row and adds a fixed 30 to the ticket
		// counter.
		@Override
		public void msgPushFilm(FilmBean film) {
			if (null != film) {
				mListPushShow.add(film);
				checkPushShowBean();
				film.msgType = 1;
				mListPublic.add(film);
				msgRefresh();
				setGiftValueTotal(30);
			}
		}

		// Adds a system row (msgType 2); the anchor is named by a fixed label instead of a
		// nickname.
		@Override
		public void msgUserLeave(GeneralBean generalBean) {
			MsgBeanChat msgBeanChat = new MsgBeanChat();
			msgBeanChat.msgType = 2;
			if (generalBean.userId == mRoomMsgHandler.getRoomBean().id) {// 主播
				msgBeanChat.content = getString(R.string.liveroom_user_leave,
						"主播");
			} else {
				msgBeanChat.content = getString(R.string.liveroom_user_leave,
						generalBean.nickname);
			}
			mListPublic.add(msgBeanChat);
			msgRefresh();
		}

		@Override
		public void msgUserBack(GeneralBean generalBean) {
			MsgBeanChat msgBeanChat = new MsgBeanChat();
			msgBeanChat.msgType = 2;
			if (generalBean.userId == mRoomMsgHandler.getRoomBean().id) {// 主播
				msgBeanChat.content = getString(R.string.liveroom_user_back,
						"主播");
			} else {
				msgBeanChat.content = getString(R.string.liveroom_user_back,
						generalBean.nickname);
			}
			mListPublic.add(msgBeanChat);
			msgRefresh();
		}

	};

	/**
	 * Each finished animation frees a slot, so the next queued item is pulled in.
	 */
	private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {

		@Override
		public void animFinish(GiftAnim giftAnim) {
			checkPushShowBean();
		}
	};


	/**
	 * Only horizontal swipes and single taps act. A swipe that ends within 2000 ms of touch-down
	 * shows the controls above +40 percent and hides them below -40. A tap sends a like.
	 */
	private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {

		@Override
		public void verticalRight(float distance) {
		}

		@Override
		public void verticalLeft(float distance) {
		}

		@Override
		public void zoom(float percent) {

		}

		@Override
		public void move(float x, float downRawX, float y, float downRawY) {

		}

		@Override
		public void horizontal(float percent) {

		}

		@Override
		public void fingerUpVerticalRight(long utcDown, float persent) {

		}

		@Override
		public void fingerUpVerticalLeft(long utcDown, float persent) {
		}

		@Override
		public void fingerUpHorizontal(long utcDown, float persent) {
			if (System.currentTimeMillis() - utcDown < 2000) {
				if (persent > 40) {
					showCtrl();
				} else if (persent < -40) {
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
			zan();
		}
	};

	/**
	 * The controls view is made VISIBLE when the slide-in starts so the animation draws. At the
	 * end the animation is cleared and the chat brightened.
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
	 * After the slide-out the controls are GONE and the small show button takes their place.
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

	/**
	 * Returns at once with a toast when no RoomBean was passed. Otherwise the anchor player must
	 * be in mPlayers before enterRoom and tryPlay, since the callbacks and tryPlay look the anchor
	 * up by its id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, start");
		super.onCreate(savedInstanceState, false, false);
		EventBus.getDefault().register(this);

		mRoomBean = (RoomBean) getIntent().getSerializableExtra(ROOMBEAN);
		mMsgBeanMic = (MsgBeanMic) getIntent().getSerializableExtra(MICBEAN);
		mInited2Mic = null != mMsgBeanMic;
		mInfoOver = getIntent().getStringExtra(LIVE_OVER_INFO);
		
		if (null == mRoomBean) {
			SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
			finish();
		} else {
			if (TextUtils.isEmpty(mInfoOver)) {
                      mInfoOver = getString(R.string.liveroom_live_over);
			}
		
			// Layout sizes in pixels from dp, rounded by adding 0.5. Two small slots plus one
			// spacing fit the short screen side minus two margins, and the width is 16:9 of the
			// height. Example at density 2 with a 1080 px short side: margin 100, spacing 8,
			// height (1080-200-8)/2 = 436, width 775.
			mPlayerVerticalMargin = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerHorizontalMargin = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerSpacing = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
			mPlayerSmallHeight = (Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) - mPlayerVerticalMargin*2-mPlayerSpacing)/2; 
			mPlayerSmallWidth = mPlayerSmallHeight * 16/9;
			setContentView(R.layout.liveroom);

			mVRoot = (View) findViewById(R.id.liveroom_root);
			mVRoot.setKeepScreenOn(true);

			mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1),
					mAnimFinishListener);
			mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2),
					mAnimFinishListener);
			mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
			mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);

			mVRootCtrl = (View) findViewById(R.id.ctrl_all);
			mVTopInfo = (View) findViewById(R.id.top_info);
			mVClose = (View) findViewById(R.id.close);
			mVCloseParent = (View) findViewById(R.id.close_parent);
			mVCloseMicing = (View) findViewById(R.id.close_micing);

			mVGift = (View) findViewById(R.id.gift);
			mVParentShare = (View) findViewById(R.id.share_parent);

			mVParent1 = (View) findViewById(R.id.gift_parent);
			mVParent2 = (View) findViewById(R.id.camera_parent);

			mVMirror = (ImageView) findViewById(R.id.mirror);
			mVCamera = (View) findViewById(R.id.camera);
			mVMore = (ImageView) findViewById(R.id.more);

			mVMsg = (View) findViewById(R.id.msg);
			mVShare = (View) findViewById(R.id.share);

			mVShowCtrl = (View) findViewById(R.id.show_ctrl);

			mVInvest = (View) findViewById(R.id.invest);
			mVInvest.setVisibility(View.GONE);
			mVMicJoin1 = (View) findViewById(R.id.mic_join);
			mVGift2 = (View) findViewById(R.id.gift2);
			mVZan = (View) findViewById(R.id.zan);
			mVFocus = (View) findViewById(R.id.focus_icon);
			mDivergeView = (DivergeView) findViewById(R.id.zan_effects);

			mVLstChat = (MsgListView) findViewById(R.id.listview_chat);
			// The chat width fills the long side minus the small-player column, the horizontal
			// margin and 10 px. Continuing the example with a 1920 px long side: 1920-775-2-10 =
			// 1133.
			LayoutParams params = mVLstChat.getLayoutParams();
			params.width = Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin-10;
			mVLstChat.setLayoutParams(params);
			mAdapterChat = new MsgAdapter();
			mVLstChat.setMsgTouchListener(mMsgTouchListener);
	

			mVImgHead = (ImageView) findViewById(R.id.head);
			mVTxtNickName = (TextView) findViewById(R.id.nickname);
			mVTxtCounts = (TextView) findViewById(R.id.counts);
			mVTxtTicketCount = (TextView) findViewById(R.id.ticket_count);
			mVTicketCountParent = (View) findViewById(R.id.ticket_count_parent);

			mVInviteParent = (View) findViewById(R.id.mic_invite_parent);
			mVInviteAgree = (View) findViewById(R.id.mic_invite_accept);
			mVInviteRefuse = (View) findViewById(R.id.mic_invite_refuse);
			mVInvitePrompt = (TextView) findViewById(R.id.mic_invite_prompt);
			mVInviteParent.setVisibility(View.GONE);
			mVInviteAgree.setSelected(true);
			mVInviteRefuse.setSelected(false);

			mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);

			mDanMu = new DanMu((LinearLayout) findViewById(R.id.danmu), false);

			mVImgHead.setOnClickListener(mOnClickListener);
			mVCamera.setOnClickListener(mOnClickListener);
			mVMore.setOnClickListener(mOnClickListener);
			mVMirror.setOnClickListener(mOnClickListener);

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

			// Fades the chat from 1.0 to 0.2 over 1500 ms. The end listener sets alpha 0.2 before
			// clearing the animation, so the list stays dim instead of jumping back.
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

			// The anchor's player starts big, not clickable and without a label or full-screen
			// button; its tag and tag object identify it as the anchor in the later lookups.
			VideoPlayerLiveRoom relayer = new VideoPlayerLiveRoom(
					this, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight);
			mTagCur = "" + mRoomBean.id;
			relayer.setTag("" + mRoomBean.id);
			relayer.setTagObj(mRoomBean);
			RelativeLayout.LayoutParams paramsBig = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paramsBig.addRule(RelativeLayout.CENTER_IN_PARENT);
			addViewPlayer(relayer.mVRoot, paramsBig);

			relayer.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
			relayer.mVRoot.setClickable(false);
			relayer.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
			relayer.mVFullScreen.setVisibility(View.GONE);
			relayer.mVStroke.setSelected(false);
			mPlayers.put("" + mRoomBean.id, relayer);

			relayer.setCoverImg(mRoomBean.image);
			relayer.showCoverImg(true);
			relayer.showLoading(true);

			relayer.mVtxt.setText("主播");
			relayer.mVtxt.setVisibility(View.GONE);
			mVLstChat.bringToFront();

			// A viewer who is not logged in gets id "0", and a non-numeric id leaves un at 0. Id 0
			// is what the login checks in the click handler test for.
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (null == userInfo) {
				userInfo = new UserInfo();
				userInfo.id = "0";
				userInfo.nickname = getString(R.string.liveroom_need_login);
			}
			long un = 0;
			try {
				un = Long.valueOf(userInfo.id);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mRoomMsgHandler = RoomMsgHandler.getInstance();
			mRoomMsgHandler
					.enterRoom(un, userInfo.nickname, mRoomBean, mMsgCallback);

			mContributionListCtrl = new ContributionListCtrl(mVRoot,
					mRoomMsgHandler);
			mContributionListCtrl
					.setOnDismissListener(new OnDismissListener() {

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
			ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead,
					MicListCtrl.getListOption());
			// Without a stream url, getDetail fetches the detail and then starts playback. With a
			// url, playback starts now while getDetail refreshes the room in the background.
			if (TextUtils.isEmpty(mRoomBean.url)) {
				getDetail();
			} else {
				getDetail();
				tryPlay();
				refreshTotalSells();
			}

			initMicList();

			mAnimationCtrlShow = AnimationUtils.loadAnimation(this,
					R.anim.liveroom_left_in);
			mAnimationCtrlGone = AnimationUtils.loadAnimation(this,
					R.anim.liveroom_left_out);
			mAnimationCtrlShow
					.setAnimationListener(mAnimationListenerCtrlShow);
			mAnimationCtrlGone
					.setAnimationListener(mAnimationListenerCtrlGone);

			new GestureProcess(mVRoot, mGestureListener, false);

			// The user card's dismiss listener rechecks the follow button, since following can
			// change from inside the card.
			if (null == mUserCtrl) {
				mUserCtrl = new UserCtrl(ActivityLiveRoom.this, mVRoot,
						mRoomMsgHandler, mMsgInputListener, false);
				mUserCtrl.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						checkFocus();
					}
				});
			}
			// The fade timer first fires after 1000 ms and then every 1000 ms until exit() cancels
			// it.
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			mTimerAlpha = new Timer();
			mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
			Log.i(TAG, "onCreate, end");
		}
	}

	/**
	 * Dismisses every panel created so far; a panel that was never built is skipped.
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
		if (null != investPopwindow) {
			investPopwindow.dismiss();
		}
		if (null != giftPopWindow) {
			giftPopWindow.dismiss();
		}
		if (null != mLiveOverCtrl) {
			mLiveOverCtrl.dismiss();
		}
	}

	/**
	 * Leaves the room and switches the screen to the end panel, hiding the counters and button
	 * groups. It does not destroy players; liveOver1 does that first when needed.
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
		mLiveOverCtrl.showUser(mInfoOver, mRoomBean, mVTxtTicketCount
				.getText().toString());
	}

	/**
	 * Copies the keys under the lock and then calls destroyPlayers, which takes the same lock
	 * again to remove each player.
	 */
	private void liveOver1() {
		List<String> sel = new ArrayList<String>();
		synchronized (mPlayers) {
			Set<String> sets = mPlayers.keySet();
			if (null != sets && sets.size() > 0) {
				Iterator<String> iterators = sets.iterator();
				while (iterators.hasNext()) {
					String id = iterators.next();
					VideoPlayerLiveRoom one = mPlayers.get(id);
					sel.add(one.getTag());
				}
			}
		}
		destroyPlayers(sel);
		liveOver();
	}

	/**
	 * Fetches the mic queue on a thread and converts each RoomBean into a UserInfo for
	 * RoomMsgHandler on the UI thread. An empty result, or an activity that has already exited,
	 * leaves the queue unchanged.
	 */
	private void initMicList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ResUserList res = LiveRoomUtil
						.getMicList(mRoomMsgHandler.getRoomBean().id);
				if (null != res && null != res.list && res.list.size() > 0
						&& mRunning) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							List<UserInfo> list = new ArrayList<UserInfo>();
							for (RoomBean bean : res.list) {
								UserInfo u = new UserInfo();
								u.nickname = bean.anchorName;
								u.photo = bean.head;
								u.id = bean.id + "";
								list.add(u);
							}
							mRoomMsgHandler.setMicList(list);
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
	 * Plays the anchor stream when the room is live; otherwise it shows the live-over panel.
	 */
	private void tryPlay() {
		if (mRoomBean.isLive) {
			mPlayers.get("" + mRoomBean.id).startPlay(mRoomBean.url);
		} else {
			liveOver();
		}
	}

	/**
	 * needplay is captured before mRoomBean is replaced, so playback starts here only when launch
	 * gave no url. A detail that is not live ends the room and skips the final UI step. If the
	 * fetch fails, counts and follow are still refreshed and playback is tried with the existing
	 * bean.
	 */
	private void getDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ShowDetailModelBCS res = ShowDataUtils
						.getAnchorDetail(mRoomBean.id + "");
				if (mRunning) {
					final boolean needplay = TextUtils
							.isEmpty(mRoomBean.url);
					if (null != res && null != res.result) {
						if (TextUtils.isEmpty(mRoomBean.url)) {
							final VideoPlayerLiveRoom player = mPlayers.get(""
									+ mRoomBean.id);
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

						RoomBean roomBean = ModelUtils
								.convertToRoomBean(res.result);

						if (!roomBean.isLive) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									liveOver();
								}
							});
							return;
						}
						// Carries over the focused flag and online count from the previous bean
						// before the swap, then hands the new bean to RoomMsgHandler.
						roomBean.focused = mRoomBean.focused;
						roomBean.onlineCount = mRoomBean.onlineCount;
						mRoomBean = roomBean;
						mRoomMsgHandler.setRoomBean(mRoomBean);
						// An acId that is neither null nor "0" selects showInvest(true); anything
						// else selects showInvest(false).
						if (mRoomBean.acId != null
								&& !"0".equals(mRoomBean.acId))
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showInvest(true);

								}
							});
						else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showInvest(false);

								}
							});
						}

					}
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
		}).start();
	}

	/**
	 * Runs on mTimerZan's thread. Each run sends one heart with a random bitmap out of
	 * mDivergeView.
	 */
	private class ZanTimerTask extends TimerTask {

		private int number = 1;

		public ZanTimerTask(int number) {
			super();
			if (number > 1) {
				this.number = number;
			}
		}

		@Override
		public void run() {
			if (mRunning) {
				checkZanInit();
				Object[] objs = new Object[1];
				objs[0] = mRandomZan.nextInt(mListZanZmp.size());
				mDivergeView.setDiverges(objs);
				mDivergeView.start();
			}
		}
	}

	/**
	 * Maps an index to one of the loaded like bitmaps; before they are loaded, it returns the
	 * first like icon.
	 */
	private class Provider implements DivergeView.DivergeViewProvider {
		@Override
		public Bitmap getBitmap(Object data) {
			if (null != mListZanZmp) {
				return mListZanZmp.get((Integer) data);
			} else {
				Resources r = getResources();
				Drawable drawable = ResourcesCompat.getDrawable(r,
						R.drawable.ic_hengping_dianzan1, null);
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				return bitmap;
			}
		}
	}

	/**
	 * Loads the five like bitmaps once and aims hearts at the top centre of mDivergeView. The
	 * centre comes from the measured width, so it is only right after layout.
	 */
	private void checkZanInit() {
		if (null == mListZanZmp) {
			mRandomZan = new Random();
			mListZanZmp = new ArrayList<Bitmap>();
			Resources r = getResources();
			Drawable drawable;
			drawable = ResourcesCompat.getDrawable(r,
					R.drawable.ic_hengping_dianzan1, null);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			mListZanZmp.add(bitmap);
			drawable = ResourcesCompat.getDrawable(r,
					R.drawable.ic_hengping_dianzan2, null);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			mListZanZmp.add(bitmap);
			drawable = ResourcesCompat.getDrawable(r,
					R.drawable.ic_hengping_dianzan3, null);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			mListZanZmp.add(bitmap);
			drawable = ResourcesCompat.getDrawable(r,
					R.drawable.ic_hengping_dianzan4, null);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			mListZanZmp.add(bitmap);
			drawable = ResourcesCompat.getDrawable(r,
					R.drawable.ic_hengping_dianzan5, null);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			mListZanZmp.add(bitmap);
			mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
			mDivergeView.setDivergeViewProvider(new Provider());
		}
	}

	/**
	 * Tears down through exit(), then posts an event asking a show list elsewhere to refresh,
	 * before the activity closes.
	 */
	@Override
	public void finish() {
		exit();
		EventBus.getDefault().post(
				new EventAction(null, "e_message_refresh_show_list"));
		super.finish();
	}

	private void refreshMics() {
		if (null != mMicListCtrl) {
			mMicListCtrl.checkMic();
		}
	}

	/**
	 * At most three players: the big one plus two small slots.
	 */
	private boolean canAddPlayer() {
		boolean b = true;
		if (mPlayers.size() >= 3) {
			Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
			b = false;
		}
		return b;
	}

	/**
	 * Cancels the 30 s invitation timeout, closes the strip and dialog, and restores the viewer
	 * buttons and top info.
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
	 * Answers the stored invitation. A refusal, or a room already holding three players, calls
	 * micRefuse on a thread. Acceptance marks this user as on the mic. If the encoder does not
	 * exist yet, it builds the preview player and encoder and switches the buttons. Finally it
	 * calls micDown; uploadStart later retries micAgree until the server accepts.
	 */
	private void micAgree(final boolean b) {
		dismissInvite();
		// 接受或者拒绝连麦
		if (null != mMsgBeanMic) {
			if (b) {
				if (false == canAddPlayer()) {
					SWToast.getToast().toast(R.string.liveroom_join_max, true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId,
									mMsgBeanMic.beinvitorId);
						}
					}).start();
				} else if (b) {
					dismisAllPop();

					UserInfo u = new UserInfo();
					u.id = mMsgBeanMic.beinvitorId + "";
					mRoomMsgHandler.addMicing(u);

					if (null == mWlRecord) {

						VideoPlayerLiveRoom relayer2 = new VideoPlayerLiveRoom(
								this, mPlayerListener, false, mPlayerSmallWidth, mPlayerSmallHeight);
						relayer2.mVtxt.setText(mRoomMsgHandler.getUserName());
						relayer2.mVtxt.setVisibility(View.VISIBLE);
						relayer2.setTag(mRoomMsgHandler.getUserId() + "");
						relayer2.setTagObj(mRoomBean);
						mPlayers.put(mRoomMsgHandler.getUserId() + "", relayer2);
						RelativeLayout.LayoutParams paramsSmall = new RelativeLayout.LayoutParams(
								mPlayerSmallWidth, mPlayerSmallHeight);
						paramsSmall
								.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						paramsSmall
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						paramsSmall.bottomMargin = mPlayerVerticalMargin;
						paramsSmall.rightMargin = mPlayerHorizontalMargin;
						// As in msgMicChange, the third player goes into the upper slot.
						if (3 == mPlayers.size()) {
							paramsSmall.bottomMargin += mPlayerSmallHeight
									+ mPlayerSpacing;// 第三个从上往下排
						}
						mVParent1.setVisibility(View.GONE);
						mVParent2.setVisibility(View.VISIBLE);
						mVClose.setVisibility(View.GONE);
						mVCloseMicing.setVisibility(View.VISIBLE);

						addViewPlayer(relayer2.mVRoot, paramsSmall);

						// The encoder draws its camera preview into relayer2.mRel and uploads to
						// the invitation's url, which is set a few lines below.
						mWlRecord = new WlRecordBeauty(getBaseContext(),
								mVideoListener, relayer2.mRel, true, false,
								VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
						if (mWlRecord.isMirror()) {
							mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
						} else {
							mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
						}

						relayer2.mVRoot.setClickable(true);
						relayer2.mVRoot
								.setOnClickListener(mOnClickListenerPlayer2);
						relayer2.mVFullScreen
								.setOnClickListener(mOnClickListenerPlayer);
						relayer2.mVFullScreen.setVisibility(View.VISIBLE);
						relayer2.mVStroke.setSelected(true);
						mVLstChat.bringToFront();
						relayer2.mVRoot.bringToFront();
						mRoomMsgHandler.setMicConnected(true);

						mWlRecord.setUploadUrl(mMsgBeanMic.url);

						mRoomMsgHandler.setIsMicing(true);

						mDivergeView.bringToFront();
					}
					if (null != mCameraCtrl) {
						mCameraCtrl.setWlRecord(mWlRecord);
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveRoomUtil.micDown(mMsgBeanMic.invitorId,
									mMsgBeanMic.beinvitorId);
						}
					}).start();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						LiveRoomUtil.micRefuse(mMsgBeanMic.invitorId,
								mMsgBeanMic.beinvitorId);
					}
				}).start();
			}
		}
	}

	/**
	 * Back dismisses the first open panel in a fixed priority order. From the live-over panel it
	 * leaves the room directly, and with nothing open it calls close().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mKeyUp) {
				if (null != mLiveOverCtrl && mLiveOverCtrl.isShowing()) {
					mLiveOverCtrl.dismiss();
					exit();
					finish();
					return true;
				} else if (null != mMicListCtrl && mMicListCtrl.isShowing()) {
					mMicListCtrl.dismiss();
					return true;
				} else if (null != mContributionListCtrl
						&& mContributionListCtrl.isShowing()) {
					mContributionListCtrl.dismiss();
					return true;
				} else if (null != mUserCtrl && mUserCtrl.isShowing()) {
					mUserCtrl.dismiss();
					return true;
				} else if (null != investPopwindow
						&& investPopwindow.isShowing()) {
					investPopwindow.dismiss();
					return true;
				} else if (null != giftPopWindow
						&& giftPopWindow.isShowing()) {
					giftPopWindow.dismiss();
					return true;
				} else if (null != mCameraCtrl && mCameraCtrl.isShowing()) {
					mCameraCtrl.dismiss();
					return true;
				} else {
					close();
					mKeyUp = false;
					return true;
				}
			}
			mKeyUp = false;
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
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
	 * True hides the close buttons and both button groups while a panel is open. False restores
	 * them according to whether this user publishes, and shows the invest button per isShowInvest.
	 */
	private void micListShowOtherGone(boolean gone) {
		if (gone) {
			mVCloseParent.setVisibility(View.GONE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);

		} else {
			if (null == mWlRecord) {// 主播或者观众
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else {// 提麦
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			mVCloseParent.setVisibility(View.VISIBLE);
			if(isShowInvest){
				mVInvest.setVisibility(View.VISIBLE);
			}else{
				mVInvest.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as micListShowOtherGone, except that the close area stays visible while the online list
	 * is open.
	 */
	private void onLineListShowOtherGone(boolean gone) {
		if (gone) {
			mVCloseParent.setVisibility(View.VISIBLE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		} else {
			mVCloseParent.setVisibility(View.VISIBLE);
			if (null == mWlRecord) {// 主播或者观众
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else {// 提麦
				mVClose.setVisibility(View.GONE);
				mVCloseMicing.setVisibility(View.VISIBLE);
				mVParent1.setVisibility(View.GONE);
				mVParent2.setVisibility(View.VISIBLE);
			}
			if(isShowInvest){
				mVInvest.setVisibility(View.VISIBLE);
			}else{
				mVInvest.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * While publishing, shows a blocking progress dialog, breaks the mic on a thread, and 1500 ms
	 * later on the toast handler releases the encoder, tears down and finishes. enterNewRoom2Mic
	 * runs last so the next room opens after this one closes.
	 */
	private void close() {
		if (null != mWlRecord) {
			if (null == mLoadingClosing) {
				mLoadingClosing = DialogProgress.create(this, "正在断开连麦", false,
						false, 0, null);
				mLoadingClosing.setCancelable(false);
				mLoadingClosing.setCanceledOnTouchOutside(false);
			}
			mLoadingClosing.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id,
							mRoomMsgHandler.getUserId());

					SWToast.getToast().getHandler()
							.postDelayed(new Runnable() {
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
	 * 如果接下的连麦那么起码加入到新的房间中
	 */
	private void enterNewRoom2Mic() {
		// Opens the inviter's room with the mic bean, so that room's enterRoom accepts it
		// automatically; a portrait invitation picks the vertical activity.
		if (mEnter2NewMic) {
			if (null != mMsgBeanMic) {
				RoomBean bean = new RoomBean();
				bean.id = mMsgBeanMic.invitorId;
				bean.anchorName = mMsgBeanMic.invitorNickname;
				bean.image = mMsgBeanMic.image;

				Intent intent;
				if (mMsgBeanMic.portrait) {
					intent = new Intent(this,
							com.base.live.vertical.ActivityLiveRoom.class);
					intent.putExtra(ROOMBEAN, bean);
					intent.putExtra(MICBEAN, mMsgBeanMic);
				} else {
					intent = new Intent(this, ActivityLiveRoom.class);
					intent.putExtra(ROOMBEAN, bean);
					intent.putExtra(MICBEAN, mMsgBeanMic);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Built once. Yes closes the room without relaunching elsewhere; no only dismisses the dialog.
	 */
	private void showCloseDialog() {
		if (null == mDialogClose) {
			mDialogClose = DialogPromptWhite.create(this,
					getString(R.string.weilive_close_title),
					getString(R.string.weilive_close_msg),
					new DialogClickListener() {

						@Override
						public void click(boolean yes) {
							if (yes) {
								mEnter2NewMic = false;
								close();
							}
						}

					}, false);
			mDialogClose.setYesBtnTextColor(0xff097bed);
			mDialogClose.setNoBtnTextColor(0xff097bed);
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
	 * Built once. Yes opens the recharge screen; the dialog cannot be closed by touching outside
	 * it.
	 */
	private void showBalancePopWindow() {
		if (null == mDialogBalance) {
			mDialogBalance = DialogPromptWhite.create(this, "",
					getString(R.string.liveroom_danmu_fail_balance_not_enough),
					new DialogPromptWhite.DialogClickListener() {
						@Override
						public void click(boolean yes) {
							if (yes) {
								JumpMethod
										.jumpToRechargeStar(ActivityLiveRoom.this.mContext);
							}
						}
					}, false);
			mDialogBalance.setCanceledOnTouchOutside(false);

			mDialogBalance.setYesBtnText(getString(R.string.st_hmm_text4258));
			mDialogBalance.setNoBtnText(getString(R.string.st_hmm_text4259));
			mDialogBalance.setYesBtnTextColor(0xff097bed);
			mDialogBalance.setNoBtnTextColor(0xff097bed);
		}
		mDialogBalance.show();
	}

	/**
	 * Built once. Yes sets mEnter2NewMic and closes, so close() relaunches into the inviter's
	 * room; no refuses the invitation.
	 */
	private void showInviteDialog() {
		if (null == mDialogInvite) {
			mDialogInvite = DialogPromptWhite.create(this, "",
					getString(R.string.weilive_invite_other_msg),
					new DialogClickListener() {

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
			mDialogInvite.setYesBtnTextColor(0xff097bed);
			mDialogInvite.setNoBtnTextColor(0xff097bed);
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
	 * Players go into the view_to_add container; a null view or null params is ignored.
	 */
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
	 * Maps null and the literal text "null" to an empty string; for example parseNull("null")
	 * returns "".
	 */
	public static String parseNull(String str) {
		return (str == null || str.equals("null")) ? "" : str;
	}

	/**
	 * Runs its body once. An unanswered invitation is refused before teardown. Then timers,
	 * bitmaps, the room connection, the audio route and every player are released.
	 */
	private void exit() {
		if (mRunning) {
			if (null != mVInviteParent
					&& mVInviteParent.getVisibility() == View.VISIBLE) {// 连麦邀请未处理则拒绝
				micAgree(false);
			}
			// Cleared before the rest of teardown, so worker threads and delayed runnables that
			// check it stop touching views.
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

			// Resets the audio route the mic session may have changed: microphone unmuted and normal
			// mode set.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_NORMAL);

			// Each player is destroyed but stays in mPlayers.
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (null != sets && sets.size() > 0) {
					Iterator<String> iterators = sets.iterator();
					while (iterators.hasNext()) {
						VideoPlayerLiveRoom player = mPlayers.get(iterators
								.next());
						player.onDestroy();
					}
				}
			}
		}
	}

	/**
	 * Pauses the sales refresher while the screen is hidden; onResume resumes it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != refreshDataView) {
			refreshDataView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != refreshDataView) {
			refreshDataView.resume();
		}
	}

	/**
	 * exit() does nothing here if finish() already ran it; the EventBus registration from onCreate
	 * is undone last.
	 */
	@Override
	protected void onDestroy() {
		exit();
		
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Passes the count to the online list if it exists, then rewrites the counts label from
	 * RoomMsgHandler's bean.
	 */
	private void onlineCountChange(int onlineCount) {
		if (null != mOnLineListCtrl) {
			mOnLineListCtrl.setOnlineCountChange(onlineCount);
		}
		showOnLineCount();
	}

	/**
	 * Shows the online and like counts from RoomMsgHandler's bean, formatted by
	 * LiveUtils.getShowContent.
	 */
	public void showOnLineCount() {
		mVTxtCounts
				.setText(getString(
						R.string.weilive_counts_online_zan,
						LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().onlineCount),
						LiveUtils.getShowContent(mRoomMsgHandler.getRoomBean().zanCount)));
	}

	/**
	 * Drops the oldest rows until at most 400 remain, rebinds, scrolls to the last row and
	 * brightens the chat. For example, 402 rows lose the first two.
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
	 * Runs at most once per 100 ms. mAlphaNeedDown is false during the update so the timer does
	 * not fade mid-update. The alpha is reset now and again 200 ms later, since a fade posted
	 * earlier by alphaDown may start in between.
	 */
	private void refreshAlpha() {
		if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {
			mAlphaNeedDown = false;
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			if (mAlphaDowning) {// 正在变暗
				mAlphaDowning = false;
				mVLstChat.clearAnimation();
				mVLstChat.setAlpha(1f);
				SWToast.getToast().getHandler()
						.postDelayed(new Runnable() {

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
	 * Called from the timer thread. The flags are set there, and the animation is posted to the UI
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

	/**
	 * Rechecks only the follow button.
	 */
	public void checkAchor() {
		checkFocus();
	}

	private void setColorsChatPrivate(List<MsgBeanChat> list) {
		if (null != list && list.size() > 0) {
			for (MsgBeanChat msgBeanChat : list) {
				msgBeanChat.bgResId = R.drawable.transparent;
				msgBeanChat.textcolorResId1 = R.color.msg_text_color_1000;
				msgBeanChat.textcolorResId2 = R.color.msg_text_color_1001;
			}
		}
	}

	private void setColorsChatPublic(List<MsgBeanChat> list) {
		if (null != list && list.size() > 0) {
			for (MsgBeanChat msgBeanChat : list) {
				setResPublic(msgBeanChat);
			}
		}
	}

	private void setColorsGuestCome(List<MsgBeanGuestCome> list) {
		if (null != list && list.size() > 0) {
			for (MsgBeanGuestCome msgBeanGuestCome : list) {
				setResCome(msgBeanGuestCome);
			}
		}
	}

	/**
	 * resIds must hold the background, then the first text colour, then the second text colour.
	 */
	private void setRes(SendObj sendObj, int[] resIds) {
		sendObj.bgResId = resIds[0];
		sendObj.textcolorResId1 = resIds[1];
		sendObj.textcolorResId2 = resIds[2];
	}

	private void setResPublic(MsgBeanChat msgBeanChat) {
		if (null != msgBeanChat) {
			int[] resIds = { R.drawable.transparent,
					R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
			setRes(msgBeanChat, resIds);
		}
	}

	private void setResCome(MsgBeanGuestCome msgBeanGuestCome) {
		if (null != msgBeanGuestCome) {
			int[] resIds = { R.drawable.transparent,
					R.color.msg_text_color_1000, R.color.msg_text_color_1001 };
			setRes(msgBeanGuestCome, resIds);
		}
	}

	/**
	 * Removes and destroys the player for each key. For this user's own key it also releases the
	 * encoder and restores the viewer buttons. Each key must be in mPlayers. Java monitors are
	 * reentrant, so a call made while msgMicChange holds the lock does not block.
	 */
	private void destroyPlayers(List<String> sel) {
		if (null != sel && sel.size() > 0) {
			synchronized (mPlayers) {
				for (String id : sel) {
					if (("" + mRoomMsgHandler.getUserId()).equals(id)) {// 关闭自己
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
						SWToast.getToast().toast(R.string.liveroom_mic_exit,
								false);
					}
					mPlayers.get(id).onDestroy();
					removeView(mPlayers.get(id).mVRoot);
					mPlayers.remove(id);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * The follow button shows only when the viewer is not the anchor and RoomMsgHandler's bean is
	 * not followed.
	 */
	private void checkFocus() {
		mVFocus.setVisibility(mRoomBean.id != mRoomMsgHandler.getUserId()
				&& false == mRoomMsgHandler.getRoomBean().focused ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Fills the idle slots from the head of the queue, slot 1 first and then slot 2. It runs on
	 * each enqueue and on each animation end, so the queue drains two at a time.
	 */
	private void checkPushShowBean() {
		// 判断是否有待显示的推送动画
		if (mListPushShow.size() > 0) {
			if (!mGiftAnim1.isShowing()) {
				mGiftAnim1.show(mListPushShow.get(0));
				if (mListPushShow.size() > 0) {
					mListPushShow.remove(0);
				}
			}

			if (mListPushShow.size() > 0 && !mGiftAnim2.isShowing()) {
				mGiftAnim2.show(mListPushShow.get(0));
				if (mListPushShow.size() > 0) {
					mListPushShow.remove(0);
				}
			}
		}
	}

	// 点赞
	private void zan() {
		// A like within 220 ms of the previous one takes the burst branch. Both branches pick a
		// random index among the five bitmaps, then notify RoomMsgHandler and refresh the counts.
		checkZanInit();
		if (System.currentTimeMillis() - mUtcMsZan <= 220) {
			int[] nums = new int[] { 1, 2, 1, 1, 1 };
			Object[] objs = new Object[nums[0]];
			for (int i = 0; i < nums[0]; i++) {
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



	/**
	 * Hides the show button and, only if the controls are GONE, makes them INVISIBLE and starts
	 * the slide-in; the start listener then makes them visible.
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
	 * Slides the controls out only if they are VISIBLE; the end listener hides them.
	 */
	private void goneCtrl() {
		Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}

	}

	/**
	 * Builds a new RefreshDataView for the room id and utc on each call. It reports through
	 * setTotalSells, and onPause and onResume pause and resume it.
	 */
	private void refreshTotalSells() {
		refreshDataView = new RefreshDataView(mContext, mRoomBean.id,
				mRoomBean.utc, this);
	}

	/**
	 * Handles EventBus events on the main thread. Replay events stop or restart every player only
	 * while PhoneListener reports idle, and they record mPlayingVod. Call events stop or restart
	 * the players only while no replay plays.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag
				.getMessageTag())) {
			if (null != refreshDataView) {
				refreshDataView.refresh();
			}
		}
		if ("e_message_refresh_balance_star"
				.equalsIgnoreCase(actiontag.getMessageTag()))// 充值成功
		{
			if (giftPopWindow != null)
				giftPopWindow.refreshUserBalance("");
		}
		else if ("e_message_enter_replay".equalsIgnoreCase(actiontag
				.getMessageTag())) {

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
		} else if ("e_message_exit_replay"
				.equalsIgnoreCase(actiontag.getMessageTag())) {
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
		} else if ("e_message_ringing_offhook"
				.equalsIgnoreCase(actiontag.getMessageTag())) {
			if (!mPlayingVod) {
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
		} else if ("e_message_idle".equalsIgnoreCase(actiontag
				.getMessageTag())) {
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

	/**
	 * Replaces the ticket counter text; empty text is ignored.
	 */
	@Override
	public void setTotalSells(String sells) {
		if (!TextUtils.isEmpty(sells)) {
			if (mVTxtTicketCount != null) {
				mVTxtTicketCount.setText(sells);
			}
		}

	}

	/**
	 * Clears isShowInvest and hides the invest button; micListShowOtherGone and
	 * onLineListShowOtherGone read the flag when they restore the controls.
	 */
	public void showInvest(boolean isShow) {
		isShowInvest = false;
		mVInvest.setVisibility(View.GONE);

	}
}
