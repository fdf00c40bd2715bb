/*
 * Builds its view in code: a black full-screen FrameLayout holding one ImageView that fits the
 * whole image inside the screen. The "photo" extra is URL-decoded and loaded with Universal Image
 * Loader using the chat header options.
 */
package com.telnozo.starfactory.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;

/**
 * 查看头像: the head image of extra "photo" over the whole screen; a tap closes it.
 */
public class ActivityUserHeadDetail extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView iv_head_detail = new ImageView(this);
        iv_head_detail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(iv_head_detail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // getDecoderString turns a missing extra into "" and returns the raw text if decoding
        // fails.
        String photo = AppUtil.getDecoderString(getIntent().getStringExtra("photo"));
        ImageLoader.getInstance().displayImage(photo, iv_head_detail, Options.getChartHeaderOptions());
        // The ImageView has no listener of its own, so a tap anywhere on it reaches the root and
        // closes the screen.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
