/*
 * Fills an ended-state entry layout from an InvestModel.Entry: title, description, achieved ratio
 * as both a progress ring and percent text, status label, own count, price, and sold/total. All
 * filling happens once in the constructor. The "more" link passes the entry's url, name and id to
 * JumpMethod.jumpToCapitalWebDetail1.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.HoloCircularProgressBar;

public class ViewEnd {

    private Context context;
    private View v;
    private InvestModel.Entry data;

    public ViewEnd(Context context, InvestModel.Entry data, ViewGroup vg) {
        // With a non-null vg, inflate attaches the layout to vg and returns vg itself. Every
        // lookup below therefore searches the whole parent, and the first view with a matching id
        // wins.
        v = LayoutInflater.from(context).inflate(R.layout.layout_invest_end, vg);
        this.data = data;
        // context must be assigned before setValue, which reads the field for every string
        // resource.
        this.context = context;
        setValue(data);
    }

    private void setValue(InvestModel.Entry data) {
        TextView tv_invest_title = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);

        TextView tv_invest_info = (TextView) v.findViewById(R.id.tv_invest_info);
        // The label is always prepended, so this text is never empty and the "-" fallback cannot
        // apply; a null ac_desc shows as "null".
        setText(tv_invest_info,context.getString(R.string.st_hmm_text4102) + "  " + data.ac_desc);

        TextView tv_invest_more = (TextView) v.findViewById(R.id.tv_invest_more);
        tv_invest_more.setOnClickListener(more_listener);

        // Both counts are strings. For example, "30" and "120" give a rate of 0.25. A non-numeric
        // value throws an uncaught NumberFormatException, and a total of "0" yields Infinity, or
        // NaN for 0/0, from float division.
        if (!android.text.TextUtils.isEmpty(data.ac_has_num) && !android.text.TextUtils.isEmpty(data.ac_num)) {
            float rate = Float.parseFloat(String.valueOf(data.ac_has_num)) / Float.parseFloat(String.valueOf(data.ac_num));
            HoloCircularProgressBar hd_progress = (HoloCircularProgressBar) v.findViewById(R.id.hd_progress);
            hd_progress.setProgress(rate);
            TextView tv_achieve_rate = (TextView) v.findViewById(R.id.tv_achieve_rate);
            tv_achieve_rate.setText(TextUtils.getPercentFloat(Float.parseFloat(data.ac_has_num), Float.parseFloat(data.ac_num)));
        }

        TextView tv_invest_status = (TextView) v.findViewById(R.id.tv_invest_status);
        // Maps status 0 through 4 to labels; any other value leaves the layout's own text.
        setStatus(tv_invest_status, data.ac_status);

        TextView tv_invest_existing_num = (TextView) v.findViewById(R.id.tv_invest_existing_num);
        setText(tv_invest_existing_num, data.ac_my_num + "");

        TextView tv_invest_price = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price,data.ac_price + context.getString(R.string.st_hmm_text4099));

        TextView tv_invest_sold_num = (TextView) v.findViewById(R.id.tv_invest_sold_num);
        // For example, "30/120". The "/" keeps this text from ever being empty.
        setText(tv_invest_sold_num, data.ac_has_num + "/" + data.ac_num);
    }

    /**
     * Field initializers run before the constructor body, so the listener exists when setValue
     * attaches it. It reads data only at click time.
     */
    private View.OnClickListener more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null) {
                JumpMethod.jumpToCapitalWebDetail1(context, data.url, data.ac_name, String.valueOf(data.ac_id));
            }

        }
    };

    private void setStatus(TextView tv_invest_status, int ac_status) {
        switch (ac_status) {
            case 0:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text40));
                break;
            case 1:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text41));
                break;
            case 2:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text42));
                break;
            case 3:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text4100));
                break;
            case 4:
                tv_invest_status.setText(context.getString(R.string.st_hmm_text4101));
                break;
        }
    }

    /**
     * Shows "-" for null or empty content.
     */
    private void setText(TextView tv_invest_info, String content) {
        if (! android.text.TextUtils.isEmpty(content)) {
            tv_invest_info.setText(content);
        }else {
            tv_invest_info.setText("-");
        }
    }
}
