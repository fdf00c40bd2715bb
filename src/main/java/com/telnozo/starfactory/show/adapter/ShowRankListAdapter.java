/*
 * Shows a ranked list from a ChipRankEntry with one row per entry, numbering rows from 1 and
 * giving the first three rows their own rank backgrounds. The rows come from showEntry.list taken
 * by reference. setData replaces that list and setMoreData appends to it, each only for a
 * non-null, non-empty list, followed by notifyDataSetChanged.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.model.ChipRankEntry;

import java.util.List;

public class ShowRankListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    List<ChipRankEntry.Entry> entries;

    public ShowRankListAdapter(Context mContext, ChipRankEntry showEntry) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        // A null ChipRankEntry leaves entries null, so getCount returns 0 until setData receives a
        // non-empty list.
        if (showEntry == null) {
            entries = null;
        } else {
            entries = showEntry.list;
        }
    }

    /**
     * Calls addAll on the held list, so the list passed in earlier grows as well.
     */
    public void setMoreData(ChipRankEntry showEntry) {
        if (showEntry != null && showEntry.list != null && showEntry.list.size() > 0) {
            entries.addAll(showEntry.list);
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input is ignored, which keeps the current rows on screen instead of clearing
     * them.
     */
    public void setData(ChipRankEntry showEntry) {
        if (showEntry != null && showEntry.list != null && showEntry.list.size() > 0) {
            entries = showEntry.list;
            notifyDataSetChanged();
        }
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
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_show_chip_rank_list, null);
            holder = new Holder();
            holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.iv_anthor_image = (ImageView) convertView.findViewById(R.id.iv_anthor_image);
            holder.iv_huangguan = (ImageView) convertView.findViewById(R.id.iv_huangguan);
            holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_coin_number = (TextView) convertView.findViewById(R.id.tv_coin_number);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ChipRankEntry.Entry entry = entries.get(position);

        // The rank is 1-based: position 0 shows "1" and position 7 shows "8".
        holder.tv_rank.setText(String.valueOf(position + 1));
        // Positions 0, 1 and 2 each get their own oval, and every later position shares the last
        // one. The default branch must also set a background, because a recycled row would
        // otherwise keep a top-three oval.
        switch (position) {
            case 0:
                holder.tv_rank.setBackgroundResource(R.drawable.shape_show_detail_rank_oval_1);
                break;
            case 1:
                holder.tv_rank.setBackgroundResource(R.drawable.shape_show_detail_rank_oval_2);
                break;
            case 2:
                holder.tv_rank.setBackgroundResource(R.drawable.shape_show_detail_rank_oval_3);
                break;

            default:
                holder.tv_rank.setBackgroundResource(R.drawable.shape_show_detail_rank_oval_last);
                break;
        }

        holder.tv_name.setText(entry.csp_nickname);
        // The coin text is csp_has_coin concatenated with the st_hmm_text39_4 string resource.
        holder.tv_coin_number.setText(entry.csp_has_coin + mContext.getString(R.string.st_hmm_text39_4));

        return convertView;
    }

    static class Holder {
        ImageView iv_anthor_image;
        ImageView iv_huangguan;
        ImageView iv_vip;
        TextView tv_name;
        TextView tv_coin_number;
        TextView tv_rank;
    }
}
