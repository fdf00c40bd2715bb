package com.telnozo.starfactory.v1.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A screen built as a view inside an activity. init() runs once, before the first onResume() (or
 * on attach, whichever comes first); not in the constructor, so that the subclass's fields are
 * set up when init() runs.
 */
public class StarBaseView extends FrameLayout {

    private boolean inited;

    public StarBaseView(Context context) {
        super(context);
    }

    public StarBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StarBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Builds the screen; subclasses call super.init() first. */
    public void init() {
    }

    /** Inflates the layout into this view. */
    public void setContentView(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void onResume() {
        ensureInit();
    }

    public void onDestroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureInit();
    }

    private void ensureInit() {
        if (!inited) {
            inited = true;
            init();
        }
    }
}
