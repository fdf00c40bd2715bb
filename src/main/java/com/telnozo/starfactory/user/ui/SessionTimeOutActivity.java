package com.telnozo.starfactory.user.ui;

import android.os.Bundle;

import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import de.greenrobot.event.EventBus;

/**
 * 登录失效: opened when the server no longer accepts the session. It tells the user and then
 * logs out the way the settings screen does (event "e_message_user_logout", which the home screen
 * turns into the logout).
 */
public class SessionTimeOutActivity extends ActivityBase {

    private boolean loggedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.showTipDialogNoTitle(this, "登录已失效，请重新登录", "取消", "确定",
                new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog dialog) {
                        logout();
                    }

                    @Override
                    public void onRightBtnClicked(TipDialog dialog) {
                        logout();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    private void logout() {
        if (!loggedOut) {
            loggedOut = true;
            EventBus.getDefault().post(new EventAction(null, "e_message_user_logout"));
        }
        finish();
    }
}
