/*
 * Binds a list of room visitors to a RecyclerView, showing each visitor's photo and passing taps
 * on that photo to the click listener given at construction. The list starts null. setData
 * replaces it and addDataToBehind appends to it, and both refresh the whole view. Each bound photo
 * view carries its visitor as a tag. The adapter itself is the shared click handler and reads that
 * tag back to learn which visitor was tapped.
 */
package com.telnozo.starfactory.v1.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.activity.room.overlay.OnLineListCtrl;
import com.telnozo.starfactory.v1.bean.VisitorModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomVisitorAdapter extends RecyclerView.Adapter<RoomVisitorAdapter.LViewHolder> implements View.OnClickListener {
    public Context mContext;
    public OnLineListCtrl.OnVisitorClickListener onVisitorClickListener;
    public List<VisitorModel.VisitorResult.VisitorBean> list;

    public RoomVisitorAdapter(Context context, OnLineListCtrl.OnVisitorClickListener onVisitorClickListener) {
        mContext = context;
        this.onVisitorClickListener = onVisitorClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later appends through addDataToBehind
     * change that same list; passing null shows no items.
     */
    public void setData(List<VisitorModel.VisitorResult.VisitorBean> visitorBeans) {
        list = visitorBeans;
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items, creating an empty list first when none was set, so
     * appending works before any setData call.
     */
    public void addDataToBehind(List<VisitorModel.VisitorResult.VisitorBean> visitorBeans) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(visitorBeans);
        notifyDataSetChanged();
    }

    @Override
    public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveroom_online_list_item, parent, false);
        LViewHolder h = new LViewHolder(v);
        return h;
    }

    @Override
    public void onBindViewHolder(LViewHolder viewHolder, int i) {
        VisitorModel.VisitorResult.VisitorBean visitorBean = list.get(i);
        // The tag is set again on every bind because recycled holders still carry the previous
        // item's visitor, and onClick reads whatever tag is there.
        viewHolder.head.setTag(visitorBean);
        viewHolder.head.setOnClickListener(this);
        // Loads the photo asynchronously through Universal Image Loader with the shared chat-room
        // header options, so the image may appear after the bind returns.
        ImageLoader.getInstance().displayImage(visitorBean.photo, viewHolder.head, Options.getChartRoomHeaderOptions());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before setData is
        // called.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // Only ImageView sources are handled, which are the photo views bound above; the tag and
        // the listener are both null-checked before the callback.
        if (v instanceof ImageView) {
            VisitorModel.VisitorResult.VisitorBean visitorBean = (VisitorModel.VisitorResult.VisitorBean) v.getTag();
            if (visitorBean != null && onVisitorClickListener != null) {
                onVisitorClickListener.onClick(visitorBean);
            }
        }
    }

    class LViewHolder extends RecyclerView.ViewHolder {
        ImageView head;

        public LViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
        }
    }

}
