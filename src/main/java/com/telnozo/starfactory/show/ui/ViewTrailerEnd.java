/*
 * Fills the ended-state trailer card from one InvestModel.Entry. The constructor inflates the
 * layout into the parent, and setValue writes a fixed ended badge, the title, the description, the
 * user's share with a unit suffix, the return rate, the return time and the end date.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.TextUtils;

public class ViewTrailerEnd {

    private View v;
    private Context context;

    public ViewTrailerEnd(Context context, InvestModel.Entry data, ViewGroup vg) {
        v = LayoutInflater.from(context).inflate(R.layout.layout_show_trailer_nomal_end, vg);
        this.context = context;
        setValue(data);
    }

    // 设置
    private void setValue(InvestModel.Entry data) {
        TextView tv_invest_status  = (TextView) v.findViewById(R.id.tv_invest_status);
        // The badge background and text are fixed here, whatever the entry's own status field
        // says.
        tv_invest_status.setBackgroundResource(R.drawable.bg_shape_traile_status_end);
        tv_invest_status.setText(context.getString(R.string.st_hmm_text4095));
        //标题
        TextView tv_invest_title  = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);
        // 简介
        TextView tv_invest_info  = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info, context.getString(R.string.st_hmm_text4102) + " " + data.ac_desc);
        // 已有份额
        TextView tv_invest_existing_num  = (TextView) v.findViewById(R.id.tv_invest_existing_num);
        setText(tv_invest_existing_num, data.ac_my_num + context.getResources().getString(R.string.st_hmm_text4122));
        // 投资回报率
        TextView tv_invest_rate  = (TextView) v.findViewById(R.id.tv_invest_rate);
        setText(tv_invest_rate, TextUtils.converRatio(data.ac_my_rate));
        // 回报时间
        TextView tv_inverst_provide  = (TextView) v.findViewById(R.id.tv_inverst_provide);
        setText(tv_inverst_provide, data.ac_profit_time);
        // 结束时间
        TextView tv_inverst_end_time  = (TextView) v.findViewById(R.id.tv_inverst_end_time);
        // ac_endtime is treated as seconds and multiplied by 1000 before formatting as
        // year.month.day. The L suffix keeps the product in long arithmetic.
        tv_inverst_end_time.setText(DateUtil.convertLongDate(data.ac_endtime * 1000L, "yyyy.MM.dd"));
    }

    /**
     * Unlike the dash fallback in the vertical raise card, null or empty values leave the layout's
     * default text in place.
     */
    private void setText(TextView tv_invest_info, String value) {
        if(!android.text.TextUtils.isEmpty(value)) {
            tv_invest_info.setText(value);
        }
    }

}
