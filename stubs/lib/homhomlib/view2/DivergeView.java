/*
 * Stand-in for the DivergeView widget lib.homhomlib.view2.DivergeView (a small view library not
 * served by any registry). Written from this app's callers: each value given to setDiverges() is
 * turned into a bitmap by the DivergeViewProvider and, once start() has been called, floats from
 * the bottom centre up to the end point along a random curve, fading out as it goes.
 */
package lib.homhomlib.view2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DivergeView extends View {

    /** Gives the bitmap for a value passed to setDiverges. */
    public interface DivergeViewProvider {
        Bitmap getBitmap(Object obj);
    }

    private static final long DURATION_MS = 3000;

    private static final class Item {
        Bitmap bitmap;
        long startMs;
        float c1x, c2x;
    }

    private final List<Item> mItems = new ArrayList<Item>();
    private final List<Object> mPending = new ArrayList<Object>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Random mRandom = new Random();
    private DivergeViewProvider mProvider;
    private PointF mEndPoint;
    private boolean mStarted;

    public DivergeView(Context context) {
        super(context);
    }

    public DivergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DivergeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDivergeViewProvider(DivergeViewProvider provider) {
        mProvider = provider;
    }

    /** Where the bitmaps end; by default the top centre. */
    public void setEndPoint(PointF endPoint) {
        mEndPoint = endPoint;
    }

    /** Adds one floating bitmap per value. */
    public void setDiverges(Object... objs) {
        if (objs == null) {
            return;
        }
        for (Object obj : objs) {
            mPending.add(obj);
        }
        if (mStarted) {
            launchPending();
        }
    }

    /** Starts the animation; values added afterwards start at once. */
    public void start() {
        mStarted = true;
        launchPending();
    }

    private void launchPending() {
        if (mProvider == null) {
            mPending.clear();
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (Object obj : mPending) {
            Bitmap bitmap = mProvider.getBitmap(obj);
            if (bitmap == null) {
                continue;
            }
            Item item = new Item();
            item.bitmap = bitmap;
            item.startMs = now;
            float w = Math.max(getWidth(), 1);
            item.c1x = mRandom.nextFloat() * w;
            item.c2x = mRandom.nextFloat() * w;
            mItems.add(item);
        }
        mPending.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mItems.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float startX = getWidth() / 2f;
        float startY = getHeight();
        float endX = mEndPoint != null ? mEndPoint.x : getWidth() / 2f;
        float endY = mEndPoint != null ? mEndPoint.y : 0f;
        Iterator<Item> it = mItems.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            float t = (now - item.startMs) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            // cubic curve from the start point to the end point through two random x positions
            float u = 1 - t;
            float x = u * u * u * startX + 3 * u * u * t * item.c1x + 3 * u * t * t * item.c2x + t * t * t * endX;
            float y = u * u * u * startY + 3 * u * u * t * (startY * 2 / 3f + endY / 3f)
                    + 3 * u * t * t * (startY / 3f + endY * 2 / 3f) + t * t * t * endY;
            mPaint.setAlpha((int) (255 * u));
            canvas.drawBitmap(item.bitmap, x - item.bitmap.getWidth() / 2f, y - item.bitmap.getHeight(), mPaint);
        }
        if (!mItems.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
