/*
 * Hosts the app's home screen as a five-tab fragment host: four tabs show fragments, and the
 * middle tab works as a button that starts a live broadcast. onCreate runs the startup work
 * (update check, ads, push, unread-message check, room message handler) and reads an intent extra
 * that can open a room directly; onNewIntent repeats that read for later intents. EventBus events
 * handled on the main thread switch tabs, toggle the unread dot, open the session-timeout screen
 * or log out. EventBus registration and the room message handler are set up in onCreate and
 * released in onDestroy.
 */
package com.telnozo.starfactory.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.banner.ADManager;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.logic.AppActivityManager;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.UpdateManger;
import com.telnozo.starfactory.notice.FragmentNotice;
import com.telnozo.starfactory.show.ui.FragmentRecordList;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.ui.FragmentUserInfo;
import com.telnozo.starfactory.user.ui.SessionTimeOutActivity;
import com.telnozo.starfactory.view.FragmentTabHostSaveInstance;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

/**
 * 主界面
 * 
 */
public class ActivityMain extends ActivityBase implements
		TabHost.OnTabChangeListener {
	private static final String TAG = ActivityMain.class.getSimpleName();
	/** 退出的时间 */
	private long mExitUtcMs = 0;
	/** 首页主界面切换按钮 */
	private FragmentTabHostSaveInstance mTabHost;

	public ActivityMain() {
		mContext = this;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null) {
			// On recreation, pop every back-stack entry, including the bottom one, so restored
			// fragment transactions do not remain stacked.
			getSupportFragmentManager().popBackStackImmediate((String)null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Registering here is what routes posted EventAction objects to onEventMainThread;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.layout_main);
		new UpdateManger(this).startCheckUpdate(false);
		initViews();
		ADManager.getInstance().loadAD();
		initYoumengPush();
		// Handles a launch intent that asks to open a room straight away.
		processExtraData();
		Jarvis.getInstance().createNoticeEngine().checkNewMessage(mContext);
		RoomMsgHandler.getInstance().init();
	}

	/**
	 * 
	 * 功 能:初始化view
	 * 
	 */
	private void initViews() {
		// 添加tab按钮
		mTabHost = (FragmentTabHostSaveInstance) findViewById(R.id.tabHost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.addTab(mTabHost.newTabSpec("zhibo")
				.setIndicator(genTabNavView(getString(R.string.st_hmm_text6001), R.drawable.btn_tab_6)), 
				FragmentShow.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("huifang")
				.setIndicator(genTabNavView(getString(R.string.st_hmm_text6002), R.drawable.btn_tab_5)),
				FragmentRecordList.class,null);
		// No fragment class is given for this tab, so it shows no content of its own; its
		// behaviour comes from the click listener set next.
		mTabHost.addTab(mTabHost.newTabSpec("zhubo")
				.setIndicator(genTabNavImageView(R.drawable.ic_tab_live)),null,null);
		// Index 2 is the third tab added ("zhubo"). Replacing its click listener means tapping it
		// starts a live broadcast instead of selecting the tab. checkAuthor also relies on this
		// fixed index.
		mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToStartLive(mContext);
			}
		});
		mTabHost.addTab(mTabHost.newTabSpec("xiaoxi")
				.setIndicator(genTabNavView(getString(R.string.st_hmm_text38_3_2), R.drawable.btn_tab_8)), 
				FragmentNotice.class,null);
		mTabHost.addTab(mTabHost.newTabSpec("gerenzhongxin")
				.setIndicator(genTabNavView(getString(R.string.st_hmm_text38_3_1),R.drawable.btn_tab_7)), 
				FragmentUserInfo.class,null);
	}


	protected View genTabNavView(String title,int iconRes) {
		View tabView;
		tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
		TextView text;
		text = (TextView) tabView.findViewById(R.id.text);
		ImageView iv_icon = (ImageView) tabView.findViewById(R.id.iv_icon);
		iv_icon.setImageResource(iconRes);
		text.setText(title);
		return tabView;
	}
	
	protected View genTabNavImageView(int iconRes) {
		View tabView;
		tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_image, null);
		ImageView iv_icon = (ImageView) tabView.findViewById(R.id.iv_icon);
		iv_icon.setImageResource(iconRes);
		return tabView;
	}
	
	/**
	 * Shows the live tab only when a user is logged in with identity of at least 99; no user or a
	 * lower identity hides it. Running it from onResume re-checks this each time the screen
	 * returns.
	 */
	private void checkAuthor() {
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		if(userInfo!=null) {
			if(userInfo.identity>=99){
				mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.VISIBLE);
			}else {
				mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
			}
		}else {
			mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
		}
	}
	

	/**
	 * Does not call super and writes nothing, so no fragment or view state goes into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast and
		// stores 10000; a press at 11500 ms (difference 1500) closes every activity, while a press
		// at 12500 ms (difference 2500) shows the toast again. Since the field starts at 0, the
		// first press always shows the toast.
		if (System.currentTimeMillis() - mExitUtcMs > 2000) {
			mExitUtcMs = System.currentTimeMillis();
			Toast.makeText(this, getString(R.string.st_back_notice),
					Toast.LENGTH_SHORT).show();

		} else {
			AppActivityManager.getInstance().popAllActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkAuthor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RoomMsgHandler.getInstance().destroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

		/**
		 * Dispatches on the event's message tag, compared case-insensitively. Both tab-switch
		 * branches wait 500 ms before selecting a tab. The attention branch then posts a follow-up
		 * "_1" event after tab 0 is selected, so listeners receive it once that tab is current.
		 */
		public void onEventMainThread(EventAction actiontag) {
		if ("e_message_show_switch_attention".equalsIgnoreCase(actiontag.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTabHost.setCurrentTab(0);
							EventBus.getDefault().post(new EventAction(null, "e_message_show_switch_attention_1"));
						}
					});
				}
			}, 500);
		}else if ("e_message_login_auth_faild".equalsIgnoreCase(actiontag.getMessageTag())) {
				Intent intent = new Intent(mContext,SessionTimeOutActivity.class);
				startActivity(intent);
		}else if("e_message_new_message".equalsIgnoreCase(actiontag.getMessageTag())){
			showMessageDot(true);
		}else if("e_message_no_new_message".equalsIgnoreCase(actiontag.getMessageTag())){
			showMessageDot(false);
		}else if("e_message_user_logout".equalsIgnoreCase(actiontag.getMessageTag())) {
			Jarvis.getInstance().createLoginLogicEngine().logout(mContext);
		}else if("e_message_show_switch_playback".equalsIgnoreCase(actiontag.getMessageTag())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTabHost.setCurrentTab(1);
						}
					});
				}
			}, 500);
		}
	}

	/**
	 * 初始化友盟
	 * */
	private void initYoumengPush() {
		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets processExtraData, which reads getIntent(), see this new
		// intent rather than the one that first started the activity.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Only extraType 0 is handled: the serialized RoomBean under "roombean" is passed to the
	 * live-detail jump. A missing extra reads as -1 and does nothing.
	 */
	private void processExtraData() {

		Intent intent = getIntent();
		if (intent != null) {
			int type = intent.getIntExtra("extraType", -1);
			switch (type) {
			case 0:
				RoomBean mRoomBean = (RoomBean) intent.getSerializableExtra("roombean");
				JumpMethod.jumpToUserLiveDetail(mContext, mRoomBean);
				break;
			}
		}
	}

	private void showMessageDot(boolean isShow) {
		// Index 3 is the notice tab ("xiaoxi"), whose indicator comes from item_tab and holds the
		// iv_msg_point dot.
		ImageView iv_msg_point = (ImageView)mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.iv_msg_point);
		if (isShow) {
			iv_msg_point.setVisibility(View.VISIBLE);
		} else {
			iv_msg_point.setVisibility(View.GONE);
		}
	}
	
}
