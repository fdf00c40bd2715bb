/*
 * Binds one replay entry per row: cover image, avatar, title, watch and good counts, and author
 * name. Recycled rows reuse the OnRecordHolder kept in the view tag. renderRecordView fills the
 * bound fields and attaches two fresh click listeners: the row goes to
 * JumpMethod.jumpToRecordDetail and the avatar goes to jumpToPersonalHomepage with the anchor id.
 * setData replaces the list reference and refreshes the list.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 回放列表数据适配器
 */
public class ShowRecordViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Held by reference from the constructor or setData. It may be null, in which case getCount
     * returns 0.
     */
    private List<ShowModelBCS.Model.Entry> entries;
    
    public ShowRecordViewAdapter(Context mContext, List<ShowModelBCS.Model.Entry> entries) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.entries = entries;
    }

    public void setMoreData(ShowEntry showEntry) {
    }

    /**
     * Swaps in the new list without copying it. notifyDataSetChanged makes the list re-query
     * getCount and rebind visible rows.
     */
    public void setData(List<ShowModelBCS.Model.Entry> entry) {
        this.entries = entry;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row maps directly to one entry, so position indexes the list as is.
        final ShowModelBCS.Model.Entry entry = entries.get(position);
        OnRecordHolder onRecordHolder;

        // Lookups run once per inflated row, and the holder rides on the tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_show_view_onrecord, null);
            onRecordHolder = new OnRecordHolder();
            onRecordHolder.tv_author = (TextView) convertView
                    .findViewById(R.id.tv_author);
            onRecordHolder.tv_fav_number = (TextView) convertView
                    .findViewById(R.id.tv_fav_number);
            onRecordHolder.tv_online_number = (TextView) convertView
                    .findViewById(R.id.tv_online_number);
            onRecordHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            onRecordHolder.tv_statu= (TextView) convertView
                    .findViewById(R.id.tv_statu);
           
            onRecordHolder.rl_item = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item);
            onRecordHolder.iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            onRecordHolder.iv_live_userprofile = (CircleImageView) convertView
                    .findViewById(R.id.iv_live_userprofile);
            convertView.setTag(onRecordHolder);
        } else {
            onRecordHolder = (OnRecordHolder) convertView.getTag();
        }
        renderRecordView(entry, onRecordHolder);
        return convertView;
    }

    private void renderRecordView(final ShowModelBCS.Model.Entry entry, OnRecordHolder onRecordHolder) {

    	// The cover uses the list image options and the avatar uses the chart header options. Both
    	// loads are restarted on every bind so a recycled row shows the current entry's images.
    	ImageLoader.getInstance().displayImage(entry.image, onRecordHolder.iv_icon, Options.getListOption());
    	ImageLoader.getInstance().displayImage(entry.photo, onRecordHolder.iv_live_userprofile, Options.getChartHeaderOptions());
        // This TextUtils is Android's. When title is null or empty, the title falls back to
        // anchorName + "的回放". The counts below use the app's TextUtils through its full name
        // because the two names clash.
        if (TextUtils.isEmpty(entry.title)) {
        	onRecordHolder.tv_title.setText(entry.anchorName + "的回放");
        }else {
        	onRecordHolder.tv_title.setText(entry.title);
        }
        onRecordHolder.tv_online_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.watchCount));
        onRecordHolder.tv_fav_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.goodCount));
        onRecordHolder.tv_author.setText(entry.anchorName);

        // The listeners are rebuilt on every bind so each captures this row's entry rather than
        // one from a recycled row.
        onRecordHolder.rl_item.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
               JumpMethod.jumpToRecordDetail(mContext, entry);
              
            }
        });
        
        onRecordHolder.iv_live_userprofile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty-string concatenation turns anchorId into a String for the homepage
                // call.
                JumpMethod.jumpToPersonalHomepage(mContext, ""+entry.anchorId);

            }
        });
    }

    /**
     * Shows roomName when it is non-empty. Otherwise it shows anchorName followed by the
     * st_hmm_text4156 string resource.
     */
    private void setRoomName(TextView tv_title, String roomName, String anchorName) {
        if (TextUtils.isEmpty(roomName)) {
        	String hint = mContext.getString(R.string.st_hmm_text4156);
            tv_title.setText(anchorName + hint);
        } else {
            tv_title.setText(roomName);
        }
    }

    /**
     * Caches one row's views. tv_statu is looked up in getView along with the rest.
     */
    static class OnRecordHolder {
        TextView tv_author;
	    TextView tv_fav_number;
        TextView tv_online_number;
        TextView tv_title;
        TextView tv_statu;
        RelativeLayout rl_item;
        ImageView iv_icon;
        CircleImageView iv_live_userprofile;
    }

}
