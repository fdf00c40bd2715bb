/*
 * Shows a web page in a WidgetWeb, with a title bar that appears only on request. onCreate reads
 * the title, address and bar flag from the Intent, then sets up the title bar, then creates the
 * widget, adds its main view to the web container and loads the address. The title bar must be
 * built first because the widget's finished callback writes into tv_title. Resume, pause, destroy
 * and the back key are all forwarded to the widget.
 */
package com.telnozo.starfactory.chip.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;

/**
 * 说明：网页详情页面
 * 
 */
public class ActivityWebDetail extends SwipeBackActivityBase {
	/**
	 * Intent extra keys read in getData; SHOW_BAR defaults to false there, so the bar stays hidden
	 * unless the caller sets it.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";

	public static final String SHOW_BAR = "show_bar";

	private String mTitle;// 标题
	private String mUrl;// 地址
	private boolean showTitleBar = false;
	private RelativeLayout mWeb;
	private TextView tv_title;

	private WidgetWeb mWidgetWeb;

	/**
	 * Lets the widget close this activity when it signals a back action.
	 */
	private WidgetWeb.BackListener mBackListener = new WidgetWeb.BackListener() {
		@Override
		public void back() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web_detail);
		getData();
		initTitle();
		initViews();
	}

	private void getData() {
		mTitle = getIntent().getStringExtra(TITLE);
		mUrl = getIntent().getStringExtra(URL);
		showTitleBar = getIntent().getBooleanExtra(SHOW_BAR, false);

	}

	/**
	 * Only visibility depends on SHOW_BAR; the back button and title text are set up even when the
	 * bar is hidden.
	 */
	private void initTitle() {
		RelativeLayout rt_title = (RelativeLayout) findViewById(R.id.rt_title);
		if (showTitleBar) {
			rt_title.setVisibility(View.VISIBLE);
		} else {
			rt_title.setVisibility(View.GONE);
		}
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
	}

	private void initViews() {
		mWeb = (RelativeLayout) findViewById(R.id.web);
		mWidgetWeb = new WidgetWeb(ActivityWebDetail.this, mUrl, false);
		mWidgetWeb.setBackListener(mBackListener);
		mWidgetWeb.setFinishedListener(new WidgetWeb.FinishedListener() {

			@Override
			public void finished() {

			}

			// The page's own title is used only when no title came in the Intent; a missing extra
			// and an empty string both count as none.
			@Override
			public void finished(String title) {
				if (TextUtils.isEmpty(mTitle)) {
					tv_title.setText(title);
				}
			}
		});
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the widget view fills the container in
		// both directions.
		mWeb.addView(mWidgetWeb.mMainView, -1, -1);
		mWidgetWeb.loadUrl(mUrl);
	}


	@Override
	protected void onResume() {
		if (mWidgetWeb != null) {
			mWidgetWeb.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mWidgetWeb != null) {
			mWidgetWeb.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mWidgetWeb != null) {
			mWidgetWeb.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * The activity finishes only when the widget's onKeyDown returns false; when it returns true
	 * the press is handled inside the widget. super is never called, so the default back behaviour
	 * does not run.
	 */
	@Override
	public void onBackPressed() {
		if (mWidgetWeb != null) {
			if (!mWidgetWeb.onKeyDown(KeyEvent.KEYCODE_BACK)) {
				finish();
			}
		}
	}

}
