/*
 * Shows one clickable text row per ticket bean, read from the list held by MyBaseAdapter. The
 * constructor fixes two display switches: fang chooses the text colour and type chooses which
 * string resource follows bean.totalcount. Tapping the text hands the bean to the
 * OnBuyTicketClickListener, if one was given.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.show.model.BuyTicketModel;

public class BuyTicketAdapter extends MyBaseAdapter<BuyTicketModel.Bean> {
    private Context context;
    private OnBuyTicketClickListener buyTicketClickListener;
    /**
     * 0 picks one suffix string after totalcount; any other value picks the other.
     */
    private int type;
    /**
     * 1 uses the c_text_title2 colour; any other value uses white.
     */
    private int fang;

    public BuyTicketAdapter(Context context, int type, OnBuyTicketClickListener buyTicketClickListener, int fang) {
        super(context);
        this.context = context;
        this.buyTicketClickListener = buyTicketClickListener;
        this.type = type;
        this.fang = fang;
    }

    public interface OnBuyTicketClickListener {
        void buyTicketClick(BuyTicketModel.Bean bean);
    }

    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {
        BuyTicketHolder buyTicketHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_ticket_price, null);
            buyTicketHolder = new BuyTicketHolder(convertView);
            convertView.setTag(buyTicketHolder);
        } else {
            buyTicketHolder = (BuyTicketHolder) convertView.getTag();
        }

        BuyTicketModel.Bean bean = list.get(position);

        if (fang == 1) {
            buyTicketHolder.tv_movie_ticket.setTextColor(context.getResources().getColor(R.color.c_text_title2));
        } else {
            buyTicketHolder.tv_movie_ticket.setTextColor(context.getResources().getColor(R.color.white));
        }
        if (type == 0) {
            setText(buyTicketHolder.tv_movie_ticket, bean.totalcount + context.getResources().getString(R.string.st_hmm_text4042));
        } else {
            setText(buyTicketHolder.tv_movie_ticket, bean.totalcount + context.getResources().getString(R.string.st_hmm_text4103));
        }
        // The bean is looked up at click time from the captured position, so if the list changed
        // after binding, the callback gets whatever bean is now at that index.
        buyTicketHolder.tv_movie_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyTicketClickListener != null) {
                    buyTicketClickListener.buyTicketClick(list.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the single text view of a row, stored as its tag for reuse.
     */
    private class BuyTicketHolder {
        private TextView tv_movie_ticket;

        public BuyTicketHolder(View convertView) {
            tv_movie_ticket = (TextView) convertView.findViewById(R.id.tv_movie_ticket);
        }
    }

}
