/*
 * Plays a guardian plane effect. init() inflates the layout, measures the screen, sizes the plane,
 * flower, sky and message views, and builds one 4000 ms animator for the current orientation. An
 * update listener reads the animated value, from 0 to 4000, and rewrites the layout params of the
 * plane, its light trail and the flower on every frame. It works in phases: fade in and grow, sway
 * right, then climb to the upper right while fading out. Portrait and landscape use separate
 * listeners that differ in where the plane starts and how the sway offset is kept. stop() waits
 * 500 ms before clearing the text and cancelling.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

/**
 * 守护飞机动效，支持横竖屏切换动效
 *
 */
public class PlainAnimView extends AnimBaseView {
    /**
     * Set by initScreen; it chooses the sky width and which animation builder initAnim uses.
     */
    private OrientationType orientationType = OrientationType.PORTRAIT;
    private ImageView iv_plain;
    private ImageView iv_plain_flower;
    private ImageView iv_sky;
    private ImageView iv_light;
    private StrokeTextView stv_message;
    private int plainStartWidth;
    private int plainStartHeight;
    int screenWidth;
    /**
     * The full pixel height, used to place the flower above the screen.
     */
    private int screenHeight;
    /**
     * Built once in init(); start() and stop() both act on it, so init() must run first.
     */
    private ObjectAnimator plainAnim;

    public PlainAnimView(Context context) {
        super(context);
    }


    public PlainAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlainAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.layout_anim_plain);
        // initScreen must run before initViews, because the sizes and the builder choice depend on
        // screenWidth and orientationType.
        initScreen();
        initViews();
    }

    /**
     * Rotation values 1 and 3 count as LANDSCAPE and halve screenWidth. screenHeight always keeps
     * the full pixel height.
     */
    private void initScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int orientation = wm.getDefaultDisplay().getOrientation();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        if (orientation == 1 || orientation == 3) {
            screenWidth /= 2;
            orientationType = OrientationType.LANDSCAPE;
        }
    }

    private void initViews() {
        iv_plain = findViewById(R.id.iv_plain);
        iv_sky = findViewById(R.id.iv_sky);
        iv_plain_flower = findViewById(R.id.iv_plain_flower);
        FrameLayout.LayoutParams flowerParmas = (FrameLayout.LayoutParams) iv_plain_flower.getLayoutParams();
        // The flower spans screenWidth with an 889:1150 aspect, so 540 wide gives 540*1150/889 =
        // 698 high.
        flowerParmas.width = screenWidth;
        flowerParmas.height = flowerParmas.width * 1150 / 889;
        iv_plain_flower.setLayoutParams(flowerParmas);

        FrameLayout.LayoutParams plainParmas = (FrameLayout.LayoutParams) iv_plain.getLayoutParams();
        // The plane starts at a third of screenWidth with an 810:162 aspect; the update listener
        // overrides this size on each frame up to value 1000.
        plainParmas.width = screenWidth / 3;
        plainParmas.height = plainParmas.width * 162 / 810;
        iv_plain.setLayoutParams(plainParmas);

        //飞机开始动画时的大小
        plainStartWidth = screenWidth / 5;
        plainStartHeight = plainStartWidth * 162 / 810;

        FrameLayout.LayoutParams skyParmas = (FrameLayout.LayoutParams) iv_sky.getLayoutParams();
        switch (orientationType) {
            case LANDSCAPE:
                // In landscape screenWidth is halved, so doubling it gives the sky the full pixel
                // width again. Portrait uses the width as is. The height follows a 750:516 aspect.
                skyParmas.width = screenWidth * 2;
                break;
            case PORTRAIT:
                skyParmas.width = screenWidth;
                break;
        }
        skyParmas.height = skyParmas.width * 516 / 750;
        iv_sky.setLayoutParams(skyParmas);

        iv_light = findViewById(R.id.iv_light);

        stv_message = findViewById(R.id.stv_message);
        FrameLayout.LayoutParams stvFlp = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
        // Both orientations give the message the same 80 dp top margin.
        switch (orientationType) {
            case PORTRAIT:
                stvFlp.topMargin = (int) (AppUtils.dp2px(getContext(),80));
                break;
            case LANDSCAPE:
                stvFlp.topMargin = (int) (AppUtils.dp2px(getContext(),80));
                break;
        }
        stv_message.setLayoutParams(stvFlp);
        stv_message.setTextColor(Color.parseColor("#ccFE405A"));
        stv_message.setStrokeColor(Color.WHITE);
        stv_message.setStrokeWidthDp(0.8f);


        initAnim();
    }

    /**
     * Each builder creates plainAnim with its own update listener and start listener.
     */
    private void initAnim() {
        switch (orientationType) {
            case PORTRAIT:
                initPlainAnin();
                break;
            case LANDSCAPE:
                initPlainAninForLandSpace();
                break;
        }
    }

    /**
     * Builds the portrait animation. Unlike the landscape builder, this one also starts the
     * animator at once, during init.
     */
    private void initPlainAnin() {
        // The listener treats the animated value as its phase clock; the value sweeps from 0 to
        // 4000 over 4000 ms under the animator's default easing.
        plainAnim = ObjectAnimator.ofFloat(iv_plain, "plain", 0, 4000).setDuration(4000);
        plainAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // These are kept on the listener between frames: the plane's left margin at the end of
            // the first sway, and the trail's base width.
            private int plainLastMargin;
            private int lightWidth;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float cVal = (Float) animation.getAnimatedValue();
                // These params objects are changed in place. Any field that a phase leaves alone
                // keeps the value written on an earlier frame.
                FrameLayout.LayoutParams plainParmas = (FrameLayout.LayoutParams) iv_plain.getLayoutParams();
                FrameLayout.LayoutParams flParmas = (FrameLayout.LayoutParams) iv_plain_flower.getLayoutParams();
                FrameLayout.LayoutParams lightParmas = (FrameLayout.LayoutParams) iv_light.getLayoutParams();

                //在0-400时间内，飞机渐显
                if (cVal <= 400) {
                    plainParmas.leftMargin = 0;
                    // Holds the flower one full screen height above the top while the plane fades
                    // in.
                    flParmas.topMargin = -screenHeight;
                    iv_plain.setAlpha(cVal / 400);
                }
                //0-1000时间段内，飞机逐渐放大并下移
                if (cVal <= 1000) {
                    // The plane grows from zero to the full screenWidth while its top margin goes
                    // from 150 to 350 px. At value 500 with screenWidth 1080: width 540, height
                    // 540*162/810 = 108, top margin 250.
                    plainParmas.width = (int) (screenWidth * cVal / 1000);
                    plainParmas.height = plainParmas.width * 162 / 810;
                    plainParmas.topMargin = (int) (150 + cVal * 200 / 1000);
                }
                //飞机随即摆动时间段为1000-3000
                if (cVal > 1000 && cVal < 2000) {
                    // Sways right by up to 80 px and remembers the last value before 2000 for the
                    // later phases. A frame that lands exactly on 1000, 2000 or 3000 falls outside
                    // these ranges and keeps the previous margin.
                    plainParmas.leftMargin = (int) (0 + 80 * (cVal - 1000) / 1000);
                    plainLastMargin = plainParmas.leftMargin;
                }
                if (cVal > 2000 && cVal < 3000) {
                    // screenWidth / 3 is integer division done first. With 1080 it is 360, so
                    // value 2500 adds 180 px.
                    plainParmas.leftMargin = plainLastMargin + (int) (screenWidth / 3 * (cVal - 2000) / 1000);
                }

                //飞机向右上角移动，时间段为3000-4000
                if (cVal > 3000) {
                    // The top margin climbs back from 350 to 150 while the left margin moves up to
                    // 200 px further right. The plane and its trail both fade from 1 to 0.
                    plainParmas.topMargin = (int) (350 - (cVal - 3000) * 200 / 1000);
                    plainParmas.leftMargin = plainLastMargin + (int) ((screenWidth / 3) + (cVal - 3000) * 200 / 1000);
                    //飞机渐隐
                    iv_plain.setAlpha(1 - (cVal - 3000) / 1000);

                    iv_light.setAlpha(1 - (cVal - 3000) / 1000);
                }

                if (cVal > 1000) {
                    // From value 1000 on, the flower is GONE, but its margins are still computed.
                    // The top margin is -screenHeight at 2000 and screenHeight/3 at 4000; the left
                    // margin goes from 0 to -100 over the same span.
                    iv_plain_flower.setVisibility(View.GONE);
                    flParmas.topMargin = (int) (-screenHeight * (1f - (cVal - 2000) / 2000) + (screenHeight / 3) * (cVal - 2000) / 2000);
                    flParmas.leftMargin = (int) (-100 * (cVal - 2000) / 2000);
                }
                // The trail is only updated between values 1000 and 4000.
                if (cVal >= 1000 && cVal < 4000) {
                    //设置尾巴长度
                    if (cVal < 1200) {
                        // Until 1200 the trail follows the plane's size (816:278 across, 162:55
                        // down), and lightWidth records the last such width as the base for
                        // growth.
                        lightParmas.width = (plainParmas.width * 278) / 816;
                        lightParmas.height = (plainParmas.height * 55) / 162;

                        lightWidth = lightParmas.width;
                    }

                    // Centres the trail on a point 260/816 across and 102/162 down the plane, then
                    // raises it 10 px. The width used here is the one set on the previous frame,
                    // because the growth below is applied after this.
                    lightParmas.leftMargin = (plainParmas.leftMargin + plainParmas.width * 260 / 816 - lightParmas.width / 2);
                    lightParmas.topMargin = (plainParmas.topMargin + plainParmas.height * 102 / 162 - lightParmas.height / 2) - 10;


                    if (cVal <= 2000) {
                        // Fades the trail in from 0.5 at value 1000 to 1 at 2000.
                        iv_light.setAlpha(cVal / 2000);
                        iv_light.setVisibility(View.VISIBLE);
                    }

                    if (cVal < 3000 && cVal > 1200) {
                        // The trail grows by 300*(value-1000)/2000 px: about 30 px at 1200 and
                        // near 300 px by 3000, after which it keeps its last width.
                        lightParmas.width = (int) (lightWidth + (300 * (cVal - 1000) / 2000));
                    }
                    iv_light.setLayoutParams(lightParmas);
                }

                if (cVal > 1500 && cVal < 3000) {

                }
                // The plane and flower params are set again on every frame so the new sizes and
                // margins take effect.
                iv_plain_flower.setLayoutParams(flParmas);

                iv_plain.setLayoutParams(plainParmas);
            }
        });

        plainAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Each run begins with the trail hidden and fully opaque; the update listener
                // shows it from value 1000.
                iv_light.setVisibility(View.GONE);
                iv_light.setAlpha(1f);
            }
        });

        plainAnim.start();
    }

    /**
     * Builds the landscape animation. It has the same phases as the portrait one, but the plane
     * starts at screenWidth / 2, which is a quarter of the pixel width because screenWidth is
     * halved. This builder does not start the animator itself.
     */
    private void initPlainAninForLandSpace() {
        plainAnim = ObjectAnimator.ofFloat(iv_plain, "plain", 0, 4000).setDuration(4000);
        plainAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int plainLastMargin;
            private int lightWidth;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float cVal = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams plainParmas = (FrameLayout.LayoutParams) iv_plain.getLayoutParams();
                FrameLayout.LayoutParams flParmas = (FrameLayout.LayoutParams) iv_plain_flower.getLayoutParams();
                FrameLayout.LayoutParams lightParmas = (FrameLayout.LayoutParams) iv_light.getLayoutParams();

                //0-400时间内，飞机渐显
                if (cVal <= 400) {
                    plainParmas.leftMargin = screenWidth / 2;
                    flParmas.topMargin = -screenHeight;
                    iv_plain.setAlpha(cVal / 400);
                }
                //0-1000时间段内，飞机逐渐放大并下移
                if (cVal <= 1000) {
                    plainParmas.width = (int) (screenWidth * cVal / 1000);
                    plainParmas.height = plainParmas.width * 162 / 810;
                    plainParmas.topMargin = (int) (150 + cVal * 200 / 1000);

                    // Here plainLastMargin holds the starting left margin, so the sway phases add
                    // 80 explicitly instead of reusing the swayed margin.
                    plainLastMargin = plainParmas.leftMargin;
                }
                //飞机随即摆动时间段为1000-3000
                if (cVal > 1000 && cVal < 2000) {
                    plainParmas.leftMargin = plainLastMargin + (int) (80 * (cVal - 1000) / 1000);
                }
                if (cVal > 2000 && cVal < 3000) {
                    // After the sway the plane sits 80 px right of its start. With screenWidth
                    // 540, this phase adds up to 540/3 = 180 px.
                    plainParmas.leftMargin = plainLastMargin + 80 + (int) (screenWidth / 3 * (cVal - 2000) / 1000);
                }
                //飞机向右上角移动，时间段为3000-4000
                if (cVal > 3000) {
                    plainParmas.topMargin = (int) (350 - (cVal - 3000) * 200 / 1000);
                    plainParmas.leftMargin = plainLastMargin + 80 + (int) ((screenWidth / 3) + (cVal - 3000) * 200 / 1000);
                    //飞机渐隐
                    iv_plain.setAlpha(1 - (cVal - 3000) / 1000);
                    iv_light.setAlpha(1 - (cVal - 3000) / 1000);
                }

                // The flower follows the same formulas as in the portrait listener.
                if (cVal > 1000) {
                    iv_plain_flower.setVisibility(View.GONE);
                    flParmas.topMargin = (int) (-screenHeight * (1f - (cVal - 2000) / 2000) + (screenHeight / 3) * (cVal - 2000) / 2000);
                    flParmas.leftMargin = (int) (-100 * (cVal - 2000) / 2000);
                }
                if (cVal >= 1000 && cVal < 4000) {

                    //以下为设置尾巴长度
                    if (cVal < 1200) {
                        lightParmas.width = (plainParmas.width * 278) / 816;
                        lightParmas.height = (plainParmas.height * 55) / 162;

                        lightWidth = lightParmas.width;
                    }

                    // Trail placement and growth follow the portrait rules, including the use of
                    // the previous frame's width.
                    lightParmas.leftMargin = (plainParmas.leftMargin + plainParmas.width * 260 / 816 - lightParmas.width / 2);
                    lightParmas.topMargin = (plainParmas.topMargin + plainParmas.height * 102 / 162 - lightParmas.height / 2) - 10;


                    if (cVal <= 2000) {
                        iv_light.setAlpha(cVal / 2000);
                        iv_light.setVisibility(View.VISIBLE);
                    }

                    if (cVal < 3000 && cVal > 1200) {
                        lightParmas.width = (int) (lightWidth + (300 * (cVal - 1000) / 2000));
                    }

                    iv_light.setLayoutParams(lightParmas);
                }

                if (cVal > 1500 && cVal < 3000) {

                }
                iv_plain_flower.setLayoutParams(flParmas);

                iv_plain.setLayoutParams(plainParmas);
            }
        });
        plainAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                iv_light.setVisibility(View.GONE);
                iv_light.setAlpha(1f);
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // On the portrait path the animator was already started during init, and this call starts
        // it again.
        plainAnim.start();
    }

    @Override
    public void stop() {
        super.stop();
        // new Handler() binds to the calling thread's Looper, so stop() has to be called on a
        // thread that has one.
        Handler handler = new Handler();
        // The plane keeps animating for 500 ms after stop(). Then the text is cleared and the
        // animator cancelled, which leaves the views as the last frame set them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setText("");
                plainAnim.cancel();
            }
        }, 500);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Copies the text into the outlined message view after the base class has handled it.
        stv_message.setText(text);
    }

}
