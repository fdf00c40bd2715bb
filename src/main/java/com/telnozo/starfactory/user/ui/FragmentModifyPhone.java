/*
 * Binds or changes the user's phone number. Two text watchers turn the buttons on and off as the
 * phone and code fields change. A click on the code button checks the number, requests a
 * verification code and starts a 60-second countdown that keeps that button disabled. Confirm
 * sends the user id, phone and code. The countdown, the watchers and both network callbacks share
 * the code button's enabled state and label, and downTimerFinish puts both back after the
 * countdown ends or a code request fails. A successful binding writes the submitted number into
 * the stored user info and finishes the host activity.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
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
 * 
 * 用户手机号绑定修改页面
 */
public class FragmentModifyPhone extends FragmentBase implements
		View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the layout is inflated and wired up only on the first
	 * call.
	 */
	private View rootView;
	private Button btn_bound; // 确认
	private EditText et_bound_telephone, et_bound_verify; // 输入手机号,验证码
	private Button bt_bound_verify; // 获取验证码

	/**
	 * Created once in initViews and reused for every request. getVerification starts it;
	 * downTimerFinish, onDestroy and a successful binding cancel it.
	 */
	private PhoneNumberDownTimer phoneNumberDownTimer; // 获取验证码倒计时
	/**
	 * Kept as a field so that both callbacks in boundPhoneTask can dismiss the dialog they did not
	 * create.
	 */
	private ProgressHUD progressHud;

	public static FragmentModifyPhone newInstance() {
		FragmentModifyPhone fragment = new FragmentModifyPhone();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops later onTick or onFinish calls from touching this fragment. The null
		// check covers a destroy that comes before the view was ever created.
		if (phoneNumberDownTimer != null) {
			phoneNumberDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_bound_phone_update,
					container, false);
			initViews(rootView);
		}
		// A reused view may still be attached to its old container, and a view that has a parent
		// cannot be returned for a new one, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 初始化界面及控件
	 * @param view
	 */
	private void initViews(View view) {
		et_bound_telephone = (EditText) view
				.findViewById(R.id.et_bound_telephone);
		et_bound_telephone.addTextChangedListener(phone_watcher);
		et_bound_verify = (EditText) view.findViewById(R.id.et_bound_verify);
		et_bound_verify.addTextChangedListener(code_watcher);

		bt_bound_verify = (Button) view.findViewById(R.id.bt_bound_verify);
		bt_bound_verify.setOnClickListener(this);
		btn_bound = (Button) view.findViewById(R.id.btn_bound);
		btn_bound.setOnClickListener(this);
		// 60000 ms in 1000 ms steps gives about one label update per second for a minute. The
		// timer is only built here; it starts in getVerification.
		phoneNumberDownTimer = new PhoneNumberDownTimer(60000, 1000);
	}

	/**
	 * 校验手机号
	 */
	private boolean verify(String phone) {
		boolean bliPhone = false;
		// A blank or whitespace-only entry such as "   " gets one message. Any other entry is
		// checked by TextUtils.verfyPhone, and a failure there gets a second message.
		if ("".equals(phone) || "".equals(phone.trim())) {
			T.showShort(mContext, getString(R.string.st_hmm_text25));
		} else if (!TextUtils.verfyPhone(phone)) {
			Toast.makeText(mContext, getString(R.string.st_hmm_text26),
					Toast.LENGTH_SHORT).show();
		} else {
			bliPhone = true;
		}
		return bliPhone;

	}

	/**
	 * 手机号和验证码都已输入时启用确认按钮
	 */
	private void btnChange() {
		String phone = et_bound_telephone.getText().toString();
		String code = et_bound_verify.getText().toString();
		// This method only enables the button. The empty-field branches of the two watchers
		// disable it.
		if (!android.text.TextUtils.isEmpty(phone)
				&& !android.text.TextUtils.isEmpty(code)) {
			btn_bound.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bound_verify: // 获取验证码
			verifyCode();
			break;
		case R.id.btn_bound: // 确认
			confirm();
			break;
		default:
			break;
		}

	}

	/**
	 * 确认修改或绑定
	 */
	private void confirm() {
		String phone = et_bound_telephone.getText().toString();
		if (verify(phone)) {
			String verCode = et_bound_verify.getText().toString();
			if ("".equals(verCode) || "".equals(verCode.trim())) {
				T.showShort(mContext,
						getString(R.string.st_hmm_text30_1));
			} else {
				// The argument order is user id, phone, code, and boundPhoneTask reads them by
				// that index.
				boundPhoneTask(String.valueOf(UserManager.getInstance().getUserId()),
						phone, verCode);
			}
		}
	}

	/**
	 * 校验手机号后获取验证码
	 */
	private void verifyCode() {
		// During the countdown the button is disabled, so this check keeps a second code request
		// from starting while one is pending.
		if (bt_bound_verify.isEnabled()) {
			String phone = et_bound_telephone.getText().toString();
			if (verify(phone)) {
				getVerification(phone);
			}
		}
	}

	/**
	 * 请求发送验证码,获取验证码
	 * 
	 * @param phone
	 */
	private void getVerification(String phone) {
		// The countdown starts and the button is disabled without waiting for the reply. The
		// failure paths in requestVerifyTask undo this through downTimerFinish.
		requestVerifyTask(phone);
		
		phoneNumberDownTimer.start();
		bt_bound_verify.setEnabled(false);
	}

	/**
	 * 结束倒计时,重新启用获取验证码按钮
	 */
	private void downTimerFinish() {
		// Cancelling lets this run safely from a failure callback while the timer is still going.
		// When onFinish calls it, the timer has already stopped.
		phoneNumberDownTimer.cancel();
		bt_bound_verify.setEnabled(true);
		// Restores the idle label. That label is one of the two strings phone_watcher checks
		// before it re-enables this button.
		bt_bound_verify.setText(getString(R.string.st_hmm_text28));
	}

	/**
	 * 手机号输入监听,设置按钮可用和不可用状态
	 */
	private TextWatcher phone_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With a non-empty number, the code button is re-enabled only if its label is one of
			// the two idle strings. While the countdown shows seconds, typing leaves the button
			// disabled.
			if (s != null && s.length() > 0) {
				btnChange();
				String boundVerify = bt_bound_verify.getText().toString();

				if (boundVerify.equals(getString(R.string.st_hmm_text11))
						|| boundVerify.equals(getString(R.string.st_hmm_text28))) {
					bt_bound_verify.setEnabled(true);
				}

			} else {
				// An empty phone field turns off both buttons, whatever the countdown state.
				bt_bound_verify.setEnabled(false);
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
	};

	/**
	 * 判断是否已经输入验证码,再设置下一步按钮可用和不可用状态
	 */
	private TextWatcher code_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty code field turns off confirm. A non-empty one turns it on only if the phone
			// field is filled too.
			if (s != null && s.length() > 0) {
				btnChange();
			} else {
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
	};

	private class PhoneNumberDownTimer extends CountDownTimer {// 验证码倒计时

		public PhoneNumberDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Timer callbacks can outlive the host activity, so UI work is skipped once it is gone
			// or finishing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			downTimerFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Integer division drops the fraction, so 59400 ms left shows as 59.
			bt_bound_verify.setText(getString(R.string.st_hmm_text29,
					millisUntilFinished / 1000));// 设置倒计时时间

		}

	}
	
	private void requestVerifyTask(String... params) {
		// 获取验证码
		UserUtilVolley.getSMSVerify("4", params[0],
				mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

					@Override
					public void onSuccess(BaseResultSZ result) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (result != null) {
							// retcode 0 shows a confirmation and leaves the countdown running. Any
							// other code shows the failure message and ends the countdown at once,
							// so the user can ask again.
							switch (result.retcode) {
							case 0:

								T.showShort(mContext,
										getString(R.string.st_hmm_text4080));

								break;
							default:

								DMG.showNoamlToast(getString(R.string.st_hmm_text4025));

								downTimerFinish();

								break;
							}
						} else {
							// A null result is handled like a non-zero retcode.
							T.showShort(mContext,
									getString(R.string.st_hmm_text4025));

							downTimerFinish();
						}
					}

					@Override
					public void onError() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						// 获取验证码失败
						T.showShort(mContext,
								getString(R.string.st_hmm_text4025));
						// Network failure gets the same message and the same early reset as a
						// rejected request.
						downTimerFinish();
					}

				});
	}

	private void boundPhoneTask(String... params) {
		// 验证手机验证码
		progressHud = ProgressHUD.show(mContext, "", true, true, null);// 显示进度条
		// Copied into a final local so the callback can store exactly the number that was
		// submitted.
		final String boundPhone = params[1];
		UserUtilVolley.boundPhone(params[0], params[1], params[2], mContext,
				new VolleyRequest.IVolleyResListener<BaseResultSZ>() {

					@Override
					public void onSuccess(BaseResultSZ result) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (progressHud != null) {
							progressHud.dismiss();
						}
						if (result != null) {
							// Only retcode 0 stops the countdown, updates the stored user and
							// closes the activity. Codes -1 to -4 each show their own message, and
							// any other code shows a general one.
							if (result.retcode == 0) {
								phoneNumberDownTimer.cancel();
								UserInfo userInfo = UserManager.getInstance()
										.getUserInfo();
								if (userInfo != null) {
									// Stores the number that was submitted in the request.
									userInfo.phone = boundPhone;
									UserManager.getInstance().updateUserInfo(
											userInfo);
								}
								T.showLong(mContext,
										getString(R.string.st_hmm_text5033));
								getActivity().finish();
							} else if (result.retcode == -1) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text4079));
							} else if (result.retcode == -2) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text34_1));
							} else if (result.retcode == -3) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text5031));
							} else if (result.retcode == -4) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text5032));
							} else {
								T.showShort(mContext,
										mContext.getString(R.string.st_hmm_text5028));
							}
						} else {
							// A null result gets the same message that onError shows.
							T.showShort(mContext,
									getString(R.string.st_hmm_text5034));
						}
						
					}

					@Override
					public void onError() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (progressHud != null) {
							progressHud.dismiss();
						}
						T.showShort(mContext,
								getString(R.string.st_hmm_text5034));

					}

				});
	}

}
