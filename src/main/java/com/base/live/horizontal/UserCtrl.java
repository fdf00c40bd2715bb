/*
 * Shows a square popup card over a live room with one user's profile and the actions a viewer,
 * room manager or anchor may take on that user. show(RoomBean) stores the tapped user in
 * mRoomBean, blanks the labels, asks the server for the full profile, picks which moderation
 * button to show, and opens the window. When the profile comes back, mRoomBean is replaced and
 * checkText/checkText1 repaint the card. One click listener sends every tap to the follow, mic,
 * message, private-letter, homepage, report or "more" path, and all of these read mRoomBean.
 * Following updates the local state first and rolls it back if the request fails.
 */
package com.base.live.horizontal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.FieldControlled;
import com.base.live.MsgInputListener;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.LiveUtils;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.AudienceModel;
import com.base.live.model.MicStatusBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.SWToast;
import com.base.widget.DialogPromptWhite;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.OnFieldControlledListener;
import com.telnozo.starfactory.listener.UserCtrlFromPrivaterLetter;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRecord;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

/**
 * Implements OnFieldControlledListener so the FieldControlled panel opened from the "more" button
 * can close this card through onUserCtrlDismiss.
 */
public class UserCtrl extends PlayerCtrlPopWnd implements OnFieldControlledListener{
	
	private CircleImageView mVHead = null;
	private View mVClose = null; 
	private TextView mVTxtName = null;
	private TextView mVTxtSign = null;
	private TextView mVTxtFans = null;
	private TextView mVTxtZan = null;
	private TextView mVTxtLives = null;
	private TextView mVTxtFocus = null; 
	private TextView mVTxtMic = null;
	private TextView mVTxtReport = null;
	private View mVFocus = null; 
	private View mVFocusParent = null;
	private View mVMic = null;
	private View mVMicParent = null;
	private View mVSpeak = null;
	private View mVSpeak2 = null;
	private View mVHomePage = null;
	private DisplayImageOptions  mDisplayImageOptions = null;

	private RoomMsgHandler mRoomMsgHandler = null;
	/**
	 * The user the card currently shows. It is set by show(RoomBean) and replaced by the
	 * getAudience result. mRoomMsgHandler.getRoomBean() is the room's own anchor, and comparing
	 * the two ids tells whether the tapped user is that anchor.
	 */
	private RoomBean mRoomBean = null;
	/**
	 * Created on the first message tap and reused after that, so its dismiss listener is attached
	 * only once.
	 */
	private MsgInput mMsgInput = null;
	private DialogPromptWhite mDialogReport = null;
	private MsgInputListener mMsgInputListener  = null;
	private TextView tv_user_location;
	/**
	 * When true, the mic button invites the shown user instead of asking to join the anchor's mic,
	 * and any other user becomes eligible for the mic.
	 */
	private boolean mIsAnchor = false;
	
	private UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter;
	private Activity mActivity = null;
	private TextView tv_user_more;
	
	private ImageView iv_author_statu;
	/**
	 * Taken from the status badge's drawable, so the layout must give iv_author_statu an
	 * AnimationDrawable or the constructor's cast fails.
	 */
	private AnimationDrawable animationDrawable;
	private View showParent;

	public UserCtrl(Activity activity, View parent, RoomMsgHandler roomMsgHandler, MsgInputListener msgInputListener
			,boolean isAnchor, UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter) {
		// Width and height both use liveroom_user_main_width, so the card is square.
		super(parent, R.layout.liveroom_user_main, 0,
				Gravity.CENTER,
				parent.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width),
				parent.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width));
		
		// A ColorDrawable of color 0 is fully transparent, so the layout's own background is what
		// shows.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		this.setTouchable(true);		
		this.showParent = parent;
		View v = getContentView();
		mIsAnchor = isAnchor;
		mActivity = activity;
		mRoomMsgHandler = roomMsgHandler;
		mMsgInputListener = msgInputListener;
		
		this.userCtrlFromPrivaterLetter = userCtrlFromPrivaterLetter;
		
		mVHead = (CircleImageView)v.findViewById(R.id.head);
		mVHead.setOnClickListener(mOnClickListener);
		mVClose = v.findViewById(R.id.close);
		mVFocusParent = v.findViewById(R.id.focus_parent);
		mVFocus = v.findViewById(R.id.focus);
		mVTxtFocus = (TextView)v.findViewById(R.id.focus_change);
		mVMicParent = v.findViewById(R.id.mic_parent);
		mVMic = v.findViewById(R.id.mic);
		mVTxtMic = (TextView)v.findViewById(R.id.mic_change);
		mVSpeak = v.findViewById(R.id.speak_parent);
		mVSpeak2 = v.findViewById(R.id.speak_parent2);
		mVTxtName = (TextView)v.findViewById(R.id.name);
		mVTxtSign = (TextView)v.findViewById(R.id.signature);
		tv_user_location = (TextView) v.findViewById(R.id.tv_user_location);
		mVTxtFans = (TextView)v.findViewById(R.id.fans_count);
		mVTxtZan = (TextView)v.findViewById(R.id.zan_count);
		mVTxtLives = (TextView)v.findViewById(R.id.live_count);
		mVTxtReport = (TextView)v.findViewById(R.id.report);
		mVHomePage = v.findViewById(R.id.ll_user_homepage);
		
		mVClose.setOnClickListener(mOnClickListener);
		mVSpeak.setOnClickListener(mOnClickListener);
		mVSpeak2.setOnClickListener(mOnClickListener);
		mVFocusParent.setOnClickListener(mOnClickListener);
		mVMicParent.setOnClickListener(mOnClickListener);
		mVHomePage.setOnClickListener(mOnClickListener);
		mVTxtReport.setOnClickListener(mOnClickListener);
		tv_user_more = (TextView) v.findViewById(R.id.tv_user_more);
		tv_user_more.setOnClickListener(mOnClickListener);
		
		// Built once per card and reused for every avatar this card loads.
		mDisplayImageOptions = UserCtrl.getListOption();
		
		iv_author_statu = (ImageView) v.findViewById(R.id.iv_author_statu);
		animationDrawable = (AnimationDrawable) iv_author_statu.getDrawable();
		
		this.setFocusable(true);
	}
	
	/**
	 * Uses the default avatar while loading, for an empty URI and on failure, so the head view
	 * never stays blank. RGB_565 stores no alpha and uses two bytes per pixel, which suits an
	 * opaque round avatar.
	 */
	public static DisplayImageOptions getListOption()
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_my_touxiang)
		.showImageForEmptyUri(R.drawable.ic_my_touxiang)
		.showImageOnFail(R.drawable.ic_my_touxiang)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.resetViewBeforeLoading(false)
		.build();
		return options;
	}
	
	/**
	 * A null bean does nothing, and the card is not shown. Labels are cleared before the
	 * asynchronous profile request, so the previous user's numbers never show while the new
	 * profile loads.
	 */
	public void show(RoomBean roomBean) {
		if (null != roomBean) {
			mRoomBean = roomBean;
			clearUiData();
			//查用户信息接口
			getAudience(mRoomBean.id, mRoomMsgHandler.getUserId());
			//查权限
			showMore(mRoomBean.id, mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());
			show();
		}
	}
	
	/**
	 * Runs only after getAudience succeeds, so the avatar URL comes from the fresh profile.
	 */
	private void checkText() {
		ImageLoader.getInstance().displayImage(mRoomBean.head, mVHead, mDisplayImageOptions);
		checkText1();
	}
	/**
	 * 显示举报还是永久禁止页面
	 * @param curUserId 被点击的用户
	 * @param anchorId 主播
	 * @param userId 当前登录用户
	 */
	private void showMore(long curUserId, long anchorId, long userId){
		// Example: anchor 100 is logged in (userId 100). Tapping viewer 200 shows "more" and hides
		// "report". Tapping himself hides both. Viewer 300 tapping 200, with neither the
		// FieldControlled check nor the admin flag set, sees only "report".
		if (userId == anchorId) {
			if(curUserId == anchorId) {
				//表示主播对自己操作
				tv_user_more.setVisibility(View.GONE);
				mVTxtReport.setVisibility(View.GONE);
			}else {
				//表示主播对观众操作
				tv_user_more.setVisibility(View.VISIBLE);
				mVTxtReport.setVisibility(View.GONE);
			}
		}else {
			// Ids are compared in this order: the FieldControlled flag, then the room bean's admin
			// flag equal to 1, then a plain viewer. A user looking at their own card falls through
			// to the last branch, which hides both buttons.
			if (FieldControlled.isShowMore() && curUserId != userId) {
				//表示房管操作
				tv_user_more.setVisibility(View.VISIBLE);
				mVTxtReport.setVisibility(View.GONE);
			}else if (mRoomMsgHandler.getRoomBean().admin == 1 && curUserId != userId) {
				//点击的人是房管，则操作权限是房管
				tv_user_more.setVisibility(View.VISIBLE);
				mVTxtReport.setVisibility(View.GONE);
			}else if (userId != curUserId) {
				//表示普通人举报
				tv_user_more.setVisibility(View.GONE);
				mVTxtReport.setVisibility(View.VISIBLE);
			}else {
				tv_user_more.setVisibility(View.GONE);
				mVTxtReport.setVisibility(View.GONE);
			}
		}
	}

	public void checkText1() {
		// Forces "not followed" on the user's own card, so the follow button there never shows a
		// followed state.
		if (mRoomMsgHandler.getUserId() == mRoomBean.id) {
			mRoomBean.focused = false;
		}
		mVFocus.setSelected(!mRoomBean.focused); 
		mVTxtFocus.setSelected(!mRoomBean.focused);
		// The mic button is selectable when the shown user is the room anchor, or when the
		// logged-in user is an anchor, and never on the user's own card. Example: viewer 300
		// tapping anchor 100 gives true. The same viewer tapping viewer 200 with mIsAnchor false
		// gives false.
		boolean mic = ( ((mRoomBean.id == mRoomMsgHandler.getRoomBean().id) || mIsAnchor)
						&& (mRoomBean.id != mRoomMsgHandler.getUserId()) );
		mVMic.setSelected(mic);
		mVTxtMic.setSelected(mic);
		
		mVTxtFans.setText(LiveUtils.getShowContent(mRoomBean.fansCount));
		mVTxtZan.setText(LiveUtils.getShowContent(mRoomBean.zanCount));
		mVTxtLives.setText(LiveUtils.getShowContent(mRoomBean.liveCount));
		// For the room's anchor the card shows the room name and runs the animated status badge.
		// Other users get their own name and no badge.
		if(mRoomBean.id == mRoomMsgHandler.getRoomBean().id){
			iv_author_statu.setVisibility(View.VISIBLE);
			mVTxtName.setText(mRoomMsgHandler.getRoomBean().roomName);
			startAuthorStatuAnim();
		}else 
			{
				iv_author_statu.setVisibility(View.GONE);
				mVTxtName.setText(mRoomBean.anchorName);
			}
		// A null, empty or whitespace-only signature falls back to a default text.
		if (TextUtils.isEmpty(mRoomBean.signature) || "".equals(mRoomBean.signature.trim())) {
			mVTxtSign.setText(R.string.st_hmm_text4341);
		}else {
			mVTxtSign.setText(com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(mRoomBean.signature));
		}
		mVTxtFocus.setText(mRoomBean.focused ? R.string.liveroom_focus_ed : R.string.liveroom_focus_un); 
		
		// The location is hidden when it is empty, blank, or still contains the selection
		// placeholder text.
		if (!TextUtils.isEmpty(mRoomBean.addr) && !mRoomBean.addr.contains("请选择") && !TextUtils.isEmpty(mRoomBean.addr.trim())) {
			tv_user_location.setVisibility(View.VISIBLE);
			tv_user_location.setText(mRoomBean.addr);
		}else {
			tv_user_location.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resets only the name, follow label, counters and badge. The avatar, signature and location
	 * are rewritten when checkText runs.
	 */
	private void clearUiData() {
		mVTxtName.setText("");
		mVTxtFocus.setText(R.string.liveroom_focus_un);
		mVTxtFans.setText("0");
		mVTxtZan.setText("0");
		mVTxtLives.setText("0");
		iv_author_statu.setVisibility(View.GONE);
	}
	
	@Override
	public synchronized void dismiss() {
		// The report dialog is closed along with the card, so it does not outlive its window.
		if (null != mDialogReport) {
			mDialogReport.dismiss();
		}
		super.dismiss();
	}

	private void startPersonalHomepage() {
		// The homepage gets the user id as a string and the follow state as 1 or 0.
		if(showParent != null) {
			Context context = showParent.getContext();
			if(context != null) {
				Intent intent = new Intent(context, ActivityPersonalHomepage.class);
				Bundle bundle = new Bundle();
				bundle.putString("Userid", ""+mRoomBean.id);
				bundle.putInt("IsFocused", mRoomBean.focused ? 1 : 0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}


	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.head:
				if (null != mRoomBean) {
					JumpMethod.jumpToUserHeader(v.getContext(), mRoomBean.head);
				}
				break;
			case R.id.close:
				UserCtrl.this.dismiss();
				break;
			case R.id.focus_parent:
				// A user id of 0 means nobody is logged in, so follow, mic and message all stop
				// here with a login prompt.
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					return ;
				}
				if ( mRoomBean.id == mRoomMsgHandler.getUserId() ) {
					SWToast.getToast().toast(R.string.liveroom_focus_self, true);
					return ;
				}
				// Tapping while already following only closes the card. The rest of this case runs
				// for a user who is not yet followed.
				boolean foucus = mRoomBean.focused;
				if(foucus ){
					UserCtrl.this.dismiss();;
					return ;
				}
				if (foucus) {
					mRoomBean.fansCount--;
				}else {
					mRoomBean.fansCount++;
				}
				//同步关注状态
				mRoomBean.focused = !mRoomBean.focused;
				// The count and state change before the request is sent. For example, fansCount 10
				// becomes 11 with focused true, and checkText1 repaints the button right away.
				checkText1();
				// When the shown user is the room anchor, the handler's copy and the host
				// activity's header are updated too, so the room display matches this card.
				if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
					mRoomMsgHandler.setFocused(mRoomBean.focused);
					mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
				}
				if (mActivity instanceof ActivityLiveRoom) {
					ActivityLiveRoom mAlir = (ActivityLiveRoom)mActivity;
					mAlir.checkAchor();
				}else if (mActivity instanceof ActivityLiveRecord) {
					ActivityLiveRecord mAlir2 = (ActivityLiveRecord)mActivity;
					mAlir2.checkAchor();
				}
				// The button stays disabled until focusTo replies or focusToCancel reports success.
				mVFocusParent.setEnabled(false);
				if (foucus) {
					focusToCancel(mRoomMsgHandler.getUserId(), mRoomBean.id);
					Intent intent = new Intent();
					intent.putExtra("userid", String.valueOf(mRoomBean.id));
					EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
				}else {
					Intent intent = new Intent();
					intent.putExtra("userid", String.valueOf(mRoomBean.id));
					EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
					
					// The follow event is posted before the request. If the request fails,
					// focusTo's onError posts the matching cancel event.
					focusTo(mRoomMsgHandler.getUserId(), mRoomBean.id);
				}
				break;
			case R.id.mic_parent:
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					return ;
				}
				if ( mRoomBean.id == mRoomMsgHandler.getUserId() ) {
					SWToast.getToast().toast(R.string.liveroom_mic_2_self, true);
					return ;
				}
				// Relies on the selected state that checkText1 set. An unselected button only
				// shows a "not allowed" toast.
				if (mVMic.isSelected()) {
					UserInfo userInfo = new UserInfo();
					userInfo.id = "" + mRoomBean.id;
					// isMicing is asked with a UserInfo whose id is the shown user's id as a
					// string. A user already on the mic is not invited again.
					if (mRoomMsgHandler.isMicing(userInfo)) {
						SWToast.getToast().toast(R.string.liveroom_mic_2_other_ed, true);
						return ;
					}
					// An anchor invites the shown user with video set to true. Anyone else asks to
					// join the room anchor's mic with their own id.
					if (mIsAnchor ) {
						micInvite(mRoomMsgHandler.getUserId(), mRoomBean.id, true);
					}else {
						micUp(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());
					}
				}else {
					SWToast.getToast().toast(R.string.liveroom_mic_2_other, true);
				}
				break;
			case R.id.speak_parent:
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					return ;
				}
				if ( mRoomBean.id == mRoomMsgHandler.getUserId() ) {
					SWToast.getToast().toast(R.string.liveroom_speak_2_self, true);
					return ;
				}
				if (null == mMsgInput) {
					mMsgInput = MsgInput.create(mVShowParent, mRoomMsgHandler, mMsgInputListener, true, mIsAnchor);
					// Closing the message input also closes this card, in case the card is shown
					// again later.
					mMsgInput.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							UserCtrl.this.dismiss();
						}
					});
				}
				mMsgInput.setUser(mRoomBean.id, mRoomBean.anchorName);
				mMsgInput.show();
				// The card closes as soon as the input opens, so the two windows never stack.
				UserCtrl.this.dismiss();
				break;
				
			case R.id.speak_parent2:
			    // The card closes before the login and self checks, so even a rejected tap
			    // dismisses it.
			    UserCtrl.this.dismiss();
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					return ;
				}
				if ( mRoomBean.id == mRoomMsgHandler.getUserId() ) {
					SWToast.getToast().toast(R.string.liveroom_speak_2_self, true);
					return ;
				}

				// The private-letter view receives the whole current bean.
				userCtrlFromPrivaterLetter.showPrivateLetter(mRoomBean);		
				break;
			case R.id.ll_user_homepage:
				startPersonalHomepage();
				break;
			case R.id.report:
				String reString = v.getContext().getResources().getString(R.string.st_hmm_text4343);
				// Reporting the room anchor uses its own prompt text. The report is sent only when
				// the right-hand button is pressed.
				if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
					reString = v.getContext().getResources().getString(R.string.liveroom_report_prompt);
				}
				   DialogUtils.showTipDialogNoTitle(showParent.getContext(), 
				    		reString,
				    		AppApplication.getInstance().getString(R.string.liveroom_report_no), 
				    		AppApplication.getInstance().getString(R.string.liveroom_report_yes),
				    		new TipDialog.OnDialogBtnClickListener() {
								
								@Override
								public void onRightBtnClicked(TipDialog tipDialog) {
									report(mRoomMsgHandler.getUserId(), mRoomBean.id);
								}
								
								@Override
								public void onLeftBtnClicked(TipDialog tipDialog) {
								}
							});
				break;
			case R.id.tv_user_more:
				// Role is 0 or 10. A logged-in user who is not the room anchor takes the role from
				// the room bean's admin flag. The anchor takes it from the shown user's admin
				// flag.
				int role = 0;//表示观众
				if (mRoomMsgHandler.getUserId() != mRoomMsgHandler.getRoomBean().id) {
					if (mRoomMsgHandler.getRoomBean().admin == 1) {//房管
						role = 10;
					}else {
						role = 0;//观众
					}
				}else {//主播
					if (mRoomBean != null && mRoomBean.admin == 1) {
						role = 10;
					}else {
						role = 0;//观众
					}
				}
				// FieldControlled gets this card as its listener and closes it through
				// onUserCtrlDismiss.
				new FieldControlled(v.getContext(), role, mRoomMsgHandler.getRoomBean().id, mRoomBean.id,  UserCtrl.this);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onUserCtrlDismiss() {
		// Closes the card only while it is showing and checkActivityIsFinishing() returns true.
		if (this.isShowing() && checkActivityIsFinishing()) {
			this.dismiss();
		}
	}
	
	//上麦
	private void micUp(long anchorId, long userId) {
		 // On success a toast names the shown user. Errors are silent and leave the mic button
		 // unchanged.
		 LiveRoomUtil.micUp(anchorId, userId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {

			@Override
			public void onSuccess(MicStatusBean result) {
				SWToast.getToast().toast(mVMic.getResources().getString(R.string.liveroom_mic_disconnect_4, mRoomBean.anchorName), true);
			}

			@Override
			public void onError() {
			}
		});
	}
	//邀请连麦
	private void micInvite(long anchorId, long userId , boolean video) {
		LiveRoomUtil.micInvite(anchorId, userId, video, new VolleyRequest.IVolleyResListener<MicStatusBean>() {

			@Override
			public void onSuccess(MicStatusBean result) {
				SWToast.getToast().toast(mVMic.getResources().getString(R.string.liveroom_mic_disconnect_4, mRoomBean.anchorName), true);
			}

			@Override
			public void onError() {

			}
		});
	}
	
	//举报
	private void report(long userId, long anchorId) {
		// The thank-you toast appears only for a non-null result with retcode 0. Any other reply,
		// or an error, shows nothing.
		LiveRoomUtil.report(userId, anchorId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onSuccess(BaseResultSZ result) {
				if (null != result) {
					if (0 == result.retcode) {
						SWToast.getToast().toast(R.string.liveroom_report_thankyou, true);
					}
				}
			}

			@Override
			public void onError() {
			}
		});
	}
	
	//关注
	private void focusTo(long myId, long focusId) {
		// Either reply turns the follow button back on.
		LiveRoomUtil.focusTo(myId, focusId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onSuccess(BaseResultSZ result) {
				mVFocusParent.setEnabled(true);
			}

			@Override
			public void onError() {
				mVFocusParent.setEnabled(true);
				// The follow is rolled back only if the card still shows the same user and still
				// marks them followed, so a late error cannot change another user's bean. Example:
				// fansCount goes back from 11 to 10 and focused becomes false.
				if (mRoomBean.id == focusId && mRoomBean.focused) {
					mRoomBean.focused = false;
					mRoomBean.fansCount--;
					checkText1();
					if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
						mRoomMsgHandler.setFocused(mRoomBean.focused);
						mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
					}
				}
				if (mActivity instanceof ActivityLiveRoom) {
					((ActivityLiveRoom)mActivity).checkAchor();
				}else if (mActivity instanceof ActivityLiveRecord) {
					((ActivityLiveRecord)mActivity).checkAchor();
				}
				// Posts the cancel event to undo the follow event sent before the request.
				Intent intent = new Intent();
				intent.putExtra("userid", String.valueOf(focusId));
				EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
			}
		});
	}
	
	//取消关注
	private  void focusToCancel(long myId, long focusId) {
		LiveRoomUtil.focusToCancel(myId, focusId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onSuccess(BaseResultSZ result) {
				// Turns the follow button back on after the unfollow succeeds.
				mVFocusParent.setEnabled(true);
			}

			@Override
			public void onError() {
			}
		});
	}
	
	//查询用户信息
	private void getAudience(long id, long myId) {
		// Replies whose id differs from the current bean's id are dropped. This way, a slow reply
		// for a user shown earlier cannot overwrite the user on screen now.
		LiveRoomUtil.getAudience(id, myId, new VolleyRequest.IVolleyResListener<AudienceModel>() {

			@Override
			public void onSuccess(AudienceModel result) {
				if (null != result && null != result.result) {
					if (mRoomBean.id != result.result.id) {
					}else {
						if(mRoomBean.id == mRoomMsgHandler.getRoomBean().id){							
						}
						// The bean is replaced, not merged, so any local change made before the
						// reply is lost.
						mRoomBean = LiveRoomUtil.convertAudience2RoomBean(result.result);
						 // For the room anchor, the room-level bean is also updated from the
						 // profile, and the host activity refreshes its anchor header.
						 if(mRoomBean.id == mRoomMsgHandler.getRoomBean().id){							
							ModelUtils.updateRoomBean(mRoomBean, result.result);
							if (mActivity instanceof ActivityLiveRoom) {
								ActivityLiveRoom mAlir = (ActivityLiveRoom)mActivity;
								mAlir.checkAchor();
							}else if (mActivity instanceof ActivityLiveRecord) {
								ActivityLiveRecord mAlir2 = (ActivityLiveRecord)mActivity;
								mAlir2.checkAchor();
							}

						 }
						checkText();
					}
				}
			}

			@Override
			public void onError() {
			}
		});
	}
	
	/**
	 * Called from checkText1 each time the room anchor's card is painted.
	 */
	public void startAuthorStatuAnim(){
		animationDrawable.start();
	}
	
	/**
	 * Stops the badge animation. This class does not stop it on dismiss.
	 */
	public void stopAuthorStatuAnim(){
		animationDrawable.stop();
	}
}
