/*
 * Lets the user edit a text signature and send it to the server. onCreateView inflates the layout
 * once and caches it. initViews fills the field from the passed-in UserInfo after the app's
 * decoder, converlineFeedSymbol and subString helpers, and a TextWatcher keeps the "n/26" counter
 * current. The host starts the save by calling savaUserInfo on the object returned by
 * getModifyInfoListener. That method checks the length and starts modifySignTask, whose success
 * callback stores the returned user in UserManager and notifies the ModifyFinishListener.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.MyEditText;
import com.telnozo.starfactory.view.ProgressHUD;

/**
 * 修改签名
 */
public class FragmentModifySign extends FragmentBase implements
		ModifyInfoListener {
	private View v;
	private MyEditText ed_modify_sign;// 签名
	private TextView tv_modify_count;// 统计数
	private ModifyFinishListener modifyFinishListener;

	/**
	 * Upper bound on the signature length in characters, used both for the counter text and for
	 * the length check in savaUserInfo.
	 */
	private static final int MAX_LENGTH = 26;// 最大长度
	private ProgressHUD progressHUD;
	private UserInfo user;

	/**
	 * user is set straight on the new instance rather than through arguments, so it is null if the
	 * system recreates the fragment; initViews and modifySignTask both allow for a null user.
	 */
	public static FragmentModifySign newInstance(UserInfo user) {
		FragmentModifySign fragmentModifySign = new FragmentModifySign();
		fragmentModifySign.user = user;
		return fragmentModifySign;
	}

	/**
	 * Hands this fragment to the host as the ModifyInfoListener whose savaUserInfo starts the
	 * save.
	 */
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
		// The inflated view is kept in v and reused. On a later onCreateView it is first detached
		// from its old parent, since a view can have only one parent.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_user_modify_sign, container,
					false);
			initViews(v);
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null)
			parent.removeView(v);

		return v;
	}

	private void initViews(View view) {

		ed_modify_sign = (MyEditText) view.findViewById(R.id.ed_modify_sign);
		ed_modify_sign.addTextChangedListener(text_watcher);
		tv_modify_count = (TextView) view.findViewById(R.id.tv_modify_count);
		if (user != null && !TextUtils.isEmpty(user.sign)) {
			String sign = AppUtil.getDecoderString(user.sign);
			sign = com.telnozo.starfactory.utils.TextUtils.subString(
					com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(sign),
					MAX_LENGTH);
			ed_modify_sign.setText(sign);
			// Places the cursor after the prefilled text.
			ed_modify_sign.setSelection(sign.length());
		}

	}

	private TextWatcher text_watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field itself rather than s; for example 10 characters shows "10/26".
			String content = ed_modify_sign.getText().toString();
			tv_modify_count.setText(content.length() + "/" + MAX_LENGTH);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void savaUserInfo() {

		String sign = ed_modify_sign.getText().toString();
		// An empty field is replaced by a single space before sending, so clearing the signature
		// still issues a request.
		if ("".equals(sign)) {
			sign = " ";
		}
		// More than 26 characters only shows a toast and sends nothing; 26 or fewer go to
		// modifySignTask.
		if (sign.length() > MAX_LENGTH) {
			T.showShort(mContext, getString(R.string.st_hmm_text4016));
		} else {

			modifySignTask(sign);
		}
	}

	private void modifySignTask(String... params) {
		// The HUD shown here is dismissed in both onSuccess and onError.
		progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
		// With no user an empty id is sent; params[0] is the signature from savaUserInfo.
		UserUtilVolley.editUserSign(user != null ? user.id : "", params[0],
				mContext, new VolleyRequest.IVolleyResListener<UserModel>() {

					@Override
					public void onSuccess(UserModel result) {
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
						// The finish listener is called only when a result with a user comes back.
						// Otherwise the failure toast shows instead.
						if (result != null && result.result != null) {
							UserInfo model = result.result;
							UserManager.getInstance().updateUserInfo(model);
							T.showLong(mContext,
									mContext.getString(R.string.st_hmm_text4002));

							if (modifyFinishListener != null) {
								modifyFinishListener.modifyFinish();
							}
						} else {
							T.showShort(mContext,
									mContext.getString(R.string.st_hmm_text4003));
						}
					}

					@Override
					public void onError() {
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
					}
				});

	}

}
