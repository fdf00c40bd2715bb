/*
 * Builds the bottom-tab home screen inside the main activity. init sets the layout, registers for
 * EventBus events, starts push, room messages, the update check and ads, and then builds a
 * three-tab host whose middle tab is a narrow slot beside a separate start-live button. Each tab
 * indicator gets a spring whose value scales that indicator, and onTabChanged replays the spring
 * for the selected tab. EventBus messages switch tabs, show or hide the message dot, or log the
 * user out. onResume refreshes visibility from the current user, and onDestroy unregisters and
 * detaches what init attached.
 */
package com.telnozo.starfactory.v1.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.base.live.data.RoomMsgHandler;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.banner.ADManager;
import com.telnozo.starfactory.listener.RepeatListener;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.UpdateManger;
import com.telnozo.starfactory.show.ui.FragmentShow;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.ui.FragmentUserInfo;
import com.telnozo.starfactory.user.ui.SessionTimeOutActivity;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.activity.base.StarBaseView;
import com.telnozo.starfactory.v1.common.spring.SpringTools;
import com.telnozo.starfactory.view.FragmentTabHostSaveInstance;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainView extends StarBaseView implements TabHost.OnTabChangeListener {


    public static final String TAG = MainView.class.getSimpleName();

    private ImageButton ib_start_live;

    private PushAgent mPushAgent;

    private FragmentTabHostSaveInstance mTabHost;

    /**
     * Holds one spring per tab indicator, added in tab creation order, so index i belongs to tab i
     * (0 home, 1 start live, 2 user center).
     */
    private List<Spring> tabBtnSpring = new ArrayList<>(5);

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void init() {
        super.init();
        // The layout must be set before initViews, which looks up tabHost and ib_start_live in it.
        setContentView(R.layout.layout_main);
        // This pairs with the unregister in onDestroy; events arrive through onEventMainThread.
        EventBus.getDefault().register(this);
        initYoumengPush();
        RoomMsgHandler.getInstance().init();
        new UpdateManger((Activity) getContext()).startCheckUpdate(false);
        ADManager.getInstance().loadAD();
        initViews();
        Jarvis.getInstance().createNoticeEngine().checkNewMessage(getContext());
    }

    private void initViews() {
        mTabHost = (FragmentTabHostSaveInstance) findViewById(R.id.tabHost);
        // setup needs the hosting FragmentActivity's fragment manager, which the cast assumes, and
        // tab fragments are placed in realtabcontent.
        mTabHost.setup(getContext(), ((FragmentActivity)getContext()).getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(
                mTabHost.newTabSpec("zhibo").setIndicator(
                        genTabNavView("主页", R.drawable.btn_tab_6)),
                FragmentShow.class, null);
        // Called between the two addTab calls so that the start-live slot becomes tab index 1 and
        // the user-center tab index 2, which checkAuthor, showMessageDot and the spring list rely
        // on.
        addStartLiveMenu();
        mTabHost.addTab(
                mTabHost.newTabSpec("gerenzhongxin").setIndicator(
                        genTabNavView(getContext().getString(
                                R.string.st_hmm_text38_3_1),
                                R.drawable.btn_tab_7)), FragmentUserInfo.class,
                null);
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Each text indicator is inflated from item_tab and registers its own spring, so creating an
     * indicator also fills the next slot in tabBtnSpring.
     */
    protected View genTabNavView(String title, int iconRes) {
        View tabView = LayoutInflater.from(getContext()).inflate(
                R.layout.item_tab, null);
        TextView text = (TextView) tabView.findViewById(R.id.text);
        ImageView iv_icon = (ImageView) tabView.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(iconRes);
        text.setText(title);
        addSpringListener(tabView);
        return tabView;
    }

    protected View genTabNavImageView(int iconRes) {
        View tabView = LayoutInflater.from(getContext()).inflate(
                R.layout.item_tab_image, null);
        ImageView iv_icon = (ImageView) tabView.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(iconRes);
        // The icon is hidden, so this tab's indicator shows no image of its own.
        iv_icon.setVisibility(View.GONE);
        addSpringListener(tabView);
        return tabView;
    }

    /**
     * With no user info the user-center tab (index 2) is hidden; with a user it is shown and the
     * start-live button is made visible.
     */
    private void checkAuthor() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            mTabHost.getTabWidget().getChildTabViewAt(2)
                    .setVisibility(View.VISIBLE);
            if (userInfo.identity >= 99) {
                ib_start_live.setVisibility(View.VISIBLE);
            } else {
                ib_start_live.setVisibility(View.VISIBLE);
            }
        } else {
            mTabHost.getTabWidget().getChildTabViewAt(2)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Tags are compared case-insensitively, and tags matching none of the branches are ignored.
     */
    public void onEventMainThread(EventAction actiontag) {

        if ("e_message_show_switch_attention".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            // Because EventBus calls this method on the main thread, the new Handler posts to the
            // main looper; 500 ms later the home tab is selected and the follow-up
            // "e_message_show_switch_attention_1" event is posted.
            Handler showMyMeetingHandler = new Handler();
            showMyMeetingHandler.postDelayed(new Runnable() {
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            mTabHost.setCurrentTab(0);
                            EventBus.getDefault().post(
                                    new EventAction(
                                            null,
                                            "e_message_show_switch_attention_1"));
                        }
                    });
                }
            }, 500);
        } else if ("e_message_login_auth_faild".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            // An authentication failure opens SessionTimeOutActivity from this view's context.
            Intent intent = new Intent(getContext(),
                    SessionTimeOutActivity.class);
            getContext().startActivity(intent);
        } else if ("e_message_new_message".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            showMessageDot(true);

        } else if ("e_message_no_new_message".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            showMessageDot(false);
        } else if ("e_message_user_logout".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            Jarvis.getInstance().createLoginLogicEngine().logout(getContext());
        } else if ("e_message_show_switch_playback"
                .equalsIgnoreCase(actiontag.getMessageTag())) {
            // Uses the same 500 ms delay as the attention case, but it selects tab 1 and posts no
            // follow-up event.
            Handler showMyMeetingHandler = new Handler();
            showMyMeetingHandler.postDelayed(new Runnable() {
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            mTabHost.setCurrentTab(1);
                        }
                    });
                }
            }, 500);
        } else if ("e_message_user_disable".equalsIgnoreCase(actiontag
                .getMessageTag())) {
            // A disabled user first sees a toast and is then logged out in the same way as on
            // e_message_user_logout.
            T.show(getContext(),
                    getContext().getString(R.string.st_hmm_text4315));
            Jarvis.getInstance().createLoginLogicEngine().logout(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so tab and button visibility follow the user state current at that
        // moment.
        checkAuthor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RoomMsgHandler was initialized in init and is destroyed here, together with the EventBus
        // registration.
        RoomMsgHandler.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        // Detaching the listeners stops the springs from rescaling tab views after destruction.
        removeAllSpringListener();
    }

    private void showMessageDot(boolean isShow) {
        // Index 2 is the "gerenzhongxin" (me) tab.
        mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_msg_point)
                .setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Passed to PushAgent.enable; both success and failure are ignored.
     */
    public IUmengCallback mEnableCallback = new IUmengCallback() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(String s, String s1) {
        }
    };

    private void initYoumengPush() {

        mPushAgent = PushAgent.getInstance(getContext());
        mPushAgent.onAppStart();
        mPushAgent.enable(mEnableCallback);
    }

    @Override
    public void onTabChanged(String tabId) {
        int currentTabIndex = mTabHost.getCurrentTab();
        Spring spring = tabBtnSpring.get(currentTabIndex);
        if (spring != null) {
            // Jumping to 1 and easing to 0 makes the selected indicator snap to half size and then
            // spring back to full size.
            spring.setCurrentValue(1);
            spring.setEndValue(0);
        }
    }

    private void addSpringListener(final View tabView) { // 添加动画
        Spring spring = SpringTools.getInstance().getSpringSystem()
                .createSpring();
        tabBtnSpring.add(spring);
        spring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                // Maps the spring value from 0..1 onto a scale of 1..0.5: a value of 0 gives scale
                // 1, a value of 1 gives 0.5, and a value of 0.5 gives 0.75.
                float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(
                        spring.getCurrentValue(), 0, 1, 1, 0.5);
                tabView.setScaleX(mappedValue);
                tabView.setScaleY(mappedValue);
            }
        });
    }

    private void removeAllSpringListener() {
        for (int i = 0; i < tabBtnSpring.size(); i++) {
            tabBtnSpring.get(i).removeAllListeners();
        }
    }

    private void addStartLiveMenu() {
        mTabHost.addTab(
                mTabHost.newTabSpec("zhbo").setIndicator(
                        genTabNavImageView(R.drawable.ic_tab_live)), null, null);
        // The middle tab gets width 0 and weight 0.4, so its share of the bar comes from that
        // weight rather than from its content.
        View view = mTabHost.getTabWidget().getChildTabViewAt(1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.4f);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        ib_start_live = (ImageButton) findViewById(R.id.ib_start_live);
        // Touches go through RepeatListener with 400 and 100. A logged-in user with identity 99 or
        // more goes to the start-live screen, any other logged-in user goes to the
        // author-application hint, and with no user info nothing happens.
        ib_start_live.setOnTouchListener(new RepeatListener(400, 100,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfo userInfo = UserManager.getInstance()
                                .getUserInfo();
                        if (userInfo != null) {
                            if (userInfo.identity >= 99) {
                                JumpMethod.jumpToStartLive(getContext());
                            } else {
                                JumpMethod
                                        .jumpToActivityApplyAuthorHint(getContext());
                            }
                        }
                    }
                }));
    }
}
