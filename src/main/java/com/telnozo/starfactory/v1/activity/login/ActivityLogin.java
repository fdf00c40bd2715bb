/*
 * Runs the login screen, which holds two panels, rl_login1 and ll_login2, that animations swap,
 * plus password, Weixin, QQ and Sina sign-in. Each click records a loginType code and hands either
 * the field text or fetched profile data to LoginPresenterImpl, which reports back through the
 * ILoginView methods. Weixin sign-in sends an SDK request whose code comes back later as a
 * permission-guarded broadcast that UserReceiver handles. QQ and Sina chain two UMAuthListener
 * callbacks, which rely on onActivityResult being forwarded. On success the user and token are
 * stored and loginType is persisted, then the screen either finishes for an auth caller or routes
 * onward.
 */
package com.telnozo.starfactory.v1.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.UpdateManger;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.ui.ActivityForgetPassword;
import com.telnozo.starfactory.user.ui.ActivityRegister;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;
import com.telnozo.starfactory.v1.interfaceview.login.ILoginView;
import com.telnozo.starfactory.v1.model.login.ILoginModelImpl;
import com.telnozo.starfactory.v1.presenter.login.LoginPresenterImpl;
import com.telnozo.starfactory.view.ProgressHUD;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class ActivityLogin extends ActivityBase implements View.OnClickListener, ILoginView {
	private static final String TAG = ActivityLogin.class.getSimpleName();
	/**
	 * Intent extra key read in onCreate; when true, a successful login broadcasts user_auth_action
	 * and finishes instead of going to the main screen.
	 */
	public static final String PARAM_AUTH = "isAuth";
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	boolean isAuth = false;
	private RelativeLayout rl_login1;
	private LinearLayout ll_login2;
	private EditText et_telephone;
	private EditText et_password;
	protected ProgressHUD progressHUD;
	private LoginPresenterImpl loginPresenter;

	/**
	 * Code set by onClick before each attempt ("2" password, "4" QQ, "5" Weixin, "6" Sina);
	 * saveLoginType writes it only after a successful result, so the value saved is whichever
	 * button was pressed last.
	 */
	private String loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		isAuth = getIntent().getBooleanExtra(PARAM_AUTH, false);
		IntentFilter intentFilter = new IntentFilter("user_receive_weixin_code");
		userReceiver = new UserReceiver();
		// The receiver only accepts broadcasts from senders holding the app's WEIXIN_CODE
		// permission, and it stays registered until onDestroy so a code arriving after the user
		// comes back from Weixin is still handled.
		registerReceiver(userReceiver, intentFilter, getPackageName() + ".permission.WEIXIN_CODE", null);

		initTitle();
		initViews();
		UpdateManger updateManger = new UpdateManger(this);
		updateManger.startCheckUpdate(false);
		// Paired with unregister in onDestroy; EventBus delivers events to onEventMainThread.
		EventBus.getDefault().register(this);

		// mShareAPI is used by the QQ and Sina clicks and by onActivityResult, so it has to be set
		// here.
		mShareAPI = UMShareAPI.get(this);
		loginPresenter = new LoginPresenterImpl(this);
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text4373));
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		Button bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_password = (EditText) findViewById(R.id.et_password);
		Button bt_forget_password = (Button) findViewById(R.id.bt_forget_password);
		bt_forget_password.setOnClickListener(this);
		Button bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		ImageView iv_qq_login = (ImageView) findViewById(R.id.iv_qq_login);
		iv_qq_login.setOnClickListener(this);
		ImageView iv_weixin_login = (ImageView) findViewById(R.id.iv_weixin_login);
		iv_weixin_login.setOnClickListener(this);
		ImageView iv_sina_login = (ImageView) findViewById(R.id.iv_sina_login);
		iv_sina_login.setOnClickListener(this);
		ImageView iv_login_photo = (ImageView) findViewById(R.id.iv_login_photo);
		iv_login_photo.setOnClickListener(this);
		TextView ic_login_clause = (TextView) findViewById(R.id.ic_login_clause);
		ic_login_clause.setOnClickListener(this);
		rl_login1 = (RelativeLayout) findViewById(R.id.rl_login1);
		ll_login2 = (LinearLayout) findViewById(R.id.ll_login2);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("版本号:v" + AppApplication.APP_VERSION_NAME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				// tv_back does not leave the screen; it plays the reverse slide back to rl_login1.
				defaultLogin();
				break;
			case R.id.bt_forget_password:// 忘记密码
				Intent intent = new Intent(this, ActivityForgetPassword.class);
				enterActivityWithoutFinish(intent);
				break;
			case R.id.bt_login:// 登录
				loginType = "2";
				preparedLogin();
				break;
			case R.id.bt_register:// 注册
				enterRegister();
				break;
			case R.id.iv_login_photo:
				photoLogin();
				break;
			case R.id.iv_weixin_login:
				loginType = "5";
				preparedWXLogin();
				break;
			case R.id.iv_qq_login:
				loginType = "4";
				preparedQQLogin();
				break;
			case R.id.iv_sina_login:
				loginType = "6";
				preparedSinaLogin();
				break;
			case R.id.ic_login_clause:
				// The agreement URL is read from init parameters under "eula"; if it is null, the
				// tap does nothing.
				String agreementUrl = InitParam.getInstance().loadInitParamsValue("eula");
				if (agreementUrl != null) {
					JumpMethod.jumpToFeedBack(mContext, agreementUrl, getString(R.string.st_hmm_text4372), true);
				}
				break;
		}
	}

	/**
	 * Slides rl_login1 out, and only when that animation ends does it hide that panel, show
	 * ll_login2 and slide it in, so the two panels never animate at the same time.
	 */
	private void photoLogin() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_login_phone1);
		rl_login1.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				rl_login1.setVisibility(View.GONE);
				ll_login2.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(ActivityLogin.this, R.anim.anim_login_phone);
				ll_login2.startAnimation(anim);
			}
		});
	}

	/**
	 * Reverse of photoLogin: it hides the keyboard and cancels any running panel animation, then
	 * slides ll_login2 out and, once that ends, brings rl_login1 back in.
	 */
	private void defaultLogin() {
		hideInputMethod(et_telephone);
		rl_login1.clearAnimation();
		ll_login2.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_login_phone_out);
		ll_login2.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_login2.setVisibility(View.GONE);
				rl_login1.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(ActivityLogin.this, R.anim.anim_login_phone1_out);
				rl_login1.startAnimation(anim);
			}
		});
	}

	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void preparedSinaLogin() {
		// Sina and QQ share umAuthListener, whose success step requests profile data that then
		// reaches userInfoAuthListener.
		mShareAPI.doOauthVerify(ActivityLogin.this, SHARE_MEDIA.SINA, umAuthListener);
	}

	private void preparedWXLogin() {
		// The Weixin API object is created on the first tap and reused afterwards.
		if (mWeixinAPI == null) {
			mWeixinAPI = WXAPIFactory.createWXAPI(ActivityLogin.this, APP_ID, false);
		}
		if (!mWeixinAPI.isWXAppInstalled()) {
			//你还未安装微信客户端呢
			Toast.makeText(mContext, R.string.st_hmm_text22, Toast.LENGTH_SHORT).show();
		} else {
			//登录
			showProgress();
			// The HUD shown just before stays up while the Weixin app handles the request;
			// UserReceiver or onPause hides it.
			mWeixinAPI.registerApp(APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for profile access, which UserReceiver later uses the returned
			// code to fetch; state carries a random int sent along with the request.
			req.scope = "snsapi_userinfo";
			req.state = String.valueOf(new Random().nextInt());
			mWeixinAPI.sendReq(req);
		}
	}

	private void preparedQQLogin() {
		mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);
	}

	private void preparedLogin() {
		String telphone = et_telephone.getText().toString();
		String password = et_password.getText().toString();
		// The raw field text, which may be empty, goes to the presenter without any check here.
		loginPresenter.loginNomal(telphone, password);
	}

	private UserReceiver userReceiver;

	/**
	 * 注册
	 */
	private void enterRegister() {
		Intent intent = new Intent(mContext, ActivityRegister.class);
		enterActivityWithoutFinish(intent);
	}

	/**
	 * 进入主界面
	 */
	public void enterMain() {
		// Without a verified phone the user goes to phone binding and this screen stays open; only
		// the main-screen path finishes it.
		boolean phone = UserManager.getInstance().verifyPhone();
		if (!phone) {
			JumpMethod.jumpToBoundPhone(ActivityLogin.this, true);
		} else {
			JumpMethod.jumpToMain(ActivityLogin.this);
			finish();
		}
	}

	@Override
	public void checkLoginResult(UserModel userInfo) {
		if (userInfo != null) {
			// Success needs both retcode 0 and a non-null result; retcode 0 with a null result
			// falls through every branch to the st_hmm_text18 toast.
			if (userInfo.retcode == 0 && userInfo.result != null) {
				UserManager.getInstance().updateUserInfo(userInfo.result);
				// The token goes into the static PhoneInfoConfig.token before saveLoginType
				// switches the notice engine's user.
				PhoneInfoConfig.token = userInfo.result.token;
				saveLoginType();
				// An auth caller is informed by the user_auth_action broadcast, and the screen
				// closes without the phone check that enterMain does.
				if (isAuth) {
					Toast.makeText(mContext, R.string.st_hmm_text19, Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("user_auth_action"));
					finish();
				} else {//跳到部并绑定主页
					enterMain();
				}
			} else if (userInfo.retcode == -3) {
				Toast.makeText(mContext, R.string.st_hmm_text36, Toast.LENGTH_SHORT).show();
			} else if (userInfo.retcode == -1) {
				Toast.makeText(mContext, R.string.st_hmm_text34_2, Toast.LENGTH_SHORT).show();
			} else if (userInfo.retcode == -2) {
				Toast.makeText(mContext, R.string.st_hmm_text4317, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showProgress() {
		// A single HUD is created on first use and shown again on later calls, so repeated calls
		// do not stack dialogs.
		if (progressHUD == null) {
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		} else {
			progressHUD.show();
		}
	}

	@Override
	public void hideProgress() {
		// Does nothing if no HUD was ever shown.
		if (progressHUD != null) {
			progressHUD.dismiss();
		}
	}

	@Override
	public void checkLoginParamsError(ILoginModelImpl.ValidErrorType errorType) {
		// Every error type, including the default branch, shows st_hmm_text20.
		switch (errorType) {
			case PASDWORD_IS_NULL:
				Toast.makeText(mContext, R.string.st_hmm_text20, Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_IS_NILL:
				Toast.makeText(mContext, R.string.st_hmm_text20, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, R.string.st_hmm_text20, Toast.LENGTH_SHORT).show();
				break;

		}
	}

	private class UserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type "login" is handled; any other type just hides the HUD.
			String type = intent.getStringExtra("type");
			if ("login".equals(type)) {
				showProgress();
				// A missing success extra counts as failure and shows st_hmm_text24.
				boolean success = intent.getBooleanExtra("success", false);
				if (success) {
					// The code is exchanged on a pool thread, first for a result array and then
					// for a profile map; every UI update from that thread goes back through
					// runOnUiThread.
					final String code = intent.getStringExtra("code");
					//使用线程池获取用户的微信信息
					Executors.newCachedThreadPool().execute(new Runnable() {

						@Override
						public void run() {
							String[] result = UserUtil.loadWeixinAccessToken(code);
							// Anything other than a two-element array is a failure; elements 0 and
							// 1 are passed to loadWeixinUserInfo in that order.
							if (result != null && result.length == 2) {
								Map<String, String> wxInfo = UserUtil.loadWeixinUserInfo(result[0], result[1]);
								// A null or empty profile map is treated as a failed lookup.
								if (wxInfo != null && wxInfo.size() > 0) {
									// loginFromWeixin is called directly from the pool thread;
									// only the failure paths switch back to the UI thread, and
									// they hide the HUD.
									loginPresenter.loginFromWeixin(wxInfo);
								} else {
									//获取用户信息失败
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											hideProgress();
											Toast.makeText(mContext, R.string.st_hmm_text23, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgress();
										Toast.makeText(mContext, R.string.st_hmm_text23, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				} else {
					hideProgress();
					Toast.makeText(mContext, R.string.st_hmm_text24, Toast.LENGTH_SHORT).show();
				}
			} else {
				hideProgress();
			}
		}
	}

	/**
	 * Writes loginType to the "lizhimi" preferences with commit, which writes synchronously, then
	 * switches the notice engine's user; checkLoginResult calls it after a successful login.
	 */
	public void saveLoginType() {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("lizhimi", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("login_type", loginType);
		editor.commit();
		Jarvis.getInstance().createNoticeEngine().switchUser();
	}

	/**
	 * EventBus delivers EventAction posts here on the main thread; the tag is compared ignoring
	 * case.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_register_success".equalsIgnoreCase(actiontag.getMessageTag())) {
		}
	}

	private IWXAPI mWeixinAPI;

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the HUD whenever the screen is paused, for example while the Weixin or QQ app is
		// in front; the receiver and umAuthListener call showProgress again when results arrive.
		hideProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes what onCreate registered; the null check matters if onCreate failed before the
		// receiver was assigned.
		if (userReceiver != null) {
			unregisterReceiver(userReceiver);
		}
		rl_login1.clearAnimation();
		ll_login2.clearAnimation();
		EventBus.getDefault().unregister(this);
	}

	private UMShareAPI mShareAPI = null;

	/**
	 * QQ,sina 回调
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// After authorization succeeds, profile data is requested for the same platform, and
			// the second listener routes it to the presenter.
			showProgress();
			mShareAPI.getPlatformInfo(ActivityLogin.this, platform, userInfoAuthListener);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			hideProgress();
			Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			hideProgress();
			Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * QQ,sina 回调
	 */
	private UMAuthListener userInfoAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.d("auth callbacl", "getting data");
			// Platforms are compared by ordinal; any platform other than Sina or QQ is ignored and
			// the HUD stays shown.
			if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
				loginPresenter.loginFromWeibo(data);
			} else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
				loginPresenter.loginFromQQ(data);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			Toast.makeText(mContext, R.string.st_hmm_text18, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the share SDK complete QQ and Sina sign-in flows that return through
		// activity results.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back pressed while ll_login2 is showing, and not as a held-key repeat, returns to
		// rl_login1 and is consumed; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && ll_login2.getVisibility() == View.VISIBLE) {
			defaultLogin();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
