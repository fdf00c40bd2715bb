/*
 * Bottom-anchored pop-up window that hosts a web widget for showing an activity page inside the
 * live room. The constructor sizes the window, makes it respond to outside touches and builds the
 * views. The page itself is loaded only when setActivityUrl is called after construction.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.ui.WidgetWeb;

public class ActivityViewPopWindowVertical extends PlayerCtrlPopWnd {


    private String mActivityurl;
    private Activity activity;
    private WidgetWeb mWidgetWeb;

    public ActivityViewPopWindowVertical(View showParent, Activity activity) {
        // Width is the shorter screen side and height is half the screen height; on a 1080x1920
        // portrait screen that gives 1080 by 960 pixels.
        super(showParent, R.layout.layout_liveroom_activityviewpopwindow_vertical,
                R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels / 2);
        // Colour 0 gives a fully transparent background.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        View v = getContentView();
        this.activity = activity;
        initView(v);
    }

    private void initView(View v) {
        ImageView mVImgClose = (ImageView) v.findViewById(R.id.iv_close);
        mVImgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout mWeb = (RelativeLayout) v.findViewById(R.id.web);
        // Built while mActivityurl is still null, since no URL can have been set yet; the page
        // arrives later through setActivityUrl.
        mWidgetWeb = new WidgetWeb(activity, mActivityurl, false);

        // -1 is MATCH_PARENT for both width and height, so the web view fills the container.
        mWeb.addView(mWidgetWeb.mMainView, -1, -1);

    }


    /**
     * Relies on initView having created mWidgetWeb, which the constructor guarantees; it stores
     * the URL and loads it into that widget.
     */
    public void setActivityUrl(String activityurl) {
        this.mActivityurl = activityurl;
        mWidgetWeb.loadUrl(mActivityurl);
    }

}
