/*
 * Turns raw touch events on a view into player gestures delivered to a GestureListener. The
 * constructor installs itself as the view's touch listener and wraps a GestureDetector for taps.
 * onTouchEvent runs a mode state machine: each press starts at none; a second finger switches to
 * zoom; otherwise, once movement passes the touch slop, it switches to horizontal or left/right
 * vertical. onMove reports the running offset for the current mode. On release that last offset is
 * reported once with the press time, then the mode resets.
 */
package com.base.player.base;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 播放界面的手势：单击、双击、双指缩放、水平滑动、左半边/右半边竖直滑动。
 * 构造时挂到view的触摸监听上。
 */
public class GestureProcess {
    /**
     * Once a drag mode is chosen it stays until the fingers lift, except that a second finger
     * switches to zoom.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL_LEFT = 2;
    private static final int MODE_VERTICAL_RIGHT = 3;
    private static final int MODE_ZOOM = 4;

    private final View mView;
    private final GestureListener mListener;
    private final boolean mPercent;
    private final int mTouchSlop;
    /**
     * Handles only single and double taps, and is fed events only while no drag or zoom mode is
     * active.
     */
    private final GestureDetector mTapDetector;

    private int mMode = MODE_NONE;
    private float mDownRawX;
    private float mDownRawY;
    /**
     * Wall-clock time of the press, passed to the fingerUp* callbacks.
     */
    private long mUtcMsDown;
    private float mZoomStartDistance;
    /**
     * Most recent offset reported for the active mode, sent again on release so the final value
     * matches the last move.
     */
    private float mLastValue;

    /**
     * @param view     接收手势的view
     * @param listener 手势回调
     * @param percent  true时滑动距离为view宽/高的百分比（-100~100），false时为像素；
     *                 水平向右、竖直向上为正
     */
    public GestureProcess(View view, GestureListener listener, boolean percent) {
        mView = view;
        mListener = listener;
        mPercent = percent;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mTapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep following the sequence, which
                // it needs in order to recognize taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.click();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.clickDouble();
                }
                return true;
            }
        });
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    private boolean onTouchEvent(MotionEvent event) {
        // Without a listener the event is not consumed, so the view handles touches normally.
        if (mListener == null) {
            return false;
        }
        if (mMode == MODE_NONE) {
            mTapDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts from a clean state: no mode, origin at the press point,
                // offset 0.
                mMode = MODE_NONE;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mUtcMsDown = System.currentTimeMillis();
                mLastValue = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger starts zoom; a third finger does not reset
                // the start distance.
                if (event.getPointerCount() == 2) {
                    mMode = MODE_ZOOM;
                    mZoomStartDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like a release, so listeners still receive their final callbacks.
            case MotionEvent.ACTION_CANCEL:
                switch (mMode) {
                    case MODE_HORIZONTAL:
                        // The last offset goes to the callback for the active mode, then fingerUp
                        // always follows; zoom and plain taps get only fingerUp.
                        mListener.fingerUpHorizontal(mUtcMsDown, mLastValue);
                        break;
                    case MODE_VERTICAL_LEFT:
                        mListener.fingerUpVerticalLeft(mUtcMsDown, mLastValue);
                        break;
                    case MODE_VERTICAL_RIGHT:
                        mListener.fingerUpVerticalRight(mUtcMsDown, mLastValue);
                        break;
                }
                mMode = MODE_NONE;
                mListener.fingerUp();
                break;
        }
        // Every event is consumed while a listener exists, so the view's own click handling never
        // runs.
        return true;
    }

    private void onMove(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (mMode == MODE_ZOOM) {
            // Zoom needs two pointers and a nonzero start distance; fingers 200 px apart at the
            // start and 300 px now report scale 1.5.
            if (event.getPointerCount() >= 2 && mZoomStartDistance > 0) {
                mListener.zoom(distance(event) / mZoomStartDistance);
            }
            return;
        }
        float dx = rawX - mDownRawX;
        // Y is inverted so upward movement is positive.
        float dy = mDownRawY - rawY;
        if (mMode == MODE_NONE) {
            // Movement within the slop on both axes produces no callbacks at all.
            if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                // Ties go to horizontal: dx 30, dy 30 picks horizontal, while dx 10, dy 40 picks
                // vertical.
                if (Math.abs(dx) >= Math.abs(dy)) {
                    mMode = MODE_HORIZONTAL;
                } else {
                    int[] loc = new int[2];
                    mView.getLocationOnScreen(loc);
                    // The side is decided by where the press started relative to the view's screen
                    // position, e.g. a view at x 0 with width 1000 pressed at raw x 400 is the
                    // left side.
                    mMode = (mDownRawX - loc[0] < mView.getWidth() / 2f) ? MODE_VERTICAL_LEFT : MODE_VERTICAL_RIGHT;
                }
            } else {
                return;
            }
        }
        switch (mMode) {
            case MODE_HORIZONTAL:
                // Offsets are measured from the press point, not the previous move, so each
                // callback carries the total displacement.
                mLastValue = mPercent ? percent(dx, mView.getWidth()) : dx;
                mListener.horizontal(mLastValue);
                break;
            case MODE_VERTICAL_LEFT:
                mLastValue = mPercent ? percent(dy, mView.getHeight()) : dy;
                mListener.verticalLeft(mLastValue);
                break;
            case MODE_VERTICAL_RIGHT:
                mLastValue = mPercent ? percent(dy, mView.getHeight()) : dy;
                mListener.verticalRight(mLastValue);
                break;
        }
        // Called for every drag move once a mode is set, but never during zoom.
        mListener.move(rawX, mDownRawX, rawY, mDownRawY);
    }

    private static float percent(float delta, int size) {
        // dx 250 on a 1000 px view gives 25; dx 1500 clamps to 100; a view not yet laid out (size
        // 0) gives 0.
        return size > 0 ? Math.max(-100f, Math.min(100f, delta * 100f / size)) : 0;
    }

    private static float distance(MotionEvent event) {
        // Uses the view-relative coordinates of the first two pointers; only their ratio matters,
        // so the view's position has no effect.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 手势回调
     */
    public interface GestureListener {
        /** 双指缩放，scale为当前与开始时两指距离之比 */
        void zoom(float scale);

        /** 右半边竖直滑动中 */
        void verticalRight(float value);

        /** 左半边竖直滑动中 */
        void verticalLeft(float value);

        /** 滑动中的当前位置与按下位置 */
        void move(float rawX, float downRawX, float rawY, float downRawY);

        /** 水平滑动中 */
        void horizontal(float value);

        /**
         * Right-half vertical drag ended; value is the last offset reported during the drag.
         */
        void fingerUpVerticalRight(long utcMsDown, float value);

        /**
         * Left-half vertical drag ended; value is the last offset reported during the drag.
         */
        void fingerUpVerticalLeft(long utcMsDown, float value);

        /** 水平滑动结束，utcMsDown为按下的时间 */
        void fingerUpHorizontal(long utcMsDown, float value);

        /** 手指抬起 */
        void fingerUp();

        /**
         * Double tap recognized by the wrapped GestureDetector.
         */
        void clickDouble();

        /**
         * Single tap, confirmed once the double-tap window has expired.
         */
        void click();
    }
}
