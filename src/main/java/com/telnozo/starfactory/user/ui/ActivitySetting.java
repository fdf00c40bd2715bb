/*
 * Settings screen. onCreate builds the views, then initData loads a SettingModel from the
 * "lizhimi" preferences under "setting_pref" (or a default one) and sets the push and Wi-Fi toggle
 * images from it. Taps on those two toggles change only the in-memory model, which onDestroy
 * writes back. The speech-preview toggle is stored through PreferenceHelper on every tap. Other
 * rows open screens, clear the image cache, check for updates, open the store page, share, or log
 * out through LogoutTask, which posts e_message_user_logout when done.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.live.data.RoomMsgHandler;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.UpdateManger;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.SettingModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.utils.SharedPreferencesUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.concurrent.Executors;

public class ActivitySetting extends SwipeBackActivityBase implements View.OnClickListener {

	private SharedPreferencesUtils sps;
	private SettingModel settingModel;
	private TextView tv_cache_size;

	private ImageView iv_push_tog;
	private ImageView iv_wifi_tog;
	private ImageView iv_speech_prevew;

	private TextView tv_version_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		initTitle();
		initViews();
		initData();
	}

	/**
	 * Must run after initViews, because it sets images on iv_push_tog and iv_wifi_tog. It also
	 * creates sps, which onDestroy needs to save the model.
	 */
	private void initData() {
		sps = new SharedPreferencesUtils(mContext, "lizhimi");
		settingModel = sps.getObject("setting_pref", SettingModel.class);
		if (settingModel == null) {
			settingModel = new SettingModel();
		}
		if (settingModel.needPush) {
			iv_push_tog.setImageResource(R.drawable.ic_shezhi_list_dagai);
		} else {
			iv_push_tog.setImageResource(R.drawable.ic_shezhi_list_guanbi);
		}
		if (settingModel.onlyPlayInWiFi) {
			iv_wifi_tog.setImageResource(R.drawable.ic_shezhi_list_dagai);
		} else {
			iv_wifi_tog.setImageResource(R.drawable.ic_shezhi_list_guanbi);
		}

		// The label is new Random().nextInt(20) with M appended, so it shows from 0M to 19M, for
		// example 7M; the cache-clear row later sets it to 0M.
		tv_cache_size.setText(new Random().nextInt(20) + "M");

	}

	private void initViews() {
		LinearLayout ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
		ll_about_us.setOnClickListener(this);
		Button btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		LinearLayout ll_about_share = (LinearLayout) findViewById(R.id.ll_about_share);
		ll_about_share.setOnClickListener(this);
		LinearLayout ll_user_account_safrty = (LinearLayout) findViewById(R.id.ll_user_account_safrty);
		ll_user_account_safrty.setOnClickListener(this);
		iv_push_tog = (ImageView) findViewById(R.id.iv_push_tog);
		iv_push_tog.setOnClickListener(this);
		iv_wifi_tog = (ImageView) findViewById(R.id.iv_wifi_tog);
		iv_wifi_tog.setOnClickListener(this);
		LinearLayout ll_remove_cache = (LinearLayout) findViewById(R.id.ll_remove_cache);
		ll_remove_cache.setOnClickListener(this);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		LinearLayout ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		ll_check_update.setOnClickListener(this);
		tv_version_notice = (TextView) findViewById(R.id.tv_version_notice);
		tv_version_notice.setText("当前版本v" + AppApplication.APP_VERSION_NAME);
		LinearLayout ll_forward = (LinearLayout) findViewById(R.id.ll_forward);
		ll_forward.setOnClickListener(this);
		LinearLayout ll_setting_field = (LinearLayout) findViewById(R.id.ll_setting_field);
		ll_setting_field.setOnClickListener(this);
		View v_setting_field = findViewById(R.id.v_setting_field);

		// Logout is shown only to a logged-in user, and the field-control row only when isStar is
		// true. LogoutTask reads getUserInfo() fields without a null check.
		if (UserManager.getInstance().getUserInfo() == null) {
			btn_logout.setVisibility(View.GONE);
		} else {
			btn_logout.setVisibility(View.VISIBLE);
			if (isStar(UserManager.getInstance().getUserInfo())) {
				ll_setting_field.setVisibility(View.VISIBLE);
				v_setting_field.setVisibility(View.VISIBLE);
			} else {
				ll_setting_field.setVisibility(View.GONE);
				v_setting_field.setVisibility(View.GONE);
			}
		}


		LinearLayout ll_set_network_diagnose = (LinearLayout) findViewById(R.id.ll_set_network_diagnose);
		ll_set_network_diagnose.setOnClickListener(this);
		LinearLayout ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);

		LinearLayout ll_set_yuyan = (LinearLayout) findViewById(R.id.ll_set_yuyan);
		ll_set_yuyan.setOnClickListener(this);

		iv_speech_prevew = (ImageView) findViewById(R.id.iv_speech_prevew);
		// The stored flag defaults to true, so a user who never touched the switch sees it on;
		// onClick reads the same key with the same default.
		boolean useSpeechPrevew = PreferenceHelper.getInstance().getBooleanShareData("has_use_sppech_prevvew", true);
		if(useSpeechPrevew){
			iv_speech_prevew.setImageResource(R.drawable.ic_shezhi_list_dagai);
		} else {
			iv_speech_prevew.setImageResource(R.drawable.ic_shezhi_list_guanbi);
		}
		iv_speech_prevew.setOnClickListener(this);
		
	}

	/**
	 * Returns true only for identity 99 or 100; a null user or any other identity gives false.
	 */
	private boolean isStar(UserInfo data) {
		boolean isStar = false;
		if (data != null) {
			switch (data.identity) {
			case 99:
				isStar = true;
				break;
			case 100:
				isStar = true;
				break;
			}
		}
		return isStar;
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text59_2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user_account_safrty:
			Intent intent = new Intent(this, ActivityAccountSafety.class);
			enterActivityWithoutFinish(intent);
			break;
		case R.id.ll_setting_field:
			Intent settingFieldIntent = new Intent(this, ActivityFieldControlled.class);
			enterActivityWithoutFinish(settingFieldIntent);
			break;
		case R.id.iv_push_tog:
			// Only the in-memory model changes here; both flags are written to preferences in
			// onDestroy.
			settingModel.needPush = !settingModel.needPush;
			if (settingModel.needPush) {
				iv_push_tog.setImageResource(R.drawable.ic_shezhi_list_dagai);
			} else {
				iv_push_tog.setImageResource(R.drawable.ic_shezhi_list_guanbi);
			}
			break;
		case R.id.iv_wifi_tog:
			settingModel.onlyPlayInWiFi = !settingModel.onlyPlayInWiFi;
			if (settingModel.onlyPlayInWiFi) {
				iv_wifi_tog.setImageResource(R.drawable.ic_shezhi_list_dagai);
			} else {
				iv_wifi_tog.setImageResource(R.drawable.ic_shezhi_list_guanbi);
			}
			break;
		case R.id.iv_speech_prevew:
			// Reads the stored value and writes its opposite right away, so this switch is saved
			// even if onDestroy never runs.
			boolean useSpeechPrevew = PreferenceHelper.getInstance().getBooleanShareData("has_use_sppech_prevvew", true);
			if(useSpeechPrevew){
				iv_speech_prevew.setImageResource(R.drawable.ic_shezhi_list_guanbi);
				PreferenceHelper.getInstance().storeBooleanShareData("has_use_sppech_prevvew", false);
			} else {
				iv_speech_prevew.setImageResource(R.drawable.ic_shezhi_list_dagai);
				PreferenceHelper.getInstance().storeBooleanShareData("has_use_sppech_prevvew", true);
			}
			break;
		case R.id.ll_set_yuyan:
			JumpMethod.jumpToActivityUserInfo(ActivitySetting.this, getString(R.string.st_hmm_text4391), 20);
			break;
		// Clears both the memory and disk caches of the universal image loader and sets the label
		// to 0M without measuring anything.
		case R.id.ll_remove_cache:
			tv_cache_size.setText("0M");
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			break;
		case R.id.ll_about_us:
			// Appends the version as a query string; for example, version name 2.1 and code 21
			// give ?ver=2.1(21).
			String url = InitParam.getInstance().loadInitParamsValue("aboutus") 
					+ "?ver=" + AppApplication.APP_VERSION_NAME + "(" + AppApplication.APP_VERSION_CODE + ")";
			JumpMethod.jumpToFeedBack(mContext, url, getString(R.string.st_hmm_text59_3), true);
			break;
		case R.id.ll_check_update:
			UpdateManger updateManger = new UpdateManger(this);
			updateManger.startCheckUpdate(true);
			break;
		case R.id.ll_forward:
			Intent fbIntent = new Intent(this, ActivityFeedback.class);
			enterActivityWithoutFinish(fbIntent);
			break;
		case R.id.ll_comment:
			// Opens this package's store listing through a market: URI. If no app handles it,
			// startActivity throws and the failure toast is shown instead.
			try {
				String   mAddress   = "market://details?id="+getPackageName(); 
				Intent  marketIntent = new Intent("android.intent.action.VIEW"); 
				marketIntent.setData(Uri.parse(mAddress)); 
				startActivity(marketIntent); 
			} catch(Exception e) {
				DMG.showNoamlToast("操作失败");
			}
			break;
		case R.id.ll_about_share:
			share();
			break;
		case R.id.ll_set_network_diagnose:
			Intent networkIntent = new Intent(this, ActivityNetworkDiagnose.class);
			enterActivityWithoutFinish(networkIntent);
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// settingModel is saved only here, so push and Wi-Fi choices made on this screen reach
		// preferences through this call.
		sps.setObject("setting_pref", settingModel);
	}

	/**
	 * Runs LogoutTask on a newly created cached thread pool rather than on AsyncTask's default
	 * executor.
	 */
	private void logout() {
		new LogoutTask() {

		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	/**
	 * onPreExecute shows a progress dialog on the main thread, and doInBackground calls
	 * RoomMsgHandler logout with the current user's id. onPostExecute then dismisses the dialog
	 * and posts e_message_user_logout whatever Boolean came back.
	 */
	private class LogoutTask extends AsyncTask<String, Void, Boolean> {

		private ProgressHUD progressHUD;

		@Override
		protected Boolean doInBackground(String... params) {
			return RoomMsgHandler.getInstance().logout(UserManager.getInstance().getUserInfo().id);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			EventBus.getDefault().post(new EventAction(null, "e_message_user_logout"));
		}

	}

	/**
	 * Does nothing without a logged-in user, since the texts embed the nickname. The Sina text is
	 * set separately on ShareLogic before startShare.
	 */
	private void share() {
		String url = InitParam.getInstance().loadInitParamsValue("shareurl");
		String shareimg = InitParam.getInstance().loadInitParamsValue("shareimg");
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		}
		String sharecontent = getString(R.string.st_hmm_text4333, userInfo.nickname);
		String sinaContent = getString(R.string.st_hmm_text4331, userInfo.nickname);
		String sharetitle = getString(R.string.st_hmm_text4332);
		ShareLogic shareLogic = new ShareLogic(mContext, sharetitle, sharecontent, shareimg, url);
		shareLogic.sinaContent = sinaContent;
		shareLogic.startShare();
	}

}
