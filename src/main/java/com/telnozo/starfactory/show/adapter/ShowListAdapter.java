/*
 * Feeds a list where each row shows two cards side by side, both drawn from one flat entry list.
 * getCount turns the entry count into a row count, and getView maps row n to entries 2n and 2n+1.
 * getView reuses a recycled row's OnliveHolder from the view tag and hands each card to
 * renderLeftView or renderRightView. Both render methods pick texts and the click target from
 * entry.status: 1 gets the online count and the live-room fallback title, and any other value gets
 * the watch count and the replay fallback title. setData swaps the list reference and setMoreData
 * appends to it, and both then call notifyDataSetChanged so the list asks again for counts and
 * views.
 */
package com.telnozo.starfactory.show.adapter;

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

/**
 * 直播厅数据适配器
 */
public class ShowListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Holds both columns in one flat list, in display order. It is the same object the caller
     * passed in, so setMoreData's addAll also changes the caller's list.
     */
    List<ShowModelBCS.Model.Entry> entries;

    public ShowListAdapter(Context mContext, List<ShowModelBCS.Model.Entry> entries) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.entries = entries;
    }

    /**
     * Appends only a non-empty batch. A null or empty batch skips both the append and the refresh.
     */
    public void setMoreData(List<ShowModelBCS.Model.Entry> showEntry) {
        if (showEntry != null && showEntry.size() > 0) {
            this.entries.addAll(showEntry);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference outright. A null list is accepted and makes getCount return 0.
     */
    public void setData(List<ShowModelBCS.Model.Entry> showEntry) {
        this.entries = showEntry;
        notifyDataSetChanged();
    }

    // 每行显示两个条目
    @Override
    public int getCount() {
        int count;
        if (entries == null) {
            count = 0;
        } else {
            // Rounds up so that an odd last entry still gets a row. For example, 5 entries give 5
            // % 2 = 1, so 5 / 2 + 1 = 3 rows, while 4 entries give exactly 2 rows.
            count = entries.size() % 2 == 0 ? entries.size() / 2 : entries.size() / 2 + 1;
        }
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The left entry always exists. The highest row index is ceil(n/2) - 1, so 2 * position is
        // at most n - 1; with 5 entries, row 2 reads index 4.
        final ShowModelBCS.Model.Entry entry = entries.get(position*2);
        OnliveHolder onliveHolder;

        // View lookups run once per newly inflated row. The holder is stored in the tag so
        // recycled rows skip findViewById.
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
            onliveHolder.iv_statu= (ImageView) convertView.findViewById(R.id.iv_statu);
            onliveHolder.iv_statu1= (ImageView) convertView.findViewById(R.id.iv_statu1);
            onliveHolder.tv_statu= (TextView) convertView.findViewById(R.id.tv_statu);
            onliveHolder.tv_statu1= (TextView) convertView.findViewById(R.id.tv_statu1);


            convertView.setTag(onliveHolder);
        } else {
            onliveHolder = (OnliveHolder) convertView.getTag();
        }
        //左边
        renderLeftView(entry, onliveHolder);

        // The right card exists only while 2 * position + 1 is at most size - 1. With 5 entries,
        // row 2 gives 5 > 4, so the card is hidden. Visibility is set in both branches because a
        // recycled row may arrive with its right card already hidden. INVISIBLE, unlike GONE,
        // keeps the empty slot's space in the layout.
        if ((position*2+1)> entries.size()-1) {
            onliveHolder.cv_item1.setVisibility(View.INVISIBLE);
        } else {
            onliveHolder.cv_item1.setVisibility(View.VISIBLE);
            final ShowModelBCS.Model.Entry rightEntry = entries.get(position*2+1);
            renderRightView(rightEntry, onliveHolder);
        }
        return convertView;
    }

    //左边
    private void renderLeftView(final ShowModelBCS.Model.Entry entry, OnliveHolder onliveHolder) {

        // Every bind replaces the image, the listener and all texts. Without this, a recycled card
        // would keep the previous entry's content or click target.
        ImageLoader.getInstance().displayImage(entry.image, onliveHolder.iv_icon, Options.getShowNewListOption());

        onliveHolder.cv_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener captures this bind's entry, and status is read when the card is
                // clicked. Status 1 goes to the live detail screen and any other value goes to the
                // record detail screen, both with the clicked view.
                if (entry.status == 1) {
                    JumpMethod.jumpToUserLiveDetail(mContext, entry, v);
                } else {
                    JumpMethod.jumpToRecordDetail2(mContext, entry, v);
                }

            }
        });

        // For status 1 the count is onlineCount followed by "人". The title falls back to
        // anchorName + "的直播间" when roomName is null or empty, and the status icon is shown.
        if (entry.status == 1) {
            onliveHolder.tv_online_number.setText(TextUtils.getNumberFormat(entry.onlineCount)+"人");
            if (entry.roomName == null || "".equals(entry.roomName)) {
                onliveHolder.tv_author.setText(entry.anchorName+"的直播间");
            }else {
                onliveHolder.tv_author.setText(entry.roomName);
            }
            onliveHolder.iv_statu.setVisibility(View.VISIBLE);
            onliveHolder.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
        } else {
            // For any other status the count is watchCount followed by "次" and the title falls
            // back to anchorName + "的回放". The status icon is GONE, and each branch sets every
            // field so nothing leaks from a recycled row.
            onliveHolder.tv_online_number.setText(TextUtils.getNumberFormat(entry.watchCount)+"次");
            if (android.text.TextUtils.isEmpty(entry.roomName)) {
                onliveHolder.tv_author.setText(entry.anchorName+"的回放");
             }else {
                onliveHolder.tv_author.setText(entry.roomName);
            }
            onliveHolder.iv_statu.setVisibility(View.GONE);
            onliveHolder.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
        }

    }

    //右边
    private void renderRightView(final ShowModelBCS.Model.Entry entry, OnliveHolder onliveHolder) {

        // Mirrors renderLeftView field for field, writing to the views whose ids end in 1.
        ImageLoader.getInstance().displayImage(entry.image, onliveHolder.iv_icon1, Options.getShowNewListOption());

        onliveHolder.cv_item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (entry.status == 1) {
                    JumpMethod.jumpToUserLiveDetail(mContext, entry, v);

                } else {
                    JumpMethod.jumpToRecordDetail2(mContext, entry, v);
                }

            }
        });

        if (entry.status == 1) {
            onliveHolder.tv_online_number1.setText(TextUtils.getNumberFormat(entry.onlineCount)+"人");
            if (entry.roomName == null || "".equals(entry.roomName)) {
                onliveHolder.tv_author1.setText(entry.anchorName+"的直播间");
            }else {
                onliveHolder.tv_author1.setText(entry.roomName);
            }
            onliveHolder.iv_statu1.setVisibility(View.VISIBLE);
            onliveHolder.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
        } else {
            onliveHolder.tv_online_number1.setText(TextUtils.getNumberFormat(entry.watchCount)+"次");
            if (android.text.TextUtils.isEmpty(entry.roomName)) {
                onliveHolder.tv_author1.setText(entry.anchorName+"的回放");
            }else {
                onliveHolder.tv_author1.setText(entry.roomName);
            }
            onliveHolder.iv_statu1.setVisibility(View.GONE);
            onliveHolder.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
        }

    }

    /**
     * Caches the views of both cards in one row; fields ending in 1 belong to the right card.
     */
    static class OnliveHolder {
        TextView tv_author;
        TextView tv_online_number;
        TextView tv_author1;
        TextView tv_online_number1;
        CardView cv_item;
        CardView cv_item1;
        ImageView iv_icon;
        ImageView iv_icon1;
        private ImageView iv_statu;
        private ImageView iv_statu1;
        private TextView tv_statu;
        private TextView tv_statu1;
    }

}
