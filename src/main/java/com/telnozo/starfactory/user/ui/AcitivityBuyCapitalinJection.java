/*
 * Lets the user buy shares of a trading-hall listing passed in the Intent as "hall". As the user
 * types a count, the text watcher caps it at the listing's available count. It then shows the
 * total (count × day unit price) and a fee of 0.5% of that total, both to two decimals. The buy
 * button sends the listing's cl_aid, the shown unit price, the typed count, the shown fee and the
 * user id to TradingHallUtils.BuyZhuZi on an AsyncTask. Code "200" closes the screen, "600"
 * reports too little balance, and any other code shows the server message.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.user.logic.TradingHallUtils;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.TradingHallModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购买资产
 * 
 */
public class AcitivityBuyCapitalinJection extends ActivityBase {

	private EditText edit_buycount;
	private TextView tv_buyunitprice;
	private TextView tv_count;
	private TextView tv_poundage;
	private TextView tv_total;
	private TextView tv_name;
	private Button btn_buy;
	private TradingHallModel.TradingHall hall;
	private String cl_id;
	private String id;
	private String buycount;
	private String cli_dayunitprice;
	private String couterfee;
	private TextView tv_title;
	/**
	 * Parsed once from hall.cse_dayunitprice in initdata; stays 0 when no listing was passed.
	 */
	private double dayunitprice;
	/**
	 * Count used for the last total; reset to 0 when the field is empty or not an integer.
	 */
	private int buycount2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buycapitalinjection);
		Intent intent = getIntent();
		// May be null. Then initdata fills nothing and the buy button only shows the failure
		// toast.
		this.hall = (TradingHallModel.TradingHall) intent.getSerializableExtra("hall");
		initview();
		initTitle(tv_title);
		initdata();

	}

	private void initTitle(TextView v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		v.setText(R.string.st_hmm_text2006);
	}

	private void initdata() {
		if (hall != null) {
			String unitPrice = hall.cse_dayunitprice;
			// cse_dayunitprice and cse_num must be numeric strings, or these parses throw during
			// onCreate.
			dayunitprice = Double.parseDouble(unitPrice);
			tv_buyunitprice.setText(hall.cse_dayunitprice);
			tv_count.setText(hall.cse_num);
			tv_name.setText(hall.sale.cl_name);
			final int cse_num = Integer.parseInt(hall.cse_num);
			edit_buycount.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// The pattern keeps at least one integer digit and exactly two decimals, e.g.
					// 0.5 becomes "0.50".
					DecimalFormat df = new DecimalFormat("######0.00");
					if (s.length() > 0) {
						int number;
						try {
							// Text that is not an integer (e.g. too many digits for an int) clears
							// both results instead of showing stale ones.
							number = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							buycount2 = 0;
							tv_total.setText("");
							tv_poundage.setText("");
							return;
						}
						// 买入份数不能超过可售份数
						if (number > cse_num) {
							// Setting the capped text fires afterTextChanged again with that
							// value. This outer call then rereads the field below, so both calls
							// compute the same capped total.
							edit_buycount.setText("" + cse_num);
						}
						String buycount = edit_buycount.getText().toString();
						buycount2 = Integer.parseInt(buycount);
						// Example: price 2.5 and count 4 give total 10.00 and fee 0.05.
						double total = buycount2 * dayunitprice;
						double poundage = total * 0.005;
						tv_total.setText("" + df.format(total));
						tv_poundage.setText("" + df.format(poundage));
					} else {
						buycount2 = 0;
						tv_total.setText("");
						tv_poundage.setText("");
					}
				}
			});
		}
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		edit_buycount = (EditText) findViewById(R.id.edit_buycount);
		tv_buyunitprice = (TextView) findViewById(R.id.tv_buyunitprice);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_poundage = (TextView) findViewById(R.id.tv_poundage);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request sends the displayed strings, so the fee is the two-decimal text, and
				// it is empty when no valid count was typed.
				cli_dayunitprice = (String) tv_buyunitprice.getText();
				buycount = edit_buycount.getText().toString();
				couterfee = (String) tv_poundage.getText();
				if (hall == null) {
					Toast.makeText(mContext, "买入失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				cl_id = hall.sale.cl_aid;
				// Needs a logged-in user; getUserInfo must return non-null here.
				id = UserManager.getInstance().getUserInfo().id;
				if (buycount.length() <= 0) {
					Toast.makeText(mContext, "请输入买入份数!", Toast.LENGTH_SHORT).show();
				} else if (id != null) {
					String[] params = { cl_id, cli_dayunitprice, buycount, couterfee, id };
					new AsyncTask<String, Void, List<String>>() {

						@Override
						protected List<String> doInBackground(String... params) {
							List<String> obj = TradingHallUtils.BuyZhuZi(params[0], params[1],
									params[2], params[3], params[4]);
							return obj;
						}

						@Override
						protected void onPostExecute(List<String> result) {
							super.onPostExecute(result);
							// The result list holds the status code at index 0 and a message at
							// index 1, which the fallback branch shows.
							if ("200".equals(result.get(0))) {
								Toast.makeText(mContext, "买入成功!", Toast.LENGTH_SHORT).show();
								finish();
							} else if ("600".equals(result.get(0))) {
								Toast.makeText(mContext, "买入失败，余额不足!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "" + result.get(1), Toast.LENGTH_SHORT).show();
							}
						}

					}.execute(params);
				} else {
					Toast.makeText(mContext, "买入失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton ib_menu = (ImageButton) findViewById(R.id.ib_menu);
		ib_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without sending anything.
				finish();
			}
		});
	}
}
