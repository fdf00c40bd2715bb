/*
 * Landscape screenshot preview popup that passes every argument to ScreenShotPreviewBaseCtrl,
 * adding the horizontal layout, a centered animation and gravity, and the display's full width and
 * height in pixels. initView and screenShot only call the base versions.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.overlay.ScreenShotPreviewBaseCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;

import java.util.Map;

/**
 * 直播房间内 横屏截图预览
 */
public class ScreenShotPreviewCtrl extends ScreenShotPreviewBaseCtrl {
    public ScreenShotPreviewCtrl(Activity activty, View viewParent, boolean bAnchor, String streamId, Map<String, VideoPlayerLiveRoom> players, int iWidth, int iHeight) {
        // Width and height are the display's current pixel sizes, so the popup fills the screen in
        // either orientation.
        super(activty, viewParent, bAnchor, streamId, players, iWidth, iHeight, R.layout.layout_pop_room_screen_shot_horizontal, R.style.baseplayer_anim_center, Gravity.CENTER,
                viewParent.getContext().getResources().getDisplayMetrics().widthPixels,
                viewParent.getContext().getResources().getDisplayMetrics().heightPixels);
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
