/*
 * Shows a looping farm scene: a background frame and a light layer scaled to the screen width, a
 * small wind image placed on a fixed point of the background, and a stroked caption. init reads
 * the display, sizes and positions the images, and loads three view animations. start attaches
 * those animations, and stop clears them half a second later through a Handler. start drops any
 * clear still pending from an earlier stop, so a quick restart keeps playing.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

public class FarmAnimView extends AnimBaseView {
    Animation starAnim;
    Animation windAnim;
    Animation lightAnim;
    ImageView iv_front1;
    ImageView iv_front2;
    ImageView iv_front3;
    FrameLayout fl_background;
    /**
     * Pixel width that every size below is derived from; initScreen halves it in landscape.
     */
    int screenWidth;
    private OrientationType orientationType = OrientationType.PORTRAIT;
    private StrokeTextView stv_message;
    /**
     * Created on the first stop using the calling thread's Looper; it holds the delayed clear that
     * start removes.
     */
    private Handler anihandler;

    public FarmAnimView(Context context) {
        super(context);
    }

    public FarmAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FarmAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FarmAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_farm);
        initScreen();
        initViews();
    }
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;

        // ROTATION_90 and ROTATION_270 count as landscape. There the width is halved, and every
        // size below follows from that halved width.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            screenWidth = screenWidth / 2;
            orientationType = OrientationType.LANDSCAPE;
        }
    }

    private void initViews() {
        iv_front1 = (ImageView) findViewById(R.id.iv_front1);
        iv_front2 = (ImageView) findViewById(R.id.iv_front2);
        iv_front3 = (ImageView) findViewById(R.id.iv_front3);
        fl_background = (FrameLayout) findViewById(R.id.fl_background);
        // The background and light layers both use a 640:650 ratio; a width of 1080 gives a height
        // of 1080*650/640 = 1096.
        FrameLayout.LayoutParams backgroundFL = (FrameLayout.LayoutParams) fl_background.getLayoutParams();
        backgroundFL.width = screenWidth;
        backgroundFL
                .height = backgroundFL.width * 650 / 640;
        fl_background.setLayoutParams(backgroundFL);
        FrameLayout.LayoutParams lightFL = (FrameLayout.LayoutParams) iv_front2.getLayoutParams();
        lightFL.width = screenWidth;
        lightFL
                .height = lightFL.width * 650 / 640;
        iv_front2.setLayoutParams(lightFL);
        FrameLayout.LayoutParams windFL = (FrameLayout.LayoutParams) iv_front3.getLayoutParams();
        // The wind image is a square 120/640 of the background width. Subtracting half its size
        // centers it on the point (169/640, 223/650) of the background. At width 1080 that gives a
        // size of 202, a leftMargin of 285-101 = 184 and a topMargin of 376-101 = 275.
        windFL.width = backgroundFL.width * 120 / 640;
        windFL.height = backgroundFL.width * 120 / 640;
        windFL.leftMargin = backgroundFL.width * 169 / 640 - windFL.width / 2;
        windFL.topMargin = backgroundFL.height * 223 / 650 - windFL.width / 2;
        iv_front3.setLayoutParams(windFL);

        // Only the star and light animations are forced to loop forever in reverse; the wind
        // animation keeps whatever repeat settings its resource defines.
        windAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_farm_wind);
        starAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_star);
        starAnim.setRepeatMode(Animation.REVERSE);
        starAnim.setRepeatCount(Animation.INFINITE);
        lightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_farm_light);
        lightAnim.setRepeatMode(Animation.REVERSE);
        lightAnim.setRepeatCount(Animation.INFINITE);

        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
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


        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);
    }

    @Override
    public void start() {
        super.start();
        // Removes a clear still queued by a recent stop; without this, a start within 500 ms of
        // stop would be cut off when that Runnable fires.
        if (anihandler != null) {
            anihandler.removeCallbacksAndMessages(null);
        }

        iv_front3.startAnimation(windAnim);
        iv_front2.startAnimation(starAnim);
        iv_front1.startAnimation(lightAnim);

    }

    @Override
    public void stop() {
        super.stop();
        if (anihandler == null) {
            anihandler = new Handler();
        }
        // The clear runs 500 ms after stop, so the animations keep playing briefly before they and
        // the caption text are removed.
        anihandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                iv_front3.clearAnimation();
                iv_front2.clearAnimation();
                iv_front1.clearAnimation();
                setText("");
            }
        }, 500);

    }

    /**
     * Passes the text to the base class and to the caption view; the delayed clear uses this with
     * an empty string.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        stv_message.setText(text);
    }
}
