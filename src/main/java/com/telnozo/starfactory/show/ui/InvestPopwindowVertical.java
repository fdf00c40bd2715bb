/*
 * Portrait counterpart of the landscape invest popup: it slides in from the bottom, spans the
 * shorter screen side and fills its container with portrait status views. Data flows the same way.
 * refreshData saves the activity id and requests the current user's detail, and initInvestList
 * swaps in the view for ac_status. A refresh event on the bus while the popup is showing repeats
 * the request, and the raising view's entry clicks open a purchase popup. Bus registration starts
 * in the constructor, is renewed before each show and ends on dismiss.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import de.greenrobot.event.EventBus;

/**
 * 竖屏
 * 
 */
public class InvestPopwindowVertical extends PlayerCtrlPopWnd {

	/**
	 * 复刻状态， 0：筹备中 ，1：众筹中
	 */
	public static final int STATUS_PREHEAT = 0;
	public static final int STATUS_RAISE = 1;

	private Context mContext;
	private LinearLayout ll_container;
	private LinearLayout ll_progress;
	private ImageView imageView;
	private View showParent;
	private InvestModel investModel;
	private BuyMovieOrInvestPopWindow buyMovieOrInvest;
	
	private String acId;

	public InvestPopwindowVertical(View parentView, Context context) {
		// Width is the shorter display side, e.g. 1080 on a 1920x1080 screen in either
		// orientation, and the height comes from a dimension resource.
		super(parentView, R.layout.layout_pop_invest_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Math.min(parentView.getContext()
				.getResources().getDisplayMetrics().heightPixels, parentView.getContext().getResources().getDisplayMetrics().widthPixels), parentView
				.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_height_vertical));
		mContext = context;
		showParent = parentView;
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置背景后外部点击事件才能响应
		setOutsideTouchable(true);
		setTouchable(true);
		// Registered here, and again through registerBus before a show that follows a dismiss,
		// because dismiss unregisters.
		EventBus.getDefault().register(this);
		View v = getContentView();
		initView(v);
	}

	private void initView(View v) {
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
		ll_progress = (LinearLayout) v.findViewById(R.id.ll_progress);
		final TextView loadingTextEl = (TextView) v.findViewById(R.id.message);
		loadingTextEl.setVisibility(View.GONE);
		imageView = (ImageView) v.findViewById(R.id.spinnerImageView);
	}

	public void refreshData(String acActivityId) {
		acId = acActivityId;
		// The user info must be present, since its id is read without a check; failed requests are
		// ignored and leave the old view.
		String userId = UserManager.getInstance().getUserInfo().id;
		UserUtilVolley.getInvestDetail(userId, acId, mContext, new VolleyRequest.IVolleyResListener<InvestModel>() {

			@Override
			public void onSuccess(InvestModel resultEntry) {
				if (resultEntry != null) {
					initInvestList(resultEntry);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private void initInvestList(InvestModel result) {
		if (result == null || result.data == null)
			return;
		// Kept for the purchase popup and as the condition that allows event-driven refreshes.
		investModel = result;
		InvestModel.Entry data = result.data;
		if (ll_container != null) {
			ll_container.removeAllViews();
		}
		// Status 0 and 1 get their own portrait views; every other value renders the end view.
		switch (data.ac_status) {
		case STATUS_PREHEAT:
			// 筹备中
			new ViewPreheatVertical(mContext, data, ll_container);
			break;
		case STATUS_RAISE:
			// 众筹中
			new ViewRaiseVertical(mContext, data, ll_container , investCallbackListener);
			break;
		default:
			new ViewEndVertical(mContext, data, ll_container);
			break;
		}
	}

	public void onEventMainThread(EventAction actiontag) {
		if (isShowing()) {
			// Reloads only after one successful load, reusing the stored acId.
			if ("e_message_refresh_zhuzi".equalsIgnoreCase(actiontag.getMessageTag()) && investModel != null && investModel.data != null) {// 刷新数据
				refreshData(acId);
			}
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		registerBus();
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		registerBus();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void registerBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Typed with the landscape class's interface so the portrait raising view takes the same
	 * listener type.
	 */
	public InvestPopwindow.IInvestCallbackListener investCallbackListener = new InvestPopwindow.IInvestCallbackListener() {

		@Override
		public void clickInvestEntry(BuyTicketModel.Bean bean) {
			// Built once on the first click and reused afterwards, so later clicks show the same
			// purchase popup; mode 1 is passed, as in the landscape version.
			if (buyMovieOrInvest == null) {
				buyMovieOrInvest = new BuyMovieOrInvestPopWindow(mContext, showParent, investModel);
			}
			buyMovieOrInvest.showAtLocation(showParent, bean, 1);
		}
	};
}
