/*
 * Changes the user's password. The host reaches this fragment through ModifyInfoListener
 * (getModifyInfoListener returns the fragment itself) and calls savaUserInfo to submit. That
 * method checks the three fields locally, stops at the first failure, and then sends the old
 * password, the new one and the confirmation. The ModifyFinishListener set by the host is told
 * only when the server replies with retcode 0. The user passed to newInstance supplies the id for
 * the request.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.MyEditText;
import com.telnozo.starfactory.view.ProgressHUD;

/**
 * 
 * 用户密码修改
 */
public class FragmentModifyPwd extends FragmentBase implements
		ModifyInfoListener {
	/**
	 * Cached so the layout is inflated and the fields are looked up only once, however often
	 * onCreateView runs.
	 */
	private View rootView;// 布局视图
	private MyEditText ed_modify_old_pwd;// 原始密码
	private MyEditText ed_modify_new_pwd;// 新密码
	private MyEditText ed_modify_new_pwd2;// 确认密码
	/**
	 * Set only through newInstance. If it is null, the request goes out with an empty id.
	 */
	private UserInfo user; // 用户信息
	private ProgressHUD progressHud; // 进度框
	/**
	 * Optional. When it is null, a successful change only shows the toast.
	 */
	private ModifyFinishListener modifyFinishListener;// 修改完成操作接口

	public static FragmentModifyPwd newInstance(UserInfo userInfo) {
		FragmentModifyPwd fragment = new FragmentModifyPwd();
		fragment.user = userInfo;
		return fragment;
	}

	public ModifyInfoListener getModifyInfoListener() {
		return this;
	}

	public void setModifyFinishListener(
			ModifyFinishListener modifyFinishListener) {
		this.modifyFinishListener = modifyFinishListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_user_modify_pwd,
					container, false);
			initViews(rootView);
		}
		// Detaches a reused view from its previous container so it can be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews(View view) {
		ed_modify_old_pwd = (MyEditText) view
				.findViewById(R.id.ed_modify_old_pwd);
		ed_modify_new_pwd = (MyEditText) view
				.findViewById(R.id.ed_modify_new_pwd);
		ed_modify_new_pwd2 = (MyEditText) view
				.findViewById(R.id.ed_modify_new_pwd2);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void savaUserInfo() {
		String oldPwd = ed_modify_old_pwd.getText().toString();
		// The checks run in this order and stop at the first failure, each with its own message:
		// old password blank, new password blank, new password rejected by TextUtils.verifyPwd,
		// confirmation blank, confirmation different. For example, "abc123" and "abc124" pass the
		// first four checks and stop at the equality test.
		if ("".equals(oldPwd) || "".equals(oldPwd.trim())) {
			T.showShort(mContext, getString(R.string.st_hmm_text4058));
			return;
		}
		String newPwd = ed_modify_new_pwd.getText().toString();
		if ("".equals(newPwd) || "".equals(newPwd.trim())) {
			T.showShort(mContext, getString(R.string.st_hmm_text4059));
			return;
		}
		if (!TextUtils.verifyPwd(newPwd)) {
			T.showShort(mContext, getString(R.string.st_hmm_text4078));
			return;
		}
		String newPwd2 = ed_modify_new_pwd2.getText().toString();
		if ("".equals(newPwd2) || "".equals(newPwd2.trim())) {
			T.showShort(mContext, getString(R.string.st_hmm_text4060));
			return;
		}
		if (!newPwd.equals(newPwd2)) {
			T.showShort(mContext, getString(R.string.st_hmm_text4061));
			return;
		}
		
		// The argument order is old, new, confirmation, and modifyPwdTask reads them by index.
		modifyPwdTask(oldPwd, newPwd, newPwd2);
	}

	private void modifyPwdTask(String... params) {
		progressHud = ProgressHUD.show(getActivity(), "", true, true, null);// 显示进度条
		UserUtilVolley.editUserPwd(user != null ? user.id : "", params[0],
				params[1], params[2], mContext,
				new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {


					@Override
					public void onSuccess(ModifyPwdModel result) {
						if (progressHud != null) {
							progressHud.dismiss();
						}
						if (result != null) {
							// retcode 0 reports success and notifies the host. Codes -1, -2 and -3
							// each show their own message, and -3 reuses the mismatch message from
							// savaUserInfo.
							if (result.retcode == 0) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text3015));
								if (modifyFinishListener != null) {
									modifyFinishListener.modifyFinish();
								}
							} else if (result.retcode == -1) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text4063));
							} else if (result.retcode == -2) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text4062));
								
							} else if (result.retcode == -3) {
								T.showLong(mContext,
										mContext.getString(R.string.st_hmm_text4061));
							}
						} else {
							// A null result shows a general failure message.
							T.showShort(mContext,
									mContext.getString(R.string.st_hmm_text3016));
						}
					}

					@Override
					public void onError() {
						// Network failure only dismisses the progress dialog.
						if (progressHud != null) {
							progressHud.dismiss();
						}
					}

				});

	}

}
