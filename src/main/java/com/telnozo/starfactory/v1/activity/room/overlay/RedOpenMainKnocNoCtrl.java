/*
 * Shows an opened red envelope in a centred popup and lets the viewer follow its sender or start
 * sending an envelope of their own. setData stores the envelope and fills in the sender's header
 * image, name, description and flag. It then asks the server whether the current user already
 * follows the sender. That reply sets myfocus and the follow button's look, and a follow click
 * acts only while redEvelopeModel is non-null and myfocus is 0. Both buttons report through
 * EventBus events and then dismiss the popup.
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

public class RedOpenMainKnocNoCtrl extends PlayerCtrlPopWnd {

    private Context context;
    private ImageView iv_red_head;
    private ImageView iv_red_flag;
    private TextView tv_red_name;
    private TextView tv_red_open_content;
    private Button btn_send_focus;
    private Button btn_send_red;
    private RedEvelopeBean redEvelopeModel;
    /**
     * Appended to the header image URL as a query value, so the URL differs for each timestamp
     * passed in.
     */
    private long timeStamp;
    /**
     * Stays 0 until the follow check answers. A non-zero retcode sets it to 1, after which a click
     * on the follow button only dismisses.
     */
    private int myfocus;

    /**
     * Id of the room's anchor. Following a sender with this id also posts
     * e_message_attention_anchor with the id under "UserId".
     */
    private long anchorId;
    public RedOpenMainKnocNoCtrl(Context context, View showParent,long timeStamp,long anchorId,
            int layoutID, int width, int height) {
        super(showParent, layoutID, R.style.baseplayer_anim_center, Gravity.CENTER, width, height);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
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
        // The cancel icon gets its own listener, so it closes the popup directly rather than going
        // through click_listener.
        ImageView iv_red_cancel = (ImageView) v.findViewById(R.id.iv_red_cancel);
        iv_red_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_red_open_content = (TextView) v.findViewById(R.id.tv_red_open_content);
        btn_send_focus = (Button) v.findViewById(R.id.btn_send_focus);
        btn_send_focus.setOnClickListener(click_listener);
        btn_send_red = (Button) v.findViewById(R.id.btn_send_red);
        btn_send_red.setOnClickListener(click_listener);
    }
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_red_cancel:
                    dismiss();
                    break;
                case R.id.btn_send_focus:
                    // Without data from setData, or once the sender is known to be followed, the
                    // click skips straight to dismiss.
                    if(redEvelopeModel!=null&&myfocus==0){
                        // Compares the string forms of the two ids, so 42 and 42 both become "42"
                        // and match. A user cannot follow themselves; the return here skips
                        // dismiss, so the popup stays open with a toast.
                        if(String.valueOf(redEvelopeModel.up_id).equals(String.valueOf(UserManager.getInstance().getUserId()))){
                            T.showLong(context,context.getString(R.string.st_hmm_text4228));
                            return;
                        }
                        // Passes no listener, so the event below is posted without waiting for the
                        // server's answer.
                        focusTo(redEvelopeModel.up_id);
                        if(redEvelopeModel.up_id== anchorId){
                            Intent intent = new Intent();
                            intent.putExtra("UserId", redEvelopeModel.up_id);
                            EventBus.getDefault().post(new EventAction(intent, "e_message_attention_anchor"));
                        }
                    }
                    dismiss();
                    break;
                case R.id.btn_send_red:
                    // The popup only posts this event and closes; opening the send screen is left
                    // to the event's listener.
                    EventBus.getDefault().post(new EventAction(null, "e_message_open_send_red"));
                    dismiss();
                    break;
            }
        }
    };

    public void setData(RedEvelopeBean redEvelopeBean, RedEvelopeModel.GrabInfo grabInfo){
        // Stored before the null check, so a null bean also clears earlier data, and later follow
        // clicks then just dismiss.
        redEvelopeModel = redEvelopeBean;
        if (redEvelopeBean!=null){
            // The URL is the header URL for up_id plus "&timestamp=" and the value, e.g. timeStamp
            // 1500 gives "...&timestamp=1500", so the header URL must already carry a query.
            ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(redEvelopeBean.up_id))+"&timestamp="+timeStamp, iv_red_head, Options.getChartHeaderOptions());
            if(!TextUtils.isEmpty(redEvelopeBean.desc)){
                tv_red_open_content.setText(redEvelopeBean.desc);
            }else{
                tv_red_open_content.setText(context.getString(R.string.st_hmm_text4379));
            }
            if(!TextUtils.isEmpty(redEvelopeBean.nick)){
                // Shows the nickname followed by a fixed suffix. An empty nickname switches to a
                // fixed anonymous-user label.
                tv_red_name.setText(redEvelopeBean.nick+"的红包");
            }else{
                tv_red_name.setText("匿名用户的红包");
            }
            // flag only toggles the visibility of the marker image.
            if(redEvelopeBean.flag){
                iv_red_flag.setVisibility(View.VISIBLE);
            }else{
                iv_red_flag.setVisibility(View.GONE);
            }
            // Runs last, so the request uses the sender id just stored. setData only calls it with
            // a non-null envelope, which the request needs.
            checkIsFocusTask();
        }
    }

    private void checkIsFocusTask() {
        UserUtilVolley.checkIsFocus(UserManager.getInstance().getUserInfo().id,
                String.valueOf(redEvelopeModel.up_id), context,
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        // The reply can arrive after the popup has closed; in that case the view
                        // updates are skipped.
                        if (!isShowing()) {
                            return;
                        }
                        if (result!=null){
                            // retcode 0 is handled as "not yet following". The button stays
                            // enabled unless the sender is the current user, in which case it is
                            // disabled and greyed with the same label. Any other retcode counts as
                            // already following: myfocus becomes 1 and the button is greyed with a
                            // different label.
                            if (result.retcode==0){
                                if(redEvelopeModel!=null&&redEvelopeModel.up_id== UserManager.getInstance().getUserId()){
                                    btn_send_focus.setEnabled(false);
                                    btn_send_focus.setText(context.getString(R.string.st_hmm_text4386));
                                    btn_send_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                                    btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_text_input2));
                                }else{
                                    myfocus=0;
                                    btn_send_focus.setEnabled(true);
                                    btn_send_focus.setText(context.getString(R.string.st_hmm_text4386));
                                    btn_send_focus.setBackgroundResource(R.drawable.bg_shape_open_red);
                                    btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_red_envelpe_color3));
                                }
                            } else {
                                myfocus = 1;
                                btn_send_focus.setEnabled(false);
                                btn_send_focus.setText(context.getString(R.string.st_hmm_text4070));
                                btn_send_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                                btn_send_focus.setTextColor(context.getResources().getColor(R.color.c_text_input2));
                            }
                        }
                    }

                    // A failed request leaves myfocus and the button as they were, so a follow
                    // click still works.
                    @Override
                    public void onError() {
                    }
                });
    }
    /**
     * The parameter receives the envelope sender's id, which is not necessarily the room anchor.
     */
    private void focusTo(long anchorId) {
        LiveRoomUtil.focusTo(UserManager.getInstance().getUserId(), anchorId, null);
    }

    private void focusToCancel(long anchorId) {
        LiveRoomUtil.focusToCancel(UserManager.getInstance().getUserId(), anchorId, null);
    }




}
