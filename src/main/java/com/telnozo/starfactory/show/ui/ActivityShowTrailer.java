/*
 * Shows the detail screen for one notice passed in the intent under PARAM_ENTRY. A ListView
 * carries a header with the anchor avatar and a cover image. When the "IsHerald" extra is true,
 * the header also shows the scheduled time, the title and a collapsible description. Rows under
 * the header come from a show list fetched by ShowDataUtilsVolley.getShowList. The title bar
 * starts transparent and fades to opaque as the header scrolls away. A share button builds a link
 * from an init parameter and the anchor id.
 */
package com.telnozo.starfactory.show.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.show.adapter.ShowViewAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.ImageUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Activity - 直播预告
 * 
 */
public class ActivityShowTrailer extends SwipeBackActivityBase implements View.OnClickListener {
    /** 直播预告数据 */
    public static final String PARAM_ENTRY = "entry";

	private View headerView;
	private ListView lv_lives;
	private ShowViewAdapter showViewAdapter;

	/**
	 * Re-read from the header's height on each scroll event while the header is the first visible
	 * item.
	 */
	private int headerHeight;
	private ImageView iv_top_bg;
	private RelativeLayout rl_trailer_title_bar;
	private TextView tv_title,tv_back;

	private ImageView iv_header;
	private TextView tv_actor_name, tv_live_statu, tv_trailer_info, tv_trailer_info_details;
	private TextView tv_desc, tv_name;
	private LinearLayout ll_container;

    private InvestModel investModel;
    
	private LinearLayout ll_show_capital, ll_relative_live;
	
	/**直播预告数据模型*/
	private ShowhHeraldModel.ShowhHeraldBean entry;
	
	private boolean isHerald;

	/**
	 * Line count of the collapsed description.
	 */
	private static final int DEFAULT_LINES = 2;
	/**
	 * Replaced by the measured line count after layout; used as the limit when the description is
	 * expanded.
	 */
	private int maxLines = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_trailer_nomal);

		// setValue, initViews and onClick all dereference entry, so it must be read here before
		// initViews and initTitle run; callers must supply it.
		entry = (ShowhHeraldModel.ShowhHeraldBean) getIntent().getSerializableExtra(PARAM_ENTRY);
		isHerald = getIntent().getBooleanExtra("IsHerald", false);
		initViews();
		initTitle();
		// Runs after initViews because its callback writes to showViewAdapter.
		loadShowEntry();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initTitle() {

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setBackgroundResource(R.drawable.ripple_btn_back_left_rank);// 通过drawable背景图，获取ripple点击效果。
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		if (isHerald) {
			tv_title.setText(getString(R.string.st_hmm_text4134));
		}
	}

	private void initViews() {
		// The header is inflated without a parent and later attached with addHeaderView; setValue
		// needs headerView assigned first.
		headerView = getLayoutInflater().inflate(R.layout.layout_show_trailer_header, null);
		ll_container = (LinearLayout) headerView.findViewById(R.id.ll_container);
		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_desc = (TextView) headerView.findViewById(R.id.tv_desc);
		setValue();
		ll_relative_live = (LinearLayout) headerView.findViewById(R.id.ll_relative_live);
		iv_header = (ImageView) headerView.findViewById(R.id.iv_header);
		iv_top_bg = (ImageView) headerView.findViewById(R.id.iv_top_bg);

		// The appended current time makes the URI different on every call, so an avatar cached
		// under an earlier URI is not reused.
		ImageLoader.getInstance().displayImage(
				Urls.getBCSHeaderUrl(String.valueOf(entry.anchorId))
						+ "&timestamp=" + System.currentTimeMillis(), iv_header,
				Options.getChartHeaderOptions());

		iv_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		ImageLoader.getInstance().displayImage(entry.image, iv_top_bg, Options.getBannerListOption(),new ImageLoadingListener() {
	   		   @Override
	   			public void onLoadingStarted(String imageUri, View view) {
	   			}

	   			@Override
	   			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	   				// If the cover fails to load, a blurred copy of a bundled drawable is shown
	   				// instead.
	   				iv_top_bg.setImageBitmap(ImageUtils.doBlur(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_touxiang), 15, false));
	   			}

	   			@Override
	   			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	   				
	   			}

	   			@Override
	   			public void onLoadingCancelled(String imageUri, View view) {
	   			}
		});

		ImageButton ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setOnClickListener(this);

		rl_trailer_title_bar = (RelativeLayout) findViewById(R.id.rl_trailer_title_bar);
		// mutate gives this view its own drawable state, so changing the alpha does not alter
		// other users of the same background; alpha 0 starts fully transparent.
		rl_trailer_title_bar.getBackground().mutate().setAlpha(0);// 设置背景透明
		lv_lives = (ListView) findViewById(R.id.lv_lives);
		lv_lives.addHeaderView(headerView);
		// PauseOnScrollListener pauses image loading during scroll and fling; the subclass adds
		// the title-bar fade.
		lv_lives.setOnScrollListener(new ScrollListener(ImageLoader.getInstance(), true, true));

		// The adapter starts with no data until loadShowEntry succeeds.
		lv_lives.setAdapter(showViewAdapter = new ShowViewAdapter(this, null, 1));

	}

	private void setValue() {
		tv_actor_name = (TextView) headerView.findViewById(R.id.tv_actor_name);
		setText(tv_actor_name, entry.nickname);
		tv_live_statu = (TextView) headerView.findViewById(R.id.tv_live_statu);
		ll_show_capital = (LinearLayout) headerView.findViewById(R.id.ll_show_capital);
		LinearLayout ll_trailer = (LinearLayout) headerView.findViewById(R.id.ll_trailer);

		if (isHerald) {
			ll_trailer.setVisibility(View.VISIBLE);
			tv_live_statu.setText(DateUtil.convertLongDate(entry.utc, "yyyy.MM.dd kk:mm"));
			TextView tv_trailer_title = (TextView) headerView.findViewById(R.id.tv_trailer_title);
			setText(tv_trailer_title, entry.title);
			tv_trailer_info = (TextView) headerView.findViewById(R.id.tv_trailer_info);
			setText(tv_trailer_info, entry.description);
			tv_trailer_info_details = (TextView) headerView.findViewById(R.id.tv_trailer_info_details);
			if (!TextUtils.isEmpty(entry.description)) {
				tv_trailer_info_details.setOnClickListener(this);
				tv_trailer_info.setMaxLines(DEFAULT_LINES);
				// Posting defers the check until after layout, when getLineCount reflects wrapped
				// text; for example, 5 lines shows the details link and sets maxLines to 5, while
				// 2 or fewer hides it.
				tv_trailer_info.post(new Runnable() {
					@Override
					public void run() {
						int lineCount = tv_trailer_info.getLineCount();
						if (lineCount > DEFAULT_LINES) {
							tv_trailer_info_details.setVisibility(View.VISIBLE);
						} else {
							tv_trailer_info_details.setVisibility(View.GONE);
						}
						maxLines = lineCount;
					}
				});
			}
		}
	}

	/**
	 * An empty source leaves whatever text the layout already holds.
	 */
	private void setText(TextView tv_invest_info, String source) {
		if (TextUtils.isEmpty(source)) {
			
		} else {
			tv_invest_info.setText(source);
		}
	}

	private void loadShowEntry() {
        // Only a successful, non-empty result fills the adapter; on an error or an empty result
        // the list under the header stays empty.
        ShowDataUtilsVolley.getShowList(1, 0, 3, this, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {
			@Override
			public void onSuccess(ShowModelBCS result) {
				if (result != null && result.retcode == 0 && result.result != null && result.result.list != null
						&& result.result.list.size() > 0) {
					showViewAdapter.setData(result.result.list);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_share:
			// The share link is the "AnchorShare" init value plus "?uid=" and the anchor id; for
			// example, anchor 42 gives the base value followed by "?uid=42".
			String url=InitParam.getInstance().loadInitParamsValue("AnchorShare");
			url=url+"?uid="+entry.anchorId;
			String shareImageUrl = entry.image;
			ShareLogic shareLogic = new ShareLogic(mContext, entry.nickname, entry.nickname
					+ "正在直播快来看吧", shareImageUrl, url);
			shareLogic.startShare();
			break;
		case R.id.tv_trailer_info_details:
			displayText();
		}
	}

	private void displayText() {
		String xiangqing = getString(R.string.st_hmm_text4135);
		// The label text holds the toggle state: while it reads the collapsed label, a click
		// expands to maxLines and changes the label; otherwise it collapses back to DEFAULT_LINES.
		if (xiangqing.equals(tv_trailer_info_details.getText().toString())) {
			tv_trailer_info_details.setText(R.string.st_hmm_text4136);
			tv_trailer_info.setMaxLines(maxLines);
		} else {
			tv_trailer_info_details.setText(xiangqing);
			tv_trailer_info.setMaxLines(DEFAULT_LINES);
		}
	}

	/**
	 * Fetches invest details with two string arguments on a background thread, then rebuilds
	 * ll_container according to ac_status: 0, 1, or any other value; for other values, the view
	 * chosen depends on whether ac_my_num is positive.
	 */
	private class LoadInvestTask extends AsyncTask<String, Void, InvestModel> {
		private ProgressHUD progressHUD;

		@Override
		protected InvestModel doInBackground(String... arg) {
			return ShowDataUtils.getInvestDetail(arg[0], arg[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown before the background work and dismissed in
			// onPostExecute whatever the result.
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(InvestModel result) {
			super.onPostExecute(result);
			if (progressHUD != null)
				progressHUD.dismiss();

			if (result!=null&&result.data != null) {
				ll_show_capital.setVisibility(View.VISIBLE);
				investModel = result;
				InvestModel.Entry data = result.data;
				if (ll_container != null) {
					// The container is cleared first so earlier content does not stay beside the
					// new view.
					ll_container.removeAllViews();
				}
				switch (data.ac_status) {
				case 0:
					
					new ViewTrailerPreHeat(mContext, data, ll_container);
					break;
				case 1:
					
					new ViewTrailerRaiseHead(mContext, data, ll_container);
					break;
				default:
					if (data.ac_my_num > 0) {
						new ViewTrailerEnd(mContext, data, ll_container);
					} else {
						new ViewTrailerEnd2(mContext, data, ll_container);
					}
					break;
				}
			}
		}
	}

	private class ScrollListener extends PauseOnScrollListener {
		public ScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
			// Example: a 400-pixel header scrolled up by 100 gives top 100, scale 0.25 and alpha
			// 63; since 63 is at least 5, the title turns black and the dark arrow is shown. At
			// top 0 the alpha is 0 and the title stays white.
			if (firstVisibleItem == 0) {
				View imagetop = listView.getChildAt(0);
				if (imagetop != null) {
					int top = -imagetop.getTop();
					headerHeight = imagetop.getHeight();
					if (top <= headerHeight && top >= 0) {
						float scale = (float) top / headerHeight;
						final int result = (int) (255 * scale);

						rl_trailer_title_bar.getBackground().mutate().setAlpha((int) (255 * scale));
						rl_trailer_title_bar.invalidate();

						if (result >= 5) {
							tv_title.setTextColor(getResources().getColor(R.color.black));
							tv_back.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_paihangbang_arrow), null, null, null);
						} else {
							tv_title.setTextColor(getResources().getColor(R.color.white));
							tv_back.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back), null, null, null);
						}
					}
				}
			} else if (firstVisibleItem >= 1) {
				// Once the header is off screen, the bar is kept fully opaque.
				rl_trailer_title_bar.getBackground().mutate().setAlpha(255);
			}

		}

	}

}
