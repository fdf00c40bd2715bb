/*
 * An ImageSpan that centers its image on the vertical middle of the font. getSize widens the line
 * metrics to fit the image around that middle, and draw places the image there. Both use the same
 * center: ascent plus half the font height, measured from the baseline.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** 图片与所在行文字垂直居中对齐的 ImageSpan */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int center = pfm.ascent + fontHeight / 2;
            int half = rect.height() / 2;
            // The metrics only grow. With ascent -30 and descent 10 the center is -10, so a 60 px
            // image spans -40 to 20; ascent becomes -40 and descent becomes 20.
            fm.ascent = Math.min(pfm.ascent, center - half);
            fm.descent = Math.max(pfm.descent, center + half);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The span width is the drawable's right bound, which equals its width when the bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With baseline y 100, ascent -30, descent 10 and a 60 px image: 100 - 10 - 30 = 60, so
        // the image covers 60 to 120, centered on 90.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
