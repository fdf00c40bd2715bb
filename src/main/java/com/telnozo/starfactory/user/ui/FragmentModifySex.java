/*
 * Lets the user pick male or female and saves the choice. Two row layouts act as the tap targets.
 * Tapping a row checks its RadioButton and shows only that one, so the visible button and the
 * checked one always match. The first selection comes from the user given to newInstance. The host
 * calls savaUserInfo through ModifyInfoListener. A reply that carries a user replaces the stored
 * user info and notifies the ModifyFinishListener.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

/**
 * 
 * 用户修改性别
 */
public class FragmentModifySex extends FragmentBase implements
		ModifyInfoListener {

	/**
	 * Codes sent in the request. initViews compares the current sex only against SEX_MAN.
	 */
	public static final int SEX_MAN = 1; // 男
	public static final int SEX_WOMAN = 2; // 女

	private View rootView; // 布局视图
	private RadioButton rb_modify_man; // 男
	private RadioButton rb_modify_woman; // 女
	/**
	 * Set only by newInstance. Its sex picks the first selection and its id goes into the request;
	 * a null user gives an empty id.
	 */
	private UserInfo user; // 用户信息
	private ProgressHUD progressHud; // 进度框
	private ModifyFinishListener modifyFinishListener; // 修改完成操作接口

	public static FragmentModifySex newInstance(UserInfo userInfo) {
		FragmentModifySex fragment = new FragmentModifySex();
		fragment.user = userInfo;
		return fragment;
	}

	public ModifyInfoListener getModifyInfoListener() {
		return this;
	}

	public void setModifyFinishListener(ModifyFinishListener l) {
		this.modifyFinishListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached so the rows are wired up only once, and a reused view is detached from its old
		// parent below.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_user_modify_sex,
					container, false);
			initViews(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews(View view) {
		RelativeLayout rl_modify_man = (RelativeLayout) view
				.findViewById(R.id.rl_modify_man);
		rl_modify_man.setOnClickListener(click_listener);

		RelativeLayout rl_modify_woman = (RelativeLayout) view
				.findViewById(R.id.rl_modify_woman);
		rl_modify_woman.setOnClickListener(click_listener);

		rb_modify_man = (RadioButton) view.findViewById(R.id.rb_modify_man);
		rb_modify_woman = (RadioButton) view.findViewById(R.id.rb_modify_woman);

		// Only sex equal to SEX_MAN selects man. A null user or any other value, such as 0 or 2,
		// selects woman.
		if (user == null || user.sex != SEX_MAN) {
			rb_modify_man.setChecked(false);
			rb_modify_woman.setChecked(true);
			rb_modify_woman.setVisibility(View.VISIBLE);
			rb_modify_man.setVisibility(View.GONE);
		} else {
			rb_modify_man.setChecked(true);
			rb_modify_woman.setChecked(false);
			rb_modify_man.setVisibility(View.VISIBLE);
			rb_modify_woman.setVisibility(View.GONE);
		}
	}

	@Override
	public void savaUserInfo() {
		// initViews and click_listener keep exactly one button checked, so an unchecked man button
		// means woman.
		if (rb_modify_man.isChecked()) {
			modifySexTask(SEX_MAN);
		} else {
			modifySexTask(SEX_WOMAN);
		}
	}

	/**
	 * param[0] is SEX_MAN or SEX_WOMAN, as chosen by savaUserInfo.
	 */
	private void modifySexTask(Integer... param) {
		progressHud = ProgressHUD.show(getActivity(), "", true,
                true, null);// 显示进度条
        UserUtilVolley.editUserSex(user != null ? user.id : "", param[0], mContext,
                new VolleyRequest.IVolleyResListener<UserModel>() {
                	@Override
        			public void onSuccess(UserModel result) {
        				if (progressHud != null) {
        					progressHud.dismiss();
        				}
        				// A result with a user counts as success. The user replaces the stored user
        				// info, and the host is told to close.
        				if (result != null && result.result != null) {
        					UserInfo userInfo = result.result;
        					UserManager.getInstance().updateUserInfo(userInfo);
        					T.showLong(mContext,
        							mContext.getString(R.string.st_hmm_text4002));
        					if (modifyFinishListener != null) {
        						modifyFinishListener.modifyFinish();
        					}
        				} else {
        					// A null result, or one without a user, shows the failure message, and
        					// the stored info and the host are left alone.
        					T.showShort(mContext,
        							mContext.getString(R.string.st_hmm_text4003));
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

	/**
	 * Each row sets the checked state and the visibility together, so the visible button is always
	 * the one savaUserInfo will read. Clicks from any other view are ignored.
	 */
	private View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_modify_man:
				rb_modify_man.setChecked(true);
				rb_modify_woman.setChecked(false);
				rb_modify_man.setVisibility(View.VISIBLE);
				rb_modify_woman.setVisibility(View.GONE);
				break;
			case R.id.rl_modify_woman:
				rb_modify_man.setChecked(false);
				rb_modify_woman.setChecked(true);
				rb_modify_woman.setVisibility(View.VISIBLE);
				rb_modify_man.setVisibility(View.GONE);
				break;
			}
		}
	};

}
