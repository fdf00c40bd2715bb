/*
 * Lists the capital entries of the user whose id is passed in the "Userid" argument. The inflated
 * view is cached in v and reused whenever onCreateView runs again, and the data request runs only
 * when that view is first built. onRefreshData repeats the request for a pull-to-refresh. Both the
 * success and the error path end that refresh on the list handed in through newInstance or
 * onRefreshData.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.adapter.UserPublishCapitalAdapter;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.view.ScrollListView;

public class FragmentPersonalHomepageCapital extends FragmentBase {

    private View v;

    private LinearLayout ll_personal_capital_null;
    private ScrollListView lv_personal_capital;
    private UserPublishCapitalAdapter userCapitalAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private String uid;

    /**
     * Only stores the pull-to-refresh list. The caller has to set a "Userid" argument, because
     * without it uid stays null for the request and the adapter.
     */
    public static FragmentPersonalHomepageCapital newInstance(PullToRefreshListView mPullRefreshListView) {
        FragmentPersonalHomepageCapital f = new FragmentPersonalHomepageCapital();
        f.mPullRefreshListView = mPullRefreshListView;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // uid is read on every onCreateView, but the adapter receives only the value present
            // when the view is first built.
            uid = bundle.getString("Userid");
        }
        // The view and adapter are built once, so returning to this fragment keeps the loaded list
        // and does not request it again.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_personal_homepage_capital, container, false);
            initViews(v);
            initData();

        }
        // A cached view still attached to its old container has to be detached first; adding a
        // view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initData() {
        loadDataTask();
    }

    private void initViews(View rootView) {
        ll_personal_capital_null = (LinearLayout) rootView.findViewById(R.id.ll_personal_capital_null);
        lv_personal_capital = (ScrollListView) rootView.findViewById(R.id.lv_personal_capital);
        // The adapter starts with null data and is filled by setData once the request returns.
        lv_personal_capital.setAdapter(userCapitalAdapter= new UserPublishCapitalAdapter(mContext,null,uid));

    }

    /**
     * Replaces the stored list with the one passed in, so onRefreshComplete is called on the list
     * that started this refresh.
     */
    public void onRefreshData(PullToRefreshListView pullToRefreshScrollView) {
        mPullRefreshListView = pullToRefreshScrollView;
        initData();
    }

    private void loadDataTask() {
        UserUtilVolley.getUserCapital(uid, mContext, new VolleyRequest.IVolleyResListener<CapitalEntry>() {
            @Override
            public void onSuccess(CapitalEntry result) {
                // An empty or null result only shows the placeholder. The adapter is not cleared,
                // so rows from an earlier load stay behind it.
                if (result != null && result.list != null && result.list.size() > 0) {
                    ll_personal_capital_null.setVisibility(View.GONE);
                    userCapitalAdapter.setData(result.list);
                } else {
                    ll_personal_capital_null.setVisibility(View.VISIBLE);
                }
                // Ends the refresh spinner whether or not entries came back; onError does the
                // same.
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError() {
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });

    }
}
