/*
 * Lists the logged-in user's movie tickets for one status (unused, used, shared or expired, from
 * the "Status" argument) in a paged pull-to-refresh list. Each onResume, pull-down or
 * shareCancelRefresh resets pageIndex to 0 and calls loadMovie. loadMovie requests a page through
 * UserUtilVolley only when a logged-in user with an id exists. The response handler shares
 * pageIndex, totalCount, isLoadMore and moList with the pull-up listener, which asks for another
 * page only while fewer than totalCount tickets are held. For the unused status each new total is
 * also reported through OnMovieTotalCountLoadEnd.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.OnMovieTotalCountLoadEnd;
import com.telnozo.starfactory.user.adapter.MovieListAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.MovieListModel;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的电影票列表
 */
public class FragmentMyMovieList extends FragmentBase implements ActivityMovieTicket.OnShareCanceRefreshlListener {
	private View v;
	private PullToRefreshListView lv_movie_list;
	private List<MovieListModel.Entry> moList;
	private MovieListAdapter movieListAdapter;

	private OnMovieTotalCountLoadEnd onMovieTotalCountLoadEnd;

	private int pageIndex = 0;
	private int pageSize = 50;
	private int totalCount;
	/**
	 * Sent to the server as a string and given to MovieListAdapter; it stays STATUS_UNUSED when
	 * there are no arguments or no "Status" key.
	 */
	private int status;

	private boolean isLoadMore = false;

	/**
	 * 0为未使用 1为已使用 2为已分享 -1为已过期
	 */
	public static final int STATUS_UNUSED = 0;
	public static final int STATUS_USE = 1;
	public static final int STATUS_SHARE = 2;
	public static final int STATUS_PAST = -1;

	public static FragmentMyMovieList newInstance() {
		FragmentMyMovieList myTicket = new FragmentMyMovieList();
		return myTicket;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 0 each time the fragment resumes.
		pageIndex = 0;
		loadMovie();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			status = getArguments().getInt("Status", STATUS_UNUSED);
		}

		// The view is inflated once and reused; it is detached from any old parent before being
		// returned.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_movie_my_list, container, false);
			initViews(v);
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;

	}

	private void initViews(View view) {
		lv_movie_list = (PullToRefreshListView) view.findViewById(R.id.lv_movie_list);
		moList = new ArrayList<MovieListModel.Entry>();
		// moList is not handed to the adapter. It only counts loaded tickets for the paging and
		// mode checks.
		movieListAdapter = new MovieListAdapter(mContext, status);
		lv_movie_list.setAdapter(movieListAdapter);
		lv_movie_list.setOnRefreshListener(refresh2_listener);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refresh2_listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 0;
			loadMovie();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: after one page of 50 with count 80, pageIndex is 1 and 50 < 80, so page 1
			// is requested; at 80 held, noData runs.
			if (pageIndex >= 1 && !isLoadMore && moList != null && moList.size() < totalCount) {
				isLoadMore = true;
				loadMovie();
			} else {
				noData();
			}
		}
	};

	private void noData() {
		Handler handler_no_data = new Handler();
		handler_no_data.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_movie_list.onRefreshComplete();
				T.showShort(mContext, getString(R.string.st_hmm_text4067));
			}
		}, 200);
	}

	private void loadMovie() {
		// Without a logged-in user with an id, no request is made.
		if (UserManager.getInstance().getUserInfo() != null && UserManager.getInstance().getUserInfo().id != null) {
			LoadMovieListTask();
		}
	}

	/**
	 * 加载电影票
	 */
	private void LoadMovieListTask() {
		UserUtilVolley.getMovieList(UserManager.getInstance().getUserInfo().id, String.valueOf(status), pageSize,
				pageIndex, mContext, new VolleyRequest.IVolleyResListener<MovieListModel>() {

					@Override
					public void onSuccess(MovieListModel result) {

						// An empty page leaves moList and totalCount untouched on a load-more,
						// and clears them on a refresh.
						if (result != null && result.list != null && result.list.size() > 0) {

							// The response count is taken as the total; for STATUS_UNUSED it is
							// also passed to the listener.
							totalCount = result.count;

							if (status == STATUS_UNUSED) {
								movieTotalCountLoadEnd(result.count);
							}

							List<MovieListModel.Entry> moEntries = result.list;
							if (isLoadMore) {
								pageIndex++;
								moList.addAll(moEntries);
								movieListAdapter.addBottom(moEntries, false);
							} else {
								// A refresh makes moList the response list itself, so a later
								// load-more appends into that object.
								moList = moEntries;
								movieListAdapter.addBottom(moEntries, true);
								pageIndex++;
							}

							// Pull-up is enabled once 50 or more tickets are held.
							if (moList.size() >= pageSize) {
								lv_movie_list.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else if (result != null && result.list != null && !isLoadMore) {
							totalCount = 0;
							if (status == STATUS_UNUSED) {
								movieTotalCountLoadEnd(0);
							}
							moList = new ArrayList<MovieListModel.Entry>();
							movieListAdapter.addBottom(moList, true);
						}
						lv_movie_list.onRefreshComplete();
						isLoadMore = false;
					}

					@Override
					public void onError() {
						// On error only the indicator and the load-more flag are reset; the loaded
						// pages stay.
						lv_movie_list.onRefreshComplete();
						isLoadMore = false;
					}
				});
	}

	/**
	 * This handles non-empty results the same way as the Volley callback, and additionally shows a progress
	 * HUD while it runs.
	 */
	private class LoadMovieListTask extends AsyncTask<Void, Void, MovieListModel> {

		private ProgressHUD progressHUD;

		@Override
		protected MovieListModel doInBackground(Void... params) {

			// Blocking UserUtil call run off the main thread with the same id, status and paging
			// fields as the Volley request.
			return UserUtil.getMovieList(UserManager.getInstance().getUserInfo().id, String.valueOf(status), pageSize,
					pageIndex);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(MovieListModel result) {
			super.onPostExecute(result);

			if (progressHUD != null) {
				progressHUD.dismiss();
			}

			if (result != null && result.list != null && result.list.size() > 0) {

				totalCount = result.count;

				if (status == STATUS_UNUSED) {
					movieTotalCountLoadEnd(result.count);
				}

				List<MovieListModel.Entry> moEntries = result.list;
				if (isLoadMore) {
					pageIndex++;
					moList.addAll(moEntries);
					movieListAdapter.addBottom(moEntries, false);
				} else {
					moList = moEntries;
					movieListAdapter.addBottom(moEntries, true);
					pageIndex++;
				}

				if (moList.size() >= pageSize) {
					lv_movie_list.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			lv_movie_list.onRefreshComplete();
			isLoadMore = false;
		}
	}

	/**
	 * 回调
	 * 
	 * @param totalcount
	 */
	private void movieTotalCountLoadEnd(int totalcount) {
		if (onMovieTotalCountLoadEnd != null) {
			onMovieTotalCountLoadEnd.totalCountLoadEnd(totalcount);
		}
	}

	public void setOnMovieTotalCountLoadEnd(OnMovieTotalCountLoadEnd onMovieTotalCountLoadEnd) {
		this.onMovieTotalCountLoadEnd = onMovieTotalCountLoadEnd;
	}

	public FragmentMyMovieList getFragmentMyMovieList() {
		return this;
	}

	@Override
	public void shareCancelRefresh() {
		// Called through ActivityMovieTicket's listener interface; reloads the first page.
		pageIndex = 0;
		loadMovie();
	}
}
