/*
 * Fills a vertical investment card from one InvestModel.Entry. The constructor inflates the layout
 * into the given parent, then setValue writes the title, description, price, remaining time,
 * remaining tickets and the user's share, and builds a grid of purchase options. The class is
 * itself the grid adapter's click listener, so a tapped option passes through buyTicketClick to
 * the callback the caller supplied. Tapping the more link opens a web detail page for the same
 * entry. All values are written once in the constructor and nothing here refreshes them.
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

public class ViewRaiseVertical implements BuyTicketAdapter.OnBuyTicketClickListener {

    private InvestModel.Entry data;
    private View v;
    private Context context;
    private BuyTicketAdapter buyTicketAdapter;

    public ViewRaiseVertical(Context context, InvestModel.Entry data, ViewGroup vg, InvestPopwindow.IInvestCallbackListener investCallbackListener) {
        // With a non-null parent, inflate attaches the layout to it and returns the parent, so the
        // later findViewById calls search the whole parent.
        v = LayoutInflater.from(context).inflate(R.layout.layout_invest_raise_vertical, vg);
        // Stored before setValue runs, so the callback is ready by the time the adapter built in
        // setPart can report clicks.
        this.investCallbackListener = investCallbackListener;
        this.data = data;
        this.context = context;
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
        TextView tv_invest_more  = (TextView) v.findViewById(R.id.tv_invest_more);
        // more_listener is a field initializer, which Java runs before the constructor body, so it
        // is already non-null here.
        tv_invest_more.setOnClickListener(more_listener);
        // 购票价格
        TextView tv_invest_price  = (TextView) v.findViewById(R.id.tv_invest_price);
        setText(tv_invest_price, data.ac_price  + context.getString(R.string.st_hmm_text4099));
        // 剩余时间
        TextView tv_invest_residue_time  = (TextView) v.findViewById(R.id.tv_invest_residue_time);
        // Set directly rather than through setText, so an empty result shows blank instead of a
        // dash.
        String result = TextUtils.getShowFixDistanceTime(System.currentTimeMillis(), data.ac_endtime);
        tv_invest_residue_time.setText(result);
        // 剩余票数
        TextView tv_invest_residue_num  = (TextView) v.findViewById(R.id.tv_invest_residue_num);
        setNum(tv_invest_residue_num, data.ac_num, data.ac_has_num);
        // 已有份额
        TextView tv_invest_existing_num  = (TextView) v.findViewById(R.id.tv_invest_existing_num);
        setText(tv_invest_existing_num, data.ac_my_num + "");

        GridView gv_movie_part = (GridView) v.findViewById(R.id.gv_movie_part);
        setPart(gv_movie_part, data.ac_options);
    }
    // 设置数量
    private void setNum(TextView tv_invest_residue_num, String ac_num, String ac_has_num) {
        try {
            if (!"".equals(ac_num) && !"".equals(ac_has_num)) {
                int totalNum = Integer.parseInt(ac_num);
                int hasNum = Integer.parseInt(ac_has_num);
                tv_invest_residue_num.setText(String.valueOf(totalNum - hasNum));
            } else {
                tv_invest_residue_num.setText("");
            }
        } catch (Exception e) {

        }
    }

    // 设置份数
    private void setPart(GridView gv_movie_part, String options) {
        // The adapter is attached even when options are empty, so the grid always has an adapter,
        // possibly with no items.
        buyTicketAdapter = new BuyTicketAdapter(context, 1, this, 1);
        gv_movie_part.setAdapter(buyTicketAdapter);

        // 格式: 数量|价格,数量|价格,...
        if (options != null && !"".equals(options)) {
            // For "1|50,2|90" this yields "1|50" and "2|90". Each piece is then split on the pipe,
            // and pieces without one are skipped. A string of only commas splits to an empty
            // array, which the length check catches.
            String[] os = options.split("\\,");
            if (os.length > 0) {
                BuyTicketModel m = new BuyTicketModel();
                List<BuyTicketModel.Bean> list = new ArrayList<BuyTicketModel.Bean>();
                for (int i = 0; i < os.length; i++) {
                    String[] fs = os[i].split("\\|");
                    if (fs.length > 1) {
                        list.add(m.getNum(fs[0], fs[1]));
                    }
                }
                buyTicketAdapter.addBottom(list, true);
            }
        }
    }

    private InvestPopwindow.IInvestCallbackListener investCallbackListener;

    @Override
    public void buyTicketClick(BuyTicketModel.Bean bean) {
        // Forwards the chosen option unchanged to the caller's callback.
        investCallbackListener.clickInvestEntry(bean);
    }

    private void setText(TextView tv_invest_info, String value) {
        if(!android.text.TextUtils.isEmpty(value)) {
            tv_invest_info.setText(value);
        } else {
            tv_invest_info.setText("-");
        }
    }

    private View.OnClickListener more_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null) {
                JumpMethod.jumpToCapitalWebDetail1(
                        context, data.url, data.ac_name, String.valueOf(data.ac_id));
            }
        }
    };
}
