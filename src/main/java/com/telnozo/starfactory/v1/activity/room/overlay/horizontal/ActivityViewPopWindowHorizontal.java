/*
 * Shows a web page in a popup that slides in at the right edge of the room, with a width taken
 * from a dimension resource and the full screen height. The constructor lets the base class build
 * the window from its layout, then builds a WidgetWeb and puts its view into the layout's web
 * container. The page address is not known at construction, so callers pass it later through
 * setActivityUrl, which loads it.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.ui.WidgetWeb;

/**
 * Description : 活动窗口 - 在房间右侧
 */
public class ActivityViewPopWindowHorizontal extends PlayerCtrlPopWnd {
    private String mActivityurl;
    private WidgetWeb mWidgetWeb;
    private Activity activity;

    public ActivityViewPopWindowHorizontal(View showView, Activity activity) {
        super(showView, R.layout.layout_liveroom_activityviewpopwindow_horizontal,
                R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showView.getResources().getDimensionPixelSize(R.dimen.liveroom_activityview_width_horizontal),
                showView.getContext().getResources().getDisplayMetrics().heightPixels);

        // A background drawable, here fully transparent, is set so that touches outside the popup
        // can reach it and dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();
        // The activity must be stored before initView runs, because initView passes it to the
        // WidgetWeb.
        this.activity = activity;
        initView(v);
    }

    private void initView(View v) {
        ImageView mVImgClose = (ImageView) v.findViewById(R.id.iv_close);
        mVImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityViewPopWindowHorizontal.this.dismiss();
            }
        });
        RelativeLayout mWeb = (RelativeLayout)v.findViewById(R.id.web);

        // mActivityurl is still null at this point; the real page is loaded later by
        // setActivityUrl.
        mWidgetWeb = new WidgetWeb(activity, mActivityurl, false);
        mWeb.addView(mWidgetWeb.mMainView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setActivityUrl(String activityurl) {
        mActivityurl = activityurl;
        // This relies on mWidgetWeb, which the constructor always creates before it returns.
        mWidgetWeb.loadUrl(mActivityurl);
    }

}
