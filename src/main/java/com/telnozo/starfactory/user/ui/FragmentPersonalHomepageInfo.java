/*
 * Loads one user's information, using the id in the "Userid" argument, and shows it through a
 * PersonalHomePageAdapter placed on a shared pull-to-refresh list. The inflated layout is cached
 * in v, so the request runs only when the view is first built. A successful response fills the
 * adapter and calls tabChange, which installs the adapter on the list; errors and bad responses
 * are ignored silently.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.adapter.PersonalHomePageAdapter;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserModel;

public class FragmentPersonalHomepageInfo extends FragmentBase {


    private View v;

    private PullToRefreshListView mPullRefreshListView;

    private PersonalHomePageAdapter personalHomePageAdapter;

    /**
     * Keeps the list that tabChange installs the adapter on. No arguments are set here, so the
     * caller supplies "Userid".
     */
    public static FragmentPersonalHomepageInfo newInstance(PullToRefreshListView mPullRefreshListView) {
        FragmentPersonalHomepageInfo f = new FragmentPersonalHomepageInfo();
        f.mPullRefreshListView = mPullRefreshListView;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Building the view once also means the user information is requested only once for each
        // fragment instance.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_personal_homepage_info, container, false);
            initViews(v);
            loadUserModel();
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * rootView is not used; only the adapter is created, because the rows are shown on the shared
     * list and not inside this layout.
     */
    private void initViews(View rootView) {
        personalHomePageAdapter = new PersonalHomePageAdapter(mContext);
    }

    private void loadUserModel() {

        // Without arguments the request is sent with an empty id.
        String uid = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("Userid");
        }
        UserUtilVolley.loadUserInfo(uid, mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                if (checkActivityIsFinish()) {
                    // A failed response leaves the adapter empty and the list unchanged.
                    if (result == null || result.result == null || result.retcode != 0) {
                        return;
                    } else {
                        personalHomePageAdapter.setUserInfo(result.result);
                        tabChange();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Switches the shared list over to this tab's adapter. Before onCreateView has created the
     * adapter, the call does nothing.
     */
    public void tabChange() {
        if (mPullRefreshListView != null && personalHomePageAdapter != null) {
            mPullRefreshListView.setAdapter(personalHomePageAdapter);
        }
    }

}
