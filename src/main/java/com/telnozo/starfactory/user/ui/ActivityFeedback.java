/*
 * Takes feedback text and submits it over Volley under the current user's id. One click listener
 * serves both the back button and the submit button. Blank input is rejected with a toast before
 * any request is made, and a progress HUD covers the request and is dismissed whether it succeeds
 * or fails.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultEntry;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.MyEditText;
import com.telnozo.starfactory.view.ProgressHUD;

/**
 * <p>
 * 描述:意见反馈页面
 */
public class ActivityFeedback extends SwipeBackActivityBase {
    private MyEditText ed_feedback;
    private ProgressHUD progressHUD;
    /***
     * 页面点击事件
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view id fall through and do nothing.
            switch (v.getId()) {
                case R.id.tv_back://返回
                    finish();
                    break;
                case R.id.bt_feedback_commit://提交按钮点击事件
                    commit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_feedback);
        initTitle();
        initView();
    }

    /***
     * 标题初始化
     */
    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(click_listener);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.st_hmm_text4027));
    }

    /***
     * view 初始化
     */
    private void initView() {
        ed_feedback = (MyEditText) findViewById(R.id.ed_feedback);
        Button bt_feedback_commit = (Button) findViewById(R.id.bt_feedback_commit);
        bt_feedback_commit.setOnClickListener(click_listener);
    }

    /***
     * 提交反馈
     */
    private void commit() {
        String feedback = ed_feedback.getText().toString();
        // The trimmed check also rejects input made only of whitespace, such as "   ", so no
        // request is sent for it.
        if ("".equals(feedback) || "".equals(feedback.trim())) {
            T.showShort(mContext, getString(R.string.st_hmm_text4030));
        } else {
            feedbackTask(feedback);
        }
    }

    /***
     * 提交该反馈内容进行反馈
     */
    private void feedbackTask(String... params) {
        // The HUD is kept in a field so that both Volley callbacks can dismiss it.
        progressHUD = ProgressHUD.show(this, "", true, true, null);
        // Only params[0], the checked text, is sent, together with the id of the logged-in user
        // taken from UserManager.
        UserUtilVolley.commitFeedback(UserManager.getInstance().getUserInfo().id, params[0], mContext, new VolleyRequest.IVolleyResListener<BaseResultEntry>() {
            @Override
            public void onSuccess(BaseResultEntry result) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                // Only a non-null response with code 200 counts as success; a null response or any
                // other code shows the failure toast.
                if (result != null && result.code == 200) {
                    T.showLong(mContext, getString(R.string.st_hmm_text4031));
                } else {
                    T.showShort(mContext, getString(R.string.st_hmm_text4032));
                }
            }

            @Override
            public void onError() {
                // A network error only closes the HUD and shows no message.
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }
        });
    }

}
