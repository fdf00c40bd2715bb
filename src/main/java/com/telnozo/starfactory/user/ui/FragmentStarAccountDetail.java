/*
 * Shows the signed-in user's star account balance above a paged, pull-to-refresh list of account
 * change entries. Every onResume fetches the balance and reloads the first page through Volley
 * callbacks. The paging fields are shared by the refresh listener, the last-item listener and the
 * response callbacks, so load-more requests and full refreshes follow the same rules. The root
 * view is inflated once and reused across view recreations. The two AsyncTask classes run the same
 * two fetches synchronously on a background thread behind a progress HUD.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.adapter.UserStarAccountChangeAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.user.model.UserBalanceStarEntry;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.List;

public class FragmentStarAccountDetail extends
		FragmentBase {
	private UserStarAccountChangeAdapter accountChangeAdapter;
	private TextView tv_balance;
	/**
	 * Cached root view; once set, later onCreateView calls return it instead of inflating again.
	 */
	protected View v;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Zero-based page to request next; it advances only after a full page arrives.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * True while an append request is in flight; it decides append versus replace and blocks
	 * duplicate load-more triggers.
	 */
	private boolean isLoadMore = false;
	/**
	 * Cleared once a page comes back short, empty or null, which stops further load-more requests.
	 */
	private boolean hasMore = true;
	/**
	 * Entries accumulated across pages; a refresh replaces it with the first page's list object
	 * itself.
	 */
	private List<UserBalanceStarEntry.Entry> list;
	
	public static FragmentStarAccountDetail newInstance() {
		FragmentStarAccountDetail fragment = new FragmentStarAccountDetail();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(
					R.layout.layout_user_star_account_detail,
					container, false);
			initViews();
			initData();
		}
		// A reused view may still be attached to the old container, and Android throws if a view
		// with a parent is added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	protected void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from the recharge screen shows fresh
		// data.
		loadUserBalanceTask();
		refreshData();
	}

	private void refreshData(){
		// Resetting the paging state makes the next response replace the list rather than append
		// to it.
		pageIndex=0;
		hasMore=true;
		isLoadMore=false;
		loadDataTask();
	}
	
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listview);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshData();
					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips the scroll event when the last page has been seen or an append is already
				// pending.
				if (hasMore && !isLoadMore) {
					isLoadMore = true;
					loadDataTask();
				}
			}
		});
		// Starts with no data; loadDataTask's callback supplies the rows.
		accountChangeAdapter = new UserStarAccountChangeAdapter(mContext, null);
		accountChangeAdapter.setType(1);
		mPullRefreshListView.setAdapter(accountChangeAdapter);

		tv_balance = (TextView) v.findViewById(R.id.tv_balance);
		Button bt_recharge = (Button) v.findViewById(R.id.bt_recharge);
		bt_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToRechargeStar(mContext);
			}
		});
	}
	
	private void loadDataTask() {
		UserUtilVolley.getUserStarAccountChange(UserManager
				.getInstance().getUserInfo().id,
				pageIndex,pageSize,mContext,
				new VolleyRequest.IVolleyResListener<UserBalanceStarEntry>() {

					@Override
					public void onSuccess(
							UserBalanceStarEntry result) {
						// Example with pageSize 20: a page of 20 moves pageIndex from 0 to 1 and
						// keeps hasMore true, while a page of 7 sets hasMore false and leaves
						// pageIndex unchanged.
						if (result != null
								&& result.list != null
								&& result.list
										.size() > 0) {
							if (result.list
									.size() == pageSize) {
								pageIndex++;
								hasMore = true;
							} else {
								hasMore = false;
							}
							// Appending mutates the list received from the earlier response, then
							// hands the same reference back to the adapter.
							if (isLoadMore && list != null) {
								list.addAll(result.list);
								accountChangeAdapter
										.setData(list);
							} else {
								list = result.list;
								accountChangeAdapter
										.setData(result.list);
							}
						} else {
							// The rows already shown are kept; only further paging stops.
							hasMore = false;
						}
						// Runs on every successful response, so the refresh indicator always ends
						// and the next scroll can load again.
						mPullRefreshListView
								.onRefreshComplete();
						isLoadMore = false;
					}

					@Override
					public void onError() {
						mPullRefreshListView
								.onRefreshComplete();
						isLoadMore = false;
					}
				});
	}
	
	public void fillData(CapitalEntry result) {
		if (result.data != null) {
			
		}
	}
	
	public void loadUserBalanceTask() {
		UserUtilVolley.getUserBalance(mContext, UserManager.getInstance()
				.getUserInfo().id, new VolleyRequest.IVolleyResListener<UserBalanceEntry>() {
			@Override
			public void onSuccess(UserBalanceEntry result) {
				if (result != null && result.data != null) {
					UserBalanceEntry.Entry balanceEntry = result.data;
					// The response can arrive after the activity has started finishing, so the
					// label is only touched while it is still active.
					if (getActivity() != null && !getActivity().isFinishing())
						tv_balance.setText(balanceEntry.reg_coin);
				}
			}

			@Override
			public void onError() {
			}
		});
	}
	
	/**
	 * Passes 99 as an extra argument to the synchronous fetch and applies the same page-size rules
	 * as loadDataTask's callback.
	 */
	private class LoadDataTask extends
			AsyncTask<Void, Void, UserBalanceStarEntry> {
		private ProgressHUD progressHUD;

		@Override
		protected UserBalanceStarEntry doInBackground(
				Void... params) {
			return UserUtil.getUserStarAccountChange(UserManager
					.getInstance().getUserInfo().id,99,
					pageIndex,pageSize);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The HUD stays up until onPostExecute dismisses it.
			progressHUD = ProgressHUD.show(mContext,
					"", true, true, null);
		}

		@Override
		protected void onPostExecute(
				UserBalanceStarEntry result) {
			super.onPostExecute(result);
			if (progressHUD != null)
				progressHUD.dismiss();
			if (result != null && result.list != null && result.list.size() > 0) {
				if (result.list.size() == pageSize) {
					pageIndex++;
					hasMore = true;
				} else {
					hasMore = false;
				}
				if (isLoadMore) {
					list.addAll(result.list);
					accountChangeAdapter.setData(list);
				} else {
					list = result.list;
					accountChangeAdapter.setData(result.list);
				}
				
			} else {
				hasMore = false;
			}
			mPullRefreshListView.onRefreshComplete();
			isLoadMore = false;
		}
	}

	/**
	 * Fetches the balance on a background thread and fills tv_balance under the same activity
	 * check as loadUserBalanceTask.
	 */
	private class LoadUserBalanceTask extends AsyncTask<String, Void, UserBalanceEntry> {
		private ProgressHUD progressHUD;

		@Override
		protected UserBalanceEntry doInBackground(String... params) {
			return UserUtil.getUserBalance(UserManager.getInstance()
					.getUserInfo().id);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(UserBalanceEntry result) {
			super.onPostExecute(result);
			if (progressHUD != null)
				progressHUD.dismiss();
			if (result != null && result.data != null) {
				UserBalanceEntry.Entry balanceEntry = result.data;
				if (getActivity() != null && !getActivity().isFinishing())
					tv_balance.setText(balanceEntry.reg_coin);
			}
		}
	}
}
