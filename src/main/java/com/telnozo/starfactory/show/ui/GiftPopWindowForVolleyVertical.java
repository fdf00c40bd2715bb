/*
 * Shows a bottom-anchored gift panel in which the gift list is split into pages of eight grid
 * cells inside a view pager, with one indicator dot per page. The gift list comes from the cached
 * init parameters when they parse, and otherwise from the network. Adapters report the selected
 * gift back through the OnGiftListener callbacks, which store it in giftData. Tapping the send
 * button, or releasing it after a long press, runs give(). give() compares the last fetched
 * balance with price × count and then either sends the gift or buys tickets, locking the button
 * until the request answers. The fields count, giftData and xingBanlance are shared by the touch,
 * long-press and send paths.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.telnozo.starfactory.show.adapter.MyViewPagerAdapter;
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
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.v1.dialog.TipDialog.OnDialogBtnClickListener;
import com.telnozo.starfactory.view.LongClickButton;
import com.telnozo.starfactory.view.LongClickButton.LongClickRepeatListener;
import com.telnozo.starfactory.view.MyViewPage;
import com.telnozo.starfactory.view.StrokeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 礼物界面，纵向滑动式
 */
public class GiftPopWindowForVolleyVertical extends PlayerCtrlPopWnd implements OnGiftListener, ViewPager.OnPageChangeListener {
	private static final String TAG = GiftPopWindowForVolleyVertical.class.getSimpleName();
	private DialogPromptWhite mDialogReport = null;
	private Context mContext;
	/** 显示礼物界面的父View主要用于获取context */
	private View showParent;
	/** 用户余额 */
	private TextView tv_gift_balance;// 余额
	private LongClickButton btn_gift;// 发送礼物
	/** 当前选中的礼物 */
	private GiftModel.Data giftData;
	private LinearLayout ll_gift_recharge, ll_progress;

	private ImageView imageView, iv_gift_icon;
	/** 发送礼物数量 */
	private StrokeTextView tv_gift_count;

	// 最大可发送礼物数量
	private int maxGift;
	// 发送礼物的速度
	private int speedGift;

	private int xingBanlance = 0;

	private List<GiftModel.Data> giftList = new ArrayList<GiftModel.Data>();
	private List<GiftAdapter> giftAdapterList = new ArrayList<GiftAdapter>();

	private GridView gv_gift_list;
	private List<GridView> giftGridViewList = new ArrayList<GridView>();
	private MyViewPage vp_gift;
	/** 小圆点 */
	private LinearLayout ll_gift_points;
	private ImageView points[];
	public static final String GIFT_DATA_KEY = "GiftData";
	/** 影票的价格 */
	public static final int MOVIE_PRICE = 30;

	/** 房间信息 */
	private RoomBean roomBean;
	// 向上滑动手势
	private TextView tv_gift_hint;
	// 发送
	private LinearLayout ll_gift_send;

	private String uid;

	private static final String SEND = "赠送";
	private static final String EVEN_SEND = "长按连送";

	/**
	 * Builds a full-width popup whose height comes from a dimension resource, anchored to the
	 * bottom-right of the parent. The uid is read last and is later used by both the balance
	 * request and the send request.
	 */
	public GiftPopWindowForVolleyVertical(View parent, Context mContext, RoomBean roomBean) {
		super(parent, R.layout.layout_pop_gift_list_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM
				| Gravity.RIGHT, WindowManager.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(
				R.dimen.d_show_pop_height));
		this.mContext = mContext;
		this.showParent = parent;
		this.roomBean = roomBean;
		// A non-null (transparent) background lets the popup receive outside touches, so
		// setOutsideTouchable can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		initView(v);
		uid = UserManager.getInstance().getUserInfo().id;
	}

	private void initView(View v) {
		tv_gift_balance = (TextView) v.findViewById(R.id.tv_gift_balance);

		ll_gift_recharge = (LinearLayout) v.findViewById(R.id.ll_gift_recharge);
		ll_gift_recharge.setOnClickListener(clickListener);

		btn_gift = (LongClickButton) v.findViewById(R.id.btn_gift);
		btn_gift.setOnClickListener(clickListener);

		TextView message = (TextView) v.findViewById(R.id.message);
		message.setVisibility(View.GONE);

		ll_progress = (LinearLayout) v.findViewById(R.id.ll_progress);
		imageView = (ImageView) v.findViewById(R.id.spinnerImageView);

		iv_gift_icon = (ImageView) v.findViewById(R.id.iv_gift_icon);
		tv_gift_count = (StrokeTextView) v.findViewById(R.id.tv_gift_count);
		tv_gift_count.setStrokeColor(0xffffffff);
		ll_gift_send = (LinearLayout) v.findViewById(R.id.ll_gift_send);
		ll_gift_send.setAlpha(0.8f);
		tv_gift_hint = (TextView) v.findViewById(R.id.tv_gift_hint);
		// The long-press repeat listener counts up the gift quantity. The touch listener, added
		// after it, watches for the upward swipe that cancels or releases a send.
		btn_gift.setLongClickRepeatListener(long_listenr, 100);
		btn_gift.setOnTouchListener(touch_listener);

		vp_gift = (MyViewPage) v.findViewById(R.id.vp_gift);
		// Keeping three pages off screen on each side leaves the grids built by addFragment
		// attached while the user pages.
		vp_gift.setOffscreenPageLimit(3);
		ll_gift_points = (LinearLayout) v.findViewById(R.id.ll_gift_points);
	}

	/**
	 * Resets the pending quantity and hides the floating send panel; both the swipe-cancel path
	 * and the item-click path use it.
	 */
	private void refreshGiftCount() {
		clearCount();
		ll_gift_send.setVisibility(View.GONE);
	}

	/**
	 * Called each time the panel is opened. The gift pages are built only while no adapters exist,
	 * so the list loads once, but the balance is fetched every time.
	 */
	public void refreshData() {
		refreshGiftCount();
		if (giftAdapterList == null || giftAdapterList.size() <= 0) {
			loadGiftList();
		}
		refreshUserBalance("");
	}

	/**
	 * The flag argument is not read. A null result or a network error leaves the shown balance and
	 * xingBanlance unchanged.
	 */
	public void refreshUserBalance(final String flag) {
		UserUtilVolley.getUserBalance(mContext, uid, new IVolleyResListener<UserBalanceEntry>() {

			@Override
			public void onSuccess(UserBalanceEntry result) {
				if (result != null) {
					checkUserBalance(result);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private int count;
	/** 长按连送监听 */
	private LongClickRepeatListener long_listenr = new LongClickRepeatListener() {

		@Override
		public void repeatAction() {
			Log.i("手指长按", "长按中一直回调我---count=" + count);
			// 按钮显示赠送 或者giftData并不存在 不执行
			if (EVEN_SEND.equals(btn_gift.getText().toString()) && giftData != null && count < maxGift) {
				count++;
				tv_gift_count.setText("x" + count);
			}
		}

		@Override
		public void longInit() {
			Log.i("手指长按", "初始化参数=" + count);
			// 当前按钮文字为长按连送
			if (EVEN_SEND.equals(btn_gift.getText().toString()) && giftData != null) {
				// Each long press starts counting from zero and takes its ceiling and repeat speed
				// from the gift selected at that moment.
				count = 0;
				// 初始化 最大速度等参数
				Data data = giftData;
				if (data != null) {
					// 最大发送个数
					maxGift = data.limit;
					speedGift = data.speed;
					// 设置长按速度
					btn_gift.setIntervalTime(speedGift);
					// 向上滑动
					tv_gift_hint.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
					tv_gift_hint.setText(mContext.getString(R.string.st_hmm_text4286));
					tv_gift_hint.setTextColor(mContext.getResources().getColor(R.color.tv_color));
					// 设置礼物
					ImageLoader.getInstance().displayImage(data.icon, iv_gift_icon, Options.getGiftListOption());
					ll_gift_send.setVisibility(View.VISIBLE);
				}
				Log.i("手指长按", "初始化参数速度speedGift=" + speedGift);
			}
		}
	};

	private float y1 = 0;
	private float y2 = 0;
	private OnTouchListener touch_listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Remembers where the finger went down so that later moves can measure upward
				// travel in pixels.
				y1 = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				y2 = event.getY();
				// A rise of more than 50 pixels, for example from y 300 to y 240, switches the
				// hint into its release-to-cancel style.
				if (y1 - y2 > 50) {
					tv_gift_hint.setBackgroundResource(R.drawable.btn_shape_gift_hint);
					tv_gift_hint.setText(mContext.getString(R.string.st_hmm_text4287));
					tv_gift_hint.setTextColor(mContext.getResources().getColor(R.color.white));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				y2 = event.getY();
				// On release, the same 50-pixel test decides between cancelling and sending. A
				// send only happens if the long press counted at least one item, so a short tap
				// leaves the send to the click listener.
				if (y1 - y2 > 50) {
					refreshGiftCount();
				} else {
					// 赠送gift发送礼物
					if (count >= 1) {
						give(String.valueOf(xingBanlance));
					}
				}
				ll_gift_send.setVisibility(View.GONE);
				// Returning false lets the LongClickButton keep its own press and click handling
				// for every event.
				return false;
			}
			return false;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_gift_item_click:
				refreshGiftCount();
				break;
			case R.id.btn_gift:
				// A plain tap sends with whatever count is pending, usually 0. give() then prices
				// a single unit, and buyTicket raises a count of 0 to 1.
				give(String.valueOf(xingBanlance));
				break;
			case R.id.ll_gift_recharge:
				// 跳转到充值界面
				JumpMethod.jumpToRechargeStar(mContext);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 滑动到赠送 发送礼物
	 */
	private void give(String reg_coin) {
		// Uses the last parsed integer balance, passed in as a string. An empty or unparsable
		// string goes to the recharge prompt or is silently ignored respectively, and a null
		// giftData shows an error toast.
		if (giftData != null) {
			Data data = giftData;
			double banlance = 0.00;
			// 判断余额是否为空
			if (!TextUtils.isEmpty(reg_coin)) {
				try {
					banlance = Double.parseDouble(reg_coin);
					double monery = 0.00;
					if (!TextUtils.isEmpty(data.value)) {
						monery = Double.parseDouble(data.value);
					}
					if (count > 0) {
						// The price is multiplied only for a positive count. For value "30" and
						// count 3 the total is 90, so a balance of 100 sends; with count 0 the
						// total stays 30.
						monery = monery * (double) count;
					}

					// 判断余额
					if (banlance < monery) {
						// 提示缺少币
						showBalancePopWindow();
					} else {
						// 余额充足——发送礼物
						sendGiftStatus(true);
						if (data.isMovie == 1) {
							buyTicket();
						} else {
							sendGift(data.id);
						}
					}
				} catch (NumberFormatException e) {

				}
			} else {
				// 提示缺少币
				showBalancePopWindow();
			}
		} else {
			// 数据异常
			T.show(mContext, mContext.getString(R.string.st_hmm_text4256));
		}
	}

	/**
	 * 发送礼物过程中不能继续发送
	 */
	private void sendGiftStatus(boolean isSend) {
		// Both setEnabled and the LongClickButton's own setEnable are switched, so that neither
		// taps nor long-press repeats fire while a request is pending.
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

	/**
	 * 显示余额不足界面
	 */
	private void showBalancePopWindow() {
		// Both dialog buttons reset count, so a quantity that failed the balance check is not
		// reused. The right button also opens the recharge screen.
		DialogUtils.showTipDialogNoTitle(showParent.getContext(), AppApplication.getInstance().getString(
				R.string.st_hmm_text4257), AppApplication.getInstance().getString(R.string.st_hmm_text4259),
				AppApplication.getInstance().getString(R.string.st_hmm_text4258), new OnDialogBtnClickListener() {

					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {
						clearCount();
					}

					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						clearCount();
						JumpMethod.jumpToRechargeStar(mContext);
					}
				});
	}

	private void clearCount() {
		count = 0;
	}

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		if (imageView != null && ll_progress != null) {
			ll_progress.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// Assumes the spinner view's background is an AnimationDrawable; the cast fails
			// otherwise.
			AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
			spinner.start();
		}
	}

	/**
	 * 隐藏进度条
	 */
	private void closeProgress() {
		if (imageView != null && ll_progress != null) {
			ll_progress.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void giftChange(Data data) {
		if (data != null) {
			// 当 id=25的时候 是发红包
			if (data.id == 25) {
				giftData = null;
				btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.c_text_input1));
				showSendRed();

			} else {
				giftData = data;
				// The label decides whether long-press counting is possible: a limit above 1 gives
				// EVEN_SEND, and any other limit gives SEND.
				if (data.limit > 1) {
					btn_gift.setText(EVEN_SEND);
				} else {
					btn_gift.setText(SEND);
				}
				btn_gift.setBackgroundColor(mContext.getResources().getColor(R.color.gift_color));
			}

		}
	}

	/**
	 * 显示发送红包界面
	 */
	private void showSendRed() {
		// Another component subscribed to this event string opens the next screen; this popup only
		// posts it and dismisses itself.
		EventBus.getDefault().post(new EventAction(null, "e_message_open_send_red"));
		dismiss();
	}

	/**
	 * 赠送礼物
	 */
	private void sendGift(long id) {
		// The room id is used as the receiver, and the current count is sent as the quantity.
		long receiver = roomBean.id;
		// 发送礼物
		ShowDataUtilsVolley.sendGoft(uid, receiver, id, count, mContext, new IVolleyResListener<BaseResultSZ>() {

			@Override
			public void onSuccess(BaseResultSZ result) {
				// 清空count
				clearCount();
				// 解锁发送
				sendGiftStatus(false);
				checkSendGiftResult(result);
			}

			@Override
			public void onError() {
				clearCount();
				// 解锁发送
				sendGiftStatus(false);
			}
		});
	}

	/**
	 * 礼物列表
	 */
	private void loadGiftList() {
		String result = InitParam.getInstance().loadGiftListString();
		// An empty cached string, or one whose parsed result section is null, falls back to the
		// network request. A network error leaves the pager empty, so refreshData will try again
		// on the next open.
		if (result == null || "".equals(result)) {
			loadGiftListV();
		} else {
			GiftModel model = (GiftModel) AppUtil.parse(result, GiftModel.class);
			if (model != null && model.result != null) {
				checkGiftListResult(model);
			} else {
				loadGiftListV();
			}
		}
	}

	private void loadGiftListV() {
		ShowDataUtilsVolley.getGoftList(mContext, new IVolleyResListener<GiftModel>() {

			@Override
			public void onSuccess(GiftModel model) {
				if (model != null) {
					checkGiftListResult(model);
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 查询自己礼物账户 用户余额
	 */
	private void checkUserBalance(UserBalanceEntry result) {
		if (result != null && result.data != null) {
			UserBalanceEntry.Entry balanceEntry = result.data;
			if (tv_gift_balance != null) {
				// 余额
				tv_gift_balance.setText(balanceEntry.reg_coin == null ? "" : balanceEntry.reg_coin);
				try {
					// The balance text is shown as received, but only a whole-number string
					// updates xingBanlance. Text such as "12.5" is displayed while the previous
					// value stays in use for give().
					if (balanceEntry.reg_coin != null && !"".equals(balanceEntry.reg_coin))
						xingBanlance = Integer.parseInt(balanceEntry.reg_coin);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 发送礼物回调操作
	 */
	private void checkSendGiftResult(BaseResultSZ result) {
		if (result != null) {
			// Code 0 means success and refreshes the balance. -4 opens the recharge prompt, -1 to
			// -3 each show a specific toast, and any other code shows a generic failure toast.
			switch (result.retcode) {
			case 0:
				refreshUserBalance("");
				break;
			case -1:
				T.show(mContext, mContext.getString(R.string.st_hmm_text4253));
				break;
			case -2:
				T.show(mContext, mContext.getString(R.string.st_hmm_text4252));
				break;
			case -3:
				T.show(mContext, mContext.getString(R.string.st_hmm_text4255));
				break;
			case -4:// 余额不足
				showBalancePopWindow();
				break;
			default:
				T.show(mContext, mContext.getString(R.string.st_hmm_text4355));
				break;
			}
		}
	}

	/**
	 * 购买影票
	 */
	private void buyTicket() {
		String uid = UserManager.getInstance().getUserInfo().id;
		String uname = UserManager.getInstance().getUserInfo().nickname;
		String anchorid = String.valueOf(roomBean.id);
		// A ticket purchase always requests at least one ticket, so a plain tap buys one.
		if (count <= 0) {
			count = 1;
		}
		// The count, buyer, room id and room utc value are all passed as strings.
		UserUtilVolley.requestBuyTicket("" + count, uid, uname, anchorid, String.valueOf(roomBean.utc), mContext,
				new IVolleyResListener<BaseResultEntry>() {
					@Override
					public void onSuccess(BaseResultEntry result) {
						// 清空count
						clearCount();
						// 解锁发送
						sendGiftStatus(false);

						if (result != null) {
							checkBuyTicketResult(result);
						}
					}

					@Override
					public void onError() {
						clearCount();
						// 解锁发送
						sendGiftStatus(false);
					}
				});
	}

	/**
	 * 购买影票返回
	 */
	private void checkBuyTicketResult(BaseResultEntry result) {
		if (result != null) {
			// Code 200 refreshes the balance, 704 opens the recharge prompt, and any other code
			// shows the server's own message.
			switch (result.code) {
			// 成功
			case 200:
				refreshUserBalance("");
				break;
			default:
				if (result.code == 704)
					showBalancePopWindow();
				else
					Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * 礼物列表
	 */
	private void checkGiftListResult(GiftModel resultEntry) {
		if (resultEntry != null && resultEntry.result != null) {
			List<Data> giftList = resultEntry.result.list;
			if (giftList != null && giftList.size() > 0) {
				this.giftList = giftList;
				// 列表总数
				int totalCount = giftList.size();
				// 总页数
				int totalPageNum = (pageSize + totalCount - 1) / pageSize;
				addFragment(totalPageNum, resultEntry);
				// 添加小点
				addPoints(totalPageNum);
			}
		}
	}

	/**
	 * 添加fragment
	 * 
	 * @param totalPageNum
	 *            yeshu
	 * @param resultEntry
	 *            shuju
	 */
	private void addFragment(int totalPageNum, GiftModel resultEntry) {
		// The lists are cleared first so that page indexes in giftAdapterList and giftGridViewList
		// line up with the new pager pages.
		giftAdapterList.clear();
		giftGridViewList.clear();
		List<View> fragmentList = new ArrayList<View>();
		for (int i = 0; i < totalPageNum; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_gift_vertical, null);
			GiftAdapter giftAdapter = new GiftAdapter(mContext, this);
			GridView gv_gift_list = (GridView) view.findViewById(R.id.gv_gift_list);
			gv_gift_list.setAdapter(giftAdapter);
			// Pages are numbered from 1 here to match getCurGiftList.
			giftAdapter.addBottom(getCurGiftList(i + 1), true);
			// 默认第一个为显示第一个
			if (i == 0) {
				// The pager opens on page 0, so that page's grid is the one giftChange(Data, int)
				// updates until onPageSelected changes it.
				this.gv_gift_list = gv_gift_list;
			}
			giftAdapterList.add(giftAdapter);
			giftGridViewList.add(gv_gift_list);
			fragmentList.add(view);
		}

		MyViewPagerAdapter fragmentAdapter = new MyViewPagerAdapter(fragmentList);
		vp_gift.setAdapter(fragmentAdapter);
		vp_gift.addOnPageChangeListener(this);
	}

	/**
	 * 当前页面礼物
	 * 
	 * @param index
	 *            当前页码，从1开始
	 * @return giftList
	 */
	private List<GiftModel.Data> getCurGiftList(int index) {
		List<Data> giftList = new ArrayList<Data>();
		if (this.giftList != null && this.giftList.size() > 0) {
			int size = this.giftList.size();
			int i = (index - 1) * pageSize;
			// Copies the slice from (index − 1) × 8 up to the end of the page or the list. For 17
			// gifts, page 3 covers i = 16 only, giving one item.
			for (; i < pageSize + (index - 1) * pageSize && i < size; i++) {
				giftList.add(this.giftList.get(i));
			}
		}
		return giftList;
	}

	/**
	 * 设置当前grideview
	 * 
	 * @param index
	 */
	private void setGiftAdapter(int index) {
		if (giftAdapterList != null) {
			try {
				// Selects the grid the user paged to, so that later selection updates act on the
				// visible page.
				gv_gift_list = giftGridViewList.get(index);
			} catch (ArrayIndexOutOfBoundsException e) {

			}
		}
	}

	/**
	 * 添加小点
	 * 
	 * @param size
	 */
	private void addPoints(int size) {
		ll_gift_points.removeAllViews();
		// The dot array length equals the page count, and the first dot is drawn focused to match
		// the pager's starting page.
		points = new ImageView[size];
		for (int i = 0; i < size; i++) {
			points[i] = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// These margins are set directly in pixels, not converted from density-independent
			// units.
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			if (i == 0) {
				points[i].setBackgroundResource(R.drawable.page_dot_focused_gift);
			} else {
				points[i].setBackgroundResource(R.drawable.page_dot_un_focused_gift);
			}
			ll_gift_points.addView(points[i], layoutParams);
		}
	}

	/**
	 * 电影icon
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private GiftModel.Data getMovieData() {
		GiftModel g = new GiftModel();
		GiftModel.Data data = g.new Data();
		data.icon = "drawable://2130838333";
		data.name = "影票";
		data.isMovie = 1;
		data.isSelect = true;
		String temp = InitParam.getInstance().loadInitParamsValue("max_gift");
		if (!TextUtils.isEmpty(temp)) {
			data.limit = Integer.parseInt(temp);
		}
		temp = InitParam.getInstance().loadInitParamsValue("speed_gift");
		if (!TextUtils.isEmpty(temp)) {
			data.speed = Integer.parseInt(temp);
		}
		data.value = "30";
		return data;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps gv_gift_list, the dot highlight and curIndex in step with the shown page.
		// giftChange(Map) relies on curIndex to skip the current page.
		setGiftAdapter(position);
		if (points != null)
			setImageBackground(position);
		curIndex = position;
	}

	private int curIndex = 0;

	private int pageSize = 8;

	private void setImageBackground(int selectItems) {
		if (points != null)
			for (int i = 0; i < points.length; i++) {
				if (i == selectItems) {
					points[i].setBackgroundResource(R.drawable.page_dot_focused_gift);
				} else {
					points[i].setBackgroundResource(R.drawable.page_dot_un_focused_gift);
				}
			}
	}

	@Override
	public void giftChange(Data d, int position) {
		if (gv_gift_list != null) {
			// GridView children exist only for visible cells, so the adapter position is shifted
			// by the first visible position. For example, position 5 with first visible 4 gives
			// child 1; a scrolled-off cell returns null and is skipped.
			View v = gv_gift_list.getChildAt(position - gv_gift_list.getFirstVisiblePosition());
			if (v != null) {
				ImageView iv_gift_selected = (ImageView) v.findViewById(R.id.iv_gift_selected);
				if (d.isSelect) {
					iv_gift_selected.setVisibility(View.VISIBLE);
				} else {
					iv_gift_selected.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void giftChange(Map<Integer, Data> d) {
		// First clears the previously selected entry on the current grid, then asks every other
		// page's adapter for its selected entry and clears that too. As a result, only one page
		// keeps a marked gift.
		giftChange(d, gv_gift_list);
		if (giftAdapterList != null && giftAdapterList != null)
			for (int i = 0; i < giftAdapterList.size(); i++) {
				if (i != this.curIndex) {
					GiftAdapter giftAdapter = giftAdapterList.get(i);
					GridView gvlist = giftGridViewList.get(i);
					giftChange(giftAdapter.getSelectedGiftAndPosition(), gvlist);
				}

			}

	}

	private void giftChange(Map<Integer, Data> d, GridView gv_gift_list) {
		if (d != null) {
			// Only the first map entry is used, taken as a position in the given grid and its
			// gift. A null map is skipped.
			int position = d.entrySet().iterator().next().getKey();
			Data data = d.entrySet().iterator().next().getValue();

			View v = gv_gift_list.getChildAt(position - gv_gift_list.getFirstVisiblePosition());
			if (v != null) {
				ImageView iv_gift_selected = (ImageView) v.findViewById(R.id.iv_gift_selected);
				// The check mark is hidden only for an entry that was selected, but isSelect is
				// cleared in every case, so the adapter data is reset even when the cell is off
				// screen.
				if (data.isSelect) {
					iv_gift_selected.setVisibility(View.GONE);
				}
			}
			data.isSelect = false;
		}
	}
}
