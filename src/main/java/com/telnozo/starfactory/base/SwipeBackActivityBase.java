/*
 * Base activity that locks portrait and registers itself with AppActivityManager from onCreate
 * until onDestroy. It also inspects every touch in dispatchTouchEvent before the views get it. A
 * down within edgePx of the left side arms a swipe. On up, a mostly horizontal move longer than a
 * third of the window width cancels the gesture for the views and calls onBackPressed. Touches
 * that start elsewhere pass through unchanged.
 */
package com.telnozo.starfactory.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.AppActivityManager;

/**
 * Base of the inner screens: like ActivityBase, and a swipe to the right that starts at the left
 * edge closes the screen.
 */
public class SwipeBackActivityBase extends FragmentActivity {

    /** A swipe must start this close to the left edge (dp). */
    private static final int EDGE_DP = 24;

    protected Context mContext;

    private float edgePx;
    /**
     * -1 means the current gesture did not start at the left edge; any value of 0 or more is the
     * down x of an armed swipe.
     */
    private float downX = -1;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // EDGE_DP in pixels: at density 3.0 a swipe must start within 72 px of the left edge.
        edgePx = EDGE_DP * getResources().getDisplayMetrics().density;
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX() <= edgePx ? ev.getX() : -1;
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (downX >= 0) {
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                int width = getWindow().getDecorView().getWidth();
                downX = -1;
                // With a 1080 px window, dx must pass 360 px and exceed twice the vertical drift,
                // so a move of 400 right and 250 down does not close.
                if (dx > width / 3f && dx > 2 * dy) {
                    // The views get a cancel instead of the up, so the swipe does not also act as
                    // a tap on whatever was under the finger.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    onBackPressed();
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            downX = -1;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
