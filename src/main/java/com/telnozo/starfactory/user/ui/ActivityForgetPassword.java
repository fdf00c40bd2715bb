/*
 * Lets a user reset a forgotten password by phone: a typed number is checked, an SMS code is
 * requested while a 60-second countdown locks the send button, and then phone, code and new
 * password are checked locally and submitted. Both buttons go through onClick, and the send and
 * submit paths share verify for the phone number. The countdown timer and bt_verify are shared
 * state: getVerification starts the timer and disables the button, and downTimerFinish cancels it
 * and re-enables the button when the countdown ends or the code request fails. Every server
 * callback returns early once the activity is finishing.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.ProgressHUD;

public class ActivityForgetPassword extends SwipeBackActivityBase implements View.OnClickListener{

	private EditText et_telephone;//手机号码
	private EditText et_verify;//短信验证码
	private EditText et_password;//密码

	private Button bt_verify;//发送按钮
	
	/**
	 * Spinner shown by modifyPwdTask for each submission and dismissed by either of its callbacks.
	 */
	private ProgressHUD progressHUD;
	
	private PhoneNumberDownTimer phoneNumberDownTimer;//读秒
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget_pwd);
		initTitle();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Stops pending ticks that would otherwise update bt_verify after the screen is gone; the
		// timer exists because onCreate built it in initViews.
		phoneNumberDownTimer.cancel();
		super.onDestroy();
	}
	
	private void initTitle() {
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		title_bar.setBackgroundColor(getResources().getColor(R.color.login_bg_title_bar));
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text6));
	}
	
	private void initViews(){
		et_telephone = (EditText)findViewById(R.id.et_telephone);
		et_verify = (EditText)findViewById(R.id.et_verify);
		et_password = (EditText)findViewById(R.id.et_password);
		bt_verify = (Button)findViewById(R.id.bt_verify);
		bt_verify.setOnClickListener(this);
		Button bt_confirm = (Button)findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
		
		// 60 000 ms in 1 000 ms steps, so onTick runs about once a second and the button counts
		// down in whole seconds.
		phoneNumberDownTimer = new PhoneNumberDownTimer(60*1000, 1*1000);//设置读秒时间
	}
	
	/**
	 * 验证手机号是否合法
	 * @param phone
	 * @return
	 */
	private boolean verify(String phone){
		// Empty or whitespace-only input gets its own message before the format check runs.
		if("".equals(phone) || "".equals(phone.trim())){
			T.showShort(mContext, getString(R.string.st_hmm_text25));
			return false;
		}
		// TextUtils here is the app's own utility class from the imports, not
		// android.text.TextUtils.
		if(!TextUtils.verfyPhone(phone)){
			Toast.makeText(mContext, getString(R.string.st_hmm_text26), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_verify:
			verifyCode();
			break;
		case R.id.bt_confirm:
			confirm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order (phone, code, empty password, password rule), and the first failure
	 * shows one toast and stops, so a tap never sends a partly invalid form.
	 */
	private void confirm(){
		final String phone = et_telephone.getText().toString();
		if(verify(phone)){
			String verCode = et_verify.getText().toString();
			if("".equals(verCode) || "".equals(verCode.trim())){
				T.showShort(mContext, getString(R.string.st_hmm_text30_1));
				return;
			}
			
			final String pwd = et_password.getText().toString();
			if("".equals(pwd) || "".equals(pwd.trim())){
				T.showShort(mContext, getString(R.string.st_hmm_text32));
				return;
			}
			if(!TextUtils.verifyPwd(pwd)){
				T.showShort(mContext, getString(R.string.st_hmm_text4078));
				return;
			}
			// Argument order phone, password, code must match how modifyPwdTask reads params[0],
			// params[1] and params[2].
			modifyPwdTask(phone, pwd, verCode);
		}
	}
	
	private void verifyCode() {
		// A click is ignored while the countdown holds the button disabled, so a second code
		// request can't start mid-countdown.
		if(!bt_verify.isEnabled()){
    		return;
    	}
    	final String phone = et_telephone.getText().toString();
    	// 判断合法等操作
    	if(verify(phone)){
    		getVerification(phone);
    	}
	}
	
	/**
	 * 获取短信验证码
	 * @param phone
	 */
	private void getVerification(String phone) {
		// The request is asynchronous, so the timer starts and the button locks right away; a
		// failure callback later undoes both through downTimerFinish.
		requestVerifyTask(phone);
		phoneNumberDownTimer.start();
		bt_verify.setEnabled(false);
	}
	
	/**
	 *倒计时结束后还原按钮的点击性
	 */
	private void downTimerFinish(){
		// Cancelling matters when a failed request ends the countdown early; when called from
		// onFinish the timer has already stopped.
		phoneNumberDownTimer.cancel();
		bt_verify.setEnabled(true);
		bt_verify.setText(getString(R.string.st_hmm_text28));
	}
	
	/**
	 * 获取验证码
	 * @param params 手机号
	 */
	private void requestVerifyTask(String... params) {
		UserUtilVolley.getSMSVerify("2", params[0], mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			
			@Override
			public void onSuccess(BaseResultSZ result) {
				// Skips all UI work if the response arrives after the user has left the screen.
				if(isFinishing()){
		    		return;
		    	}
				if(result != null){
					// Only retcode 0 keeps the countdown running; every other code, and a null
					// result, restores the send button so the user can try again.
					switch(result.retcode){
					case -1:
						T.showShort(mContext, getString(R.string.st_hmm_text4154));
						downTimerFinish();
						break;
					// For -3 the button is restored with no toast, and the dialog is shown
					// instead.
					case -3:
						downTimerFinish();
						showHint();
						break;
					case 0:
						T.showShort(mContext, getString(R.string.st_hmm_text4080));
						break;
					default:
						T.showShort(mContext,getString(R.string.st_hmm_text4025));
						downTimerFinish();
						break;
					}
				}else{
					T.showShort(mContext,getString(R.string.st_hmm_text4025));
					downTimerFinish();
				}
				
			}
			
			@Override
			public void onError() {
				if(isFinishing()){
		    		return;
		    	}
				T.showShort(mContext,getString(R.string.st_hmm_text4025));
				downTimerFinish();
			}
		});
	}
	
	/**
	 * 显示提示框
	 */
	private void showHint() {
		if(this == null || isFinishing()){
			return;
		}
		// The right button opens registration and closes this screen; the left button has no
		// action of its own here.
		DialogUtils.showTipDialogNoTitle(this,
				getString(R.string.st_hmm_text4151),
				getString(R.string.st_hmm_text4259), 
				getString(R.string.st_hmm_text4150), 
				new TipDialog.OnDialogBtnClickListener() {
					
					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						//跳转至注册页面
						JumpMethod.jumpToRegister(ActivityForgetPassword.this);//跳注册
						finish();
					}
					
					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {
						
					}
				});
	}
	
	/**
	 * 重设密码
	 * @param params 手机号,密码,验证码
	 */
	private void modifyPwdTask(String... params) {
		// Shown before the request starts; both callbacks dismiss it unless the activity is
		// already finishing.
		progressHUD = ProgressHUD.show(this,"", true, true, null);
		UserUtilVolley.forgetPwd(params[0], params[1], params[2],mContext, new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
			
			@Override
			public void onSuccess(ModifyPwdModel result) {
				if(isFinishing()){
		    		return;
		    	}
				if(progressHUD != null){
                	progressHUD.dismiss();
                }
				if(result != null){
                    // Only retcode 0 stops the countdown and closes the screen; -1, -2 and any
                    // other code each show a message and leave the form filled in for another try.
                    if(result.retcode == 0){
                    	phoneNumberDownTimer.cancel();
                    	T.showLong(mContext, getString(R.string.st_hmm_text3015));
                    	finish();
                    }	
                    else if(result.retcode == -1){
                    	T.showLong(mContext, getString(R.string.st_hmm_text4079));
                    }else if(result.retcode == -2){
                    	T.showLong(mContext, getString(R.string.st_hmm_text34_1));
                    }
                    else{
                    	T.showShort(mContext, getString(R.string.st_hmm_text3016));
                    }
				}else{
					T.showShort(mContext, getString(R.string.st_hmm_text3016));
				}
				
			}
			
			@Override
			public void onError() {
				if(isFinishing()){
		    		return;
		    	}
				if(progressHUD != null){
                	progressHUD.dismiss();
                }
				T.showShort(mContext, getString(R.string.st_hmm_text3016));
			}
		});
	}
	
	/**
	 * A non-static inner class, so its callbacks can reach bt_verify, isFinishing and
	 * downTimerFinish of the enclosing activity.
	 */
	private class PhoneNumberDownTimer extends CountDownTimer {

        public PhoneNumberDownTimer(long millisInFuture,
                long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	if(isFinishing()){
        		return;
        	}
            // Integer division drops the fraction, e.g. 42 500 ms left shows 42.
            bt_verify.setText(getString(R.string.st_hmm_text29,(millisUntilFinished/1000)));
        }
        @Override
        public void onFinish() {
        	downTimerFinish();
        }
    }
}
