/*
 * Shows a three-tab pager of show lists with a tab indicator, a title bar with search and rank
 * buttons, and a dismissible banner asking the user to bind a phone. The pager's adapter builds a
 * follow list at position 0, a recommend list at 1 and a newest list at 2, each titled from
 * SHOW_TYPES. The fragment is registered with EventBus from onCreate to onDestroy; each switch
 * message it receives waits 200 ms, then selects a tab through the indicator. The inflated root
 * view is cached in a field and reused by later onCreateView calls, so initViews runs once per
 * instance, and onResume hides the banner once the phone is verified.
 */
package com.telnozo.starfactory.show.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.view.ProgressHUD;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

/**
 * 
 * description:星秀
 * 
 */

public class FragmentShow extends FragmentBase {
	private static final String TAG = FragmentShow.class.getSimpleName();

	public static FragmentShow newInstance(String argument) {
		FragmentShow f = new FragmentShow();
		return f;
	}

	private View v;
	/**
	 * Tab titles indexed by pager position; the array's length is the page count that
	 * TabPagerAdapter.getCount returns.
	 */
	public static final String[] SHOW_TYPES = { "关注", "热门", "最新" };
	/**
	 * 关注
	 */
	public static final int SHOW_TYPE_ATTENTION = 2;

	/**
	 * 推荐
	 */
	public static final int SHOW_TYPE_RECOMMEND = 1;

	/**
	 * 最新
	 */
	public static final int SHOW_TYPE_NEWEST = 0;

	private ChipTypeEntry chipTypeEntry;

	/**
	 * 明星展示适配器
	 */
	private TabPagerAdapter tabPagerAdapter;
	private ViewPager pager;
	private TabPageIndicator tabIndicator;
	private RelativeLayout rl_show_bound_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus delivers messages to onEventMainThread from here until the matching unregister
		// in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Only the first call inflates and wires the view; later calls return the same view, so
		// pager and indicator state carry over.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_shows, container, false);
			initTitle(v);
			initViews(v);
		}

		// A cached view can still be attached to its previous container, and ViewGroup throws when
		// asked to add a child that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		 // This check runs on every resume, so a phone bound on another screen hides the banner on
		 // return; rl_show_bound_phone is already set because onCreateView runs before onResume.
		 checkBoundPhoneStatus();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle(View view) {
		ImageButton ib_menu = (ImageButton) view.findViewById(R.id.ib_menu);
		ib_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpMethod.jumpToSearch(mContext);
			}
		});
		ImageButton ib_user = (ImageButton) view.findViewById(R.id.ib_user);
		ib_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rank screen opens only when validUserInfo returns true for this context.
				if (UserManager.getInstance().validUserInfo(mContext)) {
					JumpMethod.jumpToRank(mContext,
							getString(R.string.st_hmm_text39), 3);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(tabPagerAdapter);
		// With three pages, a limit of 3 keeps every tab fragment alive, so switching tabs does
		// not rebuild their lists.
		pager.setOffscreenPageLimit(3);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		// Starts on position 1, the recommend tab.
		tabIndicator.setCurrentItem(1);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pager positions are compared with SHOW_TYPE_RECOMMEND, which equals the
				// recommend tab's position 1.
				if (arg0 == SHOW_TYPE_RECOMMEND) {
					setTabStyle(true);
				} else {
					setTabStyle(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

			@Override
			public void onTabReselected(int position) {
				StarLog.e("我被点击了哦哦哦哦哦=" + position);
			}

		});
		setTabStyle(true);
		rl_show_bound_phone = (RelativeLayout) view
				.findViewById(R.id.rl_show_bound_phone);
		// The banner is shown and given listeners only when the phone is not verified; otherwise
		// its visibility stays as the layout sets it.
		boolean phone = UserManager.getInstance().verifyPhone();
		if (phone == false) {
			rl_show_bound_phone.setVisibility(View.VISIBLE);
			ImageView iv_show_close = (ImageView) view
					.findViewById(R.id.iv_show_close);
			iv_show_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The hide is not undone later, because checkBoundPhoneStatus only ever sets
					// GONE.
					rl_show_bound_phone.setVisibility(View.GONE);

				}
			});
			rl_show_bound_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpMethod.jumpToBoundPhone(mContext, false);
				}
			});
		}

	}

	private void setTabStyle(boolean select) {
	}

	/**
	 * 验证绑定手机
	 */
	private void checkBoundPhoneStatus() {
		// Only hides the banner; an unverified phone leaves it as it is, whether it is shown or
		// already dismissed.
		boolean phone = UserManager.getInstance().verifyPhone();
		if (phone == true) {
			rl_show_bound_phone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Tags are matched ignoring case. Each switch posts a 200 ms delayed Runnable on a Handler for
	 * the current thread, then runs on the UI thread, and the null check skips the switch if the
	 * fragment has lost its activity meanwhile. The refresh-list tag is matched but does nothing
	 * here.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_show_switch_attention_1".equalsIgnoreCase(actiontag
				.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							switchAttention();
						}
					});
				}
			}, 200);
		} else if ("e_message_show_switch_new_list".equalsIgnoreCase(actiontag
				.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							switchNewList();
						}
					});
				}
			}, 200);
		} else if ("e_message_refresh_show_list".equalsIgnoreCase(actiontag
				.getMessageTag())) {

		} else if ("e_message_show_switch_recommend".equalsIgnoreCase(actiontag
				.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							switchRecommend();
						}
					});
				}
			}, 200);
		}
	}

	public void switchNewList() {
		// Positions must match TabPagerAdapter.getItem: 0 follows, 1 recommend, 2 newest.
		tabIndicator.setCurrentItem(2);
	}

	public void switchAttention() {
		tabIndicator.setCurrentItem(0);
	}

	public void switchRecommend() {
		tabIndicator.setCurrentItem(1);
	}

	/**
	 * 获取热门频道
	 */
	private class LoadColumnEntryTask extends
			AsyncTask<Void, Void, ChipTypeEntry> {
		private ProgressHUD progressHUD;

		@Override
		protected ChipTypeEntry doInBackground(Void... params) {
			return ShowDataUtils.getShowTypeEntry();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);

		}

		@Override
		protected void onPostExecute(ChipTypeEntry result) {
			super.onPostExecute(result);
			// The HUD is dismissed before the result is checked, so it closes on a null or empty
			// result too.
			if (progressHUD != null) {
				progressHUD.dismiss();
			}
			if (result != null && result.list.size() > 0) {
			}
		}

	}

	/**
	 * It is built on the child fragment manager, so the page fragments belong to this fragment.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			FragmentBase fb = null;
			// Any position other than 0 or 1 gets the newest list; position 0 passes
			// SHOW_TYPE_ATTENTION, whose value is 2.
			if (pos == 0) {
				fb = FragmentAttentionList.newInstance(SHOW_TYPE_ATTENTION);
			} else if (pos == 1) {
				fb = FragmentShowlist.newInstance(SHOW_TYPE_RECOMMEND);
			} else {
				fb = FragmentNewList.newInstance();
			}
			return fb;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return SHOW_TYPES[position];
		}

		@Override
		public int getCount() {
			return SHOW_TYPES == null ? 0 : SHOW_TYPES.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so notifyDataSetChanged recreates the
			// pages instead of keeping them.
			return POSITION_NONE;
		}
	}
}
