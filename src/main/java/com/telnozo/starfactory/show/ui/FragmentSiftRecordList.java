/*
 * Shows a pull-to-refresh, paged list of show records fetched from the server, with a header view
 * above the rows and an empty-state layout when a refresh returns nothing. Pulling down asks for
 * page zero and replaces the rows, while reaching the last item asks for the next page and appends
 * it. Both paths go through loadShowhHeraldTask, and a counter makes sure only the newest
 * request's reply is applied. The first load starts only once the view exists and the fragment is
 * visible, and only while no rows are held.
 */
package com.telnozo.starfactory.show.ui;

import android.os.Bundle;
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
import com.telnozo.starfactory.show.adapter.ShowRecordViewAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;

import java.util.List;

public class FragmentSiftRecordList extends FragmentBase {
	private View v;
	private PullToRefreshListView lv_herald_list;
	private ShowRecordViewAdapter showViewAdapter;
	/**
	 * pageIndex is the next page to request. It only advances when a full page comes back.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private boolean isLoadMore = false;// 是否正在加载更多
	private boolean hasMore = true;// 是否有更多的数据
	private boolean isVisiable = false;
	private LinearLayout ll_record_video_null;
	private ShowHeadView showHeadView;
	private List<ShowModelBCS.Model.Entry> list;
	/**
	 * requestId is bumped for each request. Replies whose captured id no longer matches are
	 * dropped, so a late page cannot overwrite a newer refresh.
	 */
	private int requestId = 0;

	public static FragmentSiftRecordList newInstance() {
		FragmentSiftRecordList fragment = new FragmentSiftRecordList();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and wired up once, then reused on later calls.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_show_record_list, container, false);
			initView();
		}
		// 引用结束需要将其从父控件中删除
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isVisiable) {
			loadData();
		}
	}

	private void initView() {
		ll_record_video_null = (LinearLayout) v.findViewById(R.id.ll_record_video_null);
		lv_herald_list = (PullToRefreshListView) v.findViewById(R.id.listview);
		showHeadView = new ShowHeadView(mContext, 4100, getChildFragmentManager());
		lv_herald_list.getRefreshableView().addHeaderView(showHeadView.getView());
		lv_herald_list.setAdapter(showViewAdapter = new ShowRecordViewAdapter(getActivity(), null));
		lv_herald_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (showHeadView != null) {
					showHeadView.refreshHeader();
				}
				pageIndex = 0;
				hasMore = true;
				isLoadMore = false;// reset
				// 拉动刷新
				loadShowhHeraldTask();

			}
		});
		lv_herald_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// These guards allow one load-more at a time and none while a pull refresh is
				// running.
				if (hasMore && !isLoadMore && !lv_herald_list.isRefreshing()) {
					isLoadMore = true;
					loadShowhHeraldTask();
				}

			}
		});

	}

	/** 加载数据 **/
	private void loadData() {
		if (list == null || list.size() <= 0) {
			// Setting the list to refreshing shows the indicator and triggers onRefresh, which
			// loads page zero after a 200 ms delay.
			lv_herald_list.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv_herald_list.setRefreshing(true);
				}
			}, 200);
		}

	}

	/**
	 * 从服务器上分页获取节目记录列表
	 * 
	 */
	private void loadShowhHeraldTask() {
		final int id = ++requestId;
		ShowDataUtilsVolley.getShowRecordList(pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

			@Override
			public void onSuccess(ShowModelBCS obj) {
				if (id != requestId) {
					return;
				}
				if (obj != null && obj.retcode == 0 && obj.result != null && obj.result.list != null && obj.result.list.size() > 0) {
					ll_record_video_null.setVisibility(View.GONE);
					List<ShowModelBCS.Model.Entry> moEntries = obj.result.list;
					// With pageSize 10, a reply of 10 rows moves pageIndex from 0 to 1 and keeps
					// paging on. A reply of 7 rows ends paging.
					if (moEntries.size() == pageSize) {
						pageIndex++;
						hasMore = true;
					} else {
						hasMore = false;
					}
					// Rows are appended only during a load-more that already holds rows. Otherwise
					// the reply becomes the whole list.
					if (isLoadMore && list != null) {// 加载更多
						list.addAll(moEntries);
						showViewAdapter.setData(list);
					} else {// 刷新
						list = moEntries;
						showViewAdapter.setData(moEntries);
					}
				} else {
					// An empty or failed reply during load-more keeps the current rows and only
					// stops paging.
					if (!isLoadMore) {
						// 默认无数据
						showViewAdapter.setData(null);// 防止没数据，但列表中依然有数据
						ll_record_video_null.setVisibility(View.VISIBLE);
					}
					hasMore = false;
				}
				lv_herald_list.onRefreshComplete();
				// isLoadMore is cleared after every applied reply or error, which re-enables the
				// last-item trigger.
				isLoadMore = false;

			}

			@Override
			public void onError() {
				if (id != requestId) {
					return;
				}
				lv_herald_list.onRefreshComplete();
				isLoadMore = false;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility flag is stored so that onResume can also start the first load.
		isVisiable = isVisibleToUser;
		if (v != null && isVisiable) {
			loadData();
		}
	}

}
