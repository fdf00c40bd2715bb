/*
 * Plays a "like" bottle effect as a chain of four stages, each started by the end listener of the
 * one before. First the bottle shrinks into place and fades in. Then it swings once and back. Next
 * the lighting and background animations run, with the background shown. Finally the bottle grows
 * and fades out. init must run once before start, stop or setText, because it inflates the layout,
 * reads the screen size and builds every animation object those methods use. start launches only
 * the first stage, and stop cancels and resets all of them.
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
import android.view.Surface;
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
*
*点赞酒瓶动画
*
*/

public class BottleAnimView extends AnimBaseView {

	/**
	 * 动画
	 */
	AnimatorSet bottleAnim1, bottleAnim3;
	ObjectAnimator bottleAnim2;
	/**
	 * 背景，灯光
	 */
	ImageView iv_bottle_bg, iv_bottle_lighting;
	/**
	 * 灯光效果
	 */
	Animation lightAnim, lightingBgAnim;

	/**
	 * 酒瓶
	 */
	private FrameLayout fl_bottle_red_wine;

	/**
	 * 动画的文字
	 */
	private StrokeTextView stv_message;
	
	/**
	 * Set by initScreen before initViews runs, and the base for every size in setBottleAnim.
	 */
	int screenWidth;

	/**
	 * Stays PORTRAIT unless initScreen sees a 90 or 270 degree rotation; initViews uses it to pick
	 * the message's top margin.
	 */
	private OrientationType orientationType = OrientationType.PORTRAIT;

	public BottleAnimView(Context context) {
		super(context);
	}

	public BottleAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BottleAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BottleAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Order matters here: findViewById needs the inflated layout, and initViews needs screenWidth
	 * and orientationType from initScreen.
	 */
	public void init() {
		super.init();
		setContentView(R.layout.layout_anim_bottle);
		initScreen();
		initViews();
	}

	/**
	 * Surface.ROTATION_90 and ROTATION_270 count as landscape, and any other rotation keeps portrait sizing.
	 * In landscape the width is halved, so every size below halves too; widthPixels 1920 gives
	 * screenWidth 960.
	 */
	private void initScreen() {
		// 初始化屏幕
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int orientation = wm.getDefaultDisplay().getOrientation();
		screenWidth = dm.widthPixels;
		if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
			screenWidth = screenWidth / 2;
			orientationType = OrientationType.LANDSCAPE;
		}
	}

	private void initViews() {
		iv_bottle_bg = (ImageView) findViewById(R.id.iv_bottle_bg);
		iv_bottle_lighting = (ImageView) findViewById(R.id.iv_bottle_lighting);
		fl_bottle_red_wine = (FrameLayout) findViewById(R.id.fl_bottle_red_wine);
		// Runs only after iv_bottle_bg and iv_bottle_lighting are found, since setBottleAnim
		// resizes both of them.
		setBottleAnim();
		stv_message = (StrokeTextView) findViewById(R.id.stv_message);
		FrameLayout.LayoutParams msgParams = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
		switch (orientationType) {
		case LANDSCAPE:
			msgParams.topMargin = AppUtils.dp2px(getContext(), 80);
			break;
		case PORTRAIT:
			msgParams.topMargin = AppUtils.dp2px(getContext(), 160);
			break;
		default:
			break;
		}
		stv_message.setLayoutParams(msgParams);
		stv_message.setTextColor(Color.parseColor("#ccFE405A"));
		stv_message.setStrokeColor(0xffffffff);
		stv_message.setStrokeWidthDp(0.8f);
	}

	private void setBottleAnim() {
		// 酒瓶
		ImageView iv_bottle_red_wine = (ImageView) findViewById(R.id.iv_bottle_red_wine);
		FrameLayout.LayoutParams marqueeParams = (FrameLayout.LayoutParams) iv_bottle_red_wine.getLayoutParams();
		// The bottle is half of screenWidth and keeps a 327:312 ratio; screenWidth 1080 gives
		// width 540 and height 540*312/327 = 515, as integer division drops the .2.
		marqueeParams.width = screenWidth / 2;
		marqueeParams.height = marqueeParams.width * 312 / 327;
		iv_bottle_red_wine.setLayoutParams(marqueeParams);
		// 灯光和背景
		FrameLayout.LayoutParams lightingParams = (FrameLayout.LayoutParams) iv_bottle_lighting.getLayoutParams();
		// The lighting overlay copies the bottle's size exactly so it lines up over it.
		lightingParams.width = marqueeParams.width;
		lightingParams.height = marqueeParams.height;
		iv_bottle_lighting.setLayoutParams(lightingParams);
		FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) iv_bottle_bg.getLayoutParams();
		bgParams.width = marqueeParams.width;
		// The background shares the bottle's width but keeps its own 246:305 ratio, so width 540
		// gives height 540*305/246 = 669.
		bgParams.height = bgParams.width * 305 / 246;
		iv_bottle_bg.setLayoutParams(bgParams);
		// 0-1
		ObjectAnimator s1 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "scaleX", 1.7f, 1.0f);
		ObjectAnimator s2 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "scaleY", 1.7f, 1.0f);
		ObjectAnimator s3 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "alpha", 0.8f, 1.0f);
		bottleAnim1 = new AnimatorSet();
		bottleAnim1.setDuration(500);
		bottleAnim1.setInterpolator(new LinearInterpolator());
		bottleAnim1.playTogether(s1, s2, s3);

		// The listener reads bottleAnim2 only when the stage ends, so the assignment below is
		// already in place before any start.
		bottleAnim1.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				bottleAnim2.start();
			}
		});
		// 1-2
		bottleAnim2 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "rotation", 0, -20, 0);
		bottleAnim2.setDuration(500);
		bottleAnim2.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				iv_bottle_lighting.startAnimation(lightAnim);
				iv_bottle_bg.setVisibility(VISIBLE);
				iv_bottle_bg.startAnimation(lightingBgAnim);
			}
		});
		// 2
		lightingBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_background);
		// REVERSE with a repeat count of 2 plays the resource animation three times: forward,
		// back, then forward.
		lightingBgAnim.setRepeatMode(Animation.REVERSE);
		lightingBgAnim.setRepeatCount(2);
		
		lightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_wristband_star);
		lightAnim.setRepeatMode(Animation.REVERSE);
		lightAnim.setRepeatCount(2);
		// Only lightAnim moves the chain on. lightingBgAnim has no listener, so the background is
		// hidden here at whatever point its own animation has reached.
		lightAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_bottle_bg.setVisibility(GONE);
				bottleAnim3.start();
			}
		});
		// 2-end
		bottleAnim3 = new AnimatorSet();
		ObjectAnimator b1 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "scaleX", 1.0f, 1.7f);
		ObjectAnimator b2 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "scaleY", 1.0f, 1.7f);
		ObjectAnimator b3 = ObjectAnimator.ofFloat(fl_bottle_red_wine, "alpha", 1.0f, 0.2f);
		bottleAnim3.setDuration(300);
		bottleAnim3.setInterpolator(new LinearInterpolator());
		bottleAnim3.playTogether(b1, b2, b3);

	}

	public void start() {
		super.start();
		// Only the first stage is started here; the end listeners run the rest.
		bottleAnim1.start();
	}

	/**
	 * Animator.cancel also fires onAnimationEnd, so each cancel can start the next stage.
	 * Cancelling in chain order, then clearing the view animations and hiding the background,
	 * undoes whatever those listeners just started. bottleAnim3 is cancelled last, because
	 * clearing the lighting animation starts it.
	 */
	public void stop() {
		super.stop();
		bottleAnim1.cancel();
		bottleAnim2.cancel();
		iv_bottle_bg.clearAnimation();
		iv_bottle_lighting.clearAnimation();
		bottleAnim3.cancel();
		iv_bottle_bg.setVisibility(GONE);
		setText("");
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		stv_message.setText(text);
	}

}
