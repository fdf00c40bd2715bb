/*
 * Plays a two-stage kiss effect: a scale animation runs on the front image, and when it ends the
 * background image is made visible and animated. init inflates the layout, reads the orientation,
 * and builds the animations and the caption. start launches only the first stage, and the listener
 * chains the second. stop therefore hides the background again and clears both images.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * Description: 亲一下
 */
public class KissAnimView extends AnimBaseView {
    ImageView iv_background;
    ImageView iv_front;
    Animation scaleAnimation;
    Animation alphaAnimation;
    int screenWidth;
    /**
     * Set to LANDSCAPE by initScreen for 90 or 270 degree rotations; it picks the caption's top
     * margin.
     */
    private OrientationType orientationType = OrientationType.PORTRAIT;
    private StrokeTextView stv_message;

    public KissAnimView(Context context) {
        super(context);
    }

    public KissAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KissAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KissAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_kiss);
        initScreen();
        initViews();
    }

    private void initViews() {
        iv_front = (ImageView) findViewById(R.id.iv_front);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_kiss_scale);
        alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_show_1);
        // The background stage is chained here rather than in start(), so it begins only once the
        // scale animation ends.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                iv_background.setVisibility(View.VISIBLE);
                iv_background.startAnimation(alphaAnimation);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        // The top margin is 80dp in landscape and 160dp otherwise.
        switch (orientationType) {
            case LANDSCAPE:
                lp.topMargin = AppUtils.dp2px(getContext(), 80);
                break;
            case PORTRAIT:
            default:
                lp.topMargin = AppUtils.dp2px(getContext(), 160);
        }
        stv_message.setLayoutParams(lp);


        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);

    }

    /**
     * 读取屏幕尺寸与方向
     */
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;

        // ROTATION_90 and ROTATION_270 are treated as landscape. In that case screenWidth takes
        // heightPixels, which is the other axis of the display.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            orientationType = OrientationType.LANDSCAPE;
            screenWidth = dm.heightPixels;
        }

    }

    /**
     * Starts only the front scale; the background stage follows from the listener.
     */
    @Override
    public void start() {
        super.start();
        iv_front.startAnimation(scaleAnimation);
    }

    @Override
    public void stop() {
        super.stop();
        // Hiding the background means that, after the next start, it appears only once the scale
        // animation ends again.
        iv_background.setVisibility(View.GONE);
        iv_front.clearAnimation();
        iv_background.clearAnimation();
    }

    /**
     * Passes the text to the base class and to the caption view.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        stv_message.setText(text);
    }
}
