/*
 * Fragment listing one chip category's raising chips (status 1) through
 * ChipDataUtils.getChipListEntry, which runs inside LoadChipTask, PAGE_SIZE rows a page. The
 * category is read from the "entry" argument once, when the view is first built, and the view and
 * adapter are then kept in v and reused. Each task sets isLoading in its constructor on the main
 * thread and clears it in onPostExecute, where page 0 replaces the rows and later pages append
 * them.
 */
package com.telnozo.starfactory.chip.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.chip.adapter.SimpleListAdapter;
import com.telnozo.starfactory.chip.logic.ChipDataUtils;
import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;

/**
 * 众筹列表: the chips of one category (argument "entry"), 20 per page. Pull down reloads,
 * reaching the end loads the next page.
 */
public class FragmentSimpleList extends FragmentBase {

    private static final int PAGE_SIZE = 20;

    private View v;
    private PullToRefreshListView mPullRefreshListView;
    private SimpleListAdapter simpleListAdapter;
    private ChipTypeEntry.Entry chipType;
    private int pageIndex = 0;
    private boolean hasMore = true;
    private boolean isLoading = false;

    /**
     * The category travels in the arguments, so a fragment the system recreates can still read it.
     */
    public static FragmentSimpleList newInstance(ChipTypeEntry.Entry entry) {
        FragmentSimpleList fragment = new FragmentSimpleList();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            // Without arguments chipType stays null and requests go out with an empty ca_id.
            if (getArguments() != null) {
                chipType = (ChipTypeEntry.Entry) getArguments().getSerializable("entry");
            }
            v = inflater.inflate(R.layout.layout_chip_inject, container, false);
            mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    new LoadChipTask(0).execute();
                }
            });
            mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    if (hasMore && !isLoading && pageIndex > 0) {
                        new LoadChipTask(pageIndex).execute();
                    }
                }
            });
            simpleListAdapter = new SimpleListAdapter(mContext, null);
            mPullRefreshListView.setAdapter(simpleListAdapter);
            new LoadChipTask(0).execute();
        }
        // A kept view may still be attached to the old container; adding a view that has a parent
        // throws, so it is removed first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private class LoadChipTask extends AsyncTask<Void, Void, ChipEntry> {
        private final int page;

        LoadChipTask(int page) {
            this.page = page;
            // The flag is set here, on the main thread, so it is up before execute returns and a
            // second last-row event in the meantime starts no task.
            isLoading = true;
        }

        @Override
        protected ChipEntry doInBackground(Void... params) {
            // Runs on a background thread because getChipListEntry blocks; a failed request
            // returns null, which onPostExecute counts as zero rows.
            return ChipDataUtils.getChipListEntry(chipType == null ? "" : chipType.ca_id, 1, page, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(ChipEntry result) {
            isLoading = false;
            // The fragment may have left its activity by the time the request returns; then the
            // result is dropped after isLoading is cleared.
            if (!checkActivityIsFinish()) {
                return;
            }
            int size = result == null || result.list == null ? 0 : result.list.size();
            if (page == 0) {
                simpleListAdapter.setData(result);
            } else {
                simpleListAdapter.setMoreData(result);
            }
            // Example: page 2 brings 20 rows, so pageIndex becomes 3 and hasMore stays true; an
            // empty page leaves pageIndex at 2 and ends paging.
            if (size > 0) {
                pageIndex = page + 1;
            }
            hasMore = size == PAGE_SIZE;
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
