/*
 * Plays a necklace gift effect. init() inflates the layout, measures the screen, sizes the heart,
 * necklace and light images from that width, and builds the animators. start() runs them as a
 * chain: the background pops in with the heart, then the background pulses while the necklace
 * shows, then the lights twinkle as the heart fades, and finally the background fades out. Each
 * stage after the first is started from the end listener of the one before it. stop() cancels the
 * stages, hides the necklace and lights again and clears the message.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * 项链动效，支持横竖屏切换动效
 *
 */
public class NecklaceAnimView extends AnimBaseView {
    /**
     * Stays PORTRAIT unless initScreen sees rotation 1 or 3; it only picks the message's top
     * margin.
     */
    private OrientationType orientationType = OrientationType.PORTRAIT;
    FrameLayout fl_necklace_bg;
    ImageView iv_necklace;
    ImageView iv_necklace_heart;
    ImageView iv_necklace_lighting;
    private StrokeTextView stv_message;
    int screenWidth;
    /**
     * Built by setAnim during init(), so start() and stop() need init() to have run first.
     */
    AnimatorSet heartAnim1, heartAnim2;
    ObjectAnimator heartAnim3, bgAnim;
    Animation lightAnim;

    public NecklaceAnimView(Context context) {
        super(context);
    }


    public NecklaceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NecklaceAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NecklaceAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        // The layout must be inflated before initViews looks up child views, and initScreen must
        // set screenWidth before initViews sizes them.
        setContentView(R.layout.layout_anim_necklace);
        initScreen();
        initViews();
    }

    /**
     * Rotation values 1 and 3 switch to LANDSCAPE. There screenWidth becomes half the pixel width,
     * and every size in initViews is derived from it. Any other rotation keeps PORTRAIT and the
     * full width.
     */
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;

        if (orientation == 1 || orientation == 3) {
            screenWidth /= 2;
            orientationType = OrientationType.LANDSCAPE;
        }
    }

    private void initViews() {
        fl_necklace_bg = findViewById(R.id.fl_necklace_bg);
        iv_necklace_heart = findViewById(R.id.iv_necklace_heart);
        iv_necklace = findViewById(R.id.iv_necklace);
        iv_necklace_lighting = findViewById(R.id.iv_necklace_lighting);

        //出现时大小
        FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) iv_necklace_heart.getLayoutParams();
        // The heart is 70% of screenWidth, rounded to the nearest pixel, with a 610:547 aspect.
        // With screenWidth 1080 the width is (int)756.5 = 756 and the height is 756*547/610 = 677.
        flp2.width = (int) (screenWidth * 0.7f + 0.5f);
        flp2.height = flp2.width * 547 / 610;

        iv_necklace_heart.setLayoutParams(flp2);

        //最终显示项链的大小
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) iv_necklace.getLayoutParams();
        // The necklace is 40% of screenWidth with a 364:489 aspect, so 1080 gives 432 by 580 and a
        // top margin of 580*20/489 = 23. Multiplying before dividing keeps the integer truncation
        // to a single step.
        flp.width = (int) (screenWidth * 0.4f + 0.5f);
        flp.height = flp.width * 489 / 364;
        flp.topMargin = flp.height * 20 / 489;

        iv_necklace.setLayoutParams(flp);

        //项链上的灯排序
        FrameLayout.LayoutParams flp3 = (FrameLayout.LayoutParams) iv_necklace_lighting.getLayoutParams();
        // The lights take the heart's width but are placed by the necklace's size. With the
        // numbers above: height 756*394/410 = 726, top margin 580*210/489 = 249, left margin
        // 432*20/364 = 23.
        flp3.width = flp2.width;
        flp3.height = flp3.width * 394 / 410;
        flp3.topMargin = flp.height * 210 / 489;
        flp3.leftMargin = flp.width * 20 / 364;

        iv_necklace_lighting.setLayoutParams(flp3);

        //设置动效
        setAnim();

        stv_message = findViewById(R.id.stv_message);
        FrameLayout.LayoutParams stvFlp = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        // Portrait puts the message 160 dp from the top; landscape puts it 80 dp from the top.
        switch (orientationType) {
            case PORTRAIT:
                stvFlp.topMargin = AppUtils.dp2px(getContext(),160);
                break;
            case LANDSCAPE:
                stvFlp.topMargin = AppUtils.dp2px(getContext(),80);
                break;
        }
        stv_message.setLayoutParams(stvFlp);
        // The text is drawn in a partly transparent red (alpha cc) with a thin white outline.
        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);
    }

    /**
     * Listeners read heartAnim2, lightAnim and bgAnim from the fields only when a stage ends. That
     * is why those fields can be assigned later in this method.
     */
    private void setAnim() {
        //心形第一次动画
        ObjectAnimator objectAnimatorTopX = ObjectAnimator.ofFloat(fl_necklace_bg, "scaleX", 0.2f, 1);
        ObjectAnimator objectAnimatorTopY = ObjectAnimator.ofFloat(fl_necklace_bg, "scaleY", 0.2f, 1);

        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(iv_necklace_heart, "alpha", 0.8f, 1f);
        ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(fl_necklace_bg, "alpha", 0.8f, 1f);

        heartAnim1 = new AnimatorSet();
        heartAnim1.setDuration(500);
        heartAnim1.setInterpolator(new LinearInterpolator());
        // The background grows from 20% to full size while it and the heart go from 0.8 to full
        // opacity, all over 500 ms.
        heartAnim1.playTogether(objectAnimatorTopX, objectAnimatorTopY, leftAlpha, rightAlpha);
        heartAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The necklace appears once the pop-in ends; stop() sets it back to GONE so the
                // next run starts without it.
                iv_necklace.setVisibility(View.VISIBLE);
                heartAnim2.start();
            }
        });


        //心形第二次动画
        ObjectAnimator top1 = ObjectAnimator.ofFloat(fl_necklace_bg, "scaleX", 1.0f, 0.9f, 1f);
        // A 500 ms pulse: the background shrinks to 90% and returns to full size.
        ObjectAnimator top2 = ObjectAnimator.ofFloat(fl_necklace_bg, "scaleY", 1.0f, 0.9f, 1f);

        heartAnim2 = new AnimatorSet();
        heartAnim2.setDuration(500);
        heartAnim2.setInterpolator(new LinearInterpolator());
        heartAnim2.playTogether(top1, top2);

        // The heart fades out over 500 ms, started together with the lights.
        heartAnim3 = ObjectAnimator.ofFloat(iv_necklace_heart, "alpha", 1f, 0f);
        heartAnim3.setDuration(500);
        heartAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_necklace_lighting.setVisibility(View.VISIBLE);
                iv_necklace_lighting.startAnimation(lightAnim);
                heartAnim3.start();
            }
        });


        //灯光动画
        lightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_star);
        lightAnim.setRepeatMode(Animation.REVERSE);
        // REVERSE with two repeats plays the light animation three times: forward, backward,
        // forward.
        lightAnim.setRepeatCount(2);
        lightAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // stop() sets the lights to GONE before clearing their animation, so an end
                // reported at that point does not start the background fade.
                if (iv_necklace_lighting.getVisibility() == View.VISIBLE) {
                    bgAnim.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //背景渐变消失
        bgAnim = ObjectAnimator.ofFloat(fl_necklace_bg, "alpha", 1f, 0f);
        // The last stage: the background fades out over 300 ms.
        bgAnim.setDuration(300);
    }

    @Override
    public void start() {
        super.start();
        // Only the first stage is started here; each later stage is started by a listener.
        heartAnim1.start();
    }

    @Override
    public void stop() {
        super.stop();
        // Cancelling a running AnimatorSet still calls its onAnimationEnd, which starts the next
        // stage. Cancelling in chain order lets the following lines stop any stage started this
        // way.
        heartAnim1.cancel();
        heartAnim2.cancel();
        heartAnim3.cancel();
        bgAnim.cancel();
        iv_necklace.setVisibility(GONE);
        iv_necklace_lighting.setVisibility(GONE);
        iv_necklace_lighting.clearAnimation();
        // This goes through the override below, so the message view is cleared too.
        setText("");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Copies the text into the outlined message view after the base class has handled it.
        stv_message.setText(text);
    }

}
