/*
 * Shows the user's star-coin balance and a paged list of account changes, and both are loaded
 * again each time the activity resumes. refreshData resets paging and starts a page task, and the
 * last-item listener starts a follow-up task with isLoadMore set, so its rows are appended. The
 * loadDataTask field holds the page task in flight: a finished task that no longer matches it
 * discards its result, and null means none is pending. The balance task runs on its own and only
 * writes the balance text.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.user.adapter.UserAccountChangeAdapter;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.AccountChangeEntry;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.List;

/**
 * 星币详情
 *
 */
public class ActivityCoinDetail extends SwipeBackActivityBase {
	private String uid;
	private int pageIndex = 0;
	private int pageSize = 50;
	private boolean isLoadMore = false;
	private boolean hasMore = true;
	private List<AccountChangeEntry.Entry> list;
	private UserAccountChangeAdapter accountChangeAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_star_coin;
	private UserBalanceEntry userBalanceEntry;
	/**
	 * The current page task, or null when none is pending; it is used both to block overlapping
	 * load-more requests and to spot stale results.
	 */
	private LoadDataTask loadDataTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_coin_detail);
		uid = getIntent().getStringExtra("uid");
		userBalanceEntry = (UserBalanceEntry) getIntent().getSerializableExtra("userBalanceEntry");
		initTitle();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the balance and the list from page 0 on each resume, so changes made elsewhere
		// show on return.
		new LoadUserBalanceTask().execute();
		refreshData();
	}

	private void refreshData()
	{
		pageIndex = 0;
		hasMore = true;
		isLoadMore = false;
		// Replacing the field makes any older task still running stale, so its result is dropped
		// when it finishes.
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}
	
	private void initViews()
	{
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible()
			{
				// Only fetches another page while the last page came back full and no page task is running.
				if ( hasMore && loadDataTask == null )
				{
					isLoadMore = true;
					loadDataTask = new LoadDataTask();
					loadDataTask.execute();
				}
			}
		});
		mPullRefreshListView.setAdapter(accountChangeAdapter = new UserAccountChangeAdapter(mContext, null));
		tv_star_coin = (TextView) findViewById(R.id.tv_star_coin);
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
		tv_title.setText("星币详情");
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, AccountChangeEntry>
	{
		private ProgressHUD progressHUD;
		@Override
		protected AccountChangeEntry doInBackground(Void... params)
		{
			// Reads pageIndex on the background thread, using the value set when the task was
			// started.
			return UserUtil.getUserAccountChange(uid, pageIndex, pageSize);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(AccountChangeEntry result)
		{
			super.onPostExecute(result);
			if ( progressHUD != null )
			{
				progressHUD.dismiss();
			}
			// For example, a pull-down refresh during a page-2 load stores a new task; when the
			// old one returns, it only closes its HUD and drops its rows.
			if ( this != loadDataTask )
			{
				return;
			}
			
			
			if ( result != null && result.list != null && result.list.size() > 0 )
			{
				// A full page of 50 moves to the next page; a shorter or empty page clears
				// hasMore, and the list is left unchanged.
				if ( result.list.size() == pageSize )
				{
					pageIndex++;
					hasMore = true;
				}
				else
				{
					hasMore = false;
				}
				
				if ( isLoadMore )
				{
					list.addAll(result.list);
					accountChangeAdapter.setData(list);
				}
				else
				{
					list = result.list;
					accountChangeAdapter.setData(result.list);
				}
			}
			else
			{
				hasMore = false;
			}
			mPullRefreshListView.onRefreshComplete();
			isLoadMore = false;
			// Clearing the reference lets the last-item listener start the next page.
			loadDataTask = null;
		}

	}
	
	public void fillData( CapitalEntry result )
	{
		if (result.data != null)
		{
		}
	}
	
	private class LoadUserBalanceTask extends AsyncTask<String, Void, UserBalanceEntry>
	{
		private ProgressHUD progressHUD;
		@Override
		protected UserBalanceEntry doInBackground(String... params)
		{
			return UserUtil.getUserBalance(uid);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(UserBalanceEntry result)
		{
			super.onPostExecute(result);
			if ( progressHUD != null )
			{
				progressHUD.dismiss();
			}
			
			// The balance text changes only when the response carries data and the activity is not
			// finishing.
			if ( result != null && result.data != null )
			{
				UserBalanceEntry.Entry entry = result.data;
				if (!isFinishing())
				{
					tv_star_coin.setText(entry.reg_coin);
				}
			}
		}

	}
}
