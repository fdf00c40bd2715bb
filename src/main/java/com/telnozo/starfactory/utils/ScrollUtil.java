/*
 * Fades in a title bar's background as a list scrolls past its header, and shows the title only
 * once the bar is fully opaque, when the caller asks for it with showTitle.
 */
package com.telnozo.starfactory.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/** 列表滚动时标题栏渐变 */
public class ScrollUtil {

    /**
     * 第一项滚出 headerHeight 的比例决定 titleBar 背景的透明度；
     * 完全不透明时（showTitle 为 true）显示标题，否则隐藏。
     */
    public static void onScroll(AbsListView view, int headerHeight, int firstVisibleItem,
                                View titleBar, boolean showTitle, TextView tvTitle) {
        if (view == null || titleBar == null) {
            return;
        }
        float ratio;
        // Once any item after the first is at the top, the header is fully out of view, so the bar
        // is opaque.
        if (firstVisibleItem > 0) {
            ratio = 1f;
        } else {
            View first = view.getChildAt(0);
            // The first child's top goes negative as it scrolls up. For example, with a header of
            // 200 and a top of -50, the ratio is 0.25 and the alpha is 63.
            int scrolled = first == null ? 0 : -first.getTop();
            if (headerHeight > 0) {
                ratio = Math.min(1f, Math.max(0f, scrolled / (float) headerHeight));
            } else {
                // A header height of zero or less would divide by zero, so any scrolling at all
                // makes the bar opaque.
                ratio = scrolled > 0 ? 1f : 0f;
            }
        }
        Drawable bg = titleBar.getBackground();
        if (bg != null) {
            // mutate gives this view its own drawable state, so the alpha change does not reach
            // other views that share the same background resource.
            bg.mutate().setAlpha((int) (ratio * 255));
        }
        if (tvTitle != null) {
            tvTitle.setVisibility(showTitle && ratio >= 1f ? View.VISIBLE : View.GONE);
        }
    }
}
