/*
 * Shows one paged list of show entries in a pull-to-refresh list with a header module and, for the
 * recommend type only, an empty-list hint whose link posts the event that makes FragmentShow
 * select the recommend tab. A pull refresh loads page 0 and replaces the list; reaching the last
 * row appends the next page while hasMore holds and no other load or refresh is running. When the
 * fragment is visible with an empty list, loading starts by triggering the pull-refresh state,
 * which fires onRefresh. A refresh-list event reloads every loaded row in one request whose size
 * is their count.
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
import com.telnozo.starfactory.show.adapter.ShowViewAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.v1.common.log.StarLog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 
 * description:秀列表
 * 
 */

public class FragmentShowlist extends FragmentBase {
	private static final String TAG = FragmentShowlist.class.getSimpleName();

	public static FragmentShowlist newInstance(int showPosition) {
		FragmentShowlist f = new FragmentShowlist();
		// Stored in a field and in the arguments, and passed to the list request as the type.
		// Callers pass a FragmentShow SHOW_TYPE_* value.
		f.showPosition = showPosition;
		Bundle args = new Bundle();
		args.putInt("showPosition", showPosition);
		f.setArguments(args);
		return f;
	}

	private View v;
	/**
	 * 头部模块
	 */
	private ShowHeadView showHeadView;
	/**
	 * 秀列表数据处理适配器
	 */
	private ShowViewAdapter showViewAdapterNomal;
	private LinearLayout ll_show_no_list;
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 秀列表
	 */
	private List<ShowModelBCS.Model.Entry> showEntries;
	 private int showPosition;
	/**
	 * The next page to request; it advances only when a page comes back full.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * True while an append is in flight; onSuccess then adds to showEntries instead of replacing
	 * it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Mirrors the last setUserVisibleHint value and gates loading and event refreshes.
	 */
	private boolean isVisiable = false;
	private boolean hasMore = true;// 是否有更多
	/**
	 * Incremented by each loadShowEntryTask call; a response whose captured id no longer matches
	 * is dropped, so only the latest load changes the list and flags.
	 */
	private int requestId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The argument wins over the field, so an instance recreated by the pager after state
			// restore keeps its type; the field value is only the default.
			showPosition = getArguments().getInt("showPosition", showPosition);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		if (v == null) {
			v = inflater.inflate(R.layout.layout_show_list, container, false);
			initTitle(v);
			initViews(v);
		}

		// Detaches the cached view from any earlier parent so it can be added to the new
		// container.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle(View view) {

	}

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		ll_show_no_list = (LinearLayout) view
				.findViewById(R.id.ll_show_no_list);
		TextView tv_show_go2 = (TextView) view.findViewById(R.id.tv_show_go2);
		tv_show_go2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_show_go2.setOnClickListener(listenr);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (showHeadView != null) {
					showHeadView.refreshHeader();
				}
				// A pull refresh restarts at page 0. isLoadMore is cleared, so the result
				// replaces the list.
				pageIndex = 0;
				isLoadMore = false;
				loadShowEntryTask();
			}
		});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// An append needs a loaded list to add to and no running load, event
						// refresh or pull refresh, so two requests never append the same page.
						if (hasMore && !isLoadMore && !isRefresh && showEntries != null
								&& !mPullRefreshListView.isRefreshing()) {
							isLoadMore = true;
							loadShowEntryTask();
						}
					}
				});
		int TTAG = 1100;
		showHeadView = new ShowHeadView(mContext, TTAG, getChildFragmentManager());
		mPullRefreshListView.getRefreshableView().addHeaderView(
				showHeadView.getView());
		// The adapter starts with no data until the first load returns.
		mPullRefreshListView
				.setAdapter(showViewAdapterNomal = new ShowViewAdapter(
						getActivity(), null,showPosition));

	}

	private View.OnClickListener listenr =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_show_go2:
				    EventBus.getDefault().post(new EventAction(0,"e_message_show_switch_recommend"));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		if (isVisiable) {
			loadData();
		}
	}

	/**
	 * 获取秀列表数据
	 */

	private void loadShowEntryTask() {
		// The id is captured per call so the callbacks can tell whether a newer load has started
		// since.
		final int id = ++requestId;
		ShowDataUtilsVolley.getShowList(showPosition, pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

			@Override
			public void onSuccess(ShowModelBCS result) {
				if (id != requestId) {
					return;
				}
				if (result != null && result.retcode == 0
						&& result.result != null
						&& result.result.list != null
						&& result.result.list.size() >= 0) {
					// A full page means more may follow. E.g. with pageSize 20, 20 rows on page 0
					// move pageIndex to 1 and keep hasMore true; 7 rows leave pageIndex at 0 and
					// set hasMore false.
					if (result.result.list.size() == pageSize) {
						pageIndex++;
						hasMore = true;
					} else {
						hasMore = false;
					}
					// The hint is hidden first and shown again below only when a replacing load
					// comes back empty.
					setNoDataHint(true);
					showHeadView.showView();
					List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
					if (isLoadMore) {
						// 刷新秀列表
						showEntries.addAll(moEntries);
						showViewAdapterNomal.setData(showEntries);
					} else {
						// 初始化秀列表

						showEntries = moEntries;
						showViewAdapterNomal.setData(showEntries);
						if (showEntries == null
								|| showEntries.size() == 0) {
							showViewAdapterNomal.setData(null);
							setNoDataHint(false);
						}

					}

				} else {
					// On a failed or malformed response, an append keeps the rows already loaded,
					// while a first load or pull refresh clears them and shows the hint; either
					// way appends stop until a later full page sets hasMore again.
					if (!isLoadMore) {
						showViewAdapterNomal.setData(null);
						setNoDataHint(false);
					}
					hasMore = false;
				}
				// Both outcomes end the refresh animation and clear isLoadMore, so the next
				// last-row event may load again.
				mPullRefreshListView.onRefreshComplete();
				isLoadMore = false;
			}

			@Override
			public void onError() {
				// A stale error is ignored as well, leaving the newer request's state alone.
				if (id != requestId) {
					return;
				}
				mPullRefreshListView.onRefreshComplete();
				isLoadMore = false;
			}
		});
	}
	/**
	 * 设置你点点浮层
	 */
	private void setNoDataHint(boolean isData) {
		// Only the recommend list uses the hint; other types never touch ll_show_no_list.
		if(showPosition==FragmentShow.SHOW_TYPE_RECOMMEND){
			if(isData==false){
				ll_show_no_list.setVisibility(View.VISIBLE);
			}else{
				ll_show_no_list.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisiable = isVisibleToUser;
		Log.d(TAG, "setUserVisibleHint");
		// Before onCreateView, v is null and the call only records visibility; onResume then loads
		// if the fragment is visible.
		if (v != null) {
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

	public void onEventMainThread(final EventAction actiontag) {
		if ("e_message_refresh_show_list".equalsIgnoreCase(actiontag
				.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (isVisiable) {
									isRefresh = true;
									// A list not loaded yet counts as one page, so entryCount
									// becomes 20.
									int entryCount = (showEntries == null ? pageSize
											: showEntries.size());
								// pageSize/每页数值
									if(entryCount>=80){
										StarLog.e("当前=pageIndex="+pageIndex);
										// From 80 loaded rows on, the next load-more requests the
										// page after the loaded rows.
										pageIndex=entryCount/pageSize;
									}
									// Reloads the loaded rows as page 0 of size entryCount, e.g.
									// 45 rows give one request for 45 rows; isRefresh holds off
									// appends until it returns.
									refreshShowEntry(0, entryCount);
								}

							}
						});
					}
				}
			}, 200);

		}
	}

	private void loadData() {
		// Only an empty or unloaded list triggers a load; setRefreshing(true) runs 200 ms later on
		// the list view's queue and shows the refresh header, which calls onRefresh.
		if (showEntries == null || showEntries.size() == 0) {
			if (isVisiable) {
				mPullRefreshListView.postDelayed(new Runnable() {
					public void run() {
						mPullRefreshListView.setRefreshing(true);

					}
				}, 200);

			}
		}
	}

	/**
	 * 刷新列表数据
	 */
	private boolean isRefresh = false;

	/**
	 * These parameters shadow the fields of the same name, so the paging fields are not changed by
	 * this request.
	 */
	private void refreshShowEntry(int pageIndex, int pageSize) {
		ShowDataUtilsVolley.getShowList(showPosition, pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

			@Override
			public void onSuccess(ShowModelBCS result) {
				if (result != null && result.retcode == 0
						&& result.result != null
						&& result.result.list != null
						&& result.result.list.size() >= 0) {
					List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
					// The response replaces showEntries; hasMore, requestId and the hint are not
					// updated here.
					showEntries = moEntries;
					showViewAdapterNomal.setData(moEntries);
					StarLog.e("refreshShowEntry=" + showEntries.size());
				}
				// Cleared on success and on error, so appends are unblocked after either outcome.
				isRefresh = false;
				
			}

			@Override
			public void onError() {
				isRefresh = false;
			}
		});
	}
}
