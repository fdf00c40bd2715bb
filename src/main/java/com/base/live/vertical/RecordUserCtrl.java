/*
 * Shows a centred popup card for one user in a live or record room, with profile counts, follow
 * state, location and action buttons. show(RoomBean) clears the old values, picks whether the
 * "more" or "report" action appears, requests full details with getAudience and opens the popup.
 * When the request succeeds, the returned profile replaces mRoomBean and checkText fills the
 * views. Clicks all go through one listener: follow updates the card at once, posts EventBus
 * events and calls focusTo, whose error path rolls the change back. FieldControlled can call back
 * into onUserCtrlDismiss to close the card.
 */
package com.base.live.vertical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.base.live.FieldControlled;
import com.base.live.MsgInputListener;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.LiveUtils;
import com.base.live.data.RoomBean;
import com.base.live.model.AudienceModel;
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
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRecord;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.ActivityRecordRoom;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class RecordUserCtrl extends PlayerCtrlPopWnd implements
        OnFieldControlledListener {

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

    /**
     * The user currently shown. Click handlers read it and getAudience replaces it, so it is null
     * until the first show call.
     */
    private RoomBean mRoomBean = null;

    private MsgInput mMsgInput = null;

    private DialogPromptWhite mDialogReport = null;

    private MsgInputListener mMsgInputListener = null;

    /**
     * Whether the viewer opened this card in an anchor role. It is passed in by the creator and
     * takes part only in the visibility check in checkText1.
     */
    private boolean mIsAnchor = false;

    private Activity mActivity = null;

    /**
     * Its context starts the homepage activity and hosts the report dialog.
     */
    private View showParent;
    private  UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter;

    public RecordUserCtrl(Activity activity, View showParent,
                          long anchorId,
                          MsgInputListener msgInputListener, boolean isAnchor,UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter) {
        // Width and height both come from the same dimension, so the popup is square and centred
        // on showParent.
        super(showParent, R.layout.liveroom_user_main, 0, Gravity.CENTER,
                showParent.getResources().getDimensionPixelSize(
                        R.dimen.liveroom_user_main_width), showParent
                .getResources().getDimensionPixelSize(
                        R.dimen.liveroom_user_main_width));
        // Gives the popup a fully transparent background; touches outside it are enabled.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        this.showParent = showParent;
        this.userCtrlFromPrivaterLetter = userCtrlFromPrivaterLetter;
        View v = getContentView();
        this.anchorId = anchorId;
        mIsAnchor = isAnchor;
        mActivity = activity;
        mMsgInputListener = msgInputListener;
        mVHead = (CircleImageView) v.findViewById(R.id.head);
        mVHead.setOnClickListener(mOnClickListener);
        mVClose = v.findViewById(R.id.close);
        mVFocusParent = v.findViewById(R.id.focus_parent);
        mVFocus = v.findViewById(R.id.focus);
        mVTxtFocus = (TextView) v.findViewById(R.id.focus_change);
        mVMicParent = v.findViewById(R.id.mic_parent);
        mVMic = v.findViewById(R.id.mic);
        mVTxtMic = (TextView) v.findViewById(R.id.mic_change);
        mVSpeak = v.findViewById(R.id.speak_parent);
        mVSpeak2 = v.findViewById(R.id.speak_parent2);
        mVTxtName = (TextView) v.findViewById(R.id.name);
        mVTxtSign = (TextView) v.findViewById(R.id.signature);
        // tv_user_location, tv_user_more and anchorId are declared below the click listener but
        // set here, before any click can arrive.
        tv_user_location = (TextView) v.findViewById(R.id.tv_user_location);
        mVTxtFans = (TextView) v.findViewById(R.id.fans_count);
        mVTxtZan = (TextView) v.findViewById(R.id.zan_count);
        mVTxtLives = (TextView) v.findViewById(R.id.live_count);
        mVTxtReport = (TextView) v.findViewById(R.id.report);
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
        setFocusable(true);
    }

    public void show(RoomBean roomBean) {
        // A null user leaves the popup in whatever state it had.
        if (roomBean == null) {
            return;
        }
        mRoomBean = roomBean;

        // Clearing first keeps the previous user's name and counts from showing while the details
        // request is pending.
        clearUiData();
        getAudience(mRoomBean.id, UserManager.getInstance().getUserId());
        // The displayed user goes first, then the anchor, then the logged-in user, matching
        // showMore's parameter order.
        showMore(mRoomBean.id,anchorId,UserManager.getInstance().getUserId());
        show();
    }

    /**
     * Sets the action row from three ids. The anchor sees "more" on others and nothing on
     * themselves. Any other viewer sees "more" on others when FieldControlled.isShowMore() is
     * true, and otherwise sees "report"; on their own card they see neither. Example: viewer 5,
     * anchor 9, showing 7, isShowMore false, so "report" is shown.
     */
    private void showMore(long curUserId,long anchorId,long userId) {
        if(userId==anchorId){
            if(curUserId!=anchorId){
                tv_user_more.setVisibility(View.VISIBLE);
                mVTxtReport.setVisibility(View.GONE);
            }else {
                tv_user_more.setVisibility(View.GONE);
                mVTxtReport.setVisibility(View.GONE);
            }
        }else {
            if(FieldControlled.isShowMore()&&curUserId!=userId){
                tv_user_more.setVisibility(View.VISIBLE);
                mVTxtReport.setVisibility(View.GONE);
            }else{
                if(userId!=curUserId){
                    tv_user_more.setVisibility(View.GONE);
                    mVTxtReport.setVisibility(View.VISIBLE);
                }else {
                    tv_user_more.setVisibility(View.GONE);
                    mVTxtReport.setVisibility(View.GONE);
                }

            }
        }

    }

    private void checkText() {
        ImageLoader.getInstance().displayImage(mRoomBean.head, mVHead,
                Options.getChartHeaderOptions());
        checkText1();
    }

    /**
     * Public so other code can redraw the text and follow state after changing mRoomBean, without
     * reloading the avatar.
     */
    public void checkText1() {
        // A user can never appear as following themselves, so their follow button always shows the
        // unfollowed state.
        if (UserManager.getInstance().getUserId() == mRoomBean.id) {
            mRoomBean.focused = false;
        }
        // Selected means "not yet followed"; the button and its label stay in step.
        mVFocus.setSelected(!mRoomBean.focused);
        mVTxtFocus.setSelected(!mRoomBean.focused);

        if ((mRoomBean.id == anchorId || mIsAnchor)
                && mRoomBean.id != UserManager.getInstance().getUserId()) {
        }

        mVTxtFans.setText(LiveUtils.getShowContent(mRoomBean.fansCount));
        mVTxtZan.setText(LiveUtils.getShowContent(mRoomBean.zanCount));
        mVTxtLives.setText(LiveUtils.getShowContent(mRoomBean.liveCount));

        mVTxtName.setText(mRoomBean.anchorName);
        // Covers null, empty and whitespace-only signatures with the same fallback text.
        if (TextUtils.isEmpty(mRoomBean.signature)
                || "".equals(mRoomBean.signature.trim())) {
            mVTxtSign.setText(R.string.st_hmm_text4305);
        } else {
            mVTxtSign.setText(com.telnozo.starfactory.utils.TextUtils
                    .converlineFeedSymbol(mRoomBean.signature));
        }

        mVTxtFocus
                .setText(mRoomBean.focused ? R.string.liveroom_focus_ed
                        : R.string.liveroom_focus_un);

        // The location row is hidden for empty or blank addresses and for any address containing
        // the marker text checked here.
        if (TextUtils.isEmpty(mRoomBean.addr)
                || mRoomBean.addr.contains("请选择")
                || TextUtils.isEmpty(mRoomBean.addr.trim())) {
            tv_user_location.setVisibility(View.GONE);
        } else {
            tv_user_location.setVisibility(View.VISIBLE);
            tv_user_location.setText(mRoomBean.addr);
        }
    }

    /**
     * Resets only the name, follow label and the three counts. The avatar, signature and location
     * keep old values until checkText runs.
     */
    private void clearUiData() {
        mVTxtName.setText("");
        mVTxtFocus.setText(R.string.liveroom_focus_un);
        mVTxtFans.setText("0");
        mVTxtZan.setText("0");
        mVTxtLives.setText("0");
    }

    @Override
    public synchronized void dismiss() {
        // The report dialog is closed before the popup so it is not left open over a closed card.
        if (mDialogReport != null) {
            mDialogReport.dismiss();
        }
        super.dismiss();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head:
                    if (mRoomBean != null) {
                        JumpMethod.jumpToUserHeader(v.getContext(),
                                mRoomBean.head);
                    }
                    break;
                case R.id.close:
                    dismiss();
                    break;
                case R.id.focus_parent:
                    // A user id of 0 is treated as not logged in, for every action that needs an
                    // account.
                    if (0 == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.liveroom_focus_self, true);
                        return;
                    }
                    boolean focused = mRoomBean.focused;

                    // Tapping follow on a user who is already followed only closes the card.
                    if (focused) {
                        dismiss();

                        break;
                    }
                    if (focused) {
                        mRoomBean.fansCount--;
                    } else {
                        // The change is shown at once instead of waiting for the server. focusTo's
                        // error handler reverses it.
                        mRoomBean.fansCount++;
                    }
                    mRoomBean.focused = !mRoomBean.focused;
                    checkText1();
                    if (mRoomBean.id == anchorId) {
                    }
                    // The record room receives the follow state from before the toggle.
                    if (mActivity instanceof ActivityRecordRoom) {
                        ((ActivityRecordRoom) mActivity).checkFocus(focused);
                    }
                    // Blocks repeated taps; the follow or cancel response re-enables it.
                    mVFocusParent.setEnabled(false);
                    if (focused) {
                        focusToCancel(UserManager.getInstance().getUserId(),
                                mRoomBean.id);
                        Intent intent = new Intent();
                        intent.putExtra("userid", mRoomBean.id + "");
                        EventBus.getDefault().post(
                                new EventAction(intent,
                                        "e_message_im_cancel_attension_success"));

                    }
                    else {
                        // The follow event goes out before the request is sent; a failed
                        // request posts the cancel event.
                        Intent intent = new Intent();
                        intent.putExtra("userid", mRoomBean.id + "");
                        EventBus.getDefault().post(
                                new EventAction(intent,
                                        "e_message_im_attension_success"));
                        focusTo(UserManager.getInstance().getUserId(),
                                mRoomBean.id);
                    }

                    break;
                case R.id.speak_parent:
                    if (0 == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    // Neither speak action opens for the viewer's own card.
                    if (mRoomBean.id == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.liveroom_speak_2_self, true);
                        return;
                    }
                    dismiss();
                    break;
                case R.id.speak_parent2:
                    if (0 == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.weilive_userinfo_login_request, true);
                        return;
                    }
                    if (mRoomBean.id == UserManager.getInstance().getUserId()) {
                        SWToast.getToast().toast(
                                R.string.liveroom_speak_2_self, true);
                        return;
                    }
                    // The private-letter callback receives the shown user before the card closes.
                    userCtrlFromPrivaterLetter.showPrivateLetter(mRoomBean);
                    dismiss();
                    break;
                case R.id.ll_user_homepage:
                    startPersonalHomepage();
                    break;
                case R.id.report:
                    String contentStr = v.getContext().getResources()
                            .getString(R.string.st_hmm_text4343);
                    // Reporting the anchor uses a different prompt from reporting a viewer.
                    if (mRoomBean.id == anchorId) {
                        contentStr = v
                                .getContext()
                                .getResources()
                                .getString(R.string.liveroom_report_prompt);
                    }

                    DialogUtils
                            .showTipDialogNoTitle(
                                    showParent.getContext(),
                                    contentStr,
                                    AppApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.liveroom_report_no),
                                    AppApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.liveroom_report_yes),
                                    new TipDialog.OnDialogBtnClickListener() {

                                        @Override
                                        public void onRightBtnClicked(
                                                TipDialog arg0) {
                                            // Only the right-hand button sends the report. The
                                            // left one only closes the dialog.
                                            report(UserManager.getInstance()
                                                    .getUserId(), mRoomBean.id);
                                        }

                                        @Override
                                        public void onLeftBtnClicked(
                                                TipDialog arg0) {
                                        }
                                    });
                    break;
                case R.id.tv_user_more:
                    // The FieldControlled object receives this card as its listener, so it can
                    // close the card through onUserCtrlDismiss.
                    new FieldControlled(v.getContext(), 0, anchorId,
                            mRoomBean.id, RecordUserCtrl.this);
                    break;
            }
        }
    };
    private TextView tv_user_location;
    private TextView tv_user_more;
    private long anchorId;

    /**
     * Does nothing without a parent view or context. The target activity gets the user id as a
     * string under "Userid" and the follow state as 1 or 0 under "IsFocused".
     */
    private void startPersonalHomepage() {
        if (showParent != null) {
            Context context = showParent.getContext();
            if (context != null) {
                Intent intent = new Intent(context,
                        ActivityPersonalHomepage.class);
                Bundle b = new Bundle();
                String curuserId = mRoomBean.id + "";
                b.putString("Userid", "" + curuserId);
                int focused = mRoomBean.focused ? 1 : 0;
                b.putInt("IsFocused", focused);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onUserCtrlDismiss() {
        // Closes only a card that is showing, and only when checkActivityIsFinishing returns true.
        if (isShowing()) {
            if (checkActivityIsFinishing()) {
                dismiss();
            }
        }
    }

    /**
     * The second parameter hides the anchorId field; it is the id of the user being reported.
     * Thanks are shown only for a non-null result with retcode 0.
     */
    private void report(long myId, long anchorId) {
        LiveRoomUtil.report(myId, anchorId,
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        if (result != null && result.retcode == 0) {
                            SWToast.getToast().toast(
                                    R.string.liveroom_report_thankyou, true);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void focusTo(long myId, final long focusId) {
        LiveRoomUtil.focusTo(myId, focusId,
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        // Re-enables the follow button after the server answers.
                        mVFocusParent.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        mVFocusParent.setEnabled(true);
                        // Rolls back only if the card still shows the same user and that user is
                        // still marked followed. This way a response for a user who is no longer
                        // displayed does not change the current one.
                        if (mRoomBean != null && mRoomBean.id == focusId
                                && mRoomBean.focused) {
                            mRoomBean.focused = false;
                            mRoomBean.fansCount--;
                            checkText1();
                        }
                        // The cancel event is posted even when no rollback happened, so listeners
                        // that saw the earlier follow event are told it did not succeed.
                        Intent intent = new Intent();
                        intent.putExtra("userid", focusId + "");
                        EventBus.getDefault().post(
                                new EventAction(intent,
                                        "e_message_im_cancel_attension_success"));
                    }
                });
    }

    private void focusToCancel(long myId, long focusId) {
        LiveRoomUtil.focusToCancel(myId, focusId,
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        // The follow button is turned back on only when the cancel request
                        // succeeds.
                        mVFocusParent.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void getAudience(long id, long myId) {
        LiveRoomUtil.getAudience(id, myId,
                new VolleyRequest.IVolleyResListener<AudienceModel>() {
                    @Override
                    public void onSuccess(AudienceModel result) {
                        // The id match drops a response for a user who is no longer shown, because
                        // show can be called again before an earlier request returns.
                        if (result != null && result.result != null
                                && mRoomBean.id == result.result.id) {
                            boolean isAnchor = mRoomBean.id == anchorId;
                            // The whole bean is replaced with the server's copy, so any changes
                            // made to the old object after show are lost.
                            mRoomBean = LiveRoomUtil
                                    .convertAudience2RoomBean(result.result);
                            // When the shown user is the anchor, the hosting live or record
                            // activity is asked to refresh its anchor state.
                            if (mRoomBean.id == anchorId) {
                                if (mActivity instanceof ActivityLiveRoom) {
                                    ((ActivityLiveRoom) mActivity)
                                            .checkAchor();
                                } else if (mActivity instanceof ActivityLiveRecord) {
                                    ((ActivityLiveRecord) mActivity)
                                            .checkAchor();
                                }
                            }
                            // The avatar and every text field are drawn only after this response.
                            // A failed request leaves the cleared defaults in place.
                            checkText();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
}
