/*
 * Lets the user edit a profile description of up to MAX_LENGTH characters and save it to the
 * server. newInstance stores the user, and onCreateView builds the view once. initViews then
 * prefills the field from that user and attaches a watcher that keeps the character counter
 * current. A host calls savaUserInfo through the ModifyInfoListener returned by
 * getModifyInfoListener. It checks the length and starts modifyDescriptionTask, which shows
 * progressHUD, posts the text, and on a reply carrying a user updates UserManager and notifies
 * modifyFinishListener.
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

public class FragmentModifyDescription extends FragmentBase implements ModifyInfoListener {
	
	/**
	 * Shared limit used by the counter text, the prefill cut and the length check in savaUserInfo.
	 */
	public static final int MAX_LENGTH = 300;
	private View v;
	private UserInfo user;
	private TextView tv_modify_count;

	private MyEditText ed_modify_description;
	private ProgressHUD progressHUD;
	private ModifyFinishListener modifyFinishListener;
	
	/**
	 * Only onTextChanged does work. It rereads the whole field rather than using s, so after
	 * twelve characters the counter reads "12/300".
	 */
	private TextWatcher text_watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String content = ed_modify_description.getText().toString();
			tv_modify_count.setText(content.length() + "/" + MAX_LENGTH);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * user may be null; initViews skips the prefill then, and modifyDescriptionTask sends an empty
	 * id.
	 */
	public static FragmentModifyDescription newInstance(UserInfo userInfo) {
		FragmentModifyDescription fragment = new FragmentModifyDescription();
		fragment.user = userInfo;
		return fragment;
	}
	
	/**
	 * Returns this fragment, so a host can trigger savaUserInfo without knowing the concrete
	 * class.
	 */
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
		// Inflation and initViews run only on the first call, so later calls reuse the same view
		// and keep its typed text. The view must be detached from any old parent first, because a
		// view with a parent cannot be added to a new container.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_user_modify_description, container, false);
			initViews(v);
		}
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}
	
	private void initViews(View v) {
		ed_modify_description = (MyEditText) v.findViewById(R.id.ed_modify_description);
		ed_modify_description.addTextChangedListener(text_watcher);
		tv_modify_count = (TextView) v.findViewById(R.id.tv_modify_count);
		// The prefill is decoded, has its line-feed symbols converted and is passed through
		// subString with MAX_LENGTH. setSelection then places the cursor after the last character.
		if (user != null && !TextUtils.isEmpty(user.description)) {
			String d = AppUtil.getDecoderString(user.description);
			d = com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(d);
			String result = com.telnozo.starfactory.utils.TextUtils.subString(d, MAX_LENGTH);
			ed_modify_description.setText(result);
			ed_modify_description.setSelection(result.length());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void savaUserInfo() {
		String description = ed_modify_description.getText().toString();
		// An empty field is sent as a single space. One character passes the length check, so
		// clearing the description still produces a request.
		if ("".equals(description)) {
			description = " ";
		}
		//判断字符串的长度
		if (description.length() > MAX_LENGTH) {
			// Text over 300 characters shows a toast and sends nothing; exactly 300 is accepted.
			T.showShort(mContext, getString(R.string.st_hmm_text4017));
		} else {
			modifyDescriptionTask(description);
		}
	}
	
	private void modifyDescriptionTask(String... params) {
		// 加载进度条
		progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
		// Only params[0] is used. The HUD is created before the request so both callbacks can
		// dismiss it.
		UserUtilVolley.editUserDescription(user != null ? user.id : "", params[0], mContext, new VolleyRequest.IVolleyResListener<UserModel>() {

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
				// On error only the HUD closes; no toast is shown and modifyFinishListener is not
				// called.
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
			}
		});
	}

}
