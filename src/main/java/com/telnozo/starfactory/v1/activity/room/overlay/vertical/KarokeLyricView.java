/*
 * A lyric overlay strip that inflates its own layout, shows a toast when its sound-effect icon is
 * tapped, and can be dragged up and down by rewriting its top margin.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.common.toast.DMG;

public class KarokeLyricView extends LinearLayout {
	/**
	 * Finger position at ACTION_DOWN, in this view's own coordinates; each move measures its
	 * offset from it.
	 */
	private int lastX;
	private int lastY;

	public KarokeLyricView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_liveroom_lyric,
				this);
		init();
	}

	private void init() {
		ImageView iv_lycric_sound_effect = (ImageView) findViewById(R.id.iv_lycric_sound_effect);
		iv_lycric_sound_effect.setOnClickListener(click_listener);
	}

	private OnClickListener click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DMG.showNoamlToast("你好呀");
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int offX = x - lastX;
			int offY = y - lastY;
			// only vertical dragging moves the view
			MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();
			// Adds the finger's offset to the current top: with top 100, down at y 40 and a move
			// to y 55, topMargin becomes 115. The parent must hand out margin-based layout params
			// or the cast throws.
			mlp.topMargin = getTop() + offY;
			setLayoutParams(mlp);
			break;
		default:
			break;
		}
		// Consuming every event, DOWN included, keeps the MOVE events coming to this view.
		return true;
	}

}
