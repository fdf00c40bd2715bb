/*
 * Shows a bottom-anchored, landscape private-chat popup for one live-room anchor, backed by a
 * locally stored message history and an EventBus feed of incoming messages. Callers must call
 * setCurentPeople before show, because show reads roomBean and isSend to fetch the follow state
 * and load the first page. History is paged by pageIndex and pageSize: loadChartData replaces the
 * list, pull-to-refresh prepends older pages through LoadChartMessageTask, and sent or received
 * messages are appended at the bottom. EventBus registration happens in the constructor and again
 * in show when needed, and the dismiss listener removes it.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.app.Activity;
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

/**
 * IM聊天消息pop
 */
public class SendPrivateLetterPopWindowHorizontal extends PlayerCtrlPopWnd implements View.OnLayoutChangeListener{

	private Button btn_close;
	private Button btn_gone_unread;
	private	PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_notice_nolist;
	private TextView tv_back,tv_title;
	private LinearLayout ll_container;
	private PullToRefreshListView listview_chart;
	private EditText et_content;
	private Button bt_send;
	private NoticeChartListAdapter chartListAdapter;
	private NoticeUserListAdapter2 noticeUserListAdapter2;
	private ImageButton emoji;
	private FrameLayout emoji_area;
	private boolean hasMoreTop=false;
	private  boolean scrollFlag=false;
	private int pageIndex=0;
	private int pageSize=8;
    private LinearLayout ll_focus;
	private ProgressHUD progressHUD;
	private int lastSelectionIndex =0;
	private boolean softWareIsVisiable = false;


	public MsgBeanChat chartEntry;
	private RoomBean roomBean;
	private boolean isSend;
	private Activity activity;
	private int lastVisibleItemPosition;
	/**
	 * 0:粉丝消息 1：陌生人消息 2:聊天具体页面
	 */
	private int currentPage=0;
	private boolean backResult=false;
	
	public SendPrivateLetterPopWindowHorizontal(View vShowParent,Activity activity) {
		// Width is the full screen width and height is the shorter screen side, e.g. 1920x1080 in
		// landscape gives a 1920x1080 window and 1080x1920 in portrait gives 1080x1080.
		super(vShowParent, R.layout.liveroom_privateletterhorizontal, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				vShowParent.getContext().getResources().getDisplayMetrics().widthPixels,
				Math.min(vShowParent.getContext().getResources().getDisplayMetrics().heightPixels,
						vShowParent.getContext().getResources().getDisplayMetrics().widthPixels));

		// The colour 0x000000 has zero alpha, so this background is fully transparent; a non-null
		// background is what lets outside touches reach the popup on older Android releases.
		setBackgroundDrawable(new ColorDrawable(0x000000));
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		
		View v = getContentView();
		
		this.activity=activity;
		/* 初始化视图 */
		initView2(v);
		// With ADJUST_NOTHING the popup is not resized or panned when the keyboard opens; keyboard
		// presence is instead estimated by the global layout listener below.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		setGlobalOnTouchListener();
		setGlobalOnDissMissListener();
		// Fixing currentPage at 2 makes setCurentPeople use the anchor name as the title and lets
		// onEventMainThread handle incoming chat messages.
		currentPage=2;
		// show checks isRegistered before registering again, so this first registration and later
		// re-registrations never overlap.
		EventBus.getDefault().register(this);
	}

	private void initView2(View v) {
	
		//点击半透明区域时，消失
		LinearLayout ll_invisiable_overlay=(LinearLayout)v.findViewById(R.id.ll_invisiable_overlay);
		ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
			}
		});
		
		// The header back button, the unread button, the user list and its empty placeholder are
		// all hidden, leaving only the chat container in use.
		tv_back = (TextView) v.findViewById(R.id.tv_back);
		tv_back.setVisibility(View.GONE);

		btn_close=(Button)v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(mOnclickListener);

		btn_gone_unread = (Button)v.findViewById(R.id.btn_gnore_unread);
		btn_gone_unread.setVisibility(View.GONE);

		ll_notice_nolist=(LinearLayout)v.findViewById(R.id.ll_notice_nolist);
		ll_notice_nolist.setVisibility(View.GONE);

		mPullRefreshListView=(PullToRefreshListView) v.findViewById(R.id.listview);
		mPullRefreshListView.setVisibility(View.GONE);

		tv_title=(TextView)v.findViewById(R.id.tv_title);

		/**
		 * 	聊天页面视图
		 */
		ll_container=(LinearLayout) v.findViewById(R.id.ll_container);
		ll_container.setVisibility(View.VISIBLE);

		/****************************************** 聊天界面   *******************************************************/
		listview_chart=(PullToRefreshListView) v.findViewById(R.id.listview_chart);
		// This single adapter is shared by every loading path: loadChartData replaces its data,
		// loadMoreData prepends, and sends and receives append at the bottom.
		listview_chart.setAdapter(chartListAdapter=new NoticeChartListAdapter(mVShowParent.getContext()));

		/**
		 * 添加下拉刷新，分页显示聊天消息
		 */
		listview_chart.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no older page, a toast is shown and the refresh header is closed after 500
				// ms rather than immediately.
				if (!hasMoreTop) {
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
				} else {
					// Otherwise the task waits 500 ms off the UI thread and then loads the next
					// older page in onPostExecute.
					new LoadChartMessageTask().execute();
				}
			}
		});
		listview_chart.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollFlag is true only while a finger drags the list, so flings and
				// programmatic moves such as setSelection do not trigger the hiding logic in
				// onScroll.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){//开始滑动
					scrollFlag = true;
				}
				else{
					scrollFlag = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if(scrollFlag){
					// A growing first visible index means the finger pushed the content upward;
					// lastVisibleItemPosition is updated only during drags.
					if(firstVisibleItem > lastVisibleItemPosition){//手指往上滑,隐藏表情和键盘
						hide();
					}
					if(firstVisibleItem < lastVisibleItemPosition){//手指往下滑

					}
					if(firstVisibleItem != lastVisibleItemPosition){

						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}
		});

		/**
		 * 聊天界面文本框
		 */
		et_content=(EditText) v.findViewById(R.id.et_content);
		/**
		 * 发送私信按钮
		 */
		bt_send =(Button) v.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(mOnclickListener);

		ll_container.addOnLayoutChangeListener(this);
		ll_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				ll_container.getWindowVisibleDisplayFrame(r);
				// The keyboard is assumed open when the visible frame is more than 100 px shorter
				// than the root view, e.g. root 1080 and frame 500 give 580, so the flag becomes
				// true.
				int heightDiff = ll_container.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
					softWareIsVisiable = true;
				}else{
					softWareIsVisiable = false;
				}
			}
		});

		/****************************表情********************************/
		emoji=(ImageButton) v.findViewById(R.id.emoji);
		emoji.setOnClickListener(mOnclickListener);
		emoji_area=(FrameLayout) v.findViewById(R.id.emoji_area);
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down the list switches to always-scroll so it stays at the bottom while
				// the keyboard opens, and the emoji panel closes; returning false still lets the
				// EditText take focus and place the cursor.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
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

				// The keyboard's Send or Done key sends the message, and returning true consumes
				// the action.
				if(actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE){//完成
					sendMessage();
					return true;
				}
				return false;
			}
		});

		/**********************************关注模块*********************************/
		ll_focus=(LinearLayout)v.findViewById(R.id.ll_focus);
		TextView tv_focus=(TextView)v.findViewById(R.id.tv_focus);
		tv_focus.setOnClickListener(mOnclickListener);
	}

	/**************************************************  通用        *****************************************************************/

	/**
	 * 设置全局的触屏监听事件
	 */
	public void setGlobalOnTouchListener(){
		// Any touch inside the popup closes the keyboard; returning false lets the touch continue
		// to its target view.
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(et_content);
				return false;
			}
		});
	}

	public void setGlobalOnDissMissListener() {
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing posts a red-dot refresh event and then unregisters, so events are
				// ignored until show registers again.
				EventBus.getDefault().post(new EventAction(null,"e_message_refresh_reddot_state"));
				EventBus.getDefault().unregister(SendPrivateLetterPopWindowHorizontal.this);
			}
		});
	}

	@Override
	public synchronized void show() {

		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// The non-short-circuit | evaluates both checks; either a chat entry or a room enables
		// loading.
		boolean type=(chartEntry!=null) | (roomBean!=null);
		if(type){
			if(isSend){
				getAudience(roomBean.id,UserManager.getInstance().getUserId());
			}
			loadChartData();
		}

		super.show();
	}

	/**
	 * The task only sleeps for 500 ms; onPostExecute runs on the UI thread and is the point that
	 * loads the older page, in room mode only, and then closes the refresh header.
	 */
	private class LoadChartMessageTask extends AsyncTask<Void, Void, Void>{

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
			if(roomBean!=null){
				loadMoreData();
			}
			listview_chart.onRefreshComplete();
		} 
	}



	/**
	 * 刷新消息
	 */
	private void refreshMessage() {
		// Builds the conversation list from recent users and appends a synthetic entry with
		// STRANGER_ID when any stranger messages exist, then toggles the empty placeholder.
		List<MsgBeanChat> msgBeanChats=
				Jarvis.getInstance().createNoticeEngine().getRecentUserList();
		if(Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll()>0){
			MsgBeanChat stranger= new MsgBeanChat();
			stranger.userId = NoticeUserListAdapter2.STRANGER_ID;
			stranger.nickname ="陌生人消息";
			msgBeanChats.add(stranger);
		}
		noticeUserListAdapter2.setData(msgBeanChats);
		if(msgBeanChats!=null&&msgBeanChats.size()>0){
			ll_notice_nolist.setVisibility(View.GONE);
		}else{
			ll_notice_nolist.setVisibility(View.VISIBLE);
		}
	}


	/**************************************************  聊天                ****************************************************************/

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		
	}
	
	/**
	 * <p> 尝试进行加载更多聊天记录
	 */
	private void loadMoreData() {
			// The session id is the room id in room mode; otherwise it is the chat entry's user
			// id.
			List<MsgBeanChat> beanChatsList=null;
			if(isSend){
				beanChatsList=
						Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String
								.valueOf(roomBean.id), pageIndex, pageSize);
			}else{
				beanChatsList=
						Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String
								.valueOf(chartEntry.userId), pageIndex, pageSize);
			}

			if(beanChatsList!=null&&beanChatsList.size()>0){
			    // A full page means more may exist, e.g. with pageSize 8, receiving 8 items moves
			    // pageIndex from 1 to 2, while receiving 5 stops further loading.
			    // lastSelectionIndex is set to the number of prepended rows.
			    lastSelectionIndex = beanChatsList.size();
				if(beanChatsList.size()==pageSize){
					hasMoreTop=true;
					pageIndex++;
				}else {
					hasMoreTop=false;
				}
				chartListAdapter.addTopData(beanChatsList);
			}else{
				hasMoreTop=false;
			}
			listview_chart.onRefreshComplete();
			// Transcript mode is turned off so that prepending does not jump to the bottom;
			// setSelection(lastSelectionIndex) then lands on the row that was at the top before
			// the load. setTranscriptMode turns auto-scroll back on.
			listview_chart.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			listview_chart.getRefreshableView().setSelection(lastSelectionIndex);

	}

	public void hide() {
		hideEmoji();
		hideInputMethod(et_content);
	}

	private void hideEmoji() {
		if(emoji_area.getVisibility()!=View.GONE){
			emoji_area.setVisibility(View.GONE);
		}
	}

	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
	}

	/**
	 * <p>设置ListView自动滚动到底部
	 */
	private void setTranscriptMode(){
		listview_chart.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	private void showEmoji(){
		// The emoji pager is built the first time the panel opens and is bound to et_content, so
		// emoji picks insert there; later opens reuse it.
		if(emoji_area.getChildCount()==0){
			EmojisViewPager emojisViewPager=new EmojisViewPager(et_content, false);
			emoji_area.addView(emojisViewPager.getViewRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// The panel toggles; opening it closes the keyboard first so that the panel and the
		// keyboard are not shown together.
		if(emoji_area.getVisibility()==View.GONE){
			hideInputMethod(et_content);
			emoji_area.setVisibility(View.VISIBLE);
		}else{
			emoji_area.setVisibility(View.GONE);

		}
	}

	View.OnClickListener mOnclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// et_content also uses this listener, but no case here matches its id.
			switch(v.getId()) {
				case R.id.bt_send://发送私信按钮
					sendMessage();
					break;
				case R.id.btn_close:
					dismiss();
					break;
				case R.id.emoji:
					setTranscriptMode();
					showEmoji();
					break;
				case R.id.tv_focus: //聊天时。关注页面
					// Following is only offered in room mode, using the room id as the target.
					if(isSend){
						attentionTask(String.valueOf(roomBean.id),"0");
					}
					break;
			}
		}
	};

	/**
	 * 发送私信
	 */
	private void sendMessage() {

		// Checks run in order: network, then a bound phone, then non-empty trimmed text. Each
		// failure shows a toast or dialog and sends nothing.
		if(!AppUtil.isNetworkAvaiable(mVShowParent.getContext())){
			T.showShort(mVShowParent.getContext(),  mVShowParent.getContext().getString(R.string.st_hmm_text45_11));
		}else{
			boolean phone=UserManager.getInstance().verifyPhone2();
			if(!phone){
				showBoundPhoneDialog();//绑定手机
			}else{
				String message=et_content.getText().toString().trim();
				if(TextUtils.isEmpty(message)){
					T.showShort(mVShowParent.getContext(),  mVShowParent.getContext().getString(R.string.st_hmm_text45_9));
				}else{
					MsgBeanChat bean=new MsgBeanChat();
					// The current user's id string must be numeric, or parseLong throws
					// NumberFormatException.
					bean.userId=Long.parseLong(UserManager.getInstance().getUserInfo().id);
					if(isSend){
						bean.receiverId=roomBean.id;
						bean.nickname=NetUtil.UrlEncodeUTF8(roomBean.anchorName);
					}else{
						bean.receiverId=chartEntry.userId;
						bean.nickname=NetUtil.UrlEncodeUTF8(chartEntry.nickname);
					}

					bean.utcMs=System.currentTimeMillis();
					// Nickname and content are URL-encoded as UTF-8 before sending, and the same
					// encoded bean is appended locally.
					bean.content=NetUtil.UrlEncodeUTF8(message);

					RoomMsgHandler.getInstance().sendMsgPrivateFromIM(bean);//调用发送私信的接口
					// The message is appended right after the send call and the input is cleared,
					// without waiting on any result from the handler.
					refreshMessageforChart(bean);//刷新列表
					et_content.setText("");
				}
			}
		}
	}

	/**
	 * <p> 查看是否绑定手机号码，如果没有弹出提示
	 */
	private void showBoundPhoneDialog() {
		// The left button has an empty handler; the right button opens the phone-binding screen.
		DialogUtils.showTipDialogNoTitle(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text5010),mVShowParent.getContext().getString(R.string.st_hmm_text5012),mVShowParent.getContext().getString(R.string.st_hmm_text5011), R.color.c_text_input1, R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {
			@Override
			public void onLeftBtnClicked(TipDialog paramTipDialog) {
			}

			@Override
			public void onRightBtnClicked(TipDialog paramTipDialog) {
				JumpMethod.jumpToBoundPhone(mVShowParent.getContext(),false);
			}
		});
	}

	
	/**
	 * Loads page pageIndex into the list, replacing its data. setCurentPeople resets pageIndex to
	 * 0, so show loads the first page. Outside room mode, null is passed to setData.
	 */
	private void loadChartData() {
		List<MsgBeanChat> beanChatsList = null;
		if(isSend){
			beanChatsList=
					Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String
					.valueOf(roomBean.id), pageIndex, pageSize);
		}
		
		if(beanChatsList!=null&&beanChatsList.size()==pageSize){
			hasMoreTop=true;
			pageIndex++;
		}else{
			hasMoreTop=false;
		}
		chartListAdapter.setData(beanChatsList);

		if(beanChatsList!=null&&beanChatsList.size()>0){
			// Selecting the last row scrolls to the end of the freshly loaded page.
			listview_chart.getRefreshableView().setSelection(beanChatsList.size()-1);
		}
		listview_chart.onRefreshComplete();
		
	}

	/**
	 * 聊天界面刷新
	 */
	private void refreshMessageforChart(MsgBeanChat beanChat) {
		chartListAdapter.addBottomDataWithSingleMessage(beanChat);//发送成功的时候走这里
	}
	
	/**************************************************  用户直播间逻辑         **********************************************************************/

	/**
	 * 关注方法 remark为"0"表示关注
	 */
	private void attentionTask(String aId,final String remark){
		// The HUD is shown before the request and closed in both callbacks. retcode 0 with remark
		// "0" hides the follow bar and posts an event carrying the room id as "userid". -1 and -2
		// show their own messages, and a null result shows a generic toast.
		progressHUD = ProgressHUD.show(mVShowParent.getContext(),"",true,true,null);
		UserUtilVolley. focus(remark, UserManager.getInstance().getUserInfo().id, aId, mVShowParent.getContext(), new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

			@Override
			public void onSuccess(ModifyPwdModel result) {
				if(progressHUD!=null){
					progressHUD.dismiss();
				}
				if(result != null){
					if(result.retcode == 0){
						if("0".equals(remark)){
							T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4073));
							ll_focus.setVisibility(View.GONE);
							Intent intent = new Intent();
							if(isSend){
								intent.putExtra("userid",String.valueOf(roomBean.id));
							}
							EventBus.getDefault().post(new EventAction(intent,"e_message_im_attension_success"));

						}
					}else if(result.retcode == -1){
						T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4075));
					}else if(result.retcode == -2) {
						T.showLong(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4076));
					}
				}else{
					T.showShort(mVShowParent.getContext(), mVShowParent.getContext().getString(R.string.st_hmm_text4083));
				}
			}

			@Override
			public void onError() {
				if(progressHUD!=null){
					progressHUD.dismiss();
				}
			}
		});
	}

	/**
	 * isMyFocus == 1 hides the follow bar and any other value shows it; a null result or an error
	 * leaves it as it was.
	 */
	private void getAudience(long id,long myId){
		LiveRoomUtil.getAudience(id, myId, new VolleyRequest.IVolleyResListener<AudienceModel>() {

			@Override
			public void onSuccess(AudienceModel result) {
				if (result != null && result.result != null) {
					if (result.result.isMyFocus == 1) {
						ll_focus.setVisibility(View.GONE);
					} else {
						ll_focus.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * Under EventBus naming, this handler is delivered on the main thread. Registration happens in
	 * the constructor, and again in show after a dismiss.
	 */
	public void onEventMainThread(EventAction actiontag) {
		// The tag match ignores case; any other tag is ignored.
		if("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())){
			if(currentPage==2){//聊天页面
				List<MsgBeanChat> list =  (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");//获取实时消息数据
				if(list!=null&&list.size()>0){
					List<MsgBeanChat> msgs=new ArrayList<>();
					for(int i=0;i<list.size();i++){
						if(isSend){
							// Senders are matched to the room by comparing string forms of the
							// ids; outside room mode no message passes, so nothing is appended.
							if(String.valueOf(list.get(i).userId).equals(String.valueOf(roomBean.id))){
								msgs.add(list.get(i));
							}
						}
					}

					if(msgs.size()>0){
						if(isSend){
							// Incoming messages for this room are marked read only while the popup
							// is visible.
							if(isShowing()){
								//聊天界面接收消息
								Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(roomBean.id));
							}
						}

						refreshReceiveMessages(msgs);
					}
				}
			}
		}
	}

	/**
	 *  设置当前状态
	 * @param isSend
	 */
	public void setCurentPeople(RoomBean roomBean,boolean isSend){
		// Because the constructor sets currentPage to 2, the title is normally the decoded anchor
		// name. pageIndex is reset here so that the next show starts from the first page.
		if(currentPage==0){              //粉丝消息总列表
			tv_title.setText(activity.getString(R.string.st_hmm_text5052));
		}else if(currentPage==1){       //陌生人消息总列表
			tv_title.setText("陌生人消息");
		}else{       //聊天页面
			tv_title.setText(AppUtil.getDecoderString(roomBean.anchorName));
		}
		pageIndex = 0;
		this.roomBean = roomBean;
		this.isSend=isSend;
	}

	/**
	 * 接收实时消息
	 */
	private void refreshReceiveMessages(List<MsgBeanChat> beanChats) {
		// Appends the filtered incoming messages after the existing ones.
		chartListAdapter.addBottomDataWithMessages(beanChats);
	}

	/**
	 * Replaces the conversation list with the stranger users.
	 */
	private void refreshMessageforStranger() {
		List<MsgBeanChat> msgBeanChats=
				Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
		noticeUserListAdapter2.setData(msgBeanChats);
		}
}
