/*
 * Base activity for a live room screen. onCreate reads a RoomBean, and optionally a pending mic
 * invitation, from the intent. It builds the anchor's full-screen player and registers
 * mMsgCallback with the RoomMsgHandler singleton; each room event then updates the public chat
 * list, gift banners, like effects and the co-streaming players in mPlayers. mPlayers is keyed by
 * user id string, and mTagCur names the one player shown full screen while up to two others sit as
 * small windows on the bottom right. A non-null mWlRecord means the local user is publishing
 * camera video, and close then asks the server to break the mic before exit and finish. Subclasses
 * supply the layout, every pop-up window and the chat list behaviour through the abstract methods.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.FieldControlled;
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
import com.telnozo.starfactory.listener.ILiveRoomMoreListener;
import com.telnozo.starfactory.listener.IgnoreUnreadMsgListener;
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
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.logic.GiftController;
import com.telnozo.starfactory.v1.activity.room.logic.RoomDataUtils;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;
import com.telnozo.starfactory.v1.activity.room.overlay.FullScreenAnimMng;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialogOneButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.dortatra.sz.player.SWMediaPlayerListener;

public abstract class ActivityLiveRoomBase extends ActivityBase implements RefreshDataView.OnRefreshDataListener, ILiveRoomMoreListener {

	/**
	 * Capture width, height and bitrate handed to WlRecordBeauty in micAgree(boolean) when the
	 * local user starts publishing.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int VIDEO_BITRATE = 350000;

	/**
	 * The network-broken dialog in connect() shows only when the reported outage passes
	 * NET_BROKEN_PROMPT_MIN and at least this many milliseconds (60000) have gone by since the
	 * last prompt, so a flapping link prompts at most once a minute.
	 */
	private static final long NET_BROKEN_PROMPT_UTC = 60 * 1000;
	private static final int NET_BROKEN_PROMPT_MIN = 10;

	/**
	 * Intent extra keys: onCreate reads all four, and enterNewRoom2Mic writes ROOMBEAN, MICBEAN
	 * and ORIENTATION_PARAM when it jumps to another anchor's room.
	 */
	public static final String ROOMBEAN = "roombean";
	public static final String MICBEAN = "micbean";
	public static final String LIVE_OVER_INFO = "liveoverinfo";
	public static final String ORIENTATION_PARAM = "orientation_param";

	private static final String TAG = "ActivityLiveRoom";

	/**
	 * Upper bound for mListPublic; msgRefresh trims the list once its size passes this value.
	 */
	private static final int MSG_MAX_COUNT = 2000;

	/**
	 * Default only; onCreate replaces it from the ORIENTATION_PARAM extra before the layout is
	 * inflated, and falls back to PORTRAIT when the extra is missing.
	 */
	protected OrientationType currentOrientation = OrientationType.PORTRAIT;
	/**
	 * Keys are user ids as decimal strings and equal each player's tag; the anchor's player sits
	 * under mRoomBean.id. Code that adds, removes or walks players synchronizes on this map.
	 */
	protected Map<String, VideoPlayerLiveRoom> mPlayers = new HashMap<String, VideoPlayerLiveRoom>();
	protected String mInfoOver = null;
	/**
	 * Cleared by exit; async callbacks, timer tasks and the click listener check it so nothing
	 * touches the screen after teardown has started.
	 */
	private boolean mRunning = true;
	protected View mVRoot = null;
	/**
	 * Non-null only while the local user is publishing; micListShowOtherGone, destroyPlayers and
	 * close use it to choose between the viewer and publisher control bars.
	 */
	protected WlRecordBeauty mWlRecord = null;
	/**
	 * Time of the last network-broken prompt, compared with NET_BROKEN_PROMPT_UTC in connect().
	 */
	private long mUtcMsNetBrokenPrompt = 0;

	private DialogPromptWhite mDialogNetBroken = null;
	private DialogPromptWhite mDialogClose = null;
	private DialogPromptWhite mDialogBalance = null;
	private DialogPromptWhite mDialogInvite = null;

	private Animation mAnimationCtrlShow = null;
	private Animation mAnimationCtrlGone = null;

	private Timer mTimerAlpha = null;
	private AlphaAnimation mAnimationDown = null;
	/**
	 * Fade state for the chat list: mUtcMsLastAlphaUp is the last time refreshAlpha ran,
	 * mAlphaNeedDown lets the timer fade the list, and mAlphaDowning marks that a fade has started
	 * so the next refresh restores full opacity.
	 */
	private long mUtcMsLastAlphaUp = System.currentTimeMillis();
	private boolean mAlphaNeedDown = true;
	private boolean mAlphaDowning = true;

	/**
	 * Two banner slots for gift animations; checkPushShowBean fills whichever slot is free or
	 * extends the combo already showing.
	 */
	private GiftAnim mGiftAnim1 = null;
	private GiftAnim mGiftAnim2 = null;
	private FullScreenAnimMng fullScreenAnimMng;
	/**
	 * Collects each gift, invest and film bean pushed to the room, alongside the GiftController
	 * queue.
	 */
	private List<PushShowBean> mListPushShow = new ArrayList<PushShowBean>();

	/**
	 * Small-window size and spacing in pixels used to place co-streaming players; onCreate sets
	 * the margins from 50dp, 1dp and 4dp.
	 */
	protected int mPlayerSmallHeight = 0;
	protected int mPlayerSmallWidth = 0;
	protected int mPlayerVerticalMargin = 0;
	protected int mPlayerHorizontalMargin = 0;
	protected int mPlayerSpacing = 0;

	private ImageView mVImgActivityButton;

	/**
	 * Creation time taken in onCreate and passed to both GiftAnim slots and DanMu.
	 */
	protected long timeStamp;

	/**
	 *  切换播放器到全屏的视频源
	 */
	private String mTagCur = "";

	private LinearLayout ll_room_msg = null;

	private DanMu mDanMu = null;

	protected RoomBean mRoomBean = null;

	private MsgBeanMic mMsgBeanMic = null;// 邀请我的连麦对象

	/**
	 * True when the activity was launched with a MICBEAN extra; enterRoom(true) then accepts that
	 * invitation automatically and clears the flag so a later reconnect does not accept it again.
	 */
	private boolean mInited2Mic = false;

	private boolean mEnter2NewMic = false;// 是否加入新的连麦

	/**
	 * Shared singleton taken in onCreate; it owns the room connection, the current RoomBean copy
	 * and the mic bookkeeping that this activity reads back.
	 */
	protected RoomMsgHandler mRoomMsgHandler = null;

	/**
	 * Copy-on-write so the adapter can iterate a snapshot while room callbacks append new entries.
	 */
	protected List<SendObj> mListPublic = new CopyOnWriteArrayList<SendObj>();

	protected MsgAdapter mAdapterChat = null;

	/**
	 * Receiver for all room events; onCreate hands it to RoomMsgHandler.enterRoom, and each method
	 * turns one event type into list, view or player changes.
	 */
	private MsgCallback mMsgCallback = new MsgCallback() {

		@Override
		public void enterRoom(boolean success) {
			// The room may answer after the user has already left the screen.
			if (isFinishing()) {
				return;
			}
			// On success the visitor list, online count and follow button are filled from the
			// handler's RoomBean. If the activity came from an invitation in another room, the
			// invitation is restored into the handler and accepted here, because publishing needs
			// the room connection to exist first.
			if (success) {
				createVisitorList();
				refreshVisitorList();
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkFocus();
				if (mMsgBeanMic != null && mInited2Mic) {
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

		@Override
		public void msgZan(int more) {
			// Any like event also refreshes the counters and the follow button, even when no
			// animation is played.
			showOnLineCount();
			checkAchor();
			// Likes sent by the local user are shown at tap time in zan(), so only others' likes
			// (handler not in its own liking state) and positive counts are animated here.
			if (!mRoomMsgHandler.isZaning() && more > 0) {// 自己点赞，要求不能展示，且成功(=0不展示)
				if (mTimerZan == null) {
					mTimerZan = new Timer();
				}
				// Each scheduled task floats one icon; fewer likes are spread wider apart. For
				// more = 3 the tasks fire at about 0-299, 400-699 and 800-1099 ms; for 5 to 9
				// likes the step is 300 ms plus up to 199 ms of jitter.
				if (more < 5) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 400 + mRandom.nextInt(300));
					}
				} else if (more < 10) {
					for (int i = 0; i < more; i++) {
						mTimerZan.schedule(new ZanTimerTask(1), i * 300 + mRandom.nextInt(200));
					}
				} else {
					// Large bursts are capped and thinned: more = 20 gives (20 - 10) / 5 + 10 = 12
					// icons, and any more above 30 gives (30 - 10) / 5 + 10 = 14, so one event
					// never schedules more than 14 tasks.
					int count = more > 30 ? 30 : more;
					count = ((count - 10) / 5) + 10;
					for (int i = 0; i < count; i++) {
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

		@Override
		public void msgPublic(List<MsgBeanChat> msgs, int onLineCount) {
			// Messages get the public-chat colours before they enter the shared list; the subclass
			// then learns how many arrived through msgRefreshCount.
			if (msgs != null) {
				setColorsChatPublic(msgs);
				mListPublic.addAll(msgs);
				msgRefresh();
				msgRefreshCount(msgs.size());
			}
			onlineCountChange(onLineCount);
		}

		@Override
		public void msgDanmu(List<MsgBeanChat> msgs, int onlineCount) {
			if (msgs != null) {
				// Bullet-chat messages both fly across the screen and land in the public chat
				// list, styled like normal chat.
				mDanMu.showDanmu(msgs);
				setColorsChatPublic(msgs);// 和im一致
				mListPublic.addAll(msgs);
				msgRefresh();
				msgRefreshCount(msgs.size());
			}
			onlineCountChange(onlineCount);
		}

		@Override
		public void msgDanmuFail(boolean balanceNotEnough) {
			// A balance failure offers a recharge dialog; any other failure only shows a toast.
			if (balanceNotEnough) {
				showBalancePopWindow();
			} else {
				SWToast.getToast().toast("发送弹幕失败！", true);
			}
		}

		@Override
		public void msgPrivate(List<MsgBeanChat> msgs) {

		}

		@Override
		public void msgMicStatus(boolean open) {
			// Opening or closing mic mode makes the subclass recheck its mic list view.
			checkMicList();
		}

		@Override
		public void msgBeClosed(MsgBeanBeClosed msg) {
			StarLog.d("msgBeClosed");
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

		@Override
		public void msgMicInvite(MsgBeanMic msg) {
			// The invitation counts only when it targets the local user and either comes from
			// another anchor or comes from this room's anchor while the local user has no player
			// in mPlayers, meaning they are not already on the mic here.
			if (msg != null) {
				/**
				 * 1.被邀者等于当前账号
				 * 2.当前账号是连麦者，则忽略
				 */
				if (msg.beinvitorId == mRoomMsgHandler.getUserId() && ((msg.invitorId == mRoomMsgHandler.getRoomBean().id && !mPlayers.containsKey("" + mRoomMsgHandler.getUserId())) || msg.invitorId != mRoomMsgHandler.getRoomBean().id)) {// 被邀请，并且不是自己在连麦
					// If an earlier invitation is still on screen, as banner or dialog, it is
					// refused first with the old bean before mMsgBeanMic is replaced.
					if ((mMsgBeanMic != null && mVInviteParent.getVisibility() == View.VISIBLE) || (mDialogInvite != null && mDialogInvite.isShowing())) {
						MsgBeanMic msgBeanMicRefuse = mMsgBeanMic;
						micRefuse(msgBeanMicRefuse.invitorId, msgBeanMicRefuse.beinvitorId);
					}

					// The stored bean comes from the handler, not from the event argument, so
					// later accept and refuse calls use the handler's copy.
					mMsgBeanMic = mRoomMsgHandler.getMicInviteBean();
					dismisAllPop();
					String msg1 = getString(R.string.liveroom_mic_invite_msg1);
					String nickName = parseNull(msg.invitorNickname);
					String msg2 = getString(R.string.liveroom_mic_invite_msg2);
					// Only the nickname part is coloured: with msg1 of length 5 and the nickname
					// "Amy", the span covers characters 5 to 8.
					SpannableStringBuilder str = new SpannableStringBuilder((msg1 + nickName + msg2));
					str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)), msg1.length(), (msg1 + nickName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					mVInvitePrompt.setText(str);

					// The invitation banner replaces the top info and both close buttons until it
					// is answered or dismissed.
					mVTopInfo.setVisibility(View.GONE);
					mVClose.setVisibility(View.GONE);
					mVCloseMicing.setVisibility(View.GONE);
					mVInviteParent.setVisibility(View.VISIBLE);
					if (mDialogInvite != null) {
						mDialogInvite.dismiss();
					}
					// Restarts a 30-second timer; when it fires, dismissInvite hides the banner
					// and restores the viewer controls.
					SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
					SWToast.getToast().getHandler().postDelayed(mRunnableRefuse, 30 * 1000);
				}
			}
		}

		@Override
		public void msgMicFail(MsgBeanMic msg) {
			// Only failures with this room's anchor are reported to the user.
			if (msg != null && msg.invitorId == mRoomBean.id) {
				SWToast.getToast().toast("您跟 " + msg.invitorNickname + " 连麦失败，请稍后重试", true);
			}
		}

		// 同意连麦、挂断
		@Override
		public void msgMicChange(List<MsgBeanMic> msgs) {
			// The incoming list is the full current set of mic members, and the players are
			// reconciled against it in steps: confirm or cancel the local user's own entry, remove
			// players not in the list, restore the anchor to full screen, recreate the anchor if
			// no player is left, add players for new members, then fix the z-order. The whole pass
			// is skipped once the live-over window is up.
			if (msgs != null && msgs.size() > 0 && !liveOverIsShowing()) {
				synchronized (mPlayers) {
					// Until the server lists the local user while publishing, mSelfAdd stays
					// false. If the user appears in the list but has no recorder, the server is
					// told to break the mic, because there is nothing to show.
					if (!mSelfAdd) {
						for (MsgBeanMic micBean : msgs) {
							if (micBean.beinvitorId == mRoomMsgHandler.getUserId()) {
								if (mWlRecord == null) {
									LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId(), new VolleyRequest.IVolleyResListener<MicStatusBean>() {

										@Override
										public void onSuccess(MicStatusBean result) {

										}

										@Override
										public void onError() {

										}
									});
								} else {
									mSelfAdd = true;// 标记自己已加入
								}
								break;
							}
						}
					} else {
						// Once the local user is confirmed on the mic, the share group is shown
						// and the second message button hidden.
						mVParentShare.setVisibility(View.VISIBLE);
						iv_msg2.setVisibility(View.GONE);
					}

					// Players whose tag is absent from the list are collected for removal. The
					// anchor's player is never removed here, and the local user's own player only
					// once mSelfAdd was set, so a list that does not yet include a fresh self
					// player leaves it in place.
					Set<String> sets = mPlayers.keySet();
					List<String> tagRemove;// 要移除
					if (sets != null && sets.size() > 0) {
						tagRemove = new ArrayList<String>();
						for (String micId : sets) {
							VideoPlayerLiveRoom player = mPlayers.get(micId);
							boolean flagHas = false;
							for (MsgBeanMic micBean : msgs) {
								if (("" + micBean.beinvitorId).equals(player.getTag())) {
									flagHas = true;
									break;
								}
							}
							if (!flagHas && !("" + mRoomMsgHandler.getRoomBean().id).equals(micId)) {// 主播的播放器不移除
								if (("" + mRoomMsgHandler.getUserId()).equals(micId)) {// 自己标记移除
									if (mSelfAdd) {
										mSelfAdd = false;
										tagRemove.add(player.getTag());
									}
								} else {
									tagRemove.add(player.getTag());
								}
							}
						}

						destroyPlayers(tagRemove);
					}

					// If the full-screen player was just removed, the anchor's player takes the
					// whole area again and becomes mTagCur.
					sets = mPlayers.keySet();
					if (sets != null) {
						if (!sets.contains(mTagCur) && sets.contains("" + mRoomMsgHandler.getRoomBean().id)) {
							RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							mPlayers.get("" + mRoomMsgHandler.getRoomBean().id).mVRoot.setLayoutParams(rlp);
							mTagCur = "" + mRoomMsgHandler.getRoomBean().id;
							mPlayers.get(mTagCur).enterFullScreen();
						}

						// With exactly one small window left, it is moved to the lower slot, at
						// the base vertical margin.
						if (sets.size() == 2) {
							for (String playerMark : sets) {
								if (!mTagCur.equals(mPlayers.get(playerMark).getTag())) {
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayers.get(playerMark).mVRoot.getLayoutParams();
									params.bottomMargin = mPlayerVerticalMargin;
									mPlayers.get(playerMark).mVRoot.setLayoutParams(params);
									break;
								}
							}
						}
					}

					// Recovery case: with no players at all, the anchor's player is rebuilt from
					// the anchor's entry in the list and made full screen.
					if (mPlayers.size() == 0) {
						for (MsgBeanMic micBean : msgs) {
							if (micBean.beinvitorId == mRoomMsgHandler.getRoomBean().id) {// 第一个播放器，主播
								VideoPlayerLiveRoom player = new VideoPlayerLiveRoom((Activity) mContext, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
								mTagCur = "" + mRoomBean.id;
								player.setTag("" + mRoomBean.id);
								player.setTagObj(mRoomBean);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
								lp.addRule(RelativeLayout.CENTER_IN_PARENT);
								addViewPlayer(player.mVRoot, lp);
								player.mVRoot.setClickable(false);
								player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
								player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
								player.mVFullScreen.setVisibility(View.GONE);
								player.mVStroke.setSelected(false);
								player.mVtxt.setText(mRoomMsgHandler.getRoomBean().anchorName);
								player.mVtxt.setVisibility(View.GONE);
								player.mVtxt.setText("主播");
								ll_room_msg.bringToFront();
								player.setCoverImg(mRoomBean.image);
								player.showCoverImg(true);
								player.showLoading(true);
								mPlayers.put("" + mRoomBean.id, player);
								player.startPlay(micBean.url);
								dismisAllPop();
								break;
							}
						}
					}

					// 播放器
					boolean hasPlayer;
					// Adds a small window for each listed member without a player. Members are
					// matched by comparing beinvitorId with player tags, not map keys.
					for (MsgBeanMic micBean : msgs) {
						hasPlayer = false;
						sets = mPlayers.keySet();
						if (sets != null && sets.size() > 0) {
							for (String key : sets) {
								if (("" + micBean.beinvitorId).equals(mPlayers.get(key).getTag())) {
									hasPlayer = true;
									break;
								}
							}
						}

						if (!hasPlayer) {
							// canAddPlayer caps the room at three players, so once full the
							// remaining entries in this event are not processed.
							if (!canAddPlayer()) {
								break;
							}

							// The local user's own window is created in micAgree, so it is never
							// added from this list.
							if (micBean.beinvitorId != mRoomMsgHandler.getUserId()) {// !自己
								dismisAllPop();
								VideoPlayerLiveRoom player = new VideoPlayerLiveRoom((Activity) mContext, mPlayerListener, false, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
								player.mVtxt.setText(micBean.beinvitorNickname);
								player.mVtxt.setVisibility(View.VISIBLE);
								player.setTag("" + micBean.beinvitorId);
								player.setTagObj(micBean);
								mPlayers.put("" + micBean.beinvitorId, player);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPlayerSmallWidth, mPlayerSmallHeight);
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								lp.bottomMargin = mPlayerVerticalMargin;
								lp.rightMargin = mPlayerHorizontalMargin;
								player.screenType = 1;
								// The size is checked after the put: with the anchor plus one
								// existing small window, the new player is the third and is raised
								// by one small height plus spacing into the upper slot, with
								// screenType 2.
								if (mPlayers.size() == 3) {
									player.screenType = 2;
									lp.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
								}
								addViewPlayer(player.mVRoot, lp);
								player.mVRoot.setClickable(true);
								player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
								player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
								player.mVFullScreen.setVisibility(View.VISIBLE);
								player.mVStroke.setSelected(true);
								player.setCoverImg(micBean.image);
								player.showCoverImg(true);
								player.showLoading(true);
								player.startPlay(micBean.url);
								player.mVRoot.bringToFront();
							}
						}
					}

					// The chat panel is raised first and the small players after it, so small
					// windows stay above the chat while the full-screen player stays behind both.
					sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						ll_room_msg.bringToFront();
						for (String tag : sets) {
							if (!tag.equals(mTagCur)) {// 把全屏以外的都提到前面
								mPlayers.get(tag).mVRoot.setClickable(true);
								mPlayers.get(tag).mVRoot.bringToFront();
								mPlayers.get(tag).mVStroke.setSelected(true);
							}
						}
					}
				}

				// 全屏的播放器
				mPlayers.get(mTagCur).mVRoot.setClickable(false);
				mPlayers.get(mTagCur).mVtxt.setVisibility(View.GONE);
				mPlayers.get(mTagCur).mVFullScreen.setVisibility(View.GONE);
				mPlayers.get(mTagCur).mVStroke.setSelected(false);
                // Raised last so like icons float above every player.
                mDivergeView.bringToFront();
			}
		}

		@Override
		public void msgMicAccept(MsgBeanMic msg) {

		}

		@Override
		public void msgGuestCome(List<MsgBeanGuestCome> msgs, int onLineCount) {
			// Join notices from the local user and from the anchor are not shown in the chat.
			if (msgs != null) {
				onlineCountChange(onLineCount);
				refreshVisitorList();
				for (MsgBeanGuestCome msg : msgs) {
					// 非自己且非主播
					if (msg.userId != mRoomMsgHandler.getUserId() && msg.userId != mRoomMsgHandler.getRoomBean().id) {
						// Consecutive join notices collapse: if the last chat entry is already a
						// join notice it is replaced, and the new-message count rises only when a
						// non-join entry was last. An empty list adds the notice without raising
						// the count.
						if (mListPublic != null && mListPublic.size() > 0) {
							int lastPo = mListPublic.size() - 1;
							SendObj sendObj = mListPublic.get(lastPo);
							if (sendObj instanceof MsgBeanGuestCome) {// 最后一条是用户进入,替换了,不要算提升了
								mListPublic.remove(lastPo);
							} else {
								msgRefreshCount(1);// 公屏数量加1
							}
						}
						setResCome(msg);
						mListPublic.add(msg);
						msgRefresh();
					}
				}
			}
		}

		@Override
		public void msgGift(List<MsgBeanGift> msgs, int onlineCount) {
			onlineCountChange(onlineCount);
			if (msgs != null && msgs.size() > 0) {
	
				for (MsgBeanGift msgGiftBean : msgs) {

					// Each gift becomes a PushShowBean with msgType 1 and goes to the chat list,
					// the push list and the GiftController queue. checkPushShowBean then starts or
					// extends an animation for it.
					PushShowBean pushShowBean = ShowDataUtils.convertMsgGiftBean(msgGiftBean);
					if (pushShowBean != null) {
						pushShowBean.msgType = 1;
						mListPublic.add(pushShowBean);
						mListPushShow.add(pushShowBean);
						GiftController.getInstance().addGiftItem(pushShowBean);
						int giftValue = msgGiftBean.giftValue;
						checkPushShowBean();
					}

				}
				setGiftValueTotal();
				msgRefresh();
				msgRefreshCount(msgs.size());
			}
		}

		@Override
		public void msgKickOut(GeneralBean msgBeanKickOut) {
			// Being kicked out runs the same close path as the close button, including the mic
			// break when publishing.
			close();
			if (msgBeanKickOut != null) {
				SWToast.getToast().toast(R.string.st_hmm_text4314, false);
			}
		}

		@Override
		public void msgFoucs(MsgBeanChat msgBeanChat) {
			if (msgBeanChat != null) {
				mListPublic.add(msgBeanChat);
				msgRefresh();
				msgRefreshCount(1);
			}
		}

		@Override
		public void msgBeClosedWatchCount(long watchCount) {
			// The room was closed by its owner: all players are destroyed and the live-over window
			// shows the watch count.
			liveOver1(watchCount);
		}

		@Override
		public void msgStutUpAll(MsgBeanChat msgBeanChat, boolean isStutUp) {
			if (msgBeanChat != null) {
				mListPublic.add(msgBeanChat);
				msgRefresh();
				msgRefreshCount(1);
			}
			// isTalk decides whether the chat buttons open the input. When the room-wide mute is
			// lifted, chat opens only if FieldControlled.isShowMore() allows it; the subclass gets
			// the final state.
			if (isStutUp) {
				mVMsg.setImageResource(R.drawable.ic_zhibojian_chat);
				isTalk = true;
			} else {
				if (FieldControlled.isShowMore()) {
					isTalk = true;
					mVMsg.setImageResource(R.drawable.ic_zhibojian_chat);
				} else {
					isTalk = false;
					mVMsg.setImageResource(R.drawable.ic_zhibojian_chat_cloose);
				}
			}
			msgStutUpAllStatus(isTalk);
		}

		@Override
		public void msgDeleteStutUpAndKickOut(MsgBeanChat msgBeanChat, long userId) {
			deleteStutUpAndKickOutMsg(msgBeanChat, userId);
		}

		@Override
		public void adminChange(int setadmin) {
			adminChangeHint(setadmin);
		}

		@Override
		public void openEvelope(RedEvelopeBean redEvelopeBean, boolean sendAnthor) {
			// The red-envelope window opens only when the envelope is not for the anchor; the
			// envelope also appears as a chat entry.
			if (!sendAnthor) {
				openRedEvelope(redEvelopeBean);
			}
			if (redEvelopeBean != null) {
				mListPublic.add(redEvelopeBean);
				msgRefresh();
				msgRefreshCount(1);
			}
		}

		@Override
		public void redEvelopeSnag(RedEvelopeSnagBean redEvelopeSnagBean) {
			if (redEvelopeSnagBean != null) {
				mListPublic.add(redEvelopeSnagBean);
				msgRefresh();
				msgRefreshCount(1);
			}
		}

		@Override
		public void refreshEarnings() {
			setGiftValueTotal();
		}

		// Refreshes the revenue figure only after refreshTotalSells has created refreshDataView
		// and the ticket count view exists.
		private void setGiftValueTotal() {
			if (mVTxtTicketCount != null) {
				if (refreshDataView != null) {
					refreshDataView.refresh();
				}
			}
		}

		@Override
		public void connect(boolean connected, int second) {
			// On reconnect the counters and follow button are resynced from the handler's
			// RoomBean.
			if (connected) {
				onlineCountChange(mRoomMsgHandler.getRoomBean().onlineCount);
				checkAchor();
			} else {
				// Example: a 12-second outage two minutes after the last prompt shows the dialog;
				// another outage 30 seconds later does not.
				if (second > NET_BROKEN_PROMPT_MIN && System.currentTimeMillis() - mUtcMsNetBrokenPrompt > NET_BROKEN_PROMPT_UTC) {
					mUtcMsNetBrokenPrompt = System.currentTimeMillis();
					DialogUtils.showTipDialogOneButtonNoTitleNoCancelable(mContext, getString(R.string.weilive_net_broken), getString(R.string.weilive_confirm), new TipDialogOneButton.OnConfirmListener() {
						@Override
						public void onConfirm(Dialog paramDialog) {
						}
					});
				}
			}
		}

		@Override
		public void msgPushGift(GiftBean giftBean) {
			// Pushed gifts only animate; unlike invest and film pushes they add nothing to the
			// chat list.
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
				investBean.msgType = 1;
				mListPublic.add(investBean);
				msgRefresh();
				msgRefreshCount(1);
			}
		}

		@Override
		public void msgPushFilm(FilmBean filmBean) {
			if (filmBean != null) {
				mListPushShow.add(filmBean);
				checkPushShowBean();
				filmBean.msgType = 1;
				mListPublic.add(filmBean);
				msgRefresh();
				msgRefreshCount(1);
				setGiftValueTotal();
			}

		}

		// 离开
		@Override
		public void msgUserLeave(GeneralBean bean) {
			// msgType 2 marks a system notice in the chat; the anchor is named by a fixed label,
			// other users by nickname.
			MsgBeanChat msg = new MsgBeanChat();
			msg.msgType = 2;
			if (bean.userId == mRoomMsgHandler.getRoomBean().id) {
				msg.content = getString(R.string.liveroom_user_leave, "主播");
			} else {
				msg.content = getString(R.string.liveroom_user_leave, bean.nickname);
			}

			mListPublic.add(msg);
			msgRefresh();
			msgRefreshCount(1);
		}

		// 回来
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
			msgRefreshCount(1);
		}
	};

	/**
	 * Timer for like animations from other users, created lazily in msgZan and cancelled in exit.
	 */
	private Timer mTimerZan = null;
    private  Random mRandom = new Random();

	/**
	 * Closes every pop-up window the subclass owns, so a new overlay or teardown starts from a
	 * clear screen.
	 */
	private void dismisAllPop() {
		dissmissMicListPop();
		dissmissContriButionPopWindow();
		dismissVisitorPopWindow();
		dismissInput();
		dismissCameraPopWindow();
		dismissLiveRoomMorePopWindow();
		dismissInvistPopWindow();
		disMissGiftPopWindow();
		dismissLiveOverPopWindow();
	}

	/**
	 * Leaves the room connection and hides all live controls except the close button, then hands
	 * the play count to the subclass's live-over window. It does not clear mRunning, so the
	 * live-over buttons still work.
	 */
	private void liveOver(long playCount) {
		if (mRoomMsgHandler != null) {
			mRoomMsgHandler.exitRoom();
		}

		dismisAllPop();
		micListShowOtherGone(true);
		mVTicketCountParent.setVisibility(View.GONE);
		mVParentShare.setVisibility(View.GONE);
		mVParent1.setVisibility(View.GONE);
		mVParent2.setVisibility(View.GONE);
		iv_msg2.setVisibility(View.GONE);
		mVClose.setVisibility(View.VISIBLE);
		mVCloseMicing.setVisibility(View.GONE);
		mVCloseParent.setVisibility(View.GONE);

		showLiveOverPopWindow(playCount);
	}

	protected abstract void msgRefreshCount(int count);

	/**
	 * Built once and reused; confirming runs close with mEnter2NewMic cleared so no other room is
	 * opened afterwards.
	 */
	private void showCloseDialog() {
		if (mDialogClose == null) {
			mDialogClose = DialogPromptWhite.create(mContext, getString(R.string.weilive_close_title), getString(R.string.weilive_close_msg), new DialogPromptWhite.DialogClickListener() {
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

	private void dismissAllDialog() {
		if (mDialogBalance != null) {
			mDialogBalance.dismiss();
		}
		if (mDialogClose != null) {
			mDialogClose.dismiss();
		}
		if (mDialogInvite != null) {
			mDialogInvite.dismiss();
		}
		if (mDialogNetBroken != null) {
			mDialogNetBroken.dismiss();
		}
	}

	/**
	 * Tags are copied under the lock first because destroyPlayers removes entries from the same
	 * map. destroyPlayers also stops the local recorder when the user's own player is among them.
	 */
	private void liveOver1(final long playCount) {
		List<String> tagRemove = new ArrayList<String>();
		synchronized (mPlayers) {
			Set<String> sets = mPlayers.keySet();
			if (sets != null && sets.size() > 0) {
				for (String tag : sets) {
					tagRemove.add(mPlayers.get(tag).getTag());
				}
			}
		}
		destroyPlayers(tagRemove);
		liveOver(playCount);
	}

	/**
	 * Runs on mTimerZan's thread and floats one like icon picked at random; mRunning is checked
	 * because a task may fire while the activity is being torn down.
	 */
	private class ZanTimerTask extends TimerTask {
		private int number = 1;

		public ZanTimerTask(int number) {
			super();
			if (number > 1) {
				this.number = number;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (mRunning) {
				checkZanInit();
				int count = mListZanZmp.size();
				if (count != 0) {
					// The random index is passed as the diverge object; Provider turns it back
					// into the bitmap at that index.
					Object[] colors = {mRandomZan.nextInt(count)};
					mDivergeView.setDiverges(colors);
					mDivergeView.start();
				}
			}
		}
	}

	/**
	 * Needs the anchor's player to be in mPlayers. A room that is not live goes straight to the
	 * live-over window with the handler's play count.
	 */
	private void tryPlay() {
		if (mRoomBean.isLive) {
			mPlayers.get("" + mRoomBean.id).startPlay(mRoomBean.url);
			checkIsFirst();
		} else {
			liveOver(mRoomMsgHandler.getRoomBean().playCount);
		}
	}

	protected abstract void checkIsFirst();

	/**
	 * 获取直播间信息，更新直播间数据并决定是否拉流
	 */
	private void getDetail() {
		// needplay is taken before the bean is replaced: it is true only when the launch bean had
		// no stream URL, in which case onCreate did not start playback and it is done here after
		// the detail arrives.
		RoomDataUtils.getRoomDetail(String.valueOf(mRoomBean.id), new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
			@Override
			public void onSuccess(ShowDetailModelBCS res) {
				if (mRunning) {
					final boolean needplay = TextUtils.isEmpty(mRoomBean.url);
					// With no URL yet, the anchor's player keeps its cover and loading view until
					// playback starts.
					if (res != null && res.result != null) {
						if (TextUtils.isEmpty(mRoomBean.url)) {
							final VideoPlayerLiveRoom player = mPlayers.get("" + mRoomBean.id);
							if (player != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mRunning) {
											player.setCoverImg(mRoomBean.image);
											player.showCoverImg(true);
											player.showLoading(true);
										}
									}
								});
							}
						}
						RoomBean roomBean = ModelUtils.convertToRoomBean(res.result);

						// A room that has stopped broadcasting shows the live-over window, and the
						// rest of the update is skipped.
						if (!roomBean.isLive) {// 没开播就不要播放了
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mRunning && !isFinishing()) {
										liveOver(mRoomMsgHandler.getRoomBean().playCount);
									}
								}
							});
							return;
						}
						// 需要更新的才更新，其他的用IM的
						roomBean.focused = mRoomBean.focused;
						// Fields kept current by the room connection (follow state, online count,
						// admin and mute timing) are copied from the old bean so the server detail
						// does not overwrite fresher values.
						roomBean.onlineCount = mRoomBean.onlineCount;
						roomBean.admin = mRoomBean.admin;
						roomBean.userShutupRestTime = mRoomBean.userShutupRestTime;
						roomBean.userShutupDuration = mRoomBean.userShutupDuration;
						roomBean.userShutupUtc = mRoomBean.userShutupUtc;
						mRoomBean = roomBean;
						// The handler gets the same new bean, so later reads through getRoomBean
						// see the updated detail.
						mRoomMsgHandler.setRoomBean(mRoomBean);
						// A non-empty acId other than "0" selects showInvest(true), any other
						// value showInvest(false).
						if (mRoomBean.acId != null && !"0".equals(mRoomBean.acId) ) {// 有活动打开投资榜
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mRunning) {
										showInvest(true);
									}
								}
							});
						} else {// 关闭投资榜
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mRunning) {
										showInvest(false);
									}
								}
							});
						}
					}
					if (mRunning) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkAchor();
								showOnLineCount();
								// Playback and revenue polling start here only when onCreate had
								// no URL to play.
								if (needplay) {
									tryPlay();
									refreshTotalSells();
								}
							}
						});
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Created together on the first like by checkZanInit and shared by zan, ZanTimerTask and
	 * Provider.
	 */
	private Random mRandomZan = null;
	private List<Bitmap> mListZanZmp = null;

	/**
	 * Loads the six like icons once. The end point is the top centre of the diverge view measured
	 * at the first like, so it reflects the view's width at that moment.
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
			mListZanZmp.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hengping_dianzan6, null)).getBitmap());
			mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
			mDivergeView.setDivergeViewProvider(new Provider());
		}
	}

	@Override
	public void finish() {
		exit();
		EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list"));
		EventBus.getDefault().post(new EventAction(null, "e_message_refresh_show_list_attention"));
		super.finish();
	}

	private void refreshMics() {
		checkMicList();
	}

	protected int chartWidth = 0;
	protected int chartHeight = 0;

	/**
	 * Maps null and the literal text "null" to an empty string, so parseNull("null") is "" and
	 * parseNull("Amy") is "Amy".
	 */
	public static String parseNull(String str) {
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	/**
	 * True while the chat input may be opened; set from the room-wide mute events.
	 */
	protected boolean isTalk = true;
	protected boolean chartIsLarge = false;

	/**
	 * 点击小窗播放器，显示对应用户信息
	 */
	private View.OnClickListener mOnClickListenerPlayer2 = new View.OnClickListener() {
		// Tags hold user id strings, so the parse only fails for an unexpected tag, which is
		// caught. Tapping the full-screen player does nothing. The anchor's name comes from the
		// handler; other names are read from the player's label.
		@Override
		public void onClick(View v) {
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag())) {
					return;
				} else {
					try {
						long userid = Long.parseLong((String) v.getTag());
						RoomBean roomBean = new RoomBean();
						roomBean.id = userid;
						roomBean.head = Urls.getBCSHeaderUrl("" + userid);
						if (userid == mRoomMsgHandler.getRoomBean().id) {
							roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
						} else {
							VideoPlayerLiveRoom player = mPlayers.get(v.getTag());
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
	 * 切换播放器
	 */
	private View.OnClickListener mOnClickListenerPlayer = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Swaps the tapped small window with the current full-screen player: the tapped one
			// takes full-size params and the old one takes the tapped window's size and slot.
			synchronized (mPlayers) {
				if (mTagCur.equals(v.getTag())) {
					return;
				} else {
					RelativeLayout.LayoutParams lp_root = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Only logs which slot was tapped, using 1.5 times the base vertical margin as
					// the split.
					if (lp_root.bottomMargin > mPlayerVerticalMargin * 3 / 2) {
						Log.i(TAG, "player switch, click top");
					} else {
						Log.i(TAG, "player switch, click bottom");
					}
					VideoPlayerLiveRoom playerClick = mPlayers.get(v.getTag());
					VideoPlayerLiveRoom playerCur = mPlayers.get(mTagCur);
					VideoPlayerLiveRoom playerOther = null;
					// The old full-screen player inherits the tapped window's slot type, and the
					// tapped one becomes type 0.
					playerCur.screenType = playerClick.screenType;
					playerClick.screenType = 0;

					RelativeLayout.LayoutParams rlp_big = (RelativeLayout.LayoutParams) playerCur.mVRoot.getLayoutParams();
					RelativeLayout.LayoutParams rlp_small = (RelativeLayout.LayoutParams) playerClick.mVRoot.getLayoutParams();

					// The third player, if any, is found so it can be raised again after the swap
					// and stay visible above the chat.
					Set<String> sets = mPlayers.keySet();
					if (sets != null && sets.size() > 0) {
						for (String tag : sets) {
							if (!mTagCur.equals(tag)) {
								if (!v.getTag().equals(tag)) {
									playerOther = mPlayers.get(tag);
									break;
								}
							}
						}
					}

					RelativeLayout.LayoutParams clickFullRlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					clickFullRlp.bottomMargin = rlp_big.bottomMargin;
					clickFullRlp.rightMargin = rlp_big.rightMargin;
					clickFullRlp.addRule(RelativeLayout.CENTER_IN_PARENT);

					RelativeLayout.LayoutParams curNoFullRlp = new RelativeLayout.LayoutParams(rlp_small.width, rlp_small.height);
					curNoFullRlp.bottomMargin = mPlayerVerticalMargin;
					// The slot is kept: with density 2 (base margin 100 px, spacing 8 px) and a
					// small height of 300 px, an upper window has margin 408 > 308 and stays high,
					// while a lower window has 100 and stays low.
					if (rlp_small.bottomMargin > mPlayerSmallHeight + mPlayerSpacing) {
						curNoFullRlp.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
					}
					curNoFullRlp.rightMargin = rlp_small.rightMargin;
					curNoFullRlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					curNoFullRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					playerClick.mVRoot.setLayoutParams(clickFullRlp);
					playerCur.mVRoot.setLayoutParams(curNoFullRlp);

					playerClick.enterFullScreen();
					playerCur.exitFullScreen();

					ll_room_msg.bringToFront();
					playerCur.mVRoot.bringToFront();
					if (playerOther != null) {
						playerOther.mVRoot.bringToFront();
					}
					playerClick.mVRoot.setClickable(false);
					playerCur.mVRoot.setClickable(true);
					playerClick.mVtxt.setVisibility(View.GONE);
					playerCur.mVtxt.setVisibility(View.VISIBLE);
					playerClick.mVFullScreen.setVisibility(View.GONE);
					playerClick.mVStroke.setSelected(false);
					playerCur.mVFullScreen.setVisibility(View.VISIBLE);
					playerCur.mVStroke.setSelected(true);

					// Updated last, after all views reflect the new layout.
					mTagCur = playerClick.getTag();

					mDivergeView.bringToFront();
				}
			}
		}
	};

	/**
	 * True while a replay is playing; phone ringing and idle events then leave the live players
	 * alone.
	 */
	private boolean mPlayingVod = false;

	private class Provider implements DivergeView.DivergeViewProvider {

		@Override
		public Bitmap getBitmap(Object obj) {
			// Falls back to the first like icon when the index is out of range, the list is not
			// yet built, or teardown has started.
			int position = (Integer) obj;
			Bitmap bitmap;
			bitmap = mRunning && mListZanZmp != null && position < mListZanZmp.size() ? mListZanZmp.get(position) : ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable
					.ic_hengping_dianzan1, null)).getBitmap();
			return bitmap;
		}
	}

	protected int mCurrentOnlineCount = 0;

	/**
	 * gone hides both control bars and the close area. Otherwise the bar is picked by mWlRecord:
	 * mVParent1 with the normal close button for viewers, mVParent2 with the on-mic close button
	 * while publishing. The invest button follows isShowInvest.
	 */
	protected void micListShowOtherGone(boolean gone) {
		if (gone) {
			mVCloseParent.setVisibility(View.GONE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		} else {
			if (mWlRecord == null) {
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else {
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
	 * Same bar selection as micListShowOtherGone, except the close area stays visible when the
	 * bars are hidden.
	 */
	private void onLineListShowOtherGone(boolean gone) {
		if (gone) {
			mVCloseParent.setVisibility(View.VISIBLE);
			mVParent1.setVisibility(View.GONE);
			mVParent2.setVisibility(View.GONE);
		} else {
			mVCloseParent.setVisibility(View.VISIBLE);
			if (mWlRecord == null) {
				mVClose.setVisibility(View.VISIBLE);
				mVCloseMicing.setVisibility(View.GONE);
				mVParent1.setVisibility(View.VISIBLE);
				mVParent2.setVisibility(View.GONE);
			} else {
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
	 * While publishing, the mic must be released on the server first: a progress dialog blocks
	 * input and micBreak later runs exit, finish and enterNewRoom2Mic. Otherwise the steps run at
	 * once, finishing before a new room may be started.
	 */
	protected void close() {
		if (mWlRecord != null) {
			if (mLoadingClosing == null) {
				mLoadingClosing = DialogProgress.create(mContext, "正在断开连麦", false, false, 0, null);
				mLoadingClosing.setCancelable(false);
				mLoadingClosing.setCanceledOnTouchOutside(false);
			}
			mLoadingClosing.show();
			micBreak(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());
		} else {
			exit();
			finish();
			enterNewRoom2Mic();
		}
	}

	/**
	 * Runs only after the user accepted another anchor's invitation. It opens that anchor's room
	 * with the invitation attached, and the new room accepts it in enterRoom(true) because
	 * mInited2Mic is set from the MICBEAN extra. The invitation's portrait flag picks the
	 * orientation extra.
	 */
	private void enterNewRoom2Mic() {
		if (mEnter2NewMic && mMsgBeanMic != null) {
			RoomBean roomBean = new RoomBean();
			roomBean.id = mMsgBeanMic.invitorId;
			roomBean.anchorName = mMsgBeanMic.invitorNickname;
			roomBean.image = mMsgBeanMic.image;
			Intent intent = null;
			if (mMsgBeanMic.portrait) {
				intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.putExtra(ROOMBEAN, roomBean);
				intent.putExtra(MICBEAN, mMsgBeanMic);
				intent.putExtra(ORIENTATION_PARAM, OrientationType.PORTRAIT);
			} else {
				intent = new Intent(mContext, ActivityLiveRoom.class);
				intent.putExtra(ROOMBEAN, roomBean);
				intent.putExtra(MICBEAN, mMsgBeanMic);
				intent.putExtra(ORIENTATION_PARAM, OrientationType.LANDSCAPE);
			}
			startActivity(intent);
		}
	}

	public abstract void deleteStutUpAndKickOutMsg(MsgBeanChat msgBeanChat, long userId);

	/**
	 * 改变直播间管理员消息提示
	 */
	protected abstract void adminChangeHint(int setadmin);

	/**
	 * The right button opens the recharge screen; the left button only closes the dialog.
	 */
	private void showBalancePopWindow() {
		DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.liveroom_danmu_fail_balance_not_enough), getString(R.string.st_hmm_text4259), getString(R.string.st_confirm),
				new TipDialog.OnDialogBtnClickListener() {

					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						JumpMethod.jumpToRechargeStar(mContext);
					}

					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {
					}
				});

	}

	/**
	 * Shown when the invitation comes from another room's anchor. Accepting sets mEnter2NewMic and
	 * closes this room so the inviter's room opens; declining refuses the invitation and keeps the
	 * current state.
	 */
	private void showInviteDialog() {
		DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.weilive_invite_other_msg), getString(R.string.st_hmm_text4259), getString(R.string.liveroom_invite_agree),
				new TipDialog.OnDialogBtnClickListener() {

					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						// 同意新连麦
						mEnter2NewMic = true;
						close();
					}

					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {
						// 拒绝新连麦，继续当前连麦
						micAgree(false);
					}
				});
	}

	/**
	 * Confirmation for the live-close icon; only the right button sends the end-live request.
	 */
	private void showDialog() {
		DialogUtils.showTipDialogNoTitle(mContext, getString(R.string.st_hmm_text4340), getString(R.string.st_hmm_text4259), getString(R.string.st_confirm), new TipDialog.OnDialogBtnClickListener() {
			@Override
			public void onRightBtnClicked(TipDialog paramTipDialog) {
				userLiveEnd();
			}

			@Override
			public void onLeftBtnClicked(TipDialog paramTipDialog) {

			}
		});
	}

	private void userLiveEnd() {
		ShowDataUtilsVolley.userLiveEnd(mRoomBean.id, mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onError() {

			}

			@Override
			public void onSuccess(BaseResultSZ o) {
				// The result is shown only while the screen is still open; retcode 0 picks the
				// success message.
				if (!isFinishing()) {
					if (o != null && o.retcode == 0) {
						com.telnozo.starfactory.utils.T.show(mContext, getString(R.string.st_hmm_text4312));
					} else {
						com.telnozo.starfactory.utils.T.show(mContext, getString(R.string.st_hmm_text4313));
					}
				}
			}
		});

	}

	/**
	 * The link is the init parameter "liveshare" followed by "?" and the room id, so base B and id
	 * 42 give "B?42". Without a room name the title is the anchor name plus a suffix string.
	 */
	private void share() {
		if (mRoomBean != null) {
			String url = InitParam.getInstance().loadInitParamsValue("liveshare");
			url = url + "?" + mRoomBean.id;
			String shareimg = mRoomBean.image;
			String sharecontent = getString(R.string.st_hmm_text4309, mRoomBean.anchorName);
			String sharetitle;
			if (TextUtils.isEmpty(mRoomBean.roomName)) {
				String hint = mContext.getString(R.string.st_hmm_text4156);
				sharetitle = mRoomBean.anchorName + hint;
			} else {
				sharetitle = mRoomBean.roomName;
			}
			String content = getString(R.string.st_hmm_text4307, mRoomBean.anchorName, sharetitle);
			ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg, url);
			shareLogic.sinaContent = content;
			shareLogic.startShare();
		}
	}

	/**
	 * All player views go into mVRelToAdd; null views or params are ignored.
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

	@SuppressWarnings("deprecation")
	private void exit() {
		Tools.setMicSpeakerOnOff(this, false);
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		// mRunning makes the teardown run once, though finish, onDestroy, micBreak and the close
		// buttons all call exit. Only the speaker switch and the audio mode run on every call.
		if (mRunning) {
			if (mWlRecord != null) {
				mWlRecord.destroy();
				mWlRecord = null;
			}
			// A pending invitation is refused while mRunning is still true, then the flag is
			// cleared before the rest of teardown.
			if (mVInviteParent != null && mVInviteParent.getVisibility() == View.VISIBLE) {
				micAgree(false);
			}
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
			AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Leaves the microphone unmuted for whatever uses audio next.
			audioMgr.setMicrophoneMute(false);

			// Players are destroyed but stay in the map and in the layout until the activity goes
			// away.
			synchronized (mPlayers) {
				Set<String> sets = mPlayers.keySet();
				if (sets != null && sets.size() > 0) {
					for (String tag : sets) {
						mPlayers.get(tag).onDestroy();
					}
				}
			}

			// The gift queue is held by a singleton, so it is cleared to stop this room's gifts
			// from showing in the next room.
			GiftController.getInstance().clearGift();

			if (mGiftAnim1 != null) {
				mGiftAnim1.ondestory();
			}

			if (mGiftAnim2 != null) {
				mGiftAnim2.ondestory();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Revenue polling pauses with the screen and resumes in onResume.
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
		// The speaker is turned on whenever the screen returns and turned off in exit.
		Tools.setMicSpeakerOnOff(this, true);
	}

	@Override
	protected void onDestroy() {
		// exit has usually already run from finish; the repeat call only resets the audio routing.
		// Unregistering matches the register at the start of onCreate.
		exit();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Every online-count change is funnelled to the subclass's showOnLineCount.
	 */
	private void onlineCountChange(int onLineCount) {
		showOnLineCount();
	}

	public abstract void showOnLineCount();

	/**
	 * Rechecks whether the follow button should show for the current anchor.
	 */
	public void checkAchor() {
		checkFocus();
	}

	/**
	 * Synchronized so trimming and notifying from different callbacks do not interleave. When the
	 * list passes MSG_MAX_COUNT, only the entries at positions size-9 through size-1 are kept:
	 * with 2001 entries, indexes 1992 to 2000 survive. Then the chat is made opaque again and the
	 * subclass scrolls it.
	 */
	protected synchronized void msgRefresh() {
		if (mListPublic.size() > MSG_MAX_COUNT) {
			List<SendObj> tmpList = new ArrayList<SendObj>();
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

	protected abstract void setListSelection();

	/**
	 * Throttled to once per 100 ms. The list is set opaque at once and again 200 ms later, which
	 * overrides a fade animation still running. mAlphaNeedDown is false during the update and true
	 * after, so the timer's five-second countdown restarts from mUtcMsLastAlphaUp.
	 */
	private void refreshAlpha() {
		if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 100) {// 节流
			mAlphaNeedDown = false;
			mUtcMsLastAlphaUp = System.currentTimeMillis();
			if (mAlphaDowning) {
				mAlphaDowning = false;
				mVLstChat.clearAnimation();
				mVLstChat.setAlpha(1.0f);
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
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
	 * Called from the timer thread, so the animation is started on the UI thread; mAlphaDowning
	 * tells the next refreshAlpha that the list must be restored.
	 */
	private void alphaDown() {
		mAlphaNeedDown = false;
		mAlphaDowning = true;
		runOnUiThread(new Runnable() {
			public void run() {
				mVLstChat.startAnimation(mAnimationDown);
			}
		});
	}

	/**
	 * Gives private chat messages a transparent background and the two normal text colours.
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

	/**
	 * Applies the join-notice styling to a batch of guest-arrival messages.
	 */
	private void setColorsGuestCome(List<MsgBeanGuestCome> msgs) {
		if (msgs != null && msgs.size() > 0) {
			for (MsgBeanGuestCome msg : msgs) {
				setResCome(msg);
			}
		}
	}

	/**
	 * res holds the background, first text colour and second text colour, in that order.
	 */
	private void setRes(SendObj msg, int[] res) {
		msg.bgResId = res[0];
		msg.textcolorResId1 = res[1];
		msg.textcolorResId2 = res[2];
	}

	// 聊天
	private void setResPublic(MsgBeanChat msg) {
		if (msg != null) {
			int[] res = {R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1001};
			setRes(msg, res);
		}
	}

	// 用户进入
	private void setResCome(MsgBeanGuestCome msg) {
		if (msg != null) {
			int[] res = {R.drawable.transparent, R.color.msg_text_color_1000, R.color.msg_text_color_1003};
			setRes(msg, res);
		}
	}

	/**
	 * Each tag must be a key of mPlayers. For the local user's own tag the recorder is stopped,
	 * the handler told the user left the mic, and the viewer controls restored before the player
	 * is destroyed and its view removed.
	 */
	private void destroyPlayers(List<String> tagRemove) {
		if (tagRemove != null && tagRemove.size() > 0) {
			synchronized (mPlayers) {
				for (String tag : tagRemove) {
					if (("" + mRoomMsgHandler.getUserId()).equals(tag)) {// 自己结束连麦
						if (mWlRecord != null) {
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

	/**
	 * The follow button shows only when the viewer is not the anchor and has not yet followed.
	 */
	protected void checkFocus() {
		mVFocus.setVisibility(mRoomBean.id != mRoomMsgHandler.getUserId() && !mRoomMsgHandler.getRoomBean().focused ? View.VISIBLE : View.GONE);
	}

	protected TextView tv_room_good_count;

	protected TextView tv_room_play_time;
	/**
	 * True once the server's mic list has confirmed the local user while publishing; from then on
	 * the server list decides when the user's own player is removed.
	 */
	private boolean mSelfAdd = false;

	private View mVRootCtrl = null;

	private View mVCloseParent = null;
	private View mVTicketCountParent = null;

    /**
     * 正在连麦
     */
	private View mVCloseMicing = null;

	private View mVParentShare = null;
	private View mVClose = null;

    /**
     * 实时营收
     */
	protected TextView mVTxtTicketCount = null;

	private View mVParent1 = null;

	private View mVParent2 = null;
	private View mVCamera = null;
	private View mVMore = null;
	private ImageView mVMsg = null;
	private ImageView iv_msg2;
	protected ImageView iv_live_speak;

	private View mVShowCtrl = null;
	private View mVMicJoin1 = null;
	private View mVGift2 = null;
	private View mVInvest = null;
	private View mVZan = null;
	private View mVFocus = null;
	private View mVGift = null;
	private View mVTopInfo = null;

	// invite
	private View mVInviteParent = null;
	private View mVInviteAgree = null;
	private View mVInviteRefuse = null;
	private TextView mVInvitePrompt = null;

	private ImageView mVImgHead = null;
	private TextView mVTxtNickName = null;
	protected TextView mVTxtCounts = null;
	private ImageView iv_msg_point;
	private ImageView iv_msg_point2;

	protected TextView tv_room_unread = null;
	private RelativeLayout mVRelToAdd = null;

	private View mVShare = null;
	private DivergeView mDivergeView = null;
	protected MsgListView mVLstChat = null;

	private boolean isShowInvest = false;// 是否显示投资按钮

	/**
	 * Time of the last local like; taps closer than 220 ms take the burst branch in zan.
	 */
	private long mUtcMsZan = 0l;

	/**
	 * 显示控制栏
	 */
	private void showCtrl() {
		mVShowCtrl.setVisibility(View.GONE);
		Log.i(TAG, "showCtrl, " + (mVRootCtrl.getVisibility() == View.GONE));
		if (mVRootCtrl.getVisibility() == View.GONE) {
			mVRootCtrl.setVisibility(View.INVISIBLE);
			mVRootCtrl.startAnimation(mAnimationCtrlShow);
		} else {
			scaleChartList(true);
		}
	}

	protected abstract void scaleChartList(boolean isLarge);

	/**
	 * The slide-out listener hides the controls and shows the small show-controls button when it
	 * ends.
	 */
	private void goneCtrl() {
		Log.i(TAG, "goneCtrl, " + (mVRootCtrl.getVisibility() == View.VISIBLE));
		if (mVRootCtrl.getVisibility() == View.VISIBLE) {
			mVRootCtrl.startAnimation(mAnimationCtrlGone);
		}
	}

	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicks arriving after exit are ignored.
			if (mRunning) {
				switch (v.getId()) {
				case R.id.ticket_count_parent: {
					showContriButionPopWindow();
					micListShowOtherGone(true);
					break;
				}
				case R.id.gift:
				case R.id.gift2: {
					showGiftPopWindow();
					micListShowOtherGone(true);
					break;
				}
				case R.id.mirror: {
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
				}
				case R.id.more: {
					showLiveRoomMorePopWindow();
					break;
				}
				case R.id.head: {
					showVisitorPopWindow(mRoomMsgHandler.getRoomBean());
					break;
				}
				case R.id.tv_room_unread: {
					msgRead();
					break;
				}
				case R.id.focus_icon: {
					// Id 0 is the not-logged-in user set up in onCreate.
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
						break;
					}
					if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.liveroom_focus_self, true);
						break;
					}
					// The follow state and fan count flip locally before the request is sent, and
					// the button hides right away.
					boolean focused = mRoomMsgHandler.getRoomBean().focused;
					if (focused) {
						mRoomBean.fansCount--;
					} else {
						mRoomBean.fansCount++;
					}
					mRoomBean.focused = !focused;
					mRoomMsgHandler.setFocused(mRoomBean.focused);
					mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
					mVFocus.setVisibility(View.GONE);
					if (focused) {
						focusToCancel(mRoomMsgHandler.getUserId(), mRoomBean.id);
					} else {
						focusTo(mRoomMsgHandler.getUserId(), mRoomBean.id);
					}
					break;
				}
				case R.id.iv_live_close: { //直播间关闭按钮
                    showDialog();
                    break;
                }
				case R.id.iv_activityimg: {
					// The activity page opens only when the init config supplied an "activityurl".
					String activityurl = InitParam.getInstance().loadInitParamsValue("activityurl");
					if (!TextUtils.isEmpty(activityurl)) {
						showActivityViewPopWindow(activityurl);
					}
					break;
				}
				case R.id.msg2:
				case R.id.msg: {
					// While the room is muted the input stays closed and a toast explains why.
					if (isTalk) {
						if (0 == mRoomMsgHandler.getUserId()) {
							SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
							break;
						}
						showInput();
					} else {
						DMG.showNoamlToast(getString(R.string.st_hmm_text4354));
					}
					break;
				}
				case R.id.invest: {
					showInvistPopWindow();
					micListShowOtherGone(true);
					break;
				}
				case R.id.mic_join: {
					showMicListPop();
					micListShowOtherGone(true);
					break;
				}
				case R.id.show_ctrl: {
					showCtrl();
					break;
				}
				case R.id.zan: {
					if (0 == mRoomMsgHandler.getUserId()) {
						SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
						break;
					}

					zan();
					// 自己点赞，在此展示。其他人点赞，由消息回调展示
					break;
				}
				case R.id.share: {
					share();
					break;
				}
				case R.id.privateletter: {
					showPrivateLetterPopWindow();
					break;
				}
				case R.id.camera: {
					if (mWlRecord != null) {
						mWlRecord.switchCamera();
						checkCameraParamStatu();
						if (mWlRecord.isCameraFront()) {
							SWToast.getToast().toast(R.string.weilive_camera_front_success, true);
						} else {
							SWToast.getToast().toast(R.string.weilive_camera_back_success, true);
						}
					}
					break;
				}
				case R.id.more2: {
					showCameraPopWindow();
					break;
				}
				case R.id.mic_invite_accept: {
					mVInviteParent.setVisibility(View.GONE);
					// An invitation from another room's anchor needs confirmation because
					// accepting leaves this room; one from this anchor is accepted directly.
					if (mRoomMsgHandler.getMicInviteBean().invitorId != mRoomBean.id) {
						showInviteDialog();
					} else {
						micAgree(true);
					}
					break;
				}
				case R.id.mic_invite_refuse: {
					mVInviteParent.setVisibility(View.GONE);
					micAgree(false);
					break;
				}
				case R.id.close: {
					mEnter2NewMic = false;
					close();
					break;
				}
				case R.id.close_micing: {
					// The button does something only while publishing. The user's entry is removed
					// from the handler's mic list first.
					if (mWlRecord != null) {
						if (mMsgBeanMic != null) {
							UserInfo userInfo = new UserInfo();
							userInfo.id = "" + mMsgBeanMic.beinvitorId;
							mRoomMsgHandler.removeMicing(userInfo);
						}

						synchronized (mPlayers) {
							// If the server never confirmed the user on the mic, teardown is local
							// only: the recorder and own player are removed, the viewer bar
							// returns, and the break leaves the switch before any request is sent.
							if (!mSelfAdd) {
								if (mWlRecord != null) {
									try {
										mWlRecord.destroy();
									} catch (Exception e) {
									}
									mWlRecord = null;
									mRoomMsgHandler.setIsMicing(false);
								}
								VideoPlayerLiveRoom player = mPlayers.get("" + mRoomMsgHandler.getUserId());
								if (player != null) {
									player.onDestroy();
									removeView(player.mVRoot);
									mPlayers.remove("" + mRoomMsgHandler.getUserId());
								}
								mVParent2.setVisibility(View.GONE);
								mVParent1.setVisibility(View.VISIBLE);
								mVParentShare.setVisibility(View.VISIBLE);
								iv_msg2.setVisibility(View.GONE);
								mVClose.setVisibility(View.VISIBLE);
								mVCloseMicing.setVisibility(View.GONE);
								mRoomMsgHandler.setMicConnected(false);
								SWToast.getToast().toast(R.string.liveroom_mic_exit, false);
								break;
							} else {
								// For a confirmed user, the normal close button shows and the
								// server break is requested; the own player is then removed when
								// the next mic list arrives without the user.
								mVClose.setVisibility(View.VISIBLE);
								mVCloseMicing.setVisibility(View.GONE);
							}
						}

						LiveRoomUtil.micBreak(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId(), new VolleyRequest.IVolleyResListener<MicStatusBean>() {
							@Override
							public void onSuccess(MicStatusBean result) {

								// A non-zero retcode while still publishing puts the on-mic close
								// button back so the user can try again.
								if (result != null && result.retcode != 0) {
									if (mRunning && mWlRecord != null) {
										mVClose.setVisibility(View.GONE);
										mVCloseMicing.setVisibility(View.VISIBLE);
										SWToast.getToast().toast(R.string.weilive_mic_break_fail, true);
									}
								}
							}

							@Override
							public void onError() {
							}
						});
					}

					break;
				}
				// exit and finish run first; close then finds mWlRecord null, so it only repeats
				// the exit and finish path.
				case R.id.close_over: {// 直播间结束界面
					mEnter2NewMic = false;
					exit();
					finish();
					close();
					break;
				}
				case R.id.btn_liveover_close: {
					mEnter2NewMic = false;
					exit();
					finish();
					break;
				}
				}
			}

		}
	};

	protected abstract void setPlayTime();

	protected abstract int getLayoutId();

	protected abstract void checkCameraParamStatu();

	protected abstract void showVisitorPopWindow(RoomBean roomBean);

	protected abstract void showGiftPopWindow();

	protected abstract void refreshContriButionData();

	protected abstract void showInput();

	protected abstract void showLiveRoomMorePopWindow();

	protected abstract void showCameraPopWindow();

	protected abstract void showContriButionPopWindow();

	protected abstract void showInvistPopWindow();

	protected abstract void createVisitorList();

	protected abstract void showMicListPop();

	protected abstract void refreshVisitorList();

	protected abstract void checkMicList();

	protected abstract void refreshGiftPopWindow();

	protected abstract void setCameraRecord(WlRecordBeauty wlRecord);

	protected abstract void showPrivateLetterPopWindow2(boolean isShow, RoomBean roomBean);

	protected abstract void showPrivateLetterPopWindow();

	/**
	 * Only errors are handled. The tag is the player itself, and its tagObj is the RoomBean for
	 * players built from the room or a MsgBeanMic for guests, which decides whether the toast
	 * names the anchor or the guest.
	 */
	private SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {
		@Override
		public void onTimeChange(int curPositionMs, int durationMs, Object tag) {
		}

		@Override
		public void onReachEnd(Object tag) {
		}

		@Override
		public void onError(int what, Object tag) {
			final VideoPlayerLiveRoom player = (VideoPlayerLiveRoom) tag;
			if (player != null) {
				Object tagObj = player.getTagObj();
				if (tagObj != null) {
					String nickName = "";
					boolean isMain = false;
					if (tagObj instanceof RoomBean) {
						RoomBean curRoomBean = (RoomBean) tagObj;
						isMain = curRoomBean.id == mRoomBean.id;
						nickName = curRoomBean.anchorName;
					} else if (tagObj instanceof MsgBeanMic) {
						MsgBeanMic msgBeanMic = (MsgBeanMic) tagObj;
						isMain = msgBeanMic.beinvitorId == mRoomBean.id;
						nickName = msgBeanMic.beinvitorNickname;
					}

					if (isMain) {
						SWToast.getToast().toast("播放主播视频失败，请检查您的网络", true);
					} else {
						SWToast.getToast().toast("播放“" + nickName + "”的视频失败，请检查您的网络", true);
					}
				}
			}
		}

		@Override
		public void onBuffering(int percent, Object tag) {
		}

		@Override
		public void onVideoSizeChanged(int width, int height, Object tag) {
		}

		@Override
		public void onStarted(Object tag) {
		}
	};

	private DialogProgress mLoadingClosing = null;

	/**
	 * 检查是否能新增播放器
	 *
	 * @return
	 */
	private boolean canAddPlayer() {
		int count = mPlayers.size();
		boolean flag = true;
		if (count >= 3) {
			flag = false;
			Log.i(TAG, "canAddPlayer, player.size == " + mPlayers.size());
		}
		return flag;
	}

	private Runnable mRunnableRefuse = new Runnable() {
		@Override
		public void run() {
			dismissInvite();
		}
	};

	/**
	 * Cancels the 30-second auto-dismiss and puts back the viewer controls and top info that the
	 * invitation banner replaced.
	 */
	private void dismissInvite() {
		SWToast.getToast().getHandler().removeCallbacks(mRunnableRefuse);
		if (mDialogInvite != null) {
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
	 * 是否同意,
	 *
	 * @param agree
	 */
	private void micAgree(boolean agree) {
		// The banner is removed first in every case, including when mMsgBeanMic is null.
		dismissInvite();
		if (mMsgBeanMic != null) {
			// A full room turns an accept into a refusal with a toast.
			if (agree && !canAddPlayer()) {
				SWToast.getToast().toast(R.string.liveroom_join_max, true);
				micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
			} else {
				if (agree) {
					dismisAllPop();
					// 新增当前播放设备代表的用户
					UserInfo userInfo = new UserInfo();
					userInfo.id = mMsgBeanMic.beinvitorId + "";// 接受邀请ID
					mRoomMsgHandler.addMicing(userInfo);

					// A recorder already running means the user is publishing, so only
					// setCameraRecord and micDown run again.
					if (mWlRecord == null) {// 主播、观众
						final VideoPlayerLiveRoom player = new VideoPlayerLiveRoom((Activity) mContext, mPlayerListener, false, mPlayerSmallWidth, mPlayerSmallHeight, currentOrientation);
						player.mVtxt.setText(mRoomMsgHandler.getUserName());
						player.mVtxt.setVisibility(View.VISIBLE);
						player.setTag("" + mRoomMsgHandler.getUserId());
						player.setTagObj(mRoomBean);
						mPlayers.put("" + mRoomMsgHandler.getUserId(), player);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mPlayerSmallWidth, mPlayerSmallHeight);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						lp.bottomMargin = mPlayerVerticalMargin;
						lp.rightMargin = mPlayerHorizontalMargin;
						player.screenType = 1;
						// Same slot rule as msgMicChange: if the map already held two players, the
						// own window becomes the third and moves to the upper slot.
						if (mPlayers.size() == 3) {
							player.screenType = 2;
							lp.bottomMargin += mPlayerSmallHeight + mPlayerSpacing;
						}
						mVParent1.setVisibility(View.GONE);
						mVParent2.setVisibility(View.VISIBLE);
						mVParentShare.setVisibility(View.GONE);
						iv_msg2.setVisibility(View.VISIBLE);
						mVClose.setVisibility(View.GONE);
						mVCloseMicing.setVisibility(View.VISIBLE);
						addViewPlayer(player.mVRoot, lp);
						// The recorder draws its preview into the player's own views, so the local
						// user sees their camera in the small window; portrait capture follows the
						// room orientation.
						mWlRecord = new WlRecordBeauty(getBaseContext(), mCameraListener, player.mVMagic, player.mSfV,
								true, currentOrientation == OrientationType.PORTRAIT, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE);
						if(mVMirror != null){
							if (mWlRecord.isMirror()) {
								mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_open);
							} else {
								mVMirror.setImageResource(R.drawable.ic_shuping_jingxiang_close);
							}
						}
						player.mVRoot.setClickable(true);
						player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
						player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
						player.mVFullScreen.setVisibility(View.VISIBLE);
						player.mVStroke.setSelected(true);

						ll_room_msg.bringToFront();
						player.mVRoot.bringToFront();

						mRoomMsgHandler.setMicConnected(true);
						// Upload starts toward the invitation's URL; the server agree call is sent
						// later, from preUploadPercent, once the upload reports 100.
						mWlRecord.setUploadUrl(mMsgBeanMic.url);
						mRoomMsgHandler.setIsMicing(true);// 设置自己连麦中
                        mDivergeView.bringToFront();
					}
					setCameraRecord(mWlRecord);
					// micDown is sent right after the camera is set up; the agree call waits for
					// the upload.
					micDown(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
				} else {
					micRefuse(mMsgBeanMic.invitorId, mMsgBeanMic.beinvitorId);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mKeyUp makes one back press act once. A second down event without an up in between falls
		// through to the superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mKeyUp) {
				// With the live-over window up, back leaves the room directly; otherwise it closes
				// open windows and runs the close path.
				if (liveOverIsShowing()) {
					dismissLiveOverPopWindow();
					exit();
					finish();
					return true;
				} else {
					dissmissMicListPop();
					dissmissContriButionPopWindow();
					dismissVisitorPopWindow();
					dismissInvistPopWindow();
					disMissGiftPopWindow();
					dismissCameraPopWindow();
					close();
					mKeyUp = false;
					return true;
				}
			}
			mKeyUp = false;
			break;
		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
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

	private boolean mKeyUp = true;

	protected abstract void dismissLiveRoomMorePopWindow();

	protected abstract void dismisScreenShotPreviewPopWindow();

	protected abstract void disMissGiftPopWindow();

	protected abstract void dissmissContriButionPopWindow();

	/**
	 * A tap on the chat list sends a like, and a left fling shrinks the chat list.
	 */
	protected MsgTouchListener mMsgTouchListener = new MsgTouchListener() {

		@Override
		public void touch() {
			zan();
		}

		@Override
		public void leftFling() {
			scaleChartList(false);
		}
	};

	protected abstract void dissmissMicListPop();

	protected abstract void dismissVisitorPopWindow();

	protected abstract void dismissInput();

	protected abstract void dismissCameraPopWindow();

	protected abstract void dismissInvistPopWindow();

	/** 输入框处理 */
	protected MsgInputListener mMsgInputListener = new MsgInputListener() {

		// A single message typed as private goes through mMsgCallback.msgPrivate in the same form
		// as an incoming batch.
		@Override
		public void privateMsg(MsgBeanChat msg) {
			if (msg != null) {
				List<MsgBeanChat> msgList = new ArrayList<MsgBeanChat>();
				msgList.add(msg);
				mMsgCallback.msgPrivate(msgList);
			}
		}
	};

	protected abstract void dismissLiveOverPopWindow();

	protected abstract boolean liveOverIsShowing();

	protected abstract void showLiveOverPopWindow(long playCount);

	protected abstract boolean chartListIsLarge();

	protected abstract void setScrollListener();

	protected abstract void checkMsgListParamForOrientation();

	protected abstract void checkOrientationParam();

	protected abstract void msgRead();

	protected abstract void msgStutUpAllStatus(boolean isStutUp);

	protected abstract void redEvelope();

	protected abstract void openRedEvelope(RedEvelopeBean redEvelopeBean);

	protected abstract void showScreenShotPreviewPopWindow();

	protected abstract void showActivityViewPopWindow(String result);

	/**
	 * Does nothing before mRunning is cleared? No: does nothing after teardown. Taps more than 220
	 * ms apart float one random icon; faster taps take the array branch, whose size comes from
	 * next[0], which is 1, so they also float one icon. Each tap sends a like through the handler
	 * and refreshes the counters.
	 */
	private void zan() {
		if (mRunning) {
			checkZanInit();
			int count = mListZanZmp.size();
			if (count != 0) {
				if (System.currentTimeMillis() - mUtcMsZan > 220) {
					mDivergeView.setDiverges(mRandomZan.nextInt(count));
				} else {
					int[] next = new int[]{1, 2, 1, 1, 1};
					int newCount = next[0];
					Object[] objects = new Object[newCount];
					for (int i = 0; i < newCount; i++) {
						objects[i] = mRandomZan.nextInt(count);
					}
					mDivergeView.setDiverges(objects);
				}
				mUtcMsZan = System.currentTimeMillis();
				mDivergeView.start();
				mRoomMsgHandler.zan();
				showOnLineCount();
			}
		}
	}

	/**
	 * The show animation starts on an INVISIBLE view, so it is made VISIBLE at start; at the end
	 * the chat list is made opaque again.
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
	 * When the slide-out ends, the controls are GONE and the small show-controls button takes
	 * their place.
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

	private ImageView mVMirror = null;

	/**
	 * Scheduled every 1000 ms after a 1000 ms delay. Once 5000 ms pass with no refreshAlpha, the
	 * chat fades; a last message at time t is faded by the first tick after t + 5000.
	 */
	private TimerTask mTimerTaskAlphaDown = new TimerTask() {
		@Override
		public void run() {
			if (mAlphaNeedDown) {
				if (System.currentTimeMillis() - mUtcMsLastAlphaUp > 5000) {// 节流，5秒后再降低
					alphaDown();
				}
			}
		}
	};

	/**
	 * Hides the unread dot on the first message button when the subclass reports the unread
	 * messages were dismissed.
	 */
	IgnoreUnreadMsgListener mIgnoreUnreadMsgListener = new IgnoreUnreadMsgListener() {
		@Override
		public void ignoreUnreadMsg() {
			iv_msg_point.setVisibility(View.GONE);
		}
	};

	/**
	 * Opens the subclass's private-letter window for the given user.
	 */
	UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter = new UserCtrlFromPrivaterLetter() {
		@Override
		public void showPrivateLetter(RoomBean roomBean) {
			showPrivateLetterPopWindow2(true, roomBean);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate, start");
		// Registered before the room-bean check, so the early finish below still unregisters in
		// onDestroy.
		super.onCreate(savedInstanceState, false, false);

		EventBus.getDefault().register(this);

		mRoomBean = (RoomBean) getIntent().getSerializableExtra(ROOMBEAN);
		mMsgBeanMic = (MsgBeanMic) getIntent().getSerializableExtra(MICBEAN);
		// A launch that carries an invitation is accepted automatically once the room is entered.
		mInited2Mic = mMsgBeanMic != null;
		mInfoOver = getIntent().getStringExtra(LIVE_OVER_INFO);
		if (mRoomBean == null) {
			SWToast.getToast().toast(R.string.liveroom_need_roombean, true);
			finish();
			return;
		}
		if (TextUtils.isEmpty(mInfoOver)) {
			mInfoOver = getString(R.string.liveroom_live_over);
		}

		// dp to px with rounding: at density 3 the vertical margin is 50 * 3 + 0.5 = 150.5,
		// truncated to 150.
		mPlayerVerticalMargin = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
		mPlayerHorizontalMargin = (int) (1 * getResources().getDisplayMetrics().density + 0.5f);
		mPlayerSpacing = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);

		// The orientation must be known before checkOrientationParam and getLayoutId, since the
		// subclass may choose its layout from it.
		currentOrientation = (OrientationType) getIntent().getSerializableExtra(ORIENTATION_PARAM);
		if (currentOrientation == null) {
			currentOrientation = OrientationType.PORTRAIT;
		}
		checkOrientationParam();

		setContentView(getLayoutId());

		// root view
		mVRoot = findViewById(R.id.liveroom_root);
		mVRoot.setKeepScreenOn(true);
		timeStamp = System.currentTimeMillis();

		mGiftAnim1 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_1), mAnimFinishListener, timeStamp);
		mGiftAnim2 = new GiftAnim(mVRoot.findViewById(R.id.gift_anim_2), mAnimFinishListener, timeStamp);

		fullScreenAnimMng = new FullScreenAnimMng(mVRoot.findViewById(R.id.gift_anim_full), fullAnimFinishListener);

		mGiftAnim1.mVRoot.setVisibility(View.INVISIBLE);
		mGiftAnim2.mVRoot.setVisibility(View.INVISIBLE);

		mVRootCtrl = findViewById(R.id.ctrl_all);
		mVTopInfo = findViewById(R.id.top_info);
		mVClose = findViewById(R.id.close);
		mVCloseParent = findViewById(R.id.close_parent);
		mVCloseMicing = findViewById(R.id.close_micing);
		mVGift = findViewById(R.id.gift);
		mVParentShare = findViewById(R.id.share_parent);
		iv_msg2 = (ImageView) findViewById(R.id.msg2);
		iv_msg2.setOnClickListener(mOnClickListener);
		mVParent1 = findViewById(R.id.gift_parent);
		mVParent2 = findViewById(R.id.camera_parent);
		mVCamera = findViewById(R.id.camera);
		mVMore = (ImageView) findViewById(R.id.more2);
		ImageView iv_more = (ImageView) findViewById(R.id.more);
		mVMsg = (ImageView) findViewById(R.id.msg);
		iv_live_speak = (ImageView) findViewById(R.id.iv_live_speak);
		mVShare = findViewById(R.id.share);
		mVShowCtrl = findViewById(R.id.show_ctrl);
		mVInvest = findViewById(R.id.invest);
		mVInvest.setVisibility(View.GONE);
		mVMicJoin1 = findViewById(R.id.mic_join);
		mVGift2 = findViewById(R.id.gift2);
		mVZan = findViewById(R.id.zan);
		mVFocus = findViewById(R.id.focus_icon);
		mDivergeView = (DivergeView) findViewById(R.id.zan_effects);
		mVLstChat = (MsgListView) findViewById(R.id.listview_chat);
		ll_room_msg = (LinearLayout) findViewById(R.id.ll_room_msg);
		tv_room_unread = (TextView) findViewById(R.id.tv_room_unread);
		tv_room_unread.setOnClickListener(mOnClickListener);
		checkMsgListParamForOrientation();
		mAdapterChat = new MsgAdapter(this);
		mVLstChat.setMsgTouchListener(mMsgTouchListener);
		mVImgHead = (ImageView) findViewById(R.id.head);
		mVTxtNickName = (TextView) findViewById(R.id.nickname);
		mVTxtCounts = (TextView) findViewById(R.id.counts);
		mVTxtTicketCount = (TextView) findViewById(R.id.ticket_count);
		mVTicketCountParent = findViewById(R.id.ticket_count_parent);
		mVInviteParent = findViewById(R.id.mic_invite_parent);
		mVInviteAgree = findViewById(R.id.mic_invite_accept);
		mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
		mVInvitePrompt = (TextView) findViewById(R.id.mic_invite_prompt);
		iv_msg_point = (ImageView)findViewById(R.id.iv_msg_point);
		iv_msg_point2 = (ImageView)findViewById(R.id.iv_msg_point2);
		// The like-count label exists only in portrait, so tv_room_good_count stays null in
		// landscape.
		if(currentOrientation == OrientationType.PORTRAIT){//竖屏的时候有点赞
			tv_room_good_count = (TextView)findViewById(R.id.tv_room_good_count);
		}
		tv_room_play_time = (TextView) findViewById(R.id.tv_room_play_time);

		ImageView privateLetter = (ImageView) findViewById(R.id.privateletter);
		privateLetter.setOnClickListener(mOnClickListener);

		mVInviteParent.setVisibility(View.GONE);
		mVInviteAgree.setSelected(true);
		mVInviteRefuse.setSelected(false);

		mVRelToAdd = (RelativeLayout) findViewById(R.id.view_to_add);

		View danmu = findViewById(R.id.danmu);
		mDanMu = new DanMu((LinearLayout) danmu, currentOrientation == OrientationType.PORTRAIT, timeStamp);

		mVImgHead.setOnClickListener(mOnClickListener);
		mVCamera.setOnClickListener(mOnClickListener);
		mVMore.setOnClickListener(mOnClickListener);
		iv_more.setOnClickListener(mOnClickListener);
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

		mVMirror = (ImageView) findViewById(R.id.mirror);
		if(mVMirror != null){
			mVMirror.setOnClickListener(mOnClickListener);
		}

		ImageView iv_live_close = (ImageView)findViewById(R.id.iv_live_close);
		iv_live_close.setOnClickListener(mOnClickListener);
		if(FieldControlled.isShowMore()){
			iv_live_close.setVisibility(View.VISIBLE);
		}
		setScrollListener();
		// Fades the chat from full to 0.2 opacity over 1.5 seconds. The end listener sets 0.2
		// directly and clears the animation, so the later alpha changes in refreshAlpha apply to
		// the view itself.
		mAnimationDown = new AlphaAnimation(1.0f, 0.2f);
		mAnimationDown.setDuration(1500);
		mAnimationDown.setFillAfter(true);
		mAnimationDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation paramAnimation) {

			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {

			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				mVLstChat.setAlpha(0.2f);
				mVLstChat.clearAnimation();
			}
		});

		// 第一个播放器也是通用处理
		{
			// 主播
			final VideoPlayerLiveRoom player = new VideoPlayerLiveRoom(this, mPlayerListener, true, mPlayerSmallWidth, mPlayerSmallHeight,
					currentOrientation);
			// The anchor's player is created before the room is entered, so tryPlay and the room
			// callbacks always have a full-screen player under mRoomBean.id to find.
			mTagCur = "" + mRoomBean.id;
			player.setTag("" + mRoomBean.id);
			player.setTagObj(mRoomBean);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addViewPlayer(player.mVRoot, lp);
			player.mVRoot.setOnClickListener(mOnClickListenerPlayer2);
			player.mVRoot.setClickable(false);
			player.mVFullScreen.setOnClickListener(mOnClickListenerPlayer);
			player.mVFullScreen.setVisibility(View.GONE);
			player.mVStroke.setSelected(false);
			mPlayers.put("" + mRoomBean.id, player);

			player.setCoverImg(mRoomBean.image);
			player.showCoverImg(true);
			player.showLoading(true);
			player.mVtxt.setText("主播");
			player.mVtxt.setVisibility(View.GONE);
			ll_room_msg.bringToFront();

			// Without a logged-in user the room is joined as id "0"; an id that does not parse
			// also leaves userId at 0.
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo == null) {
				userInfo = new UserInfo();
				userInfo.id = "0";
				userInfo.nickname = getString(R.string.liveroom_need_login);
			}

			long userId = 0;
			try {
				userId = Long.valueOf(userInfo.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRoomMsgHandler = RoomMsgHandler.getInstance();
			// From here on, room events arrive through mMsgCallback.
			mRoomMsgHandler.enterRoom(userId, userInfo.nickname, mRoomBean, mMsgCallback);

			checkFocus();
			mVTxtNickName.setText(mRoomBean.anchorName);

			if (TextUtils.isEmpty(mRoomBean.head)) {
				// A missing avatar falls back to the URL built from the anchor id.
				mRoomBean.head = Urls.getBCSHeaderUrl("" + mRoomBean.id);
			}
			ImageLoader.getInstance().displayImage(mRoomBean.head, mVImgHead, Options.getChartHeaderOptions());

			// Both branches load the detail. With a known URL, playback and revenue polling start
			// at once and getDetail only refreshes data, because its needplay is false.
			if (TextUtils.isEmpty(mRoomBean.url)) {
				getDetail();
			} else {
				getDetail();
				tryPlay();
				refreshTotalSells();
			}
			setPlayTime();

			initMicList();

		}

		mAnimationCtrlShow = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_in);
		mAnimationCtrlGone = AnimationUtils.loadAnimation(mContext, R.anim.liveroom_left_out);
		mAnimationCtrlShow.setAnimationListener(mAnimationListenerCtrlShow);
		mAnimationCtrlGone.setAnimationListener(mAnimationListenerCtrlGone);

		new GestureProcess(mVRoot, mGestureListener, false);

		// Reset so the first fade happens five seconds after creation, not five seconds after the
		// field was initialised.
		mUtcMsLastAlphaUp = System.currentTimeMillis();
		mTimerAlpha = new Timer();
		mTimerAlpha.schedule(mTimerTaskAlphaDown, 1000, 1000);
		Log.i(TAG, "onCreate, end");
		createVisitorList();
		refreshVisitorList();
		initRedPoint();
		initActivityButton();
	}

	/**
	 * Fetches the init config and stores it in InitParam. If it has an "activityimg" value, the
	 * activity button shows that image; a click then reads "activityurl".
	 */
	private void initActivityButton() {
		final String strurl = Urls.HOST + "get-init-config";
		VolleyRequest.newGetRequestWithSource(AppApplication.appContext, strurl, new VolleyRequest.IVolleyResListener(){
			@Override
			public void onSuccess(Object result) {
				String cacheData = (String) result;
				if (!TextUtils.isEmpty(cacheData) && !isFinishing()) {
					InitParam.getInstance().saveSystemInitParams(cacheData);
					String install = InitParam.getInstance().loadInitParamsValue("activityimg");
					mVImgActivityButton = (ImageView) findViewById(R.id.iv_activityimg);
					if (!TextUtils.isEmpty(install)) {
						mVImgActivityButton.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(install, mVImgActivityButton, Options.getGiftOptions());
					}
					mVImgActivityButton.setOnClickListener(mOnClickListener);
				}
			}

			@Override
			public void onError() {

			}
		},null);
	}

	// 获取连麦列表
	private void initMicList() {
		// The server's mic list seeds the handler before any mic event arrives, so the subclass's
		// mic view is filled on entry.
		LiveRoomUtil.getMicList(mRoomMsgHandler.getRoomBean().id, new VolleyRequest.IVolleyResListener<MicModel>() {
			@Override
			public void onSuccess(MicModel result) {
				if (result != null && result.result != null && result.result.size() > 0 && mRunning) {
					List<UserInfo> list = new ArrayList<UserInfo>();
					UserInfo info;
					for (MicModel.Entry bean : result.result) {
						info = new UserInfo();
						info.nickname = bean.nickname;
						info.photo = bean.photo;
						info.id = "" + bean.id;
						list.add(info);
					}
					mRoomMsgHandler.setMicList(list);
					checkMicList();
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	private RefreshDataView refreshDataView;

	/**
	 * Builds a fresh RefreshDataView for the room id and start time; it reports revenue back
	 * through setTotalSells.
	 */
	private void refreshTotalSells() {
        refreshDataView = new RefreshDataView(mContext, mRoomBean.id, mRoomBean.utc, this);
	}

	/**
	 * Clears isShowInvest and hides the invest button, then writes the room's start time,
	 * formatted by DateUtil, into the record-date label.
	 */
	public void showInvest(boolean isShow) {
		isShowInvest = false;
		mVInvest.setVisibility(View.GONE);
		TextView tv_record_date = (TextView) findViewById(R.id.tv_record_date);
		tv_record_date.setText(DateUtil.convertLongDate2(mRoomBean.utc));
	}

	/**
	 * EventBus calls this on the main thread for each EventAction; several tags are checked in
	 * turn and more than one block may run for one event.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_movie".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (refreshDataView != null) {
				refreshDataView.refresh();
			}
		}
		if ("e_message_refresh_balance_star".equalsIgnoreCase(actiontag.getMessageTag())) {
			refreshGiftPopWindow();
		} else if ("e_message_enter_replay".equalsIgnoreCase(actiontag.getMessageTag())) {
			// Entering a replay stops the live players only when the phone is idle, since during a
			// call they were already stopped by the off-hook event.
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
			// Phone events stop and restart the live players only when no replay is playing, so a
			// call does not restart live audio over a replay.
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
		} else if ("e_message_show_user_ctrl".equalsIgnoreCase(actiontag.getMessageTag())) {// 显示用户控制,传入用户id
			Intent intent = actiontag.getIntent();
			if (intent != null) {
				long userId = intent.getLongExtra("UserId", 0);
				String userName = intent.getStringExtra("UserName");
				showUserPopWindow(userId, userName);
			}
		} else if ("e_message_refresh_focus_status".equalsIgnoreCase(actiontag.getMessageTag())) {

			if (isFinishing()) {
				return;
			}

			refreshContriButionData();

		}
        if ("e_message_open_send_red".equalsIgnoreCase(actiontag.getMessageTag())) {
            redEvelope();
        }
		if ("e_message_attention_anchor".equalsIgnoreCase(actiontag.getMessageTag())) {
			// Following the anchor elsewhere updates this room's follow state and hides the follow
			// button.
			long userId = actiontag.getIntent().getLongExtra("UserId", 0);
			if (userId == mRoomBean.id) {
				mRoomBean.focused = true;
				mRoomMsgHandler.setFocused(mRoomBean.focused);
				checkFocus();
			}
		}
		// 小红点
		if("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())){
			// Any newly received private message list turns both unread dots on.
			List<MsgBeanChat> list = (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");
			if(list != null && list.size() > 0){
				iv_msg_point.setVisibility(View.VISIBLE);
				iv_msg_point2.setVisibility(View.VISIBLE);
			}
		}
		//是否阅读消息
		if("e_message_refresh_reddot_state".equalsIgnoreCase(actiontag.getMessageTag())){
			initRedPoint();
		}
	}

	/**
	 * Sets both unread dots from the notice engine's unread count: shown when it is above 0,
	 * hidden otherwise.
	 */
	private void initRedPoint() {
		int num = Jarvis.getInstance().createNoticeEngine().getUserUnReadMessages();
		if(num > 0){
			iv_msg_point.setVisibility(View.VISIBLE);
			iv_msg_point2.setVisibility(View.VISIBLE);
		}else{
			iv_msg_point.setVisibility(View.GONE);
			iv_msg_point2.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTotalSells(String totalSells) {
		// Empty revenue text leaves the current figure on screen.
		if (!TextUtils.isEmpty(totalSells) && mVTxtTicketCount != null) {
            mVTxtTicketCount.setText(totalSells);
		}
	}

	/**
	 * Builds a minimal RoomBean for the user card; the anchor's name comes from the handler, other
	 * names from the event.
	 */
	private void showUserPopWindow(long userId, String userName) {
		if (!isFinishing()) {
			RoomBean roomBean = new RoomBean();
			roomBean.id = userId;
			roomBean.head = Urls.getBCSHeaderUrl("" + userId);

			if (userId == mRoomMsgHandler.getRoomBean().id) {
				roomBean.anchorName = mRoomMsgHandler.getRoomBean().anchorName;
			} else {
				roomBean.anchorName = userName;
			}

			showVisitorPopWindow(roomBean);
		}
	}

	private void focusTo(long myId, long focusId) {
		LiveRoomUtil.focusTo(myId, focusId, null);
	}

	private void focusToCancel(long myId, long focusId) {
		LiveRoomUtil.focusToCancel(myId, focusId, null);
	}

	/**
	 * On success, waits 1.5 seconds before stopping the recorder, leaving and possibly opening the
	 * inviter's room. On error the progress dialog closes and the user stays in the room, still
	 * publishing.
	 */
	private void micBreak(long anchorId, long userId) {
		LiveRoomUtil.micBreak(anchorId, userId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {
			@Override
			public void onSuccess(MicStatusBean result) {
				SWToast.getToast().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mLoadingClosing != null) {
							mLoadingClosing.dismiss();
						}
						if (mWlRecord != null) {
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

			@Override
			public void onError() {
				if (mLoadingClosing != null) {
					mLoadingClosing.dismiss();
				}
				SWToast.getToast().toast(R.string.weilive_mic_break_fail, true);
			}
		});
	}

	/**
	 * Recorder events: videoSize resizes the user's own player, uploadError asks for a new push
	 * URL, and an upload reaching 100 percent sends the server agree call.
	 */
	private CameraListener mCameraListener = new CameraListener() {

		@Override
		public void videoSize(int width, int height) {
			final VideoPlayerLiveRoom player = mPlayers.get("" + mRoomMsgHandler.getUserId());
			if (player != null) {
				player.onVideoSizeChanged(width, height, player);
			}
		}

		@Override
		public void uploadError() {
			Log.i(TAG, "uploadError");
			tryNewPushUrl();
		}

		@Override
		public void preUploadTimeOut() {
		}

		@Override
		public void preUploadPercent(int percent) {
			// The agree call waits until the upload is fully ready and the recorder still exists.
			if (percent == 100) {
				if (mRunning && mWlRecord != null) {
					micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
				}
			}
		}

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
	};

	private void tryNewPushUrl() {
		getNewPushUrl(mRoomBean.id, currentOrientation == OrientationType.PORTRAIT);
	}

	/**
	 * Outcomes: a usable URL is handed to the recorder; a reply with an error or an empty URL
	 * shows a toast and stops; a null reply or a network error retries after one second. Retries
	 * go on while the activity is not finishing.
	 */
	private void getNewPushUrl(long anchorId, boolean roomPortrait) {
		if (!isFinishing()) {
			LiveRoomUtil.getNewPushUrl(anchorId, roomPortrait, new VolleyRequest.IVolleyResListener<ResLiveStartModel>() {
				@Override
				public void onSuccess(ResLiveStartModel result) {
					if (!isFinishing()) {
						if (result != null && result.retcode == 0 && result.result != null && !TextUtils.isEmpty(result.result.pushUrl)) {
							if (mWlRecord != null) {
								mWlRecord.setNewUploadUrl(result.result.pushUrl);
							}
						} else if ((result != null) && (result.retcode != 0 || (result.retcode == 0 && (result.result == null || TextUtils.isEmpty(result.result.pushUrl))))) {
							SWToast.getToast().toast(R.string.weilive_upload_fail_get_new_url, true);
						} else {
							SWToast.getToast().getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									tryNewPushUrl();
								}
							}, 1000);
						}
					}
				}

				@Override
				public void onError() {
					if (!isFinishing()) {
						SWToast.getToast().getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tryNewPushUrl();
							}
						}, 1000);
					}
				}
			});
		}
	}

	/**
	 * Fire-and-forget server notices; no listener is passed.
	 */
	private void micDown(long anchorId, long userId) {
		LiveRoomUtil.micDown(anchorId, userId, null);
	}

	private void micRefuse(long anchorId, long userId) {
		LiveRoomUtil.micRefuse(anchorId, userId, null);
	}

	// 失败时重新发送
	private void micAgree(long anchorId, long userId) {
		if (!isFinishing()) {
			LiveRoomUtil.micAgree(anchorId, userId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {
				@Override
				public void onSuccess(MicStatusBean result) {
					if (!isFinishing()) {
						if (result == null || result.retcode != 0) {
							SWToast.getToast().getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
								}
							}, 400);
						}
					}
				}

				@Override
				public void onError() {
					if (!isFinishing()) {
						SWToast.getToast().getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								micAgree(mRoomBean.id, mRoomMsgHandler.getUserId());
							}
						}, 400);
					}
				}
			});
		}
	}

	/**
	 * The full-screen manager gets its gift first. Then a free slot takes the next normal gift,
	 * unless that gift matches the one the other slot is showing, in which case the showing slot
	 * continues with the matching gift. When both slots are busy, each continues with the matching
	 * gift, if there is one.
	 */
	private void checkPushShowBean() {
		if (GiftController.getInstance().hasShowGift()) {
			fullScreenAnimMng.showFullAnim(GiftController.getInstance().getFullScreenGift());
			if (!mGiftAnim1.isShowing() && !mGiftAnim2.isShowing()) {
				PushShowBean gift1ShowBean = GiftController.getInstance().getNeedShowGiftNomal();
				mGiftAnim1.show(gift1ShowBean);
			} else if (!mGiftAnim1.isShowing() && mGiftAnim2.isShowing()) {
				PushShowBean tempBean = GiftController.getInstance().getNeedShowGiftNomal();
				if (!GiftController.getInstance().showBeanCompare(mGiftAnim2.getShowBean(), tempBean)) {
					mGiftAnim1.show(tempBean);
				} else {
					tempBean = GiftController.getInstance().getNeedShowGift(mGiftAnim2.getShowBean());
					if (tempBean != null) {
						mGiftAnim2.validateAnim(tempBean);
					}
				}
			} else if (mGiftAnim1.isShowing() && !mGiftAnim2.isShowing()) {

				PushShowBean tempBean = GiftController.getInstance().getNeedShowGiftNomal();
				if (!GiftController.getInstance().showBeanCompare(mGiftAnim1.getShowBean(), tempBean)) {
					mGiftAnim2.show(tempBean);
				} else {
					tempBean = GiftController.getInstance().getNeedShowGift(mGiftAnim1.getShowBean());
					if (tempBean != null) {
						mGiftAnim1.validateAnim(tempBean);
					}
				}
			} else if (mGiftAnim1.isShowing() && mGiftAnim2.isShowing()) {
				PushShowBean tempBean = GiftController.getInstance().getNeedShowGift(mGiftAnim1.getShowBean());
				PushShowBean tempBean2 = GiftController.getInstance().getNeedShowGift(mGiftAnim2.getShowBean());
				if (tempBean != null) {
					mGiftAnim1.validateAnim(tempBean);
				}

				if (tempBean2 != null) {
					mGiftAnim2.validateAnim(tempBean2);
				}
			}

		}
	}

	/**
	 * Indices come from ILiveRoomMoreListener; 7 is the screenshot preview, 8 the mic list with
	 * other controls hidden, 9 private letters; other values are ignored.
	 */
	@Override
	public void onMoreClick(int ind) {
		switch (ind) {
		case 7:
			showScreenShotPreviewPopWindow();
			break;
		case 8:
			showMicListPop();
			micListShowOtherGone(true);// 隐藏其他控件
			break;
		case 9:
			showPrivateLetterPopWindow();
			break;
		}
	}

	/**
	 * Shares the room; the View argument is not read.
	 */
	public void evenShare(View view) {
		share();
	}

	/**
	 * When a banner finishes, the queue is checked again so the next gift takes the freed slot.
	 */
	private GiftAnim.AnimFinishListener mAnimFinishListener = new GiftAnim.AnimFinishListener() {
		@Override
		public void animFinish(GiftAnim giftAnim) {
			checkPushShowBean();
		}
	};

	/**
	 * The full-screen animation finishing also pulls the next queued gift.
	 */
	private FullScreenAnimMng.FullAnimFinishListener fullAnimFinishListener = new FullScreenAnimMng.FullAnimFinishListener() {
		@Override
		public void onFinish() {
			checkPushShowBean();
		}
	};

	/**
	 * Only a horizontal swipe and a single tap have effects: the swipe shows or hides the
	 * controls, and the tap sends a like.
	 */
	private GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {

		@Override
		public void zoom(float scale) {
		}

		@Override
		public void verticalRight(float pixel) {
		}

		@Override
		public void verticalLeft(float pixel) {
		}

		@Override
		public void move(float pixelX, float originX, float pixelY, float originY) {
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
			// The swipe must end within 2 seconds and travel more than 40 px: rightward shows the
			// controls and leftward hides them, so a 30 px swipe does nothing.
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
			zan();
		}
	};

}
