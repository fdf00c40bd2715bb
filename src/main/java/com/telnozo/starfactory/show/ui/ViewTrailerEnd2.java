/*
 * Fills a second ended-state trailer card from one InvestModel.Entry, showing sales progress
 * instead of the user's returns: sold over target shares, price, supporters over the maximum, and
 * a result label chosen from ac_status. The constructor inflates the layout into the parent and
 * calls setValue once. setText skips null or empty values, so the layout defaults remain for
 * those.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.model.InvestModel;

public class ViewTrailerEnd2 {

    private View v;
    private Context context;

    public ViewTrailerEnd2(Context context, InvestModel.Entry data, ViewGroup vg) {
        v = LayoutInflater.from(context).inflate(R.layout.layout_show_trailer_nomal_end2, vg);
        this.context = context;
        setValue(data);
    }

    // 设置
    private void setValue(InvestModel.Entry data) {
        TextView tv_invest_status  = (TextView) v.findViewById(R.id.tv_invest_status);
        // Uses the same ended background as the other ended card, whatever ac_status says.
        tv_invest_status.setBackgroundResource(R.drawable.bg_shape_traile_status_end);
        tv_invest_status.setText(context.getString(R.string.st_hmm_text4095));
        //标题
        TextView tv_invest_title  = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);
        // 简介
        TextView tv_invest_info  = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info, context.getString(R.string.st_hmm_text4102) + " " + data.ac_desc);
        // 已售份额
        TextView tv_invest_sold_num  = (TextView) v.findViewById(R.id.tv_invest_sold_num);
        // Reads as sold over total followed by the unit string, for example "30/100" plus the
        // suffix.
        setText(tv_invest_sold_num,  data.ac_has_num + "/" + data.ac_num
                + context.getString(R.string.st_hmm_text4122));

        //价格
        TextView tv_invest_price  = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price, data.ac_price);
        // 认购人数
        TextView tv_invest_people  = (TextView) v.findViewById(R.id.tv_invest_people);
        String has_support = data.ac_has_support;
        // An empty supporter count becomes "--", so the line reads like "--/50" rather than "/50".
        if ("".equals(has_support)) {
            has_support = "--";
        }
        setText(tv_invest_people, has_support + "/" + data.ac_max_person);
        // 项目状态
        TextView tv_invest_end_status  = (TextView) v.findViewById(R.id.tv_invest_end_status);
        setStatus(tv_invest_end_status, data.ac_status);
    }

    /**
     * Only codes 3 and 4 set a label, and code 2 clears it. Any other value has no case, so the
     * view keeps whatever text the layout gave it.
     */
    private void setStatus(TextView tv_invest_status, int ac_status) {
        switch (ac_status) {
            // 认购中
            case 2:
                tv_invest_status.setText("");
                break;
            // 认购失败
            case 3:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text4132));
                break;
            // 认购成功
            case 4:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text4133));
                break;
        }
    }

    private void setText(TextView tv_invest_info, String value) {
        if(!TextUtils.isEmpty(value)) {
            tv_invest_info.setText(value);
        }
    }
}
