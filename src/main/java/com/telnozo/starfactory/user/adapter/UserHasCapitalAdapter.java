/*
 * Lists capital entries as rows, each showing an entry's status, name, rate, profit time and end
 * date from a CapitalEntry.Entry. A tap opens ActivityCapitalDetail with that entry and the uid
 * given at construction. setData replaces the list and refreshes. Row views are cached per
 * inflated view in a ViewHolder tag.
 */
package com.telnozo.starfactory.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.user.ui.ActivityCapitalDetail;

import java.util.List;

/**
 * 我拥有的话题币列表
 */
public class UserHasCapitalAdapter extends BaseAdapter {

    Context mContext;
    List<CapitalEntry.Entry> list;

    /**
     * uid is kept only to be passed on to the detail screen when a row is tapped.
     */
    public UserHasCapitalAdapter(Context context, List<CapitalEntry.Entry> list, String uid) {
        this.mContext = context;
        this.list = list;
        this.uid = uid;
    }

    /**
     * The list is held by reference; null is accepted and shows no rows.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_has_capital, null);

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            holder.tv_income_date = (TextView) convertView.findViewById(R.id.tv_income_date);
            holder.tv_invest_end_time = (TextView) convertView.findViewById(R.id.tv_invest_end_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CapitalEntry.Entry entry = list.get(position);
        // Status 0 and status 1 each get their own label and background, and every other value
        // takes a third pair. Both text and background are set in every case, so a recycled row
        // keeps none of its old status look.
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
        holder.tv_rate.setText(entry.act_rate);
        holder.tv_income_date.setText(entry.ac_profit_time);
        new DateFormat();
        // ac_endtime is in seconds. Multiplying by 1000L does the arithmetic in long, so
        // 1,500,000,000 s becomes 1,500,000,000,000 ms without wrapping at the int range, and the
        // result is formatted as year, month and day joined by dots.
        String format = DateFormat.format("yyyy.MM.dd", entry.ac_endtime * 1000L).toString();
        holder.tv_invest_end_time.setText(format);

        // The listener is replaced on every bind so that it captures the entry now shown.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry and uid travel as Intent extras under the keys "entry" and "uid" set
                // here.
                Intent intent = new Intent(mContext, ActivityCapitalDetail.class);
                intent.putExtra("entry", entry);
                intent.putExtra("uid", uid);
                // mContext must be an Activity, because the next line casts it to apply the slide
                // transition after startActivity.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
            }
        });

        return convertView;
    }

    /**
     * Static holder for the row's six views, stored in the row's tag after the first inflation.
     */
    static class ViewHolder {
        LinearLayout ll_item;
        TextView tv_statu;
        TextView tv_title;
        TextView tv_rate;
        TextView tv_income_date;
        TextView tv_invest_end_time;
    }
}
