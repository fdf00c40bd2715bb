/*
 * Fills the header card of a trailer that is raising funds: title, description, sold over target
 * shares, price, supporters over the maximum, remaining time as a number and a unit, and the
 * user's share. The constructor keeps the entry in a field because the more link's click listener
 * reads it later to open a web detail page with its url, name and id. Values are written once in
 * setValue and are not refreshed.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.utils.TextUtils;

public class ViewTrailerRaiseHead {
    private InvestModel.Entry data;
    private View v;
    private Context context;

    public ViewTrailerRaiseHead(Context context, InvestModel.Entry data, ViewGroup vg) {
        v = LayoutInflater.from(context).inflate(R.layout.layout_show_trailer_nomal_raise, vg);
        this.context = context;
        // Assigned before setValue registers more_listener; the listener reads this field, not a
        // parameter, when tapped.
        this.data = data;
        setValue(data);
    }

    // 设置
    private void setValue(InvestModel.Entry data) {
        // 项目名称
        TextView tv_invest_title  = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);
        // 项目管理
        TextView tv_invest_info  = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info, context.getString(R.string.st_hmm_text4102) + " " + data.ac_desc);
        LinearLayout ll_invest_more  = (LinearLayout) v.findViewById(R.id.ll_invest_more);
        ll_invest_more.setOnClickListener(more_listener);
        // 目标份额
        TextView tv_invest_num  = (TextView) v.findViewById(R.id.tv_invest_num);
        // Shows progress as sold over target, for example "30/100".
        setText(tv_invest_num,  data.ac_has_num + "/" + data.ac_num );
        // 购票价格
        TextView tv_invest_price  = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price, data.ac_price);
        // 认购人数
        TextView tv_invest_people  = (TextView) v.findViewById(R.id.tv_invest_people);
        String has_support = data.ac_has_support;
        if ("".equals(has_support)) {
            has_support = "--";
        }
        setText(tv_invest_people, has_support + "/" + data.ac_max_person);

        // 剩余时间
        TextView tv_invest_residue_time  = (TextView) v.findViewById(R.id.tv_invest_residue_time);
        TextView tv_invest_residue_unit  = (TextView) v.findViewById(R.id.tv_invest_residue_unit);

        // The current time in milliseconds is passed with ac_endtime. Element 0 holds the amount
        // and element 1 holds its unit. A null or one-element result leaves both views untouched.
        String[] result = TextUtils.getRemainingTime( System.currentTimeMillis(),data.ac_endtime);
        if (result != null && result.length > 1) {
            tv_invest_residue_time.setText(result[0]);
            tv_invest_residue_unit.setText(result[1]);
        }
        // 已有份额
        TextView tv_invest_existing_num  = (TextView) v.findViewById(R.id.tv_invest_existing_num);
        setText(tv_invest_existing_num, data.ac_my_num + "");
    }

    private void setText(TextView tv_invest_info, String value) {
        if(!android.text.TextUtils.isEmpty(value)) {
            tv_invest_info.setText(value);
        }
    }

    private View.OnClickListener more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // data was assigned in the constructor before this listener was attached, so it holds
            // the entry shown on the card.
            JumpMethod.jumpToCapitalWebDetail1(
                    context, data.url, data.ac_name, String.valueOf(data.ac_id));
        }
    };
}
