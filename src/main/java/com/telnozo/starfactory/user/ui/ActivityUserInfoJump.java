/*
 * Hosts one of several user screens inside a single activity. The integer extra PARAM_TYPE_CONTENT
 * picks which fragment is shown, and the string extra PARAM_TYPE_TITLE sets the title text.
 * onCreate reads both extras and wires the title bar, then calls checkContent, which swaps a
 * fragment into fl_content through navigateTo. For the author-application case the choice waits on
 * a network request, whose reply decides between the read-only review fragment and the blank form.
 * The activity stays registered on the default EventBus from onCreate until onDestroy, so an event
 * tagged e_message_user_again_apply can replace the current fragment with the form.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.notice.FragmentNotice;
import com.telnozo.starfactory.square.ActivityMoreList;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ApplyAuthorModel;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

public class ActivityUserInfoJump extends SwipeBackActivityBase {
    public static final String TAG = ActivityMoreList.class.getSimpleName();

    /**
     * Intent extra keys: the first holds the title text for tv_title, the second the int content
     * code that checkContent switches on.
     */
    public static final String PARAM_TYPE_TITLE = "PARAM_TYPE_TITLE";
    public static final String PARAM_TYPE_CONTENT = "PARAM_TYPE_CONTENT";

    /**
     * Content codes for PARAM_TYPE_CONTENT. They run 1 to 8, then jump to 20. Any other value,
     * including the default 0 when the extra is absent, matches no case and leaves fl_content
     * empty.
     */
    public static final int PARAM_VALUE_APPLY_AUTHOR = 1; // 申请成为签约主播
    public static final int PARAM_VALUE_STAR_ACCOUNT_DETAIL = 2; // 明星账户详情
    public static final int PARAM_VALUE_MY_VIDEO = 3; // 我的视频
    public static final int PARAM_VALUE_APPLY_CAPITAL = 4; // 申请大咖
    public static final int PARAM_VALUE_USER_INVITATION = 5; // 我的邀请页面
    public static final int PARAM_VALUE_EXCHANGE = 6; // 兑换
    public static final int PARAM_VALUE_SET_FIELD = 7; // 场控设置
    public static final int PARAM_VALUE_MY_MSG = 8; // 消息列表
    public static final int PARAM_VALUE_YUYAN = 20; // 语音设置


    /**
     * Assigned only in the invitation case, where the fragment itself is the listener; elsewhere
     * it stays null, which the share-button handler checks before calling it.
     */
    private RigthButtonClickListener rigthButtonClickListener;

    private String title;

    private ProgressHUD progressHUD;
    private TextView tv_right_item1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_jump);
        // Paired with unregister in onDestroy; events are delivered to onEventMainThread on the
        // main thread.
        EventBus.getDefault().register(this);

        title = getIntent().getStringExtra(PARAM_TYPE_TITLE);
        int contentType = getIntent().getIntExtra(PARAM_TYPE_CONTENT, 0);

        // The title field must be read from the intent before initTitle, because initTitle copies
        // it into tv_title.
        initTitle();
        initViews();
        checkContent(contentType);
    }

    /**
     * Each matching case ends by replacing the contents of fl_content with one fragment. Cases 4
     * and 5 hand the whole intent extras to the fragment as arguments, so every extra the caller
     * set, including the title and content code, reaches that fragment too.
     */
    private void checkContent(int contentType) {
        switch (contentType) {
            case PARAM_VALUE_APPLY_AUTHOR: // 申请成为签约主播
                loadDataTask();
                break;
            case PARAM_VALUE_STAR_ACCOUNT_DETAIL: // 明星账户详情
                FragmentStarAccountDetail fragmentStarAccountDetail = new FragmentStarAccountDetail();
                navigateTo(fragmentStarAccountDetail);
                break;
            case PARAM_VALUE_MY_VIDEO: // 我的视频
                ((RelativeLayout) findViewById(R.id.rt_title)).setVisibility(View.GONE);
                FragmentVideoShow fragmentVideoShow = FragmentVideoShow.newInstance();
                navigateTo(fragmentVideoShow);
                break;
            case PARAM_VALUE_APPLY_CAPITAL: { // 申请大咖
                setTilteBg();
                FragmentApplyCapitalStatus fragmentApplyCapitalStatus = FragmentApplyCapitalStatus.newInstance();
                fragmentApplyCapitalStatus.setArguments(getIntent().getExtras());
                navigateTo(fragmentApplyCapitalStatus);
                break;
            }
            case PARAM_VALUE_USER_INVITATION: { // 邀请码
                initInvitationShareTitle();
                FragmentUserInvitation fragmentUserInvitation = FragmentUserInvitation.newInstance();
                fragmentUserInvitation.setArguments(getIntent().getExtras());
                // The invitation fragment doubles as the share-button listener, so a tap on the
                // button set up by initInvitationShareTitle is forwarded to its rightClick.
                rigthButtonClickListener = fragmentUserInvitation;
                navigateTo(fragmentUserInvitation);
                break;
            }
            case PARAM_VALUE_EXCHANGE: { // 兑换
                FragmentExchange fragmentExchange = FragmentExchange.newInstance();
                navigateTo(fragmentExchange);
                break;
            }
            case PARAM_VALUE_SET_FIELD: { // 场控设置
                FragmentFieldControlledAdd fragment = FragmentFieldControlledAdd.newInstance();
                navigateTo(fragment);
                break;
            }
            case PARAM_VALUE_YUYAN: { // 语音设置
                FragmentVoiceSetting fragment = FragmentVoiceSetting.newInstance();
                navigateTo(fragment);
                break;
            }

            case PARAM_VALUE_MY_MSG: { // 消息列表
                FragmentNotice fragment = FragmentNotice.newInstance();
                navigateTo(fragment);
                break;
            }

        }
    }

    /**
     * 修改标题背景
     */
    private void setTilteBg() {
        LinearLayout ll_user_bg = (LinearLayout) findViewById(R.id.ll_user_bg);
        ll_user_bg.setBackgroundColor(getResources().getColor(R.color.bg_base1));

    }

    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUserInfoJump.this.finish();
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
    }

    @SuppressWarnings("deprecation")
    private void initInvitationShareTitle() {
        // The share button reuses the ib_refresh view, made visible here and given the share icon.
        ImageButton tv_right_item1 = (ImageButton) findViewById(R.id.ib_refresh);
        tv_right_item1.setVisibility(View.VISIBLE);
        tv_right_item1.setImageResource(R.drawable.ic_my_yaoqingma_share);
        tv_right_item1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (rigthButtonClickListener != null) {
                    rigthButtonClickListener.rightClick();
                }

            }
        });
    }

    private void initViews() {
    }

    /**
     * Replaces whatever fragment sits in fl_content without adding to the back stack, so Back
     * leaves the activity instead of returning to an earlier fragment. commitAllowingStateLoss
     * lets the commit proceed even after the activity state has been saved, which can happen
     * because the request callback and the event handler both call this later.
     */
    private void navigateTo(Fragment newFragment) {
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fl_content, newFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * 请求数据
     */
    private void loadDataTask() {
        // The HUD is kept in a field so that both the success and the error callback can dismiss
        // it.
        progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        UserUtilVolley.getApplyInfo(mContext, new VolleyRequest.IVolleyResListener<ApplyAuthorModel>() {
            @Override
            public void onSuccess(ApplyAuthorModel result) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                // retcode 0 with non-null info means an application already exists, and its Result
                // goes to the review fragment under the key ApplyAuthorModel. Any other reply,
                // such as a null result or retcode 1, opens the empty application form.
                if (result != null && result.retcode == 0 && result.info != null) {
                    ApplyAuthorModel.Result bean = result.info;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ApplyAuthorModel", bean);
                    FragmentApplyAuthorLook fragmentReview = FragmentApplyAuthorLook.newInstance();
                    fragmentReview.setArguments(bundle);
                    navigateTo(fragmentReview);
                } else {
                    FragmentApplyAuthorForm fragmentForm = FragmentApplyAuthorForm.newInstance();
                    navigateTo(fragmentForm);
                }
            }

            @Override
            public void onError() {
                // On error only the HUD is dismissed, so no fragment is placed and fl_content
                // stays empty.
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }
        });

    }

    /**
     * Runs UserUtil.getApplyInfo on a worker thread and applies the same review-or-form choice as
     * loadDataTask, showing its own HUD from onPreExecute until onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, ApplyAuthorModel> {
        private ProgressHUD progressHUD;

        @Override
        protected ApplyAuthorModel doInBackground(Void... params) {
            return UserUtil.getApplyInfo();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        }

        @Override
        protected void onPostExecute(ApplyAuthorModel result) {
            super.onPostExecute(result);
            if (progressHUD != null) {
                progressHUD.dismiss();
            }
            if (result != null && result.retcode == 0 && result.info != null) {
                ApplyAuthorModel.Result bean = result.info;
                Bundle bundle = new Bundle();
                bundle.putSerializable("ApplyAuthorModel", bean);
                FragmentApplyAuthorLook fragmentReview = FragmentApplyAuthorLook.newInstance();
                fragmentReview.setArguments(bundle);
                navigateTo(fragmentReview);
            } else {
                FragmentApplyAuthorForm fragmentForm = FragmentApplyAuthorForm.newInstance();
                navigateTo(fragmentForm);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventAction actiontag) {
        // The tag is compared ignoring case. The serialized ApplyAuthorModel extra from the
        // event's intent is passed on under the same key, so the form receives the earlier
        // application's data.
        if ("e_message_user_again_apply".equalsIgnoreCase(actiontag.getMessageTag())) { //重新申请主播
            FragmentApplyAuthorForm fragmentForm = FragmentApplyAuthorForm.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ApplyAuthorModel", actiontag.getIntent().getSerializableExtra("ApplyAuthorModel"));
            fragmentForm.setArguments(bundle);
            navigateTo(fragmentForm);
        }
    }
}
