/*
 * Chat ListView that watches touches for a single tap and a long leftward swipe and reports them
 * to a MsgTouchListener. Every event goes through a GestureDetector before normal dispatch, and
 * the detector's result is ignored, so scrolling and row clicks work as before. The listener is
 * optional; without one, gestures are seen but nothing is called.
 */
package com.base.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 直播间聊天列表：单击回调 touch()，向左快速滑动回调 leftFling()，其余照常滚动
 */
public class MsgListView extends ListView {

    /** 向左滑动至少的距离，dp */
    private static final int FLING_MIN_DISTANCE_DP = 40;

    private MsgTouchListener mMsgTouchListener = null;
    private GestureDetector mGestureDetector = null;
    private float mFlingMinDistance;

    public MsgListView(Context context) {
        super(context);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Converts 40 dp to pixels. On a density-2 screen a left fling must cover more than 80 px.
        mFlingMinDistance = FLING_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mMsgTouchListener != null) {
                    mMsgTouchListener.touch();
                }
                // Returning false leaves the tap unconsumed, so it still reaches rows and links.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling without both its start and end events is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mostly horizontal move to the left counts, and velocity is not checked.
                // At an 80 px threshold, dx -100 with dy 30 passes, while dx -100 with dy 120 does
                // not.
                if (dx < -mFlingMinDistance && Math.abs(dx) > Math.abs(dy) && mMsgTouchListener != null) {
                    mMsgTouchListener.leftFling();
                }
                return false;
            }
        });
    }

    public void setMsgTouchListener(MsgTouchListener msgTouchListener) {
        mMsgTouchListener = msgTouchListener;
    }

    /**
     * The rows' name links take the touches themselves, so the gestures are read here, before the
     * children see them, and the events still go on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
