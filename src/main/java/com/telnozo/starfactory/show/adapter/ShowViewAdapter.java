/*
 * Adapts a list of show entries into list rows, choosing a live, trailer or normal row for each
 * entry from its numeric status. getItemViewType maps the status to a LineType ordinal. getView
 * uses that ordinal both to build or reuse a row and to pick the render method that fills it.
 * Normal rows use the attention layout instead when the adapter was built with position 2. Each
 * render method loads images through the shared ImageLoader, sets the texts, and attaches click
 * listeners that hand the entry or its id to JumpMethod.
 */
package com.telnozo.starfactory.show.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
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
 * Rows are recycled through BaseAdapter's view-type mechanism, and each row keeps its view holder
 * as its tag so views are looked up only once per inflation.
 */
public class ShowViewAdapter extends BaseAdapter {
	/**
	 * Used for string resources and as the context passed to every JumpMethod navigation call.
	 */
	Activity mContext;
    /**
     * 列表项类型
     */
    public enum LineType {
        /**
         * The ordinals 0, 1 and 2 double as the adapter's view type ids, and getView turns them
         * back with values()[type]. Reordering or adding constants changes both getViewTypeCount
         * and that mapping.
         */
        NOMAL,//普通视频
        LIVE,//直播视频
        TRAILER, //直播预告
    }

    /**
     * Stored as the reference the caller passes in. A null list is allowed and makes getCount
     * report 0.
     */
    List<ShowModelBCS.Model.Entry> entries;

    /**
     * Fixed at construction. The value 2 switches every NOMAL row to the attention layout and
     * holder, so all recycled NOMAL rows in one adapter share one holder class.
     */
    private int showPosition;

    /**
     * Created once from the activity so getView does not fetch an inflater on every row.
     */
    LayoutInflater inflater;

	public ShowViewAdapter(Activity mContext, List<ShowModelBCS.Model.Entry> entries, int position) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
        this.entries = entries;
        this.showPosition = position;
    }

    public void setMoreData(ShowEntry showEntry) {
    }

	/**
	 * Replaces the list reference rather than merging into it. notifyDataSetChanged then makes the
	 * list re-query getCount and rebind the visible rows.
	 */
	public void setData(List<ShowModelBCS.Model.Entry> entries) {
		this.entries = entries;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.entries==null?0:this.entries.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

    @Override
    public int getViewTypeCount() {
        // Returns 3, one per LineType, even when the attention layout replaces the normal one,
        // because the two never coexist in one adapter.
        return LineType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes entries is non-null. This holds whenever the list asks, since a null list gives
        // a count of 0.
        ShowModelBCS.Model.Entry entry = entries.get(position);
        // Status 0 and 2 both render as normal rows, 1 as live, and any other value falls to the
        // trailer row. For example, status 3 or -1 gives ordinal 2 (TRAILER).
        switch (entry.status) {
            case 0:
                return LineType.NOMAL.ordinal();
            case 1:
                return LineType.LIVE.ordinal();
            case 2:
                return LineType.NOMAL.ordinal();
            default:
                return LineType.TRAILER.ordinal();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only the holder matching this row's type is assigned; the others stay null and are never
        // read in this call.
        OnliveHolder boutique_livingHolder=null;
        TrailerHolder boutique_review_attentionHitstHolder=null;
        NomalHolder boutique_recordHolder=null;
        AttentionHolder attentionHolder=null;

        ShowModelBCS.Model.Entry entry = entries.get(position);
        int type = getItemViewType(position);
		// A fresh row inflates the layout for its type, looks up its child views into a new
		// holder, and stores the holder as the view's tag.
		if (convertView == null) {
            switch (LineType.values()[type]) {
                case LIVE:
                    convertView = inflater.inflate(R.layout.item_show_view_onlive, null);
                    boutique_livingHolder = new OnliveHolder();
                    boutique_livingHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                    boutique_livingHolder.tv_fav_number = (TextView) convertView.findViewById(R.id.tv_fav_number);
                    boutique_livingHolder.tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
                    boutique_livingHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    boutique_livingHolder.cardview = (CardView) convertView.findViewById(R.id.cardview);
                    boutique_livingHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    boutique_livingHolder.iv_live_userprofile = (CircleImageView) convertView.findViewById(R.id.iv_live_userprofile);
                    boutique_livingHolder.tv_show_location = (TextView) convertView.findViewById(R.id.tv_show_location);
                    convertView.setTag(boutique_livingHolder);
                    break;
                case TRAILER:
                    convertView = inflater.inflate(R.layout.item_show_view_trailer, null);
                    boutique_review_attentionHitstHolder = new TrailerHolder();
                    boutique_review_attentionHitstHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                    boutique_review_attentionHitstHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    boutique_review_attentionHitstHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    boutique_review_attentionHitstHolder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
                    boutique_review_attentionHitstHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    boutique_review_attentionHitstHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                    convertView.setTag(boutique_review_attentionHitstHolder);
                    break;
                case NOMAL:
                    //关注页使用关注布局
                    if(2 == showPosition){
                        convertView = inflater.inflate(R.layout.item_show_view_attention, null);
                        attentionHolder=new AttentionHolder(convertView);
                        convertView.setTag(attentionHolder);
                    }else{
                        convertView = inflater.inflate(R.layout.item_show_view_nomal, null);
                        boutique_recordHolder = new NomalHolder();
                        boutique_recordHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                        boutique_recordHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        boutique_recordHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                        boutique_recordHolder.iv_live_userprofile = (CircleImageView) convertView.findViewById(R.id.iv_live_userprofile);
                        boutique_recordHolder.tv_show_location = (TextView) convertView.findViewById(R.id.tv_show_location);
                        boutique_recordHolder.tv_fav_number = (TextView) convertView.findViewById(R.id.tv_fav_number);
                        boutique_recordHolder.tv_watch_count = (TextView) convertView.findViewById(R.id.tv_watch_count);
                        boutique_recordHolder.cardview = (CardView) convertView.findViewById(R.id.cardview);
                        convertView.setTag(boutique_recordHolder);
                    }
                    break;
            }
        } else {
            // The list only hands back a convertView created for the same view type, so the tag
            // can be cast to the holder class that this type and showPosition imply.
            switch (LineType.values()[type]) {
                case LIVE:
                    boutique_livingHolder= (OnliveHolder) convertView.getTag();
                    break;
                case TRAILER:
                    boutique_review_attentionHitstHolder= (TrailerHolder) convertView.getTag();
                    break;
                case NOMAL:
                    if(2 == showPosition){
                        attentionHolder= (AttentionHolder) convertView.getTag();
                    }else{
                        boutique_recordHolder= (NomalHolder) convertView.getTag();
                    }
                    break;
            }
		}
        // Binding runs on every call, new or recycled, so each render method must overwrite every
        // field and listener it uses, or a row will show a previous entry's data.
        switch (LineType.values()[type]) {
            case LIVE:
                renderLiveView(entry, boutique_livingHolder);
                break;
            case TRAILER:
                renderTrailerView(entry, boutique_review_attentionHitstHolder);
                break;
            case NOMAL:
                if(2 == showPosition){
                    renderAttentionView(entry, attentionHolder);
                }
                else{
                    renderNomalView(entry, boutique_recordHolder);
                }
                break;
        }
		return convertView;
	}

    private void renderNomalView(final ShowModelBCS.Model.Entry entry, final NomalHolder holder) {
        // The cover and the avatar use different display options from Options. The avatar option
        // is the one the live row also uses for its profile image.
        ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
        ImageLoader.getInstance().displayImage(entry.photo, holder.iv_live_userprofile, Options.getChartHeaderOptions());

        // A null or empty room name makes the title the anchor name plus a fixed replay suffix.
        // Unlike the other row types, this does not go through setRoomName.
        if (TextUtils.isEmpty(entry.roomName)) {
            holder.tv_title.setText(entry.anchorName + "的回放");

        } else {
            holder.tv_title.setText(entry.roomName);
        }
        holder.tv_author.setText(entry.anchorName);

        // New listeners are attached on each bind because a recycled row must capture the entry it
        // now shows, not the one it was created for.
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToRecordDetail2(mContext, entry, view);
            }
        });

        holder.iv_live_userprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToPersonalHomepage(mContext, entry.id, view);
            }
        });

        // Normal rows show the total watch count and goodCount. Live rows instead show the current
        // online count and cur_good_count.
        holder.tv_watch_count.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.watchCount));
        holder.tv_fav_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.goodCount));
        // The fallback string resource is shown when the address is empty or contains the text
        // "null". For example, liveaddr "null" shows the fallback, while "Guangzhou" is shown as
        // is.
        if (TextUtils.isEmpty(entry.liveaddr) || entry.liveaddr.contains("null")) {
            holder.tv_show_location.setText(mContext.getString(R.string.st_hmm_text4361));
        } else {
            holder.tv_show_location.setText(entry.liveaddr);
        }

    }

    private void renderTrailerView(final ShowModelBCS.Model.Entry entry, final TrailerHolder holder) {
        // Every trailer row gets the same status label from resources, whatever the entry's status
        // value.
        holder.tv_statu.setText(mContext.getString(R.string.st_hmm_text45));
        ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
        setRoomName(holder.tv_title, entry.roomName, entry.anchorName);
        holder.tv_author.setText("By "+entry.anchorName);

        // Trailer and attention clicks use the two-argument jumpToUserLiveDetail without a view,
        // while live rows pass the clicked view to the three-argument form.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入直播列表|点击显示，观看直播。
                JumpMethod.jumpToUserLiveDetail(mContext, entry);
            }
        });
    }


    /**
     * Same layout logic as the normal row, but the title goes through setRoomName and the location
     * uses the same empty-or-"null" fallback rule.
     */
    private void renderLiveView(final ShowModelBCS.Model.Entry entry, final OnliveHolder holder) {
        ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
        ImageLoader.getInstance().displayImage(entry.photo, holder.iv_live_userprofile, Options.getChartHeaderOptions());

        setRoomName(holder.tv_title, entry.roomName, entry.anchorName);
        holder.tv_online_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.onlineCount));
        holder.tv_fav_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.cur_good_count));
        if (TextUtils.isEmpty(entry.liveaddr) || entry.liveaddr.contains("null")) {
            holder.tv_show_location.setText(mContext.getString(R.string.st_hmm_text4361));
        } else {
            holder.tv_show_location.setText(entry.liveaddr);
        }
        holder.tv_author.setText(entry.anchorName);

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToUserLiveDetail(mContext, entry, view);
            }
        });

        holder.iv_live_userprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToPersonalHomepage(mContext, entry.id, view);
            }
        });
    }

    /**
     * Attention rows set only the cover, title and author. The attention layout has no avatar,
     * counts or location.
     */
    private void renderAttentionView(final ShowModelBCS.Model.Entry entry, final AttentionHolder holder) {
        ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
        setRoomName(holder.tv_title, entry.roomName, entry.anchorName);
        holder.tv_author.setText("By "+entry.anchorName);
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpMethod.jumpToUserLiveDetail(mContext, entry);
            }
        });

    }

    /**
     * Shared title rule for live, trailer and attention rows. When roomName is null or empty, the
     * title is the anchor name followed by a resource hint; otherwise it is the room name. For
     * example, roomName "" and anchorName "Ann" give "Ann" plus the hint. A null anchorName would
     * print as the text "null" before the hint.
     */
    private void setRoomName(TextView tv_title, String roomName, String anchorName) {
        if(android.text.TextUtils.isEmpty(roomName)){
            String hint = mContext.getString(R.string.st_hmm_text4156);
            tv_title.setText( anchorName + hint);
        }else{
            tv_title.setText(roomName);
        }
    }

    //直播
    static class OnliveHolder{
        TextView tv_author;
        TextView tv_online_number;
        TextView tv_fav_number;
        TextView tv_title;
        CardView cardview;
        ImageView iv_icon;
        CircleImageView iv_live_userprofile;
        TextView tv_show_location;
    }
    //预告
    static class TrailerHolder{
        TextView tv_author;
        TextView tv_time;
        TextView tv_title;
        TextView tv_statu;
        ImageView iv_icon;
        RelativeLayout rl_item;
    }
    //普通
    static class NomalHolder{
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_author;
        CircleImageView iv_live_userprofile;
        TextView tv_show_location;
        TextView tv_fav_number;
        TextView tv_watch_count;
        CardView cardview;
    }

    //关注
    private class AttentionHolder {
        private TextView tv_author;
        private TextView tv_title;
        private ImageView iv_icon;
        private CardView cardview;

        public AttentionHolder(View convertView) {
            tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            cardview = (CardView) convertView.findViewById(R.id.cardview);
        }
    }
}
