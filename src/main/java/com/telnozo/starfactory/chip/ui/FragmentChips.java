/*
 * Shows chip categories as tabs: a ViewPager with one FragmentSimpleList page per category, and a
 * TabPageIndicator labelled with each category's ca_name. The views are built once and cached,
 * with an adapter that starts out empty. In each onResume, if no categories are loaded yet,
 * LoadColumnEntryTask fetches them off the main thread. A non-empty result is stored in
 * chipTypeEntry, given to the adapter, and then used to refresh the indicator. Because
 * chipTypeEntry is set only on success, a failed load is tried again on the next resume. The
 * FragmentLifeCycle callbacks have empty bodies.
 */
package com.telnozo.starfactory.chip.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.logic.ChipDataUtils;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.listener.FragmentLifeCycle;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.view.ProgressHUD;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * 
 * @说明：所有众筹列表
 */
public class FragmentChips extends FragmentBase implements FragmentLifeCycle {

	private static final String TAG = FragmentChips.class.getSimpleName();

	private View v;

	private TabPageIndicator tabIndicator;
	private ViewPager pager;
	private TabPagerAdapter tabPagerAdapter;

	private ChipTypeEntry chipTypeEntry;

	public static FragmentChips newInstance(String content) {
		FragmentChips fragment = new FragmentChips();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The layout is inflated and wired only once. Later calls detach the cached view from its
		// old parent, because a view can have only one parent.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_chips, container, false);
			initTitle(v);
			initViews(v);
		}

		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initTitle(View rootView) {
		// The menu button opens search.
		ImageButton ib_menu = (ImageButton) rootView.findViewById(R.id.ib_menu);
		ib_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToSearch(mContext);
			}
		});

		ImageButton ib_user = (ImageButton) rootView.findViewById(R.id.ib_user);
		ib_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id is read when the button is clicked, not when the fragment is built,
				// so it reflects whoever is signed in at that moment.
				JumpMethod.jumpToUserCenter(mContext,
						UserManager.getInstance().getUserInfo().id);
			}
		});

		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text38_2));

	}

	private void initViews(View rootView) {
		// The child FragmentManager makes the tab pages belong to this fragment, so they are
		// managed and restored together with it.
		tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(tabPagerAdapter);
		tabIndicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator);
		// The pager has an adapter before it is bound here, because the indicator reads its titles
		// and count from that adapter.
		tabIndicator.setViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onresume()");
		// chipTypeEntry acts as the loaded flag, so categories are fetched only until one load
		// succeeds.
		if (chipTypeEntry == null) {
			new LoadColumnEntryTask() {
			}.execute();
		}
	}

	@Override
	public void onresume() {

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

	/**
	 * Pages are built from chipTypeEntries, which stays null and gives a count of 0 until setData
	 * is called.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {
		List<ChipTypeEntry.Entry> chipTypeEntries;

		/**
		 * The list parameter is not stored; data reaches the adapter only through setData.
		 */
		public TabPagerAdapter(FragmentManager fm,
				List<ChipTypeEntry.Entry> mediaItemEntries) {
			super(fm);
		}

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(List<ChipTypeEntry.Entry> chipTypeEntries) {
			this.chipTypeEntries = chipTypeEntries;
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentSimpleList
					.newInstance(chipTypeEntries.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild when setData calls notifyDataSetChanged, so
			// the tabs follow the new category list.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The indicator uses these titles as the tab labels.
			return chipTypeEntries.get(position).ca_name;
		}

		@Override
		public int getCount() {
			return chipTypeEntries == null ? 0 : chipTypeEntries.size();
		}
	}

	private class LoadColumnEntryTask extends
			AsyncTask<Void, Void, ChipTypeEntry> {
		private ProgressHUD progressHUD;

		@Override
		protected ChipTypeEntry doInBackground(Void... params) {
			// Runs on a background thread and requests categories with the fixed argument "0".
			ChipTypeEntry chipTypeEntry = ChipDataUtils.getChipsTypeEntry("0");
			return chipTypeEntry;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ChipTypeEntry result) {
			super.onPostExecute(result);
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			// On a null result or an empty list, chipTypeEntry stays null, which lets the next
			// onResume fetch again.
			if (result != null && result.list.size() > 0) {
				chipTypeEntry = result;
				tabPagerAdapter.setData(result.list);
				// The indicator builds its tabs separately from the pager, so it has to be told
				// about the new data as well.
				tabIndicator.notifyDataSetChanged();

			}
		}
	}

}
