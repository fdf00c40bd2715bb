/*
 * Shows a right-edge popup with the detail of one crowdfunding activity and fills it with one of
 * three status views. refreshData stores the activity id and requests the current user's detail
 * through Volley. On success, initInvestList clears the container and builds the view that matches
 * ac_status. The popup registers on the default EventBus in the constructor and again before each
 * show, and dismiss unregisters it. A refresh event received while the popup is showing reloads
 * the same activity, and a click on an entry in the raising view opens a purchase popup.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtils;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;

import de.greenrobot.event.EventBus;

public class InvestPopwindow extends PlayerCtrlPopWnd {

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

	public InvestPopwindow(View parentView, Context context) {
		// Width comes from a dimension resource, and height is the shorter screen side, so on a
		// 1920x1080 display it is 1080 whichever way the device is held.
		super(parentView, R.layout.layout_pop_invest, R.style.baseplayer_anim_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL, parentView.getResources()
				.getDimensionPixelSize(R.dimen.d_show_pop_width),
				Math.min(parentView.getResources().getDisplayMetrics().heightPixels, parentView.getResources().getDisplayMetrics().widthPixels));
		mContext = context;
		showParent = parentView;
		setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置背景后外部点击事件才能响应
		setOutsideTouchable(true);
		setTouchable(true);
		// Registered at construction so refresh events arrive even before the first show;
		// registerBus later skips this instance because it is already registered.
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
		// The id is kept so an event-driven refresh can repeat the same request without a caller
		// supplying it.
		acId = acActivityId;
		// Assumes a logged-in user, because getUserInfo() must return an object here: its id is
		// read without a check.
		String userId = UserManager.getInstance().getUserInfo().id;
		UserUtilVolley.getInvestDetail(userId, acId, mContext, new VolleyRequest.IVolleyResListener<InvestModel>() {

			@Override
			public void onSuccess(InvestModel resultEntry) {
				if (resultEntry != null) {
					initInvestList(resultEntry);
				}
			}

			// Errors are ignored, so the previously rendered content stays in place.
			@Override
			public void onError() {
			}
		});
	}

	private void initInvestList(InvestModel result) {
		// A response without data leaves both the view and investModel unchanged.
		if (result == null || result.data == null)
			return;
		// Stored before rendering because the entry-click listener and the refresh event both read
		// it.
		investModel = result;
		InvestModel.Entry data = result.data;
		if (ll_container != null) {
			// Cleared first so a refresh replaces the previous status view instead of stacking
			// under it.
			ll_container.removeAllViews();
		}
		// Status 0 and 1 get their own views and any other value, for example 2, renders the end
		// view; the constructed object is not kept, it is only handed the container and, when
		// raising, the click listener.
		switch (data.ac_status) {
		case STATUS_PREHEAT:
			// 筹备中
			new ViewPreheat(mContext, data, ll_container);
			break;
		case STATUS_RAISE:
			// 众筹中
			new ViewRaise(mContext, data, ll_container, investCallbackListener);
			break;
		default:
			new ViewEnd(mContext, data, ll_container);
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread by its naming convention. Events are ignored unless
	 * the popup is showing and a first load has already succeeded, so a hidden popup starts no
	 * requests.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if (isShowing()) {
			if ("e_message_refresh_zhuzi".equalsIgnoreCase(actiontag.getMessageTag()) && investModel != null && investModel.data != null) {// 刷新数据
				refreshData(acId);
			}
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Re-registers before showing because dismiss unregistered it; the isRegistered check
		// stops a first show right after construction from registering twice.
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
		// Checked so a repeated dismiss does not try to unregister an instance that is no longer
		// registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void registerBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private class LoadInvestTask extends AsyncTask<String, Void, InvestModel> {

		@Override
		protected InvestModel doInBackground(String... params) {
			return ShowDataUtils.getInvestDetail(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (imageView != null && ll_progress != null) {
				ll_progress.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				final AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
				spinner.start();
			}
		}

		@Override
		protected void onPostExecute(InvestModel result) {
			super.onPostExecute(result);
			if (imageView != null && ll_progress != null) {
				ll_progress.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
			if (result == null || result.data == null)
				return;
			investModel = result;
			InvestModel.Entry data = result.data;
			if (ll_container != null) {
				ll_container.removeAllViews();
			}
			switch (data.ac_status) {
			case STATUS_PREHEAT:
				// 筹备中
				new ViewPreheat(mContext, data, ll_container);
				break;
			case STATUS_RAISE:
				// 众筹中
				new ViewRaise(mContext, data, ll_container, investCallbackListener);
				break;
			default:
				new ViewEnd(mContext, data, ll_container);
				break;
			}
		}
	}

	/**
	 * Handed to the raising view, whose entry clicks open the shared purchase popup.
	 */
	public IInvestCallbackListener investCallbackListener = new IInvestCallbackListener() {

		@Override
		public void clickInvestEntry(BuyTicketModel.Bean bean) {
			// The purchase popup is created on the first click with the model held at that moment,
			// then reused on later clicks.
			if (buyMovieOrInvest == null) {
				buyMovieOrInvest = new BuyMovieOrInvestPopWindow(mContext, showParent, investModel);
			}
			// Mode 1 is passed here, while the ticket popup passes 0 to the same method.
			buyMovieOrInvest.showAtLocation(showParent, bean, 1);
		}
	};

	/**
	 * Implemented here and by the portrait popup, which reuses this interface for its raising
	 * view.
	 */
	public interface IInvestCallbackListener {

		public void clickInvestEntry(BuyTicketModel.Bean bean);
	}
}
