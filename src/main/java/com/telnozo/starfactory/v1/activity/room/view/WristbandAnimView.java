/*
 * Plays a wristband gift animation on three stacked square images: the front and back images pulse
 * in endless reversing loops from start(), and after 2400 ms a Handler post runs a one-shot
 * grow-and-fade on the middle image. init() must run first, since it reads the display, sizes all
 * three images and builds the animations that start() reuses; stop() ends the loops, drops any
 * pending post and clears the message.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * 包手环动画View
 */
public class WristbandAnimView extends AnimBaseView {
    // 手环星
    ImageView iv_front;
    // 依次为闪金点和蓝色背景
    ImageView iv_middle;
    // 依次为蓝色扩散
    ImageView iv_background;
    private StrokeTextView stv_message;

    private OrientationType orientationType = OrientationType.PORTRAIT;
    /**
     * Edge the images are sized from: the display width in portrait, the display height in
     * landscape.
     */
    int screenWidth;
    Animation starAnim;
    Animation backgrounAnim;
    AnimationSet ringAnim;
    /**
     * Created on the first start() and kept, so the delayed post runs on the looper of the thread
     * that first called start(); stop() uses it to drop pending posts.
     */
    Handler handler;


    public WristbandAnimView(Context context) {
        super(context);
    }

    public WristbandAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WristbandAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WristbandAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_wristband);

        // 得到屏幕的方向以及尺寸
        initScreen();
        // 初始化视图组件
        initViews();
    }

    private void initViews() {
        iv_front = (ImageView) findViewById(R.id.iv_front);
        iv_middle = (ImageView) findViewById(R.id.iv_middle);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        FrameLayout.LayoutParams frontParams = (FrameLayout.LayoutParams) iv_front.getLayoutParams();
        // All three images get the same square size of two thirds of screenWidth; for 1080 px that
        // is 720 x 720.
        frontParams.width = screenWidth * 2 / 3;
        frontParams.height = frontParams.width;
        iv_front.setLayoutParams(frontParams);
        FrameLayout.LayoutParams middleParams = (FrameLayout.LayoutParams) iv_middle.getLayoutParams();
        middleParams.width = screenWidth * 2 / 3;
        middleParams.height = middleParams.width;
        iv_middle.setLayoutParams(middleParams);
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) iv_background.getLayoutParams();
        backgroundParams.width = screenWidth * 2 / 3;
        backgroundParams.height = backgroundParams.width;
        iv_background.setLayoutParams(backgroundParams);

        starAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_star);
        starAnim.setRepeatMode(Animation.REVERSE);
        // INFINITE with REVERSE keeps both loops running until stop() clears them.
        starAnim.setRepeatCount(Animation.INFINITE);
        backgrounAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_background);
        backgrounAnim.setRepeatMode(Animation.REVERSE);
        backgrounAnim.setRepeatCount(Animation.INFINITE);
        // true makes the children use the set's one interpolator.
        ringAnim = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2F);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        // Scales about the image centre from 1 to 1.5 in 500 ms while alpha falls from 1 to 0.2
        // over 1000 ms; fillAfter keeps the final size and opacity once the set ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5F, 1, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        ringAnim.addAnimation(scaleAnimation);
        ringAnim.addAnimation(alphaAnimation);

        // 文字
        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
        FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        // Landscape places the message 80 dp from the top, portrait 160 dp; orientationType comes
        // from initScreen(), which init() calls first.
        switch (orientationType) {
            case LANDSCAPE:
                messageParams.topMargin = AppUtils.dp2px(getContext(), 80);
                break;
            case PORTRAIT:
                messageParams.topMargin = AppUtils.dp2px(getContext(), 160);
                break;
        }
        stv_message.setLayoutParams(messageParams);
        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(0xffffffff);
        stv_message.setStrokeWidthDp(0.8f);
    }

    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Rotation 1 or 3 is a 90 or 270 degree turn, treated as landscape.
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;

        // 横屏时以屏幕高度为准
        if (orientation == 1 || orientation == 3) {
            orientationType = OrientationType.LANDSCAPE;
            screenWidth = dm.heightPixels;
        }
    }


    @Override
    public void start() {
        super.start();
        iv_front.startAnimation(starAnim);
        iv_background.startAnimation(backgrounAnim);
        if (handler == null) {
            handler = new Handler();
        }
        // The ring starts 2400 ms after the pulses; a stop() within that time removes this post
        // before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_middle.startAnimation(ringAnim);
            }
        }, 2400);
    }

    @Override
    public void stop() {
        super.stop();
        iv_front.clearAnimation();
        iv_background.clearAnimation();
        if (handler != null) {
            // null removes every pending callback and message on this handler, including the
            // delayed ring start.
            handler.removeCallbacksAndMessages(null);
        }
        setText("");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // stop() passes an empty string here to clear the message.
        stv_message.setText(text);
    }
}
