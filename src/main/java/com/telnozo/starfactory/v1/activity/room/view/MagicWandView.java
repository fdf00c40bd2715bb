/*
 * Animates a wand swing followed by a looping background: the wand image snaps to 55 degrees, then
 * swings to -50. When that set ends, the background image appears and its animation repeats
 * without end. init reads the orientation, builds the animator set, loads the background animation
 * and styles the caption. start hides the background and runs the swing, and stop cancels
 * everything and clears the caption.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
 * Description: 魔法棒
 */
public class MagicWandView extends AnimBaseView {
    ImageView iv_magic;
    ImageView iv_background;
    /**
     * Loaded after the listener is attached; the listener reads this field only when the set ends,
     * so it is ready as long as init runs before start.
     */
    Animation backgrounAnim;
    /**
     * Runs two rotation steps in sequence: 0 to 55 degrees in 5 ms, then 55 to -50 degrees in 300
     * ms.
     */
    AnimatorSet animSet;
    int screenWidth;

    private OrientationType orientationType = OrientationType.PORTRAIT;
    private StrokeTextView stv_message;

    public MagicWandView(Context context) {
        super(context);
    }

    public MagicWandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicWandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagicWandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_magic_wand);
        initScreen();
        initViews();

    }

    private void initViews() {
        iv_magic = (ImageView) findViewById(R.id.iv_magic);
        iv_background = (ImageView) findViewById(R.id.iv_background);

        animSet = new AnimatorSet();
        ObjectAnimator starAnim1 = ObjectAnimator.ofFloat(iv_magic, "rotation", 0, 55);
        // At 5 ms this step acts as a near-instant jump to the starting tilt before the swing.
        starAnim1.setDuration(5);
        ObjectAnimator starAnim2 = ObjectAnimator.ofFloat(iv_magic, "rotation", 55, -50);
        starAnim2.setDuration(300);
        animSet.play(starAnim1);
        animSet.play(starAnim2).after(starAnim1);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Called when the swing finishes, and also when a running set is cancelled; it shows
            // the background and starts its endless reverse-repeating animation.
            @Override
            public void onAnimationEnd(Animator animation) {

                iv_background.setVisibility(View.VISIBLE);
                iv_background.startAnimation(backgrounAnim);


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        backgrounAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_magic_wand_bg);
        // REVERSE with INFINITE keeps the background animating back and forth until stop clears
        // it.
        backgrounAnim.setRepeatMode(Animation.REVERSE);
        backgrounAnim.setRepeatCount(Animation.INFINITE);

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

    /**
     * 读取屏幕尺寸与方向
     */
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;

        // ROTATION_90 and ROTATION_270 are treated as landscape; there screenWidth takes heightPixels.
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
            orientationType = OrientationType.LANDSCAPE;
            screenWidth = dm.heightPixels;
        }

    }

    @Override
    public void start() {
        super.start();
        // Hides the background so it appears only after the new swing completes.
        iv_background.setVisibility(View.GONE);
        animSet.start();

    }


    @Override
    public void stop() {
        super.stop();
        // If the set is running, cancel reaches onAnimationEnd and starts the background
        // animation; the clearAnimation calls that follow stop it again.
        animSet.cancel();
        iv_magic.clearAnimation();
        iv_background.clearAnimation();
        setText("");

    }

    /**
     * Passes the text to the base class and to the caption view; stop uses it with an empty
     * string.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        stv_message.setText(text);
    }
}
