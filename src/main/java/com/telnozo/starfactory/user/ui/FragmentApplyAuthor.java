/*
 * A base fragment for an application form. It inflates the form once, binds every input, checkbox,
 * image and button view to a protected field, and shows the current user's nickname. Subclasses
 * fill the form through the initView hook, which runs after binding, and the initData hook, which
 * runs after initViews. The value helpers skip null or empty input. This class has no submit or
 * validation logic.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.user.logic.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FragmentApplyAuthor extends FragmentBase {
	/**
	 * The root view, kept across view re-creation so that the fields stay bound to the same views.
	 */
	protected View v;
	protected EditText et_apply_height;
	protected TextView tv_apply_addr;
	protected ImageView iv_apply_addr_selcted;
	protected EditText et_apply_phone;
	protected CheckBox cb_apply_ispersonal;
	protected CheckBox cb_apply_group;
	protected LinearLayout ll_apply_ispersonal;
	protected EditText et_apply_specialty;
	protected EditText et_apply_homepage;
	protected LinearLayout ll_apply_group;
	protected EditText et_apply_group_name;
	protected EditText et_apply_group_type;
	protected EditText et_apply_group_homepage;
	protected EditText et_apply_idcard;
	protected ImageView iv_apply_iccard1;
	protected ImageView iv_apply_iccard2;
	protected ImageView iv_apply_iccard3;
	protected ImageView iv_apply_delete1;
	protected ImageView iv_apply_delete2;
	protected ImageView iv_apply_delete3;
	protected CheckBox cb_apply_idstar_yes;
	protected CheckBox cb_apply_idstar_no;
	protected LinearLayout ll_apply_isstar;
	protected EditText et_apply_live_platform;
	protected EditText et_apply_truename;
	protected EditText et_apply_branch;
	protected TextView tv_apply_photo;
	protected LinearLayout ll_apply_photo;
	protected GridView gv_apply_photo;
	protected Button bt_apply_commit;
	protected CheckBox cb_apply_agree;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation and both hooks run only the first time. Later calls reuse v after detaching it
		// from its previous parent.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_user_apply_author, container, false);
			initViews(v);
			initData();
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	/**
	 * A hook for subclasses, empty here. It runs once after initViews, so all fields are already
	 * bound.
	 */
	protected void initData() {
	}

	private void initViews(View view) {
		TextView tv_apply_nickname = (TextView) view.findViewById(R.id.tv_apply_nickname);
		// The nickname is set only when user info exists, and a null nickname shows as empty text.
		// Its view is not kept in a field.
		if (UserManager.getInstance().getUserInfo() != null) {
			tv_apply_nickname.setText(UserManager.getInstance().getUserInfo().nickname == null ? "" : UserManager.getInstance().getUserInfo().nickname);
		}

		et_apply_height = (EditText) view.findViewById(R.id.et_apply_height);
		tv_apply_addr = (TextView) view.findViewById(R.id.tv_apply_addr);
		iv_apply_addr_selcted = (ImageView) view.findViewById(R.id.iv_apply_addr_selcted);
		et_apply_phone = (EditText) view.findViewById(R.id.et_apply_phone);
		cb_apply_ispersonal = (CheckBox) view.findViewById(R.id.cb_apply_ispersonal);
		cb_apply_group = (CheckBox) view.findViewById(R.id.cb_apply_group);
		ll_apply_ispersonal = (LinearLayout) view.findViewById(R.id.ll_apply_ispersonal);
		et_apply_specialty = (EditText) view.findViewById(R.id.et_apply_specialty);
		et_apply_homepage = (EditText) view.findViewById(R.id.et_apply_homepage);
		ll_apply_group = (LinearLayout) view.findViewById(R.id.ll_apply_group);
		et_apply_group_name = (EditText) view.findViewById(R.id.et_apply_group_name);
		et_apply_group_type = (EditText) view.findViewById(R.id.et_apply_group_type);
		et_apply_group_homepage = (EditText) view.findViewById(R.id.et_apply_group_homepage);
		et_apply_idcard = (EditText) view.findViewById(R.id.et_apply_idcard);
		iv_apply_iccard1 = (ImageView) view.findViewById(R.id.iv_apply_iccard1);
		iv_apply_iccard2 = (ImageView) view.findViewById(R.id.iv_apply_iccard2);
		iv_apply_iccard3 = (ImageView) view.findViewById(R.id.iv_apply_iccard3);
		iv_apply_delete1 = (ImageView) view.findViewById(R.id.iv_apply_delete1);
		iv_apply_delete2 = (ImageView) view.findViewById(R.id.iv_apply_delete2);
		iv_apply_delete3 = (ImageView) view.findViewById(R.id.iv_apply_delete3);
		cb_apply_idstar_yes = (CheckBox) view.findViewById(R.id.cb_apply_idstar_yes);
		cb_apply_idstar_no = (CheckBox) view.findViewById(R.id.cb_apply_idstar_no);
		ll_apply_isstar = (LinearLayout) view.findViewById(R.id.ll_apply_isstar);
		et_apply_live_platform = (EditText) view.findViewById(R.id.et_apply_live_platform);
		et_apply_truename = (EditText) view.findViewById(R.id.et_apply_truename);
		et_apply_branch = (EditText) view.findViewById(R.id.et_apply_branch);
		tv_apply_photo = (TextView) view.findViewById(R.id.tv_apply_photo);
		ll_apply_photo = (LinearLayout) view.findViewById(R.id.ll_apply_photo);
		gv_apply_photo = (GridView) view.findViewById(R.id.gv_apply_photo);
		bt_apply_commit = (Button) view.findViewById(R.id.bt_apply_commit);
		cb_apply_agree = (CheckBox) view.findViewById(R.id.cb_apply_agree);

		// Called last, so an override can rely on every field above being bound.
		initView();
	}

	protected void initView() {
	}

	protected void setEditTextValue(EditText et, String value) {
		// A null or empty value leaves the current text in place, so these helpers cannot clear a
		// field.
		if (et != null && !TextUtils.isEmpty(value)) {
			et.setText(value);
		}
	}

	protected void setTextValue(TextView tv, String value) {
		if (tv != null && !TextUtils.isEmpty(value)) {
			tv.setText(value);
		}
	}

	/**
	 * The image view is disabled and center-cropped, and the path is passed to ImageLoader
	 * unchanged. A null view is ignored.
	 */
	protected void setImageView(ImageView iv, String path) {
		if (iv != null) {
			iv.setEnabled(false);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(path, iv);
		}
	}
}
