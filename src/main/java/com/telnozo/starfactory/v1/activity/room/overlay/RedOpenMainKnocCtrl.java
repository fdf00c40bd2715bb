/*
 * Popup for an envelope the user has just received. It shows the sender's avatar and name, the
 * message, the amount with its unit, and a flag icon. setData fills these in and starts a
 * follow-status check whose reply sets the follow button's state and, through myfocus, what a tap
 * on it does. The follow button follows the sender and, when the sender is the room's anchor,
 * posts an event; the send button posts an event and closes. Every path through the click handler
 * dismisses the popup except the warning about following oneself.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class RedOpenMainKnocCtrl extends PlayerCtrlPopWnd {
    private Context context;

    private ImageView iv_red_head, iv_red_flag;
    private TextView tv_red_name, tv_red_open_content, tv_red_user_monery, tv_red_monery_unit;
    private Button btn_send_focus, btn_send_red;
    /**
     * Set by setData even when null, and read by the follow-status check and the follow button.
     */
    private RedEvelopeBean redEvelopeModel;
    private long timeStamp;
    private long anchorId;
    /**
     * Stays 0 until the follow check replies and after a reply with retcode 0 on another user's
     * envelope. It becomes 1 after any nonzero retcode. The follow button follows only while it is
     * 0.
     */
    private int myfocus;

    public RedOpenMainKnocCtrl(Context context, View showParent, long timeStamp, long anchorId, int resId, int screenW, int screenH) {
        super(showParent, resId, R.style.baseplayer_anim_center, Gravity.CENTER, screenW, screenH);
        // The popup gets a fully transparent background (colour value 0).
        setBackgroundDrawable(new ColorDrawable(0));
        // Unlike the opening popup, this one reacts to outside touches and is focusable.
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.context = context;
        this.timeStamp = timeStamp;
        this.anchorId = anchorId;
        setFocusable(true);
        init(v);
    }

    private void init(View v) {
        iv_red_head = (ImageView) v.findViewById(R.id.iv_red_head);
        tv_red_name = (TextView) v.findViewById(R.id.tv_red_name);
        iv_red_flag = (ImageView) v.findViewById(R.id.iv_red_flag);

        ImageView iv_red_cancel = (ImageView) v.findViewById(R.id.iv_red_cancel);
        iv_red_cancel.setOnClickListener(click_listener);
        tv_red_open_content = (TextView) v.findViewById(R.id.tv_red_open_content);
        tv_red_user_monery = (TextView) v.findViewById(R.id.tv_red_user_monery);
        tv_red_monery_unit = (TextView) v.findViewById(R.id.tv_red_monery_unit);

        btn_send_focus = (Button) v.findViewById(R.id.btn_send_focus);
        btn_send_focus.setOnClickListener(click_listener);
        btn_send_red = (Button) v.findViewById(R.id.btn_send_red);
        btn_send_red.setOnClickListener(click_listener);
    }

    public void setData(RedEvelopeBean redEvelopeBean, RedEvelopeModel.GrabInfo grabInfo) {
        // The field is stored before the null check because checkIsFocusTask reads up_id from it.
        this.redEvelopeModel = redEvelopeBean;
        if (redEvelopeBean != null && grabInfo != null) {
            // The check starts before the views are filled; its reply arrives later and is dropped
            // if the popup has closed.
            checkIsFocusTask();
            ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(redEvelopeBean.up_id)) + "&timestamp=" + timeStamp, iv_red_head, Options.getChartHeaderOptions());
            if (!TextUtils.isEmpty(redEvelopeBean.desc)) {
                tv_red_open_content.setText(redEvelopeBean.desc);
            } else {
                tv_red_open_content.setText(context.getString(R.string.st_hmm_text4379));
            }
            if (!TextUtils.isEmpty(redEvelopeBean.nick)) {
                // The nick gets a fixed suffix, and an empty nick is replaced by a fixed anonymous
                // label with the same suffix.
                tv_red_name.setText(redEvelopeBean.nick + "的红包");
            } else {
                tv_red_name.setText("匿名用户的红包");
            }
            // The grabbed value is shown as String.valueOf, and its unit goes into a separate view
            // below.
            tv_red_user_monery.setText(String.valueOf(grabInfo.value));
            if (redEvelopeBean.flag) {
                iv_red_flag.setVisibility(View.VISIBLE);
            } else {
                iv_red_flag.setVisibility(View.GONE);
            }
            tv_red_monery_unit.setText(grabInfo.unit);
        }
    }

    private void focusTo(long focusId) {
        LiveRoomUtil.focusTo(UserManager.getInstance().getUserId(), focusId, null);
    }


    private void focusToCancel(long focusId) {
        LiveRoomUtil.focusToCancel(UserManager.getInstance().getUserId(), focusId, null);
    }

    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_red_cancel:
                    dismiss();
                    break;
                case R.id.btn_send_focus:
                    if (redEvelopeModel != null) {
                        // With a null envelope or myfocus 1, the tap skips following and only
                        // dismisses.
                        if (myfocus == 0) {
                            // The ids are compared as strings. On the user's own envelope a long
                            // warning is shown and the method returns without dismissing, so the
                            // popup stays open.
                            if (String.valueOf(redEvelopeModel.up_id).equals(String.valueOf(UserManager.getInstance().getUserId()))) {
                                T.showLong(context, context.getString(R.string.st_hmm_text4228));
                                return;
                            }
                            focusTo(redEvelopeModel.up_id);
                            // Only following the room's anchor posts the attention event, with the
                            // followed id under "UserId".
                            if (redEvelopeModel.up_id == anchorId) {
                                Intent intent = new Intent();
                                intent.putExtra("UserId", redEvelopeModel.up_id);
                                EventBus.getDefault().post(new EventAction(intent, "e_message_attention_anchor"));
                            }
                        }
                    }
                    dismiss();
                    break;
                case R.id.btn_send_red:
                    // Posts the named event with a null intent, then closes this popup.
                    EventBus.getDefault().post(new EventAction(null, "e_message_open_send_red"));
                    dismiss();
                    break;
            }
        }
    };


    private void checkIsFocusTask() {
        // Uses the logged-in user's info id, so that info must be present. RedOpenMainCtrl.open
        // checks for it before any grab.
        UserUtilVolley.checkIsFocus(UserManager.getInstance().getUserInfo().id, String.valueOf(redEvelopeModel.up_id), context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ result) {
                // A reply that arrives after the popup has closed is ignored.
                if (!isShowing()) {
                    return;
                }
                if (result != null) {
                    if (result.retcode == 0) {
                        // Retcode 0 on the user's own envelope disables the button and greys it
                        // out, leaving myfocus unchanged.
                        if (redEvelopeModel != null && redEvelopeModel.up_id == UserManager.getInstance().getUserId()) {
                            btn_send_focus.setEnabled(false);
                            btn_send_focus.setText(context.getString(R.string.st_hmm_text4386));
                            btn_send_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                            btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_text_input2));
                        } else {
                            // Retcode 0 on someone else's envelope enables the button in red with
                            // myfocus 0, so a tap will follow the sender.
                            myfocus = 0;
                            btn_send_focus.setEnabled(true);
                            btn_send_focus.setText(context.getString(R.string.st_hmm_text4386));
                            btn_send_focus.setBackgroundResource(R.drawable.bg_shape_open_red);
                            btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_red_envelpe_color3));
                        }
                    } else {
                        // Any nonzero retcode greys out and disables the button with a different
                        // label, and sets myfocus to 1.
                        myfocus = 1;
                        btn_send_focus.setEnabled(false);
                        btn_send_focus.setText(context.getString(R.string.st_hmm_text4070));
                        btn_send_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                        btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_text_input2));
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

}
