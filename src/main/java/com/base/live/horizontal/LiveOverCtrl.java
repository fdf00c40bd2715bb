/*
 * Landscape variant of the vertical end-of-live prompt: it reuses the parent's content and
 * behavior and only resizes the popup to cover the whole landscape screen.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.base.live.data.RoomBean;

/*------
 *
 * 横屏直播结束的界面提示：与竖屏相同的内容，铺满横屏
 *
 ---------*/
public class LiveOverCtrl extends com.base.live.vertical.LiveOverCtrl {

    public LiveOverCtrl(View showParent, RoomBean roomBean, Context context, int overType, View.OnClickListener mOnClickListener) {
        super(showParent, roomBean, context, overType, mOnClickListener);
        DisplayMetrics dm = showParent.getContext().getResources().getDisplayMetrics();
        // Using max and min of the two dimensions yields landscape size even if the metrics still
        // report portrait, e.g. 1080x1920 becomes width 1920, height 1080.
        setWidth(Math.max(dm.widthPixels, dm.heightPixels));
        setHeight(Math.min(dm.widthPixels, dm.heightPixels));
    }
}
