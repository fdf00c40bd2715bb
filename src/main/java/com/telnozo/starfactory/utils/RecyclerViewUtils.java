package com.telnozo.starfactory.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** RecyclerView 滑到底部时加载更多 */
public class RecyclerViewUtils {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public static void OnScrollListener(final LoadMoreListener listener, RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
                    return;
                }
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                int count = lm.getItemCount();
                if (count > 0 && last >= count - 1) {
                    listener.onLoadMore();
                }
            }
        });
    }
}
