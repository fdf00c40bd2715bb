/*
 * Shows a one-to-one chat with the user passed in as "entry", backed by the local notice engine's
 * message store. History is read in pages of pageSize: the newest page loads when the view is
 * built, and pulling down prepends older pages while pageIndex and hasMoreTop track the position.
 * New incoming messages arrive over EventBus and are appended, and sent messages go to
 * RoomMsgHandler and are appended at once. The keyboard and the emoji panel take turns in the same
 * area. A follow bar is shown or hidden from a server lookup, and its button calls the follow
 * request. entry must be set in the arguments before onCreate returns, because the title, resume
 * and send paths dereference it.
 */
package com.telnozo.starfactory.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.emoji.EmojisViewPager;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.AudienceModel;
import com.base.live.net.NetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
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
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onEventMainThread only
 * receives events while the fragment is alive.
 */
public class FragmentChart extends FragmentBase implements View.OnClickListener, View.OnLayoutChangeListener {

	private static final String TAG = FragmentChart.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private NoticeChartListAdapter chartListAdapter;
	private Button bt_send;
	private EditText et_content;
	private LinearLayout ll_container;
	
	/**
	 * Next page to read from the store; it advances only after a full page comes back.
	 */
	private int pageIndex = 0;
	private int pageSize = 8;
	/**
	 * Whether a pull-down should query an older page or just show the "no more" toast.
	 */
	private boolean hasMoreTop = false;
	/**
	 * Number of rows last prepended, used to keep the previously top row in view.
	 */
	private int lastSelectionIndex = 0;
	private ImageButton emoji;
	private FrameLayout emoji_area;
	private MsgBeanChat entry;
	/**
	 * Set by the global layout listener and read by showInputMethod.
	 */
	private boolean softWareIsVisiable = false;
	/**
	 * First visible row last seen during a finger drag, used to detect downward scrolling.
	 */
	private int lastVisibleItemPosition;
	private boolean scrollFlag = false;// 标记是否滑动
	private LinearLayout ll_focus;
	private ProgressHUD progressHUD;
	
	/**
	 * Root view kept across onCreateView calls so list data and listeners survive view recreation.
	 */
	private View v;
	
	public static FragmentChart newInstance() {
		FragmentChart fragment = new FragmentChart();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Bundle bundle = getArguments();
		if(bundle != null) {
			// No fallback exists if the arguments lack "entry", and later code reads entry.userId
			// and entry.nickname directly.
			entry = (MsgBeanChat) bundle.getSerializable("entry");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Inflation and setup run once, and later calls reuse the cached tree.
		if(v == null) {
			v = inflater.inflate(R.layout.layout_notice_chart, container, false);
			initTitle(v);
			initViews(v);
		}
		
		// A view can have only one parent, so the cached root is detached first; returning it
		// while still attached would make the container's addView throw.
		ViewGroup parent = (ViewGroup) v.getParent();
		if(parent!=null) {
			parent.removeView(v);
		}
		return v;
	}
	
	private void initTitle(View rootView) {
		TextView tv_back = (TextView) rootView.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		// sendMessage URL-encodes nicknames, so the stored name is decoded before display.
		tv_title.setText(AppUtil.getDecoderString(entry.nickname));
	}

	private void initViews(View rootView) {
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		mPullRefreshListView.setAdapter(chartListAdapter = new NoticeChartListAdapter(mContext));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With more history, the task waits and then prepends a page. Otherwise the
				// refresh header is closed after 500 ms, and the getActivity check skips this if
				// the fragment was detached meanwhile.
				if(hasMoreTop) {
					new LoadChartMessageTask().execute();
				} else {
					T.showShort(mContext, getString(R.string.st_hmm_text45_10));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
					}, 500);
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) { 
				// The flag is true only while the finger drags the list; flinging or idle clears
				// it, so programmatic scrolls never hide the input.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					scrollFlag = true;
				}else{
					scrollFlag = false;
				}
            } 
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
                // Example: stored position 3, drag now shows row 5 first, so the input is hidden
                // and 5 is stored. An equal position returns early, and a smaller one is only
                // stored.
                if(scrollFlag){
                	if(firstVisibleItem > lastVisibleItemPosition){
                		hide();
                	}
                	if(firstVisibleItem < lastVisibleItemPosition){
                	}
                	if(firstVisibleItem == lastVisibleItemPosition){
                		return;
                	}
                	lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
		
		et_content = (EditText) rootView.findViewById(R.id.et_content);
		bt_send = (Button) rootView.findViewById(R.id.bt_send);
		bt_send.setOnClickListener(this);
		ll_container = (LinearLayout) rootView.findViewById(R.id.ll_container);
		ll_container.addOnLayoutChangeListener(this);
		ll_container.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		Rect r = new Rect();
		//r will be populated with the coordinates of your view that area still visible.
		ll_container.getWindowVisibleDisplayFrame(r);
		// Root height minus visible frame height; e.g. 1920 − 1200 = 720, which exceeds the 100 px
		// threshold, so the keyboard counts as open.
		final int heightDiff = ll_container.getRootView().getHeight() - (r.bottom - r.top);
		if(heightDiff>100){
		softWareIsVisiable = true;
		}else{
		softWareIsVisiable = false;
		}
		}
		});
		
		emoji = (ImageButton) rootView.findViewById(R.id.emoji);
		emoji.setOnClickListener(this);
		
		emoji_area = (FrameLayout) rootView.findViewById(R.id.emoji_area);
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down the list is set to follow new rows and the emoji panel closes;
				// returning false lets the EditText still take focus and place the cursor.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					setTranscriptMode();
					hideEmoji();
				}
				return false;
			}
		});
		et_content.setOnClickListener(this);
		
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Both the Send and Done keyboard actions send; returning true consumes the action
				// so the keyboard does nothing more with it.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
					sendMessage();
					handled = true;
				}
				return handled;
			}
		});
		ll_focus = (LinearLayout) rootView.findViewById(R.id.ll_focus);
		TextView tv_focus = (TextView) rootView.findViewById(R.id.tv_focus);
		tv_focus.setOnClickListener(this);
		
		// Runs during initViews, after the adapter exists, so the first page can be bound straight
		// away.
		loadChartData();
	}

	/**
	 * TRANSCRIPT_MODE_ALWAYS_SCROLL jumps the list to its end on each data change; loadMoreData
	 * switches this off so prepending older rows does not jump.
	 */
	private void setTranscriptMode() {
		// 保持滚动到底部
		mPullRefreshListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecks on every resume whether the current user already follows this partner, to set
		// the follow bar.
		getAudience(entry.userId, UserManager.getInstance().getUserId());
	}

	/**
	 * greenrobot EventBus calls this on the main thread. Only messages whose sender id equals
	 * entry.userId, compared as strings, are kept, and the session is marked read before they are
	 * appended.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
			List<MsgBeanChat> list = (List<MsgBeanChat>) actiontag.getIntent().getSerializableExtra("messageList");
			if(list !=null && list.size()>0){
				List<MsgBeanChat> msgs = new ArrayList<MsgBeanChat>();
				for (int i = 0; i < list.size(); i++) {
					if(String.valueOf(list.get(i).userId).equals(String.valueOf(entry.userId))){
						msgs.add(list.get(i));
					}
				}
				if(msgs.size()>0){
					Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(entry.userId));
					refreshReceiveMessages(msgs);	
				}
			}	
		}
	}

	private void refreshMessage(MsgBeanChat beanChat){
    	chartListAdapter.addBottomDataWithSingleMessage(beanChat);
    	setListScrollToBottom();
	}
	
	private void refreshReceiveMessages(List<MsgBeanChat> beanChats){
		chartListAdapter.addBottomDataWithMessages(beanChats);
		setListScrollToBottom();
	}
	
	private void loadChartData() {
		// First load uses pageIndex 0. A full page of 8 sets hasMoreTop and moves pageIndex to 1;
		// e.g. exactly 8 stored messages still set hasMoreTop, and the next pull finds nothing and
		// clears it in loadMoreData.
		List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(entry.userId),pageIndex, pageSize);
		if (msgBeanChats != null && msgBeanChats.size() == pageSize) {
			hasMoreTop = true;
			pageIndex++;
		} else {
			hasMoreTop = false;
		}
		chartListAdapter.setData(msgBeanChats);
		if(msgBeanChats.size()>0){
			// Selects the last row so the newest message is visible.
			mPullRefreshListView.getRefreshableView().setSelection(msgBeanChats.size() - 1);
		}
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Only sleeps 500 ms off the UI thread; the store query itself runs in onPostExecute on the UI
	 * thread.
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
			loadMoreData();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void loadMoreData() {
		List<MsgBeanChat> msgBeanChats = Jarvis.getInstance().createNoticeEngine().getMessageListBySessionId(String.valueOf(entry.userId),pageIndex, pageSize);
		if (msgBeanChats != null && msgBeanChats.size() > 0) {
			// Example: 8 older rows prepended gives index 8, which is the row that was at the top
			// before. An empty result leaves the previous value in place.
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
		mPullRefreshListView.onRefreshComplete();
		// Transcript mode is switched off before setSelection, or the list would scroll to the
		// bottom instead of staying at the old top row.
		mPullRefreshListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		mPullRefreshListView.getRefreshableView().setSelection(lastSelectionIndex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.tv_focus:
		    	// The success handler only hides the bar and posts the follow event when the
		    	// remark is "0".
		    	attentionTask(String.valueOf(entry.userId), "0");
		    	break;
			case R.id.emoji:
				setTranscriptMode();
				showEmoji();
				break;
			case R.id.bt_send:
				sendMessage();
				break;
			default:
				break;
		}
	}
	
	private void sendMessage() {
		// Checks run in order: network, then a bound phone, then non-empty trimmed text; each
		// failure shows its own message.
		if (!AppUtil.isNetworkAvaiable(mContext)) {
			T.showShort(mContext, getString(R.string.st_hmm_text45_11));
		} else {
			boolean phone = UserManager.getInstance().verifyPhone2();
			if(!phone) {
				showBoundPhoneDialog();
			} else {
				String message = et_content.getText().toString().trim();
				if (!TextUtils.isEmpty(message)) {
					MsgBeanChat bean = new MsgBeanChat();
					// Sender id is parsed from the stored user info id, and Long.parseLong throws
					// if that id is not numeric.
					bean.userId = Long.parseLong(UserManager.getInstance().getUserInfo().id);
					bean.receiverId = entry.userId;
					bean.utcMs = System.currentTimeMillis();
					// Content and nickname are URL-encoded as UTF-8 before hand-off; the bubble is
					// added locally at once, without waiting for any delivery result.
					bean.content = NetUtil.UrlEncodeUTF8(message); 
					bean.nickname = NetUtil.UrlEncodeUTF8(entry.nickname);
					RoomMsgHandler.getInstance().sendMsgPrivateFromIM(bean);
					refreshMessage(bean);
					et_content.setText("");
				} else {
					T.showShort(mContext, getString(R.string.st_hmm_text45_9));
				}
			}
		}
	}
	
	private void showBoundPhoneDialog() {
		// The right button opens phone binding; the left button does nothing beyond the dialog's
		// own handling.
		DialogUtils.showTipDialogNoTitle(mContext, mContext.getString(R.string.st_hmm_text5010), mContext.getString(R.string.st_hmm_text5012), mContext.getString(R.string.st_hmm_text5011), R.color.c_text_input1,R.color.tv_video_edit_color, new TipDialog.OnDialogBtnClickListener() {
			@Override
			public void onRightBtnClicked(TipDialog dialog) {
				JumpMethod.jumpToBoundPhone(mContext, false);
			}
			@Override
			public void onLeftBtnClicked(TipDialog dialog) {
			}
		});
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Reacts when the container's bottom rises by more than 100 px, e.g. 1800 to 1100 when the
		// keyboard opens. Zero bounds from the first layout pass are ignored.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
			setListScrollToBottom();
		}
	}
	
	private void setListScrollToBottom() {
	}
	
	private void showEmoji() {
		// The emoji pager is built once, on first use, and bound to et_content so chosen emojis go
		// into the input.
		if(emoji_area.getChildCount() == 0) {
			EmojisViewPager emojisViewPager = new EmojisViewPager(et_content, false);
			emoji_area.addView(emojisViewPager.getViewRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Toggles the panel; when opening it, the keyboard is hidden first so both do not take the
		// screen together.
		if(emoji_area.getVisibility() == View.GONE) {
			hideInputMethod(et_content);
			emoji_area.setVisibility(View.VISIBLE);
		} else {
			emoji_area.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called from the scroll listener when the user drags down the list.
	 */
	public void hide() {
		hideEmoji();
		hideInputMethod(et_content);
	}
	
	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS asks the system to hide the keyboard unless the user opened it
		// explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput would close an open keyboard, so it is only toggled when the layout
		// listener reports it hidden.
		if(!softWareIsVisiable) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void hideEmoji() {
		if(emoji_area.getVisibility() != View.GONE) {
			emoji_area.setVisibility(View.GONE);
		}
	}
	private void getAudience(long id,long myId) {
		LiveRoomUtil.getAudience(id, myId, new VolleyRequest.IVolleyResListener<AudienceModel>() {
			
			@Override
			public void onSuccess(AudienceModel result) {
				// The response may arrive after the fragment is detached, so views are touched
				// only while it is added.
				if(!isAdded()){
					return;
				}
				if(result==null||result.result==null) return;
				// isMyFocus of 1 means already followed, which hides the bar; any other value
				// shows it.
				if(result.result.isMyFocus==1){
					ll_focus.setVisibility(View.GONE);
				}else{
					ll_focus.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onError() {
			}
		});
	}
	
	private void attentionTask(String aId, final String remark) {
		// The progress HUD opened here is dismissed in both callbacks, unless the activity is
		// already gone.
		progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
		UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id,
				aId, mContext, new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

					@Override
					public void onSuccess(ModifyPwdModel result) {
						if (getActivity() == null || getActivity().isFinishing()|| !isAdded())
							return;
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
						if (result != null) {
							// retcode 0 is success, and -1 and -2 each get their own toast. Other
							// codes show nothing, and a null result shows a generic toast.
							if (result.retcode == 0) {
								if("0".equals(remark)){
									T.showLong(mContext, getString(R.string.st_hmm_text4073));
									ll_focus.setVisibility(View.GONE);
									Intent intent = new Intent();
									intent.putExtra("userid", String.valueOf(entry.userId));
									// Broadcasts the followed user's id so other screens can
									// update their follow state.
									EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
								}
							} else if (result.retcode == -1) {
								T.showLong(mContext,getString(R.string.st_hmm_text4075));
							} else if (result.retcode == -2) {
								T.showLong(mContext,getString(R.string.st_hmm_text4076));
							}
						} else {
							T.showShort(mContext,getString(R.string.st_hmm_text4083));
						}
					}

					@Override
					public void onError() {
						if (getActivity() == null || getActivity().isFinishing()|| !isAdded())
							return;
						if (progressHUD != null) {
							progressHUD.dismiss();
						}
					}
				});
	}
}
