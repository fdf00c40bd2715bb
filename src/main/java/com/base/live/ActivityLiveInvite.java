/*
 * Shows a portrait prompt for a pending mic-seat invitation taken from RoomMsgHandler and lets the
 * user accept or refuse it. onCreate fills the prompt, wires both buttons to one click listener
 * and posts a 30-second finish on the SWToast handler, which onDestroy removes again. A click
 * hides the panel and calls micAgree, which either opens ActivityLiveRoom with the invitation or
 * sends a refusal through LiveRoomUtil, then finishes the activity in both cases.
 */
package com.base.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.MsgBeanMic;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.MicStatusBean;
import com.base.util.SWToast;
import com.base.util.Tools;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.OrientationType;

/**
 * 麦位 邀请界面
 * <br/>
 */
public class ActivityLiveInvite extends ActivityBase {

    /** tag */
    private static final String TAG = "ActivityInvite";

    /** 根容器 */
    private View mVInviteParent = null;

    /** 邀请 同意 */
    private View mVInviteAgree = null;

    /** 邀请 拒绝 */
    private View mVInviteRefuse = null;

    /** 邀请 提示message */
    private TextView mVInvitePrompt = null;

    /** 邀请 信息 */
    private MsgBeanMic mBean = null;

    /** 关掉界面 */
    private Runnable mRunnableDismiss = new Runnable() {

        @Override
        public void run() {
            // Posted with a 30-second delay in onCreate, so an invitation left unanswered closes
            // itself.
            ActivityLiveInvite.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The invitation is read once from the shared handler; without it there is nothing to
        // show, so the screen closes at once.
        mBean = RoomMsgHandler.getInstance().getMicInviteBean();
        if (null == mBean) {
            Log.e(TAG, "null == bean");
            // super.onCreate must still run on this path, since Android requires it before the
            // activity may finish.
            super.onCreate(savedInstanceState, false, false);
            this.finish();
        } else {
            super.onCreate(savedInstanceState, false, false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.liveroom_invite_vertical);
            mVInviteParent = findViewById(R.id.mic_invite_parent);
            mVInviteAgree = findViewById(R.id.mic_invite_accept);
            mVInviteRefuse = findViewById(R.id.mic_invite_refuse);
            mVInvitePrompt = (TextView) findViewById(R.id.mic_invite_prompt);
            mVInviteParent.setVisibility(View.VISIBLE);

            String msg1 = this.getString(R.string.liveroom_mic_invite_msg1);
            String msg = Tools.parseNull(mBean.invitorNickname);
            String msg2 = this.getString(R.string.liveroom_mic_invite_msg2);
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg1 + msg + msg2);
            // Only the nickname is coloured: if msg1 has 3 characters and the nickname is "Ann",
            // the span covers characters 3 to 6, and msg2 after it keeps the default colour.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mic_invite_focus)), msg1.length(),
                    (msg1 + msg).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mVInvitePrompt.setText(ssb);

            // The accept button starts out in the selected state and the refuse button does not.
            mVInviteAgree.setSelected(true);
            mVInviteRefuse.setSelected(false);

            mVInviteAgree.setOnClickListener(mOnClickListener);
            mVInviteRefuse.setOnClickListener(mOnClickListener);

            // 30秒后 关闭
            SWToast.getToast().getHandler().postDelayed(mRunnableDismiss, 30 * 1000);
        }// end of if else
    }// end of onCreate

    @Override
    protected void onDestroy() {
        // Removes the delayed finish posted in onCreate so it does not run after this activity is
        // destroyed.
        SWToast.getToast().getHandler().removeCallbacks(mRunnableDismiss);
        super.onDestroy();
    }// end of onDestroy

    /** 点击事件 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.mic_invite_accept:// 邀请 同意
                // The panel is hidden right away so neither button can be pressed again while the
                // activity finishes.
                mVInviteParent.setVisibility(View.GONE);
                micAgree(true);
                break;
            case R.id.mic_invite_refuse:// 邀请 拒绝
                mVInviteParent.setVisibility(View.GONE);
                micAgree(false);
                break;
            }// end of switch
        }// end of onClick
    };// end of OnClickListener

    /**
     * 邀请 是否同意
     * <br/>
     * 
     * @param agree 同意 = true，拒绝 = false
     */
    private void micAgree(boolean agree) {
        if (agree) {
            // The room to join is described by the invitor: their id becomes the room id and their
            // nickname the anchor name.
            RoomBean bean = new RoomBean();
            bean.id = mBean.invitorId;
            bean.anchorName = mBean.invitorNickname;
            bean.image = mBean.image;

            // The invitation's portrait flag picks the orientation passed to ActivityLiveRoom; the
            // room and invitation beans are sent the same way in both branches.
            if (mBean.portrait) {
                Intent intent = new Intent(ActivityLiveInvite.this, ActivityLiveRoom.class);
                intent.putExtra("roombean", bean);
                intent.putExtra("micbean", mBean);
                intent.putExtra("orientation_param", OrientationType.PORTRAIT);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ActivityLiveInvite.this, ActivityLiveRoom.class);
                intent.putExtra("roombean", bean);
                intent.putExtra("micbean", mBean);
                intent.putExtra("orientation_param", OrientationType.LANDSCAPE);
                startActivity(intent);
            }// end of else
        } else {
            micRefuse();
        }// end of ifelse

        // Runs after either choice, so the invite screen never stays open once the user has
        // decided; a refusal request is still sent asynchronously.
        finish();
    }// end of micAgree

    /**
     * 邀请 拒绝
     */
    private void micRefuse() {
        // Sends the refusal with the invitor's id and the invited user's id; the result comes back
        // through the Volley listener.
        LiveRoomUtil.micRefuse(mBean.invitorId, mBean.beinvitorId, new VolleyRequest.IVolleyResListener<MicStatusBean>() {
            @Override
            public void onSuccess(MicStatusBean bean) {
                if (bean != null && bean.retcode == 0) {
                }
            }

            @Override
            public void onError() {
            }
        });
    }// end of micRefuse

}
