/*
 * Draws a vertical picker whose middle row is mCurrentItem, moved by a pixel offset mOffset that
 * stays within half a row, except at the ends of a non-cyclic list. Touch moves and Scroller
 * animation both feed pixel deltas into doScroll. doScroll changes the current item whenever the
 * offset passes half a row and keeps the remainder in mOffset. On release, a fast enough fling
 * runs on the Scroller and is advanced frame by frame in computeScroll; otherwise, and after a
 * fling ends, justify animates the offset back to zero. Listeners get onScrollingStarted on the
 * first movement and onScrollingFinished once the offset is zero; setCurrentItem jumps without
 * calling them.
 */
package com.telnozo.starfactory.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.telnozo.starfactory.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 visibleItems 行，中间一行为当前项。拖动或甩动后停在整行上，
 * 停下时通知 OnWheelScrollListener。cyclic 为 true 时首尾相接。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic = false;
    /** 内容相对当前项的竖直偏移，正数表示向下移动 */
    private int mOffset = 0;

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * Row height is 2.4 times the 16sp text size and is fixed at construction; measuring, drawing
     * and the scroll math all use it.
     */
    private final int mItemHeight;
    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Obtained on the first touch and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    /**
     * Last Scroller Y that computeScroll consumed; it is reset to 0 before each fling or justify,
     * because both start the Scroller at y 0.
     */
    private int mLastScrollY;
    /**
     * True from the first movement until finishScrolling runs, so listeners hear one start and one
     * finish per scroll.
     */
    private boolean mScrollingPerformed;
    /**
     * Set while a justify animation runs, so computeScroll can call justify again once the
     * Scroller stops.
     */
    private boolean mJustifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(Math.max(1f, textSize / 16f));
        mItemHeight = (int) (textSize * 2.4f);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Re-clamps the current index to the new adapter's count and drops any partial offset.
        mCurrentItem = normalize(mCurrentItem);
        mOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        // Stops a running fling or justify so it cannot move the new selection; listeners are not
        // notified.
        mScroller.forceFinished(true);
        mOffset = 0;
        mCurrentItem = normalize(index);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * With no items, only negatives are changed, to 0. Cyclic mode wraps: -1 with 5 items gives
     * ((-1 % 5) + 5) % 5 = 4. Otherwise the index is clamped to 0..count-1.
     */
    private int normalize(int index) {
        int count = itemsCount();
        if (count == 0) {
            return Math.max(0, index);
        }
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit, the wheel asks for five text sizes plus padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (mTextPaint.getTextSize() * 5) + getPaddingLeft() + getPaddingRight();
        }
        // Room for every visible row plus padding; an AT_MOST limit can shrink it.
        int wanted = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            height = wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines bound the middle, selected row.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int color = mAdapter.getTextColor();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this shift centres the text's glyphs vertically on y rather than
        // its baseline.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One extra row is drawn above and below, so rows sliding in during a scroll are already
        // painted: with 5 visible rows, i runs from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = mAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // distance reaches 1 at the edge of the visible area, and alpha fades linearly to a
            // floor of 0.15. With 5 rows and offset 0, row i = 2 gives distance 2/3 and alpha of
            // about 85.
            float distance = Math.abs(y - centerY) / (mItemHeight * (mVisibleItems / 2f + 0.5f));
            int alpha = (int) (255 * Math.max(0.15f, 1f - distance));
            mTextPaint.setColor(color);
            mTextPaint.setAlpha(Math.min(255, alpha));
            canvas.drawText(text.toString(), centerX, y + baselineShift, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel returns false, so the touch goes to other views.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling or justify, so a touch catches the wheel where it is.
                mScroller.forceFinished(true);
                mJustifying = false;
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // delta is truncated to whole pixels, and mLastTouchY advances by exactly delta,
                // so the dropped fraction carries into the next move.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    mLastTouchY += delta;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Velocity in pixels per second, capped at the system maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    startScrolling();
                    mJustifying = false;
                    mLastScrollY = 0;
                    // A fling may travel at most one row per item either way; in non-cyclic mode
                    // doScroll clamps it further at the ends.
                    int limit = mItemHeight * Math.max(itemsCount(), 1);
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -limit, limit);
                    postInvalidateOnAnimation();
                } else {
                    // A slow release goes straight to snapping onto a row.
                    justify();
                }
                return true;
            }
        }
        return true;
    }

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            // Iterates over a copy, so a listener that adds listeners during the callback does not
            // break the loop.
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /** 移动 delta 像素；越过半行就换当前项，非循环时在两端最多多拉一行 */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            mOffset = 0;
            return;
        }
        mOffset += delta;
        // Rows crossed, rounded, so more than half a row changes the item. With 40 px rows, an
        // offset of 25 gives shift 1: the item goes back by one and the offset becomes -15.
        int shift = Math.round(mOffset / (float) mItemHeight);
        // A positive offset moves the content down, which brings earlier items into the middle.
        int newItem = mCurrentItem - shift;
        if (mCyclic) {
            newItem = ((newItem % count) + count) % count;
            mOffset -= shift * mItemHeight;
        } else if (newItem < 0) {
            // Past the first item, the offset keeps only the distance moved beyond item 0, capped
            // at one row. With current 1 and offset 70, 70 - 40 = 30 at item 0.
            mOffset -= mCurrentItem * mItemHeight;
            newItem = 0;
            mOffset = Math.min(mOffset, mItemHeight);
        } else if (newItem >= count) {
            // Mirror of the case above at the last item, with the offset capped at minus one row.
            mOffset += (count - 1 - mCurrentItem) * mItemHeight;
            newItem = count - 1;
            mOffset = Math.max(mOffset, -mItemHeight);
        } else {
            mOffset -= shift * mItemHeight;
        }
        mCurrentItem = newItem;
        invalidate();
    }

    /** 滚回整行位置；已经对齐时结束这次滚动 */
    private void justify() {
        if (mOffset != 0) {
            mJustifying = true;
            mLastScrollY = 0;
            // Scrolls from 0 to -mOffset over 200 ms; computeScroll feeds those deltas back
            // through doScroll until the offset is zero.
            mScroller.startScroll(0, 0, 0, -mOffset, 200);
            postInvalidateOnAnimation();
        } else {
            mJustifying = false;
            // Already aligned, so this scroll ends here and listeners get onScrollingFinished.
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each animation frame and turns the Scroller's absolute Y into a delta since the
        // last frame.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                // When a fling ends this snaps to a row; when a justify ends the offset is 0, so
                // justify ends the scroll.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (mJustifying && mScroller.isFinished()) {
            justify();
        }
    }
}
