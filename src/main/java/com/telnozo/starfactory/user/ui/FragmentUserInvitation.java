/*
 * Shows the user's invitation code and a paged list of invited users, and shares an invitation
 * link from the title bar's right button. The view is inflated once and kept. initViews wires
 * pull-to-refresh and the last-item listener, and initData copies the "RegCode" argument into the
 * code text. Every resume or pull resets paging and loads page 0, while reaching the bottom loads
 * the next page only when hasMore is true and no load is running. The load callback advances
 * pageIndex on a full page, replaces or appends to the list, and clears isLoadMore. rightClick
 * builds the share URL from the user's id, regCode and encoded nickname and passes it to
 * ShareLogic.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.umeng.ShareLogic;
import com.telnozo.starfactory.user.adapter.UserInvitaionAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.InvitModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserInvitation extends FragmentBase implements
        RigthButtonClickListener {
    protected View v;
    private PullToRefreshListView mPullRefreshListView;
    private UserInvitaionAdapter userInvitaionAdapter;
    private TextView tv_invit_code;

    /**
     * Zero-based page requested next; it only advances after a page comes back full.
     */
    private int pageIndex = 0;
    private int pageSize = 50;
    /**
     * Set just before a bottom-triggered load and read in the callback to choose append over
     * replace; cleared after every response so the next bottom reach can load again.
     */
    private boolean isLoadMore = false;
    private boolean hasMore = true;

    /**
     * Accumulated entries across pages; after a refresh it is the first page's list object itself,
     * which later pages are appended into.
     */
    private List<InvitModel.Model.Entry> list = new ArrayList<InvitModel.Model.Entry>();
    private TextView tv_has_invited;
    public String regCode;

    public static FragmentUserInvitation newInstance() {
        FragmentUserInvitation fragment = new FragmentUserInvitation();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so initViews and initData run once
        // per fragment instance.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_invitation, container,
                    false);
            // 初始化数据
            initViews();
            initData();
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again; re-adding it while still attached throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    protected void initData() {
        if (getArguments() != null) {
            regCode = getArguments().getString("RegCode");
            tv_invit_code.setText(regCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * The flags are reset before loadData so the callback treats the result as a replacement, not
     * an append.
     */
    private void refreshData() {
        pageIndex = 0;
        hasMore = true;
        isLoadMore = false;
        loadData();
    }

    private void initViews() {
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.listview);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshData();
                    }

                });

        // 到底部自动加载
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // Guards against duplicate requests while the list sits at the bottom and
                        // against asking past the last page.
                        if (hasMore && !isLoadMore) {
                            isLoadMore = true;
                            loadData();
                        }

                    }
                });
        // Starts with no data; the load callback supplies the entries.
        userInvitaionAdapter = new UserInvitaionAdapter(mContext, null);
        mPullRefreshListView.setAdapter(userInvitaionAdapter);

        tv_invit_code = (TextView) v.findViewById(R.id.tv_invit_code);
        tv_invit_code.setOnLongClickListener(new View.OnLongClickListener() { // 长按复制

                    @Override
                    public boolean onLongClick(View view) {
                        // Uses the older text-only clipboard type; the clipboard service object is
                        // a subclass of it, so the cast holds.
                        ClipboardManager cmb = (ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(tv_invit_code.getText()); // 将内容放入粘贴管理器
                        T.show(mContext, "已经复制到剪贴板");

                        // Returning false leaves the long press unconsumed, so the view's default
                        // long-press handling still runs after copying.
                        return false;
                    }
                });
        tv_has_invited = (TextView) v.findViewById(R.id.tv_has_invited);

    }

    /**
     * 初始化或更新页面
     * 
     * @param result
     *            封装的 数据实体
     */
    public void fillData(InvitModel result) {
        // Only replaces the adapter's rows; it leaves pageIndex, hasMore and the list field
        // unchanged.
        if (result != null && result.result != null) {
            userInvitaionAdapter.setData(result.result.list);
        }
    }

    private void loadData() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        String uid = user.id;
        // Example with pageSize 50: a 50-entry reply moves pageIndex from 0 to 1 and keeps hasMore
        // true; a following 12-entry reply sets hasMore false and pageIndex stays 1.
        UserUtilVolley.getInvitaionDetail(uid, pageIndex, pageSize, mContext,
                new VolleyRequest.IVolleyResListener<InvitModel>() {
                    // 请求成功后
                    @Override
                    public void onSuccess(InvitModel result) {
                        // A missing or empty page ends paging but leaves the rows and the invited
                        // count already shown.
                        if (result != null && result.result != null
                                && result.result.list != null
                                && result.result.list.size() > 0) {
                            tv_has_invited.setText("已邀请用户("
                                    + result.result.totalCount + ")");
                            if (result.result.list.size() == pageSize) {
                                pageIndex++;
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }

                            if (isLoadMore) {
                                list.addAll(result.result.list);
                                userInvitaionAdapter.setData(list);
                            } else {
                                list = result.result.list;
                                userInvitaionAdapter.setData(result.result.list);
                            }
                        } else {
                            hasMore = false;
                        }
                        // Both outcomes stop the pull indicator and clear isLoadMore.
                        mPullRefreshListView.onRefreshComplete();
                        isLoadMore = false;
                    }

                    // 请求失败后
                    @Override
                    public void onError() {
                        // pageIndex and hasMore are left as they were, so the next attempt
                        // requests the same page.
                        mPullRefreshListView.onRefreshComplete();
                        isLoadMore = false;
                    }
                });
    }

    @Override
    public void rightClick() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        String nickName = user.nickname;

        String shareimg = user.photo;

        String uid = user.id;

        // Only the nickname is URI-encoded; uid and regCode are appended as they are.
        String url = InitParam.getInstance().loadInitParamsValue("codeshare")
                + "?uid=" + uid + "&invitecode=" + regCode + "&anchorname="
                + android.net.Uri.encode(nickName);

        String sharecontent = getString(R.string.st_hmm_text4330);
        String sinaContent = getString(R.string.st_hmm_text4328, nickName,
                regCode);
        String sharetitle = getString(R.string.st_hmm_text4329);

        ShareLogic shareLogic = new ShareLogic(mContext, sharetitle,
                sharecontent, shareimg, url);
        // Set before startShare so the separately formatted text with nickname and code is part of
        // that share.
        shareLogic.sinaContent = sinaContent;
        shareLogic.startShare();

    }

    /**
     * Required by RigthButtonClickListener; nothing here reacts to a status refresh.
     */
    @Override
    public void refreshStatus() {

    }

}
