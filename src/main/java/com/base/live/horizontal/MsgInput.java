/*
 * A bottom-anchored chat input dialog for the live room. create() inflates the layout, wires the
 * edit box, emoji panel, confirm button and quiet checkbox, and returns the dialog. setUser sets
 * the target user and which options are visible. sendMessage chooses private, "@" public, danmu or
 * plain public sending from mIsAnchor, mIsAt and the checkbox. checkHint swaps the hint and the
 * length limit, 20 or 90 chars, whenever the checkbox or target changes. On show the keyboard is
 * raised after a delay and on dismiss it is hidden; the emoji panel takes turns with the soft
 * keyboard.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

    private Context context;


    private MsgInput(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Only this constructor stores context, which create uses and showBoundPhoneDialog later
     * needs.
     */
    private MsgInput(Context context) {
        this(context, R.style.basebase_dialog_prompt);
        this.context = context;
    }

    /* 输入框 */
    private EditText mVEdt = null;
    /* 确定按纽 */
    private TextView mVTxtConfirm = null;

    private RoomMsgHandler mRoomMsgHandler = null;

    private CheckBox mVCkbQuitely = null;
    private View mVQuitelyParent = null;

    private MsgInputListener mMsgInputListener = null;

    private boolean mIsAt = false;

    /**
     * at人的id
     */
    private long mToUserId = 0;
    /**
     * at人的nickname
     */
    private String mToUserName = null;
    /* 是否是主播 */
    private boolean mIsAnchor = false;

    /**
     * view相关
     */
    private ImageView emoji;
    private FrameLayout emoji_area;
    private View v_input_quitely;

    /**
     * Factory that must be used to build the dialog, since both constructors are private. setUser
     * is expected before sending, because it sets the target id and name.
     */
    public static MsgInput create(View view, RoomMsgHandler roomMsgHandler,
                                  MsgInputListener msgInputListener, boolean isAt, boolean isAnchor) {
        final MsgInput dialog = new MsgInput(view.getContext());
        dialog.setShowDismissListener(dialog.mShowDismissListener2);
        View v = LayoutInflater.from(view.getContext()).inflate(
                R.layout.liveroom_input, null);
        View vparent = v.findViewById(R.id.vparent);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vparent.getLayoutParams();
        // Root width is set to the longer screen side so the bar spans the full landscape width.
        // For example, 1080x1920 gives 1920. The cast requires vparent's parent to be a
        // LinearLayout.
        lp.width = Math.max(view.getResources().getDisplayMetrics().widthPixels, view.getResources().getDisplayMetrics().heightPixels);
        vparent.setLayoutParams(lp);
        dialog.mIsAt = isAt;
        dialog.mIsAnchor = isAnchor;
        dialog.mRoomMsgHandler = roomMsgHandler;
        dialog.mMsgInputListener = msgInputListener;
        dialog.mVCkbQuitely = (CheckBox) v.findViewById(R.id.quitely2);
        dialog.mVQuitelyParent = v.findViewById(R.id.quitely_parent);

        dialog.emoji = (ImageView) v.findViewById(R.id.emoji);
        dialog.emoji.setOnClickListener(dialog.mOnClickListener);

        dialog.emoji_area = (FrameLayout) v.findViewById(R.id.emoji_area);

        dialog.mVEdt = (EditText) v.findViewById(R.id.edit);
        dialog.mVEdt.setFocusable(true);
        dialog.mVEdt.setFocusableInTouchMode(true);
        dialog.setEditListener();
        dialog.v_input_quitely = v.findViewById(R.id.v_input_quitely);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        dialog.mVTxtConfirm = (TextView) v.findViewById(R.id.confirm);
        dialog.mVTxtConfirm.setOnClickListener(dialog.mOnClickListener);
        dialog.mVQuitelyParent.setOnClickListener(dialog.mOnClickListener);

        v.findViewById(R.id.speak_to).setOnClickListener(
                dialog.mOnClickListener);
        if (isAt) {
            ((TextView) v.findViewById(R.id.speak_to))
                    .setText(R.string.liveroom_chat_send_quietly_anchor);
        } else {
            ((TextView) v.findViewById(R.id.speak_to))
                    .setText(R.string.liveroom_chat_send_quietly);
        }
        // Toggling the checkbox re-runs checkHint, so the hint and the 20/90 limit follow the
        // choice at once.
        dialog.mVCkbQuitely
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        dialog.checkHint();
                    }
                });
        dialog.setContentView(v);
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private int initScreenInfo(Context mContext) {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * The checkbox is cleared only when the target changes, so reopening for the same user keeps
     * the earlier choice. The checkbox shows only for a viewer not in "@" mode; the quitely_parent
     * row is always hidden.
     */
    public void setUser(long toUserId, String toUserName) {
        if (mToUserId != toUserId) {// id不同，重置
            mVCkbQuitely.setChecked(false);
        }
        mToUserId = toUserId;
        mToUserName = toUserName;

        if (mIsAnchor) {// 主播不显示
            mVCkbQuitely.setVisibility(View.GONE);
            v_input_quitely.setVisibility(View.GONE);
        } else {
            if (mIsAt) {// 显示私聊，隐藏悄悄说
                mVCkbQuitely.setVisibility(View.GONE);
                v_input_quitely.setVisibility(View.GONE);
            } else {// 显示悄悄说，隐藏私聊
                mVCkbQuitely.setVisibility(View.VISIBLE);
                v_input_quitely.setVisibility(View.VISIBLE);
            }
        }
        mVQuitelyParent.setVisibility(View.GONE);
        checkHint();
    }

    private void setEditListener() {
        mVEdt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideEmoji();
                }
                return false;
            }
        });

        mVEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Send and Done actions go through the same path as the confirm
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    // 软键盘发送按钮
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void checkHint() {
        // Quiet mode applies only when the checkbox is both visible and checked. An invisible
        // checked box falls back to the 90-char normal mode.
        if (mVCkbQuitely.getVisibility() == View.VISIBLE
                && mVCkbQuitely.isChecked()) {// 显示并选中，为悄悄说

            mVEdt.setHint(AppApplication.getInstance().getString(
                    R.string.st_hmm_text4337));
            mVEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            // The new filter limits later edits only, so text already typed is cut by hand. For
            // example, 25 chars become the first 20.
            String s = mVEdt.getText().toString();
            if (s.length() > 20) {
                mVEdt.setText(s.substring(0, 20));
            }
        } else {// 显示私聊或者什么都不显示
            if (mIsAnchor) {
                mVEdt.setHint("可以在这里输入您想说的话哦~");
            } else {
                mVEdt.setHint("说点什么吧");
            }
            mVEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    90)});
        }
    }

    /**
     * Checks run in order: login (user id 0), bound phone, remaining mute time, then non-empty
     * text. Only when all pass is anything sent.
     */
    private void sendMessage() {
        if (0 == mRoomMsgHandler.getUserId()) {// 未登录状态，提示登录
            SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
        } else {
            boolean phone = UserManager.getInstance().verifyPhone2();
            if (!phone) {
                showBoundPhoneDialog();
            } else {


                int limitTime = mRoomMsgHandler.getUserShutupRestTime();
                // A positive remaining mute time blocks sending and is shown in the toast.
                if (limitTime > 0) {
                    SWToast.getToast().toast(
                            AppApplication
                                    .getInstance()
                                    .getString(R.string.st_hmm_text4339,
                                            String.valueOf(limitTime)), true);
                } else {
                    String msg = mVEdt.getText().toString();
                    if (!TextUtils.isEmpty(msg)) {
                        if (mIsAnchor) {// 主播发言
                            if (mIsAt) {
                                // In "@" mode a checked box sends privately. Otherwise the message
                                // goes to public chat as "@ name msg"; name "Bob" with "hi" gives
                                // "@ Bob hi".
                                if (mVCkbQuitely.isChecked()) {
                                    mRoomMsgHandler.sendMsgPrivate(mToUserId,
                                            msg);
                                    // 主播自己模拟一条消息
                                    MsgBeanChat bean = new MsgBeanChat();
                                    bean.content = msg;
                                    bean.nickname = AppApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.liveroom_me_speak_2_someone,
                                                    mToUserName);
                                    bean.receiverId = mToUserId;
                                    bean.userId = mRoomMsgHandler.getUserId();
                                    mMsgInputListener.privateMsg(bean);
                                } else {
                                    mRoomMsgHandler.sendMsgPublic("@ "
                                            + mToUserName + " " + msg);
                                }
                            } else {// 正常的发公屏聊天
                                mRoomMsgHandler.sendMsgPublic(msg);
                            }
                        } else {// 观众发言
                            if (mIsAt) {// 显示私聊
                                if (mVCkbQuitely.isChecked()) {// 悄悄说，私聊
                                    mRoomMsgHandler.sendMsgPrivate(mToUserId,
                                            msg);
                                    // 观众自己模拟一条消息
                                    MsgBeanChat bean = new MsgBeanChat();
                                    bean.content = msg;
                                    bean.nickname = AppApplication
                                            .getInstance()
                                            .getResources()
                                            .getString(
                                                    R.string.liveroom_me_speak_2_someone,
                                                    mToUserName);
                                    bean.receiverId = mToUserId;
                                    bean.userId = mRoomMsgHandler.getUserId();
                                    mMsgInputListener.privateMsg(bean);
                                } else {// at，公聊
                                    mRoomMsgHandler.sendMsgPublic("@ "
                                            + mToUserName + " " + msg);
                                }
                            } else {// 不显示私聊
                                // With no target, a viewer's checked box sends the text as danmu
                                // instead of public chat.
                                if (mVCkbQuitely.isChecked()) {// 悄悄说，弹幕
                                    mRoomMsgHandler.sendMsgDanmu(msg);
                                } else {// 公聊
                                    mRoomMsgHandler.sendMsgPublic(msg);
                                }
                            }
                        }
                        // After any successful send the box is cleared and the dialog closes;
                        // empty text instead shows a toast and keeps the dialog open.
                        mVEdt.setText("");
                        dismiss();
                    } else {
                        DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text45_9));
                    }
                }
            }
        }
    }

    /**
     * 绑定手机号弹框
     */
    private void showBoundPhoneDialog() {
        // The input dialog closes before the tip dialog opens. Only the right button acts, opening
        // the phone binding view; the left one does nothing.
        dismiss();
        DialogUtils.showTipDialogNoTitle(context,
                context.getString(R.string.st_hmm_text5010),
                context.getString(R.string.st_hmm_text5012),
                context.getString(R.string.st_hmm_text5011),
                R.color.c_text_input1,
                R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onRightBtnClicked(TipDialog dialog) {
                        //跳转到绑定手机号
                        UserBoundPhoneCtrl userBoundPhoneCtrl = new UserBoundPhoneCtrl(context);
                        userBoundPhoneCtrl.show();
                    }

                    @Override
                    public void onLeftBtnClicked(TipDialog dialog) {

                    }
                });
    }

    /**
     * 显示与关闭回调
     */
    private ShowDismissListener mShowDismissListener2 = new ShowDismissListener() {

        @Override
        public void showStart(Object msg) {
        }

        // Focus and the keyboard are requested 200 ms after the show finishes, posted on the toast
        // helper's handler.
        @Override
        public void showEnd(Object msg) {
            // 强制弹出键盘
            SWToast.getToast().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVEdt.requestFocus();
                            Tools.showInputMethod(mVEdt);
                        }
                    }, 200);
        }

        @Override
        public void dismissStart(Object msg) {
            // The keyboard is hidden as dismissal starts, while mVEdt still has its window token.
            Tools.hideInputMethod(mVEdt);
        }

        @Override
        public void dismissEnd(Object msg) {
        }
    };

    /**
     * view点击监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // speak_to and quitely_parent are also wired to this listener but fall into default
            // and do nothing here.
            switch (v.getId()) {
                case R.id.emoji:
                    showEmoji();
                    break;

                case R.id.confirm:
                    sendMessage();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void show() {
        // Each show resets to keyboard mode: the emoji panel is hidden and the smile icon
        // restored.
        super.show();
        hideEmoji();
    }

    /**
     * 打开表情
     */
    private void showEmoji() {
        // The emoji pager is built once, on first use, and fills the panel (-1 is MATCH_PARENT);
        // later calls only toggle visibility.
        if (emoji_area.getChildCount() == 0) {
            EmojisViewPager emojisViewPager = new EmojisViewPager(mVEdt, false);
            emoji_area.addView(emojisViewPager.getViewRoot(), -1, -1);
        }

        // The panel and the keyboard take turns. Opening the panel hides the keyboard and shows
        // the keyboard icon; closing it brings the keyboard back and restores the smile icon.
        if (emoji_area.getVisibility() == View.GONE) {
            hideInputMethod(mVEdt);
            emoji_area.setVisibility(View.VISIBLE);
            emoji.setImageResource(R.drawable.ic_message_jianpan);
        } else {
            showInputMethod(mVEdt);
            emoji_area.setVisibility(View.GONE);
            emoji.setImageResource(R.drawable.ic_message_smile_large);
        }
    }

    private void hideEmoji() {
        if (emoji_area.getVisibility() != View.GONE)
            emoji_area.setVisibility(View.GONE);
        emoji.setImageResource(R.drawable.ic_message_smile_large);
    }

    /**
     * 收起键盘
     */
    private void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示键盘
     */
    private void showInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so it
        // relies on the keyboard being hidden when the panel was opened.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
