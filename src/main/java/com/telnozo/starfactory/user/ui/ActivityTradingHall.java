/*
 * Lists sale offers fetched over Volley and lets the user pick one to buy. onCreate sets up the
 * back button, the title and the pull-to-refresh list. Both a pull and every onResume call
 * loadData, whose reply is passed to TradingHallAdapter. A tapped row starts the purchase screen
 * with that row's offer as the "hall" extra. onCreate starts no request, so the first load comes
 * from the onResume that follows it.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.model.TradingHallModel;

/**
 * 交易大厅: the capital shares on sale (GET get-artcapital-sale), one row per offer with the
 * capital's name, the shares offered and the day price. A row opens the purchase screen.
 */
public class ActivityTradingHall extends SwipeBackActivityBase {

    /**
     * Set in onCreate; both Volley callbacks end its refresh spinner.
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Receives the list of each successful reply in loadData and builds one row per offer.
     */
    private TradingHallAdapter hallAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trading_hall);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("交易大厅");

        // A pull reloads the same endpoint; loadData sends no page parameter, so each request asks
        // for the whole list of offers.
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        // Nothing is loaded yet when the adapter is set; the onResume that follows onCreate sends
        // the first request.
        hallAdapter = new TradingHallAdapter(mContext);
        mPullRefreshListView.setAdapter(hallAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shares bought on the purchase screen change the offers, so the list reloads on return.
        loadData();
    }

    private void loadData() {
        // One GET with no parameters; the reply is parsed into TradingHallModel and goes to one of
        // the two callbacks below.
        VolleyRequest.newGetRequest(mContext, Urls.HOST + "get-artcapital-sale",
                new VolleyRequest.IVolleyResListener<TradingHallModel>() {
                    @Override
                    public void onSuccess(TradingHallModel result) {
                        // The reply can arrive after the user has left, so a finishing activity
                        // skips every view update.
                        if (isFinishing()) {
                            return;
                        }
                        // Only a non-null result with code 200 updates the rows. Any other code
                        // keeps the old rows but still stops the spinner, so a failed pull does
                        // not stay stuck.
                        if (result != null && result.code == 200) {
                            hallAdapter.addBottom(result.list, true);
                        }
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onError() {
                        // A network error only ends the spinner; the list keeps what it showed and
                        // no message appears.
                        if (!isFinishing()) {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }
                }, null, TradingHallModel.class);
    }

    /**
     * Rows reuse the item_user_account_change layout, putting the name, count and price into its
     * title, time and money fields.
     */
    private class TradingHallAdapter extends MyBaseAdapter<TradingHallModel.TradingHall> {

        TradingHallAdapter(Context context) {
            super(context);
        }

        @Override
        public View getMyView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused without a holder. Each call looks up the three TextViews
            // again and replaces the click listener, so the listener always holds this position's
            // offer.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_user_account_change, parent, false);
            }
            final TradingHallModel.TradingHall hall = list.get(position);
            setText((TextView) convertView.findViewById(R.id.tv_change_title),
                    hall.sale == null ? "" : hall.sale.cl_name);
            // The share count gets an "x" prefix, so cse_num "5" gives "x5"; a missing count shows
            // "x0".
            setText((TextView) convertView.findViewById(R.id.tv_change_time),
                    "x" + (hall.cse_num == null ? "0" : hall.cse_num));
            setText((TextView) convertView.findViewById(R.id.tv_change_money), hall.cse_dayunitprice);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row whose sale record is missing shows an empty name and does nothing when
                    // tapped.
                    if (hall.sale == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, AcitivityBuyCapitalinJection.class);
                    // The whole row object goes into the "hall" extra. For putExtra to accept it,
                    // TradingHallModel.TradingHall must stay Serializable or Parcelable.
                    intent.putExtra("hall", hall);
                    // The hall is not finished, so closing the purchase screen returns here.
                    enterActivityWithoutFinish(intent);
                }
            });
            return convertView;
        }
    }
}
