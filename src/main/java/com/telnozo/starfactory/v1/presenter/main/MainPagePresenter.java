package com.telnozo.starfactory.v1.presenter.main;

import android.content.Intent;

import com.base.live.data.RoomBean;
import com.telnozo.starfactory.logic.AppActivityManager;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.v1.interfaceview.main.IMainPageView;

/**
 * Home screen logic: two back presses within 2 s leave the app; a launch intent with
 * extraType 0 opens the live room in its "roombean" extra; new messages are checked on resume.
 */
public class MainPagePresenter {

    private static final long EXIT_INTERVAL_MS = 2000;

    private IMainPageView mainPageView;
    private long exitUtcMs;

    public MainPagePresenter(IMainPageView mainPageView) {
        this.mainPageView = mainPageView;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() - exitUtcMs > EXIT_INTERVAL_MS) {
            exitUtcMs = System.currentTimeMillis();
            mainPageView.showExitToast();
        } else {
            AppActivityManager.getInstance().popAllActivity();
        }
    }

    public void onResume() {
        Jarvis.getInstance().createNoticeEngine().checkNewMessage(mainPageView.getContext());
    }

    public void onNewIntent(Intent intent) {
        if (intent.getIntExtra("extraType", -1) == 0) {
            RoomBean roomBean = (RoomBean) intent.getSerializableExtra("roombean");
            if (roomBean != null) {
                JumpMethod.jumpToUserLiveDetail(mainPageView.getContext(), roomBean);
            }
        }
    }

    public void onDestroy() {
        mainPageView = null;
    }
}
