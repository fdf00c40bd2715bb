/*
 * Builds a banner header for one chip category: a ViewPager of image pages with a row of indicator
 * dots beneath it. The constructor inflates the layout, attaches a BannerPageAdapter on the host
 * activity's support FragmentManager, and registers this object as the page-change listener.
 * renderHeader rebuilds the dots and hands the entry list to the adapter; onPageSelected then
 * recolours the dots to match the visible page. The points array is the state shared between
 * renderHeader and setImageBackground. LoadShowEntryTask fetches entries in the background and
 * passes a non-empty result to renderHeader. The FragmentLifeCycle callbacks have empty bodies.
 */
package com.telnozo.starfactory.chip.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.banner.ShowImageFragment;
import com.telnozo.starfactory.chip.logic.ChipDataUtils;
import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.listener.FragmentLifeCycle;
import com.telnozo.starfactory.logic.JumpMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 众筹headerview
 */
public class ChipHeadView implements FragmentLifeCycle, ViewPager.OnPageChangeListener {

	private static final String TAG = ChipHeadView.class.getSimpleName();

	Context mContext;
	private View ll_header;
	private ViewPager viewPager;
	private BannerPageAdapter pagerAdapter;
	private List<View> mListViews = new ArrayList<View>();
	private ChipTypeEntry.Entry chipTypeEntry;
	private ImageView[] points;// 装点的ImageView数组
	private LinearLayout ll_points;

	/**
	 * The context is cast to FragmentActivity, so passing any other kind of Context throws
	 * ClassCastException here.
	 */
	public ChipHeadView(Context context, ChipTypeEntry.Entry chipTypeEntry) {
		super();
		mContext = context;
		this.chipTypeEntry = chipTypeEntry;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ll_header = layoutInflater.inflate(R.layout.layout_show_header, null);
		viewPager = (ViewPager) ll_header.findViewById(R.id.pager);
		// setPageMargin takes pixels, so pages are separated by a 10 px gap.
		viewPager.setPageMargin(10);
		pagerAdapter = new BannerPageAdapter(
				((FragmentActivity) context).getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		ll_points = (LinearLayout) ll_header.findViewById(R.id.ll_points);
		refreshHeader();

	}

	/**
	 * 刷新header
	 */
	public void refreshHeader() {
		if (chipTypeEntry.ca_isattr == 1) {
		}
	}

	@Override
	public void onresume() {

	}

	@SuppressWarnings("deprecation")
	public void renderHeader(List<ChipEntry.Entry> list) {
		mListViews.clear();
		ll_points.removeAllViews();
		// 将点点加入到ViewGroup中
		points = new ImageView[list.size()];
		// One dot is created per entry, and only the first starts focused to match
		// setCurrentItem(0). For example, a 3-entry list gives focused, unfocused, unfocused; an
		// empty list gives no dots and an adapter count of 0.
		for (int i = 0; i < list.size(); i++) {
			points[i] = new ImageView(mContext);
			// Each dot wraps its drawable's size, with 5 px of margin on the left and the right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			if (i == 0) {
				points[i].setBackgroundResource(R.drawable.page_dot_focused);
			} else {
				points[i].setBackgroundResource(R.drawable.page_dot_un_focused);
			}

			ll_points.addView(points[i], lp);
		}

		// The adapter keeps this list object itself, so later changes the caller makes to it
		// affect which pages get built.
		pagerAdapter.setData(list);
		viewPager.setCurrentItem(0, true);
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
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setImageBackground(position);
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Before the first renderHeader there are no dots, so page events are ignored. A position
		// past the end of points leaves every dot unfocused.
		if (points == null) {
			return;
		}
		for (int i = 0; i < points.length; i++) {
			if (i == selectItems) {
				points[i].setBackgroundResource(R.drawable.page_dot_focused);
			} else {
				points[i].setBackgroundResource(R.drawable.page_dot_un_focused);
			}
		}
	}

	/**
	 * The clicked view's tag must be a ChipEntry.Entry; its url and c_name are passed to open the
	 * web detail page.
	 */
	android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChipEntry.Entry entry = (ChipEntry.Entry) v.getTag();
			JumpMethod.jumpToChipWebDetail(mContext, entry.url, entry.c_name,
					entry);
		}
	};

	public class BannerPageAdapter extends FragmentStatePagerAdapter {
		List<ChipEntry.Entry> list;

		public BannerPageAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * 设置数据并刷新
		 * 
		 * @param list
		 */
		public void setData(List<ChipEntry.Entry> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int arg0) {
			// A new ShowImageFragment is built for each requested position from that entry's c_img
			// and url.
			return ShowImageFragment.newInstance(list.get(arg0).c_img,
					list.get(arg0).url);
		}

		@Override
		public int getCount() {

			// Reports 0 pages until setData has supplied a list.
			return list == null ? 0 : list.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged discard and recreate every page, so new
			// data replaces the old fragments instead of reusing them.
			return POSITION_NONE;
		}

	}

	/**
	 * 加载轮播图数据
	 * 
	 * 
	 */
	private class LoadShowEntryTask extends AsyncTask<Void, Void, ChipEntry> {

		@Override
		protected ChipEntry doInBackground(Void... params) {
			// Runs off the main thread, using this header's category id and the fixed arguments 1,
			// 0 and 20.
			ChipEntry chipTypeEntry = ChipDataUtils.getChipListEntry(
					ChipHeadView.this.chipTypeEntry.ca_id,
					1, 0,
					20);
			return chipTypeEntry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ChipEntry result) {
			super.onPostExecute(result);
			// Only a non-null, non-empty list is rendered, so an empty or failed fetch leaves the
			// current banner as it is.
			if (result != null && result.list != null && result.list.size() > 0) {
				renderHeader(result.list);
			}
		}
	}
}
