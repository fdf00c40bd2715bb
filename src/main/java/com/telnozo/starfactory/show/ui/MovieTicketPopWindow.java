/*
 * Shows a right-edge popup with one movie's ticket offer: a title, a description, a price line and
 * a grid of ticket options. refreshData requests the ticket data through Volley and fills the text
 * fields and the grid adapter. Picking an option in the grid calls back into buyTicketClick, which
 * opens a purchase popup for the room given at construction.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.live.data.RoomBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.BuyTicketAdapter;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import java.util.List;

public class MovieTicketPopWindow extends PlayerCtrlPopWnd implements BuyTicketAdapter.OnBuyTicketClickListener {

	private BuyTicketAdapter buyTicketAdapter;
	private BuyMovieOrInvestPopWindow buyMovieOrInvest;

	private Context mContext;
	private TextView tv_movie_intro, tv_movie_price, tv_movie_title;
	private GridView gv_movie_price;
	private LinearLayout ll_progress;
	private ImageView imageView;
	private View showParent;
	private RoomBean roomBean;

	public MovieTicketPopWindow(View parentView, Context context, RoomBean bean) {
		super(parentView, R.layout.layout_pop_movie_tickets, R.style.baseplayer_anim_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
				parentView.getResources().getDimensionPixelSize(R.dimen.d_show_pop_width),
				Math.min(parentView.getResources().getDisplayMetrics().heightPixels, parentView.getResources().getDisplayMetrics().widthPixels));
		// mContext must be set before initView, which passes it to the grid adapter.
		mContext = context;
		showParent = parentView;
		roomBean = bean;
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置背景后外部点击事件才能响应
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		initView(v);
	}

	private void initView(View v) {
		tv_movie_intro = (TextView) v.findViewById(R.id.tv_movie_intro);
		tv_movie_title = (TextView) v.findViewById(R.id.tv_movie_title);
		tv_movie_price = (TextView) v.findViewById(R.id.tv_movie_price);
		gv_movie_price = (GridView) v.findViewById(R.id.gv_movie_price);
		// The popup itself is the adapter's click listener, so grid picks arrive in
		// buyTicketClick.
		buyTicketAdapter = new BuyTicketAdapter(mContext, 0, this,0);
		gv_movie_price.setAdapter(buyTicketAdapter);
		ll_progress = (LinearLayout) v.findViewById(R.id.ll_progress);
		final TextView loadingTextEl = (TextView) v.findViewById(R.id.message);
		loadingTextEl.setVisibility(View.GONE);
		imageView = (ImageView) v.findViewById(R.id.spinnerImageView);
	}

	public void refreshData() {
		loadBuyTicketTask();
	}

	private void loadBuyTicketTask() {
		UserUtilVolley.getBuyTicket(mContext, new VolleyRequest.IVolleyResListener<BuyTicketModel>() {

			@Override
			public void onSuccess(BuyTicketModel result) {
				// Without data nothing is updated, and errors below are ignored, so any earlier
				// content stays on screen.
				if (result == null || result.data == null)
					return;
				BuyTicketModel.Message data = result.data;
				setText(tv_movie_intro, data.desc);
				setText(tv_movie_title, data.name);
				// The price is followed by a suffix from a string resource.
				setText(tv_movie_price, data.price + mContext.getString(R.string.st_hmm_text4104));
				// An empty or missing list leaves the grid as it was.
				if (result.list != null && result.list.size() > 0) {
					List<BuyTicketModel.Bean> entries = result.list;
					buyTicketAdapter.addBottom(entries, true);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * Null or empty text shows a single dash, so a field is never left blank.
	 */
	private void setText(TextView tv, String str) {
		if (!TextUtils.isEmpty(str)) {
			tv.setText(str);
		} else {
			tv.setText("-");
		}
	}

	@Override
	public void buyTicketClick(BuyTicketModel.Bean bean) {
		// Created on the first pick with the room bean and reused afterwards; mode 0 is passed for
		// tickets.
		if (buyMovieOrInvest == null) {
			buyMovieOrInvest = new BuyMovieOrInvestPopWindow(mContext, showParent, roomBean);
		}
		buyMovieOrInvest.showAtLocation(showParent, bean, 0);
	}
}
