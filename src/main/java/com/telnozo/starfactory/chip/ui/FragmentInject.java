/*
 * Fragment that shows the user's capital list from UserUtilVolley.getUserInjectListEntry in pages
 * of PAGE_SIZE. The view and adapter are built once and kept in v, so a later onCreateView returns
 * the same view after detaching it from its old parent. loadData(0) hands the reply to setData,
 * and later pages go to setMoreData. pageIndex, hasMore and isLoading together decide whether
 * reaching the last row asks for the next page.
 */
package com.telnozo.starfactory.chip.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.adapter.CaptalListAdapter;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

/**
 * 注资: the capital list, 20 per page. Pull down reloads, reaching the end loads the next page; a
 * row opens the capital's page.
 */
public class FragmentInject extends FragmentBase {

    private static final int PAGE_SIZE = 20;

    private View v;
    private PullToRefreshListView mPullRefreshListView;
    private CaptalListAdapter captalListAdapter;
    /**
     * Next page to ask for; it advances only after a page that brought rows, so it stays 0 until
     * something has loaded.
     */
    private int pageIndex = 0;
    private boolean hasMore = true;
    private boolean isLoading = false;

    public static FragmentInject newInstance(String content) {
        return new FragmentInject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.layout_chip_inject, container, false);
            mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadData(0);
                }
            });
            mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // pageIndex > 0 blocks paging before the first page has brought rows, and
                    // isLoading keeps scrolling from starting a second request while one runs.
                    if (hasMore && !isLoading && pageIndex > 0) {
                        loadData(pageIndex);
                    }
                }
            });
            captalListAdapter = new CaptalListAdapter(mContext, null);
            mPullRefreshListView.setAdapter(captalListAdapter);
            loadData(0);
        }
        // A kept view can still be attached to the old container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void loadData(final int page) {
        isLoading = true;
        UserUtilVolley.getUserInjectListEntry(page, PAGE_SIZE, mContext, new VolleyRequest.IVolleyResListener<CapitalEntry>() {
            @Override
            public void onSuccess(CapitalEntry result) {
                isLoading = false;
                // isLoading is cleared before this check, so a reply that arrives after the
                // fragment has left its activity still unblocks paging and touches no views.
                if (!checkActivityIsFinish()) {
                    return;
                }
                int size = result == null || result.list == null ? 0 : result.list.size();
                if (page == 0) {
                    captalListAdapter.setData(result);
                } else {
                    captalListAdapter.setMoreData(result);
                }
                if (size > 0) {
                    pageIndex = page + 1;
                }
                // A full page means more may follow: 20 rows keep hasMore true, while 7 rows or a
                // failed (null) reply clear it.
                hasMore = size == PAGE_SIZE;
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onError() {
                isLoading = false;
                if (checkActivityIsFinish()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
    }
}
