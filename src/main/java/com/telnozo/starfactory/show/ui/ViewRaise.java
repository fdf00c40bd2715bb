/*
 * Fills an open-for-investment entry layout from an InvestModel.Entry. It shows the title,
 * description, price, time left, remaining count and own count, and a grid of purchase options
 * parsed from ac_options. Taps on grid options come back through buyTicketClick and are forwarded
 * to the supplied IInvestCallbackListener; the "more" link opens the web detail via JumpMethod.
 * All filling happens once in the constructor.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.adapter.BuyTicketAdapter;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 立即投资列表View
 */
public class ViewRaise implements BuyTicketAdapter.OnBuyTicketClickListener {
    private Context context;
    private View v;
    private InvestModel.Entry data;
    private BuyTicketAdapter buyTicketAdapter;
    /**
     * Receives every option tap, so it must be non-null before any grid item is clicked.
     */
    private InvestPopwindow.IInvestCallbackListener investCallbackListener;

    public ViewRaise(Context context, InvestModel.Entry data, ViewGroup vg, InvestPopwindow.IInvestCallbackListener investCallbackListener) {
        // A non-null vg makes inflate attach to it and return vg; lookups search the whole parent.
        v = LayoutInflater.from(context).inflate(R.layout.layout_invest_raise, vg);
        this.investCallbackListener = investCallbackListener;
        this.data = data;
        this.context = context;
        setValue(data);
    }

    private void setValue(InvestModel.Entry data) {
        TextView tv_invest_title = (TextView) v.findViewById(R.id.tv_invest_title);
        setText(tv_invest_title, data.ac_name);

        TextView tv_invest_info = (TextView) v.findViewById(R.id.tv_invest_info);
        setText(tv_invest_info, context.getString(R.string.st_hmm_text4102) + " " + data.ac_desc);

        TextView tv_invest_more = (TextView) v.findViewById(R.id.tv_invest_more);
        tv_invest_more.setOnClickListener(more_listener);

        TextView tv_invest_price = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price, data.ac_price + context.getString(R.string.st_hmm_text4099));

        TextView tv_invest_residue_time = (TextView) v.findViewById(R.id.tv_invest_residue_time);
        // Computed once from the current time at construction, so the remaining time does not
        // update on its own.
        String result = TextUtils.getShowFixDistanceTime(System.currentTimeMillis(), data.ac_endtime);
        tv_invest_residue_time.setText(result);

        TextView tv_invest_residue_num = (TextView) v.findViewById(R.id.tv_invest_residue_num);
        setNum(tv_invest_residue_num, data.ac_num, data.ac_has_num);

        TextView tv_invest_existing_num = (TextView) v.findViewById(R.id.tv_invest_existing_num);
        setText(tv_invest_existing_num, data.ac_my_num + "");

        GridView gv_movie_part = (GridView) v.findViewById(R.id.gv_movie_part);
        setPart(gv_movie_part, data.ac_options);
    }

    private void setNum(TextView tv_invest_residue_num, String ac_num, String ac_has_num) {
        try {
            // An empty count blanks the field. A null count passes this check, and parseInt then
            // throws, which the catch swallows.
            if ("".equals(ac_num) || "".equals(ac_has_num)) {
                tv_invest_residue_num.setText("");
                return;
            }
            int totalNum = Integer.parseInt(ac_num);
            int hasNum = Integer.parseInt(ac_has_num);
            // For example, total "100" and sold "40" show 60. Non-numeric input throws inside the
            // try and leaves the text unchanged.
            int residue = totalNum - hasNum;

            tv_invest_residue_num.setText(String.valueOf(residue));
        } catch (Exception e) {

        }
    }

    private void setPart(GridView gv_movie_part, String ac_options) {
        // A fresh adapter is set on every call, so the grid is reset even when ac_options is
        // empty.
        buyTicketAdapter = new BuyTicketAdapter(context, 1, this, 0);
        gv_movie_part.setAdapter(buyTicketAdapter);

        if (ac_options != null && !"".equals(ac_options)) {
            // Splits into comma-separated options, each expected as two parts joined by "|". For
            // example, "1|10,5" yields one bean from "1" and "10", and "5" is skipped. An input of
            // just "," splits to zero parts, so nothing is added.
            String[] os = ac_options.split("\\,");
            if (os.length > 0) {
                BuyTicketModel m = new BuyTicketModel();
                List<BuyTicketModel.Bean> list = new ArrayList<>();
                for (int i = 0; i < os.length; i++) {
                    String[] fs = os[i].split("\\|");
                    if (fs.length > 1) {
                        list.add(m.getNum(fs[0], fs[1]));
                    }
                }
                // The whole list is added in one call after parsing, including an empty list when
                // no segment had a "|".
                buyTicketAdapter.addBottom(list, true);
            }
        }
    }

    /**
     * null or empty content shows "-".
     */
    private void setText(TextView tv_invest_info, String content) {
        if (!android.text.TextUtils.isEmpty(content)) {
            tv_invest_info.setText(content);
        } else {
            tv_invest_info.setText("-");
        }
    }

    /**
     * Initialized before the constructor body, so setValue can attach it; it reads data when
     * clicked.
     */
    private View.OnClickListener more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null) {
                JumpMethod.jumpToCapitalWebDetail1(context, data.url, data.ac_name, String.valueOf(data.ac_id));
            }

        }
    };

    /**
     * Called by BuyTicketAdapter because this instance was passed to it in setPart; it forwards
     * the tapped bean unchanged.
     */
    @Override
    public void buyTicketClick(BuyTicketModel.Bean bean) {
        investCallbackListener.clickInvestEntry(bean);
    }
}
