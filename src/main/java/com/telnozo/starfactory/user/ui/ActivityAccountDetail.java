/*
 * Shows the account balance and a paged list of balance changes, with pull-to-refresh and
 * load-more when the last row shows. Each onResume fetches the balance again and reloads the list
 * from page 0. loadDataTask asks UserUtilVolley for one page, and its callback moves pageIndex,
 * sets hasMore and either replaces or extends the adapter data. requestSeq tags each request so
 * that only the newest callback changes state. isLoading stops a second load-more while one is
 * running. The two AsyncTask classes do the same work with blocking UserUtil calls behind a
 * progress dialog.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.adapter.UserAccountChangeAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.AccountChangeEntry;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.List;

/**
 * 我的账单
 * 
 * 
 */
public class ActivityAccountDetail extends SwipeBackActivityBase {

	/**
	 * 用户uid
	 */
	private String uid;

	/**
	 * Next page to request; moves forward only when a full page arrives.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * Tells the next callback to append to list (true) or replace it (false).
	 */
	private boolean isLoadMore = false;
	private boolean isLoading = false;
	/**
	 * Number of the newest request; callbacks carrying an older number are ignored.
	 */
	private int requestSeq = 0;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_balance;
	private UserBalanceEntry userBalanceEntry;
	private boolean hasMore = true;
	/**
	 * Set from the first page's result, then extended in place by load-more pages.
	 */
	private List<AccountChangeEntry.Entry> list;

	private UserAccountChangeAdapter accountChangeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_account_detail);
		uid = getIntent().getStringExtra("uid");
		userBalanceEntry = (UserBalanceEntry) getIntent().getSerializableExtra("userBalanceEntry");
		initTitle();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserBalanceTask();
		// The balance and list requests run independently, so either may finish first.
		refreshData();

	}

	private void refreshData() {
		// refreshData bumps requestSeq through loadDataTask, so a load-more still in flight is
		// dropped when it returns.
		pageIndex = 0;
		hasMore = true;
		isLoadMore = false;
		loadDataTask();
	}

	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Load-more starts only when the last page was full and no request is running,
				// which also keeps list from being appended before a first page set it.
				if (hasMore && !isLoading) {
					isLoadMore = true;
					loadDataTask();
				}
			}
		});

		// Starts empty; rows appear once the first page's callback sets the data.
		accountChangeAdapter = new UserAccountChangeAdapter(mContext, null);
		mPullRefreshListView.setAdapter(accountChangeAdapter);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		// The "userBalanceEntry" extra must be present; its balance shows until
		// loadUserBalanceTask returns a newer one.
		tv_balance.setText(userBalanceEntry.data.reg_balance);
		Button bt_recharge = (Button) findViewById(R.id.bt_recharge);
		bt_recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpMethod.jumpToRecharge(mContext);
			}
		});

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
		tv_title.setText(getString(R.string.st_hmm_text59_11));
	}

	// 账户流水明细
	private void loadDataTask() {
		// This request's number, compared in both callbacks against the newest number.
		final int seq = ++requestSeq;
		isLoading = true;
		UserUtilVolley.getUserAccountChange(uid, pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<AccountChangeEntry>() {

			@Override
			public void onSuccess(AccountChangeEntry result) {
				if (seq != requestSeq)
					return;
				if (result != null && result.list != null && result.list.size() > 0) {

					// With pageSize 20, 20 rows move pageIndex to 1 and keep hasMore, while 7 rows
					// end paging. A full final page costs one more request, whose empty reply then
					// ends paging.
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
					// An empty or null reply ends paging but leaves the shown rows as they are,
					// even on a refresh.
					hasMore = false;
				}
				// Runs on every success of the latest request, so the pull indicator stops and the
				// next request starts as a refresh unless the last item triggers load-more.
				mPullRefreshListView.onRefreshComplete();
				isLoadMore = false;
				isLoading = false;
			}

			// On error the list and paging state keep their previous values, and the pull indicator stops.
			@Override
			public void onError() {
				if (seq != requestSeq)
					return;
				mPullRefreshListView.onRefreshComplete();
				isLoadMore = false;
				isLoading = false;
			}
		});
	}

	private class LoadDataTask extends AsyncTask<Void, Void, AccountChangeEntry> {

		private ProgressHUD progressHUD;

		@Override
		protected AccountChangeEntry doInBackground(Void... params) {
			// Reads the same paging fields as loadDataTask, on the background thread.
			AccountChangeEntry result = UserUtil.getUserAccountChange(uid, pageIndex, pageSize);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(AccountChangeEntry result) {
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
				// Same append-or-replace rule as loadDataTask, but with no sequence check.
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

	public void fillData(CapitalEntry result) {
		if (result.data != null) {
		}
	}

	public void loadUserBalanceTask() {
		// Uses the logged-in user's id, not the uid extra, so getUserInfo must be non-null here.
		UserUtilVolley.getUserBalance(mContext, UserManager.getInstance().getUserInfo().id, new VolleyRequest.IVolleyResListener<UserBalanceEntry>() {

			@Override
			public void onSuccess(UserBalanceEntry result) {
				if (result != null && result.data != null) {
					UserBalanceEntry.Entry balanceEntry = result.data;
					// Skips the update once the screen is closing, since the reply can arrive
					// after finish.
					if (!isFinishing())
						tv_balance.setText(balanceEntry.reg_balance);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private class LoadUserBalanceTask extends AsyncTask<String, Void, UserBalanceEntry> {

		private ProgressHUD progressHUD;

		@Override
		protected UserBalanceEntry doInBackground(String... params) {
			// Queries by the uid extra passed in the Intent.
			return UserUtil.getUserBalance(uid);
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
				if (!isFinishing())
					tv_balance.setText(balanceEntry.reg_balance);
			}
		}
	}

}
