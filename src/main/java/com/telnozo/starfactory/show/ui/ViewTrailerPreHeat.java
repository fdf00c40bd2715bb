/*
 * Fills the preheat trailer card for an entry that has not started. It shows a fixed preheat
 * badge, the title, the description, the target share count, the price, supporters over the
 * maximum, and a countdown to the start split into a number and a unit. The constructor inflates
 * the layout into the parent and runs setValue once, so the countdown is a snapshot and does not
 * tick.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.utils.TextUtils;

public class ViewTrailerPreHeat {
    private View v;
    private Context context;

    public ViewTrailerPreHeat(Context context, InvestModel.Entry data, ViewGroup vg) {
        v = LayoutInflater.from(context).inflate(R.layout.layout_show_trailer_nomal_preheat, vg);
        this.context = context;
        setValue(data);
    }

    // 设置
    private void setValue(InvestModel.Entry data) {
        TextView tv_invest_status  = (TextView) v.findViewById(R.id.tv_invest_status);
        tv_invest_status.setBackgroundResource(R.drawable.bg_shape_traile_status_preheat);
        tv_invest_status.setText(context.getString(R.string.st_hmm_text4089));
        //标题
        TextView tv_invest_title  = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);
        // 简介
        TextView tv_invest_info  = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info, context.getString(R.string.st_hmm_text4102) + " " + data.ac_desc);
        // 目标份额
        TextView tv_invest_num  = (TextView) v.findViewById(R.id.tv_invest_num);
        setText(tv_invest_num,  data.ac_num + "" );
        //价格
        TextView tv_invest_price  = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price, data.ac_price);
        // 认购人数
        TextView tv_invest_people  = (TextView) v.findViewById(R.id.tv_invest_people);
        String has_support = data.ac_has_support;
        // An empty supporter count is shown as "--", giving for example "--/50".
        if ("".equals(has_support)) {
            has_support = "--";
        }
        setText(tv_invest_people, has_support + "/" + data.ac_max_person);
        // 距离开始时间
        TextView tv_invest_start_time  = (TextView) v.findViewById(R.id.tv_invest_start_time);
        TextView tv_invest_start_time_unit  = (TextView) v.findViewById(R.id.tv_invest_start_time_unit);
        // Unlike the raise cards, only the begin time is passed here, with no current time.
        // Element 0 fills the number view and element 1 fills the unit view. A null or shorter
        // array leaves both views with their layout text.
        String[] result = TextUtils.getShowLiveDistanceTimeArray(data.ac_begintime);
        if (result != null && result.length > 1) {
            tv_invest_start_time.setText(result[0]);
            tv_invest_start_time_unit.setText(result[1]);
        }

    }

    /**
     * Null or empty values are skipped, leaving the layout defaults.
     */
    private void setText(TextView tv_invest_info, String value) {
        if(!android.text.TextUtils.isEmpty(value)) {
            tv_invest_info.setText(value);
        }
    }

}
