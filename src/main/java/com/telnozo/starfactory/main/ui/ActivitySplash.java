/*
 * Splash screen that waits, shows an optional ad, then routes to the main or login screen.
 * onCreate reads a first-run flag and schedules loadAD after 1.5 s. On first run, loadAD clears
 * the flag and fetches a banner list, showing the first item's image. Otherwise it shows a bitmap
 * already stored by ADManager. The ad paths go to startCountDown, which calls enterMain 3 s later;
 * the skip button calls enterMain at once. isFinishing checks stop a second navigation once one
 * has happened.
 */
package com.telnozo.starfactory.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.live.PhoneListener;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.banner.ADManager;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.RecommendModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.StartUtils;
import com.telnozo.starfactory.v1.activity.login.ActivityLogin;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActivitySplash extends ActivityBase implements View.OnClickListener{

	/**
	 * True when the preference has never been written, i.e. on the first launch; read once in
	 * onCreate.
	 */
	private boolean isFirst;
	private ImageView iv_ad;
	private RelativeLayout rl_splash;
	private Button btn_splash_skip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false,false);
		setContentView(R.layout.layout_splash);
		
		SharedPreferences sp = getSharedPreferences("lizhimi", MODE_PRIVATE);
		isFirst = sp.getBoolean("is_first", true);
		iv_ad = (ImageView) findViewById(R.id.iv_ad);
		rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
		btn_splash_skip = (Button) findViewById(R.id.btn_splash_skip);
		btn_splash_skip.setOnClickListener(this);
        StartUtils.createShortCut(this);
		
		MobclickAgent.openActivityDurationTrack(false);
		ShowDataUtilsVolley.getInitParams();
        
        startSplash();
        
        PhoneListener.init(this);
	}
	
	private void startSplash() {
		// The 1500 ms pause keeps the splash layout visible before any ad work starts; the inner
		// runOnUiThread ensures loadAD touches views on the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadAD();
					}
				});
			}
		}, 1500);
	}

	private void loadAD() {
		
		if(isFirst) {			
			// The flag is cleared before the request, so later launches take the stored-bitmap
			// branch even if this request fails.
			updateFirst();
			// 调用接口得到广告大图，读取下一页倒数问题
			ShowDataUtilsVolley.loadShowAndMovieBannerList(999,this, new VolleyRequest.IVolleyResListener<RecommendModel>() {
				@Override
				public void onSuccess(RecommendModel result) {
					// The user may already have skipped and finished this activity by the time the
					// response arrives, so nothing is shown then.
					if (!isFinishing()) {
						if (result != null && result.result != null 
								&& result.result.items != null && result.result.items.size() > 0) {
							// 有广告进入引导页
							btn_splash_skip.setVisibility(View.VISIBLE);
							List<RecommendModel.RecommendBean> items = result.result.items;
							// Only the first item is used, and its image1 field is the ad image
							// URL.
							final RecommendModel.RecommendBean adBean = items.get(0);
							ImageLoader.getInstance().displayImage(adBean.image1, iv_ad,new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
									//广告图加载失败，直接开始进入引导页倒数计时
									startCountDown();									
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
									if(!isFinishing()) {
										// Hiding rl_splash uncovers iv_ad, which now holds the
										// loaded ad.
										rl_splash.setVisibility(View.GONE);
									}
									startCountDown();
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						} else {
							startCountDown();
						}
					}
				}
				
				@Override
				public void onError() {
					// 请求异常，进入引导页倒数
					startCountDown();
				}
			});
		} else {
			// 本地保存广告图是否可用
			Bitmap adBitmap = ADManager.getInstance().getADBitmap(mContext);
			// Null when no ad is stored, in which case the splash layout stays up and the skip
			// button stays hidden, but the countdown still runs.
			if (adBitmap != null) {
				btn_splash_skip.setVisibility(View.VISIBLE);
				rl_splash.setVisibility(View.GONE);
				iv_ad.setImageBitmap(adBitmap);
			}
			startCountDown();
		}
	}

	private void updateFirst() {
		SharedPreferences sp = getSharedPreferences("lizhimi", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_first", false);
		// commit writes synchronously; its boolean result is not checked.
		edit.commit();
	}

	private void startCountDown() {
		// No countdown is scheduled once finishing. Example on a later launch: 1500 ms splash
		// delay plus 3000 ms here gives enterMain at about 4.5 s.
		if (!isFinishing()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							enterMain();
						}
					});
				}
			}, 3000);
		}
	}
	
	private void enterMain() {
		// After the skip button has called finish, the pending countdown reaches here and does
		// nothing, so the next screen is never started twice.
		if (!isFinishing()) {
			// A stored user info object counts as logged in; without it the login screen opens
			// instead.
			if (UserManager.getInstance().getUserInfo() != null) {
				Intent intent = new Intent(this,ActivityMain.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
			} else {
				Intent intent = new Intent(this,ActivityLogin.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
			}
		}
	}
	
	/**
	 * Left empty so the back key cannot leave the splash before routing.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		// The skip button is the only view given this listener.
		enterMain();
	}
}
