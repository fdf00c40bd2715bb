package com.telnozo.starfactory.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.AppActivityManager;

/**
 * Base of the app's activities: keeps mContext and the activity list, fixes portrait, and opens
 * screens with the app's slide.
 */
public class ActivityBase extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, true, true);
    }

    /**
     * @param portrait      lock the screen to portrait (false: the activity sets it itself)
     * @param showStatusBar keep the status bar (false: full screen, as the splash and live rooms)
     */
    protected void onCreate(Bundle savedInstanceState, boolean portrait, boolean showStatusBar) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!showStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        AppActivityManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    /** Opens a screen and keeps this one. */
    public void enterActivityWithoutFinish(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
    }
}
