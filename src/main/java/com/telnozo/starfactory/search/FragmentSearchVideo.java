/*
 * Shows a keyword search over live and recorded videos as a paged, pull-to-refresh list.
 * setKeyWords stores the keyword and asks for page 0. Pull-to-refresh also restarts at page 0, and
 * reaching the last visible item asks for the next page while hasMore holds and no load-more is
 * pending. Each request takes a serial number, and only the reply to the latest one is applied, so
 * an older keyword's late reply cannot overwrite newer results. Applied pages replace or extend
 * showEntries, which goes to SearchContentVideoAdapter, and clear() then ends the refresh
 * indicator and resets the load-more flag.
 */
package com.telnozo.starfactory.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.ISearchNumberListener;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import java.util.List;

public class FragmentSearchVideo extends FragmentBase {
	private static final String TAG = FragmentSearchVideo.class.getSimpleName();
	/**
	 * Root view inflated once and kept across onCreateView calls, so the list and its adapter
	 * survive the view being rebuilt.
	 */
	private View v;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_search_no_content;
	private SearchContentVideoAdapter searchContentVideoAdapter;
	/**
	 * On a first page this is the server's list object itself; later pages are appended to that
	 * same list.
	 */
	private List<ShowModelBCS.Model.Entry> showEntries;
	private String keyWords;
	/**
	 * Next page to request; it advances only when a full page arrives.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * True while a next-page request is pending; it chooses append over replace and blocks a
	 * second load-more.
	 */
	private boolean isLoadMore = false;
	private boolean hasMore = true;//列表是否有更多数据
	private boolean isVisiable = false;
	/**
	 * Raised by one for every request sent; a reply whose captured serial no longer matches is
	 * dropped.
	 */
	private int requestSerial = 0;
	private ISearchNumberListener iSearchNumberListener;

	/**
	 * The listener is held only in a field, not in the arguments Bundle, so a fragment recreated
	 * by the system has it null and onCreate falls back to the host activity.
	 */
	public static FragmentSearchVideo newInstance(ISearchNumberListener iSearchNumberListener) {
		FragmentSearchVideo fragment = new FragmentSearchVideo();
		fragment.iSearchNumberListener = iSearchNumberListener;
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (iSearchNumberListener == null && getActivity() instanceof ISearchNumberListener) {
			iSearchNumberListener = (ISearchNumberListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Inflate and wire the views only on the first call; later calls reuse v.
		if(v ==null){
			v = inflater.inflate(R.layout.layout_search_video, container, false);
			initTitle(v);
			initViews(v);
		}
		// A kept view may still be attached to the previous container, and Android throws if a
		// view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initTitle(View v) {
	}
	private void initViews(View v) {
		tv_search_no_content = (TextView) v.findViewById(R.id.tv_search_no_content);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
		//刷新监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh starts again from the first page. isLoadMore is reset, so the
				// result replaces the list.
				pageIndex = 0;
				isLoadMore = false;
				loadSearchEntryTask(keyWords);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Both checks together allow at most one pending next-page request and none after
				// a short page.
				if (hasMore && !isLoadMore) {
					isLoadMore = true;
					loadSearchEntryTask(keyWords);
				}
			}
		});
		// A null list gives the adapter a count of 0, so the list starts empty.
		searchContentVideoAdapter = new SearchContentVideoAdapter(mContext,null);
		mPullRefreshListView.setAdapter(searchContentVideoAdapter);
	}
	private void loadSearchEntryTask(final String keyWords){
		// No request is sent and no state changes for a null or empty keyword.
		if (TextUtils.isEmpty(keyWords)){
			return;
		}
		// Captured by the callbacks to tell whether this is still the newest request.
		final int serial = ++requestSerial;
		UserUtilVolley.getRecordOrLiveSearchList(keyWords,pageIndex,pageSize,mContext,  new VolleyRequest.IVolleyResListener<ShowModelBCS>() {
			@Override
			public void onSuccess(ShowModelBCS result) {
				// Results are applied only when checkActivityIsFinish() returns true and no newer
				// request has been sent.
				if (checkActivityIsFinish() && serial == requestSerial) {
					if (result != null && result.result != null && result.result.list != null && result.result.list.size() > 0) {
						List<ShowModelBCS.Model.Entry> list = result.result.list;
						if (iSearchNumberListener != null){
							iSearchNumberListener.searchNumber(1,result.result.totalCount);
						}

						tv_search_no_content.setVisibility(View.GONE);
						//如果数据size == pageSize，设置页码pageIndex+1
						if (list.size() == pageSize) {
							pageIndex++;
							hasMore = true;
						}
						//否则，说明没有更多数据了
						else {
							hasMore = false;

						}
						if (isLoadMore) {
							showEntries.addAll(list);
						}
						//不是加载更多直接赋值
						else {
							showEntries = list;
						}
						searchContentVideoAdapter.setKeywords(keyWords);
						searchContentVideoAdapter.setData(showEntries);

					} else {
						// An empty reply to a first-page request shows the no-content text and
						// empties the adapter; during load-more the rows already shown stay.
						if (!isLoadMore) {
							tv_search_no_content.setVisibility(View.VISIBLE);
							searchContentVideoAdapter.setData(null);
							if (iSearchNumberListener != null){
								iSearchNumberListener.searchNumber(1,0);
							}

						}
						hasMore = false;

					}
					clear();
				}
			}

			@Override
			public void onError() {
				// Only the newest request's failure is handled; it empties the list and reports a
				// count of 0, even during load-more.
				if (serial != requestSerial) {
					return;
				}
				tv_search_no_content.setVisibility(View.VISIBLE);
				searchContentVideoAdapter.setData(null);
				clear();

				if (iSearchNumberListener != null){
					iSearchNumberListener.searchNumber(1,0);
				}
			}
		});
	}
	/**
	 * Called after each applied reply so the refresh indicator stops and load-more can fire again.
	 */
	private void clear() {
		mPullRefreshListView.onRefreshComplete();
		isLoadMore =false;
	}
	private void loadData(){
		pageIndex = 0;
		isLoadMore = false;
		loadSearchEntryTask(keyWords);
	}


	/**
	 * Starts a fresh search from page 0; the new serial makes any reply still in flight stale.
	 */
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
		loadData();
	}


}
