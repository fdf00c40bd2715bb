/*
 * Private-message popup for the landscape live room. It moves between three pages held in
 * currentPage: 0 is the conversation list, 1 is the stranger list and 2 is a chat. Conversation
 * lists and paged chat history come from the notice engine reached through Jarvis. Outgoing text
 * goes through RoomMsgHandler and is appended at once, while incoming messages and follow changes
 * arrive as EventBus events handled in onEventMainThread. When isSend is true the chat partner's
 * id is roomBean.id, otherwise chartEntry.userId. The window registers with EventBus in its
 * constructors and in show, and unregisters on dismiss.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.emoji.EmojisViewPager;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.AudienceModel;
import com.base.live.net.NetUtil;
import com.base.player.base.PlayerCtrlPopWnd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.IgnoreUnreadMsgListener;
import com.telnozo.starfactory.listener.NoticeItemOnclickListener;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.notice.NoticeChartListAdapter;
import com.telnozo.starfactory.notice.NoticeMyUnReadCount;
import com.telnozo.starfactory.notice.NoticeUserListAdapter2;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏私信弹窗
 */
public class PrivateLetterPopWindowHorizontal extends PlayerCtrlPopWnd implements View.OnLayoutChangeListener {
	/**
	 * Conversation row that was last opened; when isSend is false its userId is the session id
	 * used for history, sending, marking read and following.
	 */
	public MsgBeanChat chartEntry;
	private Activity activity;
	private LinearLayout ll_focus;

	/**
	 * True when the last history page read from the store was full (pageSize rows), so a pull-down
	 * loads an older page instead of showing the "no more" toast.
	 */
	private boolean hasMoreTop = false;
	/**
	 * 滚动标示
	 */
	private boolean scrollFlag = false;
	/**
	 * 最后可见条目的索引
	 */
	private int lastVisibleItemPosition;
	private ProgressHUD progressHud;
	private PullToRefreshListView listview_stranger;
	/**
	 * 私信列表
	 */
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_notice_nolist;
	private LinearLayout ll_container;
	/**
	 * 聊天记录列表
	 */
	private PullToRefreshListView listview_chart;
	private TextView tv_title;
	private NoticeUserListAdapter2 noticeUserListAdapter2;
	private NoticeChartListAdapter chartListAdapter;
	/**
	 * 关闭按钮
	 */
	private Button btn_close;
	private Button btn_gone_unread;
	private Button bt_send;
	private EditText et_content;
	private ImageButton emoji;
	private FrameLayout emoji_area;
	/**
	 * Index of the next history page to read; loadChartData and loadMoreData advance it after a
	 * full page, and backPrecious and setCurentPeople reset it to 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 8;
	/**
	 * Number of rows last prepended by loadMoreData, used as the list selection so the previously
	 * first message stays in view.
	 */
	private int lastSelectionIndex = 0;
	/**
	 * Picks the chat partner: true uses roomBean.id and roomBean.anchorName, false uses
	 * chartEntry.
	 */
	private boolean isSend;
	/**
	 * 软键盘变量
	 */
	private boolean softWareIsVisiable = false;
	/**
	 * 当前页面：0 会话列表，1 陌生人列表，2 聊天页面
	 */
	private int currentPage = 0;
	private RoomBean roomBean;
	/**
	 * Records where a chat was opened from: true for the stranger page, so backPrecious returns
	 * there instead of to the conversation list.
	 */
	private boolean backResult = false;
	private TextView tv_back;
	/**
	 * 返回房间
	 */
	private ImageView iv_gnore_close;
	private IgnoreUnreadMsgListener mIgnoreUnreadMsgListener;
	/**
	 * 点击列表条目事件
	 */
	NoticeItemOnclickListener noticeItemOnclickListener = new NoticeItemOnclickListener() {
		@Override
		public void itemOnclickFromStranger(MsgBeanChat entry) {
			chartEntry = entry;
			tv_back.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.GONE);
			ll_container.setVisibility(View.GONE);
			btn_gone_unread.setVisibility(View.VISIBLE);
			iv_gnore_close.setVisibility(View.GONE);
			tv_title.setText("陌生人消息");
			listview_stranger.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			currentPage = 1;
			refreshMessageforStranger();
		}

		@Override
		public void itemOnclickFromChart(MsgBeanChat entry) {
			chartEntry = entry;
			switch (currentPage) {
			case 0:
				getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
				loadChartData();
				backResult = false;
				break;
			case 1:
				getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
				loadChartData();
				backResult = true;
				break;
			}
			currentPage = 2;
			tv_back.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.GONE);
			btn_gone_unread.setVisibility(View.GONE);
			iv_gnore_close.setVisibility(View.VISIBLE);
			tv_title.setText(AppUtil.getDecoderString(entry.nickname));
			ll_container.setVisibility(View.VISIBLE);
			listview_stranger.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.GONE);
		}

		@Override
		public void longClickItem(final MsgBeanChat entry) {
			DialogUtils.showTipDialogNoTitle(activity, "确定删除?", "确定", "取消", new TipDialog.OnDialogBtnClickListener() {

				@Override
				public void onLeftBtnClicked(TipDialog paramTipDialog) {
					Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(entry.userId));
					Jarvis.getInstance().createNoticeEngine().deleteUserByUserId(String.valueOf(entry.userId));
					switch (currentPage) {
					case 0:
						refreshMessage();
						break;
					case 1:
						refreshMessageforStranger();
						break;
					}
				}

				@Override
				public void onRightBtnClicked(TipDialog paramTipDialog) {

				}
			});

		}
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				// backPrecious changes the page, and hide then closes the emoji panel and the
				// keyboard; the window stays open.
				backPrecious();
				hide();
				break;
			case R.id.tv_focus:
				// Follows the current chat partner; the remark "0" is the case attentionTask
				// handles on success.
				if (isSend) {
					attentionTask(String.valueOf(roomBean.id), "0");
				} else {
					attentionTask(String.valueOf(chartEntry.userId), "0");
				}
				break;
			case R.id.emoji:
				setTranscriptMode();
				showEmoji();
				break;
			case R.id.bt_send:
				sendMessage();
				break;
			// Marks sessions read in the local store and redraws the list with the same rows.
			case R.id.btn_gnore_unread:
				if (mIgnoreUnreadMsgListener != null) {
					mIgnoreUnreadMsgListener.ignoreUnreadMsg();
				}

				// On the stranger page only stranger sessions are marked read.
				if (currentPage == 1) {
					List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
					for (int i = 0; i < msgBeanChats.size(); i++) {
						Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChats.get(i).userId));
					}
					noticeUserListAdapter2.setData(msgBeanChats);
				} else if (currentPage == 0) {
					btn_close.setVisibility(View.VISIBLE);
					List<MsgBeanChat> msgBeanChatsPrivateLetterAll = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
					if (Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll() > 0) {
						MsgBeanChat stranger = new MsgBeanChat();
						stranger.userId = NoticeUserListAdapter2.STRANGER_ID;
						stranger.nickname = "陌生人消息";
						msgBeanChatsPrivateLetterAll.add(stranger);
					}
					for (int i = 0; i < msgBeanChatsPrivateLetterAll.size(); i++) {
						Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChatsPrivateLetterAll.get(i).userId));
					}
					List<MsgBeanChat> msgBeanChatForStrangerAll = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
					for (int i = 0; i < msgBeanChatForStrangerAll.size(); i++) {
						Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChatForStrangerAll.get(i).userId));
					}
					noticeUserListAdapter2.setData(msgBeanChatsPrivateLetterAll);
				}
				break;
			case R.id.iv_gnore_close:
				dismiss();
				break;
			case R.id.btn_close:
				dismiss();
				break;
			}
		}
	};

	/**
	 * Width is the screen width and height is the shorter screen side: 1920x1080 gives 1920x1080,
	 * and 1080x1920 gives 1080x1080. The transparent ColorDrawable(0) background together with
	 * setOutsideTouchable lets outside touches reach the window, and SOFT_INPUT_ADJUST_NOTHING
	 * stops the keyboard from resizing it.
	 */
	public PrivateLetterPopWindowHorizontal(View showParent, Activity activity) {
		super(showParent, R.layout.liveroom_privateletterhorizontal, R.style.baseplayer_anim_bottom,
				Gravity.BOTTOM | Gravity.CENTER, showParent.getContext().getResources().getDisplayMetrics().widthPixels, Math.min(
						showParent.getContext().getResources().getDisplayMetrics().heightPixels, showParent.getContext().getResources()
								.getDisplayMetrics().widthPixels));
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		this.activity = activity;
		initView(v);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setGlobalOnTouchListener();
		setGlobalOnDissMissListener();
		EventBus.getDefault().register(this);

	}

	/**
	 * Same list-mode setup as above, plus the listener called when the ignore-unread button is
	 * pressed.
	 */
	public PrivateLetterPopWindowHorizontal(View showParent, Activity activity, IgnoreUnreadMsgListener listener) {
		super(showParent, R.layout.liveroom_privateletterhorizontal, R.style.baseplayer_anim_bottom,
				Gravity.BOTTOM | Gravity.CENTER, showParent.getContext().getResources().getDisplayMetrics().widthPixels, Math.min(
						showParent.getContext().getResources().getDisplayMetrics().heightPixels, showParent.getContext().getResources()
								.getDisplayMetrics().widthPixels));
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		this.activity = activity;
		this.mIgnoreUnreadMsgListener = listener;
		initView(v);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setGlobalOnTouchListener();
		setGlobalOnDissMissListener();
		EventBus.getDefault().register(this);

	}

	/**
	 * Chat-only mode: initView2 builds just the chat views and never creates
	 * noticeUserListAdapter2, so the handlers that check that adapter for null skip list work, and
	 * the window starts on page 2.
	 */
	public PrivateLetterPopWindowHorizontal(View showParent, Activity activity, IgnoreUnreadMsgListener listener, boolean isSend, RoomBean roomBean) {
		super(showParent, R.layout.liveroom_privateletterhorizontal, R.style.baseplayer_anim_bottom,
				Gravity.BOTTOM | Gravity.CENTER, showParent.getContext().getResources().getDisplayMetrics().widthPixels, Math.min(
						showParent.getContext().getResources().getDisplayMetrics().heightPixels, showParent.getContext().getResources()
								.getDisplayMetrics().widthPixels));
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		this.activity = activity;
		this.roomBean = roomBean;
		this.isSend = isSend;
		this.mIgnoreUnreadMsgListener = listener;
		initView2(v);
		currentPage = 2;
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setGlobalOnTouchListener();
		setGlobalOnDissMissListener();
		EventBus.getDefault().register(this);

	}

	/**
	 * Chat-only view setup. The back button starts hidden and gets no click handler, and the
	 * ignore-unread button is hidden.
	 */
	private void initView2(View v) {
		LinearLayout ll_invisiable_overlay = (LinearLayout) v.findViewById(R.id.ll_invisiable_overlay);
		ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transparent overlay around the panel closes the window when tapped.
				if (isShowing())
					dismiss();

			}
		});
		tv_back = (TextView) v.findViewById(R.id.tv_back);
		tv_back.setVisibility(View.GONE);
		btn_close = (Button) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(mOnclickListener);

		btn_gone_unread = (Button) v.findViewById(R.id.btn_gnore_unread);
		btn_gone_unread.setVisibility(View.GONE);
		iv_gnore_close = (ImageView) v.findViewById(R.id.iv_gnore_close);
		iv_gnore_close.setVisibility(View.VISIBLE);
		iv_gnore_close.setOnClickListener(mOnclickListener);
		ll_notice_nolist = (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
		ll_notice_nolist.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
		mPullRefreshListView.setVisibility(View.GONE);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
		ll_container.setVisibility(View.VISIBLE);
		listview_chart = (PullToRefreshListView) v.findViewById(R.id.listview_chart);
		listview_chart.setAdapter(chartListAdapter = new NoticeChartListAdapter(mVShowParent.getContext()));
		listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down either loads an older page after the task's 500 ms delay, or shows
				// the "no more" toast and ends the refresh animation after 500 ms.
				if (hasMoreTop) {
					new LoadChartMessageTask().execute();
				} else {
					T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_10));
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listview_chart.onRefreshComplete();
								}
							});
						}
					}, 500);
				}
			}
		});

		listview_chart.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollFlag is true only while a finger is dragging, so flings and programmatic
				// scrolls do not reach the hiding logic in onScroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					scrollFlag = true;
				} else {
					scrollFlag = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否正在滚动
				if (scrollFlag) {
					// Any drag that moves the first visible row forward, for example from 3 to 5,
					// hides the keyboard and emoji panel; lastVisibleItemPosition then follows the
					// first visible row.
					if (firstVisibleItem > lastVisibleItemPosition) {
						// 正在滚动时的代码
						PrivateLetterPopWindowHorizontal.this.hide();
					}
					if (firstVisibleItem < lastVisibleItemPosition) {

					}
					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}

				}
			}
		});
		et_content = (EditText) v.findViewById(R.id.et_content);
		bt_send = (Button) v.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(mOnclickListener);

		ll_container.addOnLayoutChangeListener(this);
		ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Guesses keyboard visibility from how much of the root view's height lies outside
				// the visible frame: a root of 1080 with a frame from 0 to 600 gives 480, which is
				// over 100, so the flag becomes true.
				Rect r = new Rect();
				ll_container.getWindowVisibleDisplayFrame(r);
				int screenHeight = ll_container.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);
				if (heightDifference > 100) {
					softWareIsVisiable = true;
				} else {
					softWareIsVisiable = false;
				}
			}
		});

		emoji = (ImageButton) v.findViewById(R.id.emoji);
		emoji.setOnClickListener(mOnclickListener);
		emoji_area = (FrameLayout) v.findViewById(R.id.emoji_area);
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the list is switched to always-scroll and the emoji panel is
				// closed. Returning false lets the EditText still take focus and open the
				// keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setTranscriptMode();
					hideEmoji();
				}
				return false;
			}
		});
		et_content.setOnClickListener(mOnclickListener);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done and Send on the keyboard both send, and returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		ll_focus = (LinearLayout) v.findViewById(R.id.ll_focus);

		TextView tv_focus = (TextView) v.findViewById(R.id.tv_focus);
		tv_focus.setOnClickListener(mOnclickListener);

	}

	/**
	 * 设置Touch监听
	 */
	public void setGlobalOnTouchListener() {

		// Any touch inside the popup hides the keyboard. Returning false keeps the touch going to
		// the normal dispatch.
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideInputMethod(et_content);
				return false;
			}
		});
	}

	public void setGlobalOnDissMissListener() {
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			// In list mode, setting currentPage to 1 makes backPrecious reset the view to the
			// conversation list, so the next show starts there. The window also asks others to
			// refresh their red dot and unregisters from EventBus, which show registers again.
			@Override
			public void onDismiss() {
				if (noticeUserListAdapter2 != null) {
					currentPage = 1;
					backPrecious();
				}
				EventBus.getDefault().post(new EventAction(null, "e_message_refresh_reddot_state"));
				EventBus.getDefault().unregister(PrivateLetterPopWindowHorizontal.this);
			}
		});

	}

	/**
	 * 初始化
	 * 
	 * @param v
	 */
	private void initView(View v) {
		LinearLayout ll_invisiable_overlay = (LinearLayout) v.findViewById(R.id.ll_invisiable_overlay);
		ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowing())
					dismiss();

			}
		});
		noticeUserListAdapter2 = new NoticeUserListAdapter2(mVShowParent.getContext(), noticeItemOnclickListener);

		btn_close = (Button) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(mOnclickListener);

		btn_gone_unread = (Button) v.findViewById(R.id.btn_gnore_unread);
		btn_gone_unread.setOnClickListener(mOnclickListener);
		iv_gnore_close = (ImageView) v.findViewById(R.id.iv_gnore_close);
		iv_gnore_close.setVisibility(View.GONE);
		iv_gnore_close.setOnClickListener(mOnclickListener);
		ll_notice_nolist = (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
		listview_stranger = (PullToRefreshListView) v.findViewById(R.id.listview_stranger);
		listview_stranger.setMode(PullToRefreshBase.Mode.DISABLED);
		listview_stranger.setAdapter(noticeUserListAdapter2);
		tv_back = (TextView) v.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(mOnclickListener);
		mPullRefreshListView.setAdapter(noticeUserListAdapter2);
		listview_chart = (PullToRefreshListView) v.findViewById(R.id.listview_chart);
		listview_chart.setAdapter(chartListAdapter = new NoticeChartListAdapter(mVShowParent.getContext()));
		listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same pull-down behaviour as in initView2.
				if (hasMoreTop) {
					new LoadChartMessageTask().execute();
				} else {
					T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_10));
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listview_chart.onRefreshComplete();
								}
							});
						}
					}, 500);
				}
			}
		});

		listview_chart.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same drag tracking as in initView2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					scrollFlag = true;
				} else {
					scrollFlag = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否正在滚动
				if (scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						// 正在滚动时的代码
						PrivateLetterPopWindowHorizontal.this.hide();
					}
					if (firstVisibleItem < lastVisibleItemPosition) {

					}
					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}

				}
			}
		});
		et_content = (EditText) v.findViewById(R.id.et_content);
		bt_send = (Button) v.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(mOnclickListener);

		ll_container.addOnLayoutChangeListener(this);
		ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Same keyboard-height check as in initView2, with the threshold of 100 px.
				Rect r = new Rect();
				ll_container.getWindowVisibleDisplayFrame(r);
				int screenHeight = ll_container.getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);
				if (heightDifference > 100) {
					softWareIsVisiable = true;
				} else {
					softWareIsVisiable = false;
				}
			}
		});

		emoji = (ImageButton) v.findViewById(R.id.emoji);
		emoji.setOnClickListener(mOnclickListener);
		emoji_area = (FrameLayout) v.findViewById(R.id.emoji_area);
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same as in initView2: switches to always-scroll and closes the emoji panel, then
				// lets the EditText handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setTranscriptMode();
					hideEmoji();
				}
				return false;
			}
		});
		et_content.setOnClickListener(mOnclickListener);
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		ll_focus = (LinearLayout) v.findViewById(R.id.ll_focus);

		TextView tv_focus = (TextView) v.findViewById(R.id.tv_focus);
		tv_focus.setOnClickListener(mOnclickListener);
		setGlobalOnDissMissListener();

	}

	@Override
	public synchronized void show() {
		if (chartEntry != null | roomBean != null) {
			if (isSend) {
				getAudience(roomBean.id, UserManager.getInstance().getUserId());
			} else {
				getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
			}
			loadChartData();
		}
		if (!isSend) {
			refreshMessageData();
		}
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		super.show();
	}

	/**
	 * 刷新私信
	 */
	private void refreshMessageData() {
		refreshMessage();
	}

	/**
	 * Rebuilds the conversation list from recent users. A synthetic "stranger messages" row with
	 * STRANGER_ID is appended when any stranger messages exist, and the empty-list placeholder
	 * shows only when the list has no rows.
	 */
	private void refreshMessage() {
		noticeUserListAdapter2.setData(null);
		List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
		if (Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll() > 0) {
			MsgBeanChat stranger = new MsgBeanChat();
			stranger.userId = NoticeUserListAdapter2.STRANGER_ID;
			stranger.nickname = "陌生人消息";
			msgBeanChats.add(stranger);
		}
		noticeUserListAdapter2.setData(msgBeanChats);
		if (msgBeanChats != null && msgBeanChats.size() > 0) {
			ll_notice_nolist.setVisibility(View.GONE);
		} else {
			ll_notice_nolist.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the server for the unread notice count and, only while the window is showing and the
	 * response code is 200, posts "new message" when data is non-empty and not "0", and "no new
	 * message" otherwise.
	 */
	private void loadMyMessageCount() {
		UserUtilVolley.getMyUnReadNotice(UserManager.getInstance().getUserInfo().id, AppApplication.getInstance().getApplicationContext(),
				new VolleyRequest.IVolleyResListener<NoticeMyUnReadCount>() {
					@Override
					public void onSuccess(NoticeMyUnReadCount result) {
						if (isShowing()) {
							if (result != null && result.code == 200) {
								if (!TextUtils.isEmpty(result.data)) {
									if (!"0".equals(result.data)) {
										EventBus.getDefault().post(new EventAction(null, "e_message_new_message"));
									} else {
										EventBus.getDefault().post(new EventAction(null, "e_message_no_new_message"));
									}
								} else {
									EventBus.getDefault().post(new EventAction(null, "e_message_no_new_message"));
								}
							}
						}
					}

					@Override
					public void onError() {
					}
				});
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		List<MsgBeanChat> msgBeanChats;
		if (isSend) {
			msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
		} else {
			msgBeanChats = Jarvis.getInstance().createNoticeEngine()
					.getMessageListBySessionId(String.valueOf(chartEntry.userId), pageIndex, pageSize);
		}
		if (msgBeanChats != null && msgBeanChats.size() > 0) {
			lastSelectionIndex = msgBeanChats.size();
			if (msgBeanChats.size() == pageSize) {
				hasMoreTop = true;
				pageIndex++;
			} else {
				hasMoreTop = false;
			}
			chartListAdapter.addTopData(msgBeanChats);
		} else {
			hasMoreTop = false;
		}
		listview_chart.onRefreshComplete();
		listview_chart.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		listview_chart.getRefreshableView().setSelection(lastSelectionIndex);
	}

	/**
	 * Its background step only sleeps 500 ms, so the refresh spinner shows at least that long;
	 * onPostExecute runs on the UI thread, where the store read and adapter change happen.
	 */
	private class LoadChartMessageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (chartEntry != null || roomBean != null) {
				loadMoreData();
			}
			listview_chart.onRefreshComplete();
		}

	}

	/**
	 * Closes the emoji panel and the keyboard only; the popup itself stays on screen.
	 */
	public void hide() {
		hideEmoji();
		hideInputMethod(et_content);
	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param view
	 */
	private void hideInputMethod(View view) {
		// HIDE_NOT_ALWAYS hides a keyboard that was opened implicitly but not one the user forced
		// open.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// Order of checks: network first, then phone binding, then non-empty trimmed text; each
		// failure shows its own toast or dialog.
		if (!AppUtil.isNetworkAvaiable(mVShowParent.getContext())) {
			T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_11));
		} else {
			boolean phone = UserManager.getInstance().verifyPhone2();
			if (!phone) {
				showBoundPhoneDialog();
			} else {
				String message = et_content.getText().toString().trim();
				if (!TextUtils.isEmpty(message)) {
					MsgBeanChat bean = new MsgBeanChat();
					// The sender id is parsed from the user info id string, so a non-numeric id
					// throws NumberFormatException.
					bean.userId = Long.parseLong(UserManager.getInstance().getUserInfo().id);
					if (isSend) {
						bean.receiverId = roomBean.id;
						// The nickname and content are URL-encoded as UTF-8 before being handed to
						// the IM sender.
						bean.nickname = NetUtil.UrlEncodeUTF8(roomBean.anchorName);
					} else {
						bean.receiverId = chartEntry.userId;
						bean.nickname = NetUtil.UrlEncodeUTF8(chartEntry.nickname);
					}
					bean.utcMs = System.currentTimeMillis();
					bean.content = NetUtil.UrlEncodeUTF8(message);
					RoomMsgHandler.getInstance().sendMsgPrivateFromIM(bean);
					// The message is added to the chat list straight after the send call, without
					// waiting for the server, and then the input is cleared.
					refreshMessageforChart(bean);
					et_content.setText("");
				} else {
					T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_9));
				}
			}
		}
	}

	private void showBoundPhoneDialog() {
		DialogUtils.showTipDialogNoTitle(mVShowParent.getContext(),
				mVShowParent.getContext().getString(R.string.st_hmm_text5010),
				mVShowParent.getContext().getString(R.string.st_hmm_text5012),
				mVShowParent.getContext().getString(R.string.st_hmm_text5011), R.color.c_text_input1, R.color.tv_video_edit_color,
				new TipDialog.OnDialogBtnClickListener() {
					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {

					}

					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						// The right button opens the phone-binding screen; the left button only
						// closes the dialog.
						JumpMethod.jumpToBoundPhone(mVShowParent.getContext(), false);
					}
				});
	}

	private void setTranscriptMode() {
		// Always-scroll keeps the newest message in view as rows arrive; loadMoreData switches
		// this off while older pages are prepended.
		listview_chart.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * Replaces the chat list with page pageIndex and selects its last row: 8 rows set hasMoreTop,
	 * move pageIndex to 1 and select row 7.
	 */
	private void loadChartData() {
		List<MsgBeanChat> msgBeanChats;
		if (isSend) {
			msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
		} else {
			msgBeanChats = Jarvis.getInstance().createNoticeEngine()
					.getMessageListBySessionId(String.valueOf(chartEntry.userId), pageIndex, pageSize);
		}
		if (msgBeanChats != null && msgBeanChats.size() == pageSize) {
			hasMoreTop = true;
			pageIndex++;
		} else {
			hasMoreTop = false;
		}
		chartListAdapter.setData(msgBeanChats);
		if (msgBeanChats.size() > 0) {
			listview_chart.getRefreshableView().setSelection(msgBeanChats.size() - 1);
		}
		listview_chart.onRefreshComplete();
	}

	private void refreshMessageforChart(MsgBeanChat beanChat) {
		chartListAdapter.addBottomDataWithSingleMessage(beanChat);
	}

	private void showEmoji() {
		// The emoji pager is built once, on first use, and is bound to et_content so picked emoji
		// go into the input.
		if (emoji_area.getChildCount() == 0) {
			EmojisViewPager emojisViewPager = new EmojisViewPager(et_content, false);
			emoji_area.addView(emojisViewPager.getViewRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Toggles the panel, and hides the keyboard when opening it so the two do not stack.
		if (emoji_area.getVisibility() == View.GONE) {
			hideInputMethod(et_content);
			emoji_area.setVisibility(View.VISIBLE);
		} else {
			emoji_area.setVisibility(View.GONE);
		}
	}

	private void hideEmoji() {
		if (emoji_area.getVisibility() != View.GONE) {
			emoji_area.setVisibility(View.GONE);
		}
	}

	/**
	 * greenrobot EventBus calls this on the main thread for every posted EventAction.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
			// On the chat page, only received messages whose sender userId equals the current
			// partner's id are appended. The session is marked read only while the window is
			// showing.
			if (this.currentPage == 2) {
				List<MsgBeanChat> list = (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");
				if (list != null && list.size() > 0) {
					List<MsgBeanChat> msgs = new ArrayList<MsgBeanChat>();
					for (int i = 0; i < list.size(); i++) {
						if (isSend) {
							if (String.valueOf(list.get(i).userId).equals(String.valueOf(roomBean.id))) {
								msgs.add(list.get(i));
							}
						} else {
							if (String.valueOf(list.get(i).userId).equals(String.valueOf(chartEntry.userId))) {
								msgs.add(list.get(i));
							}
						}

					}
					if (msgs.size() > 0) {
						if (isSend) {
							if (isShowing()) {
								Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(roomBean.id));
							}
						} else {
							if (isShowing()) {
								Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(chartEntry.userId));
							}
						}
						refreshReceiveMessages(msgs);
					}
				}
			}
		}
		// Received and sent messages both reload whichever list page is showing.
		if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())
				|| "e_message_im_send_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (currentPage == 0) {
				refreshMessage();
			} else if (currentPage == 1) {
				refreshMessageforStranger();
			}
		} else if ("e_message_im_attension_success".equals(actiontag.getMessageTag())) {
			// Follow success stores false for that user's status and cancel stores true. The
			// conversation list is rebuilt only in list mode.
			String userid = actiontag.getIntent().getStringExtra("userid");
			Jarvis.getInstance().createNoticeEngine().updateUserStatuBySessionId(userid, false);
			if (noticeUserListAdapter2 != null) {
				refreshMessage();
			}
		} else if ("e_message_im_cancel_attension_success".equals(actiontag.getMessageTag())) {
			String userid = actiontag.getIntent().getStringExtra("userid");
			Jarvis.getInstance().createNoticeEngine().updateUserStatuBySessionId(userid, true);
			if (noticeUserListAdapter2 != null) {
				refreshMessage();
			}
		}

	}

	/**
	 * 关注
	 * 
	 * @param aId
	 */
	private void attentionTask(final String aId, final String remark) {
		// Shows a progress HUD for the follow request and closes it on both success and error.
		progressHud = ProgressHUD.show(mVShowParent.getContext(), "", true, true, null);
		UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id, aId, mVShowParent.getContext(),
				new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

					@Override
					public void onError() {
						if (progressHud != null)
							progressHud.dismiss();
					}

					@Override
					public void onSuccess(ModifyPwdModel model) {
						if (progressHud != null)
							progressHud.dismiss();
						if (model != null) {
							// retcode 0 with remark "0" hides the follow bar and broadcasts the
							// follow, which onEventMainThread of this window also receives to
							// update the store. retcode -1 and -2 have their own toasts, and a
							// null model gets a generic one.
							if (model.retcode == 0) {
								if ("0".equals(remark)) {
									T.showLong(mVShowParent.getContext(),
											mVShowParent.getContext().getString(R.string.st_hmm_text4073));
									ll_focus.setVisibility(View.GONE);
									Intent intent = new Intent();
									if (isSend) {
										intent.putExtra("userid", String.valueOf(roomBean.id));
									} else {
										intent.putExtra("userid", String.valueOf(chartEntry.userId));
									}

									EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
								}
							} else if (model.retcode == -1) {
								T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4075));
							} else if (model.retcode == -2) {
								T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4076));
							}
						} else {
							T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4083));
						}
					}
				});

	}

	/**
	 * 获取陌生人信息
	 * 
	 * @param id
	 * @param myId
	 */
	private void getAudience(long id, long myId) {
		// Shows the follow bar only when the server says the user does not follow this person
		// (isMyFocus other than 1). Errors and empty results leave the bar as it was.
		LiveRoomUtil.getAudience(id, myId, new VolleyRequest.IVolleyResListener<AudienceModel>() {

			@Override
			public void onError() {
			}

			@Override
			public void onSuccess(AudienceModel result) {
				if (result != null && result.result != null) {
					if (result.result.isMyFocus == 1) {// 已关注
						ll_focus.setVisibility(View.GONE);
					} else {
						ll_focus.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Sets the title for the current page, resets paging to the first page and swaps in a new room
	 * partner for isSend chats.
	 */
	public void setCurentPeople(RoomBean currentPeople, boolean isSend) {
		if (currentPage == 0) {
			tv_title.setText(activity.getString(R.string.st_hmm_text5052));
		} else if (currentPage == 1) {
			tv_title.setText("陌生人消息");
		} else {
			tv_title.setText(AppUtil.getDecoderString(currentPeople.anchorName));
		}
		pageIndex = 0;
		roomBean = currentPeople;
		this.isSend = isSend;
	}

	private void refreshReceiveMessages(List<MsgBeanChat> msgBeanChats) {
		chartListAdapter.addBottomDataWithMessages(msgBeanChats);
	}

	private void refreshMessageforStranger() {
		List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
		noticeUserListAdapter2.setData(msgBeanChats);
	}

	/**
	 * 
	 * 返回上级菜单
	 */
	private void backPrecious() {
		pageIndex = 0;
		tv_back.setVisibility(View.GONE);
		ll_container.setVisibility(View.GONE);
		btn_gone_unread.setVisibility(View.VISIBLE);
		iv_gnore_close.setVisibility(View.GONE);
		tv_title.setText(R.string.st_hmm_text5052);
		if (currentPage == 1) {
			// 最初状态，显示回话列表
			refreshMessageData();
			tv_back.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
			listview_stranger.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			currentPage = 0;
		} else if (currentPage == 2) {
			// 回到陌生人信息
			tv_back.setVisibility(View.VISIBLE);
			if (backResult) {
				refreshMessageforStranger();
				listview_stranger.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				currentPage = 1;
			} else {
				// 回到最初会话列表
				refreshMessageData();
				tv_back.setVisibility(View.GONE);
				btn_close.setVisibility(View.VISIBLE);
				listview_stranger.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				currentPage = 0;
			}
		}
	}

}
