/*
 * Shows notices a page at a time in a pull-to-refresh list, fetched through
 * UserUtilVolley.getNotice. Pulling down resets to page 0 and replaces the list. Reaching the last
 * item appends the next page, but only while hasMore is true and no request is running. onResume
 * loads only when nothing is held yet. Each request keeps its own sequence number, so only the
 * newest response updates the shared paging flags.
 */
package com.telnozo.starfactory.show.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.ShowHeraldAdapter;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import java.util.List;

/**
 * 公告列表
 */
public class ActivityHerald extends SwipeBackActivityBase {

	/** 当前第几页 0开始 */
	private int pageIndex = 0;
	/** 每页几条 */
	private int pageSize = 50;
	/** 是否加载更多 */
	private boolean isLoadMore = false;
	/**
	 * Cleared when a page brings back fewer than pageSize items, or an empty or failed result; it
	 * gates the last-item load.
	 */
	private boolean hasMore = true;
	/** 是否正在请求 */
	private boolean isLoading = false;
	/**
	 * Raised on each loadData call; a callback whose captured id no longer matches returns early,
	 * so a stale page cannot overwrite a newer refresh.
	 */
	private int requestId = 0;

	private List<ShowhHeraldModel.ShowhHeraldBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_show_herald_list);

		initTitle();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when empty, so coming back to this screen keeps the pages already loaded.
		if (list == null || list.size() <= 0) {
			hasMore = true;
			loadData();
		}
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text45));

	}

	private PullToRefreshListView lv_herald_list;
	private ShowHeraldAdapter showHeraldAdapter;

	private void initView() {
		lv_herald_list = (PullToRefreshListView) findViewById(R.id.lv_herald_list);
		showHeraldAdapter = new ShowHeraldAdapter(this);
		lv_herald_list.setAdapter(showHeraldAdapter);
		lv_herald_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after two full pages pageIndex is 2; refresh sets it to 0 and clears
				// isLoadMore, so the response replaces the list instead of appending.
				pageIndex = 0;
				hasMore = true;
				isLoadMore = false;
				loadData();
			}
		});
		lv_herald_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The isLoading check stops repeated last-item callbacks from requesting the same
				// page twice.
				if (hasMore && !isLoading) {
					isLoadMore = true;
					loadData();
				}
			}
		});
	}

	/**
	 * volley联网
	 */
	private void loadData() {
		isLoading = true;
		final int id = ++requestId;
		UserUtilVolley.getNotice(pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<ShowhHeraldModel>() {
			@Override
			public void onSuccess(ShowhHeraldModel result) {
				if (id != requestId) {
					return;
				}
				if (result != null && result.retcode == 0 && result.result != null && result.result.list != null
						&& result.result.list.size() > 0) {
					List<ShowhHeraldModel.ShowhHeraldBean> moEntries = result.result.list;
					// With pageSize 50, a reply of 50 items moves to the next page; a reply of 37
					// marks the end and leaves pageIndex as it was.
					if (moEntries.size() == pageSize) {
						pageIndex++;
						hasMore = true;
					} else {
						hasMore = false;
					}
					// A load-more with no list yet is handled as a fresh load.
					if (isLoadMore && list != null) {
						list.addAll(moEntries);
						showHeraldAdapter.addBottom(moEntries, false);
					} else {
						list = moEntries;
						showHeraldAdapter.addBottom(moEntries, true);
					}
				} else {
					hasMore = false;
				}

				lv_herald_list.onRefreshComplete();
				isLoadMore = false;
				isLoading = false;
			}

			@Override
			public void onError() {
				// pageIndex and hasMore stay unchanged on error, so the same page is asked for
				// again next time.
				if (id != requestId) {
					return;
				}
				lv_herald_list.onRefreshComplete();
				isLoadMore = false;
				isLoading = false;
			}
		});
	}
}
