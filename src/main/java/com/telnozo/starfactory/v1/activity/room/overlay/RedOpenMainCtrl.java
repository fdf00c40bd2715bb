/*
 * Shows a centred popup for an unopened red envelope and runs the grab request. setData fills in
 * the sender's avatar, name and message. Tapping the open button starts a looping 3D flip on it
 * and sends the grab, and the isLoading flag both blocks repeat taps and keeps the flip going
 * until the request ends. The reply decides which follow-up window replaces this one: a received
 * window or a not-received window, each with portrait or landscape layouts chosen by
 * currentOrientation. show resets the loading state, so it is what prepares the popup for each
 * display.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeModel;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.Rotate3dAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RedOpenMainCtrl extends PopupWindow {

    /**
     * Chooses the portrait or landscape layouts and sizes for the follow-up windows; the
     * constructor overwrites this default with its argument.
     */
    protected OrientationType currentOrientation = OrientationType.PORTRAIT;

    private Context context;
    private View showParent;

    private ImageView iv_red_head, iv_red_open;
    private TextView tv_red_name, tv_red_open_content;
    private RedEvelopeBean redEvelopeBean;
    private boolean isLoading;
    private long timeStamp;
    private long anchorId;

    public RedOpenMainCtrl(Context context, View showParent, long timeStamp, long anchorId, OrientationType currentOrientation, int resId, int screenW, int screenH) {
        // The popup's width and height come straight from the screenW and screenH arguments.
        super(LayoutInflater.from(context).inflate(resId, null), screenW, screenH);
        setAnimationStyle(R.style.baseplayer_anim_center);
        View v = getContentView();
        this.context = context;
        this.showParent = showParent;
        this.timeStamp = timeStamp;
        this.anchorId = anchorId;
        this.currentOrientation = currentOrientation;
        // Outside touches do not dismiss this popup, and because it is not focusable it takes no
        // key input. The cancel button is its own way to close.
        this.setOutsideTouchable(false);
        this.setTouchable(true);
        this.setFocusable(false);
        init(v);
    }

    public void setData(RedEvelopeBean redEvelopeBean) {
        if (redEvelopeBean != null) {
            // A null bean is ignored, so the envelope set earlier stays. Until some envelope is
            // set, open() does nothing.
            this.redEvelopeBean = redEvelopeBean;
            // Appending the constructor's timeStamp gives the same sender id a different URL for
            // each timeStamp, so the image loader does not reuse an avatar cached under another
            // one.
            ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(redEvelopeBean.up_id)) + "&timestamp=" + timeStamp, iv_red_head, Options.getChartHeaderOptions());
            // A null or empty desc falls back to a string resource, and a null or empty nick falls
            // back to a fixed anonymous label below.
            if (!TextUtils.isEmpty(redEvelopeBean.desc)) {
                tv_red_open_content.setText(redEvelopeBean.desc);
            } else {
                tv_red_open_content.setText(context.getString(R.string.st_hmm_text4379));
            }
            if (!TextUtils.isEmpty(redEvelopeBean.nick)) {
                tv_red_name.setText(redEvelopeBean.nick);
            } else {
                tv_red_name.setText("匿名用户");
            }

        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    public void show() {
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The popup is always centred on the parent passed to the constructor, with zero offset.
        super.showAtLocation(showParent, Gravity.CENTER, 0, 0);
        // Resetting here lets a reused popup open again after an earlier grab left the button
        // disabled and an animation attached; the button is re-enabled nowhere else.
        isLoading = false;
        iv_red_open.setEnabled(true);
        iv_red_open.clearAnimation();
    }

    private void init(View v) {
        iv_red_head = (ImageView) v.findViewById(R.id.iv_red_head);
        tv_red_name = (TextView) v.findViewById(R.id.tv_red_name);
        tv_red_open_content = (TextView) v.findViewById(R.id.tv_red_open_content);
        ImageView iv_red_cancel = (ImageView) v.findViewById(R.id.iv_red_cancel);
        iv_red_cancel.setOnClickListener(click_listener);
        iv_red_open = (ImageView) v.findViewById(R.id.iv_red_open);
        iv_red_open.setOnClickListener(click_listener);
    }

    private void open() {
        // A tap does nothing while a grab is pending, when no envelope is set, or when the
        // logged-in user's info is missing.
        if (!isLoading && redEvelopeBean != null && UserManager.getInstance().getUserInfo() != null) {
            isLoading = true;
            iv_red_open.setEnabled(false);
            // Starts the first quarter turn; the animation listeners then chain further turns for
            // as long as isLoading stays true.
            applyRotation(0, 90);
            redpacketGrab(redEvelopeBean.envid, UserManager.getInstance().getUserId(), UserManager.getInstance().getUserInfo().nickname);
        }
    }


    @Override
    public synchronized void dismiss() {
        // Clearing the animation and isLoading stops the flip loop, because every chained step
        // checks isLoading before it starts the next turn.
        super.dismiss();
        iv_red_open.clearAnimation();
        isLoading = false;
    }

    /**
     * Listener for the 0→90 turn. If the grab is still pending when the turn ends, it posts
     * SwapViews to the button's queue instead of starting the next animation inside this callback.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isLoading) {
                iv_red_open.post(new SwapViews());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Turns the button back from 90 to 0 degrees with deceleration over 300 ms, then calls
     * applyRotation(0, 90) again if still loading. One full flip is two 300 ms halves, 600 ms in
     * all.
     */
    private final class SwapViews implements Runnable {
        public void run() {
            // The centre is recomputed on each run from the button's current size.
            final float centerX = iv_red_open.getWidth() / 2.0f;
            final float centerY = iv_red_open.getHeight() / 2.0f;
            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(300);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            iv_red_open.startAnimation(rotation);
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isLoading) applyRotation(0, 90);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void applyRotation(float start, float end) {
        // Find the center of the container
        final float centerX = iv_red_open.getWidth() / 2.0f;
        final float centerY = iv_red_open.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // The turn takes 300 ms and accelerates into the edge-on angle, which SwapViews then
        // mirrors with deceleration. fillAfter holds the button at the end angle between the two
        // halves.
        rotation.setDuration(300);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        iv_red_open.startAnimation(rotation);
    }

    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the cancel and open buttons have this listener, and each is matched by view id.
            switch (v.getId()) {
                case R.id.iv_red_cancel:
                    dismiss();
                    break;
                case R.id.iv_red_open:
                    open();

                    break;
            }
        }
    };

    /**
     * 抢红包
     */
    protected void redpacketGrab(long rs_id, long up_id, String nick) {
        UserUtilVolley.redpacketGrab(rs_id, up_id, nick, context, new VolleyRequest.IVolleyResListener<RedEvelopeModel>() {
            @Override
            public void onSuccess(RedEvelopeModel result) {
                // Success needs a non-null result, a non-null payload and retcode 200. Anything
                // else, or a network error, goes to errorHint.
                if (result != null && result.result != null && result.retcode == 200) {
                    RedEvelopeModel.GrabInfo bean = result.result;
                    // Type 0 opens the received window; any other type opens the not-received
                    // window with the returned grab info.
                    if (bean.type == 0) {
                        showRedOpenMainKnocCtrl(bean);
                        // When the current user is this room's anchor and the envelope's flag is
                        // false, the toast says the money went into gift income. In every other
                        // case it says the money went into the account.
                        if (anchorId == UserManager.getInstance().getUserId() && redEvelopeBean != null && !redEvelopeBean.flag) {
                            DMG.showNoamlToast("红包已存入礼物收入");
                        } else {
                            DMG.showNoamlToast("红包已存入账户");
                        }
                    } else {
                        showRedOpenMainKnocNoCtrl(bean);
                    }
                    isLoading = false;
                    // This popup closes right after the follow-up window is shown, which also
                    // clears its animation.
                    dismiss();
                } else {
                    errorHint();
                }
            }

            @Override
            public void onError() {
                errorHint();
            }
        });
    }

    /**
     * 展示红包领取窗口
     */
    private void showRedOpenMainKnocCtrl(RedEvelopeModel.GrabInfo bean) {
        RedOpenMainKnocCtrl redOpenMainKnocCtrl;
        // Any orientation other than PORTRAIT takes the landscape layout and the _h dimension
        // resources.
        if (currentOrientation == OrientationType.PORTRAIT) {
            redOpenMainKnocCtrl = new RedOpenMainKnocCtrl(context, showParent, timeStamp, anchorId, R.layout.layout_pop_red_receive_knock,
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_width),
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_height));
        } else {
            redOpenMainKnocCtrl = new RedOpenMainKnocCtrl(context, showParent, timeStamp, anchorId, R.layout.layout_pop_red_receive_knock_h,
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_width_h),
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_height_h));
        }
        // show() comes before setData, and the follow-status check that setData starts in the
        // received window drops its reply whenever that window isn't showing.
        redOpenMainKnocCtrl.show();
        redOpenMainKnocCtrl.setData(redEvelopeBean, bean);
    }

    /**
     * 展示红包没有领取的窗口
     */
    private void showRedOpenMainKnocNoCtrl(RedEvelopeModel.GrabInfo bean) {
        RedOpenMainKnocNoCtrl redOpenMainKnocNoCtrl;
        if (currentOrientation == OrientationType.PORTRAIT) {
            redOpenMainKnocNoCtrl = new RedOpenMainKnocNoCtrl(context, showParent, timeStamp, anchorId, R.layout.layout_pop_red_receive_knock_no,
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_width),
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_height));
        } else {
            redOpenMainKnocNoCtrl = new RedOpenMainKnocNoCtrl(context, showParent, timeStamp, anchorId, R.layout.layout_pop_red_receive_knock_no_h,
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_width_h),
                    showParent.getResources().getDimensionPixelSize(R.dimen.d_open_red_height_h));
        }
        redOpenMainKnocNoCtrl.show();
        redOpenMainKnocNoCtrl.setData(redEvelopeBean, bean);
    }


    private void errorHint() {
        // The failure path opens the not-received window with no grab info, then closes this
        // popup, which also ends the flip loop.
        showRedOpenMainKnocNoCtrl(null);
        dismiss();
    }
}
