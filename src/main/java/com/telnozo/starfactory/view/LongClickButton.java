/*
 * Turns a long press into a repeating action. The long-click listener installed by init calls
 * longInit, sets mRepeating and posts mRepeatRunnable, which calls repeatAction and reposts itself
 * every mIntervalTime ms. Touch up or cancel, setEnable(false) and detaching from the window all
 * clear mRepeating and remove the pending runnable. Calling setOnLongClickListener on this button
 * replaces the internal listener, and repeating then no longer happens.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 长按连发按钮：长按开始时回调 longInit()，之后按住期间每 intervalTime 毫秒回调
 * repeatAction()，松手停止。setEnable(false) 时长按不连发。
 */
public class LongClickButton extends Button {

    public interface LongClickRepeatListener {
        void repeatAction();

        void longInit();
    }

    private LongClickRepeatListener mRepeatListener;
    private long mIntervalTime = 500;
    private boolean mRepeatEnable = true;
    /**
     * The runnable checks this on every tick, so a tick already dispatched after stopRepeat does
     * nothing.
     */
    private boolean mRepeating = false;

    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRepeating || mRepeatListener == null) {
                return;
            }
            mRepeatListener.repeatAction();
            // The runnable reschedules itself. With 500 ms, holding for 1.2 s after the long press
            // gives actions at 0, 500 and 1000 ms.
            postDelayed(this, mIntervalTime);
        }
    };

    public LongClickButton(Context context) {
        super(context);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mRepeatEnable || mRepeatListener == null) {
                    // Returning false leaves the long press unconsumed, so normal long-press
                    // handling goes on.
                    return false;
                }
                mRepeatListener.longInit();
                mRepeating = true;
                // Removing first keeps a single chain of posts, even if an earlier post was still
                // pending.
                removeCallbacks(mRepeatRunnable);
                // Using post instead of postDelayed makes the first repeatAction follow longInit
                // at once.
                post(mRepeatRunnable);
                return true;
            }
        });
    }

    public void setLongClickRepeatListener(LongClickRepeatListener listener, long intervalTime) {
        mRepeatListener = listener;
        setIntervalTime(intervalTime);
    }

    /** 连发间隔（毫秒），不大于 0 时保持原值 */
    public void setIntervalTime(long intervalTime) {
        if (intervalTime > 0) {
            mIntervalTime = intervalTime;
        }
    }

    /** 是否允许长按连发 */
    public void setEnable(boolean enable) {
        mRepeatEnable = enable;
        if (!enable) {
            stopRepeat();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Repeating stops before super handles the event, so no new tick is scheduled once the
            // finger lifts.
            stopRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the self-posting chain when the view leaves its window.
        stopRepeat();
        super.onDetachedFromWindow();
    }

    private void stopRepeat() {
        mRepeating = false;
        removeCallbacks(mRepeatRunnable);
    }
}
