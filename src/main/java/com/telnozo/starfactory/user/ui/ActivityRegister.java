/*
 * Collects registration fields, checks them locally, and sends them through UserUtilVolley to
 * create an account; on retcode 0 it stores the user, posts a register-success event and closes
 * the screen. A separate button requests an SMS code. getVerification validates the phone number,
 * starts a once-per-second TimerTask that posts to countHandler, and then calls requestVerifyTask.
 * countHandler counts the button label down from 60 and re-enables the button at zero. Failed SMS
 * responses end the countdown early through timerTaskCancel. The count, timer and timerTask fields
 * tie these steps together, and onDestroy cancels the timer.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityRegister extends SwipeBackActivityBase implements View.OnClickListener {

	public static final String TAG = ActivityRegister.class.getSimpleName();

	protected ProgressHUD progressHUD;
	
	private EditText et_username;
	private Button bt_verify;
	private EditText et_telephone;
	private EditText et_verify;
	private EditText et_password;
	private EditText et_re_password;
	private EditText et_invit_code;
	private CheckBox cb_aggrement;

	/**
	 * 获得验证码剩余等待时间
	 */
	private int count = 60;

	/**
	 * One Timer is created in initViews and reused for every countdown; only the TimerTask is
	 * replaced each time, and onDestroy cancels the whole Timer.
	 */
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_register);
		initTitle();
		initViews();

	}

	private void initViews() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_verify = (EditText) findViewById(R.id.et_verify);
		bt_verify = (Button) findViewById(R.id.bt_verify);
		bt_verify.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		et_re_password = (EditText) findViewById(R.id.et_re_password);
		et_invit_code = (EditText) findViewById(R.id.et_invit_code);
		cb_aggrement = (CheckBox) findViewById(R.id.cb_aggrement);
		Button bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		Button bt_nomal_register = (Button) findViewById(R.id.bt_nomal_register);
		bt_nomal_register.setOnClickListener(this);
		Button bt_quick_login = (Button) findViewById(R.id.bt_quick_login);
		bt_quick_login.setOnClickListener(this);
		TextView tv_option = (TextView) findViewById(R.id.tv_option);
		tv_option.setOnClickListener(this);
		timer = new Timer();
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text2));
	}

	/**
	 * bt_verify is checked for isEnabled, so a tap during a running countdown does nothing. Ids
	 * without a case here, such as bt_nomal_register, have no effect in this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_verify:
			if (bt_verify.isEnabled()) {
				getVerification();
			}
			break;
		case R.id.bt_register:
			preparedRegister();
			break;
		case R.id.tv_option:
			enterOption();
			break;
		case R.id.bt_quick_login:
			finish();
			break;
		}
	}

	/**
	 * Opens the agreement page whose address comes from the init params under "agreement"; when
	 * that value is null the tap is ignored.
	 */
	private void enterOption() {
		String agreementUrl = InitParam.getInstance().loadInitParamsValue("agreement");
		if (agreementUrl != null) {
			JumpMethod.jumpToFeedBack(mContext, agreementUrl, getString(R.string.st_hmm_text4138), true);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: empty or over-10-character
	 * name, empty phone, empty or rejected password, confirmation mismatch, empty code, unchecked
	 * agreement. The confirmation field is compared only when it is non-empty, so leaving it blank
	 * passes. Phone and invite code are not trimmed, unlike the other fields.
	 */
	private void preparedRegister() {
		String userName = et_username.getText().toString().trim();
		String telephone = et_telephone.getText().toString();
		String verify = et_verify.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String rePassword = et_re_password.getText().toString().trim();
		String invitCode = et_invit_code.getText().toString();
		if ("".equals(userName)) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text31_1), Toast.LENGTH_SHORT).show();
		}
		else if (userName.length() > 10)
		{
			T.showShort(mContext, getString(R.string.st_hmm_text4015));
		} 
		else if ("".equals(telephone)) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text31_2), Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text32), Toast.LENGTH_SHORT).show();
		} else if(!TextUtils.verifyPwd(password)){
			T.showShort(mContext, getString(R.string.st_hmm_text4078));
		} else if (!"".equals(rePassword) && !password.equals(rePassword)) {
			T.showShort(mContext, getString(R.string.st_hmm_text4061));
		} else if ("".equals(verify)) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text30_1), Toast.LENGTH_SHORT).show();
		} else if(!cb_aggrement.isChecked()){
			Toast.makeText(mContext, getString(R.string.st_hmm_text30), Toast.LENGTH_SHORT).show();
		} else {
			// Argument order matters: registerTask reads params[0] as phone, [1] as password, [2]
			// as name, [3] as code and [4] as invite code.
			registerTask(telephone, password, userName, verify, invitCode);
		}
	}

	/**
	 * Steps run in this order: validate, reset count, replace any running task, start ticking,
	 * disable the button, then send the request. This lets a failure callback from the request
	 * re-enable the button that was just disabled.
	 */
	private void getVerification() {
		if ("".equals(et_telephone.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text25), Toast.LENGTH_SHORT).show();
		} else {
			// Accepts exactly 11 digits starting with 1: an 11-digit string beginning with 1
			// passes, while 10 digits or a leading 2 fail.
			String regExp = "^1\\d{10}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(et_telephone.getText().toString());
			if (!m.find()) {
				Toast.makeText(mContext, getString(R.string.st_hmm_text26), Toast.LENGTH_SHORT).show();
			} else {
				count = 60;
				// Cancelling the previous task keeps two tasks from decrementing count at once,
				// which would make the label drop two seconds per tick.
				if (timerTask != null) {
					timerTask.cancel();
				}
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						countHandler.sendMessage(msg);
					}
				};
				// The first tick comes after 0.5 s, then one every second. The TimerTask runs on
				// the Timer's thread, so it only posts a message and lets countHandler change the
				// button on the main thread.
				timer.schedule(timerTask, 500, 1000);
				bt_verify.setEnabled(false);
				requestVerifyTask();

				AppUtil.colseKeyboard(mContext, et_telephone);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops further ticks once the screen is gone; the Timer cannot
		// schedule tasks after this.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Each what==1 message shows the current count and then decrements it. Starting from 60, ticks
	 * show 60 down to 1. The 61st tick, about 60.5 s after the request, finds 0, cancels the task,
	 * and restores the button text and enabled state.
	 */
	public Handler countHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (count <= 0) {
					if (timerTask != null) {
						timerTask.cancel();
					}
					bt_verify.setText(getString(R.string.st_hmm_text28));
					bt_verify.setEnabled(true);
				} else {
					bt_verify.setText(getString(R.string.st_hmm_text29, Integer.toString(count--)));
				}
			} else if (msg.what == 2) {

			}
		};
	};

	/**
	 * Sends the same tick message as the TimerTask once a second until the activity is finishing;
	 * an exception in one pass is printed and the loop goes on.
	 */
	class ThreadShow implements Runnable {

		@Override
		public void run() {
			while (!isFinishing()) {
				try {
					Message msg = new Message();
					msg.what = 1;
					countHandler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 注册用户
	 */
	private void registerTask(String... params) {
		// The progress dialog is dismissed by whichever callback runs, unless the activity is
		// already finishing.
		progressHUD = ProgressHUD.show(this, "", true, true, null);
		
		// The type "2" and the empty photo are fixed for this form; the other values come from
		// params in the order preparedRegister passes them.
		String type = "2";
		String id = params[0];
		String password = params[1];
		String nickname = params[2];
		String photo = "";
		String PIN = params[3];
		String invitecode = params[4];
		UserUtilVolley.userRegister(type, id, password, nickname, photo, PIN, invitecode, mContext,
				new VolleyRequest.IVolleyResListener<UserModel>() {

					@Override
					public void onSuccess(UserModel userInfo) {

						if (!isFinishing()) {
							if (progressHUD != null) {
								progressHUD.dismiss();
							}
							if (userInfo != null) {
								// retcode 0 stores the returned user through UserManager and posts
								// e_message_register_success before finishing. -1 and -2 get their
								// own messages, while any other code, a null body or a network
								// error show the generic failure text.
								if (userInfo.retcode == 0) {
									Toast.makeText(mContext, getString(R.string.st_hmm_text35_1), Toast.LENGTH_SHORT).show();
									UserManager.getInstance().updateUserInfo(userInfo.result);
									EventBus.getDefault().post(new EventAction(null, "e_message_register_success"));
									finish();
								} else if(userInfo.retcode == -1){
									Toast.makeText(mContext, getString(R.string.st_hmm_text34), Toast.LENGTH_SHORT).show();
								}
								else if(userInfo.retcode == -2){
									Toast.makeText(mContext, getString(R.string.st_hmm_text34_1), Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(mContext, getString(R.string.st_hmm_text35), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, getString(R.string.st_hmm_text35), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError() {
						if (!isFinishing()) {
							if (progressHUD != null) {
								progressHUD.dismiss();
							}
							Toast.makeText(mContext, getString(R.string.st_hmm_text35), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * 获取短信验证码
	 */
	private void requestVerifyTask() {
		// On retcode 0 the countdown keeps running. On -1, a null result or an error it is stopped
		// so the user can retry at once, and -2 also stops it and calls showHint. Any other
		// retcode changes nothing, so the countdown runs out on its own.
		UserUtilVolley.getSMSVerify("1",et_telephone.getText().toString(), mContext,
				new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
					@Override
					public void onSuccess(BaseResultSZ result) {
						if (!isFinishing()) {
							if (result != null) {
								switch (result.retcode) {
								case 0:
									T.showShort(mContext, getString(R.string.st_hmm_text4080));
									break;
								case -1:
									// 获取异常
									T.showShort(mContext, getString(R.string.st_hmm_text4154));
									timerTaskCancel();
									break;
								case -2: 
									timerTaskCancel();
									showHint();
									break;
								}
							} else {
								T.showShort(mContext, getString(R.string.st_hmm_text4152));
								timerTaskCancel();
							}
						}
					}

					@Override
					public void onError() {
						if (!isFinishing()) {
							T.showShort(mContext, getString(R.string.st_hmm_text4152));
							timerTaskCancel();
						}
					}
				});
	}
	
	/**
	 * Stops the ticks and restores the button at once without resetting count; getVerification
	 * sets count back to 60 before the next countdown.
	 */
	private void timerTaskCancel() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		bt_verify.setText(getString(R.string.st_hmm_text28));
		bt_verify.setEnabled(true);
	}
	
	/**
	 * Shows a tip dialog whose right button closes the registration screen; the left button's
	 * callback does nothing here. The early return skips the dialog when the activity is already
	 * finishing.
	 */
	private void showHint() {
		if (this == null || isFinishing()) { return; }
		DialogUtils.showTipDialogNoTitle(ActivityRegister.this, getString(R.string.st_hmm_text4149), getString(R.string.st_hmm_text4259), getString(R.string.st_hmm_text4148),
				new TipDialog.OnDialogBtnClickListener() {
					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						finish();
					}
					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {

					}
				});
	}
	
}
