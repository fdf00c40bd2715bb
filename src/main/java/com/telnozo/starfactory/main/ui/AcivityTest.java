/*
 * Shows two full-screen animation views on demand inside the fl_background frame. startY and
 * showFarmAnim each create their view once, cache it in a field, attach it, set a caption and
 * start it. Each then posts a runnable on the shared handler that stops and detaches the view
 * after a fixed delay. Their View parameter matches the signature Android uses for layout onClick
 * handlers.
 */
package com.telnozo.starfactory.main.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.StartUtils;
import com.telnozo.starfactory.v1.activity.room.view.AnimBaseView;
import com.telnozo.starfactory.v1.activity.room.view.FarmAnimView;
import com.telnozo.starfactory.v1.activity.room.view.YachtAnimView;

public class AcivityTest extends Activity{

	private FrameLayout fl_background;

	private AnimBaseView farmAnimView;
	private AnimBaseView yachtAnimView;
	/**
	 * Created during construction on the main thread, so the delayed runnables below run on the UI
	 * thread, where touching views is allowed.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		fl_background = (FrameLayout) findViewById(R.id.fl_background);
	}
	
	public void startY(View v){
		
		if (yachtAnimView == null) {
			yachtAnimView = StartUtils.createAnimView(getContext(), YachtAnimView.class);
		}
		yachtAnimView.setText("大雪雪 送给主播 荔枝农庄");
		// A view can have only one parent, and addView throws if it already has one, so it is
		// detached first to let a repeated tap re-add the same cached instance.
		fl_background.removeView(yachtAnimView);
		fl_background.addView(yachtAnimView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		yachtAnimView.start();
		// 动画播放完成后删除view
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 4400 ms after the tap. Each tap posts its own runnable and earlier ones are
				// not cancelled.
				yachtAnimView.stop();
				fl_background.removeView(yachtAnimView);
			}
		}, 4400L);
	}
	
	public void showFarmAnim(View v) {

		if (farmAnimView == null) {
			farmAnimView = StartUtils.createAnimView(getContext(), FarmAnimView.class);
		}
		fl_background.removeView(farmAnimView);
		fl_background.addView(farmAnimView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		farmAnimView.setText("大雪雪 送给主播 荔枝农庄");
		farmAnimView.start();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				farmAnimView.stop();
				fl_background.removeView(farmAnimView);
			}
		}, 4000L);
	}

	/**
	 * Returns the activity itself, which serves as the Context for building the animation views.
	 */
	private Context getContext() {
		return this;
	}
}
