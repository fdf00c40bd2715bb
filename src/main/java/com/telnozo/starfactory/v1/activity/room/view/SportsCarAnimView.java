/*
 * Plays a car gift animation as a fixed chain: start() runs cartAnim1, whose end listener starts
 * cartAnim4, whose end listener shows the light image and starts lightAnim, whose end listener
 * starts cartAnim2 only while the light is still visible. Every move, scale and fade acts on
 * fl_background, so each step starts from the values the previous step ends on (modifyX, modifyY).
 * init() must run before start(), since it measures the screen, sizes the images and builds every
 * animation that start() reuses.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * 包跑车动画View
 */
public class SportsCarAnimView extends AnimBaseView {
    // 整个view的容器
    private FrameLayout fl_background;
    private StrokeTextView stv_message;
    // 车+人像
    ImageView iv_background;
    // 车灯、风
    ImageView iv_carriage_lighting;

    /**
     * Set to LANDSCAPE by initScreen(); initViews() reads it to pick the message top margin, so
     * initScreen() must run first.
     */
    private OrientationType orientationType = OrientationType.PORTRAIT;
    /**
     * Width the car is sized from: the full display width in portrait, half of it in landscape.
     */
    int screenWidth;
    /**
     * Always the full display width, used to centre the car horizontally even when screenWidth is
     * halved in landscape.
     */
    private int screenWidth2;
    int screenH;
    AnimatorSet cartAnim1;
    AnimationSet cartAnim3;
    AnimatorSet cartAnim2;
    AnimatorSet cartAnim4;
    Animation lightAnim;

    public SportsCarAnimView(Context context) {
        super(context);
    }

    public SportsCarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportsCarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SportsCarAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_sports_car);
        // 得到屏幕的方向以及尺寸
        initScreen();
        initViews();
    }

    private void initScreen() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // getOrientation() returns the display rotation; 1 and 3 are the 90 and 270 degree turns
        // treated as landscape below.
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;
        // 全屏尺寸
        screenWidth2 = dm.widthPixels;
        screenH = dm.heightPixels;

        // 横屏
        if (orientation == 1 || orientation == 3) {
            screenWidth = dm.widthPixels / 2;
            orientationType = OrientationType.LANDSCAPE;
        }
    }

    private void initViews() {
        iv_background = (ImageView) findViewById(R.id.iv_background);
        iv_carriage_lighting = (ImageView) findViewById(R.id.iv_carriage_lighting);
        fl_background = (FrameLayout) findViewById(R.id.fl_background);
        // 车灯动画
        lightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_star);
        lightAnim.setRepeatMode(Animation.REVERSE);
        // Repeat count 2 with REVERSE plays the flash three times (forward, back, forward) before
        // onAnimationEnd fires.
        lightAnim.setRepeatCount(2);
        lightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 放大、变淡、向下移动 开始

                if (iv_carriage_lighting.getVisibility() == VISIBLE) {
                    // Only a light that is still VISIBLE moves the chain on; stop() hides it
                    // first, so an end event raised while stopping does not start the exit
                    // animation.
                    cartAnim2.start();
                }
                // 还原
                iv_carriage_lighting.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // init car anim
        setCarAnim();
        // 文字
        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
        FrameLayout.LayoutParams messageParams = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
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

    private void setCarAnim() {
        // 车 和 人像 大小
        FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) iv_background.getLayoutParams();
        backgroundParams.width = screenWidth - AppUtils.dp2px(getContext(), 120);
        // Height keeps a 340:570 ratio to width. Example: a 1080 px portrait width at density 3
        // gives 1080 - 360 = 720 wide and 720 * 340 / 570 = 429 high, by integer division.
        backgroundParams.height = backgroundParams.width * 340 / 570;
        iv_background.setLayoutParams(backgroundParams);
        // 灯 和 风 大小
        FrameLayout.LayoutParams windParams = (FrameLayout.LayoutParams) iv_carriage_lighting.getLayoutParams();
        windParams.width = backgroundParams.width * 502 / 570;
        windParams.height = backgroundParams.width * 502 / 570;
        windParams.rightMargin = backgroundParams.width * 165 / 570;
        // Centres the square light image vertically on the point 190/340 down the car; with the
        // 720 x 429 car the image is 634 px, that point is 239 and topMargin is 239 - 317 = -78.
        windParams.topMargin = (backgroundParams.height * 190 / 340) - windParams.width / 2;
        iv_carriage_lighting.setLayoutParams(windParams);
        // 修正的x、y值
        int modifyX = (screenWidth2 - backgroundParams.width) / 2;
        // Offsets that bring fl_background to the screen centre; a 1080 x 1920 screen with the 720
        // x 429 car gives modifyX 180 and modifyY 745. The X move starts at screenWidth, off the
        // right edge, and ends at -modifyX.
        int modifyY = (screenH - backgroundParams.height) / 2;
        // 由顶部向下移动到屏幕中间
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(fl_background, "translationY", new float[]{0, modifyY});
        // 由右向左移动到屏幕中间
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(fl_background, "translationX", new float[]{screenWidth, -modifyX});
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(fl_background, "scaleX", new float[]{0.2F, 1});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(fl_background, "scaleY", new float[]{0.2F, 1});
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(fl_background, "alpha", new float[]{1, 1});

        // 包跑车 1
        cartAnim1 = new AnimatorSet();
        // Entry: over 2000 ms, linear, the layer slides in to the centre while growing from 0.2 to
        // full scale; the alpha animator holds opacity at 1.
        cartAnim1.setDuration(2000);
        cartAnim1.setInterpolator(new LinearInterpolator());
        cartAnim1.playTogether(translationYAnim, translationXAnim, scaleXAnim, scaleYAnim, alphaAnim);
        cartAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cartAnim4.start();
            }
        });
        // 包跑车4
        // 车抖动
        ObjectAnimator carShakeYAnim = ObjectAnimator.ofFloat(fl_background, "translationY", new float[]{modifyY, modifyY - 10, modifyY});
        // Shake: 400 ms, moving 10 px up and right and back, beginning and ending on the centre
        // values that cartAnim1 ends on.
        ObjectAnimator carShakeXAnim = ObjectAnimator.ofFloat(fl_background, "translationX", new float[]{-modifyX, -(modifyX - 10), -modifyX});
        cartAnim4 = new AnimatorSet();
        cartAnim4.setDuration(400);
        cartAnim4.playTogether(carShakeYAnim, carShakeXAnim);
        cartAnim4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 车抖动结束后，车灯开始闪
                iv_carriage_lighting.setVisibility(VISIBLE);
                iv_carriage_lighting.startAnimation(lightAnim);
            }
        });

        // 包跑车2
        ObjectAnimator translationYAnim2 = ObjectAnimator.ofFloat(fl_background, "translationY", new float[]{modifyY, screenH});
        ObjectAnimator translationXAnim2 = ObjectAnimator.ofFloat(fl_background, "translationX", new float[]{-modifyX, -screenH});
        ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(fl_background, "scaleX", new float[]{1F, 1.7F});
        ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(fl_background, "scaleY", new float[]{1F, 1.7F});
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(fl_background, "alpha", new float[]{1, 0.3F});
        cartAnim2 = new AnimatorSet();
        cartAnim2.setInterpolator(new LinearInterpolator());
        cartAnim2.setDuration(1500);
        // Exit waits 500 ms after the light ends, then over 1500 ms moves down and left from the
        // centre, scales to 1.7 and fades to 0.3 opacity.
        cartAnim2.setStartDelay(500);
        cartAnim2.playTogether(translationYAnim2, translationXAnim2, scaleXAnim2, scaleYAnim2, alphaAnim2);
        // 包跑车3
        cartAnim3 = new AnimationSet(true);
    }

    @Override
    public void start() {
        super.start();
        // Only the first step is started here; each later step is started by the previous step's
        // end listener.
        cartAnim1.start();
    }

    @Override
    public void stop() {
        super.stop();
        // Order matters: Animator.cancel() also delivers onAnimationEnd, so cancelling cartAnim1
        // starts cartAnim4, and cancelling cartAnim4 shows the light and starts lightAnim; the
        // light is therefore hidden and cleared last.
        cartAnim1.cancel();
        cartAnim2.cancel();
        cartAnim3.cancel();
        cartAnim4.cancel();
        iv_background.clearAnimation();
        // Hidden before clearAnimation() so the light's end listener, if it runs now, skips
        // cartAnim2.
        iv_carriage_lighting.setVisibility(GONE);
        iv_carriage_lighting.clearAnimation();
        setText("");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // stop() passes an empty string here to clear the message.
        stv_message.setText(text);
    }
}
