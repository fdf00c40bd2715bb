/*
 * A right-anchored pop-up lists gifts in a grid, shows the user's coin balance, and sends the
 * chosen gift to the room's id through Volley requests. Items flagged as movie are bought as
 * tickets instead. The grid adapter reports selections through the giftChange callbacks, which
 * store the item in giftData and set the send button's label. That button then sends once on a
 * tap, or sends a counted batch after a long press. The shared count field is raised by the
 * long-press repeat callback, read by give and the request methods, and reset after every request
 * outcome or cancel. refreshData resets the count, fills the list from cached JSON or the network,
 * and reloads the balance that give checks against.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.live.data.RoomBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.widget.DialogPromptWhite;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.listener.OnGiftListener;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.adapter.GiftAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.GiftModel;
import com.telnozo.starfactory.show.model.GiftModel.Data;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultEntry;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialog.OnDialogBtnClickListener;
import com.telnozo.starfactory.view.LongClickButton;
import com.telnozo.starfactory.view.LongClickButton.LongClickRepeatListener;
import com.telnozo.starfactory.view.StrokeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftPopWindowForVolley extends PlayerCtrlPopWnd implements OnGiftListener {
	private static final String TAG = GiftPopWindowForVolley.class.getSimpleName();
	private Context mContext;
	private GridView gv_gift_list;// 礼物列表
	private GiftAdapter giftAdapter;
	private TextView tv_gift_balance;
	private LinearLayout ll_gift_send;
	private StrokeTextView tv_gift_count;

	private String uid;

	public static final int MOVIE_PRICE = 30;

	private GiftModel.Data giftData;
	private TextView tv_gift_hint;
	/**
	 * Number of gifts for the current press. Zero means a plain tap: give prices it as one item,
	 * sendGift passes it unchanged, and buyTicket raises it to 1.
	 */
	private int count;
	private static final String SEND = "赠送";
	/**
	 * The button's text doubles as the mode flag. The long-press callbacks act only while the
	 * label equals this value, which giftChange sets when the item's limit is above 1.
	 */
	private static final String EVEN_SEND="长按连送";
	private LongClickButton btn_gift;
	private ImageView iv_gift_icon;
	private View showParent;
	public static final String GIFT_DATA_KEY = "GiftData";
	private RoomBean roomBean;
	/**
	 * 长按礼物最大值
	 */
	private int maxGift;
	/**
	 * 长按礼物速度
	 */
	private int speedGift;
	// 用户剩余星币
	private int xingBanlance = 0;

	/**
	 * The uid is read from the current user once, here, and kept for every later balance and send
	 * request.
	 */
	public GiftPopWindowForVolley(View showParent, Context mContext, RoomBean roombean) {
		super(showParent, R.layout.layout_pop_gift_list, R.style.baseplayer_anim_right, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
				showParent.getResources().getDimensionPixelSize(R.dimen.d_show_pop_width), LayoutParams.MATCH_PARENT);
		this.mContext = mContext;
		this.showParent = showParent;
		this.roomBean = roombean;
		// A non-null background lets the PopupWindow react to the outside touches enabled on the
		// next line.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		View v = this.getContentView();
		initView(v);
		uid = UserManager.getInstance().getUserInfo().id;
	}

	/**
	 * 初始化界面参数
	 */
	private void initView(View v) {
		// The adapter receives this window as its OnGiftListener, so tapping a grid item calls
		// back into the giftChange overloads below.
		giftAdapter = new GiftAdapter(mContext, this);
		gv_gift_list = (GridView) v.findViewById(R.id.gv_gift_list);
		gv_gift_list.setAdapter(giftAdapter);
		tv_gift_balance = (TextView) v.findViewById(R.id.tv_gift_balance);
		LinearLayout ll_gift_recharge = (LinearLayout) v.findViewById(R.id.ll_gift_recharge);
		ll_gift_recharge.setOnClickListener(clickListener);
		btn_gift = (LongClickButton) v.findViewById(R.id.btn_gift);
		btn_gift.setOnClickListener(clickListener);
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setVisibility(View.GONE);
		ll_progress = (LinearLayout) v.findViewById(R.id.ll_progress);
		imageView = (ImageView) v.findViewById(R.id.spinnerImageView);
		iv_gift_icon = (ImageView) v.findViewById(R.id.iv_gift_icon);
		tv_gift_count = (StrokeTextView) v.findViewById(R.id.tv_gift_count);
		tv_gift_count.setStrokeColor(Color.WHITE);
		ll_gift_send = (LinearLayout) v.findViewById(R.id.ll_gift_send);
		ll_gift_send.setAlpha(0.8f);
		tv_gift_hint = (TextView) v.findViewById(R.id.tv_gift_hint);

		// longInit later sets the repeat interval from the selected item's speed value.
		btn_gift.setLongClickRepeatListener(long_listenr, 500);
		// The touch listener returns false, so the button's own click and long-press handling
		// still receive every event.
		btn_gift.setOnTouchListener(touch_listener);
	}


	/**
	 * 清空礼物数量并隐藏连送面板
	 */
	private void refreshGiftCount() {
			// 清空数量值
			clearCount();
			ll_gift_send.setVisibility(View.GONE);
	}

	/**
	 * 请求消息接口更新数据
	 */
	public void refreshData() {
		refreshGiftCount();
		// A count of 1 or less counts as not loaded, so a list holding a single item is fetched
		// again.
		if (giftAdapter == null || giftAdapter.getCount() <= 1) {
			loadGiftList();
		}
		// 刷新用户余额
		refreshUserBalance("");
	}

	/**
	 * 刷新余额
	 */
	public void refreshUserBalance(String flag) {
		// Errors are ignored, so the balance label and xingBanlance keep their last loaded values.
		UserUtilVolley.getUserBalance(mContext, uid, new IVolleyResListener<UserBalanceEntry>() {

			@Override
			public void onSuccess(UserBalanceEntry T) {
				if (T != null) {
					checkUserBalance(T);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * 长按监听
	 */
	private LongClickRepeatListener long_listenr = new LongClickRepeatListener() {

		@Override
		public void repeatAction() {
			// Each repeat tick adds one until maxGift is reached. For example, a limit of 10 stops
			// at x10 however long the press lasts.
			Log.i("手指长按", "长按中一直回调我---count=" + count);
			if (EVEN_SEND.equals(btn_gift.getText().toString())) {
				if (giftData != null) {
					if (count < maxGift) {
						count = count + 1;
						tv_gift_count.setText("x" + count);
					} 
				}
			}
		}

		@Override
		public void longInit() {
			Log.i("手指长按", "初始化参数=" + count);
			if (EVEN_SEND.equals(btn_gift.getText().toString())) {
				if (giftData != null) {
					// Starting from zero makes the first tick show x1. maxGift and speedGift are
					// copied from the item at press start and used for the whole press.
					count = 0;
					if (giftData != null) {
						maxGift = giftData.limit;
						speedGift = giftData.speed;
						btn_gift.setIntervalTime(speedGift);
						tv_gift_hint.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
						tv_gift_hint.setText(mContext.getString(R.string.st_hmm_text4286));
						tv_gift_hint.setTextColor(mContext.getResources().getColor(R.color.tv_color));

						ImageLoader.getInstance().displayImage(giftData.icon, iv_gift_icon,
								Options.getGiftListOption());
						ll_gift_send.setVisibility(View.VISIBLE);
					}
					Log.i("手指长按", "初始化参数速度speedGift=" + speedGift);
				}
			} 
		}
	};
	/**
	 * 手指触屏事件回调
	 */
	private float y1 = 0;
	private float y2 = 0;
	private View.OnTouchListener touch_listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records where the press began, for the swipe-up check on move and release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 获得第一个触摸点
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				y2 = event.getY();
				// Y grows downward, so y1 - y2 > 50 means the finger is more than 50 pixels above
				// where it went down. The hint then switches to the release-to-cancel style.
				if (y1 - y2 > 50) {
					// 往上滑动时提示松手取消
					tv_gift_hint.setBackgroundResource(R.drawable.btn_shape_gift_hint);
					tv_gift_hint.setText(mContext.getString(R.string.st_hmm_text4287));
					tv_gift_hint.setTextColor(mContext.getResources().getColor(R.color.white));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				y2 = event.getY();
				// Releasing more than 50 pixels above the start cancels: the count is cleared and
				// no request is made. Otherwise, a release after at least one repeat tick sends
				// the counted batch. With count still 0 nothing is sent here, and a plain tap is
				// left to the click listener.
				if (y1 - y2 > 50) {
					refreshGiftCount();
				} else if (count >= 1) {
					give(String.valueOf(xingBanlance));
				}
				// The combo overlay is hidden on every release, whether the press sent gifts or
				// was cancelled.
				ll_gift_send.setVisibility(View.GONE);
			}
			return false;
		}
	};
	/**
	 * 单击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 礼物点击事件
			case R.id.ll_gift_item_click:
				refreshGiftCount();
				break;
			// 赠送礼物
			case R.id.btn_gift:
				// Compares against the balance last loaded by checkUserBalance, not a fresh query.
				give(String.valueOf(xingBanlance));
				break;
			// 充值星币
			case R.id.ll_gift_recharge:
				JumpMethod.jumpToRechargeStar(mContext);
				break;
			}

		}
	};

	/**
	 * Checks cost against balance before sending. Cost is the item's value times count when count
	 * is positive, otherwise the value once. For example, value "5" with count 4 costs 20, so a
	 * balance of 15 opens the low-balance dialog and nothing is sent. An empty value costs 0, and
	 * a value that fails to parse ends the attempt with no message.
	 */
	private void give(String reg_coin) {
		if (giftData != null) {
			GiftModel.Data data = giftData;
				if (!TextUtils.isEmpty(reg_coin)) {
					try {
						double balanceD = Double.parseDouble(reg_coin);
						double monery = 0.0;
						if (!TextUtils.isEmpty(data.value)) {
							monery = Double.parseDouble(data.value);
						}
						if (count > 0) {
							monery = monery * (double) count;
						}
						// 判断星币余额情况
						if (balanceD < monery) {
							showBalancePopWindow();
						} else {
							// The button is disabled before the request, and only the request
							// callbacks re-enable it. This blocks a second send while one is in
							// flight.
							sendGiftStatus(true);
							// Items with isMovie set to 1 go through the ticket purchase; all
							// others go through the gift send.
							if (data.isMovie == 1) {
								buyTicket();
							} else {
								sendGift(data.id);
							}
						}
					} catch (NumberFormatException e) {
					}
				} else {
					// 弹出余额不足框
					showBalancePopWindow();
				}
		} else {
			com.telnozo.starfactory.utils.T.show(mContext, mContext.getString(R.string.st_hmm_text4256));
		}
	}

	/**
	 * true greys out and disables the button for the duration of a request; false restores the
	 * gift colour and enables it. Both request methods call it with false on success and on error.
	 */
	private void sendGiftStatus(boolean isSend) {
		if (isSend) {
			btn_gift.setEnabled(false);
			btn_gift.setEnable(false);
			btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.c_text_input1));
		} else {

			btn_gift.setEnabled(true);
			btn_gift.setEnable(true);
			btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.gift_color));
		}
	}

	private DialogPromptWhite mDialogReport = null;
	/**
	 * 弹出余额不足窗口
	 */
	private void showBalancePopWindow() {
			// Both dialog buttons clear the pending count. The right one also opens the recharge
			// screen.
			DialogUtils.showTipDialogNoTitle(showParent.getContext(), AppApplication.getInstance().getString(R.string.st_hmm_text4257), AppApplication.getInstance().getString(R.string.st_hmm_text4259), AppApplication.getInstance().getString(R.string.st_hmm_text4258), new OnDialogBtnClickListener() {
				
				@Override
				public void onRightBtnClicked(TipDialog paramTipDialog) {
					clearCount();
					JumpMethod.jumpToRechargeStar(mContext);
				}
				
				@Override
				public void onLeftBtnClicked(TipDialog paramTipDialog) {
					clearCount();
				}
			});
					
	}

	/**
	 * 清空礼物数量下标值
	 */
	private void clearCount() {
		count = 0;
	}

	private LinearLayout ll_progress;
	private ImageView imageView;

	/**
	 * The spinner view's background must be an AnimationDrawable for this cast to succeed.
	 */
	private void showProgress() {
		if (imageView != null && ll_progress != null) {
			ll_progress.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
			spinner.start();
		}
	}

	private void closeProgress() {
		if (imageView != null && ll_progress != null) {
			ll_progress.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 礼物选择发生时的回调
	 * 
	 * @param data
	 */
	@Override
	public void giftChange(GiftModel.Data data) {
		if (data != null) {
			// An item with id 25 is never kept as the selection. giftData is cleared and the
			// button greyed, so give shows its no-selection message. The window then posts an
			// event-bus message and dismisses itself.
			if (data.id == 25) {
				giftData = null;
				btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.c_text_input1));
				showSendRed();
			} else {
				giftData = data;
				// Items allowing more than one per press get the long-press label, which enables
				// the repeat callbacks.
				if (data.limit > 1) {
					btn_gift.setText(EVEN_SEND);
				} else {
					btn_gift.setText(SEND);
				}
				btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.gift_color));
			}
		}
	}

	private void showSendRed() {
		// 红包
		EventBus.getDefault().post(new EventAction(null, "e_message_open_send_red"));
		this.dismiss();
	}

	/**
	 * 赠送礼物
	 * 
	 * @param id
	 */
	private void sendGift(long id) {

		long receiver = roomBean.id;
		// count is sent as it stands, so a plain tap passes 0. The count is cleared and the button
		// re-enabled before the result is checked.
		ShowDataUtilsVolley.sendGoft(uid, receiver, id, count, mContext, new IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onSuccess(BaseResultSZ result) {
				// 清空礼物数量
				clearCount();
				// 设置礼物发生状态
				sendGiftStatus(false);
				checkSendGiftResult(result);
			}

			@Override
			public void onError() {
				// 清空礼物数量
				clearCount();
				// 设置礼物发生状态
				sendGiftStatus(false);
			}
		});
	}

	/**
	 * 加载礼物列表
	 */
	private void loadGiftList() {
		// 读取本地缓存
		String json_gift = InitParam.getInstance().loadGiftListString();
		// Cached JSON is used when it parses and contains a result. When the cache is empty or
		// fails that check, the list is fetched over the network. A network error leaves the grid
		// unchanged.
		if (json_gift != null && !"".equals(json_gift)) {
			GiftModel gf = (GiftModel) AppUtil.parse(json_gift, GiftModel.class);
			if (gf != null && gf.result != null) {
				checkGiftListResult(gf);
			} else {
				loadGiftListV();
			}
		} else {
			loadGiftListV();
		}
	}

	/**
	 * 加载礼物列表 Volley
	 */
	private void loadGiftListV() {
		ShowDataUtilsVolley.getGoftList(mContext, new IVolleyResListener<GiftModel>() {

			@Override
			public void onSuccess(GiftModel T) {
				if (T != null) {
					checkGiftListResult(T);
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 检查用户余额信息
	 * 
	 * @param result
	 */
	private void checkUserBalance(UserBalanceEntry result) {
		if (result != null && result.data != null) {
			UserBalanceEntry.Entry balanceEntry = result.data;
			if (tv_gift_balance != null) {
				// The label shows the raw string, including values that fail the integer parse
				// below.
				tv_gift_balance.setText(balanceEntry.reg_coin == null ? "" : balanceEntry.reg_coin);
				try {
					if (balanceEntry.reg_coin != null && !"".equals(balanceEntry.reg_coin)) {
						// Only a non-empty string that parses as an int updates xingBanlance. A
						// value such as "12.5" throws, is logged, and leaves the previous balance
						// in place.
						xingBanlance = Integer.parseInt(balanceEntry.reg_coin);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 检查赠送礼物结果信息
	 * 
	 * @param result
	 */
	private void checkSendGiftResult(BaseResultSZ result) {
		if (result != null) {
			// Only retcode 0 counts as success, and it triggers a balance reload so the label
			// reflects the spend. Any code not listed falls to the generic message.
			switch (result.retcode) {
			case -4:// 余额不足
				showBalancePopWindow();
				break;
			case -3:// 已下线
				com.telnozo.starfactory.utils.T.show(mContext, mContext.getString(R.string.st_hmm_text4255));
				break;
			case -2:// 礼物不存在
				com.telnozo.starfactory.utils.T.show(mContext, mContext.getString(R.string.st_hmm_text4252));
				break;
			case -1:// 异常
				com.telnozo.starfactory.utils.T.show(mContext, mContext.getString(R.string.st_hmm_text4253));
				break;
			case 0:
					refreshUserBalance("");
				break;
			default:// 默认
				com.telnozo.starfactory.utils.T.show(mContext, mContext.getString(R.string.st_hmm_text4355));
				break;
			}
		}
	}

	/**
	 * 购买观影门票
	 */
	private void buyTicket() {
		// This local uid shadows the field and is re-read from UserManager, together with the
		// nickname.
		String uid = UserManager.getInstance().getUserInfo().id;
		String uname = UserManager.getInstance().getUserInfo().nickname;
		String anchorid = String.valueOf(roomBean.id);
		// A ticket purchase needs at least one ticket, so a plain tap with count 0 buys 1.
		if (count<=0) {
			count = 1;
		}
		UserUtilVolley.requestBuyTicket(count+"", uid, uname, anchorid, String.valueOf(roomBean.utc), mContext, new IVolleyResListener<BaseResultEntry>() {

			@Override
			public void onSuccess(BaseResultEntry T) {
				clearCount();
				sendGiftStatus(false);
				if (T != null) {
					checkBuyTicketResult(T);
					
				}
			}

			@Override
			public void onError() {
				clearCount();
				sendGiftStatus(false);
			}
		});
	}

	/**
	 * 检查观影门票购买结果
	 * 
	 * @param result
	 */
	private void checkBuyTicketResult(BaseResultEntry result) {
		if (result != null) {
			// Code 200 reloads the balance and 704 opens the low-balance dialog. Any other code
			// shows the message text from the response.
			switch (result.code) {
			case 200:
				refreshUserBalance("");
				break;
			case 704:
				showBalancePopWindow();
				break;
			default:
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	/**
	 * 检查礼物列表数据
	 * 
	 * @param result
	 */
	private void checkGiftListResult(GiftModel result) {
		List<Data> listAll = new ArrayList<Data>();
		if (result != null && result.result != null) {
			List<Data> giftList = result.result.list;
			if (giftList != null && giftList.size() > 0) {
				listAll.addAll(giftList);
			}
		}
		// Always passes a list, which is empty when the response carries no gifts.
		giftAdapter.addBottom(listAll, true);
	}

	/**
	 * Builds a ticket item in memory with isMovie 1 and value "30". Data is an inner class, so it
	 * needs a GiftModel instance to construct. limit and speed come from the max_gift and
	 * speed_gift init params when present; a non-numeric param throws NumberFormatException.
	 */
	private GiftModel.Data getMovieData() {
		GiftModel g = new GiftModel();
		GiftModel.Data data = g.new Data();
		data.icon = "drawable://2130838333";
		data.name = "影票";
		data.isMovie = 1;
		data.isSelect = true;
		String maxGiftS = InitParam.getInstance().loadInitParamsValue("max_gift");
		if (!TextUtils.isEmpty(maxGiftS)) {
			data.limit = Integer.parseInt(maxGiftS);
		}
		String speedGiftStr = InitParam.getInstance().loadInitParamsValue("speed_gift");
		if (!TextUtils.isEmpty(speedGiftStr)) {
			data.speed = Integer.parseInt(speedGiftStr);
		}
		data.value = "30";
		return data;
	}

	/**
	 * 礼物列表选中时候图标改变
	 */
	@Override
	public void giftChange(Data data, int position) {
		if (gv_gift_list != null) {
			// getChildAt takes an index among the rows currently on screen, so the adapter
			// position is offset by the first visible position. A row scrolled out of view gives
			// null and is skipped.
			View v = gv_gift_list.getChildAt(position - gv_gift_list.getFirstVisiblePosition());
			if (v != null) {
				ImageView iv_gift_selected = (ImageView) v.findViewById(R.id.iv_gift_selected);
				if (data.isSelect) {
					iv_gift_selected.setVisibility(View.VISIBLE);
				} else {
					iv_gift_selected.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 恢复上次点击item图标
	 */
	@Override
	public void giftChange(Map<Integer, Data> d) {
		if (d != null) {
			// 位置
			int position = d.entrySet().iterator().next().getKey();
			Data data = d.entrySet().iterator().next().getValue();
			View v = gv_gift_list.getChildAt(position - gv_gift_list.getFirstVisiblePosition());
			if (v != null) {
				ImageView iv_gift_selected = (ImageView) v.findViewById(R.id.iv_gift_selected);
				if (data.isSelect) {
					iv_gift_selected.setVisibility(View.GONE);
				}
			}
			data.isSelect = false;
		}
	}
}
