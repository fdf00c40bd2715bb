/*
 * Shows one user's profile page and lets the viewer follow, message or report that user. loadData
 * reads the target id and an initial follow flag from the intent extras, then starts Volley
 * requests for the profile, live status and follow status; each callback checks isFinishing before
 * writing into the header view added to the pull-to-refresh list. A video fragment and an info
 * fragment share a container and are switched by two tab labels, with curIndex and currentFragment
 * kept in step so that pull-down and last-item events reach the visible tab. onCreate must run
 * initTitle and initView before loadData, because the callbacks write into views found there.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.leaderboard.GetRankVolley;
import com.telnozo.starfactory.listener.IChoosePopClickSectionListener;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ShowChoosePopWindowFromBottom;
import com.telnozo.starfactory.view.wheelview.ShowChooseBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IChoosePopClickSectionListener so the report popup built in report() can call
 * onClickListener with the index of the row the user picked.
 */
public class ActivityPersonalHomepage extends SwipeBackActivityBase implements IChoosePopClickSectionListener {

    /**
     * The list whose header is the profile layout; its pull-down and last-item callbacks go to
     * refresh(), and both fragments receive it in newInstance.
     */
    private PullToRefreshListView mPullRefreshListView;

    private TextView tv_title;

    /**
     * The fragment now shown in fl_content. setFragment sets it to the video fragment, and only
     * navigateTo changes it afterwards; refresh and the tab clicks cast it to the type that
     * matches curIndex, so the two must change together.
     */
    private Fragment currentFragment;

    /**
     * Filled by setFragment in a fixed order, video at 0 and info at 1; navigateTo uses the tab
     * position as the index into this list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Read from the "Userid" extra in loadData and never reassigned; if the intent has no extras
     * it stays null, while several click and load paths call equals on it.
     */
    private String userid;
    /**
     * 是否关注
     */
    private int myfocus;
    /**
     * Last profile returned with retcode 0 by loadUserModel. Until it arrives it is null, so
     * avatar, fans, focus and message clicks do nothing.
     */
    private UserInfo userResult;

    private View personalView;

    /**
     * oldIndex is the tab whose label is currently highlighted and is used by resetTextView;
     * curIndex is the tab that refresh routes to. Both start at 0 to match the video fragment that
     * setFragment adds first.
     */
    private int oldIndex = 0;
    private int curIndex = 0;

    /**
     * Anchor detail from LiveResultTask; the live-banner click needs it non-null.
     */
    private ShowModelBCS.Model.Entry entry;

    private TextView tv_personal_video;
    private TextView tv_personal_data;
    private TextView tv_personal_ziben;

    /**
     * Found in initView from the header layout. loadData greys both buttons on the viewer's own
     * profile, and setFocus restyles the focus button whenever myfocus changes.
     */
    private Button btn_personal_focus;
    private Button btn_personal_msg;
    /**
     * 主页直播布局
     */
    private LinearLayout ll_personal_live;
    /**
     * Created lazily in report(); onClickListener uses the popup position to pick the report text
     * from this list.
     */
    private List<ShowChooseBean> showChooseBeanList;
    /**
     * Built on the first report() call and reused afterwards, so the option list is built only
     * once.
     */
    private ShowChoosePopWindowFromBottom showChoosePopWindowFromBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_homepage);
        // initView also calls setFragment, which reads the same extras that loadData reads after
        // it.
        initTitle();
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back item closes the page, and the right item opens the report popup through
     * click_listener.
     */
    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(click_listener);
        tv_back.setBackgroundResource(R.drawable.ripple_btn_back_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        RelativeLayout rt_title = (RelativeLayout) findViewById(R.id.title_bar);
        rt_title.setBackgroundColor(getResources().getColor(R.color.app_bg));
        View v_line = findViewById(R.id.v_line);
        v_line.setVisibility(View.GONE);
        TextView tv_right_item1 = (TextView) findViewById(R.id.tv_right_item1);
        tv_right_item1.setVisibility(View.VISIBLE);
        tv_right_item1.setText(getString(R.string.st_hmm_text5038));
        tv_right_item1.setTextColor(getResources().getColor(R.color.btn_pink_bg));
        tv_right_item1.setOnClickListener(click_listener);
    }

    /**
     * One listener shared by the title bar and the header views; it acts on the clicked view's id.
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_right_item1:
                    report();
                    break;
                case R.id.iv_personal_header:
                    if (userResult != null) {
                        JumpMethod.jumpToUserHeader(ActivityPersonalHomepage.this, userResult.photo, v);
                    }
                    break;
                case R.id.ll_personal_live:
                    // Jumps only when live data has loaded and the profile is not the viewer's
                    // own. For example, userid "42" and getUserId() 42 give "42".equals("42"), so
                    // the viewer does not jump into their own live room.
                    if (entry != null && !userid.equals(String.valueOf(UserManager.getInstance().getUserId()))) {
                        JumpMethod.jumpToUserLive(mContext, entry);
                    }
                    break;
                case R.id.ll_personal_focus: {
                    if (userResult != null) {
                        Intent intent = new Intent(mContext, ActivityFansAndFocus.class);
                        // The same screen opens with Type 1 for the users this profile follows and
                        // with Type 0 for its fans.
                        intent.putExtra("Type", 1); // type=1代表关注
                        intent.putExtra("UserId", userid);
                        intent.putExtra("UserName", userResult.nickname);
                        enterActivityWithoutFinish(intent);
                    }
                    break;
                }
                case R.id.ll_personal_fans: {
                    if (userResult != null) {
                        Intent intent = new Intent(mContext, ActivityFansAndFocus.class);
                        intent.putExtra("Type", 0);
                        intent.putExtra("UserId", userid);
                        intent.putExtra("UserName", userResult.nickname);
                        enterActivityWithoutFinish(intent);
                    }
                    break;
                }
                case R.id.btn_personal_focus: {
                    // Needs a logged-in user. On the viewer's own profile it only shows a toast;
                    // otherwise myfocus 0 sends remark "0" to follow and any other value sends "1"
                    // to unfollow.
                    if (UserManager.getInstance().getUserInfo() != null) {
                        if (userid.equals(UserManager.getInstance().getUserInfo().id)) {
                            T.showLong(mContext, getString(R.string.st_hmm_text4228));
                        } else {
                            if (myfocus == 0) {
                                attentionTask("0", userid);
                            } else {
                                attentionTask("1", userid);
                            }
                        }
                    }
                    break;
                }
                case R.id.btn_personal_msg:
                    if (UserManager.getInstance().getUserInfo() != null) {
                        if (userid.equals(UserManager.getInstance().getUserInfo().id)) {
                            T.showLong(mContext, getString(R.string.st_hmm_text4285));
                        } else {
                            if (userResult != null) {
                                MsgBeanChat entry = new MsgBeanChat();
                                // userResult.id must hold a decimal number, or Long.parseLong
                                // throws NumberFormatException.
                                entry.userId = Long.parseLong(userResult.id);
                                entry.nickname = userResult.nickname;
                                JumpMethod.jumpToNoticeChart(mContext, entry.nickname, 1, entry);
                            }

                        }
                    }
                    break;
                case R.id.tv_personal_video:
                    // navigateTo runs first so that currentFragment is already the video fragment
                    // when it is cast; the info tab below depends on the same order.
                    navigateTo(0);
                    FragmentPersonalHomepageVideo fragmentPersonalHomepageVideo = (FragmentPersonalHomepageVideo) currentFragment;
                    if (fragmentPersonalHomepageVideo != null) {
                        fragmentPersonalHomepageVideo.tabChange();
                    }
                    break;
                case R.id.tv_personal_data:
                    navigateTo(1);
                    FragmentPersonalHomepageInfo fragmentPersonalHomepageInfo = (FragmentPersonalHomepageInfo) currentFragment;
                    if (fragmentPersonalHomepageInfo != null) {
                        fragmentPersonalHomepageInfo.tabChange();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the profile layout and adds it as a list header, so it scrolls with the list. It
     * then wires the tab labels, buttons and focus/fans rows to click_listener and connects the
     * list's refresh and scroll events.
     */
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        personalView = LayoutInflater.from(mContext).inflate(R.layout.layout_personal_homepage_main, null);
        mPullRefreshListView.getRefreshableView().addHeaderView(personalView);
        ll_personal_live = (LinearLayout) personalView.findViewById(R.id.ll_personal_live);
        ll_personal_live.setOnClickListener(click_listener);
        btn_personal_focus = (Button) personalView.findViewById(R.id.btn_personal_focus);
        btn_personal_focus.setOnClickListener(click_listener);
        btn_personal_msg = (Button) personalView.findViewById(R.id.btn_personal_msg);
        btn_personal_msg.setOnClickListener(click_listener);
        tv_personal_data = (TextView) personalView.findViewById(R.id.tv_personal_data);
        tv_personal_data.setOnClickListener(click_listener);
        tv_personal_video = (TextView) personalView.findViewById(R.id.tv_personal_video);
        tv_personal_video.setOnClickListener(click_listener);
        // Runs after mPullRefreshListView is assigned, because both fragments receive that list in
        // newInstance.
        setFragment();
        LinearLayout ll_personal_focus = (LinearLayout) personalView.findViewById(R.id.ll_personal_focus);
        ll_personal_focus.setOnClickListener(click_listener);
        LinearLayout ll_personal_fans = (LinearLayout) personalView.findViewById(R.id.ll_personal_fans);
        ll_personal_fans.setOnClickListener(click_listener);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(true);
            }
        });
        // Universal Image Loader's PauseOnScrollListener with (true, true) pauses image loading
        // while the list scrolls and while it flings.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                refresh(false);
            }
        });
    }

    /**
     * Gives both fragments the activity's extras bundle as arguments and adds only the video
     * fragment at start. navigateTo adds the info fragment the first time its tab is chosen.
     */
    private void setFragment() {
        Bundle bundle = getIntent().getExtras();
        // 视频
        FragmentPersonalHomepageVideo fragmentPersonalHomepageVideo = FragmentPersonalHomepageVideo.newInstance(mPullRefreshListView);
        fragmentPersonalHomepageVideo.setArguments(bundle);
        mFragmentList.add(fragmentPersonalHomepageVideo);
        // 资料
        FragmentPersonalHomepageInfo fragmentPersonalHomepageInfo = FragmentPersonalHomepageInfo.newInstance(mPullRefreshListView);
        fragmentPersonalHomepageInfo.setArguments(bundle);
        mFragmentList.add(fragmentPersonalHomepageInfo);
        // 初始化
        if (!fragmentPersonalHomepageVideo.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, fragmentPersonalHomepageVideo)
                    .commit();
            currentFragment = fragmentPersonalHomepageVideo;
        }
    }

    /**
     * 下拉刷新或加载更多
     */
    private void refresh(boolean isTopOrBottom) {
        // isTopOrBottom is true for a pull-down and false for reaching the last item. Tab 0 passes
        // both events to the video fragment. Tab 1 reacts only to a pull-down by reloading the
        // profile and live status, and the profile callback ends the refresh spinner; reaching the
        // last item on tab 1 does nothing.
        switch (curIndex) {
            case 0:
                FragmentPersonalHomepageVideo fragmentPersonalHomepageVideo = (FragmentPersonalHomepageVideo) currentFragment;
                if (isTopOrBottom) {
                    fragmentPersonalHomepageVideo.onRefreshData();
                } else {
                    fragmentPersonalHomepageVideo.onLastItemData();
                }
                break;
            case 1:
                if (isTopOrBottom) {
                    loadUserModel();
                    LiveResultTask();
                }
                break;
            case 2:
                FragmentPersonalHomepageCapital fragmentPersonalHomepageZiben = (FragmentPersonalHomepageCapital) currentFragment;
                if (isTopOrBottom) {
                    fragmentPersonalHomepageZiben.onRefreshData(mPullRefreshListView);
                }
                break;
        }
    }

    private void loadData() {
        // With no extras, userid stays null and myfocus keeps 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userid = bundle.getString("Userid");
            myfocus = bundle.getInt("IsFocused");
        }
        // The profile and live-status requests are sent together, and their callbacks may arrive
        // in either order.
        loadUserModel();
        LiveResultTask();
        // If nobody is logged in, neither branch runs and both buttons keep their layout style. On
        // the viewer's own profile both buttons are greyed. For anyone else, the server is asked
        // for the follow status, which may override the IsFocused extra.
        if (UserManager.getInstance().getUserInfo() != null) {
            if (userid.equals(UserManager.getInstance().getUserInfo().id)) {
                btn_personal_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                btn_personal_focus.setTextColor(getResources().getColor(R.color.c_text_input2));
                btn_personal_msg.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
                btn_personal_msg.setTextColor(getResources().getColor(R.color.c_text_input2));
            } else {
                checkIsFocusTask();
                btn_personal_msg.setBackgroundResource(R.drawable.bg_shape_personal_homepage);
                btn_personal_msg.setTextColor(getResources().getColor(R.color.c_text_title2));
            }
        }
    }

    private void loadUserModel() {
        // Stores and shows the profile only when retcode is 0 and result is non-null. The refresh
        // spinner stops on any success while the page is alive, and on error, so a failed
        // pull-down does not keep spinning.
        UserUtilVolley.loadUserInfo(userid, mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                if (!isFinishing()) {
                    if (result != null && result.result != null && result.retcode == 0) {
                        userResult = result.result;
                        fillData(userResult);
                    }
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onError() {
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Sets curIndex even when the tab is already shown. Switching hides the old fragment and adds
     * or shows the new one in a single transaction, so fragments keep their state instead of being
     * rebuilt. For example, going from 0 to 1 the first time hides video and adds info, and going
     * back to 0 hides info and shows video.
     */
    private void navigateTo(int position) {
        curIndex = position;
        Fragment to = mFragmentList.get(position);
        if (currentFragment != to) {
            // resetTextView clears the label saved in oldIndex, and setCurTextView then highlights
            // the new label and saves its position.
            resetTextView();
            setCurTextView(position);
            if (!to.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.fl_content, to).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).show(to).commit();
            }
            currentFragment = to;
        }
    }

    /**
     * Runs after each successful profile load and rebinds every header field from the new data.
     */
    private void fillData(UserInfo data) {
        ImageView iv_personal_header = (ImageView) personalView.findViewById(R.id.iv_personal_header);
        iv_personal_header.setOnClickListener(click_listener);
        // The avatar gets the transition name "ShowAnim" only from API 21 on; the clicked view is
        // passed to jumpToUserHeader.
        if (Build.VERSION.SDK_INT >= 21) {
            //设置ShowAnim为TransitionName场景转移动画
            ViewCompat.setTransitionName(iv_personal_header, "ShowAnim");
        }
        // The photo value goes through AppUtil.getDecoderString before ImageLoader loads it into
        // the avatar.
        ImageLoader.getInstance().displayImage(AppUtil.getDecoderString(data.photo), iv_personal_header, Options.getChartHeaderOptions());
        TextView tv_personal_nickname = (TextView) personalView.findViewById(R.id.tv_personal_nickname);
        // setText leaves the old header text in place when the nickname is blank.
        setText(tv_personal_nickname, data.nickname);
        // An empty nickname shows a fallback title. More than 5 characters are cut with
        // subString(nickname, 5) and followed by "...的主页". Five or fewer are used whole, so a
        // 3-character name becomes that name + "的主页".
        if (TextUtils.isEmpty(data.nickname)) {
            tv_title.setText(getString(R.string.st_hmm_text4163));
        } else {
            if (data.nickname.length() > 5) {
                tv_title.setText(com.telnozo.starfactory.utils.TextUtils.subString(data.nickname, 5) + "...的主页");
            } else {
                tv_title.setText(data.nickname + "的主页");
            }
        }

        TextView iv_personal_focus = (TextView) personalView.findViewById(R.id.iv_personal_focus);
        iv_personal_focus.setText(data.focusCount);
        TextView iv_personal_fans = (TextView) personalView.findViewById(R.id.iv_personal_fans);
        iv_personal_fans.setText(data.fansCount);
        TextView tv_personal_info = (TextView) personalView.findViewById(R.id.tv_personal_info);
        // The sign text goes through converlineFeedSymbol before it is shown.
        tv_personal_info.setText(com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol(data.sign));
        ImageView iv_personal_isstar = (ImageView) personalView.findViewById(R.id.iv_personal_isstar);
        // The star badge shows only for identity 99 or 100 and is hidden for every other value.
        if (isStar(data.identity)) {
            iv_personal_isstar.setVisibility(View.VISIBLE);
        } else {
            iv_personal_isstar.setVisibility(View.GONE);
        }

        Button btn_personal_focus = (Button) personalView.findViewById(R.id.btn_personal_focus);
        btn_personal_focus.setOnClickListener(click_listener);
        Button btn_personal_msg = (Button) personalView.findViewById(R.id.btn_personal_msg);
        btn_personal_msg.setOnClickListener(click_listener);
    }

    /**
     * sex 1 shows ic_my_nan; every other value, 0 included, shows ic_my_nv.
     */
    private void setSex(ImageView iv_personal_sex, int sex) {
        iv_personal_sex.setVisibility(View.VISIBLE);
        if (sex == 1) {
            iv_personal_sex.setImageResource(R.drawable.ic_my_nan);
        } else {
            iv_personal_sex.setImageResource(R.drawable.ic_my_nv);
        }
    }

    /**
     * 是否是明星
     */
    private boolean isStar(int identity) {
        // Only identity 99 and 100 return true; every other value falls through and returns false.
        boolean isStar = false;
        switch (identity) {
            case 99:
                isStar = true;
                break;
            case 100:
                isStar = true;
                break;
        }
        return isStar;
    }

    private void setText(TextView tv, String vlaue) {
        // Skips null, empty and whitespace-only values so the old text stays. The trim is used
        // only for that test: "  Amy " is set with its spaces, while "   " is skipped.
        if (!TextUtils.isEmpty(vlaue)) {
            String v = vlaue.trim();
            if (!"".equals(v)) {
                tv.setText(vlaue);
            }
        }
    }

    /**
     * 设置点击Text的颜色
     * {@link FragmentPersonalHomepageVideo}
     * {@link FragmentPersonalHomepageCapital}
     * {@link FragmentPersonalHomepageInfo}
     */
    private void setCurTextView(int pos) {
        // Highlights the chosen tab label and saves pos in oldIndex, so the next resetTextView
        // clears this label.
        switch (pos) {
            case 0:
                tv_personal_video.setTextColor(getResources().getColor(R.color.btn_pink_bg));
                break;
            case 1:
                tv_personal_data.setTextColor(getResources().getColor(R.color.btn_pink_bg));
                break;
            case 2:
                tv_personal_ziben.setTextColor(getResources().getColor(R.color.btn_pink_bg));
                break;
        }
        oldIndex = pos;
    }

    /**
     * 恢复点击时颜色
     */
    private void resetTextView() {
        // Returns the label at oldIndex to the normal colour; navigateTo calls it before
        // setCurTextView.
        switch (oldIndex) {
            case 0:
                tv_personal_video.setTextColor(getResources().getColor(R.color.c_text_title2));
                break;
            case 1:
                tv_personal_data.setTextColor(getResources().getColor(R.color.c_text_title2));
                break;
            case 2:
                tv_personal_ziben.setTextColor(getResources().getColor(R.color.c_text_title2));
                break;
        }
    }

    /**
     * 关注操作
     */
    private void attentionTask(final String remark, final String aId) {
        // remark "0" asks to follow aId, and in the callback any other remark is treated as
        // unfollow. The caller has already checked that a logged-in user exists, because
        // getUserInfo().id is read here. On retcode 0 it flips myfocus, restyles the button, shows
        // a toast and posts an EventBus event with the target id. Retcode -1 and -2 show their own
        // toasts, other codes show nothing, a null result shows a short toast, and network errors
        // are ignored.
        UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id, aId, mContext,
                new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
                    @Override
                    public void onSuccess(ModifyPwdModel result) {
                        if (!isFinishing()) {
                            if (result != null) {
                                if (result.retcode == 0) {
                                    if ("0".equals(remark)) {
                                        myfocus = 1;
                                        setFocus();
                                        T.showLong(mContext, getString(R.string.st_hmm_text4073));
                                        Intent intent = new Intent();
                                        intent.putExtra("userid", String.valueOf(aId));
                                        EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
                                    } else {
                                        myfocus = 0;
                                        setFocus();
                                        T.showLong(mContext, getString(R.string.st_hmm_text4081));
                                        Intent intent = new Intent();
                                        intent.putExtra("userid", String.valueOf(aId));
                                        EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
                                    }
                                    // Reloads the profile so the header's fan and focus counts
                                    // follow the change, then posts a general event to refresh
                                    // follow status.
                                    loadUserModel();
                                    EventBus.getDefault().post(new EventAction(null, "e_message_refresh_focus_status"));
                                } else if (result.retcode == -1) {
                                    T.showLong(mContext, getString(R.string.st_hmm_text4075));
                                } else if (result.retcode == -2) {
                                    T.showLong(mContext, getString(R.string.st_hmm_text4076));
                                }
                            } else {
                                T.showShort(mContext, getString(R.string.st_hmm_text4083));
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void setFocus() {
        // myfocus 0 gives the active style and the follow label; any other value gives the grey
        // style and the other label.
        if (myfocus == 0) {
            btn_personal_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage);
            btn_personal_focus.setText(getString(R.string.st_hmm_text4167));
            btn_personal_focus.setTextColor(getResources().getColor(R.color.c_text_title2));
        } else {
            btn_personal_focus.setBackgroundResource(R.drawable.bg_shape_personal_homepage_grey);
            btn_personal_focus.setText(getString(R.string.st_hmm_text4071));
            btn_personal_focus.setTextColor(getResources().getColor(R.color.c_text_input2));
        }
    }

    /**
     * 检查是否已经关注
     */
    private void checkIsFocusTask() {
        // Runs only when someone is logged in and viewing another user's profile. retcode 0 sets
        // not-followed, and 1 or 2 set followed. Any other code, a null result or an error keeps
        // the myfocus value from the extras.
        UserUtilVolley.checkIsFocus(UserManager.getInstance().getUserInfo().id, userid, mContext,
                new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                    @Override
                    public void onSuccess(BaseResultSZ result) {
                        if (!isFinishing() && result != null) {
                            if (result.retcode == 0) {
                                myfocus = 0;
                                setFocus();
                            } else if (result.retcode == 1) {
                                myfocus = 1;
                                setFocus();
                            } else if (result.retcode == 2) {
                                myfocus = 1;
                                setFocus();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * 主播是否直播
     */
    private void LiveResultTask() {
        // Stores the anchor detail whenever retcode is 0, but shows the live banner with its slide
        // animation only when status is 1. A non-live status or a failed response hides the
        // banner, and a network error leaves it as it was.
        GetRankVolley.getAnchorDetail(userid + "", mContext,
                new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
                    @Override
                    public void onSuccess(ShowDetailModelBCS result) {
                        if (!isFinishing()) {
                            if (result != null && result.retcode == 0 && result.result != null) {
                                entry = result.result;
                                if (entry.status == 1) {
                                    ll_personal_live.setVisibility(View.VISIBLE);
                                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.live_translate);
                                    ll_personal_live.startAnimation(anim);
                                } else {
                                    ll_personal_live.setVisibility(View.GONE);
                                }
                            } else {
                                ll_personal_live.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void report() {
        // Builds three report options with ids 1 to 3 on the first call; later calls reuse the
        // same popup.
        if (showChoosePopWindowFromBottom == null) {
            showChooseBeanList = new ArrayList<ShowChooseBean>();
            showChooseBeanList.add(new ShowChooseBean(getString(R.string.st_hmm_text5035), R.color.tv_selector_color, 1));
            showChooseBeanList.add(new ShowChooseBean(getString(R.string.st_hmm_text5036), R.color.tv_selector_color, 2));
            showChooseBeanList.add(new ShowChooseBean(getString(R.string.st_hmm_text5037), R.color.tv_selector_color, 3));
            showChoosePopWindowFromBottom = new ShowChoosePopWindowFromBottom(this, showChooseBeanList, this, R.color.tv_cancel_color);
        }
        showChoosePopWindowFromBottom.show();
    }

    @Override
    public void onClickListener(int position) {
        // position indexes showChooseBeanList, and that row's title becomes the report text.
        // userid must be non-empty and a decimal number, because Long.parseLong turns it into the
        // anchor id.
        if (showChooseBeanList != null && !TextUtils.isEmpty(userid)) {
            userReport(String.valueOf(UserManager.getInstance().getUserId()),
                    Long.parseLong(userid), showChooseBeanList.get(position).title);
        }
    }

    private void userReport(String userId, long anchorId, String content) {
        // Sends the viewer's id, the reported user's id and the chosen text. Retcodes 0, -1, -2
        // and -3 each show a fixed toast; other codes and network errors show nothing.
        ShowDataUtilsVolley.userReport(userId, anchorId, content, mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ result) {
                // Skips toasts when the page is closing or has no context.
                if (isFinishing() || mContext == null) return;
                if (result != null) {
                    switch (result.retcode) {
                        case 0:
                            DMG.showNoamlToast("举报成功");
                            break;
                        case -1:
                            DMG.showNoamlToast("举报者不存在");
                            break;
                        case -2:
                            DMG.showNoamlToast("被举报的主播id 号不存在");
                            break;
                        case -3:
                            DMG.showNoamlToast("被举报者不存在");
                            break;
                    }

                }
            }

            @Override
            public void onError() {
            }
        });

    }

}
