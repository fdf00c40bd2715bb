/*
 * Shows a user's records as pages of pageSize entries on a pull-to-refresh list shared with other
 * tabs. onRefreshData reloads from the first page, and onLastItemData requests the next page while
 * more remain on the server. isLoadMore decides whether a response replaces or extends
 * showEntries, and pageIndex advances only after a non-empty page. requestSerial makes every
 * callback drop responses from any request except the latest.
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
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.adapter.ShowRecordListAdapter;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import java.util.List;

public class FragmentPersonalHomepageVideo extends FragmentBase {

    private View v;
    private String uid;
    /**
     * Number of pages loaded so far, which is also the index of the next page to request.
     */
    private int pageIndex = 0;
    //每页大小
    private int pageSize = 20;

    private PullToRefreshListView mPullRefreshListView;

    private List<ShowModelBCS.Model.Entry> showEntries;
    private ShowRecordListAdapter showViewAdapter;

    private LinearLayout ll_personal_video_null;
    /**
     * Total entry count reported by the server; onLastItemData stops paging once showEntries
     * reaches it.
     */
    private int totalCount;
    //是否加载更多
    private boolean isLoadMore = false;
    // Serial of the latest request; responses of earlier requests are ignored.
    private int requestSerial = 0;

    public static FragmentPersonalHomepageVideo newInstance(PullToRefreshListView mPullRefreshListView) {
        FragmentPersonalHomepageVideo f = new FragmentPersonalHomepageVideo();
        f.mPullRefreshListView = mPullRefreshListView;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null){
                uid = bundle.getString("Userid");
        }
        if (v == null) {
            v = inflater.inflate(R.layout.layout_personal_homepage_video, container, false);

            initViews(v);

            initData();
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initData() {
        loadShowEntryTask();
    }

    private void initViews(View rootView) {
        ll_personal_video_null = (LinearLayout) rootView.findViewById(R.id.ll_personal_video_null);
        // The adapter goes straight onto the shared list, so newInstance must have received a
        // non-null list or this line throws.
        mPullRefreshListView.setAdapter(showViewAdapter = new ShowRecordListAdapter(getActivity(), null));
    }

    /**
     * isLoadMore is cleared here, so the first page replaces the current list.
     */
    public void onRefreshData() {
        pageIndex = 0;
        isLoadMore = false;
        loadShowEntryTask();
    }

    public void onLastItemData() {
        // For example, with pageSize 20 and totalCount 45: after the first page, 20 entries and
        // pageIndex 1 allow page 1. After that, 40 entries allow page 2. At 45 entries, 45 < 45 is
        // false and paging stops. The isLoadMore check keeps a second request from starting while
        // one is still in flight.
        if(pageIndex >= 1 && !isLoadMore && showEntries != null && showEntries.size() >= pageSize && showEntries.size() < totalCount) {
            isLoadMore = true;
            loadShowEntryTask();
        }
    }

    private void loadShowEntryTask() {
        // A refresh started during a load-more bumps the serial, so the older response hits the
        // serial check and returns without touching the list.
        final int serial = ++requestSerial;
        UserUtilVolley.getShowNestList(uid,pageIndex,pageSize,mContext, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {
            @Override
            public void onSuccess(ShowModelBCS result) {
                if (serial != requestSerial) {
                    return;
                }
                if (result != null && result.retcode == 0 && result.result != null
                        && result.result.list != null && result.result.list.size() > 0) {
                    ll_personal_video_null.setVisibility(View.GONE);
                    totalCount = result.result.totalCount;
                    List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
                    // Load-more appends to the list already shown; pageIndex is incremented only
                    // here, after a non-empty page, so a failed page is requested again next time.
                    if (isLoadMore) {
                        pageIndex++;
                        showEntries.addAll(moEntries);
                        showViewAdapter.setData(showEntries);
                    } else {
                        // A refresh replaces the whole list with the first page and moves
                        // pageIndex from 0 to 1.
                        showEntries = moEntries;
                        showViewAdapter.setData(showEntries);
                        pageIndex++;
                    }
                } else {
                    // An empty or failed page during load-more keeps the rows already shown. On a
                    // refresh, it clears the list and shows the placeholder.
                    if (!isLoadMore) {
                        showViewAdapter.setData(null);
                        ll_personal_video_null.setVisibility(View.VISIBLE);
                    }
                }
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                }
                // Cleared after every current response, which lets onLastItemData request again.
                isLoadMore = false;
            }

            @Override
            public void onError() {
                if (serial != requestSerial) {
                    return;
                }
                if (mPullRefreshListView != null) {
                    mPullRefreshListView.onRefreshComplete();
                }
                isLoadMore = false;
            }
        });

    }

    /**
     * Puts this tab's adapter back on the shared list, which other tabs may have replaced. Before
     * onCreateView has created the adapter, the call does nothing.
     */
    public void tabChange() {
        if (mPullRefreshListView != null && showViewAdapter != null) {
            mPullRefreshListView.setAdapter(showViewAdapter);
        }
    }

}
