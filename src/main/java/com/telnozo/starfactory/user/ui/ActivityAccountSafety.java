/*
 * Shows whether the logged-in user has a bound phone and offers either a password change or phone
 * binding/changing, depending on login type. The login type comes from "login_type" in the
 * "lizhimi" preferences and defaults to "2". Type "2" shows the password row and hides the arrow
 * on the phone row. Any other type shows the arrow and makes the phone row clickable. initData
 * runs on every onResume, so the grade and phone text catch up with changes made on screens opened
 * from here.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;

/**
 * 账户安全
 * 
 * 
 */
public class ActivityAccountSafety extends SwipeBackActivityBase implements View.OnClickListener {

	private String loginType;
	private LinearLayout ll_user_safety_grade;
	private ImageView iv_user_safety_grade;
	private TextView tv_user_safety_grade;
	private LinearLayout ll_user_bound_phone;
	private TextView tv_user_bound_status;
	private ImageView iv_user_bound;

	private LinearLayout ll_user_modify_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_user_account_safety);
		initTitle();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clears the back button's text; only its click action is used.
		tv_back.setText("");

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text5022));
	}

	private void initViews() {

		// 登录方式，2：普通登录
		loginType = getSharedPreferences("lizhimi", MODE_PRIVATE).getString("login_type", "2");

		/* 安全等级 */
		ll_user_safety_grade = (LinearLayout) findViewById(R.id.ll_user_safety_grade);
		iv_user_safety_grade = (ImageView) findViewById(R.id.iv_user_safety_grade);
		tv_user_safety_grade = (TextView) findViewById(R.id.tv_user_safety_grade);

		/* 绑定手机 */
		ll_user_bound_phone = (LinearLayout) findViewById(R.id.ll_user_bound_phone);
		tv_user_bound_status = (TextView) findViewById(R.id.tv_user_bound_status);
		iv_user_bound = (ImageView) findViewById(R.id.iv_user_bound);

		// Each row gets a click listener only in its own branch, so with type "2" the phone row
		// never reaches onClick, and otherwise the password row never does.
		if ("2".equals(loginType)) {
			// 修改密码
			ll_user_modify_pwd = (LinearLayout) findViewById(R.id.ll_user_modify_pwd);
			ll_user_modify_pwd.setOnClickListener(this);
			ll_user_modify_pwd.setVisibility(View.VISIBLE);
			// 根据登录方式，设置有箭头的图片是否显示
			iv_user_bound.setVisibility(View.GONE);
		} else {
			iv_user_bound.setVisibility(View.VISIBLE);
			ll_user_bound_phone.setOnClickListener(this);
		}

	}

	private void initData() {

		// verifyPhone only checks for a non-empty phone, so the "boundphone" init parameter used
		// by verifyPhone2 does not affect the grade.
		if (UserManager.getInstance().verifyPhone()) {
			ll_user_safety_grade.setBackgroundResource(R.drawable.ic_safety_bg);
			iv_user_safety_grade.setImageResource(R.drawable.ic_safety);
			tv_user_safety_grade.setText(getString(R.string.st_hmm_text5017));
			// Shows the stored phone itself in place of the "not bound" text.
			tv_user_bound_status.setText(UserManager.getInstance().getUserPhone());

		} else {
			ll_user_safety_grade.setBackgroundResource(R.drawable.ic_unsafety_bg);
			iv_user_safety_grade.setImageResource(R.drawable.ic_unsafety);
			tv_user_safety_grade.setText(getString(R.string.st_hmm_text5016));
			// Same text for a missing user and for a user with no phone.
			tv_user_bound_status.setText(getString(R.string.st_hmm_text5026));
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_user_bound_phone:
			// 登录方式，2：普通登录
			if (!"2".equals(loginType)) {
				// 非普通登录
				if (UserManager.getInstance().verifyPhone()) {
					// 已绑定账户手机，直接进行验证码更换
					Intent intent = new Intent(ActivityAccountSafety.this, ActivityModifyPhoneVerify.class);
					enterActivityWithoutFinish(intent);
				} else {
					// 如果没有绑定手机，先进行手机绑定
					JumpMethod.jumpToBoundPhone(this, false);
				}
			}
			break;

		case R.id.ll_user_modify_pwd:
			// 判断登录态及拉起授权页面
			if (UserManager.getInstance().validUserInfo(mContext)) {
				// 「登录方式为普通登录」
				Intent intent = new Intent(ActivityAccountSafety.this, ActivityUserModify.class);
				intent.putExtra("param_type", 8);
				// Hands the current user object to the edit screen under "param_user".
				intent.putExtra("param_user", UserManager.getInstance().getUserInfo());
				enterActivityWithoutFinish(intent);
			}
			break;
		}
	}
}
