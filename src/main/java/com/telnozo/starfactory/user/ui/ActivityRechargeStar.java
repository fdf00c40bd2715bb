/*
 * Screen where a signed-in user picks a coin package and pays for it, then sees the updated
 * balance. onCreate registers on EventBus, loads the balance and the package list through
 * UserUtilVolley, and renderGoods2 draws one row per package with the first one selected. The
 * confirm button takes the selected package and the checked pay box, asks the server for an order,
 * and preparedRecharge hands the reply to PayLogic. Payment results come back as EventBus events,
 * which reload the balance. The fields list and goodViews are shared by index, and payType is set
 * by the two pay checkboxes.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.pay.PayLogic;
import com.telnozo.starfactory.pay.WXPackage;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ChargeGoodModel;
import com.telnozo.starfactory.user.model.ChargeResultEntry;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener only for the confirm button; every other view gets an
 * anonymous listener.
 */
public class ActivityRechargeStar extends SwipeBackActivityBase implements
		View.OnClickListener {
	/**
	 * Read once in initViews; renderGoods uses it to size two columns.
	 */
	private int screenWidth;
	private LinearLayout ll_goods;

	/**
	 * Shown by loadOrderTask and dismissed in both of its request callbacks.
	 */
	private ProgressHUD progressHUD;

	/**
	 * The two pay checkboxes act as a pair: checking one unchecks the other.
	 */
	private CheckBox cb_alipay;

	private CheckBox cb_weixin_pay;

	/**
	 * Written by each successful balance load.
	 */
	private UserBalanceEntry.Entry balanceEntry;

	/**
	 * Each constant carries an integer code, and valueOf(int) maps a code back to its constant.
	 */
	public enum PayType {
		Cash(1),
		BankCard(2),
		AliPay(3),
		WeiXin(4),
		MemberCard(5);

		private int value = 0;

		private PayType(int value) {
			this.value = value;
		}

		/**
		 * This overload sits beside the implicit valueOf(String) and returns null for any code
		 * outside 1..5, e.g. valueOf(0) gives null.
		 */
		public static PayType valueOf(int value) {
			PayType result = null;
			switch (value) {
			case 1:
				result = PayType.Cash;
				break;
			case 2:
				result = PayType.BankCard;
				break;
			case 3:
				result = PayType.AliPay;
				break;
			case 4:
				result = PayType.WeiXin;
				break;
			case 5:
				result = PayType.MemberCard;
				break;
			default:
				break;
			}
			return result;
		}

		public int value() {
			return this.value;
		}
	}

	/**
	 * Set only when a pay checkbox becomes checked; unchecking a box leaves the last value in
	 * place.
	 */
	private PayType payType;// 支付方式

	/**
	 * Set in onClick from the selected package and read later by preparedRecharge as the AliPay
	 * amount, so it must hold the value from the same click that started the order.
	 */
	private String needChargeMoney;// 充值钱数

	private TextView tv_balance;

	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_recharge);
		// Registered before any request starts, so payment events are received for as long as the
		// screen lives.
		EventBus.getDefault().register(this);
		// finish() only asks the activity to close, so the rest of onCreate still runs; when the
		// user is invalid, uid stays null.
		checkUserAuth();
		initTitle();
		// Views must be bound before the loads below, because their callbacks write into
		// tv_balance and ll_goods.
		initViews();
		loadUserBalanceTask();
		loadGoodsResult();
	}

	private void checkUserAuth() {
		if (!UserManager.getInstance().validUserInfo(mContext)) {
			this.finish();
		} else {
			uid = UserManager.getInstance().getUserInfo().id;
		}
	}

	private void initViews() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					payType = PayType.AliPay;
					// The other box's listener acts only on isChecked true, so unchecking it here
					// does not call back into this one.
					cb_weixin_pay.setChecked(false);
				}
			}
		});
		cb_weixin_pay = (CheckBox) findViewById(R.id.cb_weixin_pay);
		cb_weixin_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					payType = PayType.WeiXin;
					cb_alipay.setChecked(false);
				}
			}
		});
		Button bt_confirm_recharge = (Button) findViewById(R.id.bt_confirm_recharge);
		bt_confirm_recharge.setOnClickListener(this);
		// The width in pixels is used later by renderGoods to size its cells.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	private void initTitle() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRechargeStar.this.finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.st_hmm_text59_1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm_recharge:
			// With no package selected, needChargeMoney and gId stay empty strings and are still
			// sent with the order request.
			String o_paymethod = "";
			ChargeGoodModel.Entry goodEntry = getSelectChargeEntry();
			needChargeMoney = "";
			String gId = "";
			if (goodEntry != null) {
				needChargeMoney = AppUtil.convertScore(goodEntry.g_money);
				gId = goodEntry.g_id;
			}
			// Each box sets payType when it becomes checked, so if either box is checked, payType
			// holds the matching value.
			if (cb_alipay.isChecked() || cb_weixin_pay.isChecked()) {
				switch (payType) {
				case AliPay:
					// The pay method code sent to the server: "10" for AliPay and "11" for WeiXin.
					o_paymethod = "10";
					break;
				case WeiXin:
					o_paymethod = "11";
					break;
				default:
					break;
				}
				// The varargs are positional: goods id first, then pay method.
				loadOrderTask(gId, o_paymethod);
				break;
			} else {
				Toast.makeText(mContext, getString(R.string.st_hmm_text59_5),
						Toast.LENGTH_SHORT).show();
				break;
			}

		default:
			break;
		}
	}

	/**
	 * Builds the pay package from the order reply. AliPay uses the local amount, the notify URL
	 * and the order number. WeiXin copies the server-signed fields.
	 */
	private void preparedRecharge(ChargeResultEntry result) {
		WXPackage pkg = new WXPackage();
		switch (payType) {
		case AliPay:// 支付宝充值
			pkg.amount = needChargeMoney;
			pkg.notifyurl = Urls.getAliPayNotifyUrl();
			pkg.tradeno = result.data.no;
			pkg.productname = "充值支付";
			pkg.productdescription = "购买商品";
			PayLogic payLogic = new PayLogic(mContext);
			payLogic.callAlipay(pkg);
			break;
		case WeiXin:// 微信充值
			// With no WeiXin block in the reply, nothing is launched and no message is shown.
			if (result.data.weixin != null) {
				pkg.appid = result.data.weixin.appid;
				pkg.partnerid = result.data.weixin.mch_id;
				pkg.prepayid = result.data.weixin.prepay_id;
				pkg.noncestr = result.data.weixin.nonce_str;
				pkg.timestamp = result.data.weixin.timeStamp;
				pkg.p_package = result.data.weixin.wpackage;
				pkg.sign = result.data.weixin.sign;
				PayLogic payLogic0 = new PayLogic(mContext);
				payLogic0.callWXPay(pkg);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this method on the main thread because of its name. Tags are matched
	 * case-insensitively, and the two error tags do nothing.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("pay_alipay_success".equalsIgnoreCase(actiontag.getMessageTag())) {// 支付宝支付成功
			Toast.makeText(mContext, "支付宝支付成功", Toast.LENGTH_SHORT).show();
			loadUserBalanceTask();
			// Other subscribers are told to refresh their star balance. This screen also receives
			// the event, but no branch here matches its tag.
			EventBus.getDefault().post(
					new EventAction(0, "e_message_refresh_balance_star"));
		} else if ("pay_alipay_error"
				.equalsIgnoreCase(actiontag.getMessageTag())) {// 支付宝支付失败
		} else if ("pay_wx_success".equalsIgnoreCase(actiontag.getMessageTag())) {// 微信支付成功
			Toast.makeText(mContext, "微信支付成功", Toast.LENGTH_SHORT).show();
			loadUserBalanceTask();
			EventBus.getDefault().post(
					new EventAction(0, "e_message_refresh_balance_star"));
		} else if ("pay_wx_error".equalsIgnoreCase(actiontag.getMessageTag())) {// 微信支付失败
		}
	}

	/**
	 * Needs at least two params, or params[1] throws ArrayIndexOutOfBoundsException.
	 */
	private void loadOrderTask(String... params) {
		String g_id = params[0];
		String o_paymethod = params[1];
		String o_uid = UserManager.getInstance().getUserInfo().id;
		String o_sellerid = "seller@shop.example";
		// The HUD appears as soon as the request starts; a second tap replaces the field, and only
		// the newest HUD is dismissed.
		progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		UserUtilVolley.loadAlipayStarOrderResult(g_id, o_paymethod, o_uid,
				o_sellerid, mContext, new VolleyRequest.IVolleyResListener<ChargeResultEntry>() {

					@Override
					public void onSuccess(ChargeResultEntry result) {
						// Once the activity is finishing, the reply is dropped, including the HUD
						// dismiss.
						if (!isFinishing()) {
							if (progressHUD != null) {
								progressHUD.dismiss();
							}
							// Only code 200 with a data body continues; anything else shows the
							// same failure toast as an empty order number.
							if (result != null && result.code == 200
									&& result.data != null) {
								if (!"".equals(result.data.no)) {
									preparedRecharge(result);
								} else {
									Toast.makeText(mContext,
											getString(R.string.st_hmm_text59_7),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext,
										getString(R.string.st_hmm_text59_7),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError() {
						// A failed request only closes the HUD and shows no message.
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
					}
				});
	}

	/**
	 * Runs at startup and after each successful payment; it uses the uid captured in
	 * checkUserAuth.
	 */
	public void loadUserBalanceTask() {
		UserUtilVolley.getUserBalance(mContext, uid,
				new VolleyRequest.IVolleyResListener<UserBalanceEntry>() {
					@Override
					public void onSuccess(UserBalanceEntry result) {
						if (!isFinishing() && result != null
								&& result.data != null) {
							balanceEntry = result.data;
							fillAccountData(result.data);
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	private void loadGoodsResult() {
		UserUtilVolley.loadGoodsResult(mContext,
				new VolleyRequest.IVolleyResListener<ChargeGoodModel>() {
					@Override
					public void onSuccess(ChargeGoodModel result) {
						if (!isFinishing() && result != null
								&& result.list != null && result.list.size() > 0) {
							list = result.list;
							renderGoods2(list);
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	/**
	 * list and goodViews run in parallel: index i in both refers to the same package. The
	 * selection methods depend on this.
	 */
	private List<ChargeGoodModel.Entry> list;

	/**
	 * Holds the inflated row or cell for each package, in list order.
	 */
	private List<View> goodViews = new ArrayList<View>();

	/**
	 * Clears ll_goods and goodViews before refilling them, so the indexes stay aligned with the
	 * new list. The first package starts selected, and every other one starts unselected.
	 */
	public void renderGoods2(final List<ChargeGoodModel.Entry> list) {
		int size = list.size();
		ll_goods.removeAllViews();
		goodViews.clear();
		String unit = getString(R.string.st_hmm_text6005);
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_recharge_monery, null);
			TextView tv_recharge_name = (TextView) view
					.findViewById(R.id.tv_recharge_name);
			TextView tv_recharge_monery = (TextView) view
					.findViewById(R.id.tv_recharge_monery);
			final ChargeGoodModel.Entry leftEntry = list.get(i);
			String name;
			// A null coin name shows only the unit text.
			if (leftEntry.g_coin==null) {
				name="";
			} else {
				name=leftEntry.g_coin;
			}
			tv_recharge_name.setText(name+unit);
			TextView tv_recharge_give = (TextView) view
					.findViewById(R.id.tv_recharge_give);
			// The bonus label shows only when g_give_coin is neither empty nor "0"; "5" shows
			// "(赠5" plus the unit and ")".
			if (!TextUtils.isEmpty(leftEntry.g_give_coin)
					&& !"0".equals(leftEntry.g_give_coin)) {
				tv_recharge_give.setText("(赠" + leftEntry.g_give_coin+unit + ")");
				tv_recharge_give.setVisibility(View.VISIBLE);
			} else {
				tv_recharge_give.setVisibility(View.GONE);
			}
			String monery;
			if (leftEntry.g_money==null) {
				monery="";
			} else {
				monery=leftEntry.g_money;
			}
			// A null price becomes "" before conversion, so the row still renders.
			tv_recharge_monery.setText(" ¥" + AppUtil.convertScore(monery));
			if (i==0) {
				leftEntry.isSelected=true;
				setRechargeSelected(tv_recharge_monery);
			} else {
				leftEntry.isSelected=false;
				setRecharge(tv_recharge_monery);
			}
			tv_recharge_monery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkGoodStatus2(leftEntry);
				}
			});
			// Hides the divider under the last row only.
			if (i==size-1) {
				view.findViewById(R.id.v_recharge_line).setVisibility(View.GONE);
			}
			goodViews.add(view);
			ll_goods.addView(view);
		}
	}

	/**
	 * Style for the selected price: the highlighted background with white text.
	 */
	private void setRechargeSelected(TextView tv_recharge_monery) {
		tv_recharge_monery.setBackgroundResource(R.drawable.bg_shape_recharge_monery);
		tv_recharge_monery.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Style for an unselected price: the grey background with the input text colour.
	 */
	private void setRecharge(TextView tv_recharge_monery) {
		tv_recharge_monery.setBackgroundResource(R.drawable.bg_shape_recharge_monery_grey);
		tv_recharge_monery.setTextColor(getResources().getColor(R.color.c_text_input2));
	}

	/**
	 * Lays out the packages two per row. bcount is the row count; for 4 packages it is 2, with
	 * indices 0,1 and then 2,3. Cell width is (screenWidth minus 30dp)/2; at 1080 px, if
	 * dip2px(30) gives 90, each cell is 495 px.
	 */
	public void renderGoods(final List<ChargeGoodModel.Entry> list) {
		int size = list.size();
		int bcount = size / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams childParmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParmas.topMargin = AppUtil.dip2px(mContext, 10);
		childParmas.leftMargin = AppUtil.dip2px(mContext, 10);
		childParmas.width = (screenWidth - AppUtil.dip2px(mContext, 30)) / 2;
		for (int i = 0; i < bcount; i++) {
			LinearLayout horLayout = new LinearLayout(mContext);
			horLayout.setOrientation(LinearLayout.HORIZONTAL);
			ll_goods.addView(horLayout, params);
			final ChargeGoodModel.Entry leftEntry = list.get(i * 2);
			View leftView = getLayoutInflater().inflate(
					R.layout.item_user_goods, null);
			goodViews.add(leftView);
			renderChildView(leftView, leftEntry);
			horLayout.addView(leftView, childParmas);
			// Adds a right cell only when the index i*2+1 exists in the list.
			if (i * 2 + 1 <= list.size() - 1) {
				final ChargeGoodModel.Entry rightEntry = list.get(i * 2 + 1);
				View rightView = getLayoutInflater().inflate(
						R.layout.item_user_goods, null);
				goodViews.add(rightView);
				renderChildView(rightView, rightEntry);
				horLayout.addView(rightView, childParmas);
			}
		}
	}

	/**
	 * A custom entry shows an editable amount that selects itself when focused; any other entry
	 * shows a checkbox labelled with its coin count.
	 */
	private void renderChildView(View v, final ChargeGoodModel.Entry entry) {
		CheckBox cb_xing_coin = (CheckBox) v.findViewById(R.id.cb_xing_coin);
		EditText et_custom = (EditText) v.findViewById(R.id.et_custom);
		if (entry.isCustom) {
			cb_xing_coin.setVisibility(View.GONE);
			et_custom.setVisibility(View.VISIBLE);
			et_custom.setText(entry.g_money);
			et_custom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						checkGoodStatus(entry);
					}
				}
			});
		} else {
			cb_xing_coin.setVisibility(View.VISIBLE);
			et_custom.setVisibility(View.GONE);
			cb_xing_coin.setText(entry.g_coin);
			cb_xing_coin.setChecked(entry.isSelected);
			cb_xing_coin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a selected box clears only the data flag, because the CheckBox
					// toggles its own checked state.
					if (entry.isSelected) {
						entry.isSelected = false;
					} else {
						checkGoodStatus(entry);
					}
				}
			});
		}
	}

	/**
	 * Selects the entry whose g_id matches and restyles every price view. It needs non-null g_id
	 * values and the list/goodViews index alignment built by renderGoods2.
	 */
	protected void checkGoodStatus2(ChargeGoodModel.Entry entry) {
		for (int i = 0; i < list.size(); i++) {
			ChargeGoodModel.Entry e = list.get(i);
			TextView tv_recharge_monery = ((TextView) goodViews.get(i).findViewById(R.id.tv_recharge_monery));
			if (e.g_id.equals(entry.g_id)) {
				e.isSelected = true;
				setRechargeSelected(tv_recharge_monery);
			} else {
				e.isSelected = false;
				setRecharge(tv_recharge_monery);
			}
		}
	}

	/**
	 * Selection for the checkbox layout. The match gets checked, and every other entry is cleared.
	 * A custom field that loses selection is emptied, loses focus and hides the soft keyboard.
	 */
	protected void checkGoodStatus(ChargeGoodModel.Entry entry) {
		for (int i = 0; i < list.size(); i++) {
			ChargeGoodModel.Entry e = list.get(i);
			if (list.get(i).g_id.equals(entry.g_id)) {
				list.get(i).isSelected = true;
				View v = goodViews.get(i);
				if (e.isCustom) {
				} else {
					CheckBox cb_xing_coin = (CheckBox) v
							.findViewById(R.id.cb_xing_coin);
					cb_xing_coin.setChecked(true);
				}
			} else {
				list.get(i).isSelected = false;
				View v = goodViews.get(i);
				if (e.isCustom) {
					EditText et_custom = (EditText) v
							.findViewById(R.id.et_custom);
					et_custom.setText("");
					et_custom.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_custom.getWindowToken(), 0);
				} else {
					CheckBox cb_xing_coin = (CheckBox) v
							.findViewById(R.id.cb_xing_coin);
					cb_xing_coin.setChecked(false);
				}
			}
		}
	}

	/**
	 * Returns the first entry that is selected and not custom. It returns null when list is unset
	 * or nothing is selected.
	 */
	private ChargeGoodModel.Entry getSelectChargeEntry() {
		ChargeGoodModel.Entry entry = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).isCustom) {
					if (list.get(i).isSelected) {
						entry = list.get(i);
						return entry;
					}
				}
			}
			return entry;
		}
		return null;
	}

	/**
	 * Returns the trimmed text of the first custom entry's field, or "" when there is no custom
	 * entry.
	 */
	private String getCustomMoney() {
		if (goodViews == null || list == null) {
			return "";
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isCustom) {
				EditText et_custom = (EditText) goodViews.get(i).findViewById(
						R.id.et_custom);
				return et_custom.getText().toString().trim();
			}
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the destroyed screen stops receiving
		// payment events.
		EventBus.getDefault().unregister(this);
	}

	public void fillAccountData(
			com.telnozo.starfactory.user.model.UserBalanceEntry.Entry data) {
		// Shows reg_coin followed by the unit string, e.g. "120" plus the unit; it skips the
		// update while finishing.
		if (!isFinishing()) {
			tv_balance.setText(data.reg_coin + getString(R.string.st_hmm_text6005));
		}
	}
}
