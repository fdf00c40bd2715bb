/*
 * Draws text with an outline. onDraw first strokes the same Layout in the outline color, then lets
 * TextView draw the normal fill on top. The stroke pass borrows TextView's own paint, so it saves
 * and puts back the color, style and width before the normal pass.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** 带描边的文字：先用描边色画一遍粗线，再正常画文字 */
public class StrokeTextView extends TextView {

    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth = 0f;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    /** 描边宽度，单位 dp */
    public void setStrokeWidthDp(float dp) {
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // The outline is skipped when no width is set or before the text has a layout.
        if (mStrokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke is centered on the glyph edges and the fill covers its inner half, so
            // doubling leaves the set width visible outside. For example, 1 dp at density 2 is 2
            // px, painted as 4 px.
            paint.setStrokeWidth(mStrokeWidth * 2);
            paint.setColor(mStrokeColor);
            canvas.save();
            // This matches the origin TextView uses for its text: the left compound padding, which
            // includes drawables, and the top padding plus the gravity offset. The outline
            // therefore lines up with the fill.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldWidth);
            paint.setColor(oldColor);
        }
        super.onDraw(canvas);
    }

    /** 与 TextView 按 gravity 放置文字时相同的竖直偏移 */
    private int verticalOffset(Layout layout) {
        int gravity = getGravity() & android.view.Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        // Example with a box of 100 and text of 40: TOP gives 0, BOTTOM gives 60 and centered
        // gives 30. Text at least as tall as the box gets 0.
        if (gravity == android.view.Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        if (gravity == android.view.Gravity.BOTTOM) {
            return boxHeight - textHeight;
        }
        return (boxHeight - textHeight) / 2;
    }
}
