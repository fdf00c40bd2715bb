/*
 * Shows recorded shows in a pull-to-refresh list under a header view, fetched ten per page. A pull
 * resets to page 0 and restores hasMore; reaching the last row fetches the next page unless a load
 * is running or the last page was short. Each request takes a new requestId, and replies to
 * superseded requests are dropped, so only the latest reply updates the rows, the paging flags and
 * the empty-state panel. Automatic loading starts only when setUserVisibleHint(true) arrives after
 * the view exists; otherwise the list waits for a pull.
 */
package com.telnozo.starfactory.show.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.ShowListAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;

import java.util.List;

public class FragmentRecordList extends FragmentBase {

	private ShowHeadView showHeadView;// 头部广告栏
	private PullToRefreshListView lv_herald_list;// 下拉刷新listView
	private LinearLayout ll_record_video_null;// 数据为空时显示
	private ShowListAdapter showViewAdapter;
	private List<ShowModelBCS.Model.Entry> list;
	private int requestId = 0;

	private int pageIndex = 0;
	/**
	 * A reply of exactly 10 rows counts as a full page and allows another load-more.
	 */
	private int pageSize = 10;

	private boolean isLoadMore = false;// 是否正在加载更多
	
	private boolean hasMore = true;// 是否还有更多的数据需要加载
	private boolean isVisiable = false;// fragment 页面是否可见

	public static FragmentRecordList newInstance(String content) {
		FragmentRecordList fragment = new FragmentRecordList();
		return fragment;
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_show_record_list, container, false);
			initView();
		}
		// Detaches the reused rootView from any earlier parent, since Android throws when a view
		// that already has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		ll_record_video_null = (LinearLayout) rootView.findViewById(R.id.ll_record_video_null);
		lv_herald_list = (PullToRefreshListView) rootView.findViewById(R.id.listview);

		showHeadView = new ShowHeadView(mContext, 4000, getChildFragmentManager());
		lv_herald_list.getRefreshableView().addHeaderView(showHeadView.getView());

		lv_herald_list.setAdapter(showViewAdapter = new ShowListAdapter(getActivity(), null));

		// 下拉刷新
		lv_herald_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (showHeadView != null) {showHeadView.refreshHeader();}
						pageIndex = 0;
						// hasMore is restored so that load-more works again after an earlier short
						// page.
						hasMore = true;
						isLoadMore = false;
						loadShowhHeraldTask();
					}
				});
		// 底部加载更多
		lv_herald_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// 滑动到最后一行时自动调用
					@Override
					public void onLastItemVisible() {
						Log.e(getTag(), "上拉加载更多中");
						// Skips load-more while one is already running, after a short page, or
						// during a pull.
						if (hasMore && !isLoadMore && !lv_herald_list.isRefreshing()) {
							Log.e(getTag(), "上拉加载更多中-开始加载" + pageIndex);
							isLoadMore = true;
							loadShowhHeraldTask();
						}
					}
				});
	}

	private void loadData() {
		// setRefreshing(true) fires the OnRefreshListener, so this starts the same page-0 reload
		// as a manual pull, 200 ms later.
		if ((list == null || list.size() <= 0) && isVisiable) {
			lv_herald_list.postDelayed(new Runnable() {
				public void run() {
					lv_herald_list.setRefreshing(true);
				}
			}, 200);
		}
	}
	
	/**
	 * 后台线程请求网络，加载录播列表数据
	 */
	private void loadShowhHeraldTask() {
		// Captured as final; each callback compares it with requestId and ignores replies to any
		// request that has been superseded.
		final int id = ++requestId;
		ShowDataUtilsVolley.getShowRecordList(null,pageIndex, pageSize, this.mContext,
				new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

					@Override
					public void onSuccess(ShowModelBCS result) {
						if (id != requestId) {
							return;
						}
						// Only a non-empty list counts as data; an error code, a null body or an
						// empty list go to the else branch.
						if (result != null && result.retcode == 0&& result.result != null && result.result.list != null&& result.result.list.size() > 0) {
							ll_record_video_null.setVisibility(View.GONE);
							List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
							// For example, 10 rows move pageIndex forward, while 7 rows clear
							// hasMore so scrolling to the end asks for nothing more.
							if (moEntries.size() == pageSize) {
								pageIndex++;
								hasMore = true;
							} else {
								// "更多"按钮不加载
								hasMore = false;
							}
							if (isLoadMore && list != null) {
								list.addAll(moEntries);
								showViewAdapter.setData(list);
							} else {
								list = moEntries;
								showViewAdapter.setData(list);
							}
						} else {
							// An empty first page clears the rows and shows the panel; an empty
							// load-more page keeps the rows already shown.
							if (!isLoadMore) {
								showViewAdapter.setData(null);
								ll_record_video_null.setVisibility(View.VISIBLE);
							}
							hasMore = false;
						}
						lv_herald_list.onRefreshComplete();
						isLoadMore = false;
					}

					@Override
					public void onError() {
						if (id != requestId) {
							return;
						}
						// pageIndex is not advanced on failure, so the next attempt asks for the
						// same page.
						lv_herald_list.onRefreshComplete();
						isLoadMore = false;
					}
				});
	}

	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisiable = isVisibleToUser;
		// The hint can arrive before onCreateView, when the list view does not exist yet, so
		// loading waits until rootView is set.
		if (rootView != null) {
			if (isVisiable) {
				loadData();
			}
		}
	}
	
	
}
