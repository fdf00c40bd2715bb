/*
 * Shows one capital-raising entry passed in through the intent, filling the header once from that
 * entry and loading a paged list of its detail rows for the given user over Volley. A pull-down
 * refresh resets the paging state to page 0 and replaces the list, while reaching the last row
 * asks for the next page and appends it. pageIndex, hasMore and isLoadMore are shared by both list
 * listeners and the response callback. The callback moves to the next page only when a full page
 * arrives, and stops paging on a short or empty one.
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
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.adapter.UserCapitalDetailAdapter;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.CapitalDetailEntry;
import com.telnozo.starfactory.view.ProgressHUD;

import java.util.List;

/**
 * 资金详情
 *
 */
public class ActivityCapitalDetail extends SwipeBackActivityBase implements View.OnClickListener{
	/**
	 * Read from the "entry" extra; its ac_id keys every page request, and its fields fill the
	 * header and the title click.
	 */
	private CapitalEntry.Entry entry;
	private String uid;
	private int pageIndex = 0;
	/**
	 * A response with exactly this many rows means more may follow; any smaller count ends paging.
	 */
	private int pageSize = 50;
	/**
	 * True while a request was started by reaching the list end, so its rows are appended instead
	 * of replacing the list. It is reset after every response, successful or failed.
	 */
	private boolean isLoadMore = false;
	/**
	 * Cleared once a page comes back short or empty; only a pull-down refresh sets it back to
	 * true.
	 */
	private boolean hasMore = true;
	/**
	 * Rows shown so far: the first page's list replaces it, and later pages are appended to it in
	 * place.
	 */
	public List<CapitalDetailEntry.Entry> list;
	private UserCapitalDetailAdapter capitalDetailAdapter;
	private PullToRefreshListView mPullRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_capital_detail);
		// Both extras are read before initViews and loadDataTask, because those use entry and uid.
		entry = (CapitalEntry.Entry) getIntent().getSerializableExtra("entry");
		uid = getIntent().getStringExtra("uid");
		initTitle();
		initViews();
		// The first load runs with isLoadMore false, so its rows replace the adapter's initial
		// null data.
		loadDataTask();
	}
	private void initViews() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// All three paging fields are reset so the response is treated as a fresh page 0
				// that replaces the list.
				pageIndex = 0;
				hasMore = true;
				isLoadMore = false;
				loadDataTask();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible()
			{
				// Stops requesting once a short or empty page has been seen, and while one is pending.
				if ( hasMore && !isLoadMore )
				{
					isLoadMore = true;
					loadDataTask();
				}
			}
		});
		// The adapter starts with no rows and gets the entry; rows arrive later through setData.
		mPullRefreshListView.setAdapter(capitalDetailAdapter = new UserCapitalDetailAdapter(mContext, null, entry));
		TextView tv_statu = (TextView) findViewById(R.id.tv_statu);
		TextView tv_capital_title = (TextView) findViewById(R.id.tv_capital_title);
		tv_capital_title.setOnClickListener(this);
		TextView tv_total_number = (TextView) findViewById(R.id.tv_total_number);
		TextView tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		TextView tv_rate = (TextView) findViewById(R.id.tv_rate);
		if ( entry != null )
		{
			// Only 0 and 1 have their own label and background; any other status value shows the
			// ended style.
			switch (entry.ac_status) {
			case 0://预热
				tv_statu.setText(mContext.getString(R.string.st_hmm_text40));
				tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_yurezhong);
				break;
			case 1://进行中
				tv_statu.setText(mContext.getString(R.string.st_hmm_text41));
				tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_choukuanzhong);
				break;
			case 2://结束
			default:
				tv_statu.setText(mContext.getString(R.string.st_hmm_text42));
				tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_jieshu);
				break;
			}
			tv_capital_title.setText(entry.ac_name);
			tv_total_number.setText(entry.act_num);
			tv_total_price.setText(entry.act_money);
			tv_rate.setText(entry.act_rate);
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
		tv_title.setText(getString(R.string.st_hmm_text59_9));
	}
	private void loadDataTask() {
		// pageIndex is sent as it stands now and only advances in the callback, so one page is
		// never requested twice in a row after a full response.
		UserUtilVolley.getUserHasCapitalDetail(uid, String.valueOf(entry.ac_id), pageIndex, pageSize,
				mContext, new VolleyRequest.IVolleyResListener<CapitalDetailEntry>() {

					@Override
					public void onSuccess( CapitalDetailEntry result )
					{
						// A null result, a null list or zero rows only clears hasMore; the rows
						// already shown stay untouched.
						if ( result != null && result.list != null && result.list.size() > 0 )
						{
							// For example, 50 rows for page 0 move pageIndex to 1 for the next
							// request, while 30 rows keep pageIndex and stop further loads.
							if ( result.list.size() == pageSize )
							{
								pageIndex++;
								hasMore = true;
							}
							else
							{
								hasMore = false;
							}
							
							// In load-more mode the new rows are added to the existing list and
							// the whole list is handed back to the adapter.
							if ( isLoadMore )
							{
								list.addAll(result.list);
								capitalDetailAdapter.setData(list);
							}
							else
							{
								list = result.list;
								capitalDetailAdapter.setData(result.list);
							}
						}
						else
						{
							hasMore = false;
						}
						// The refresh indicator is stopped and isLoadMore cleared on every success
						// path, so the next last-item event can fetch again.
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
					}

					@Override
					public void onError() {
						// Errors leave pageIndex and hasMore as they were, so the next trigger
						// asks for the same page again.
						mPullRefreshListView.onRefreshComplete();
						isLoadMore = false;
					}});
		
	}
	
	/**
	 * Runs the same page request through the blocking UserUtil call on a background thread, with a
	 * progress HUD, and applies the same paging rules to its result.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, CapitalDetailEntry>
	{
		private ProgressHUD progressHUD;
		@Override
		protected CapitalDetailEntry doInBackground(Void... params)
		{
			// Reads uid, entry and the paging fields from the activity at the moment the
			// background work runs.
			return UserUtil.getUserHasCapitalDetail(uid, String.valueOf(entry.ac_id), pageIndex, pageSize);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		}

		@Override
		protected void onPostExecute(CapitalDetailEntry result)
		{
			super.onPostExecute(result);
			if ( progressHUD != null )
			{
				progressHUD.dismiss();
			}
			
			
			if ( progressHUD != null )
			{
				progressHUD.dismiss();
			}
			
			if ( result != null && result.list != null && result.list.size() > 0 )
			{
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
					capitalDetailAdapter.setData(list);
				}
				else
				{
					list = result.list;
					capitalDetailAdapter.setData(result.list);
				}
			}
			else
			{
				hasMore = false;
			}
			mPullRefreshListView.onRefreshComplete();
			isLoadMore = false;
		}

	}
	public void fillData( CapitalEntry result )
	{
		if (result.data != null)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_capital_title:
					if ( entry != null )
					{
						// Opens the web detail for this entry using its url, name and id; it does
						// nothing when no entry was passed in.
						JumpMethod.jumpToCapitalWebDetail1(this, entry.url, entry.ac_name, String.valueOf(entry.ac_id));
					}
				break;

			default:
				break;
		}
	}
}
