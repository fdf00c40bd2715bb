/*
 * Shows a network-loss dialog that cannot be cancelled, with a 120 second countdown. Each call to
 * show starts a fresh timer. Either a tap on the countdown text or the timer running out dismisses
 * the dialog, cancels the timer and posts an EventAction tagged e_message_network_finish on the
 * default EventBus.
 */
package com.base.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;

import de.greenrobot.event.EventBus;

public class NetWorkBreak extends Dialog{

	private Activity mActivity = null;
	private PhoneNumberDownTimer phoneNumberDownTimer;
	private TextView tv_network_ms;
	
	public NetWorkBreak(Context context) {
		super(context, R.style.CustomAlertDialog);
		// Because of this cast, the dialog must be built with an Activity context.
		mActivity = (Activity) context;
		View v = mActivity.getLayoutInflater().inflate(R.layout.liveroom_network_break, null);
		setContentView(v);
		setCancelable(false);
		initView(v);
	}

	private void initView(View v) {
		tv_network_ms = (TextView)v.findViewById(R.id.tv_network_ms);
		tv_network_ms.setOnClickListener(new View.OnClickListener() {					
			
			@Override
			public void onClick(View v) {
				downTimerFinish();
				EventBus.getDefault().post(new EventAction(0, "e_message_network_finish"));
			}
		});
	}


	@Override
	public void show() {
		super.show();
		startTime();
	}
	
	/***
	 * 断网倒计时，结束后关闭弹框并发送事件
	 */	
	private class PhoneNumberDownTimer extends CountDownTimer{

		public PhoneNumberDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mActivity != null&&!mActivity.isFinishing()) {
				// Whole seconds left, formatted into a string resource; for example, 119500 ms
				// gives 119.
				tv_network_ms.setText(mActivity.getString(R.string.st_hmm_text4296, millisUntilFinished/1000));
			}
		}

		@Override
		public void onFinish() {
			downTimerFinish();
			EventBus.getDefault().post(new EventAction(0, "e_message_network_finish"));
		}
		
	}
	private void startTime(){
		// Skipped while the activity is finishing, in which case no timer is created.
		if (mActivity!=null&&!mActivity.isFinishing()) {
			//120秒
			phoneNumberDownTimer = new PhoneNumberDownTimer(120000, 1000);
			phoneNumberDownTimer.start();
		}
	}
	
	public void downTimerFinish(){
		// Does nothing once the activity is finishing, so neither the dismiss nor the cancel runs
		// then.
		if (mActivity!=null&&!mActivity.isFinishing()) {
			dismiss();
			if (phoneNumberDownTimer!=null) {
				phoneNumberDownTimer.cancel();
			}
		}
	}
}
