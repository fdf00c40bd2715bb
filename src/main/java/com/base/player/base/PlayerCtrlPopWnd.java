/*
 * PopupWindow base that inflates its own content from a layout and remembers an anchor view and
 * gravity, so subclasses only need to call show(). Before showing, it walks the anchor's Context
 * chain to the hosting Activity and skips showing when that Activity is finishing.
 */
package com.base.player.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 播放器/直播间控制弹窗的基类：加载布局，按给定的位置显示在showParent所在的窗口上
 */
public class PlayerCtrlPopWnd extends PopupWindow {
    protected View mVShowParent = null;//依附的父view
    private int mGravity;

    /**
     * @param showParent 依附的父view
     * @param layoutId   内容布局
     * @param animStyle  动画样式，0为没有
     * @param gravity    显示位置
     * @param width      宽
     * @param height     高
     */
    public PlayerCtrlPopWnd(View showParent, int layoutId, int animStyle, int gravity, int width, int height) {
        // Inflated without a parent, so the layout root's own layout params from XML are not
        // applied; the size comes from width and height.
        super(LayoutInflater.from(showParent.getContext()).inflate(layoutId, null), width, height);
        mVShowParent = showParent;
        mGravity = gravity;
        if (animStyle != 0) {
            setAnimationStyle(animStyle);
        }
    }

    /**
     * 按构造时的位置显示，已显示或界面已结束时不显示
     */
    public void show() {
        // checkActivityIsFinishing returns true while the Activity is alive, so showing proceeds
        // only then; calling show again while already showing does nothing.
        if (!isShowing() && checkActivityIsFinishing()) {
            showAtLocation(mVShowParent, mGravity, 0, 0);
        }
    }

    public void showAtLocation(View parent, int gravity) {
        showAtLocation(parent, gravity, 0, 0);
    }

    /**
     * 检查依附的界面是否还在
     *
     * @return true表示界面未结束，可以操作弹窗
     */
    public boolean checkActivityIsFinishing() {
        Activity activity = getActivity(mVShowParent != null ? mVShowParent.getContext() : null);
        // When no Activity is found, for example with an application context or a null anchor, the
        // popup is treated as usable.
        return activity == null || !activity.isFinishing();
    }

    private static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; reaching a Context that is not
        // a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
