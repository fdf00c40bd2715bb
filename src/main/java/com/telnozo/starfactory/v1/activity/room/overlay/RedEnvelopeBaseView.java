/*
 * Base class for red-envelope overlay views. The constructor inflates a layout and passes it to
 * the init hook. Subclasses fill in init, setUserBalance and sendSuccess. refreshUserBalance and
 * redpacketSend make network calls whose callbacks drive those hooks, and showBalancePopWindow
 * offers a recharge path when the balance is too low.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;

public abstract class RedEnvelopeBaseView {

    protected View view;
    protected Context context;

    public RedEnvelopeBaseView(Context context, int red_enve_viewId) {
        this.context = context;
        // The layout is inflated with a null parent, so its root gets no layout params from a
        // container until the caller attaches getView() somewhere.
        this.view = LayoutInflater.from(context).inflate(red_enve_viewId, null);
        // init runs inside this constructor, before a subclass's own field initializers have run,
        // so an override cannot rely on values those initializers assign.
        init(view);
    }

    protected void init(View redView) {
    }

    protected void setUserBalance(UserBalanceEntry result) {
    }

    protected void refreshUserBalance() {
        // Asks for the balance of the current user id, passed as a string. A non-null result goes
        // to setUserBalance; a null result or an error leaves the view as it was.
        UserUtilVolley.getUserBalance(context, String.valueOf(UserManager.getInstance().getUserId()), new VolleyRequest.IVolleyResListener<UserBalanceEntry>() {
            @Override
            public void onSuccess(UserBalanceEntry result) {
                if (result != null) {
                    setUserBalance(result);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 显示星币不足错误弹框
     */
    protected void showBalancePopWindow() {
        DialogUtils.showTipDialogNoTitle(context,AppApplication.getInstance().getString(R.string.st_hmm_text4389),
                AppApplication.getInstance().getString(R.string.st_hmm_text4259),
                AppApplication.getInstance().getString(R.string.st_hmm_text4258),
                new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog dialog) {
                    }

                    @Override
                    public void onRightBtnClicked(TipDialog dialog) {
                        // Only the right button acts, opening the recharge screen with this view's
                        // context; the left button's handler is empty.
                        JumpMethod.jumpToRechargeStar(context);
                    }
                });
    }


    /**
     * 发红包接口
     */

    protected void redpacketSend(long srcid, String srcPCcid, int rs_type, String title, long up_id, int copies, int total) {
        UserUtilVolley.redpacketSend(srcid, srcPCcid, rs_type, title, up_id, copies, total, context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ result) {
                if (result != null) {
                    // Only retcode 200 counts as sent. Any other code, a null result or a network
                    // error shows the failure toast.
                    if (result.retcode == 200) {
                        DMG.showNoamlToast("发送成功");
                    } else {
                        DMG.showNoamlToast("发送失败");
                    }
                } else {
                    DMG.showNoamlToast("发送失败");
                }
                // sendSuccess runs after every outcome, failures and errors included, so it marks
                // that the request has finished rather than that the send worked.
                sendSuccess();
            }

            @Override
            public void onError() {
                DMG.showNoamlToast("发送失败");
                sendSuccess();
            }
        });
    }

    /**
     * Hook called exactly once per redpacketSend callback, whichever way the request ended.
     */
    protected abstract void sendSuccess();


    /**
     * ******************************************************
     * Get Set Method
     * *******************************************************
     */

    public View getView() {
        // Returns the view inflated in the constructor unless setView has replaced it.
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


}
