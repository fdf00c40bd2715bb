/*
 * Shows the user's gift-coin balance and a list of exchange items loaded from the server, and lets
 * the user pick one item and exchange it. The item list is fetched once when the view is first
 * built; the balance is fetched on every resume and again after a successful exchange. Selection
 * is stored in each entry's isSelected flag, while goodViews holds the rendered rows in the same
 * order as list. The confirm button opens a dialog, and its right button sends the exchange for
 * the selected entry.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ExchangeModel;
import com.telnozo.starfactory.user.model.ExchangeModel.Entry;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialog.OnDialogBtnClickListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentExchange extends  FragmentBase{
	/**
	 * Empty until the server returns a non-empty list, then replaced by that list; its index order
	 * matches goodViews.
	 */
	private List<Entry> list;
	private TextView tv_my_girtmonery_total;
	private LinearLayout ll_goods;
	/**
	 * Row views in the same order as list; checkGoodStatus2 looks up the row for entry i as
	 * goodViews.get(i).
	 */
	private List<View> goodViews = new ArrayList<View>();
	private View v ;

	public static FragmentExchange newInstance() {
		return new FragmentExchange();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and the item request are set up only once per instance, so returning to this
		// fragment does not reload the items.
		if (null == v) {
			v=inflater.inflate(R.layout.layout_user_exchange, container,false);
			initViews(v);
			initData();
		}
		// The cached view is detached from any earlier parent so it can be returned again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void initViews(View root) {
		tv_my_girtmonery_total = (TextView) root.findViewById(R.id.tv_my_girtmonery_total);
		ll_goods = (LinearLayout) root.findViewById(R.id.ll_goods);
		Button bt_confirm_exchange = (Button) root.findViewById(R.id.bt_confirm_exchange);
		bt_confirm_exchange.setOnClickListener(onClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is refreshed on each resume, and only when a cached user exists, because the
		// request needs the user's id.
		if(UserManager.getInstance().getUserInfo() != null){
			loadGiftTotalTask(UserManager.getInstance().getUserInfo().id);
		}
	}

	private void initData() {
		// Starts with an empty list, so getSelectChargeEntry returns null until items arrive.
		list = new ArrayList<ExchangeModel.Entry>();
		loadExchangeItems();
	}

	private void loadExchangeItems(){
		UserUtilVolley.loadExchangeItems(mContext, new IVolleyResListener<ExchangeModel>() {
			@Override
			public void onSuccess(ExchangeModel result) {
				// All callbacks in this class do UI work only when checkActivityIsFinish returns
				// true.
				if(!checkActivityIsFinish())	return;
				// A null or empty result, or an error, keeps the current list and rows unchanged.
				if(result != null &&
				   result.list != null && result.list.size() > 0 ){
					list = result.list;
					renderGoods2(list);
				}
			}

			@Override
			public void onError() {

			}
		});

	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_confirm_exchange:
					DialogUtils.showTipDialogNoTitle(
							getActivity(), getString(R.string.st_hmm_text4369), getString(R.string.st_hmm_text4259),getString(R.string.st_confirm),
							new OnDialogBtnClickListener() {
								@Override
								public void onLeftBtnClicked(TipDialog dialog) {}
								@Override
								public void onRightBtnClicked(TipDialog dialog) {
									// Exchanges the currently selected entry; nothing is sent when
									// no entry is selected.
									ExchangeModel.Entry entry = getSelectChargeEntry();
									if(entry != null){
										setExchangeCoin(entry.eid);
									}
								}
							});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 加载账户信息
	 */
	private void loadGiftTotalTask(String... params) {
		UserUtilVolley.getUserBalance(mContext,params[0],new IVolleyResListener<UserBalanceEntry>() {
			@Override
			public void onSuccess(UserBalanceEntry result) {
				if (!checkActivityIsFinish()) 		return;
				if (result != null) {
					if (result.data!= null) {		       
						// A missing reg_giftcoin is shown as "0". A null result, null data or an
						// error leaves the previous text in place.
						tv_my_girtmonery_total.setText((result.data.reg_giftcoin == null ? "0" : result.data.reg_giftcoin));
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 动态显示商品列表
	 */
	public void renderGoods2(List<Entry> list) {
		// Rebuilds all rows from scratch, so calling it again does not duplicate them. Callers
		// pass the field list so the indexes in goodViews line up with it.
		int size = list.size();
		ll_goods.removeAllViews();
		goodViews.clear();
		String unit = getString(R.string.st_hmm_text6004);
		String unit2 = getString(R.string.st_hmm_text6005);
		for (int i = 0; i < size; i++) {

			View view = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_monery, null);
			TextView tv_recharge_name = (TextView) view.findViewById(R.id.tv_recharge_name);
			TextView tv_recharge_monery = (TextView) view.findViewById(R.id.tv_recharge_monery);
			final Entry entry = list.get(i);
			tv_recharge_name.setText((entry.coin == null ? "" : entry.coin) + " " + unit2);
			tv_recharge_monery.setText((entry.gift == null ? "" : entry.gift) + " " + unit);

			// The first entry always starts selected and every other entry is cleared, so exactly
			// one is selected after each render.
			if (i == 0) {
				entry.isSelected = true;
				setRechargeSelected(tv_recharge_monery);
			} else {
				entry.isSelected = false;
				setRecharge(tv_recharge_monery);
			}
			tv_recharge_monery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkGoodStatus2(entry);
				}
			});

			// Only the last row has its divider hidden: with three items, rows 0 and 1 keep theirs
			// and row 2 loses it.
			if (i == size - 1) {
				View blankView = (View) view.findViewById(R.id.v_recharge_line);
				blankView.setVisibility(View.GONE);
			}
			goodViews.add(view);
			ll_goods.addView(view);
		}
	}

	/**
	 * 设置商品的选中状态
	 */
	private void setRechargeSelected(TextView tv_recharge_monery) {
		tv_recharge_monery.setBackgroundResource(R.drawable.bg_shape_recharge_monery);
		tv_recharge_monery.setTextColor(getResources().getColor(R.color.white));
	}

	private void setRecharge(TextView tv_recharge_monery) {
		tv_recharge_monery.setBackgroundResource(R.drawable.bg_shape_recharge_monery_grey);
		tv_recharge_monery.setTextColor(getResources().getColor(R.color.c_text_input2));
	}

	/**
	 * 改变某个GoodView的选中状态
	 */
	protected void checkGoodStatus2(Entry goodEntry) {
		// Selects goodEntry and clears all others, restyling each row. It relies on list and
		// goodViews having the same length and order.
		for (int i = 0; i < list.size(); i++) {
			Entry entry = list.get(i);
			TextView tv_recharge_monery = (TextView) goodViews.get(i).findViewById(R.id.tv_recharge_monery);
			// Calls equals on each entry's eid, so eid must not be null.
			if (entry.eid.equals(goodEntry.eid)) {
				entry.isSelected = true;
				setRechargeSelected(tv_recharge_monery);
			} else {
				entry.isSelected = false;
				setRecharge(tv_recharge_monery);
			}
		}
	}

	/**
	 * Returns the first entry marked selected, or null when the list is empty or none is selected.
	 */
	private Entry getSelectChargeEntry() {
		if (list != null) {
			Entry beanSelect = null;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected) {
					beanSelect = list.get(i);
					return beanSelect;
				}
			}
			return beanSelect;
		} else {
			return null;
		}
	}

	/**
	 * 兑换礼币
	 */
	private void setExchangeCoin(String eid){
		UserUtilVolley.setExchangeCoin(UserManager.getInstance().getUserId(),eid,
				mContext, new IVolleyResListener<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						if (!checkActivityIsFinish()) return;
						// Only code 200 counts as success; anything else, including a null result,
						// shows the failure message.
						if(result != null && result.code == 200){
							DMG.showNoamlToast(getString(R.string.st_hmm_text4370));
							//刷新用户信息
							if(UserManager.getInstance().getUserInfo() != null){
								// After a successful exchange the balance is fetched again so the
								// total on screen reflects the change.
								loadGiftTotalTask(UserManager.getInstance().getUserInfo().id);
							}
						}else{
							DMG.showNoamlToast(getString(R.string.st_hmm_text4371));
						}
					}

					@Override
					public void onError() {
						// A network error shows the same message as a non-200 response.
						if (!checkActivityIsFinish()) return;
						DMG.showNoamlToast(getString(R.string.st_hmm_text4371));
					}
				});
	}
}
