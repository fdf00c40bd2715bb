/*
 * Builds a banner carousel header: a ViewPager of banner pages with a row of indicator dots.
 * refreshHeader loads the banner list for the given type. On success any running slideshow is
 * stopped; if items exist the header frame is shown, the dots are rebuilt and a new adapter is
 * set, otherwise the frame is hidden. When auto-play is enabled and there is more than one item, a
 * scheduled executor advances currentPage every five seconds and posts to a Handler that moves the
 * pager. onPageSelected then highlights the matching dot.
 */
package com.telnozo.starfactory.show.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.FragmentLifeCycle;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.adapter.BannerPageAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.RecommendModel;
import com.telnozo.starfactory.show.model.ShowEntry;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 头部广告轮播
 * 
 */
public class ShowHeadView implements FragmentLifeCycle, ViewPager.OnPageChangeListener {

	private static final String TAG = ShowHeadView.class.getSimpleName();

	private View ll_header;
	private LinearLayout ll_points;

	private ViewPager viewPager;
	private BannerPageAdapter pagerAdapter;
	private int currentPage;
	private boolean isAutoPlay = false;
	private int screenWidth;

	private ScheduledExecutorService scheduledExecutorService;

	Context mContext;

	private static final long SLIDE_TIME = 5;

	private ImageView[] points;
	private int type;

	private FrameLayout fl_show_head;
	private FragmentManager fragmentManager;

	public ShowHeadView(Context context, int type, FragmentManager fragmentManager) {
		mContext = context;
		// initScreenInfo reads mContext, so the context must be assigned first; the width it
		// stores sizes the pager.
		initScreenInfo();
		this.type = type;

		ll_header = LayoutInflater.from(context).inflate(R.layout.layout_show_header, null);
		fl_show_head = (FrameLayout) ll_header.findViewById(R.id.fl_show_head);
		viewPager = (ViewPager) ll_header.findViewById(R.id.pager);
		// Pager height is a third of the screen width, for example 360 px on a 1080 px wide
		// screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 3);
		viewPager.setLayoutParams(lp);
		viewPager.setPageMargin(10);
		viewPager.addOnPageChangeListener(this);
		ll_points = (LinearLayout) ll_header.findViewById(R.id.ll_points);
		this.fragmentManager = fragmentManager;
	}

	public void hiddenView() {
		if (ll_header != null) {
			ll_header.setVisibility(View.GONE);
		}
	}

	public void showView() {
		if (ll_header != null) {
			ll_header.setVisibility(View.VISIBLE);
		}
	}

	public void refreshHeader() {
		LoadBannerEntry();
	}

	private void LoadBannerEntry() {
		ShowDataUtilsVolley.loadShowAndMovieBannerList(type, mContext, new VolleyRequest.IVolleyResListener<RecommendModel>() {

			@Override
			public void onSuccess(RecommendModel result) {
				// Stops the old schedule first, so a reload never leaves a previous executor
				// advancing the new adapter.
				stopPlay();
				if(result != null && result.result != null && result.result.items != null && result.result.items.size() > 0){
        			fl_show_head.setVisibility(View.VISIBLE);
        			renderBannerHeader(result.result.items);
				}else{
					fl_show_head.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * None of the lifecycle callbacks stop or resume the slideshow; only stopPlay and a new banner
	 * load shut it down.
	 */
	@Override
	public void onresume() {

	}

	public void renderBannerHeader(List<RecommendModel.RecommendBean> items) {
		if (mContext != null) {
			// The context must be an Activity for this cast; rendering is skipped once the
			// activity is finishing.
			final Activity activity = (Activity) mContext;
			if (activity.isFinishing()) {
				return;
			}
		}
		addPoints(items.size());
		pagerAdapter = new BannerPageAdapter(fragmentManager, items);
		viewPager.setAdapter(pagerAdapter);
		// A single banner never starts auto-play.
		if (items.size() > 1) {
			play();
		}
	}

	private void play() {
		// Each render restarts counting from the first page.
		currentPage = 0;
		// isAutoPlay must be set through setAutoPlay before the banner data arrives, or no
		// slideshow starts for this load.
		if (isAutoPlay) {
			startPlay();
		}
	}

	private void addPoints(int size) {
		ll_points.removeAllViews();
		ImageView imgPoint;
		// One dot per item, and the first starts focused to match page 0.
		points = new ImageView[size];
		for (int i = 0; i < points.length; i++) {
			points[i] = new ImageView(mContext);
			imgPoint = points[i];
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			if (i == 0) {
				imgPoint.setBackgroundResource(R.drawable.page_dot_focused);
			} else {
				imgPoint.setBackgroundResource(R.drawable.page_dot_un_focused);
			}
			ll_points.addView(imgPoint, layoutParams);
		}
	}

	@Override
	public void onstart() {

	}

	@Override
	public void onrestart() {

	}

	@Override
	public void onpause() {

	}

	@Override
	public void onstop() {

	}

	@Override
	public void ondestory() {

	}

	public View getView() {
		return ll_header;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShowEntry.Entry adentry = (ShowEntry.Entry) v.getTag();
			JumpMethod.jumpToShowDetai(mContext, adentry);
		}
	};

	@Override
	public void onPageSelected(int arg0) {
		currentPage = arg0;
		if (points != null) {
			// The modulo maps any page number onto a dot, e.g. page 4 with 3 dots highlights dot
			// 1.
			int posi = arg0 % points.length;
			setImageBackground(posi);
		}
	}

	private void setImageBackground(int selectItems) {
		if (points != null) {
			for (int i = 0; i < points.length; i++) {
				if (i == selectItems) {
					points[i].setBackgroundResource(R.drawable.page_dot_focused);
				} else {
					points[i].setBackgroundResource(R.drawable.page_dot_un_focused);
				}
			}
		}
	}

	/**
	 * Created while this object is constructed, on that thread's looper, so with a main-thread
	 * constructor the pager change runs on the UI thread rather than on the executor thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (viewPager != null) {
				viewPager.setCurrentItem(currentPage);
			}
		}

	};

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// The counter advances only while the adapter holds banners; an empty list leaves
				// the page where it is.
				if (pagerAdapter != null && !pagerAdapter.isBannerListEmpty()) {
					currentPage = currentPage + 1; // 切换到下一张
					// The executor thread never touches the pager itself; the message carries no
					// data, and the handler reads currentPage.
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}

	}

	/** 开始轮播 */
	private void startPlay() {
		// Each call makes a new single-thread executor; the first step fires after SLIDE_TIME
		// seconds and then repeats every SLIDE_TIME seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), SLIDE_TIME, SLIDE_TIME, TimeUnit.SECONDS);
	}

	/** 停止轮播 */
	public void stopPlay() {
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			// shutdown lets a step that is already running finish but schedules no further steps;
			// the executor is not restarted, and startPlay creates a fresh one.
			scheduledExecutorService.shutdown();
		}
	}

	public boolean isAutoPlay() {
		return isAutoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}

	private void initScreenInfo() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		screenWidth = outMetrics.widthPixels;
	}

}
