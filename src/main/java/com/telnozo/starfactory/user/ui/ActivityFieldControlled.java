/*
 * Lists the current user's admins, reloading them on every resume, and lets the user open the add
 * flow or act on a row through the adapter callback. The entries field holds the last loaded list
 * and drives the limit check on the add button. setAdminTask posts a change for the tapped admin
 * and reloads the list when retcode is 0, so the adapter and entries are refreshed from the
 * server. Results that arrive after the activity starts finishing are ignored.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.adapter.FieldControlledAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.List;

/**
 * <p>
 * 描述:现场控制页面
 */
public class ActivityFieldControlled extends SwipeBackActivityBase implements FieldControlledAdapter.OnFieldControlledClickListener {

    /**
     * The add button is refused once the loaded list holds this many admins; for example, 5 loaded
     * entries block adding another.
     */
    public static int MAX_ADMIN = 5;
    private FieldControlledAdapter fieldControlledAdapter;
    /**
     * The last non-empty list from the server; it is cleared when a reload comes back empty.
     */
    private List<FieldControlledEntry.Entry> entries;
    /***
     * 页面点击事件
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back://返回
                    finish();
                    break;
                case R.id.tv_right_item1://添加管理员按钮
                    // Before the first load, entries is null, so adding is allowed.
                    if (entries != null && entries.size() >= MAX_ADMIN) {
                        DMG.showNoamlToast(getString(R.string.st_hmm_text4356));
                        return;
                    } else {
                        // Opens the user info screen with the add-admin label; the admin list is
                        // rebuilt by onResume when the user comes back.
                        JumpMethod.jumpToActivityUserInfo(mContext, getString(R.string.st_hmm_text4320), 7);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_field_controlled);
        initTitle();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate picks up admins added on the screen opened from the
        // add button.
        loadMyAdmins();
    }

    private void initTitle() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(click_listener);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.st_hmm_text4319));

        TextView tv_right_item1 = (TextView) findViewById(R.id.tv_right_item1);
        tv_right_item1.setVisibility(View.VISIBLE);
        tv_right_item1.setTextColor(getResources().getColor(R.color.btn_pink_bg));
        tv_right_item1.setText(getString(R.string.st_hmm_text4320));
        tv_right_item1.setOnClickListener(click_listener);
    }


    private void initView() {
        PullToRefreshListView lv_field_control = (PullToRefreshListView) findViewById(R.id.lv_field_control);
        // Pull-to-refresh is turned off, so the list changes only through onResume or after a
        // successful admin change.
        lv_field_control.setMode(PullToRefreshBase.Mode.DISABLED);
        fieldControlledAdapter = new FieldControlledAdapter(mContext, this);
        lv_field_control.setAdapter(fieldControlledAdapter);
    }

    /***
     * 获取自己的所有管理员
     */
    private void loadMyAdmins() {
        UserUtilVolley.getAdmins(UserManager.getInstance().getUserInfo().id, mContext, new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {
            @Override
            public void onSuccess(FieldControlledEntry result) {
                setResult(result);
            }

            @Override
            public void onError() {

            }
        });
    }

    /***
     * 给页面填充数据
     */
    private void setResult(FieldControlledEntry result) {
        if (!isFinishing()) {
            // A null result, a null list or an empty list all clear both the local entries and the
            // adapter rows.
            if (result != null && result.result != null && result.result.size() > 0) {
                entries = result.result;
                // The whole loaded list is passed to the adapter with the flag set to true.
                fieldControlledAdapter.addBottom(entries, true);
            } else {
                if (entries != null) {
                    entries.clear();
                }
                fieldControlledAdapter.clearList();
            }
        }
    }


    @Override
    public void fieldControlledClick(final FieldControlledEntry.Entry bean) {
        if (bean != null) {
            // The row's id goes in as both aId and the first vararg; only params[0] reaches the
            // request.
            setAdminTask("1", bean.id + "", bean.id + "");
        }
    }

    /***
     * 管理员操作
     */
    private void setAdminTask(String remark, String aId, String... params) {
        // remark decides which success toast is shown; the only call in this class passes "1".
        UserUtilVolley.setAdmin(remark, UserManager.getInstance().getUserInfo().id, params[0], mContext, new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {
            @Override
            public void onSuccess(FieldControlledEntry result) {
                if (result != null) {
                    // Only retcode 0 reloads the admin list and shows a success toast; any other
                    // code, or a null result, shows the same error toast.
                    if (result.retcode == 0) {
                        loadMyAdmins();
                        if ("0".equals(remark)) {
                            T.showLong(mContext, getString(R.string.st_hmm_text4323));
                        } else {
                            T.showLong(mContext, getString(R.string.st_hmm_text4324));
                        }
                    } else {
                        T.showShort(mContext, getString(R.string.st_hmm_text4083));
                    }
                } else {
                    T.showShort(mContext, getString(R.string.st_hmm_text4083));
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
