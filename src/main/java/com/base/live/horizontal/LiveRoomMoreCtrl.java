/*
 * Landscape variant of the vertical more-panel; only the popup width changes, and the height stays
 * whatever the parent set.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.telnozo.starfactory.listener.ILiveRoomMoreListener;

/**
 * 横屏直播间的"更多"面板：与竖屏相同的按钮，底部铺满横屏宽度
 */
public class LiveRoomMoreCtrl extends com.base.live.vertical.LiveRoomMoreCtrl {

    public LiveRoomMoreCtrl(Context context, View showParent, ILiveRoomMoreListener liveRoomMoreListener) {
        super(context, showParent, liveRoomMoreListener);
        DisplayMetrics dm = showParent.getContext().getResources().getDisplayMetrics();
        // The longer display side is taken as width so the panel spans the landscape screen
        // whichever way the metrics report it.
        setWidth(Math.max(dm.widthPixels, dm.heightPixels));
    }
}
