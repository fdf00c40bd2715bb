/*
 * Shows a bottom dialog for typing and sending chat in a live room. create() inflates the layout,
 * sets its width to the shorter screen side, wires the listeners and stores whether the target is
 * an @ reply and whether the sender is the anchor. setUser then sets the target user and shows or
 * hides the quiet checkbox, and checkHint sets the hint and length limit from it. sendMessage
 * checks login, phone binding, mute time and empty text in that order, then sends a private,
 * @-prefixed public, danmu or plain public message. The show/dismiss listener raises the keyboard
 * shortly after the dialog appears and hides it on dismiss, while the emoji panel swaps places
 * with the keyboard.
 */
package com.base.live.vertical;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.emoji.EmojisViewPager;
import com.base.live.DialogTrans;
import com.base.live.MsgInputListener;
import com.base.live.ShowDismissListener;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomMsgHandler;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.activity.room.overlay.UserBoundPhoneCtrl;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;

public class MsgInput extends DialogTrans {

	private Context    context;
	private EditText   mVEdt           = null;
	private TextView   mVTxtConfirm    = null;
	private RoomMsgHandler mRoomMsgHandler = null;
	private CheckBox   mVCkbQuitely    = null;
	private View       mVQuitelyParent = null;
	private ImageView  emoji ;
	private FrameLayout emoji_area;
	private View v_input_quitely;
	private MsgInputListener mMsgInputListener = null;
	private boolean mIsAt = false;
	private boolean mIsAnchor = false;
	private long    mToUserId = 0;
	private String  mToUserName = null;

	/**
	 * The constructors are private, so instances come from create(), which wires every view that
	 * later methods use.
	 */
	private MsgInput(Context context, int theme) {
		super(context, theme);

	}
	/**
	 * Keeps the context for showBoundPhoneDialog, which builds further dialogs with it.
	 */
	private MsgInput(Context context){
		this(context, R.style.basebase_dialog_prompt);
		this.context = context;
	}

	public static MsgInput create(View anchor, RoomMsgHandler roomMsgHandler,
			MsgInputListener listener, boolean isAt, boolean isAnchor) {

		MsgInput dialog = new MsgInput(anchor.getContext());
		// mShowDismissListener2 is a field initializer, so it exists once the constructor returns.
		dialog.setShowDismissListener(dialog.mShowDismissListener2);

		View mainView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.liveroom_input_vertical, null);
		View view = mainView.findViewById(R.id.vparent);

		// Sets the inner panel's width to the shorter screen side, as the mic list popup does.
		LinearLayout.LayoutParams ddd = (LinearLayout.LayoutParams) view.getLayoutParams();
		ddd.width = Math.min(anchor.getResources().getDisplayMetrics().widthPixels,
				anchor.getResources().getDisplayMetrics().heightPixels);
		view.setLayoutParams(ddd);

		dialog.mIsAt = isAt;
		dialog.mIsAnchor = isAnchor;
		dialog.mRoomMsgHandler = roomMsgHandler;
		dialog.mMsgInputListener = listener;
		dialog.mVCkbQuitely = (CheckBox) mainView.findViewById(R.id.quitely2);
		dialog.mVQuitelyParent = mainView.findViewById(R.id.quitely_parent);
		dialog.emoji = (ImageView) mainView.findViewById(R.id.emoji);
		dialog.emoji.setOnClickListener(dialog.mOnClickListener);
		dialog.emoji_area = (FrameLayout) mainView.findViewById(R.id.emoji_area);
		dialog.mVEdt = (EditText) mainView.findViewById(R.id.edit);
		dialog.mVEdt.setFocusable(true);
		dialog.mVEdt.setFocusableInTouchMode(true);
		dialog.setEditListener();
		dialog.v_input_quitely = mainView.findViewById(R.id.v_input_quitely);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		dialog.mVTxtConfirm = (TextView) mainView.findViewById(R.id.confirm);
		dialog.mVTxtConfirm.setOnClickListener(dialog.mOnClickListener);
		dialog.mVQuitelyParent.setOnClickListener(dialog.mOnClickListener);

		mainView.findViewById(R.id.speak_to).setOnClickListener(dialog.mOnClickListener);

		// The "speak to" label text depends on whether this input is an @ reply.
		if(isAt){
			((TextView)mainView.findViewById(R.id.speak_to)).setText(R.string.liveroom_chat_send_quietly_anchor);
		}else{
			((TextView)mainView.findViewById(R.id.speak_to)).setText(R.string.liveroom_chat_send_quietly);
		}

		dialog.mVCkbQuitely
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Toggling the quiet box changes the hint and the length limit at once.
						dialog.checkHint();
					}
				});

		dialog.setContentView(mainView);
		return dialog;
	}

	private ShowDismissListener mShowDismissListener2 = new ShowDismissListener() {

		@Override
		public void showStart(Object tag) {

		}

		@Override
		public void showEnd(Object tag) {
			// Waits 200 ms before focusing and opening the keyboard, posting on the toast helper's
			// handler, so the dialog has finished showing first.
			SWToast.getToast().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mVEdt.requestFocus();
					Tools.showInputMethod(mVEdt);
				}
			}, 200);
		}

		@Override
		public void dismissStart(Object tag) {
			Tools.hideInputMethod(mVEdt);
		}

		@Override
		public void dismissEnd(Object tag) {

		}
	};

	private void setEditListener() {
		mVEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch on the text field closes the emoji panel; returning false lets the field
				// still handle focus and the cursor.
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					hideEmoji();
				}
				return false;
			}
		});

		mVEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Done and Send both submit; other editor actions are not consumed.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEND) {

					sendMessage();
					handled = true;
				}
				return handled;
			}
		});
	}

	public void setUser(long userId, String userName) {
		// The quiet choice is cleared only when the target changes, so calling again for the same
		// user keeps it.
		if (mToUserId != userId) {
			mVCkbQuitely.setChecked(false);
		}
		mToUserId = userId;
		mToUserName = userName;

		// The quiet checkbox shows only for a non-anchor sender who is not replying with @;
		// checkHint reads that visibility.
		if(mIsAnchor){ //主播
			mVCkbQuitely.setVisibility(View.GONE);
			v_input_quitely.setVisibility(View.GONE);
		}else{
			if(mIsAt){
				mVCkbQuitely.setVisibility(View.GONE);
				v_input_quitely.setVisibility(View.GONE);
			}else{
				mVCkbQuitely.setVisibility(View.VISIBLE);
				v_input_quitely.setVisibility(View.VISIBLE);
			}
		}


		// The quiet row is hidden whatever the flags are.
		mVQuitelyParent.setVisibility(View.GONE);
		checkHint();
	}

	private void checkHint() {
		// A quiet message is limited to 20 characters and any other message to 90.
		if (mVCkbQuitely.getVisibility() == View.VISIBLE
				&& mVCkbQuitely.isChecked()) {
			mVEdt.setHint(AppApplication.getInstance().getString(R.string.st_hmm_text4337));
			mVEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			// setFilters applies only to later edits, so existing text is cut by hand, e.g. 35
			// characters become the first 20.
			String firstText = mVEdt.getText().toString();
			if(firstText.length() > 20){
				mVEdt.setText(firstText.substring(0, 20));
			}
		} else {
			if (mIsAnchor) {
				mVEdt.setHint("可以在这里输入您想说的话哦~");
			} else {
				mVEdt.setHint("说点什么吧");
			}
			mVEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(90) });
		}
	}

	/**
	 * Only confirm and emoji have cases; any other id falls to the default branch.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				sendMessage();
				break;
			case R.id.emoji:
				showEmoji();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each blocking check shows a toast or dialog and leaves the text in place; only a completed
	 * send clears the field and dismisses.
	 */
	private void sendMessage(){

		if (0 == mRoomMsgHandler.getUserId())
		{
			SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
		}
		else
		{
			boolean flag =UserManager.getInstance().verifyPhone2();
			if(!flag){
				showBoundPhoneDialog();
			}else{
				// A positive value is the remaining mute time in seconds, shown in the toast.
				int limitSec =mRoomMsgHandler.getUserShutupRestTime();
				if(limitSec>0){
					SWToast.getToast().toast(AppApplication.getInstance().getString(R.string.st_hmm_text4339, String.valueOf(limitSec)), true);
				}else {
					String msg= mVEdt.getText().toString();
					if (!TextUtils.isEmpty(msg)){

						// Anchors and other users route @ replies the same way; only a non-anchor,
						// non-@ sender uses the checkbox to choose danmu over a public message.
						if (mIsAnchor) {
							if (mIsAt) {
								if (mVCkbQuitely.isChecked()) {
									mRoomMsgHandler.sendMsgPrivate(mToUserId, msg);
									// After a private send the listener gets a local record
									// holding the content, a display name built from the target's
									// name, and the receiver and sender ids.
									MsgBeanChat item = new MsgBeanChat();
									item.content = msg;
									item.nickname = AppApplication.getInstance().getString(R.string.liveroom_me_speak_2_someone, mToUserName);
									item.receiverId = mToUserId;
									item.userId = mRoomMsgHandler.getUserId();
									mMsgInputListener.privateMsg(item);
								} else {
									mRoomMsgHandler.sendMsgPublic("@ " + mToUserName + " " + msg);
								}
							} else {
								mRoomMsgHandler.sendMsgPublic(msg);
							}
						} else {
							if (mIsAt) {
								if (mVCkbQuitely.isChecked()) {
									mRoomMsgHandler.sendMsgPrivate(mToUserId, msg);
									MsgBeanChat item = new MsgBeanChat();
									item.content = msg;
									item.nickname = AppApplication.getInstance().getString(R.string.liveroom_me_speak_2_someone, mToUserName);
									item.receiverId = mToUserId;
									item.userId = mRoomMsgHandler.getUserId();
									mMsgInputListener.privateMsg(item);
								} else {
									mRoomMsgHandler.sendMsgPublic("@ " + mToUserName + " " + msg);
								}
							} else {
								if (mVCkbQuitely.isChecked()) {
									mRoomMsgHandler.sendMsgDanmu(msg);
								} else {
									mRoomMsgHandler.sendMsgPublic(msg);
								}
							}
						}

						mVEdt.setText("");
						dismiss();

					}else {
						DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text45_9));
					}
				}
			}
		}
	}
	/**
	 * Closes the input before showing the tip; the right button opens the phone-binding control
	 * and the left one adds nothing.
	 */
	private void showBoundPhoneDialog() {
		dismiss();
		DialogUtils.showTipDialogNoTitle(context,
				context.getString(R.string.st_hmm_text5010),
				context.getString(R.string.st_hmm_text5012),
				context.getString(R.string.st_hmm_text5011),
				R.color.c_text_input1,
				R.color.tv_video_edit_color,
				new TipDialog.OnDialogBtnClickListener() {

					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {

					}

					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						UserBoundPhoneCtrl userBoundPhoneCtrl=new UserBoundPhoneCtrl(context);
						userBoundPhoneCtrl.show();
					}
				});
	}

	@Override
	public void show() {
		super.show();
		// Each show starts with the emoji panel closed and the smile icon.
		hideEmoji();
	}


	private void showEmoji() {

		// The emoji pager is built once, on first use, and bound to the text field.
		if (emoji_area.getChildCount() == 0) {
			EmojisViewPager emojisView = new EmojisViewPager(mVEdt,false);
			emoji_area.addView(emojisView.getViewRoot(),
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		// Toggles between the emoji panel and the keyboard, changing the icon to show which one
		// the next tap opens.
		if (emoji_area.getVisibility() == View.GONE) {
			hideInputMethod(mVEdt);
			emoji_area.setVisibility(View.VISIBLE);
			emoji.setImageResource(R.drawable.ic_message_jianpan);
		} else {
			showInputMethod(mVEdt);
			emoji_area.setVisibility(View.GONE);
			emoji.setImageResource(R.drawable.ic_message_smile_small);
		}

	}

	private void hideEmoji() {

		// Closes the panel and resets the icon even when the panel is already gone.
		if (emoji_area.getVisibility() != View.GONE) {
			emoji_area.setVisibility(View.GONE);
		}

		emoji.setImageResource(R.drawable.ic_message_smile_small);
	}

	private void hideInputMethod(View editView){
		InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showInputMethod(View editView){
		InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open, so this
		// relies on the keyboard being hidden when called.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
