/*
 * Plays a timed gift effect: a dress card fades in over a background glow while two meteor images
 * slide diagonally across the screen, with a stroked caption above. init inflates the layout,
 * reads the display size and rotation, then sizes every image from that width and builds the
 * animators in setAnim. start and stop only run or cancel those prepared animators, so init has to
 * run first. All sizes and travel distances depend on screenWidth and screenH, which are read once
 * in init.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * Description: 晚礼服
 */
public class EveningDressAnimView extends AnimBaseView {
    ImageView iv_dress_bg;
    ImageView iv_dress_evening;
    ImageView iv_dress_light;
    ImageView iv_dress_meteor1;
    ImageView iv_dress_meteor2;
    ObjectAnimator dressBgAnim;
    AnimatorSet meteor1Anim;
    AnimatorSet meteor2Anim;
    AnimatorSet lightAnim;
    /**
     * Pixel width that every image size and the meteors' horizontal travel are derived from;
     * initScreen halves it in landscape.
     */
    int screenWidth;
    /**
     * Display height in pixels, not halved in landscape; it only sets how far the meteors fall.
     */
    int screenH;
    int screenWidth2;

    /**
     * Stays PORTRAIT unless initScreen sees a 90 or 270 degree rotation; setAnim and initViews
     * pick margins and travel distances from it.
     */
    private OrientationType orientationType = OrientationType.PORTRAIT;
    private StrokeTextView stv_message;

    public EveningDressAnimView(Context context) {
        super(context);
    }

    public EveningDressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EveningDressAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EveningDressAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout must be inflated before views are looked up, and initScreen must run first so
     * setAnim sees the final screenWidth and orientationType.
     */
    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_evening_dress);
        initScreen();
        initViews();


    }

    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;
        screenH = dm.heightPixels;
        screenWidth2 = dm.widthPixels;

        // ROTATION_90 and ROTATION_270 are treated as landscape; ROTATION_180 keeps the
        // portrait sizes. For example, a 2160-pixel-wide display gives a screenWidth of 1080 here.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            screenWidth = screenWidth / 2;
            orientationType = OrientationType.LANDSCAPE;
        }
    }

    private void initViews() {
        iv_dress_bg = (ImageView) findViewById(R.id.iv_dress_bg);
        iv_dress_evening = (ImageView) findViewById(R.id.iv_dress_evening);
        iv_dress_light = (ImageView) findViewById(R.id.iv_dress_light);
        iv_dress_meteor1 = (ImageView) findViewById(R.id.iv_dress_meteor1);
        iv_dress_meteor2 = (ImageView) findViewById(R.id.iv_dress_meteor2);

        // Runs once the five images are found, since it rewrites their layout params and targets
        // them with animators.
        setAnim();


        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
        // Only the top margin changes: 80dp in landscape, 160dp otherwise.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        switch (orientationType) {
            case LANDSCAPE:
                lp.topMargin = AppUtils.dp2px(getContext(), 80);
                break;
            case PORTRAIT:
            default:
                lp.topMargin = AppUtils.dp2px(getContext(), 160);
        }
        stv_message.setLayoutParams(lp);


        // Color.parseColor reads this as #AARRGGBB, so the first byte is the text's alpha.
        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);

    }

    /**
     * Sizes the five images as fixed fractions of screenWidth, keeping each image's aspect ratio,
     * then builds the four animators that start() runs. Integer division truncates every derived
     * size.
     */
    private void setAnim() {
        FrameLayout.LayoutParams dressBgLp = (FrameLayout.LayoutParams) iv_dress_bg.getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel; a 1080-pixel screenWidth
        // gives 972, and the 750:525 ratio below makes the height 972*525/750 = 680.
        dressBgLp.width = (int) (screenWidth * 0.9 + 0.5);
        dressBgLp.height = dressBgLp.width * 525 / 750;
        iv_dress_bg.setLayoutParams(dressBgLp);

        FrameLayout.LayoutParams dressLp = (FrameLayout.LayoutParams) iv_dress_evening.getLayoutParams();
        dressLp.width = (int) (screenWidth * 0.5 + 0.5);
        // With a width of 540 this yields 540*514/396 = 700 after integer division.
        dressLp.height = dressLp.width * 514 / 396;
        iv_dress_evening.setLayoutParams(dressLp);

        FrameLayout.LayoutParams lightingLp = (FrameLayout.LayoutParams) iv_dress_light.getLayoutParams();
        // The light overlay copies the dress width and ratio, so the two images get the same size.
        lightingLp.width = dressLp.width;
        lightingLp.height = lightingLp.width * 514 / 396;
        iv_dress_light.setLayoutParams(lightingLp);

        FrameLayout.LayoutParams meteor1Lp = (FrameLayout.LayoutParams) iv_dress_meteor1.getLayoutParams();
        meteor1Lp.width = (int) (screenWidth * 0.5 + 0.5);
        meteor1Lp.height = meteor1Lp.width * 415 / 412;
        // In landscape the meteor sits near the top and gets a right margin of half screenWidth.
        // In portrait its top is 140/525 of the background height, for example 680*140/525 = 181.
        if (orientationType == OrientationType.LANDSCAPE) {
            meteor1Lp.topMargin = dressBgLp.height * 20 / 525;
            meteor1Lp.rightMargin = screenWidth / 2;
        } else {
            meteor1Lp.topMargin = dressBgLp.height * 140 / 525;
        }
        iv_dress_meteor1.setLayoutParams(meteor1Lp);

        FrameLayout.LayoutParams meteor2Lp = (FrameLayout.LayoutParams) iv_dress_meteor2.getLayoutParams();
        meteor2Lp.width = (int) (screenWidth * 0.3 + 0.5);
        meteor2Lp.height = meteor2Lp.width * 262 / 269;
        if (orientationType == OrientationType.LANDSCAPE) {
            // This meteor's top margin is scaled from the dress height, not the background height;
            // in portrait 700*220/514 gives 299.
            meteor2Lp.topMargin = dressLp.height * 60 / 514;
            meteor2Lp.rightMargin = screenWidth / 2;
        } else {
            meteor2Lp.topMargin = dressLp.height * 220 / 514;
        }
        iv_dress_meteor2.setLayoutParams(meteor2Lp);


        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_dress);
        // Fades the whole dress container from half to full opacity over one second, with no start
        // delay.
        dressBgAnim = ObjectAnimator.ofFloat(fl, "alpha", 0.5f, 1.0f);
        dressBgAnim.setDuration(1000);
        dressBgAnim.setInterpolator(new LinearInterpolator());

        // With REVERSE and a repeat count of 2, each of these alphas runs 0 to 1, back to 0, then
        // to 1 again, ending fully visible.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(iv_dress_bg, "alpha", 0.0f,1.0f);
        alpha1.setRepeatMode(ValueAnimator.REVERSE);
        alpha1.setRepeatCount(2);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(iv_dress_light, "alpha", 0.0f,1.0f);
        alpha2.setRepeatMode(ValueAnimator.REVERSE);
        alpha2.setRepeatCount(2);
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(fl, "alpha", 0.5f,1.0f);
        lightAnim = new AnimatorSet();
        // The set's duration overrides its children's, so each pass of alpha1 and alpha2 lasts 500
        // ms, giving three passes in 1.5 s after the 200 ms delay.
        lightAnim.setDuration(500);
        lightAnim.setInterpolator(new LinearInterpolator());
        lightAnim.playTogether(alpha1,alpha2, alpha3);
        lightAnim.setStartDelay(200);

        meteor1Anim = new AnimatorSet();
        meteor1Anim.setDuration(700);
        meteor1Anim.setInterpolator(new LinearInterpolator());
        // Vertical travel for both meteors is screenH less 200dp in portrait, or less 20dp in
        // landscape. For example, a screenH of 1920 with dp2px(200) returning 600 gives h = 1320.
        float h = screenH - AppUtils.dp2px(getContext(), 200);
        if (orientationType == OrientationType.LANDSCAPE) {
            h = screenH - AppUtils.dp2px(getContext(), 20);
        }
        ObjectAnimator trY1 = ObjectAnimator.ofFloat(iv_dress_meteor1, "translationY", 0, h);
        // Both meteors move left by screenWidth while falling by h, which traces a diagonal over
        // 700 ms.
        float v = screenWidth;
        ObjectAnimator trX1 = ObjectAnimator.ofFloat(iv_dress_meteor1, "translationX", 0, -v);
        meteor1Anim.playTogether(trY1,trX1);
        meteor2Anim = new AnimatorSet();
        meteor2Anim.setDuration(700);
        meteor2Anim.setInterpolator(new LinearInterpolator());
        ObjectAnimator trY2 = ObjectAnimator.ofFloat(iv_dress_meteor2, "translationY", 0, h);
        ObjectAnimator trX2 = ObjectAnimator.ofFloat(iv_dress_meteor2, "translationX", 0, -v);
        meteor2Anim.playTogether(trY2, trX2);
        // The 400 ms delay makes the second meteor trail the first.
        meteor2Anim.setStartDelay(400);

    }

    /**
     * All four animators start in the same call; only their start delays stagger them.
     */
    @Override
    public void start() {
        super.start();
        dressBgAnim.start();
        meteor1Anim.start();
        meteor2Anim.start();
        lightAnim.start();
    }

    /**
     * Cancels every animator, then blanks the caption through setText, which also passes the empty
     * text to the base class.
     */
    @Override
    public void stop() {
        super.stop();
        dressBgAnim.cancel();
        meteor1Anim.cancel();
        meteor2Anim.cancel();
        lightAnim.cancel();
        setText("");
    }


    /**
     * Keeps the base class's text and the caption view in step; stop() relies on this to blank
     * both.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        stv_message.setText(text);
    }
}
