/*
 * Binds each account entry to a three-text row through a view holder. The constructor fills the
 * rows through setData, which hands the list to the base adapter. The holder is package-visible
 * because the capital and star-coin adapters reuse it with the same row layout.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.user.model.AccountChangeEntry;
import com.telnozo.starfactory.utils.DateUtil;

import java.util.List;

/**
 * 账户明细: one row per money change of the account, with what it was for, when, and the signed
 * amount.
 */
public class UserAccountChangeAdapter extends MyBaseAdapter<AccountChangeEntry.Entry> {

    public UserAccountChangeAdapter(Context context, List<AccountChangeEntry.Entry> list) {
        super(context);
        setData(list);
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<AccountChangeEntry.Entry> data) {
        addBottom(data, true);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        ChangeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_account_change, parent, false);
            holder = new ChangeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChangeHolder) convertView.getTag();
        }
        AccountChangeEntry.Entry bean = list.get(position);
        // An empty remark, null or blank, falls back to the entry's type as the title.
        setText(holder.tv_change_title, TextUtils.isEmpty(bean.rd_remark) ? bean.rd_type : bean.rd_remark);
        // rd_time is in seconds and the date formatter takes milliseconds. Multiplying by the long
        // 1000L keeps the product from overflowing, since 1,500,000,000 × 1000 is far beyond int
        // range.
        setText(holder.tv_change_time, DateUtil.convertLongToSringDate(bean.rd_time * 1000L));
        setText(holder.tv_change_money, bean.rd_money);
        return convertView;
    }

    static class ChangeHolder {
        TextView tv_change_title, tv_change_time, tv_change_money;

        ChangeHolder(View v) {
            tv_change_title = (TextView) v.findViewById(R.id.tv_change_title);
            tv_change_time = (TextView) v.findViewById(R.id.tv_change_time);
            tv_change_money = (TextView) v.findViewById(R.id.tv_change_money);
        }
    }
}
