/*
 * Binds each trade of one capital to the account-change row layout, reusing
 * UserAccountChangeAdapter's holder. The capital passed at construction supplies the name for
 * every row.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.user.model.CapitalDetailEntry;
import com.telnozo.starfactory.utils.DateUtil;

import java.util.List;

/**
 * 资本明细: the user's trades in one capital, each with the capital's name, the shares, when and
 * the money paid.
 */
public class UserCapitalDetailAdapter extends MyBaseAdapter<CapitalDetailEntry.Entry> {

    /**
     * May be null; rows then show no name.
     */
    private CapitalEntry.Entry capital;

    public UserCapitalDetailAdapter(Context context, List<CapitalDetailEntry.Entry> list, CapitalEntry.Entry capital) {
        super(context);
        this.capital = capital;
        setData(list);
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<CapitalDetailEntry.Entry> data) {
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
        CapitalDetailEntry.Entry bean = list.get(position);
        // A missing capital or name gives an empty name, so the title still shows the count.
        String name = capital == null || capital.ac_name == null ? "" : capital.ac_name;
        // The title is the name, a space, x and the share count: name A with 3 shares reads "A
        // x3", and a null count reads "A x0".
        setText(holder.tv_change_title, name + " x" + (bean.act_num == null ? "0" : bean.act_num));
        // Seconds are converted to milliseconds for the formatter, as in the account-change rows.
        setText(holder.tv_change_time, DateUtil.convertLongToSringDate(bean.act_time * 1000L));
        setText(holder.tv_change_money, bean.act_money);
        return convertView;
    }
}
