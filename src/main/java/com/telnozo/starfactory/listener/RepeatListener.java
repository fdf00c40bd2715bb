/*
 * Turns a held touch into repeated clicks, driven by a Runnable posted to a main-thread Handler.
 * Down cancels any pending repeat, schedules the first one, marks the view pressed and clicks
 * once. Up or cancel removes the pending run and clears the held view. Clearing the view also
 * stops a run that was already taken off the queue.
 */
package com.telnozo.starfactory.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

/**
 * 按下即点击一次，按住不放时先等 initialInterval 毫秒，之后每 normalInterval 毫秒再点击一次。
 */
public class RepeatListener implements OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final OnClickListener clickListener;
    /**
     * The view being held, or null when no press is active. The runnable checks it before every
     * repeat.
     */
    private View downView;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            if (downView == null) {
                return;
            }
            // Reposts itself before clicking, so repeats go on every normalInterval until up or
            // cancel. Example: 400 and 100 give clicks at 0, 400, 500 and 600 ms for as long as
            // the press lasts.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    /**
     * Rejects a null click listener and negative intervals. An interval of 0 repeats on every pass
     * of the main loop.
     */
    public RepeatListener(int initialInterval, int normalInterval, OnClickListener clickListener) {
        if (clickListener == null) {
            throw new IllegalArgumentException("null runnable");
        }
        if (initialInterval < 0 || normalInterval < 0) {
            throw new IllegalArgumentException("negative interval");
        }
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a run left from an earlier press, so two repeat chains never overlap.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                downView = view;
                downView.setPressed(true);
                clickListener.onClick(view);
                // Consuming the down event keeps the following up event coming to this listener
                // and stops the view's own click handling.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                if (downView != null) {
                    downView.setPressed(false);
                }
                downView = null;
                return true;
        }
        // Moves and other actions are not consumed, and a held press keeps repeating during them.
        return false;
    }
}
