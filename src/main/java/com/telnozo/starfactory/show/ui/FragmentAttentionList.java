/*
 * Shows the signed-in user's followed live shows in a pull-to-refresh list under a header view,
 * fetched twenty per page. A pull, or an EventBus message with the matching tag, resets to page 0
 * and fetches again. Reaching the last row fetches the next page when the last reply was a full
 * page and no other load is running. Each request takes a new requestId, and its callback drops
 * the reply if a newer request has started since, so only the latest reply updates the rows, the
 * paging flags and the empty-state panel.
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
import com.telnozo.starfactory.show.adapter.ShowAttentionViewAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 直播列表-关注
 */
public class FragmentAttentionList extends FragmentBase {
	private static final String TAG=FragmentAttentionList.class.getSimpleName();

	private ShowHeadView showHeadView;


	private PullToRefreshListView mPullRefreshListView;
	private ShowAttentionViewAdapter showViewAdapterNomal;
	private List<ShowModelBCS.Model.Entry> showEntries;
	
	private int pageIndex = 0;// ListView页面index
	private int pageSize = 20;// ListView页面大小
	private boolean isLoadMore = false;// 是否正在加载更多
	private boolean isRefresh;// 是否下拉刷新中
	private boolean isVisiable = false;// fragment 页面是否可见
	private int showPosition;// 从哪里传过来的

	private boolean hasMore = true;// 是否还有更多的数据需要加载
	/**
	 * Bumped once per request; each callback compares its captured copy with this field to tell
	 * whether it is still the latest request.
	 */
	private int requestId = 0;
	private View rootView;
	private LinearLayout ll_show_no_attention;
	
	public static FragmentAttentionList newInstance(int showPosition) {
		FragmentAttentionList fragment = new FragmentAttentionList();
		fragment.showPosition=showPosition;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The inflated view is kept in a field, so setup and the first load run only once per
		// fragment instance.
		if (rootView == null) {
			// 初始化
			rootView = inflater.inflate(R.layout.layout_show_list_attention,container, false);
			initTitle(rootView);
			initViews(rootView);
			loadData();
		}

		// A reused rootView may still be attached to the container from an earlier onCreateView,
		// and Android throws if a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initTitle(View mRootView) {
	}

	private void initViews(View view) {
		ll_show_no_attention=(LinearLayout) view.findViewById(R.id.ll_show_no_attention);
		TextView tv_show_go=(TextView) view.findViewById(R.id.tv_show_go);
		tv_show_go.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线   
		tv_show_go.setOnClickListener(listenr);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// 刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		// 底部加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// 滑动到最后一行时自动调用
					@Override
					public void onLastItemVisible() {
						// No load-more while another load-more or a refresh is in flight, or after
						// a short page has cleared hasMore.
						if (hasMore && !isLoadMore && !isRefresh) {
							isLoadMore = true;
							loadShowEntryTask();
						}
					}
				});
		// ListView头部
		showViewAdapterNomal = new ShowAttentionViewAdapter(getActivity());

		showHeadView = new ShowHeadView(mContext,1200,getChildFragmentManager());
		mPullRefreshListView.getRefreshableView().addHeaderView(showHeadView.getView());

		// ListView数据设置
		mPullRefreshListView.setAdapter(showViewAdapterNomal);
	}

	/**
	 * Resets to page 0 and clears isLoadMore so that the reply replaces the list instead of being
	 * appended to it.
	 */
	private void refresh() {
		if (showHeadView != null) {
			showHeadView.refreshHeader();
		}
		pageIndex = 0;
		isLoadMore = false;
		isRefresh = true;
		loadShowEntryTask();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
	}
	
	
	/**
	 * 后台线程请求网络，加载直播列表数据
	 */
	private void loadShowEntryTask() {
		// Captured as final so the callbacks can compare it with requestId when the reply arrives.
		final int id = ++requestId;
		ShowDataUtilsVolley.getMyAttentionRecordList(
				String.valueOf(UserManager.getInstance().getUserId()),
				pageIndex, pageSize, this.mContext,
				new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

					@Override
					public void onSuccess(ShowModelBCS result) {
						if (id != requestId) {
							return;
						}
						// Only a non-empty list counts as data; an error code, a null body or an
						// empty list all go to noData.
						if (result != null && result.retcode == 0&& result.result != null && result.result.list != null&& result.result.list.size() > 0) {
							ll_show_no_attention.setVisibility(View.GONE);
							showHeadView.showView();
							// A full page (20 rows of 20) moves pageIndex forward and allows more;
							// a short page, say 13 rows, stops further load-more until the next
							// refresh.
							if (result.result.list.size() == pageSize) {
								pageIndex++;
								hasMore = true;
							} else {
								hasMore = false;
							}
							List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
							if (isLoadMore && showEntries != null) {
								showEntries.addAll(moEntries);
							} else {
								showEntries = moEntries;
							}
							// The adapter receives the whole accumulated list each time, not just
							// the new page.
							showViewAdapterNomal.addData(showEntries);
						} else {
							// "更多"按钮不加载
							noData();
							hasMore = false;
						}
						// Runs on both branches so the pull header stops spinning and both flags
						// clear, allowing the next load.
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
						isRefresh = false;
					}

					@Override
					public void onError() {
						if (id != requestId) {
							return;
						}
						// pageIndex is not advanced on failure, so the next attempt asks for the
						// same page again.
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
						isRefresh = false;
					}
				});
   	}

		private void noData(){
		   	// An empty reply during load-more keeps the rows already shown; only an empty first
		   	// page clears them and shows the panel.
		   	if(!isLoadMore){
	    		showViewAdapterNomal.clearData();
	    		ll_show_no_attention.setVisibility(View.VISIBLE);
	    	}
	    }
			
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisiable = isVisibleToUser;
		Log.d(TAG, "setUserVisibleHint");
		// The hint can arrive before onCreateView, when the views do not exist yet; in that case
		// the loadData call inside onCreateView covers the first load.
		if (rootView != null) {
			if (isVisiable) {
				loadData();
			}
		}
	}

	private void loadData() {
		// Auto-refresh only when nothing is loaded and the page is visible; setRefreshing(true)
		// shows the pull header and fires the OnRefreshListener, which calls refresh().
		if ((showEntries == null || showEntries.size() == 0) && isVisiable) {
			mPullRefreshListView.postDelayed(new Runnable() {
				public void run() {
					mPullRefreshListView.setRefreshing(true);
				}
			}, 200);
		}
	}

	/**
	 * EventBus delivers onEventMainThread on the main thread; the tag is matched ignoring case,
	 * and the refresh is skipped if the fragment is detached when the 200 ms delay ends.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_show_list_attention"
				.equalsIgnoreCase(actiontag.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						refresh();
	
					}
				}
			}, 200);
		}
	}

	private View.OnClickListener listenr=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_show_go:
				// The click only posts an EventAction with the switch tag; this fragment changes
				// nothing itself.
				EventBus.getDefault().post(new EventAction(0,"e_message_show_switch_new_list"));
				break;
			default:
				break;
			}
		}
	};

	
}
