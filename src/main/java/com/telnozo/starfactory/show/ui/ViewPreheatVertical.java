/*
 * Fills the vertical pre-launch entry layout from an InvestModel.Entry with the same fields as
 * ViewPreheat: title, description, total count, price and time until start. Its "more" link hands
 * the entry's url, name and id to JumpMethod.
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

/**
 * 预热列表View
 */
public class ViewPreheatVertical {
    private Context context;
    private View v;
    private InvestModel.Entry data;

    public ViewPreheatVertical(Context context, InvestModel.Entry data, ViewGroup vg) {
        // A non-null vg makes inflate attach the layout and return vg, so each lookup below
        // searches the whole parent.
        v = LayoutInflater.from(context).inflate(R.layout.layout_invest_preheat_vertical, vg);
        this.data = data;
        this.context = context;
        // Called last, because it reads the context field for string resources.
        setPreheat(data);
    }

    private void setPreheat(InvestModel.Entry data) {
        TextView tv_invest_title = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);

        TextView tv_invest_info = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info,context.getString(R.string.st_hmm_text4102) + "  " + data.ac_desc);

        TextView tv_invest_more = (TextView) v.findViewById(R.id.tv_invest_more);
        tv_invest_more.setOnClickListener(more_listener);

        TextView tv_invest_num = (TextView) v.findViewById(R.id.tv_invest_num);
        // An empty total leaves the layout's placeholder, because this setText skips empty
        // content.
        setText(tv_invest_num, data.ac_num);

        TextView tv_invest_price = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price,data.ac_price + context.getString(R.string.st_hmm_text4099));

        TextView tv_invest_start_time = (TextView) v.findViewById(R.id.tv_invest_start_time);
        String[] result = TextUtils.getShowLiveDistanceTimeArray(data.ac_begintime);
        // Only an array with at least two parts is used, joined as first part then second.
        // Otherwise the start-time text keeps its layout value.
        if (result != null && result.length > 1) {
            tv_invest_start_time.setText(result[0] + result[1]);
        }
    }

    /**
     * Skips null or empty content, leaving the existing text.
     */
    private void setText(TextView tv_invest_info, String content) {
        if (! android.text.TextUtils.isEmpty(content)) {
            tv_invest_info.setText(content);
        }
    }

    /**
     * Created by a field initializer before the constructor runs; it uses data at click time.
     */
    private View.OnClickListener more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null) {
                JumpMethod.jumpToCapitalWebDetail1(context, data.url, data.ac_name, String.valueOf(data.ac_id));
            }

        }
    };
}
