/*
 * A dialog that can't be cancelled and binds a phone number to the current user: the user enters a
 * number, requests an SMS code, then submits both. Text watchers on the two fields enable the
 * submit button and the code link. Tapping the code link checks the number, sends the SMS request,
 * disables the link and starts a 60-second countdown, which a finished countdown or a failed
 * request undoes. Submitting checks the input again, shows a progress HUD and sends the user id,
 * phone and code. On success it writes the phone into the cached user info and closes.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ProgressHUD;

/**
 * 绑定手机号
 	layout_pop_bound_phone
 */
public class UserBoundPhoneCtrl extends Dialog {
	
	private Context mContext;
	
	private EditText et_bound_telephone,et_bound_verify;
	private TextView tv_bound_code;
	private Button btn_bound;
	private ProgressHUD progressHud;
	/**
	 * Created in initView and shared by getVerification, downTimerFinish and dismiss, so it must
	 * exist before dismiss can run.
	 */
	private PhoneNumberDownTimer phoneNumberDownTimer;
	
    private View.OnClickListener click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_bound_close://关闭
				dismiss();
				break;
			case R.id.tv_bound_code://验证码
				verifyCode();
				break;
			case R.id.btn_bound://提交
				confirm();
				break;
			default:
				break;
			}
		}
	};
	
	public UserBoundPhoneCtrl(Context context) {
		super(context, R.style.CommonDialog);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_bound_phone, null);
		setContentView(view);
		// The back key won't close the dialog, so it closes only through the close icon or a
		// successful bind.
		setCancelable(false);
		initView(view);
	}
	
	@Override
	public void dismiss() {
		// Cancelling first stops onTick and onFinish from updating the label after the dialog is
		// gone.
		phoneNumberDownTimer.cancel();
		super.dismiss();
	}
	
	private void initView(View view) {
		//关闭
		ImageView iv_bound_close = (ImageView) view.findViewById(R.id.iv_bound_close);
		iv_bound_close.setOnClickListener(click_listener);
		et_bound_telephone = (EditText) view.findViewById(R.id.et_bound_telephone);
		et_bound_telephone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The code link is re-enabled only when its label is the initial text or the text
				// downTimerFinish sets. Typing while the countdown shows its seconds leaves it
				// disabled. Emptying the phone field disables both the link and the submit button.
				if (s !=null && s.length()>0) {
					btnChange();
					//验证码
					String code = tv_bound_code.getText().toString();
					if (code.equals(mContext.getString(R.string.st_hmm_text11))
							||code.equals(mContext.getString(R.string.st_hmm_text28))) {
						tv_bound_code.setEnabled(true);
					}		
				}else {
					tv_bound_code.setEnabled(false);
					btn_bound.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_bound_verify = (EditText) view.findViewById(R.id.et_bound_verify);
		et_bound_verify.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s !=null && s.length()>0) {
					btnChange();
				}else {
					btn_bound.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//验证码
		tv_bound_code = (TextView) view.findViewById(R.id.tv_bound_code);
		tv_bound_code.setOnClickListener(click_listener);
		btn_bound = (Button) view.findViewById(R.id.btn_bound);//提交
		btn_bound.setOnClickListener(click_listener);
		phoneNumberDownTimer = new PhoneNumberDownTimer(60 * 1000, 1000);
	}
	
	private boolean verify(String telephone){
		boolean flag = false;
		// Whitespace-only input such as "   " trims to empty and gets the empty-number toast.
		// Anything else must also pass TextUtils.verfyPhone, and only then is true returned.
		if("".equals(telephone) || "".equals(telephone.trim())){
			T.showShort(mContext, mContext.getString(R.string.st_hmm_text25));
		}else{
			if (!TextUtils.verfyPhone(telephone)) {
				Toast.makeText(mContext, mContext.getString(R.string.st_hmm_text26), Toast.LENGTH_SHORT).show();
			}else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * This only ever enables the button. Disabling is left to the watchers when either field
	 * becomes empty.
	 */
	private void btnChange() {
		String phone = et_bound_telephone.getText().toString();
		String code = et_bound_verify.getText().toString();
		if (!android.text.TextUtils.isEmpty(phone) && !android.text.TextUtils.isEmpty(code)) {
			btn_bound.setEnabled(true);
		}
	}
	
	//提交绑定号码
	private void confirm() {
		String telephone = et_bound_telephone.getText().toString();
		if (verify(telephone)) {
			String verifyCode = et_bound_verify.getText().toString();
			// A blank code shows a toast and sends no request.
			if("".equals(verifyCode) || "".equals(verifyCode.trim())){
				T.showShort(mContext, mContext.getString(R.string.st_hmm_text30_1));
			}else{
				// These become params[0], params[1] and params[2] of boundPhoneTask, in that
				// order.
				boundPhoneTask(String.valueOf(UserManager.getInstance().getUserId()),telephone, verifyCode);
			}
		}
	}
	
	private void verifyCode() {
		//验证码
		if (tv_bound_code.isEnabled()) {
			String confirmTelephone = et_bound_telephone.getText().toString();
			if (verify(confirmTelephone)) {
				getVerification(confirmTelephone);
			}
		}
	}
	
	private void getVerification(String telephone) {
		// The countdown starts and the link is disabled at once, before any reply. The failure
		// paths in requestVerifyTask call downTimerFinish to undo this.
		requestVerifyTask(telephone);
		phoneNumberDownTimer.start();
		tv_bound_code.setEnabled(false);
	}
	
	/**
	 * Calling cancel matters when this runs from a request callback in the middle of the
	 * countdown. It sets the label the phone watcher checks, so the link can be used again.
	 */
	private void downTimerFinish() {
		phoneNumberDownTimer.cancel();
		tv_bound_code.setEnabled(true);
		tv_bound_code.setText(mContext.getString(R.string.st_hmm_text28));
	}
	
	private class PhoneNumberDownTimer extends CountDownTimer{

		public PhoneNumberDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			downTimerFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45,300 ms left shows 45.
			tv_bound_code.setText(mContext.getString(R.string.st_hmm_text29, millisUntilFinished/1000));
		}
	}
	
	/** 获取验证码*/
	private void requestVerifyTask(String... params) {
		// Only retcode 0 keeps the countdown running. Code -4, any other code, a null result or
		// onError each show a message and reset the link.
		UserUtilVolley.getSMSVerify("4",params[0], mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onError() {
				// Once the dialog is closed, the response is dropped without touching views or
				// showing toasts.
				if (!isShowing()) {
					return;
				}
				T.showShort(mContext, mContext.getString(R.string.st_hmm_text4025));
				downTimerFinish();
			}

			@Override
			public void onSuccess(BaseResultSZ result) {
				if (!isShowing()) {
					return;
				}
				if (result != null) {
					switch (result.retcode) {
					case 0:
						T.showShort(mContext, mContext.getString(R.string.st_hmm_text4080));
						break;
					case -4:
						T.showShort(mContext, mContext.getString(R.string.st_hmm_text5027));
						downTimerFinish();
						break;
					default:
						DMG.showNoamlToast(mContext.getString(R.string.st_hmm_text4025));
						downTimerFinish();
						break;
					}
				}else {
					T.showShort(mContext, mContext.getString(R.string.st_hmm_text4025));
					downTimerFinish();
				}
				
			}
		});
	}
	
	/** 绑定手机号*/
	private void boundPhoneTask(final String... params) {
		// Each submit assigns a new HUD, which the callbacks below dismiss.
		progressHud = ProgressHUD.show(mContext, "", true, true, null);
		UserUtilVolley.boundPhone(params[0], params[1], params[2], mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			
			@Override
			public void onError() {
				if (!isShowing()) {
					return;
				}
				if (progressHud != null) {
					progressHud.dismiss();
				}

				T.showShort(mContext, mContext.getString(R.string.st_hmm_text5028));
			}

			@Override
			public void onSuccess(BaseResultSZ result) {
				if (!isShowing()) {
					return;
				}
				if (progressHud != null) {
					progressHud.dismiss();
				}
				if (result != null) {
					switch (result.retcode) {
					case 0://成功
						T.showLong(mContext, mContext.getString(R.string.st_hmm_text5009));
						UserInfo userInfo = UserManager.getInstance().getUserInfo();
						// The dialog closes only when there is cached user info to update.
						// Otherwise the success toast shows and the dialog stays open.
						if (userInfo != null) {
							userInfo.phone = params[1];
							UserManager.getInstance().updateUserInfo(userInfo);
							dismiss();
						}
						break;
					// Each negative code has its own message. Any other code, or a null result,
					// gets the generic failure message. The inputs stay filled so the user can
					// retry.
					case -1:
						T.showLong(mContext, mContext.getString(R.string.st_hmm_text4079));
						break;
					case -2:
						T.showLong(mContext, mContext.getString(R.string.st_hmm_text34_1));
						break;
					case -3:
						T.showLong(mContext, mContext.getString(R.string.st_hmm_text5031));
						break;
					case -4:
						T.showLong(mContext, mContext.getString(R.string.st_hmm_text5032));
						break;
					default:
						T.showShort(mContext, mContext.getString(R.string.st_hmm_text5028));
						break;
					}
				}else {
					T.showShort(mContext, mContext.getString(R.string.st_hmm_text5028));
				}
			}
		});
	}
}
