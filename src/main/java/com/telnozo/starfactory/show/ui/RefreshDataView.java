package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.text.TextUtils;

import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.TotalSellsModel;

/**
 * 直播间票房: loads the anchor's coin total and hands it to the room as text (get-coin-total
 * takes the anchor id only, so utc is not sent). It loads once when built and again on each
 * refresh(). While the room is paused a reply is held back and a refresh waits; resume() shows
 * what came in meanwhile or loads again.
 */
public class RefreshDataView {

    private Context mContext;
    private long anchorId;
    private OnRefreshDataListener listener;

    private boolean paused = false;
    private boolean refreshPending = false;
    private String heldTotal;

    public RefreshDataView(Context context, long anchorId, long utc, OnRefreshDataListener listener) {
        this.mContext = context;
        this.anchorId = anchorId;
        this.listener = listener;
        refresh();
    }

    public void refresh() {
        if (paused) {
            refreshPending = true;
            return;
        }
        ShowDataUtilsVolley.getShowCoinTotal(String.valueOf(anchorId), mContext,
                new VolleyRequest.IVolleyResListener<TotalSellsModel>() {
                    @Override
                    public void onSuccess(TotalSellsModel result) {
                        if (result == null || result.code != 200 || TextUtils.isEmpty(result.data)) {
                            return;
                        }
                        if (paused) {
                            heldTotal = result.data;
                        } else if (listener != null) {
                            listener.setTotalSells(result.data);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (heldTotal != null && listener != null) {
            listener.setTotalSells(heldTotal);
        }
        heldTotal = null;
        if (refreshPending) {
            refreshPending = false;
            refresh();
        }
    }

    /**
     * 票房显示: receives the total as text.
     */
    public interface OnRefreshDataListener {
        void setTotalSells(String totalSells);
    }
}
