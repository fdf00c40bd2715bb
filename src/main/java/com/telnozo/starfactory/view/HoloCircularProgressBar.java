/*
 * Draws a ring: a faint full-circle track with an arc over it whose sweep is the progress times
 * 360 degrees. setProgress clamps the value and redraws only on change. onDraw sizes the ring to
 * the smaller padded side and caps the stroke so it stays inside.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** 圆环进度条，进度 0..1，从 12 点方向顺时针画 */
public class HoloCircularProgressBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress = 0f;
    private float mStrokeWidth;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 2 dp in pixels, for example 6 px at density 3.
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(0xFFFF5A5F);
    }

    /** 进度，超出 0..1 的按边界算 */
    public void setProgress(float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        // Math.min and Math.max pass NaN through, so NaN is mapped to 0 here. A value of 1.5
        // becomes 1 and -0.2 becomes 0.
        if (Float.isNaN(progress)) {
            p = 0f;
        }
        if (p != mProgress) {
            mProgress = p;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is capped at a quarter of the size so tiny views still show a hole. With size
        // 40, a 6 px stroke stays 6.
        float stroke = Math.min(mStrokeWidth, size / 4f);
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is pulled in by half the stroke so the outer edge touches the content box:
        // size 40 and stroke 6 give r = 17, with the outer edge at 20.
        float r = size / 2f - stroke / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
        if (mProgress > 0f) {
            // A start of -90 is 12 o'clock; progress 0.25 sweeps 90 degrees clockwise to 3
            // o'clock.
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mProgressPaint);
        }
    }
}
