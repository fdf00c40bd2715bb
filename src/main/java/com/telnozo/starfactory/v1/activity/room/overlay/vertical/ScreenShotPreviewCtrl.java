/*
 * Screen-shot preview controller for the vertical room overlay: it gives the base controller its
 * popup layout, a centered animation style and gravity, and the full screen size as the popup's
 * dimensions. Both overrides only call the base class, so the preview behavior comes from
 * ScreenShotPreviewBaseCtrl.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.overlay.ScreenShotPreviewBaseCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;

import java.util.Map;

/**
 * 截图预览控制器
 *
 */
public class ScreenShotPreviewCtrl extends ScreenShotPreviewBaseCtrl {

    public ScreenShotPreviewCtrl(Activity activity, View showParent, boolean isAnchor, String url,
            Map<String, VideoPlayerLiveRoom> players,
            int playerSmallWidth, int playerSmallHeight) {
        // The width and height come from showParent's display metrics, so showParent must be
        // non-null here.
        super(activity, showParent, isAnchor, url, players,
                playerSmallWidth, playerSmallHeight,
                R.layout.layout_pop_room_screen_shot,
                R.style.baseplayer_anim_center, Gravity.CENTER,
                showParent.getContext().getResources().getDisplayMetrics().widthPixels,
                showParent.getContext().getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
    }

    @Override
    public void screenShot() {
        super.screenShot();
    }
}
