/*
 * Plays a welfare castle effect. A frame-by-frame flag animation starts at once. A timer then
 * opens a clipped rainbow in steps, and when the rainbow is fully shown, a light flash and a
 * falling cloud play. The timer runs on its own thread and only posts a message, and the handler
 * then raises the rainbow's clip level. The timer task and the handler share clipTask and
 * caihongLevel. init must run before start, stop or setText. stop cancels the timer task, drops
 * any pending ticks and resets the level, and detaching from the window also ends the timer
 * thread.
 */
package com.telnozo.starfactory.v1.activity.room.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.view.StrokeTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 *CastleAnimView 福利城堡动画
 *
 */

public class CastleAnimView extends AnimBaseView {

	/**
	 * 城堡动画的背景view，城堡彩虹,灯光
	 */
	FrameLayout fl_background;
	ImageView iv_chengbao, iv_caihong, iv_light;
	/**
	 * 小旗子
	 */
	ImageView iv_qizi1;
	/**
	 * 灯光闪烁动画
	 */
	Animation starAnim;
	/**
	 * 云朵下移动画
	 */
	AnimationSet cloudAnim;
	/**
	 * 大云朵
	 */
	ImageView iv_yun;

	/**
	 * This is the rainbow image's ClipDrawable. Its level runs from 0 to 10000 and sets how much
	 * of the rainbow is shown; handler raises it and stop resets it to 0.
	 */
	ClipDrawable caihongLevel;
	/**
	 * 屏幕宽度
	 */
	int screenWidth;
	// 定时器
	Timer timer;
	/**
	 * Stays null until the first start and is replaced on every start, while timer lasts until the
	 * view is detached.
	 */
	TimerTask clipTask = null;

	AnimationDrawable qiziAnim;

	private StrokeTextView stv_message;

	/**
	 * Stays PORTRAIT unless initScreen sees a 90 or 270 degree rotation; initViews uses it to pick
	 * the message's top margin.
	 */
	private OrientationType orientationType = OrientationType.PORTRAIT;

	public CastleAnimView(Context context) {
		super(context);
	}

	public CastleAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CastleAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CastleAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * initScreen must set screenWidth before initViews, because initViews derives every size from
	 * it.
	 */
	public void init() {
		super.init();
		setContentView(R.layout.layout_anim_castle);
		initScreen();
		initViews();
	}

	/**
	 * Surface.ROTATION_90 and ROTATION_270 count as landscape. There screenWidth is halved, so every
	 * size in initViews halves as well.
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
		fl_background = (FrameLayout) findViewById(R.id.fl_background);
		iv_caihong = (ImageView) findViewById(R.id.iv_caihong);
		iv_chengbao = (ImageView) findViewById(R.id.iv_chengbao);
		iv_light = (ImageView) findViewById(R.id.iv_light);
		iv_qizi1 = (ImageView) findViewById(R.id.iv_qizi1);
		iv_yun = (ImageView) findViewById(R.id.iv_yun);
		FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) fl_background.getLayoutParams();
		// The background is the screen width minus 40dp and keeps a 614:622 ratio; a width of 1000
		// gives height 1000*622/614 = 1013.
		backgroundParams.width = screenWidth - AppUtils.dp2px(getContext(), 40);
		backgroundParams.height = backgroundParams.width * 622 / 614;
		fl_background.setLayoutParams(backgroundParams);
		// caihong
		FrameLayout.LayoutParams caihongParam = (FrameLayout.LayoutParams) iv_caihong.getLayoutParams();
		caihongParam.width = backgroundParams.width;
		// The rainbow takes the background's width with a 622:588 ratio, so 1000 gives height 945.
		caihongParam.height = backgroundParams.width * 588 / 622;
		iv_caihong.setLayoutParams(caihongParam);
		// chengbao
		FrameLayout.LayoutParams chengbaoParam = (FrameLayout.LayoutParams) iv_chengbao.getLayoutParams();
		// The castle matches the background's height and has a 614:598 ratio; height 1013 gives
		// width 1013*598/614 = 986.
		chengbaoParam.height = backgroundParams.height;
		chengbaoParam.width = backgroundParams.height * 598 / 614;
		iv_chengbao.setLayoutParams(chengbaoParam);
		// 小旗子
		FrameLayout.LayoutParams qiziParams = (FrameLayout.LayoutParams) iv_qizi1.getLayoutParams();
		// The flag is 130/598 of the castle's width and is centred at 369/598 across it. For
		// castle width 986 this gives width 214, height 214*116/130 = 190, and left margin 608 -
		// 107 = 501. These params are edited on the object the view already holds.
		qiziParams.width = chengbaoParam.width * 130 / 598;
		qiziParams.height = qiziParams.width * 116 / 130;
		qiziParams.leftMargin = chengbaoParam.width * 369 / 598 - qiziParams.width / 2;

		FrameLayout.LayoutParams lightParams = (FrameLayout.LayoutParams) iv_light.getLayoutParams();
		// The light is 686/622 of the rainbow's width with a 686:415 ratio; width 1000 gives 1102
		// by 666.
		lightParams.width = caihongParam.width * 686 / 622;
		lightParams.height = lightParams.width * 415 / 686;
		
		// The cast only holds if iv_qizi1's background is a frame animation.
		qiziAnim = (AnimationDrawable) iv_qizi1.getBackground();
		// 灯光闪烁动画
		starAnim = new AlphaAnimation(0.0f, 1.0f);
		starAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_light.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_light.setVisibility(VISIBLE);
			}
		});
		starAnim.setFillAfter(false);
		starAnim.setDuration(300);
		starAnim.setRepeatMode(Animation.REVERSE);
		starAnim.setRepeatCount(2);
		// 动画集合
		cloudAnim = new AnimationSet(true);
		TranslateAnimation trans1 = new TranslateAnimation(0, 0, 0, 60);
		trans1.setFillAfter(true);
		trans1.setDuration(800);
		cloudAnim.addAnimation(trans1);
		cloudAnim.setFillAfter(true);
		
		cloudAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				iv_yun.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_yun.setVisibility(VISIBLE);
			}
		});

		// The rainbow's drawable must be a ClipDrawable. stop sets its level back to 0.
		caihongLevel = (ClipDrawable) iv_caihong.getDrawable();

		stv_message = (StrokeTextView) findViewById(R.id.stv_message);
		FrameLayout.LayoutParams msgParams = (FrameLayout.LayoutParams) stv_message.getLayoutParams();
		switch (orientationType) {
		case LANDSCAPE:
			msgParams.topMargin = AppUtils.dp2px(getContext(), 80);
			break;
		case PORTRAIT:
			msgParams.topMargin = AppUtils.dp2px(getContext(), 110);
			break;
		default:
			break;
		}
		stv_message.setLayoutParams(msgParams);
		stv_message.setTextColor(Color.parseColor("#ccFE405A"));
		stv_message.setStrokeColor(0xffffffff);
		stv_message.setStrokeWidthDp(0.8f);
	}

	private void startCaihongAnim() {
		// Cancelling the previous task stops two tasks from both posting ticks, which would double
		// the growth rate.
		if (clipTask != null) {
			clipTask.cancel();
		}
		// The timer is reused across starts and created again here after onDetachedFromWindow sets
		// it to null.
		if (timer == null) {
			timer = new Timer();
		}
		clipTask = new TimerTask() {
			public void run() {
				// TimerTask.run executes on the Timer's thread, so it only sends a message. The
				// drawable and view changes happen in handleMessage on the handler's looper.
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);
			}
		};
		// The first tick comes after 500ms, and each later tick comes 20ms after the one before.
		timer.schedule(clipTask, 500, 20);
	}
	// 逐步展开彩虹，展开完毕后播放灯光和云朵动画
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1233:
				if (caihongLevel.getLevel() >= 10000) {
					clipTask.cancel();
					iv_light.startAnimation(starAnim);
					iv_yun.startAnimation(cloudAnim);
				} else {
					caihongLevel.setLevel(caihongLevel.getLevel() + 200);
				}
				break;
			}
		}
	};

	/**
	 * The flag frames start at once, while the rainbow waits for the timer's first tick.
	 */
	public void start() {
		super.start();
		qiziAnim.start();
		startCaihongAnim();
	}

	public void stop() {
		super.stop();
		if (clipTask != null) {
			clipTask.cancel();
		}
		// Removing queued ticks stops one that arrives after stop from raising the level or
		// starting the light and cloud again.
		handler.removeMessages(0x1233);
		iv_light.clearAnimation();
		setText("");
		qiziAnim.stop();
		// Resetting the level makes the next start open the rainbow from empty.
		caihongLevel.setLevel(0);
		iv_yun.setVisibility(GONE);
		iv_light.setVisibility(GONE);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		stv_message.setText(text);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (clipTask != null) {
			clipTask.cancel();
		}
		handler.removeMessages(0x1233);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
