/*
 * Shows a bottom-anchored private-message popup over a live room with three pages tracked by
 * currentPage: 0 lists recent conversations, 1 lists stranger conversations in the same list view,
 * and 2 is a chat with one user. The two list constructors build the list UI through initView,
 * while the constructor taking a RoomBean builds a chat-only UI through initView2 and starts on
 * page 2. Conversations and history come from the notice engine obtained through Jarvis, outgoing
 * messages go through RoomMsgHandler, and follow state goes through Volley calls. EventBus events
 * received between registration (construction or show) and dismiss append incoming messages and
 * reload the lists. Chat history is paged eight messages at a time, newest page first, with older
 * pages prepended on pull-to-refresh.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.IgnoreUnreadMsgListener;
import com.telnozo.starfactory.listener.NoticeItemOnclickListener;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.notice.NoticeChartListAdapter;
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
 * Implements OnLayoutChangeListener so the instance can be attached to ll_container in both init
 * methods; the callback body is empty.
 */
public class PrivateLetterPopWindowVertical extends PlayerCtrlPopWnd implements View.OnLayoutChangeListener {
    private LinearLayout ll_notice_nolist;
    private PullToRefreshListView mPullRefreshListView;
    private PullToRefreshListView listview_stranger;
    private TextView tv_back;
    private NoticeUserListAdapter2 noticeUserListAdapter2;
    private PullToRefreshListView listview_chart;
    private NoticeChartListAdapter chartListAdapter;
    /**
     * True when the last history load returned exactly pageSize messages, so pull-to-refresh
     * should fetch an older page; a shorter or empty page sets it false.
     */
    private boolean hasMoreTop = false;
    private Button btn_gone_unread;
    private ProgressHUD progressHUD;
    private  ImageView iv_gnore_close;
    /**
     * True only while the user drags the chat list with a finger; fling and idle states clear it,
     * so only drags can hide the keyboard from the scroll listener.
     */
    private boolean scrollFlag = false;
    /**
     * First visible chat row seen at the last drag step; compared on each scroll callback to
     * detect movement toward newer messages.
     */
    private int lastVisibleItemPosition;
    private TextView tv_title;
    private LinearLayout ll_container;

    /**
     * Zero-based history page to load next; loads advance it only after a full page, and
     * backPrecious and setCurentPeople reset it to 0.
     */
    private int pageIndex = 0;
    /**
     * Messages per history page; a page of exactly this size is what marks that older messages may
     * exist.
     */
    private int pageSize = 8;
    /**
     * Number of messages just prepended by loadMoreData, used as the selection so the row that was
     * on top before the load stays in view.
     */
    private int lastSelectionIndex = 0;

    /**
     * Set by the global layout listener when the visible frame is more than 100 px shorter than
     * the root view, which is taken as the soft keyboard being open.
     */
    private boolean softWareIsVisiable = false;
    /**
     * Page 2 is the single-user chat, reached from either list or set by the RoomBean constructor.
     */
    private int currentPage = 0; //0 ,main,;1,stranger
    private EditText et_content;
    private Button bt_send;

    private ImageButton emoji;
    private FrameLayout emoji_area;


    /**
     * Records whether the open chat was entered from the stranger list (true) or the main list
     * (false), so backPrecious returns to the matching page.
     */
    private boolean backResult = false;
    private LinearLayout ll_focus;
    private RoomBean roomBean;
    /**
     * Selects the chat partner everywhere: true uses roomBean's id and anchorName, false uses
     * chartEntry's userId and nickname.
     */
    private boolean isSend;
    /**
     * Conversation last tapped in a list; it stays set after leaving the chat, so show reloads
     * that chat's history on the next display.
     */
    public com.base.live.data.MsgBeanChat chartEntry;
    /**
     * Optional callback told when the ignore-unread button is pressed; only the two constructors
     * that take it set it.
     */
    private IgnoreUnreadMsgListener mIgnoreUnreadMsgListener;
    /**
     * Row callbacks from NoticeUserListAdapter2: opening the stranger list, opening a chat, and
     * deleting a conversation on long press.
     */
    NoticeItemOnclickListener noticeItemOnclickListener = new NoticeItemOnclickListener() {
        @Override
        public void itemOnclickFromStranger(MsgBeanChat entry) {
            PrivateLetterPopWindowVertical.this.chartEntry = entry;
            tv_back.setVisibility(View.VISIBLE);
            ll_container.setVisibility(View.GONE);
            btn_gone_unread.setVisibility(View.VISIBLE);
            iv_gnore_close.setVisibility(View.GONE);
            tv_title.setText("陌生人消息");
            listview_stranger.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            // Set before the reload so later send and receive events reload the stranger list
            // rather than the main list.
            currentPage = 1;
            refreshMessageforStranger();
        }

        @Override
        public void itemOnclickFromChart(MsgBeanChat entry) {
            PrivateLetterPopWindowVertical.this.chartEntry = entry;
            switch (currentPage) {
                case 0: // main
                    getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
                    loadChartData();
                    backResult = false;
                    break;
                case 1: //stranger
                    getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
                    loadChartData();
                    backResult = true;
                    break;
                default:
                    break;

            }
            // Assigned after the switch so the switch still sees the page the tap came from.
            currentPage = 2;
            tv_back.setVisibility(View.VISIBLE);
            btn_gone_unread.setVisibility(View.GONE);
            iv_gnore_close.setVisibility(View.VISIBLE);

            // Stored nicknames are passed through AppUtil.getDecoderString before display.
            tv_title.setText(AppUtil.getDecoderString(entry.nickname));
            ll_container.setVisibility(View.VISIBLE);
            listview_stranger.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.GONE);
        }

        @Override
        public void longClickItem(MsgBeanChat entry) {
            DialogUtils.showTipDialogNoTitle(activity,"确定删除?","确定","取消",new TipDialog.OnDialogBtnClickListener() {
                @Override
                public void onRightBtnClicked(TipDialog paramTipDialog) {
                }

                @Override
                public void onLeftBtnClicked(TipDialog paramTipDialog) {
                    //滞空数据
                    Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(entry.userId));
                    // Both engine calls key the session by the partner's user id converted to a
                    // string.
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
            });
        }
    };
    private Activity activity;


    /**
     * Builds the list-mode popup with no ignore-unread callback.
     */
    public PrivateLetterPopWindowVertical(View showParent, Activity activity) {
        // The window is as wide as the shorter screen side and as tall as the screen, anchored
        // bottom center; e.g. on a 1080x1920 portrait screen it is 1080 wide and 1920 tall, and in
        // landscape 1080 wide as well.
        super(showParent, R.layout.liveroom_privateletter, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels);
        // A background drawable plus outside-touchable makes PopupWindow treat touches outside its
        // content as a request to dismiss.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.activity = activity;
        initView(v);
        // ADJUST_NOTHING keeps the window size fixed when the keyboard opens; keyboard visibility
        // is instead derived by the global layout listener.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setGlobalOnTouchListener();
        setGlobalOnDissMissListener();
        // Registered here and unregistered on dismiss; show re-registers when needed, so the same
        // popup can be shown again after dismissal.
        EventBus.getDefault().register(this);
    }

    /**
     * Same as the first constructor but keeps a callback for the ignore-unread button.
     */
    public PrivateLetterPopWindowVertical(View showParent, Activity activity, IgnoreUnreadMsgListener ignoreUnreadMsgListener) {
        super(showParent, R.layout.liveroom_privateletter, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.activity = activity;
        mIgnoreUnreadMsgListener = ignoreUnreadMsgListener;
        initView(v);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setGlobalOnTouchListener();
        setGlobalOnDissMissListener();
        EventBus.getDefault().register(this);
    }


    /**
     * Builds a chat-only popup; roomBean must be assigned before initView2 because it reads
     * roomBean.anchorName for the title.
     */
    public PrivateLetterPopWindowVertical(View showParent, Activity activity, IgnoreUnreadMsgListener ignoreUnreadMsgListener,boolean isSend,RoomBean bean) {
        super(showParent, R.layout.liveroom_privateletter, R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.activity = activity;
        roomBean=bean;
        this.isSend = isSend;
        mIgnoreUnreadMsgListener = ignoreUnreadMsgListener;
        initView2(v);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setGlobalOnTouchListener();
        setGlobalOnDissMissListener();
        // Starts on the chat page; this path creates no user list adapter, and page 2 keeps the
        // list-reload branches of onEventMainThread from running.
        currentPage=2;
        EventBus.getDefault().register(this);
    }

    /**
     * Chat-only variant of initView: hides the back button, ignore-unread button, user list and
     * its empty view, shows the chat area and close icon, and wires the chat list, input, emoji
     * and follow controls. It creates no NoticeUserListAdapter2, does not look up
     * listview_stranger and gives tv_back no click handler.
     */
    private void initView2(View v) {
        // Tapping the transparent area around the panel dismisses the popup.
        LinearLayout ll_invisiable_overlay = (LinearLayout) v.findViewById(R.id.ll_invisiable_overlay);
        ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }

            }
        });

        tv_back= (TextView) v.findViewById(R.id.tv_back);
        tv_back.setVisibility(View.GONE);

        tv_title= (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText(roomBean.anchorName);

        btn_gone_unread= (Button) v.findViewById(R.id.btn_gnore_unread);
        btn_gone_unread.setVisibility(View.GONE);

        iv_gnore_close= (ImageView) v.findViewById(R.id.iv_gnore_close);
        iv_gnore_close.setVisibility(View.VISIBLE);
        iv_gnore_close.setOnClickListener(mOnclickListener);

        ll_notice_nolist= (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
        ll_notice_nolist.setVisibility(View.GONE);

        mPullRefreshListView= (PullToRefreshListView) v.findViewById(R.id.listview);
        mPullRefreshListView.setVisibility(View.GONE);

        ll_container= (LinearLayout) v.findViewById(R.id.ll_container);
        ll_container.setVisibility(View.VISIBLE);

        listview_chart= (PullToRefreshListView) v.findViewById(R.id.listview_chart);
        listview_chart.setAdapter(chartListAdapter=new NoticeChartListAdapter(mVShowParent.getContext()));
        // Pulling down loads an older page through LoadChartMessageTask when hasMoreTop is set;
        // otherwise it shows the st_hmm_text45_10 toast and ends the refresh indicator after 500
        // ms so it does not keep spinning.
        listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMoreTop) {
                    new LoadChartMessageTask() {
                    }.execute();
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

        // While dragging, a higher first visible index (moving toward newer messages) hides the
        // emoji panel and keyboard; e.g. stored 3 and now 4 calls hide and stores 4, now 2 only
        // stores 2, and an equal index returns before storing.
        listview_chart.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        hide();
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) {
                    }
                    if (firstVisibleItem == lastVisibleItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

        et_content= (EditText) v.findViewById(R.id.et_content);
        bt_send= (Button) v.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(mOnclickListener);

        ll_container.addOnLayoutChangeListener(this);
        // Derives keyboard visibility from how much of the root view is covered: e.g. a 1920 px
        // root with a visible frame from 0 to 1100 gives a difference of 820, above 100, so the
        // keyboard counts as visible.
        ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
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

        emoji= (ImageButton) v.findViewById(R.id.emoji);
        emoji.setOnClickListener(mOnclickListener);

        emoji_area= (FrameLayout) v.findViewById(R.id.emoji_area);
        // On touch down, switches the chat list to always scroll to new rows and closes the emoji
        // panel; returning false lets the EditText still take focus and raise the keyboard.
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTranscriptMode();
                    hideEmoji();
                }
                return false;
            }
        });
        et_content.setOnClickListener(mOnclickListener);
        // The keyboard's send or done action sends like the send button; any other action returns
        // false for default handling.
        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        // ll_focus is the follow prompt; getAudience shows or hides it and a successful follow
        // hides it.
        ll_focus= (LinearLayout) v.findViewById(R.id.ll_focus);
        TextView tv_focus= (TextView) v.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(mOnclickListener);

    }


    /**
     * Every touch delivered to the popup first hides the soft keyboard; returning false keeps
     * normal dispatch, so buttons and lists still react.
     */
    public void setGlobalOnTouchListener() {
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod(et_content);
                return false;
            }
        });
    }

    /**
     * In list mode, forcing currentPage to 1 makes backPrecious take its reset-to-main path, so
     * the next show starts on the main list; in chat-only mode the adapter is null and this reset
     * is skipped. A red-dot refresh event is then posted and the popup leaves EventBus.
     */
    public void setGlobalOnDissMissListener() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (noticeUserListAdapter2 != null) {
                    currentPage=1;
                    backPrecious();
                }
                EventBus.getDefault().post(new EventAction(null,"e_message_refresh_reddot_state"));
                EventBus.getDefault().unregister(PrivateLetterPopWindowVertical.this);
            }
        });
    }

    /**
     * Builds list mode: the user list in mPullRefreshListView, the stranger list view with pulling
     * disabled, the back and ignore-unread buttons, and the same chat, input, emoji and follow
     * wiring as initView2. The chat area's visibility is then switched by the page handlers.
     */
    private void initView(View v) {

        LinearLayout ll_invisiable_overlay = (LinearLayout) v.findViewById(R.id.ll_invisiable_overlay);
        ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }

            }
        });


        btn_gone_unread= (Button) v.findViewById(R.id.btn_gnore_unread);
        btn_gone_unread.setOnClickListener(mOnclickListener);

        iv_gnore_close= (ImageView) v.findViewById(R.id.iv_gnore_close);
        iv_gnore_close.setVisibility(View.GONE);
        iv_gnore_close.setOnClickListener(mOnclickListener);

        ll_notice_nolist= (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
        mPullRefreshListView= (PullToRefreshListView) v.findViewById(R.id.listview);

        tv_title= (TextView) v.findViewById(R.id.tv_title);

        ll_container= (LinearLayout) v.findViewById(R.id.ll_container);

        listview_stranger= (PullToRefreshListView) v.findViewById(R.id.listview_stranger);
        // Pulling is disabled on the stranger list view; stranger rows appear in
        // mPullRefreshListView instead.
        listview_stranger.setMode(PullToRefreshBase.Mode.DISABLED);
        listview_stranger.setAdapter(noticeUserListAdapter2);
        tv_back= (TextView) v.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(mOnclickListener);

        // One adapter serves both the main and stranger pages, and its row callbacks route taps
        // back into noticeItemOnclickListener.
        mPullRefreshListView.setAdapter(noticeUserListAdapter2=new NoticeUserListAdapter2(mVShowParent.getContext(),noticeItemOnclickListener));

        listview_chart= (PullToRefreshListView) v.findViewById(R.id.listview_chart);
        listview_chart.setAdapter(chartListAdapter=new NoticeChartListAdapter(mVShowParent.getContext()));
        listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMoreTop) {
                    new LoadChartMessageTask() {
                    }.execute();
                } else {
                    T.showShort(mVShowParent.getContext(),mVShowParent.getContext().getString(R.string.st_hmm_text45_10));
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
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        hide();
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) {
                    }
                    if (firstVisibleItem == lastVisibleItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

        et_content= (EditText) v.findViewById(R.id.et_content);
        bt_send= (Button) v.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(mOnclickListener);

        ll_container.addOnLayoutChangeListener(this);
        ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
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

        emoji= (ImageButton) v.findViewById(R.id.emoji);
        emoji.setOnClickListener(mOnclickListener);

        emoji_area= (FrameLayout) v.findViewById(R.id.emoji_area);
        et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        ll_focus= (LinearLayout) v.findViewById(R.id.ll_focus);
        TextView tv_focus= (TextView) v.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(mOnclickListener);
    }
    /**
     * Re-registers with EventBus after an earlier dismiss. When a chat target exists it refreshes
     * follow state and reloads the chat at pageIndex, and in list mode it also reloads the
     * conversation list before showing.
     */
    @Override
    public synchronized void show() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The non-short-circuit | evaluates both sides; the branch then reads roomBean when isSend
        // is true and chartEntry otherwise, so the chosen one must be non-null.
        if (chartEntry != null | roomBean != null) {
            if (isSend) {
                getAudience(roomBean.id, UserManager.getInstance().getUserId());
            } else {
                getAudience(chartEntry.userId, UserManager.getInstance().getUserId());
            }
            loadChartData();
        }
        // In list mode the conversation list is reloaded on every show.
        if(!isSend)
        refreshMessageData();
        super.show();
    }




     /**
      * Updates the chat target before a show: the title follows currentPage, pageIndex returns to
      * 0 so the next load starts from the newest page, and isSend picks roomBean or chartEntry as
      * partner. On page 2 bean must be non-null because its anchorName is read.
      */
     public void setCurentPeople(RoomBean bean,boolean is) {
        if(currentPage ==0){
            tv_title.setText(activity.getString(R.string.st_hmm_text5052));
        }else if(currentPage ==1){
            tv_title.setText("陌生人消息");
        }else{
            tv_title.setText(AppUtil.getDecoderString(bean.anchorName));
        }

        pageIndex = 0;
        roomBean = bean;
        isSend = is;
    }

    /**
     * Reloads the conversation list, then calls loadMyMessageCount, whose body is empty.
     */
    private void refreshMessageData() {
        refreshMessage();
        loadMyMessageCount();
    }

    /**
     * Rebuilds the main list from the notice engine's recent users and, when any stranger message
     * exists, appends one synthetic row with STRANGER_ID and the stranger-messages label. The
     * empty view shows only when the final list is empty, so the stranger row alone is enough to
     * hide it.
     */
    private void refreshMessage(){
        noticeUserListAdapter2.setData(null);
        List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getRecentUserList();

         if(Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll()>0){
             MsgBeanChat msgBeanChat=new MsgBeanChat();
             msgBeanChat.userId = NoticeUserListAdapter2.STRANGER_ID;
             msgBeanChat.nickname="陌生人消息";
             msgBeanChats.add(msgBeanChat);
         }
        noticeUserListAdapter2.setData(msgBeanChats);

        if (msgBeanChats != null && msgBeanChats.size() > 0) {
            ll_notice_nolist.setVisibility(View.GONE);
        } else {
            ll_notice_nolist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no body, so calls to it have no effect.
     */
    private void loadMyMessageCount() {

    }


    /**
     * Registered on ll_container, but layout changes cause no action here.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * Fetches page pageIndex of the current chat and prepends it. A full page of 8 sets hasMoreTop
     * and advances pageIndex, a short page ends paging, and a null or empty result ends paging
     * without touching the adapter and reuses the previous lastSelectionIndex. E.g. 8 prepended
     * rows select index 8, the row that was first before the load.
     */
    private void loadMoreData() {
        List<MsgBeanChat> msgBeanChats;
        if (isSend) {
             msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
        } else {
            msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(chartEntry.userId), pageIndex, pageSize);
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
        // Transcript scrolling is turned off so the prepend does not jump the list to the bottom;
        // typing or opening emoji turns it back on.
        listview_chart.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        listview_chart.getRefreshableView().setSelection(lastSelectionIndex);
    }


    /**
     * Single click handler for the popup's buttons, dispatched by view id.
     */
    View.OnClickListener mOnclickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_back:
                    // Back leaves the current page via backPrecious, then closes the emoji panel
                    // and keyboard without dismissing the popup.
                    backPrecious();
                    hide();
                    break;
                case R.id.tv_focus:
                    // Follows the current partner; remark "0" is the value attentionTask's success
                    // branch acts on.
                    if(isSend){
                        attentionTask(String.valueOf(roomBean.id),"0");
                    }else{
                        attentionTask(String.valueOf(chartEntry.userId),"0");
                    }
                    break;
                case R.id.emoji:
                    setTranscriptMode();
                    showEmoji();
                    break;
                case R.id.bt_send:
                    sendMessage();
                    break;
                case R.id.btn_gnore_unread:
                    // Marks conversations read: on page 1 every stranger session; on page 0 the
                    // sessions already shown, the freshly reloaded recent list including the
                    // synthetic stranger row's id, and every stranger session. The list is then
                    // rebound to the reloaded rows; on page 2 only the callback runs.
                    if (mIgnoreUnreadMsgListener != null) {
                        mIgnoreUnreadMsgListener.ignoreUnreadMsg();
                    }
                    //重新获取一边adapter
                    if (currentPage == 1) {
                        List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
                        for (int i = 0; i < msgBeanChats.size(); i++) {
                            Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChats.get(i).userId));
                        }
                        noticeUserListAdapter2.setData(msgBeanChats);
                    } else if (currentPage==0) {
                        List<MsgBeanChat> msgBeanChatsPrivateLetterAll = noticeUserListAdapter2.getData();
                        for (int i = 0; i < msgBeanChatsPrivateLetterAll.size(); i++) {
                            Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChatsPrivateLetterAll.get(i).userId));
                        }
                        List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
                        if(Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll()>0){
                            MsgBeanChat msgBeanChat=new MsgBeanChat();
                            msgBeanChat.userId = NoticeUserListAdapter2.STRANGER_ID;
                            msgBeanChat.nickname="陌生人消息";
                            msgBeanChats.add(msgBeanChat);
                        }
                        for (int i = 0; i < msgBeanChats.size(); i++) {
                            Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChats.get(i).userId));
                        }
                        List<MsgBeanChat> msgBeanChatForStrangerAll = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
                        for (int i = 0; i < msgBeanChatForStrangerAll.size(); i++) {
                            Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(msgBeanChatForStrangerAll.get(i).userId));
                        }
                        noticeUserListAdapter2.setData(msgBeanChats);
                    }
                    break;
                case R.id.iv_gnore_close:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Closes the emoji panel and soft keyboard but leaves the popup open; also called from the
     * chat list's scroll listener.
     */
    public void hide() {
        hideEmoji();
        hideInputMethod(et_content);
    }

    private void hideEmoji() {
        if (emoji_area.getVisibility() != View.GONE) {
            emoji_area.setVisibility(View.GONE);
        }
    }

    private void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends the trimmed input to the current partner. It stops with a toast when offline and with
     * a binding dialog when verifyPhone2 fails, and empty text gives a toast. Otherwise it builds
     * a MsgBeanChat from the own id, partner id, URL-encoded nickname and content and the current
     * time, hands it to RoomMsgHandler, appends it to the chat list at once without waiting for a
     * send-success event, and clears the input.
     */
    private void sendMessage() {
        if (!AppUtil.isNetworkAvaiable(mVShowParent.getContext())) {
            T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_11));
            return;
        }
        boolean phone = UserManager.getInstance().verifyPhone2();
        if (!phone) {
            showBoundPhoneDialog();
            return;
        }
        String message = et_content.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            MsgBeanChat bean = new MsgBeanChat();
            // Long.parseLong throws NumberFormatException if the stored user id is not numeric.
            bean.userId = Long.parseLong(UserManager.getInstance().getUserInfo().id);
            if (isSend) {
                bean.receiverId = roomBean.id;
                bean.nickname = NetUtil.UrlEncodeUTF8(roomBean.anchorName);
            } else {
                bean.receiverId = chartEntry.userId;
                bean.nickname = NetUtil.UrlEncodeUTF8(chartEntry.nickname);
            }
            bean.utcMs = System.currentTimeMillis();
            bean.content = NetUtil.UrlEncodeUTF8(message);
            RoomMsgHandler.getInstance().sendMsgPrivateFromIM(bean);
            refreshMessageforChart(bean);
            et_content.setText("");
        } else {
            T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_9));
        }
        // Runs after both the sent and the empty case, so the emoji panel closes after every send
        // attempt that passed the network and phone checks.
        hideEmoji();

    }

    /**
     * The right button opens phone binding through JumpMethod; the left button's handler does
     * nothing.
     */
    private void showBoundPhoneDialog() {
        DialogUtils.showTipDialogNoTitle(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text5010),
                mVShowParent.getContext().getString(R.string.st_hmm_text5012), mVShowParent.getContext().getString(R.string.st_hmm_text5011), R.color.c_text_input1, R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {

                    @Override
                    public void onRightBtnClicked(TipDialog paramTipDialog) {
                        JumpMethod.jumpToBoundPhone(mVShowParent.getContext(), false);
                    }

                    @Override
                    public void onLeftBtnClicked(TipDialog paramTipDialog) {
                    }
                });
    }

    /**
     * ALWAYS_SCROLL makes the chat list scroll to the bottom when rows are added; set when the
     * user touches the input or opens emoji, and cleared by loadMoreData.
     */
    private void setTranscriptMode() {
        listview_chart.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }
    /**
     * Same as loadChartData but always reads roomBean's session, regardless of isSend.
     */
    private void loadChartData2() {
        List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
        if (msgBeanChats != null && msgBeanChats.size() == pageSize) {
            hasMoreTop = true;
            pageIndex++;
        } else {
            hasMoreTop = false;
        }
        chartListAdapter.setData(msgBeanChats);
        if(msgBeanChats.size() > 0){
        	listview_chart.getRefreshableView().setSelection(msgBeanChats.size() - 1);
        }
        listview_chart.onRefreshComplete();
    }

    /**
     * Replaces the chat list with page pageIndex of the partner's history and selects the last
     * row. With pageSize 8, e.g. 8 rows set hasMoreTop, advance pageIndex from 0 to 1 and select
     * index 7; 3 rows clear hasMoreTop and select index 2.
     */
    private void loadChartData() {
        List<MsgBeanChat> msgBeanChats;
        if (isSend) {
            msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
        } else {
            msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(chartEntry.userId), pageIndex, pageSize);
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

    /**
     * Appends one outgoing message to the bottom of the chat list.
     */
    private void refreshMessageforChart(MsgBeanChat beanChat) {
        chartListAdapter.addBottomDataWithSingleMessage(beanChat);
    }

    /**
     * Creates the emoji pager bound to et_content only while the area has no children, then
     * toggles the area; opening it hides the keyboard first.
     */
    private void showEmoji() {

        if (emoji_area.getChildCount() == 0) {
            EmojisViewPager emojisViewPager = new EmojisViewPager(et_content, false);
            emoji_area.addView(emojisViewPager.getViewRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (emoji_area.getVisibility() == View.GONE) {
            hideInputMethod(et_content);
            emoji_area.setVisibility(View.VISIBLE);
        } else {
            emoji_area.setVisibility(View.GONE);
        }

    }
    /**
     * 关注主持
     *
     * @param aId
     */
    private void attentionTask(String aId, final String remark) {
        // Sends a follow request for aId on behalf of the logged-in user under a progress HUD that
        // closes on success and on error. retcode 0 with remark "0" hides the follow prompt and
        // posts e_message_im_attension_success with the partner id, which onEventMainThread turns
        // into a status update; retcode -1, -2 and a null result show their own toasts, and errors
        // only close the HUD.
        progressHUD = ProgressHUD.show(mVShowParent.getContext(), "", true, true, null);
        UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id, aId, mVShowParent.getContext(), new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

            @Override
            public void onSuccess(ModifyPwdModel result) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }

                if (result != null) {
                    if (result.retcode == 0) {
                        if ("0".equals(remark)) {
                            T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4073));
                            // Hides the follow prompt at once, before the broadcast event updates
                            // the stored status.
                            ll_focus.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            if(isSend){
                                intent.putExtra("userid",String.valueOf(roomBean.id));
                            }else{
                                intent.putExtra("userid",String.valueOf(chartEntry.userId));
                            }
                            EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
                        }
                    } else if (result.retcode == -1) {
                        T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4075));
                    } else if (result.retcode == -2) {
                        T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4076));
                    }
                } else {
                    T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4083));
                }
            }

            @Override
            public void onError() {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }

        });
    }
    /**
     * Asks the server whether the logged-in user follows the given id and shows the follow prompt
     * unless isMyFocus is 1; a null result, null payload or error leaves the prompt as it was.
     */
    private void getAudience(long roomId, long userId) {
        LiveRoomUtil.getAudience(roomId, userId, new VolleyRequest.IVolleyResListener<AudienceModel>() {
            @Override
            public void onSuccess(AudienceModel result) {
                if (result != null) {
                    if (result.result != null) {
                        if (result.result.isMyFocus == 1) {
                            //已关注
                            ll_focus.setVisibility(View.GONE);
                        } else {

                            ll_focus.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }
    /**
     * EventBus delivers these on the main thread. A received-message event on the chat page keeps
     * only messages whose sender id matches the partner, compared as strings, marks the session
     * read only while the popup is showing, and appends them. Received and sent events on a list
     * page reload that page, and follow and unfollow events set the user's status in the notice
     * engine (false after follow, true after unfollow) and reload the main list in list mode.
     */
    public void onEventMainThread(EventAction actiontag) {
        if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
            if(currentPage==2){
                // The payload comes from the event intent's messageList extra through an unchecked
                // cast, so every entry must be a MsgBeanChat.
                List<MsgBeanChat> list= (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");
                if(list!=null&&list.size()>0){
                    List<MsgBeanChat> msgs=new ArrayList<MsgBeanChat>();
                    for (int i=0;i<list.size();i++){
                        if(isSend){
                            if(String.valueOf(list.get(i).userId).equals(String.valueOf(roomBean.id))){
                                msgs.add(list.get(i));
                            }
                        }else{
                            if(String.valueOf(list.get(i).userId).equals(String.valueOf(chartEntry.userId))){
                                msgs.add(list.get(i));
                            }
                        }
                    }
                    if(msgs.size()>0){
                        if(isSend){
                            // While the popup is not showing, matching messages are still appended
                            // but the session stays unread.
                            if(isShowing()){
                                Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(roomBean.id));
                            }
                        }else{
                            if(isShowing()){
                                Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(chartEntry.userId));
                            }
                        }
                        refreshReceiveMessages(msgs);
                    }
                }
            }
        }
        // Checked separately from the chat branch above, so a received message passes both; on
        // page 2 neither list branch runs.
        if("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())||"e_message_im_send_message_success".equalsIgnoreCase(actiontag.getMessageTag())){
            if(currentPage==0){
                refreshMessage();
            }else if(currentPage==1){
                refreshMessageforStranger();
            }
        }
        else if("e_message_im_attension_success".equals(actiontag.getMessageTag())){
            String userid = actiontag.getIntent().getStringExtra("userid");
            Jarvis.getInstance().createNoticeEngine().updateUserStatuBySessionId(userid,false);
            if (noticeUserListAdapter2 != null) {
                refreshMessage();
            }
        }
        else if("e_message_im_cancel_attension_success".equals(actiontag.getMessageTag())){
            String userid = actiontag.getIntent().getStringExtra("userid");
            Jarvis.getInstance().createNoticeEngine().updateUserStatuBySessionId(userid, true);
            if (noticeUserListAdapter2 != null) {
                refreshMessage();
            }
        }
    }

    /**
     * Appends received messages to the bottom of the chat list.
     */
    private void refreshReceiveMessages(List<MsgBeanChat> beanChats) {
        chartListAdapter.addBottomDataWithMessages(beanChats);
    }


    /**
     * Delays an older-history load by sleeping 500 ms off the main thread, then on the main thread
     * loads the next page when a chat target exists and ends the refresh indicator.
     */
    private class LoadChartMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500L);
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
            // Same non-short-circuit check as in show; loadMoreData itself picks roomBean or
            // chartEntry by isSend.
            if (chartEntry != null | roomBean != null) {
                loadMoreData();
            }
            listview_chart.onRefreshComplete();
        }
    }
    /**
     * Rebinds the shared user list to stranger conversations only, with no synthetic row and no
     * empty-view update.
     */
    private void refreshMessageforStranger(){
        List<MsgBeanChat> msgBeanChats =Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
        noticeUserListAdapter2.setData(msgBeanChats);
    }

    /**
     * Steps back one page after resetting the header to the main-list state. From page 1 it
     * reloads the main list and goes to page 0. From page 2 it returns to page 1 with the back
     * button kept when backResult is set, or else reloads the main list and goes to page 0; on
     * page 0 only the header reset runs.
     */
    private void backPrecious(){
        pageIndex = 0;
        tv_back.setVisibility(View.GONE);
        ll_container.setVisibility(View.GONE);
        btn_gone_unread.setVisibility(View.VISIBLE);
        iv_gnore_close.setVisibility(View.GONE);
        tv_title.setText(R.string.st_hmm_text5052);
        if (currentPage == 1) {
            refreshMessageData();
            tv_back.setVisibility(View.GONE);
            listview_stranger.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            currentPage=0;
        }
        else if (currentPage == 2) {
            tv_back.setVisibility(View.VISIBLE);
            if (backResult){
                refreshMessageforStranger();
                listview_stranger.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                currentPage=1;
            }else{
                refreshMessageData();
                tv_back.setVisibility(View.GONE);
                listview_stranger.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                currentPage=0;
            }
        }
    }
}
