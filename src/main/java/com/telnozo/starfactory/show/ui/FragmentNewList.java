/*
 * Shows the public live show list under two header views, fetched twenty per page with
 * pull-to-refresh and load-more on reaching the last row. Paged loads go through loadShowEntry,
 * where a per-request requestId lets only the latest reply change the rows and paging flags. A
 * separate path, started by an EventBus message, silently reloads every row already shown in a
 * single request, without the pull header; isRefresh is set for its duration and blocks load-more.
 * The view is inflated once and reused, and the first load starts only when
 * setUserVisibleHint(true) arrives after the view exists.
 */
package com.telnozo.starfactory.show.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.ShowListAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.v1.common.log.StarLog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 直播列表
 */
public class FragmentNewList extends FragmentBase {
	private static final String TAG=FragmentNewList.class.getSimpleName();
	
	private ShowHeadView showHeadView;
	private ShowHeraldView showHeraldView;
	
	private PullToRefreshListView mPullRefreshListView;
	private ShowListAdapter showViewAdapter;
	private List<ShowModelBCS.Model.Entry> showEntries;
	
	private int pageIndex = 0;// ListView页面index
	private int pageSize = 20;// ListView页面大小
	private boolean isLoadMore = false;// 是否正在加载更多
	/**
	 * Set only by the event-driven silent reload and cleared when that request finishes; while
	 * true, load-more is blocked.
	 */
	private boolean isRefresh;//正在刷新中
	private boolean isVisiable = false;// fragment 页面是否可见
	private boolean hasMore = true;// 是否还有更多的数据需要加载
	private int requestId = 0;
	
	private View rootView;
	private LinearLayout ll_show_no_list;

	public static FragmentNewList newInstance() {
		FragmentNewList fragment = new FragmentNewList();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		if (rootView == null) {
			// 初始化
			rootView = inflater.inflate(R.layout.layout_show_list, container,
					false);
			initTitle(rootView);
			initViews(rootView);
		}

		// Detaches the reused rootView from any earlier parent, since Android throws when a view
		// that already has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initTitle(View mRootView) {
	}

	private void initViews(View view) {
		ll_show_no_list=(LinearLayout) view.findViewById(R.id.ll_show_no_list);
		TextView tv_show_go2=(TextView) view.findViewById(R.id.tv_show_go2);
		tv_show_go2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线   
		tv_show_go2.setOnClickListener(listenr);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		// 刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull reloads both header views as well as page 0 of the list.
						if (showHeadView != null) {
							showHeadView.refreshHeader();
						}
						if (showHeraldView != null) {
							showHeraldView.loadData();
						}
						// Clearing isLoadMore makes the reply replace the list instead of being
						// appended.
						isLoadMore = false;
						pageIndex = 0;
						pageSize = 20;
						loadShowEntry();
					}
				});
		// ListView头部
		showHeadView = new ShowHeadView(mContext,1000,getChildFragmentManager());
		mPullRefreshListView.getRefreshableView().addHeaderView(showHeadView.getView());
		showHeraldView = new ShowHeraldView(mContext,0);
		mPullRefreshListView.getRefreshableView().addHeaderView(showHeraldView.getView());
		// ListView数据设置
		mPullRefreshListView.setAdapter(showViewAdapter = new ShowListAdapter(getActivity(),null));

		// 底部加载更多
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// 滑动到最后一行时自动调用
					@Override
					public void onLastItemVisible() {
						// Also checks isRefreshing so that a load-more cannot overlap a pull that
						// is still running.
						if (hasMore && !isLoadMore && !isRefresh
								&& !mPullRefreshListView.isRefreshing()) {
							isLoadMore = true;
							pageSize = 20;
							loadShowEntry();
						}
					}
				});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
	}
			
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisiable = isVisibleToUser;
		Log.d(TAG, "setUserVisibleHint");
		if (rootView != null) {
			if (isVisiable) {
				loadData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void loadData() {
		// setRefreshing(true) shows the pull header and fires the OnRefreshListener, so this runs
		// the same reload as a manual pull, 200 ms later.
		if ((showEntries == null || showEntries.size() == 0) && isVisiable) {
			mPullRefreshListView.postDelayed(new Runnable() {
				public void run() {
					mPullRefreshListView.setRefreshing(true);
				}
			}, 200);
		}
	}
	
	
	
	/**
	 * 下拉刷新或加载更多时加载show list
	 */
	private void loadShowEntry() {
		StarLog.e("pageIndex="+pageIndex);
		// Captured as final; both callbacks compare it with requestId and ignore replies to any
		// request that has been superseded.
		final int id = ++requestId;
		
		ShowDataUtilsVolley.getShowNestList(this.pageIndex,
				this.pageSize, this.mContext, new VolleyRequest.IVolleyResListener() {

					@Override
					public void onSuccess(Object o) {
						if (id != requestId) {
							return;
						}
						ShowModelBCS result = (ShowModelBCS) o;
						// size() >= 0 holds for any list, so an empty list still enters this
						// branch, where the check further down handles it.
						if (result != null && result.retcode == 0&& result.result != null && result.result.list != null&& result.result.list.size() >= 0) {
							showHeadView.showView();
							ll_show_no_list.setVisibility(View.GONE);
							List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
							// A full page of 20 advances pageIndex; any other count clears hasMore
							// and stops load-more.
							if (moEntries.size() == pageSize) {
								pageIndex++;
								hasMore = true;
							} else {
								hasMore = false;
							}
							if (isLoadMore && showEntries != null) {
								showEntries.addAll(moEntries);
								showViewAdapter.setData(showEntries);
							} else {
								showEntries = moEntries;
								showViewAdapter.setData(showEntries);
							}
							// Shows the panel only when the resulting list is empty, so an empty
							// load-more page keeps the rows already shown.
							if (showEntries == null || showEntries.size() == 0) {
								showViewAdapter.setData(null);
								ll_show_no_list.setVisibility(View.VISIBLE);
							}							
						} else {
							// An error code or missing list clears the rows only on a first-page
							// load; during load-more the rows stay.
							if (!isLoadMore) {
								showViewAdapter.setData(null);
								ll_show_no_list.setVisibility(View.VISIBLE);
							}
							hasMore = false;
						}
						// isRefresh is not touched here; only the silent reload clears it.
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
					}

					@Override
					public void onError() {
						if (id != requestId) {
							return;
						}
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
					}
				});
	
	}
	
	/**
	 * 刷新当前页面
	 */
	public void onEventMainThread(EventAction data) {
		if ("e_message_refresh_show_list"
				.equalsIgnoreCase(data.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs only while the page is visible; the reload covers
								// everything already shown in a single request.
								if (isVisiable) {
									isRefresh = true;
									// This local shadows the field, so the request always starts
									// at page 0, and the field pageIndex changes only in the
									// branch below.
									int pageIndex = 0;
									//记录达到80条及以上时，按已加载的整页数设置页码
									int pageSize = showEntries == null ? FragmentNewList.this.pageSize : showEntries.size();
									if (pageSize >= 4 * 20) {
										StarLog.e("当前=pageIndex="+FragmentNewList.this.pageIndex);
										FragmentNewList.this.pageIndex = pageSize / 20;
									}
									refreshShowEntry(pageIndex, pageSize);
								}
							}
						});
					}
				}
			}, 200);
		}
	}


	/**
	 * Replaces the rows wholesale and leaves pageIndex and hasMore alone; it does not use
	 * requestId and does not call onRefreshComplete, since no pull header was shown.
	 */
	private void refreshShowEntry(final int pageIndex,final int pageSize) {
		ShowDataUtilsVolley.getShowNestList( pageIndex, pageSize, this.mContext, new VolleyRequest.IVolleyResListener() {
			
			@Override
			public void onSuccess(Object o) {
				ShowModelBCS result = (ShowModelBCS) o;
				// On a failed reply the current rows stay; isRefresh is cleared in every outcome
				// so load-more can resume.
				if (result != null && result.retcode == 0&& result.result != null && result.result.list != null&& result.result.list.size() >= 0) {
						List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
					    showEntries = moEntries;
						showViewAdapter.setData(showEntries);
						StarLog.e("refreshShowEntry="+showEntries.size());
				}
				isRefresh = false;
			}
			
			@Override
			public void onError() {
				isRefresh = false;
			}
		});

	}

	

	private View.OnClickListener listenr=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_show_go2:
				// The click only posts an EventAction with the switch tag; this fragment changes
				// nothing itself.
				EventBus.getDefault().post(new EventAction(0,"e_message_show_switch_recommend"));
				break;
			default:
				break;
			}
		}
	};

}
