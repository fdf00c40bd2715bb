/*
 * Shows a centered popup card for one live-room user and runs the actions offered on it.
 * show(RoomBean) stores the bean, blanks the counters, picks between the more and report buttons
 * with showMore, and requests fresh data with getAudience. Only when that reply arrives does
 * checkText load the head image and checkText1 fill in the text and the follow and mic states. One
 * click listener sends each button to follow, mic, private message, homepage, report or the more
 * panel. The follow path changes mRoomBean at once, copies it into mRoomMsgHandler when the shown
 * user is the room's own bean, and rolls it back if focusTo fails.
 */
package com.base.live.vertical;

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
import android.widget.LinearLayout;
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
 * Implements OnFieldControlledListener so the FieldControlled panel opened from the more button
 * can close this card through onUserCtrlDismiss.
 */
public class UserCtrl extends PlayerCtrlPopWnd implements OnFieldControlledListener {

    private CircleImageView mVHead = null;// 头像
    private View mVClose = null;// 关闭
    private TextView mVTxtName = null;// 名称
    private TextView mVTxtSign = null;// 个人签名
    private TextView mVTxtFans = null;// 粉丝
    private TextView mVTxtZan = null;// 点赞
    private TextView mVTxtLives = null;// 直播
    private TextView mVTxtFocus = null;// 关注
    private TextView mVTxtMic = null;// 连线
    private TextView mVTxtReport = null;// 举报
    private View mVFocus = null;// 关注
    private View mVFocusParent = null;// 关注
    private View mVMic = null;// 连线
    private View mVMicParent = null;// 连线
    private View mVSpeak = null;// 私信
    private View mVHomePage = null;// 个人主页
    /**
     * Built once per instance by getListOption and used only for the head image in checkText.
     */
    private DisplayImageOptions mDisplayImageOptions = null;
    /**
     * Shared with the room: it supplies the viewer id (getUserId) and the room's own bean
     * (getRoomBean), and receives focused and fans-count updates when the shown user is that room
     * bean.
     */
    private RoomMsgHandler mRoomMsgHandler = null;
    /**
     * The user currently shown; show() sets it, getAudience replaces it with a freshly converted
     * bean, and the follow path changes its focused flag and fansCount in place.
     */
    private RoomBean mRoomBean = null;
    /**
     * Created on the first tap of speak_parent and reused for later taps, with the recipient reset
     * each time.
     */
    private MsgInput mMsgInput = null;
    private DialogPromptWhite mDialogReport = null;

    private MsgInputListener mMsgInputListener = null;
    /**
     * Passed in by the caller; it selects micInvite over micUp and also enables the mic button for
     * any shown user other than the viewer.
     */
    private boolean mIsAnchor = false;

    /**
     * Used only to call checkAchor after a follow change; activities other than ActivityLiveRoom
     * and ActivityLiveRecord get no refresh.
     */
    private Activity mActivity = null;

    private TextView tv_user_location;
    private TextView tv_user_more;


    /**
     * Each branch that needs a viewer first rejects a viewer id of 0 and then rejects acting on
     * oneself, both with a toast, before doing any work.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head:
                    if (mRoomBean != null) {
                        JumpMethod.jumpToUserHeader(v.getContext(), mRoomBean.head);
                    }
                    break;
                case R.id.close:
                    dismiss();
                    break;
                case R.id.focus_parent:
                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.liveroom_focus_self, true);
                        return;
                    }
                    // A tap on an already-followed user only closes the card; the rest of this
                    // branch runs for a user not yet followed.
                    boolean focused = mRoomBean.focused;
                    if (focused) {
                        dismiss();
                        return;
                    } else {

                        if (focused) {
                            mRoomBean.fansCount--;
                        } else {
                            // The count and flag change before the server answers, so with 10 fans
                            // the card shows 11 at once, and a failed focusTo brings it back to
                            // 10.
                            mRoomBean.fansCount++;
                        }
                        mRoomBean.focused = !mRoomBean.focused;
                        checkText1();
                        // Only when the shown user is the room's own bean are the new flag and
                        // count copied to mRoomMsgHandler, so the room view stays in step with
                        // this card.
                        if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
                            mRoomMsgHandler.setFocused(mRoomBean.focused);
                            mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
                        }
                        if (mActivity instanceof ActivityLiveRoom) {
                            ((ActivityLiveRoom) mActivity).checkAchor();
                        } else if (mActivity instanceof ActivityLiveRecord) {
                            ((ActivityLiveRecord) mActivity).checkAchor();
                        }
                        // This blocks repeated taps while the request runs; the callbacks of
                        // focusTo and the success callback of focusToCancel enable it again.
                        mVFocusParent.setEnabled(false);
                        if (focused) {
                            focusToCancel(mRoomMsgHandler.getUserId(), mRoomBean.id);
                            Intent intent = new Intent();
                            intent.putExtra("userid", String.valueOf(mRoomBean.id));
                            EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
                        } else {

                            // The follow event is posted before the request is sent; a failed
                            // request posts the cancel event.
                            Intent intent = new Intent();
                            intent.putExtra("userid", String.valueOf(mRoomBean.id));
                            EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));

                            // The request carries the viewer id and the shown user's id; its
                            // callbacks re-enable the follow button.
                            focusTo(mRoomMsgHandler.getUserId(), mRoomBean.id);
                        }

                    }
                    break;
                case R.id.mic_parent:
                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
                        // 不能连接自己
                        SWToast.getToast().toast(R.string.liveroom_mic_2_self, true);
                        return;
                    }
                    // The selected state was set by checkText1: true when the shown user is the
                    // room's bean or the viewer is the anchor, and the shown user is not the
                    // viewer.
                    if (mVMic.isSelected()) {
                        // 可以连线
                        UserInfo userInfo = new UserInfo();
                        // isMicing takes a UserInfo, so a throwaway one carries only the shown
                        // user's id as a string.
                        userInfo.id = "" + mRoomBean.id;
                        if (mRoomMsgHandler.isMicing(userInfo)) {
                            // 该用户已在连线中
                            SWToast.getToast().toast(R.string.liveroom_mic_2_other_ed, true);
                        } else {
                            if (mIsAnchor) {
                                // 主播邀请对方连线
                                micInvite(mRoomMsgHandler.getUserId(), mRoomBean.id, true);
                            } else {
                                // 向主播申请连线
                                micUp();
                            }

                        }
                    } else {
                        // Reached when the mic button was left unselected by checkText1.
                        SWToast.getToast().toast(R.string.liveroom_mic_2_other, true);
                    }
                    break;
                case R.id.speak_parent:

                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
                        // 不能私信自己
                        SWToast.getToast().toast(R.string.liveroom_speak_2_self, true);
                        return;
                    }
                    // The MsgInput's dismiss listener closes this card as well, so closing the
                    // input leaves no card behind.
                    if (mMsgInput == null) {
                        mMsgInput = MsgInput.create(mVShowParent, mRoomMsgHandler,
                                mMsgInputListener,
                                true, mIsAnchor);
                        mMsgInput.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dismiss();
                            }
                        });
                    }
                    // The recipient is set on every tap because the one MsgInput is reused across
                    // users.
                    mMsgInput.setUser(mRoomBean.id, mRoomBean.anchorName);
                    mMsgInput.show();
                    dismiss();
                    break;

                case R.id.speak_parent2:
                    // This branch closes the card first, so it is gone even when a check below
                    // shows a toast and returns.
                    dismiss();
                    if (0 == mRoomMsgHandler.getUserId()) {
                        SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == mRoomMsgHandler.getUserId()) {
                        // 不能私信自己
                        SWToast.getToast().toast(R.string.liveroom_speak_2_self, true);
                        return;
                    }

                    // The listener given to the constructor opens the private letter for the shown
                    // user; a null listener would throw here.
                    if (comeFrom){
                        userCtrlFromPrivaterLetter.showPrivateLetter(mRoomBean);
                    }else {
                        userCtrlFromPrivaterLetter.showPrivateLetter(mRoomBean);

                    }
                    break;

                case R.id.ll_user_homepage:
                    startPersonalHomepage();
                    break;

                case R.id.report:

                    // The default prompt is swapped for the report prompt when the shown user is
                    // the room's own bean.
                    String hintContent = v.getContext().getResources().getString(R.string.st_hmm_text4343);
                    if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
                        hintContent = v.getContext().getResources().getString(R.string.liveroom_report_prompt);

                    }
                    DialogUtils.showTipDialogNoTitle(showParent.getContext(),hintContent,AppApplication.getInstance()
                            .getString(R.string.liveroom_report_no),AppApplication.getInstance()
                            .getString(R.string.liveroom_report_yes), new TipDialog.OnDialogBtnClickListener() {
                        @Override
                        public void onLeftBtnClicked(TipDialog paramTipDialog) {

                        }

                        @Override
                        public void onRightBtnClicked(TipDialog paramTipDialog) {
                            // Only the right button sends a report; the left button just closes
                            // the dialog.
                            report(mRoomMsgHandler.getUserId(), mRoomBean.id);
                        }
                    });

                    break;

                case R.id.tv_user_more:

                    // A viewer who is not the room owner gets level 10 when the room bean has
                    // admin 1; the room owner gets 10 when the shown user's bean has admin 1;
                    // otherwise the level stays 0. For example, viewer 5 in room 9 with room admin
                    // 1 passes 10.
                    int level = 0;
                    if (mRoomMsgHandler.getUserId() != mRoomMsgHandler.getRoomBean().id) {
                        if (mRoomMsgHandler.getRoomBean().admin == 1) {
                            level = 10;
                        }
                    } else {
                        if (mRoomBean != null && mRoomBean.admin == 1) {

                            level = 10;
                        }
                    }

                    // The panel receives this card as its listener and is not kept in a field, so
                    // any later closing of the card comes through onUserCtrlDismiss.
                    new FieldControlled(v.getContext(),
                            level,
                            mRoomMsgHandler.getRoomBean().id,
                            mRoomBean.id,
                            UserCtrl.this
                    );


                    break;

                default:
                    break;
            }
        }
    };
    private UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter;
    private View showParent;
    private ImageView iv_author_statu;
    private AnimationDrawable animationDrawable;

    public UserCtrl(Activity activity, View v, RoomMsgHandler roomMsgHandler,
                    MsgInputListener msgInputListener, boolean isAnchor,
                    UserCtrlFromPrivaterLetter input) {
        // Width and height both use liveroom_user_main_width, so the card is square and centered
        // over v.
        super(v, R.layout.liveroom_user_main, 0, Gravity.CENTER,
                v.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width),
                v.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width)
        );
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        // Kept for its Context, which the report dialog and startPersonalHomepage need after
        // construction.
        this.showParent = v;
        View view = getContentView();
        mIsAnchor = isAnchor;
        mActivity = activity;
        userCtrlFromPrivaterLetter = input;
        mRoomMsgHandler = roomMsgHandler;
        mMsgInputListener = msgInputListener;
        mVHead = (CircleImageView) view.findViewById(R.id.head);
        mVHead.setOnClickListener(mOnClickListener);
        mVClose = view.findViewById(R.id.close);
        mVFocusParent = view.findViewById(R.id.focus_parent);
        mVFocus = view.findViewById(R.id.focus);
        mVTxtFocus = (TextView) view.findViewById(R.id.focus_change);
        mVMicParent = view.findViewById(R.id.mic_parent);
        mVMic = view.findViewById(R.id.mic);
        mVTxtMic = (TextView) view.findViewById(R.id.mic_change);
        mVSpeak = view.findViewById(R.id.speak_parent);
        mVTxtName = (TextView) view.findViewById(R.id.name);
        mVTxtSign = (TextView) view.findViewById(R.id.signature);
        tv_user_location = (TextView) view.findViewById(R.id.tv_user_location);
        mVTxtFans = (TextView) view.findViewById(R.id.fans_count);
        mVTxtZan = (TextView) view.findViewById(R.id.zan_count);
        mVTxtLives = (TextView) view.findViewById(R.id.live_count);
        mVTxtReport = (TextView) view.findViewById(R.id.report);
        mVHomePage = view.findViewById(R.id.ll_user_homepage);
        mVClose.setOnClickListener(mOnClickListener);
        mVSpeak.setOnClickListener(mOnClickListener);
        mVFocusParent.setOnClickListener(mOnClickListener);
        mVMicParent.setOnClickListener(mOnClickListener);
        mVHomePage.setOnClickListener(mOnClickListener);
        mVTxtReport.setOnClickListener(mOnClickListener);
        tv_user_more = (TextView) view.findViewById(R.id.tv_user_more);
        tv_user_more.setOnClickListener(mOnClickListener);

        mDisplayImageOptions = getListOption();
        iv_author_statu = (ImageView) view.findViewById(R.id.iv_author_statu);
        // The layout must give iv_author_statu an AnimationDrawable, or this cast throws during
        // construction.
        animationDrawable = (AnimationDrawable) iv_author_statu.getDrawable();

        // This button is only wired to the listener, so no field keeps it.
        LinearLayout speak_parent2 = (LinearLayout) view.findViewById(R.id.speak_parent2);
        speak_parent2.setOnClickListener(mOnClickListener);
        setFocusable(true);
    }

    /**
     * 同上，另外记录 comeFrom 标记
     */
    public UserCtrl(Activity activity, View v, RoomMsgHandler roomMsgHandler,
                    MsgInputListener msgInputListener, boolean isAnchor,
                    UserCtrlFromPrivaterLetter input, boolean comeFrom) {
        super(v, R.layout.liveroom_user_main, 0, Gravity.CENTER,
                v.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width),
                v.getResources().getDimensionPixelSize(R.dimen.liveroom_user_main_width)
        );
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        this.showParent = v;
        View view = getContentView();
        mIsAnchor = isAnchor;
        mActivity = activity;
        this.comeFrom = comeFrom;
        userCtrlFromPrivaterLetter = input;
        mRoomMsgHandler = roomMsgHandler;
        mMsgInputListener = msgInputListener;
        mVHead = (CircleImageView) view.findViewById(R.id.head);
        mVHead.setOnClickListener(mOnClickListener);
        mVClose = view.findViewById(R.id.close);
        mVFocusParent = view.findViewById(R.id.focus_parent);
        mVFocus = view.findViewById(R.id.focus);
        mVTxtFocus = (TextView) view.findViewById(R.id.focus_change);
        mVMicParent = view.findViewById(R.id.mic_parent);
        mVMic = view.findViewById(R.id.mic);
        mVTxtMic = (TextView) view.findViewById(R.id.mic_change);
        mVSpeak = view.findViewById(R.id.speak_parent);
        mVTxtName = (TextView) view.findViewById(R.id.name);
        mVTxtSign = (TextView) view.findViewById(R.id.signature);
        tv_user_location = (TextView) view.findViewById(R.id.tv_user_location);
        mVTxtFans = (TextView) view.findViewById(R.id.fans_count);
        mVTxtZan = (TextView) view.findViewById(R.id.zan_count);
        mVTxtLives = (TextView) view.findViewById(R.id.live_count);
        mVTxtReport = (TextView) view.findViewById(R.id.report);
        mVHomePage = view.findViewById(R.id.ll_user_homepage);
        mVClose.setOnClickListener(mOnClickListener);
        mVSpeak.setOnClickListener(mOnClickListener);
        mVFocusParent.setOnClickListener(mOnClickListener);
        mVMicParent.setOnClickListener(mOnClickListener);
        mVHomePage.setOnClickListener(mOnClickListener);
        mVTxtReport.setOnClickListener(mOnClickListener);
        tv_user_more = (TextView) view.findViewById(R.id.tv_user_more);
        tv_user_more.setOnClickListener(mOnClickListener);

        mDisplayImageOptions = getListOption();
        iv_author_statu = (ImageView) view.findViewById(R.id.iv_author_statu);
        animationDrawable = (AnimationDrawable) iv_author_statu.getDrawable();

        LinearLayout speak_parent2 = (LinearLayout) view.findViewById(R.id.speak_parent2);
        speak_parent2.setOnClickListener(mOnClickListener);
        setFocusable(true);
    }


    /**
     * Every load uses the same placeholder head for loading, an empty URI and failure, and caches
     * in memory and on disk; RGB_565 stores two bytes per pixel instead of four, and keeping the
     * old image during loading means the previous head stays visible until the new one arrives.
     */
    public static DisplayImageOptions getListOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_my_touxiang) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.ic_my_touxiang) // resource or
                // drawable
                .showImageOnFail(R.drawable.ic_my_touxiang) // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(false)
                .build();
        return options;
    }


    /**
     * A null bean is ignored, so the card stays in its previous state and is not shown.
     */
    public void show(RoomBean bean) {
        if (bean != null) {
            mRoomBean = bean;
            // Blanking comes before the request so the counters of a previously shown user are not
            // seen while the new data loads; signature, location and head image keep their old
            // values until checkText runs.
            clearUiData();
            // The reply arrives later, so the card is shown with placeholders and filled in only
            // on success; on error the blanked values stay.
            getAudience(mRoomBean.id, mRoomMsgHandler.getUserId());
            showMore(mRoomBean.id, mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId());

            show();
        }
    }


    /**
     * curUserId is the shown user, anchorId the room bean id and userId the viewer. For example,
     * viewer 5 in room 9 viewing user 9, with isShowMore false and room admin 0, reaches the third
     * else branch and shows report; viewer 9 viewing 5 shows more.
     */
    private void showMore(final long curUserId, final long anchorId, final long userId) {

        if (userId == anchorId) {
            //当前为主播
            if (curUserId != anchorId) {
                tv_user_more.setVisibility(View.VISIBLE);
                mVTxtReport.setVisibility(View.GONE);
            } else {
                tv_user_more.setVisibility(View.GONE);
                mVTxtReport.setVisibility(View.GONE);
            }

        } else {
            //当前为普通用户

            //普通用户为管理员
            if (FieldControlled.isShowMore() && curUserId != userId) {
                tv_user_more.setVisibility(View.VISIBLE);
                mVTxtReport.setVisibility(View.GONE);
            }
            //主播为管理员
            else if (mRoomMsgHandler.getRoomBean().admin == 1 && curUserId != userId) {
                tv_user_more.setVisibility(View.VISIBLE);
                mVTxtReport.setVisibility(View.GONE);
            }
            //无管理权限
            else if (userId != curUserId) {
                tv_user_more.setVisibility(View.GONE);
                mVTxtReport.setVisibility(View.VISIBLE);
            } else {
                tv_user_more.setVisibility(View.GONE);
                mVTxtReport.setVisibility(View.GONE);

            }
        }


    }

    /**
     * Loads the head image, then refreshes the rest of the card; getAudience calls this after
     * replacing mRoomBean.
     */
    private void checkText() {
        ImageLoader.getInstance().displayImage(mRoomBean.head, mVHead, mDisplayImageOptions);
        checkText1();

    }

    /**
     * Derives every piece of text and button state from mRoomBean and mRoomMsgHandler, so it can
     * be called again after any change to them, as the follow path and focusTo's error handler do.
     */
    public void checkText1() {
        // Viewing oneself always counts as not followed, which also makes the follow button read
        // as unfollowed.
        if (mRoomMsgHandler.getUserId() == mRoomBean.id) {
            mRoomBean.focused = false;
        }
        // Selected means not yet followed, the reverse of mRoomBean.focused.
        mVFocus.setSelected(!mRoomBean.focused);
        mVTxtFocus.setSelected(!mRoomBean.focused);
        //mIsAnchor 判断是否是 这个直播间的主播login;
        boolean mic = ((mRoomBean.id == mRoomMsgHandler.getRoomBean().id || mIsAnchor) && mRoomBean.id != mRoomMsgHandler.getUserId());
        // With viewer 5 as a non-anchor in room 9, user 9 gets true and user 7 false; an anchor
        // viewer gets true for anyone but themself.
        mVMic.setSelected(mic);
        mVTxtMic.setSelected(mic);
        mVTxtFans.setText(LiveUtils.getShowContent(mRoomBean.fansCount));
        mVTxtZan.setText(LiveUtils.getShowContent(mRoomBean.zanCount));
        mVTxtLives.setText(LiveUtils.getShowContent(mRoomBean.liveCount));

        // The room's own bean shows the room name and the running status animation instead of the
        // user's name.
        if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
            iv_author_statu.setVisibility(View.VISIBLE);
            mVTxtName.setText(mRoomMsgHandler.getRoomBean().roomName);
            startAuthorStatuAnim();
        } else {
            iv_author_statu.setVisibility(View.GONE);
            mVTxtName.setText(mRoomBean.anchorName);
        }
        // A null, empty or whitespace-only signature falls back to the default text.
        if(!TextUtils.isEmpty(mRoomBean.signature) && !"".equals(mRoomBean.signature.trim())){
            mVTxtSign.setText(com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(mRoomBean.signature));
        }else{
            mVTxtSign.setText(R.string.st_hmm_text4341);
        }
        
        mVTxtFocus.setText(mRoomBean.focused ? R.string.liveroom_focus_ed
                : R.string.liveroom_focus_un);

        // The location is hidden when the address is null, blank, or contains 请选择.
        if (TextUtils.isEmpty(mRoomBean.addr) || mRoomBean.addr.contains("请选择") || TextUtils.isEmpty(mRoomBean.addr.trim())) {
            tv_user_location.setVisibility(View.GONE);
        } else {
            tv_user_location.setVisibility(View.VISIBLE);
            tv_user_location.setText(mRoomBean.addr);
        }

    }

    /**
     * Resets only name, focus text, the three counters and the status icon before a new user's
     * data loads.
     */
    private void clearUiData() {
        mVTxtName.setText("");
        mVTxtFocus.setText(R.string.liveroom_focus_un);
        mVTxtFans.setText("0");
        mVTxtZan.setText("0");
        mVTxtLives.setText("0");
        iv_author_statu.setVisibility(View.GONE);

    }

    /**
     * Closes the report dialog, if one is held, before closing the card itself.
     */
    @Override
    public synchronized void dismiss() {
        if (mDialogReport != null) {
            mDialogReport.dismiss();
        }
        super.dismiss();
    }

    /**
     * Passes the user id as a string under Userid and the follow state as 1 or 0 under IsFocused;
     * the card stays open.
     */
    private void
    startPersonalHomepage() {
        if (showParent != null) {
            Context context = showParent.getContext();
            if (context != null) {
                Intent intent = new Intent(context, ActivityPersonalHomepage.class);
                Bundle bundle = new Bundle();
                bundle.putString("Userid", mRoomBean.id + "");
                bundle.putInt("IsFocused",
                        mRoomBean.focused ? 1 : 0);

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Called by FieldControlled; the card closes only while it is showing and
     * checkActivityIsFinishing() returns true.
     */
    @Override
    public void onUserCtrlDismiss() {
        if (isShowing()) {
            if (checkActivityIsFinishing()) {
                dismiss();
            }
        }
    }

    /**
     * Set only by the second constructor; the first leaves it false.
     */
    private boolean comeFrom;

    /**
     * 连麦
     */
    private void micUp() {
        // Applies to the room's own bean using the room bean id and the viewer id; on success the
        // toast names the shown user, and errors give no feedback.
        LiveRoomUtil.micUp(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId(),
                new VolleyRequest.IVolleyResListener<MicStatusBean>() {

                    @Override
                    public void onSuccess(MicStatusBean result) {
                     SWToast.getToast().toast(mVMic.getResources().getString(R.string.liveroom_mic_disconnect_4,mRoomBean.anchorName), true);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * The anchor invites the shown user with video set to true; the success toast matches micUp's,
     * and errors are silent.
     */
    private void micInvite(long anchorId, long userId, boolean video) {
        LiveRoomUtil.micInvite(anchorId, userId, video,
                new VolleyRequest.IVolleyResListener<MicStatusBean>() {

                    @Override
                    public void onSuccess(MicStatusBean result) {
                    	SWToast.getToast().toast(mVMic.getResources().getString(R.string.liveroom_mic_disconnect_4,mRoomBean.anchorName), true);
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Sends the viewer id and the shown user's id; the thank-you toast appears only when the
     * result is non-null with retcode 0.
     */
    private void report(long userId, long anchorId) {
        LiveRoomUtil.report(userId, anchorId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                if (null != result && 0 == result.retcode)
                    SWToast.getToast().toast(R.string.liveroom_report_thankyou, true);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The follow count and flag were already raised by the click; success only re-enables the
     * button, while error undoes that change.
     */
    private void focusTo(long myId, long focusId) {
        LiveRoomUtil.focusTo(myId, focusId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                mVFocusParent.setEnabled(true);
            }

            @Override
            public void onError() {
                mVFocusParent.setEnabled(true);
                // The rollback runs only if the card still shows the same user and still marks
                // them followed, since show() or getAudience may have replaced mRoomBean while the
                // request ran.
                if (mRoomBean.id == focusId && mRoomBean.focused) {
                    mRoomBean.focused = false;
                    mRoomBean.fansCount--;
                    checkText1();
                    if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
                        mRoomMsgHandler.setFocused(mRoomBean.focused);
                        mRoomMsgHandler.setFansCount(mRoomBean.fansCount);
                    }
                    if (mActivity instanceof ActivityLiveRoom) {
                        ((ActivityLiveRoom) mActivity).checkAchor();
                    } else if (mActivity instanceof ActivityLiveRecord) {
                        ((ActivityLiveRecord) mActivity).checkAchor();
                    }
                }
                // Posted on every error, with or without rollback, to cancel the follow event the
                // click posted before sending.
                Intent intent = new Intent();
                intent.putExtra("userid", String.valueOf(focusId));
                EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
            }
        });
    }

    /**
     * Success re-enables the follow button; on error the button stays disabled.
     */
    private void focusToCancel(long myId, long focusId) {
        LiveRoomUtil.focusToCancel(myId, focusId, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

            @Override
            public void onSuccess(BaseResultSZ result) {
                mVFocusParent.setEnabled(true);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * id is the shown user and myId the viewer; the reply both refreshes the card and replaces
     * mRoomBean.
     */
    private void getAudience(long id, long myId) {
        LiveRoomUtil.getAudience(id, myId, new VolleyRequest.IVolleyResListener<AudienceModel>() {

            @Override
            public void onSuccess(AudienceModel model) {
                // A reply for a different user than the one now shown is dropped, so a slow reply
                // after show() switched users cannot overwrite the card.
                if (null != model && null != model.result && mRoomBean.id == model.result.id) {
                    if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
                    }
                    mRoomBean = LiveRoomUtil.convertAudience2RoomBean(model.result);
                    if (mRoomBean.id == mRoomMsgHandler.getRoomBean().id) {
                        // Only for the room's own bean is the server result also passed to
                        // ModelUtils.updateRoomBean along with the new bean.
                        ModelUtils.updateRoomBean(mRoomBean, model.result);
                    }
                    checkText();

                }
            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * Started by checkText1 when the shown user is the room's own bean; stopAuthorStatuAnim is the
     * public way to halt it.
     */
    public void startAuthorStatuAnim() {
        animationDrawable.start();
    }

    public void stopAuthorStatuAnim() {
        animationDrawable.stop();
    }
}
