/*
 * Lists capital entries a user has published. Each row shows status, name, issued amount, unit
 * price and sold amount from a CapitalEntry.Entry, and a tap opens a web detail page through
 * JumpMethod.jumpToCapitalWebDetail1. Status mapping, view caching in a tagged ViewHolder, and
 * list replacement through setData follow the same pattern as the held-capital list.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.logic.JumpMethod;

import java.util.List;

/**
 * 我发行的话题币
 */
public class UserPublishCapitalAdapter extends BaseAdapter {

    Context mContext;
    List<CapitalEntry.Entry> list;

    /**
     * Context, list and uid are all stored as given, with the list kept by reference.
     */
    public UserPublishCapitalAdapter(Context context, List<CapitalEntry.Entry> list, String uid) {
        this.mContext = context;
        this.list = list;
        this.uid = uid;
    }

    /**
     * Replaces the list by reference and refreshes; null yields zero rows.
     */
    public void setData(List<CapitalEntry.Entry> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private String uid;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_publish_capital, null);

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_publish_number = (TextView) convertView.findViewById(R.id.tv_publish_number);
            holder.tv_uni_price = (TextView) convertView.findViewById(R.id.tv_uni_price);
            holder.tv_sale_number = (TextView) convertView.findViewById(R.id.tv_sale_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CapitalEntry.Entry entry = list.get(position);
        // Status 0 and status 1 each map to their own text and background, and every other status
        // maps to a third pair. Both are set on each bind, so a recycled row loses its previous
        // look.
        switch (entry.ac_status) {
            case 0: {
                holder.tv_statu.setText(mContext.getString(R.string.st_hmm_text40));
                holder.tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_yurezhong);
            }
            break;
            case 1: {
                holder.tv_statu.setText(mContext.getString(R.string.st_hmm_text41));
                holder.tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_choukuanzhong);
            }
            break;
            default: {
                holder.tv_statu.setText(mContext.getString(R.string.st_hmm_text42));
                holder.tv_statu.setBackgroundResource(R.drawable.shape_show_trailer_zhongchou_jieshu);
            }
            break;
        }
        holder.tv_title.setText(entry.ac_name);
        // Issued and sold counts get a units suffix: ac_num 100 shows as "100份", and ac_has_num is
        // handled the same way.
        holder.tv_publish_number.setText(entry.ac_num + "份");
        holder.tv_uni_price.setText(entry.ac_price);
        holder.tv_sale_number.setText(entry.ac_has_num + "份");

        // 跳转到详情
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null) {
                    // Opens the entry's url as a web page titled with ac_name, passing ac_id
                    // converted to a string with String.valueOf.
                    JumpMethod.jumpToCapitalWebDetail1(mContext,
                            entry.url, entry.ac_name, String.valueOf(entry.ac_id));
                }
            }
        });
        return convertView;
    }

    /**
     * Static holder for the row's six views, created once per inflated row and found again through
     * its tag.
     */
    static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_statu;
        TextView tv_title;
        TextView tv_publish_number;
        TextView tv_uni_price;
        TextView tv_sale_number;
    }
}
