/*
 * Base view for full-screen gift animations that puts off building its layout until first use.
 * setText, start and stop each call ensureInit, which runs init() once, so a subclass's own fields
 * are already set when its init inflates views. A subclass calls setContentView from init to load
 * its layout into this FrameLayout.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 全屏礼物动画View的基类。子类在init()里setContentView并找到各个view；init()在第一次
 * setText/start/stop时调用（此时子类的字段已经初始化完）。
 */
public class AnimBaseView extends FrameLayout {
    private boolean mInited = false;

    public AnimBaseView(Context context) {
        super(context);
    }

    public AnimBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The flag is set before init() runs, so if a subclass's init calls setText or start, the
     * nested ensureInit returns at once and does not run init again.
     */
    private void ensureInit() {
        if (!mInited) {
            mInited = true;
            init();
        }
    }

    /**
     * 加载布局，子类重写时先调用super.init()
     */
    public void init() {
        // Setting the flag here too means a direct outside call to init() stops the lazy path from
        // running it a second time.
        mInited = true;
    }

    /**
     * 把布局加载到自己里面
     */
    protected void setContentView(int layoutRes) {
        // Old children are removed first, so a second call swaps the layout instead of stacking
        // two.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
    }

    /**
     * 设置动画上的文字
     */
    public void setText(String text) {
        ensureInit();
    }

    /**
     * 开始动画
     */
    public void start() {
        ensureInit();
        setVisibility(VISIBLE);
    }

    /**
     * 停止动画
     */
    public void stop() {
        ensureInit();
    }
}
