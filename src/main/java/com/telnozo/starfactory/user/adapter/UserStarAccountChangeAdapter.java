/*
 * Binds each star-coin record to the shared account-change row and holder. A type set after
 * construction decides whether the coin unit string is appended to the amount text.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.user.model.UserBalanceStarEntry;
import com.telnozo.starfactory.utils.DateUtil;

import java.util.List;

/**
 * 明星账户详情: one row per star-coin change. Type 1 adds the coin unit after the amount.
 */
public class UserStarAccountChangeAdapter extends MyBaseAdapter<UserBalanceStarEntry.Entry> {

    /**
     * 0 by default, so rows show the bare amount until setType(1).
     */
    private int type = 0;

    public UserStarAccountChangeAdapter(Context context, List<UserBalanceStarEntry.Entry> list) {
        super(context);
        setData(list);
    }

    public void setType(int type) {
        this.type = type;
        // Redraws the visible rows so the new type shows at once.
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<UserBalanceStarEntry.Entry> data) {
        addBottom(data, true);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        UserAccountChangeAdapter.ChangeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_account_change, parent, false);
            holder = new UserAccountChangeAdapter.ChangeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserAccountChangeAdapter.ChangeHolder) convertView.getTag();
        }
        UserBalanceStarEntry.Entry bean = list.get(position);
        // A null or blank remark falls back to the record type.
        setText(holder.tv_change_title, TextUtils.isEmpty(bean.rd_remark) ? bean.rd_type : bean.rd_remark);
        // Seconds times 1000L gives milliseconds in long range for the formatter.
        setText(holder.tv_change_time, DateUtil.convertLongToSringDate(bean.rd_time * 1000L));
        // A null coin value becomes empty text, so with type 1 the row shows only the unit.
        String coin = bean.rd_coin == null ? "" : bean.rd_coin;
        if (type == 1) {
            coin = coin + mContext.getString(R.string.st_hmm_text4249);
        }
        setText(holder.tv_change_money, coin);
        return convertView;
    }
}
