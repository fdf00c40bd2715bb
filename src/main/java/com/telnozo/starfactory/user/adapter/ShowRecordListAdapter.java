/*
 * Lays out live rooms and replays two per list row. getCount halves the entry count, rounding up,
 * and getView reads entries 2i and 2i+1 for row i. renderLeftView and renderRightView then fill
 * the two cards of one OnliveHolder from those entries. An entry's status drives its whole card:
 * status 1 is handled as live, with an online count and a click that opens the live detail. Any
 * other value is handled as a replay, with a watch count, a record time and a click that opens the
 * record detail. setData swaps the list and setMoreData appends to it in place.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowRecordListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    //适配器将要用到的数据
    List<ShowModelBCS.Model.Entry> entries;

    /**
     * The list is kept by reference, and setMoreData later appends to this same object, so it must
     * be mutable whenever further pages are added.
     */
    public ShowRecordListAdapter(
            Context mContext, List<ShowModelBCS.Model.Entry> entries) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.entries = entries;
    }

    /**
     * Appends a further page; a null or empty page changes nothing and skips the refresh. entries
     * must already be non-null, from the constructor or setData, for addAll to have a list to add
     * to.
     */
    public void setMoreData(List<ShowModelBCS.Model.Entry> entries) {
        if (entries != null && entries.size() > 0) {
            this.entries.addAll(entries);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list. null is accepted and getCount then reports zero rows.
     */
    public void setData(List<ShowModelBCS.Model.Entry> entries) {
        this.entries = entries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int result = 0;
        if (entries == null)
            result = 0;
        else {
            // Rows are n / 2 rounded up. With 5 entries, 5 % 2 = 1, so the count is 5 / 2 + 1 = 3
            // rows and the last row holds only entry 4. With 4 entries there are exactly 2 rows.
            result = entries.size() % 2 == 0 ? (entries.size()) / 2 : (entries.size()) / 2 + 1;
        }

        return result;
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
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Row i starts at entry i * 2, and the rounding in getCount makes this index exist for
        // every row. For example, row 2 of 5 entries reads index 4.
        final ShowModelBCS.Model.Entry entry = entries.get(i * 2);
        OnliveHolder onliveHolder = null;
        // Both cards' views are looked up once per inflated row and kept in the tag. Fields ending
        // in 1 belong to the right card.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_show_view_onlive1, null);

            onliveHolder = new OnliveHolder();
            onliveHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            onliveHolder.tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
            onliveHolder.cv_item = (CardView) convertView.findViewById(R.id.cv_item);
            onliveHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            onliveHolder.tv_author1 = (TextView) convertView.findViewById(R.id.tv_author1);
            onliveHolder.tv_online_number1 = (TextView) convertView.findViewById(R.id.tv_online_number1);
            onliveHolder.cv_item1 = (CardView) convertView.findViewById(R.id.cv_item1);
            onliveHolder.iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
            onliveHolder.iv_statu = (ImageView) convertView.findViewById(R.id.iv_statu);
            onliveHolder.iv_statu1 = (ImageView) convertView.findViewById(R.id.iv_statu1);
            onliveHolder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
            onliveHolder.tv_statu1 = (TextView) convertView.findViewById(R.id.tv_statu1);

            onliveHolder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
            onliveHolder.tv_record_time1 = (TextView) convertView.findViewById(R.id.tv_record_time1);
            convertView.setTag(onliveHolder);
        } else {
            onliveHolder = (OnliveHolder) convertView.getTag();
        }


        renderLeftView(entry, onliveHolder);

        // A right entry exists only when i * 2 + 1 is a valid index. With 5 entries, row 2 gives 5
        // > 4, so the right card is hidden. INVISIBLE keeps the card's layout space, unlike GONE.
        if (i * 2 + 1 > entries.size() - 1) {
            onliveHolder.cv_item1.setVisibility(View.INVISIBLE);
        } else {
            // Reset to VISIBLE because a recycled row may have been a short last row with its
            // right card still hidden.
            onliveHolder.cv_item1.setVisibility(View.VISIBLE);
            final ShowModelBCS.Model.Entry rightEntry = entries.get(i * 2 + 1);
            renderRightView(rightEntry, onliveHolder);
        }
        return convertView;
    }


    /**
     * 渲染左边的数据
     */
    private void renderLeftView(final ShowModelBCS.Model.Entry entry, OnliveHolder onliveHolder) {
        // Every view of the left card is written in both status branches; when live, the record
        // time is hidden rather than cleared. So a recycled row never shows values left over from
        // its previous entry.
        ImageLoader.getInstance().displayImage(entry.image, onliveHolder.iv_icon, Options.getShowNewListOption());
        // The listener captures this entry, so a recycled card opens the entry it now shows.
        // Status is read at click time from that same object.
        onliveHolder.cv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entry.status == 1) {
                    JumpMethod.jumpToUserLiveDetail(mContext,
                            entry);
                } else {
                    JumpMethod.jumpToRecordDetail(mContext,
                            entry);
                }
            }
        });
        // Status 1 is the live case; every other value falls to the replay branch.
        if (entry.status == 1) {
            onliveHolder.tv_online_number.setText(TextUtils.getNumberFormat(entry.onlineCount) + "人");
            // A null or empty room name falls back to the anchor name plus a live-room suffix, so
            // anchor "A" shows as "A的直播间".
            if (entry.roomName != null && !"".equals(entry.roomName)) {
                onliveHolder.tv_author.setText(entry.roomName);
            } else {
                onliveHolder.tv_author.setText(entry.anchorName + "的直播间");
            }

            onliveHolder.iv_statu.setVisibility(View.VISIBLE);
            onliveHolder.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
            onliveHolder.tv_record_time.setVisibility(View.GONE);
        } else {
            // Replays show total watches with a times suffix instead of the online count. They
            // show the title, or the anchor name plus a replay suffix when the title is empty.
            onliveHolder.tv_online_number.setText(TextUtils.getNumberFormat(entry.watchCount) + "次");
            if (android.text.TextUtils.isEmpty(entry.title)) {
                onliveHolder.tv_author.setText(entry.anchorName + "的回放");
            } else {
                onliveHolder.tv_author.setText(entry.title);
            }

            onliveHolder.iv_statu.setVisibility(View.GONE);
            onliveHolder.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
            onliveHolder.tv_record_time.setVisibility(View.VISIBLE);
            // The record time is formatted from entry.utc by TextUtils.parseTime1 and is shown
            // only for replays.
            onliveHolder.tv_record_time.setText(TextUtils.parseTime1(entry.utc));
        }

    }

    /**
     * 渲染右边的数据
     *
     * @param entry
     * @param onliveHolder
     */
    private void renderRightView(final ShowModelBCS.Model.Entry entry, OnliveHolder onliveHolder) {
        // Applies the same rules as renderLeftView to the right card's fields. The two methods
        // share no code, so a rule changed on one side must be changed here too.
        ImageLoader.getInstance().displayImage(entry.image, onliveHolder.iv_icon1, Options.getShowNewListOption());
        onliveHolder.cv_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entry.status == 1) {
                    JumpMethod.jumpToUserLiveDetail(mContext,
                            entry);
                } else {
                    JumpMethod.jumpToRecordDetail(mContext,
                            entry);
                }
            }
        });
        if (entry.status == 1) {
            onliveHolder.tv_online_number1.setText(TextUtils.getNumberFormat(entry.onlineCount) + "人");
            if (entry.roomName != null && !"".equals(entry.roomName)) {
                onliveHolder.tv_author1.setText(entry.roomName);
            } else {
                onliveHolder.tv_author1.setText(entry.anchorName + "的直播间");
            }
            onliveHolder.iv_statu1.setVisibility(View.VISIBLE);
            onliveHolder.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
            onliveHolder.tv_record_time1.setVisibility(View.GONE);
        } else { //回放
            onliveHolder.tv_online_number1.setText(TextUtils.getNumberFormat(entry.watchCount) + "次");
            if (android.text.TextUtils.isEmpty(entry.title)) {
                onliveHolder.tv_author1.setText(entry.anchorName + "的回放");
            } else {
                onliveHolder.tv_author1.setText(entry.title);
            }
            onliveHolder.iv_statu1.setVisibility(View.GONE);
            onliveHolder.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
            onliveHolder.tv_record_time1.setVisibility(View.VISIBLE);
            onliveHolder.tv_record_time1.setText(TextUtils.parseTime1(entry.utc));
        }

    }

    /**
     * One holder covers both cards of a row: fields without a suffix are the left card and fields
     * ending in 1 are the right card.
     */
    static class OnliveHolder {
        TextView tv_author;
        TextView tv_author1;

        TextView tv_online_number;
        TextView tv_online_number1;

        TextView tv_record_time;
        TextView tv_record_time1;

        CardView cv_item;
        CardView cv_item1;

        ImageView iv_statu;
        ImageView iv_statu1;

        TextView tv_statu;
        TextView tv_statu1;

        ImageView iv_icon;
        ImageView iv_icon1;
    }
}
