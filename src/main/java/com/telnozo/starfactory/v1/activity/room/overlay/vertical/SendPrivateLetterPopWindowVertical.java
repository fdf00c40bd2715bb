/*
 * Shows a bottom-anchored popup for a private chat in a live room, keyed by the room bean's id.
 * The constructor inflates the layout, wires the views and registers with EventBus; callers then
 * call setCurentPeople and show, which loads the newest page of stored messages from the notice
 * engine and, when isSend is set, asks the server whether the user already follows. Pulling down
 * loads older pages through a delayed AsyncTask into loadMoreData. Sending pushes the text through
 * RoomMsgHandler and appends it locally, while incoming messages arrive as EventBus events
 * filtered by the same id. Dismissing posts a red-dot refresh event and unregisters from EventBus,
 * and show registers again.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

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
import com.telnozo.starfactory.http.volley.VolleyRequest;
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

public class SendPrivateLetterPopWindowVertical extends PlayerCtrlPopWnd implements View.OnLayoutChangeListener {
    // 下拉列表
    private PullToRefreshListView mPullRefreshListView;

    private TextView tv_back;
    private Button btn_gone_unread;
    private TextView tv_title;
    private ImageView iv_gnore_close;
    private Button bt_send;
    private ImageButton emoji;
    private FrameLayout emoji_area;
    private LinearLayout ll_notice_nolist;
    private LinearLayout ll_focus;
    private LinearLayout ll_container;

    private EditText et_content;
    private PullToRefreshListView listview_chart;

    private RoomBean roomBean;
    /**
     * When true, roomBean is the chat peer; most code paths read roomBean.id only under this flag.
     */
    private boolean isSend;
    public MsgBeanChat chartEntry;
    private NoticeUserListAdapter2 noticeUserListAdapter2;
    private NoticeChartListAdapter chartListAdapter;
    /**
     * Set by loadChartData and loadMoreData when the last page came back full; the pull-down
     * handler loads older messages only while this is true.
     */
    private boolean hasMoreTop = false;
    private boolean scrollFlag = false;// 标记是否滚动

    /**
     * First visible row seen by the last touch-scroll callback, compared with the new one to tell
     * which way the list moved.
     */
    private int lastVisibleItemPosition;
    /**
     * Next page to request from the notice engine. setCurentPeople resets it to 0, and it grows by
     * one after each full page.
     */
    private int pageIndex = 0;
    /**
     * A page counts as full at exactly this size. For example, 8 rows returned sets hasMoreTop and
     * moves pageIndex from 0 to 1, while 5 rows clears hasMoreTop.
     */
    private int pageSize = 8;
    /**
     * Row count of the last page prepended, used as the selection so the row that was on top
     * before the prepend stays in view.
     */
    private int lastSelectionIndex = 0;
    private boolean softWareIsVisiable = false;

    /**
     * Set to 2 by the constructor. It picks the title text in setCurentPeople and gates the
     * handling of incoming message events.
     */
    private int currentPage = 0;// 0:first,1:second,2:third

    private boolean backResult = false;
    private Activity activity;
    private ProgressHUD progressHUD;

    /**
     * Width is the smaller screen side so the popup keeps a portrait width, and height is the full
     * screen height.
     */
    public SendPrivateLetterPopWindowVertical(View vShowParent,Activity activity) {
        super(vShowParent,
                R.layout.liveroom_privateletter,
                R.style.baseplayer_anim_bottom,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(vShowParent.getContext().getResources().getDisplayMetrics().heightPixels, vShowParent.getContext().getResources()
                        .getDisplayMetrics().widthPixels), vShowParent.getContext().getResources().getDisplayMetrics().heightPixels); //横屏方向时高度是宽度
        // A transparent background together with outside touch lets taps outside the content reach
        // the popup's dismiss handling.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        this.activity = activity;
        initView2(v);
        // The popup window is not resized when the keyboard opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setGlobalOnTouchListener();
        setGlobalOnDissMissListener();
        // Page 2 makes setCurentPeople use the anchor name as the title and lets received-message
        // events through.
        currentPage = 2;
        // onDismiss unregisters this object, so show checks and registers it again before each
        // display.
        EventBus.getDefault().register(this);

    }

    private void initView2(View v) {

        // A tap on the empty overlay area closes the popup.
        LinearLayout ll_invisiable_overlay = (LinearLayout) v.findViewById(R.id.ll_invisiable_overlay);
        ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        tv_back = (TextView) v.findViewById(R.id.tv_back);
        tv_back.setVisibility(View.GONE);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        btn_gone_unread = (Button) v.findViewById(R.id.btn_gnore_unread);
        btn_gone_unread.setVisibility(View.GONE);
        iv_gnore_close = (ImageView) v.findViewById(R.id.iv_gnore_close);
        iv_gnore_close.setVisibility(View.VISIBLE);
        iv_gnore_close.setOnClickListener(mOnclickListener);
        ll_notice_nolist = (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
        ll_notice_nolist.setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
        mPullRefreshListView.setVisibility(View.GONE);
        ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
        ll_container.setVisibility(View.VISIBLE);
        listview_chart = (PullToRefreshListView) v.findViewById(R.id.listview_chart);
        chartListAdapter = new NoticeChartListAdapter(mVShowParent.getContext());
        this.listview_chart.setAdapter(chartListAdapter);
        // With more history, the task waits 500 ms off the UI thread and then prepends the next
        // page. Without it, a toast is shown and the refresh header is closed after the same
        // delay.
        listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                if (hasMoreTop) {
                    new LoadChartMessageTask() {

                    }.execute();
                } else {
                    T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text45_10));
                    // The Handler posts to the thread that runs onRefresh; runOnUiThread then
                    // completes the refresh on the main thread.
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

                // The flag is only true while a finger drags the list, so flings and setSelection
                // calls do not hide the keyboard.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {

                    // A growing first visible index means the user scrolled toward newer rows,
                    // which closes the emoji panel and the keyboard.
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        hide();
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) {
                    }

                    // Stores the new position so the next callback compares against it.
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
        // 根据可见区域高度判断软键盘是否弹出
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

        emoji = (ImageButton) v.findViewById(R.id.emoji);
        emoji.setOnClickListener(mOnclickListener);
        emoji_area = (FrameLayout) v.findViewById(R.id.emoji_area);
        et_content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On the first touch the list switches to always-scroll so the last message stays
                // visible as the keyboard opens, and the emoji panel closes. Returning false lets
                // the EditText still take focus and place the cursor.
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
                boolean handled = false;
                // The keyboard's send and done keys both send, and returning true consumes the
                // action.
                if (EditorInfo.IME_ACTION_SEND == actionId || EditorInfo.IME_ACTION_DONE == actionId) {

                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });
        ll_focus = (LinearLayout) v.findViewById(R.id.ll_focus);
        TextView tv_focus = (TextView) v.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(mOnclickListener);

    }

    /**
     * Every touch inside the popup first hides the keyboard; returning false lets the touch
     * continue to its target view.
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

    public void setGlobalOnDissMissListener() {
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Tells other screens to refresh unread badges, then detaches from EventBus until
                // the next show.
                EventBus.getDefault().post(new EventAction(null, "e_message_refresh_reddot_state"));
                EventBus.getDefault().unregister(SendPrivateLetterPopWindowVertical.this);
            }
        });
    }

    /**
     * With roomBean null, nothing is loaded and the popup shows whatever the adapter already
     * holds. pageIndex is not reset here, so setCurentPeople should precede each show for
     * loadChartData to read the newest page again.
     */
    @Override
    public synchronized void show() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (roomBean != null) {
            if (isSend) {
                getAudience(roomBean.id, UserManager.getInstance().getUserId());
            }
            loadChartData();
        }
        super.show();
    }

    /**
     * With currentPage 2, the title is the decoded anchor name, so roomBean must be non-null.
     * Resetting pageIndex makes the next load start from the newest page.
     */
    public void setCurentPeople(RoomBean roomBean, boolean isSend) {
        if (currentPage == 0) {
            tv_title.setText(activity.getString(R.string.st_hmm_text5052));
        } else if (currentPage == 1) {
            tv_title.setText("陌生人消息");
        } else {
            tv_title.setText(AppUtil.getDecoderString(roomBean.anchorName));
        }
        pageIndex = 0;
        this.roomBean = roomBean;
        this.isSend = isSend;
    }

    private void refreshMessage() {
        List<MsgBeanChat> noticeChartBeans = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
        int noread = Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll();
        if (noread > 0) {
            MsgBeanChat msgBeanChat = new MsgBeanChat();
            msgBeanChat.userId = NoticeUserListAdapter2.STRANGER_ID;
            msgBeanChat.nickname = "陌生人消息";
            noticeChartBeans.add(msgBeanChat);
        }
        noticeUserListAdapter2.setData(noticeChartBeans);
        if (null != noticeChartBeans && noticeChartBeans.size() > 0) {
            ll_notice_nolist.setVisibility(View.GONE);
        } else {
            ll_notice_nolist.setVisibility(View.VISIBLE);
        }

    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Dispatches clicks by view id; any other id is ignored.
            switch (v.getId()) {
                case R.id.tv_focus:
                    // Follows the peer with remark "0", which attentionTask treats as the follow
                    // action.
                    if (isSend) {
                        attentionTask(String.valueOf(roomBean.id), "0");
                    }
                    break;
                case R.id.emoji:
                    setTranscriptMode();
                    showEmoji();
                    break;
                case R.id.bt_send:
                    sendMessage();
                    break;

                case R.id.iv_gnore_close:
                    dismiss();
                    break;

            }
        }

    };

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    /**
     * Reads page pageIndex of the session and prepends it to the adapter. The transcript mode is
     * disabled before selecting so the prepend does not jump to the bottom. For example, after 8
     * rows are prepended the selection becomes 8, the row that was previously first. An empty
     * result keeps the previous lastSelectionIndex.
     */
    private void loadMoreData() {
        List<MsgBeanChat> noticeChartBeans = null;
        if (isSend) {
            noticeChartBeans = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex, pageSize);
        } else {
            noticeChartBeans = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(chartEntry.userId),
                    pageIndex, pageSize);
        }

        if (noticeChartBeans != null && noticeChartBeans.size() > 0) {

            lastSelectionIndex = noticeChartBeans.size();
            if (noticeChartBeans.size() == pageSize) {
                hasMoreTop = true;
                pageIndex = pageIndex + 1;
            } else {
                hasMoreTop = false;
            }

            chartListAdapter.addTopData(noticeChartBeans);
        } else {
            hasMoreTop = false;
        }

        listview_chart.onRefreshComplete();
        listview_chart.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        listview_chart.getRefreshableView().setSelection(lastSelectionIndex);
    }

    public void hide() {
        hideEmoji();
        hideInputMethod(et_content);
    }

    private void hideEmoji() {
        if (emoji_area.getVisibility() != View.GONE) {
            emoji_area.setVisibility(View.GONE);
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
     */
    private void hideInputMethod(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks run in a fixed order: network, then phone binding, then non-empty trimmed text. The
     * two early returns leave the emoji panel as it is.
     */
    private void sendMessage() {
        if (!AppUtil.isNetworkAvaiable(mVShowParent.getContext()))
        {

            T.showShort(mVShowParent.getContext(),mVShowParent.getContext().getString(R.string.st_hmm_text45_11));
            return;
        }
        // Without a verified phone, a dialog offers to bind one and nothing is sent.
        boolean flag = UserManager.getInstance().verifyPhone2();
        if (!flag) {

            showBoundPhoneDialog();

            return;
        }
        String message = et_content.getText().toString().trim();

        if (!TextUtils.isEmpty(message)) {
            MsgBeanChat beanChat = new MsgBeanChat();
            // The sender id is parsed from the user info id, so a non-numeric id throws
            // NumberFormatException.
            beanChat.userId = Long.parseLong(UserManager.getInstance().getUserInfo().id);
            if (isSend) {
                beanChat.receiverId = roomBean.id;
                beanChat.nickname = NetUtil.UrlEncodeUTF8(roomBean.anchorName);
            }
            beanChat.utcMs = System.currentTimeMillis();

            // Content and nickname are URL-encoded as UTF-8 before sending, and the same encoded
            // bean is appended to the local list.
            beanChat.content = NetUtil.UrlEncodeUTF8(message);
            RoomMsgHandler.getInstance().sendMsgPrivateFromIM(beanChat);

            refreshMessageforChart(beanChat);
            et_content.setText("");
        } else {
            T.showShort(mVShowParent.getContext(),mVShowParent.getContext().getString(R.string.st_hmm_text45_9));
        }
        hideEmoji();
    }

    /**
     * The right button opens the phone-binding screen, and the left button only closes the dialog.
     */
    private void showBoundPhoneDialog() {
        DialogUtils.showTipDialogNoTitle(mVShowParent.getContext() , mVShowParent.getContext().getString(R.string.st_hmm_text5010) ,
                mVShowParent.getContext().getString(R.string.st_hmm_text5012),mVShowParent.getContext().getString(R.string.st_hmm_text5011) ,
                R.color.c_text_input1 ,R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onLeftBtnClicked(TipDialog arg0) {

                    }

                    @Override
                    public void onRightBtnClicked(TipDialog arg0) {
                        JumpMethod.jumpToBoundPhone(mVShowParent.getContext(), false);
                    }
                });
    }

    /**
     * Always-scroll keeps the newest row visible whenever the list content or size changes.
     */
    private void setTranscriptMode() {
        this.listview_chart.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * Replaces the adapter content with page pageIndex. When isSend is false the list is null, so
     * the adapter gets null and hasMoreTop is cleared.
     */
    private void loadChartData() {
        List<MsgBeanChat> noticeChartBeans = null;
        if (isSend) {

            noticeChartBeans = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(roomBean.id), pageIndex,
                    pageSize);
        }

        // A full page, such as 8 of 8, means older messages may exist and advances pageIndex.
        // Fewer rows or null ends paging.
        if (noticeChartBeans != null && noticeChartBeans.size() == pageSize) {
            hasMoreTop = true;
            pageIndex = pageIndex + 1;
        } else {
            hasMoreTop = false;
        }
        chartListAdapter.setData(noticeChartBeans);
        if (noticeChartBeans != null && noticeChartBeans.size() > 0) {
            // Pages hold the newest messages at the bottom, so the last row is selected to show
            // the latest message.
            listview_chart.getRefreshableView().setSelection(noticeChartBeans.size() - 1);
        }

        listview_chart.onRefreshComplete();
    }

    private void refreshMessageforChart(MsgBeanChat easemessage) {
        chartListAdapter.addBottomDataWithSingleMessage(easemessage);
    }

    /**
     * The emoji pager is built once, on the first open, and bound to et_content. Later calls only
     * toggle visibility, and opening the panel hides the keyboard first.
     */
    private void showEmoji() {
        if (emoji_area.getChildCount() == 0) {
            EmojisViewPager emojisViewPager = new EmojisViewPager(et_content, false);
            emoji_area.addView(emojisViewPager.getViewRoot(),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (emoji_area.getVisibility() == View.GONE) {
            hideInputMethod(et_content);
            emoji_area.setVisibility(View.VISIBLE);
        } else {
            emoji_area.setVisibility(View.GONE);

        }
    }

    /*
     * 关注逻辑
     */
    private void attentionTask(String aId, final String remark) {
        // The progress indicator is dismissed in both callbacks.
        progressHUD = ProgressHUD.show(mVShowParent.getContext(), "", true, true, null);
        UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id, aId, mVShowParent.getContext(), new
                VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

                    @Override
                    public void onError() {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ModifyPwdModel model) {
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }
                        if (null != model) {
                            // Only retcode 0 with remark "0" hides the follow row and posts a
                            // success event carrying the peer id. Codes -1 and -2 show their own
                            // toasts, other codes show nothing, and a null model shows a generic
                            // toast.
                            if (model.retcode == 0) {
                                if ("0".equals(remark)) {
                                    T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4073));
                                    ll_focus.setVisibility(View.GONE);
                                    Intent intent1 = new Intent();
                                    if (isSend) {
                                        intent1.putExtra("userid", String.valueOf(roomBean.id));
                                    }
                                    EventBus.getDefault().post(new EventAction(intent1, "e_message_im_attension_success"));
                                }
                            } else if (model.retcode == -1) {
                                T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4075));
                            } else if (model.retcode == -2) {
                                T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4076));
                            }
                        } else {

                            T.showShort(mVShowParent.getContext(),mVShowParent.getContext().getString(R.string.st_hmm_text4083));
                        }
                    }

                });

    }

    /**
     * isMyFocus equal to 1 hides the follow row, and any other value shows it. Errors and empty
     * results leave the row's visibility unchanged.
     */
    private void getAudience(long anchorUserId, long userId) {

        LiveRoomUtil.getAudience(anchorUserId, userId, new VolleyRequest.IVolleyResListener<AudienceModel>() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(AudienceModel bean) {
                if (bean != null && bean.result != null) {

                    if (bean.result.isMyFocus == 1) {
                        ll_focus.setVisibility(View.GONE);
                    } else {
                        ll_focus.setVisibility(View.VISIBLE);
                    }
                }

            }

        });

    }

    /**
     * EventBus calls this on the main thread for every posted EventAction. Only the
     * received-message tag is handled, and only while currentPage is 2.
     */
    public void onEventMainThread(EventAction actiontag) {

        if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
            if (currentPage != 2) {
                return;
            }
            Intent intent = actiontag.getIntent();
            // The list arrives as a Serializable extra and is cast without checking its element
            // type.
            List<MsgBeanChat> mList = (List<MsgBeanChat>) intent.getSerializableExtra("messageList");
            if (mList != null && mList.size() > 0) {
                List<MsgBeanChat> mList2 = new ArrayList<MsgBeanChat>();

                for (int i = 0; i < mList.size(); i++) {
                    if (isSend) {
                        // Keeps only messages whose sender id matches roomBean.id as a string, so
                        // other sessions' messages are dropped.
                        if (String.valueOf(mList.get(i).userId).equals(String.valueOf(roomBean.id))) {
                            mList2.add(mList.get(i));
                        }
                    }

                }
                if (mList2.size() > 0) {
                    // Marks the session read only while the popup is visible, so messages that
                    // arrive while it is hidden stay unread.
                    if (isSend) {
                        if (isShowing()) {
                            Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(roomBean.id));
                        }
                    }

                    refreshReceiveMessages(mList2);
                }
            }

        }

    }

    private void refreshReceiveMessages(List<MsgBeanChat> easemessage) {

        chartListAdapter.addBottomDataWithMessages(easemessage);

    }

    private void refreshMessageforStranger() {
        List<MsgBeanChat> noticeChartBeans = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
        noticeUserListAdapter2.setData(noticeChartBeans);
    }

    /**
     * Only delays; the page load itself runs on the UI thread in onPostExecute after the 500 ms
     * sleep.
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
            // Without a room bean, no page is loaded and only the refresh header is closed.
            if (roomBean != null) {
                loadMoreData();
            }

            listview_chart.onRefreshComplete();
        }

    }

}
