/*
 * Edits the user's nickname, capped at MAX_LENGTH characters, with a live counter and a clear
 * button. newInstance stores the user, and onCreateView builds the view once. initViews prefills
 * the field and wires up the text watcher, the focus listener and the clear click. The focus
 * listener and the watcher share mHasFoucs, so the clear icon shows only while the field is
 * focused and non-empty. A host calls savaUserInfo through getModifyInfoListener; it validates the
 * text, then modifyNickNameTask posts it, updates UserManager on a reply carrying a user and
 * notifies modifyFinishListener.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

public class FragmentModifyNickName extends FragmentBase implements ModifyInfoListener {

	/**
	 * Used by the counter text, the prefill cut and the save check.
	 */
	private static final int MAX_LENGTH = 10;
	private View v;
	private UserInfo user;
	private EditText ed_modify_nickname;
	private ImageView iv_modify_delete;
	private TextView tv_modify_count;
	private ProgressHUD progressHUD;
	private ModifyFinishListener modifyFinishListener;

	/**
	 * Written by focus_change and read by text_watcher, which has no focus state of its own.
	 */
	private boolean mHasFoucs;

	public static FragmentModifyNickName newInstance(UserInfo userInfo) {
		FragmentModifyNickName fragment = new FragmentModifyNickName();
		fragment.user = userInfo;
		return fragment;
	}

	public ModifyInfoListener getModifyInfoListener() {
		return this;
	}

	public void setModifyFinishListener(ModifyFinishListener modifyFinishListener) {
		this.modifyFinishListener = modifyFinishListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused, then removed from any old parent before being
		// returned.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_user_modify_nickname, container, false);
			initViews(v);
		}
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_modify_delete:
				// Clearing the text fires text_watcher. While the field is focused this hides the
				// icon, and the counter drops to "0/10".
				ed_modify_nickname.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnFocusChangeListener focus_change = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mHasFoucs = hasFocus;
			// Gaining focus shows the icon only if the field has text; losing focus always hides
			// it.
			if (hasFocus) {
				setClearIconVisible(ed_modify_nickname.getText().length() > 0);
			} else {
				setClearIconVisible(false);
			}
		}
	};

	private TextWatcher text_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The field starts unfocused, so the setText prefill in initViews updates the counter
			// without showing the clear icon.
			if (mHasFoucs) {
				setClearIconVisible(s.length() > 0);
			}
			String content = ed_modify_nickname.getText().toString();
			// The counter uses the full field text, for example "7/10" for seven characters.
			tv_modify_count.setText(content.length() + "/" + MAX_LENGTH);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private void initViews(View v) {
		ed_modify_nickname = (EditText) v.findViewById(R.id.ed_modify_nickname);
		ed_modify_nickname.addTextChangedListener(text_watcher);
		ed_modify_nickname.setOnFocusChangeListener(focus_change);
		tv_modify_count = (TextView) v.findViewById(R.id.tv_modify_count);
		iv_modify_delete = (ImageView) v.findViewById(R.id.iv_modify_delete);
		iv_modify_delete.setOnClickListener(listener);
		// Unlike the description screen, the nickname is not decoded; it is only passed through
		// subString with MAX_LENGTH.
		if (user != null && !TextUtils.isEmpty(user.nickname)) {
			String result = com.telnozo.starfactory.utils.TextUtils.subString(user.nickname, MAX_LENGTH);
			ed_modify_nickname.setText(result);
			ed_modify_nickname.setSelection(result.length());
		}
	}

	protected void setClearIconVisible(boolean visible) {
		if (visible) {
			iv_modify_delete.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden icon takes no layout space.
			iv_modify_delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void savaUserInfo() {
		String nickName = ed_modify_nickname.getText().toString();
		// Text that is empty or only whitespace is rejected; for example "   " trims to "" and
		// shows a toast. The trim check already covers the empty case.
		if ("".equals(nickName) || "".equals(nickName.trim())) {
			T.showShort(mContext, getString(R.string.st_hmm_text31_1));
		} else {
			// The length check uses the untrimmed text. Eleven characters are rejected, ten are
			// accepted, and surrounding spaces are sent as typed.
			if (nickName.length() > MAX_LENGTH) {
				T.showShort(mContext, getString(R.string.st_hmm_text4015));
			} else {
				modifyNickNameTask(nickName);
			}
		}
	}

	private void modifyNickNameTask(String... params) {
		// 加载进度条
		progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
		// Only params[0] is used. With no user, an empty id is sent.
		UserUtilVolley.editUserNickName(user != null ? user.id : "", params[0], mContext, new VolleyRequest.IVolleyResListener<UserModel>() {

			@Override
			public void onSuccess(UserModel result) {
				// 关闭进度条
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// A null model or a missing user counts as failure.
				if (result != null && result.result != null) {
					UserInfo userInfo = result.result;
					UserManager.getInstance().updateUserInfo(userInfo);
					T.showLong(mContext, mContext.getString(R.string.st_hmm_text4002));
					if (modifyFinishListener != null) {
						modifyFinishListener.modifyFinish();
					}
				} else {
					T.showShort(mContext, mContext.getString(R.string.st_hmm_text4003));
				}
			}

			@Override
			public void onError() {
				// Errors only close the HUD; no toast is shown and modifyFinishListener is not
				// called.
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
			}
		});
	}

}
