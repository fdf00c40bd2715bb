/*
 * Plays a yacht celebration scene in an inflated layout: init measures the display, sizes the
 * sprites from the screen width and builds the animators, and start then runs a chain. Two water
 * tweens and a lighthouse tween begin together; when the lighthouse tween ends the ship slides in
 * and sways, its end shows a frame-by-frame firework, and a handler callback 700 ms later swaps
 * that for three firework images scaling up together. stop cancels each stage, hides the pieces
 * and drops the pending callback, so a later start replays from the lighthouse. init must run
 * before start or stop, since both use fields it fills.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * 游轮动画
 */
public class YachtAnimView extends AnimBaseView {
    ImageView iv_yacht_dengta;//灯塔
    ImageView iv_yacht_chuan;//船
    ImageView iv_yacht_water;//水面
    ImageView iv_yacht_water2;//水面
    ImageView iv_yacht_fitrwork;//烟花
    ImageView iv_yacht_fitrwork1;//烟花
    ImageView iv_yacht_fitrwork2;//烟花
    ImageView iv_yacht_fitrwork3;//烟花
    /**
     * Holds the three scaling firework images; it becomes visible only when fitrWorkRunable runs.
     */
    LinearLayout ll_yachat_yanhua;

    private StrokeTextView stv_message;
    Animation dengtaAnim;//灯塔动画
    Animation waterAnim;//水面动画--右
    Animation waterAnim2;//水面动画

    AnimatorSet cartAnim1;//船动画
    AnimatorSet fitrworkAnim1;//烟花动画
    AnimatorSet fitrworkAnim2;//烟花动画
    AnimatorSet fitrworkAnim3;//烟花动画
    /**
     * Taken from iv_yacht_fitrwork's drawable in initViews; the cast requires the layout to give
     * that view an AnimationDrawable.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Posts the delayed firework switch; stop removes that callback so it cannot run after the
     * scene is torn down.
     */
    private Handler handler = new Handler();
    /**
     * screenH only sets the water height in portrait; in landscape the water height comes from
     * screenWidth instead.
     */
    int screenWidth, screenH;
    private int screenWidth2;
    /**
     * Stays PORTRAIT unless initScreen sees a 90 or 270 degree rotation; it picks the text margin,
     * water height, lighthouse margin and ship travel.
     */
    private OrientationType orientationType=OrientationType.PORTRAIT;
    public YachtAnimView(Context context) {
        super(context);
    }

    public YachtAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YachtAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YachtAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        // The layout must be inflated before initViews looks up its children, and initScreen must
        // run before initViews because all sizing reads the screen fields.
        setContentView(R.layout.layout_anim_yacht);
        initScreen();
        initViews();
    }

    /**
     * ROTATION_90 and ROTATION_270 count as landscape; in that case screenWidth is halved while
     * screenWidth2 keeps the full width. Sprite sizes use screenWidth, and the water width and ship
     * start point use screenWidth2.
     */
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // getOrientation reports rotation from the display's natural orientation as a
        // Surface.ROTATION_* value, not whether width exceeds height.
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenWidth = dm.widthPixels;
        screenWidth2 = dm.widthPixels;
        screenH = dm.heightPixels;
        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {  // 横屏
            screenWidth = screenWidth / 2;
            orientationType=OrientationType.LANDSCAPE;
        }

    }

    private void initViews() {
        iv_yacht_dengta= (ImageView) findViewById(R.id.iv_yacht_dengta);
        iv_yacht_chuan= (ImageView) findViewById(R.id.iv_yacht_chuan);
        iv_yacht_water= (ImageView) findViewById(R.id.iv_yacht_water);
        iv_yacht_water2= (ImageView) findViewById(R.id.iv_yacht_water2);
        ll_yachat_yanhua= (LinearLayout) findViewById(R.id.ll_yachat_yanhua);
        iv_yacht_fitrwork= (ImageView) findViewById(R.id.iv_yacht_fitrwork);
        iv_yacht_fitrwork1= (ImageView) findViewById(R.id.iv_yacht_fitrwork1);
        iv_yacht_fitrwork2= (ImageView) findViewById(R.id.iv_yacht_fitrwork2);
        iv_yacht_fitrwork3= (ImageView) findViewById(R.id.iv_yacht_fitrwork3);

        dengtaAnim= AnimationUtils.loadAnimation(getContext(), R.anim.anim_yacht_dengta);

        waterAnim= AnimationUtils.loadAnimation(getContext(), R.anim.anim_yacht_water_right);
        waterAnim2= AnimationUtils.loadAnimation(getContext(), R.anim.anim_yacht_water);

        dengtaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // stop() hides the lighthouse, so an end that its clearAnimation brings starts no ship.
                if (iv_yacht_dengta.getVisibility() == VISIBLE) {
                    iv_yacht_chuan.setVisibility(VISIBLE);
                    cartAnim1.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationDrawable= (AnimationDrawable) iv_yacht_fitrwork.getDrawable();

        setAnim();
        setFitrWork();

        stv_message = (StrokeTextView) findViewById(R.id.stv_message);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        // There is no default branch, so any other OrientationType value keeps the layout's own
        // top margin.
        switch (orientationType){
            case PORTRAIT:
                p.topMargin = AppUtils.dp2px(getContext(), 160);
                break;
            case LANDSCAPE:

                p.topMargin=AppUtils.dp2px(getContext(), 80);
                break;
        }
        stv_message.setLayoutParams(p);
        // parseColor reads this as #AARRGGBB, so the leading cc gives the red text 204 of 255
        // opacity.
        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);
    }

    /**
     * Sizes come from widths and fixed image ratios; for example a portrait 1080x1920 screen gives
     * water 1080x640, a lighthouse 540 wide and 540*256/309 = 447 tall, and both lighthouse and
     * ship 640*240/266 = 577 px above the bottom.
     */
    private void setAnim() {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) iv_yacht_water.getLayoutParams();
        p.width=screenWidth2;
        p.height=screenH/3;
        if(orientationType==OrientationType.LANDSCAPE){
            // Landscape example: a 1920-wide display gives screenWidth 960, so the water is
            // (int)(960*0.3+0.5) = 288 px tall and still 1920 wide.
            p.height= (int) (screenWidth *0.3f+0.5f);
        }
        iv_yacht_water.setLayoutParams(p);

        FrameLayout.LayoutParams p_water2 = (FrameLayout.LayoutParams) iv_yacht_water2.getLayoutParams();
        // The second water strip takes the first one's final size, including the landscape height.
        p_water2.width=p.width;
        p_water2.height=p.height;
        iv_yacht_water2.setLayoutParams(p_water2);

        FrameLayout.LayoutParams p_dengta = (FrameLayout.LayoutParams) iv_yacht_dengta.getLayoutParams();
        p_dengta.width= (int) (screenWidth *0.5f+0.5f);
        p_dengta.height= (p_dengta.width*256)/309;
        p_dengta.bottomMargin=(p.height*240)/266;
        if(orientationType==OrientationType.LANDSCAPE){
            // Only landscape gets a left margin, a fifth of the full width: 384 px on a 1920-wide
            // display.
            p_dengta.leftMargin=screenWidth2/5;
        }
        iv_yacht_dengta.setLayoutParams(p_dengta);

        FrameLayout.LayoutParams p_chuan = (FrameLayout.LayoutParams) iv_yacht_chuan.getLayoutParams();
        // The ship is 80% of screenWidth, e.g. 864 px at 1080 wide, giving height 864*334/629 =
        // 458.
        p_chuan.width= (int) (screenWidth *0.8f+0.5f);
        p_chuan.height= (p_chuan.width*334)/629;
        p_chuan.bottomMargin=(p.height*240)/266;
        iv_yacht_chuan.setLayoutParams(p_chuan);

        LinearLayout.LayoutParams  p_fitrwork1= (LinearLayout.LayoutParams) iv_yacht_fitrwork1.getLayoutParams();
        p_fitrwork1.width= (int) (screenWidth *0.25f+0.5f);
        p_fitrwork1.height= (p_fitrwork1.width*198)/213;
        iv_yacht_fitrwork1.setLayoutParams(p_fitrwork1);

        LinearLayout.LayoutParams  p_fitrwork2= (LinearLayout.LayoutParams) iv_yacht_fitrwork2.getLayoutParams();
        p_fitrwork2.width= (int) (screenWidth *0.5f+0.5f);
        p_fitrwork2.height= (p_fitrwork2.width*290)/311;
        iv_yacht_fitrwork2.setLayoutParams(p_fitrwork2);

        LinearLayout.LayoutParams  p_fitrwork3= (LinearLayout.LayoutParams) iv_yacht_fitrwork3.getLayoutParams();
        p_fitrwork3.width= (int) (screenWidth *0.25f+0.5f);
        p_fitrwork3.height= (p_fitrwork3.width*213)/211;
        iv_yacht_fitrwork3.setLayoutParams(p_fitrwork3);

        FrameLayout.LayoutParams p_fitrwork = (FrameLayout.LayoutParams) iv_yacht_fitrwork.getLayoutParams();
        // This reads widths set above, so these blocks must keep their order; at 1080 wide it is
        // 1080 - 270/2 = 945 px wide and 945*444/600 = 699 px tall.
        p_fitrwork.width= screenWidth-p_fitrwork1.width/2;
        p_fitrwork.height= (p_fitrwork.width*444)/600;
        p_fitrwork.topMargin=(p_fitrwork2.height*85)/266;
        p_fitrwork.bottomMargin=(p.height*350)/256;
        iv_yacht_fitrwork.setLayoutParams(p_fitrwork);

        // How far left of its layout position the ship stops: 108 px in portrait at 1080 wide, or
        // a third of the full width (640 at 1920) in landscape.
        int chuanDistance=0;
        switch (orientationType) {
            case PORTRAIT:
                chuanDistance= (int) (screenWidth *0.1f+0.5f);
                break;
            case LANDSCAPE:
                chuanDistance=screenWidth2/3;
                break;
        }
        // The slide starts a full display width to the right of the ship's layout position; the
        // sway then nudges it 20 px right and back.
        ObjectAnimator chuanIn = ObjectAnimator.ofFloat(iv_yacht_chuan, "translationX", screenWidth2, -chuanDistance);
        ObjectAnimator chuanSway = ObjectAnimator.ofFloat(iv_yacht_chuan, "translationX", -chuanDistance, -(chuanDistance-20), -chuanDistance);

        cartAnim1 = new AnimatorSet();
        chuanIn.setDuration(2000);
        chuanSway.setDuration(500);
        // The set's interpolator is applied to both children, so the 2000 ms slide and 500 ms sway
        // run at constant speed.
        cartAnim1.setInterpolator(new LinearInterpolator());
        cartAnim1.playSequentially(chuanIn,chuanSway);
        // Fires after the sway and starts the firework stage.
        cartAnim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv_yacht_fitrwork.setVisibility(VISIBLE);
                animationDrawable.start();
                startFitrWork();
            }
        });
    }

    private void setFitrWork(){
        // Each image grows from 40% through 70% to full size; the set's 500 ms duration is applied
        // to all six animators, so they scale together.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(iv_yacht_fitrwork1, "scaleX", 0.4f,0.7f,1f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(iv_yacht_fitrwork1, "scaleY", 0.4f,0.7f,1f);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(iv_yacht_fitrwork2, "scaleX", 0.4f,0.7f,1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(iv_yacht_fitrwork2, "scaleY", 0.4f,0.7f,1f);
        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(iv_yacht_fitrwork3, "scaleX", 0.4f,0.7f, 1f);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(iv_yacht_fitrwork3, "scaleY", 0.4f,0.7f, 1f);
        fitrworkAnim1=new AnimatorSet();
        fitrworkAnim1.setInterpolator(new LinearInterpolator());
        fitrworkAnim1.setDuration(500);
        fitrworkAnim1.playTogether(scaleX1,scaleY1,scaleX2,scaleY2,scaleX3,scaleY3);

    }

    /**
     * Runs 700 ms after the ship stops: it hides the frame firework and reveals the container of
     * scaling images.
     */
    private Runnable fitrWorkRunable=new Runnable() {
        @Override
        public void run() {
            ll_yachat_yanhua.setVisibility(VISIBLE);
            iv_yacht_fitrwork.setVisibility(INVISIBLE);
            fitrworkAnim1.start();
        }
    };
    private void startFitrWork(){
        handler.postDelayed(fitrWorkRunable,700);
    }

    @Override
    public void start() {
        super.start();
        // The lighthouse is made visible before its tween starts because the tween's end listener
        // advances to the ship only while it is visible.
        iv_yacht_water.startAnimation(waterAnim);
        iv_yacht_water2.startAnimation(waterAnim2);
        iv_yacht_dengta.setVisibility(VISIBLE);
        iv_yacht_dengta.startAnimation(dengtaAnim);
    }

    @Override
    public void stop() {
        super.stop();
        // Cancelling a started set also delivers onAnimationEnd, which shows the frame firework
        // and posts the runnable; the hiding steps and removeCallbacks below must come after this
        // to undo that.
        cartAnim1.cancel();
        fitrworkAnim1.cancel();
        animationDrawable.stop();
        iv_yacht_water.clearAnimation();
        iv_yacht_water2.clearAnimation();
        iv_yacht_dengta.setVisibility(GONE);
        iv_yacht_dengta.clearAnimation();
        iv_yacht_chuan.clearAnimation();
        iv_yacht_chuan.setVisibility(GONE);
        ll_yachat_yanhua.setVisibility(GONE);
        iv_yacht_fitrwork.setVisibility(INVISIBLE);

        handler.removeCallbacks(fitrWorkRunable);
        // Going through setText empties both the base view's text and the message view.
        setText("");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        stv_message.setText(text);
    }
}
