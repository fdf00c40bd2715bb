/*
 * Searches users by the typed text, one page at a time, through UserUtilVolley.searchAdmins, and
 * lets the current user grant or revoke admin (理事) status by tapping a result. The Enter/send key
 * and pull-to-refresh both start a new search: they bump searchSeq, reset pageIndex to 0 and call
 * loadData. Reaching the last visible row loads the next page while hasMore is set and no load is
 * running. setResult either replaces or appends rows and updates pageIndex and hasMore. A tap
 * calls setAdminTask, and a retcode of 0 reloads page 0.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.adapter.FieldControlledSearchAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.List;

/**
 * 设置场控
 */
public class FragmentFieldControlledAdd extends FragmentBase implements FieldControlledSearchAdapter.OnFieldControlledSearchClickListener{
    private FieldControlledSearchAdapter fieldControlledSearchAdapter;
    private TextView tv_search_no_content;
    private EditText et_user_search;
    private PullToRefreshListView lv_field_control;
    protected View v;
    
    private List<FieldControlledSearchEntry.Entry> list;
    /**
     * Page index sent with the next request; it only moves forward in setResult when a full page
     * arrives, so after a short page it stays put.
     */
    private int pageIndex = 0;// 分页 第一页 0开始
    private int pageSize = 50;// 一页的数量
    /**
     * True while a load-more request is pending; it blocks a second one and tells setResult to
     * append rather than replace.
     */
    private boolean isLoadMore = false;
    
    // 控制无数据的时候调用接口
    private boolean hasMore = true; //是否有更多
    /**
     * Generation counter for searches; each callback compares the value it captured with this one
     * and ignores stale responses.
     */
    private int searchSeq = 0;
    
    public static FragmentFieldControlledAdd newInstance(){
        FragmentFieldControlledAdd fragment = new FragmentFieldControlledAdd();
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached in v, so initViews and its listeners run once per fragment
        // instance even when the view is recreated.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_field_controlled_set, container, false);
            initViews(v);
        }
        // 复用的View需要先从原父节点移除，不然添加时会抛出父节点已存在的异常
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void initViews(View v) {
        lv_field_control = (PullToRefreshListView) v.findViewById(R.id.lv_field_control);
        lv_field_control.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Both flags are checked so that scrolling to the bottom repeatedly starts at most
                // one page request, and none after a short or empty page.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true;
                    loadData();
                }
            }
        });
        lv_field_control.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh starts a new generation so any response to an earlier page or search is
                // dropped, then loads page 0 with the current text.
                searchSeq++;
                isLoadMore = false;
                pageIndex = 0;
                loadData();
            }
        });
        fieldControlledSearchAdapter = new FieldControlledSearchAdapter(mContext, this);
        lv_field_control.setAdapter(fieldControlledSearchAdapter);
        et_user_search = (EditText) v.findViewById(R.id.et_user_search);
        et_user_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // The search starts on the IME send action or an Enter key event;
                        // returning true consumes the event, and any other action falls through to
                        // default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            searchSeq++;
                            isLoadMore = false;
                            pageIndex = 0;
                            loadData();
                            return true;
                        }
                        return false;
                    }
                });
        tv_search_no_content = (TextView) v.findViewById(R.id.tv_search_no_content);
    }
    
    private void loadData() {
        String search = et_user_search.getText().toString();
        // Captured before the request so the callbacks can tell whether a newer search started in
        // the meantime.
        final int seq = searchSeq;
        UserUtilVolley.searchAdmins(UserManager.getInstance().getUserInfo().id, search, pageIndex, pageSize,
                mContext,new VolleyRequest.IVolleyResListener<FieldControlledSearchEntry>() {

                    @Override
                    public void onSuccess(FieldControlledSearchEntry result) {
                        // Example: searching "a" sets seq 1, then "ab" sets searchSeq to 2 before
                        // the first reply; the "a" reply has seq 1 ≠ 2 and is discarded.
                        if (seq == searchSeq) {
                            setResult(result);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure only the spinner and isLoadMore are reset; pageIndex is
                        // unchanged, so the next attempt asks for the same page.
                        if (seq == searchSeq) {
                            lv_field_control.onRefreshComplete();
                            isLoadMore = false;
                        }
                    }
                });
    }
    
    private void setResult(FieldControlledSearchEntry result) {
        // The result is applied only when checkActivityIsFinish() returns true; otherwise the
        // spinner and isLoadMore stay as they are.
        if (checkActivityIsFinish()) {
            if (result != null && result.result != null 
                    && result.result.list != null && result.result.list.size() > 0) {
                tv_search_no_content.setVisibility(View.GONE);
                List<FieldControlledSearchEntry.Entry> entries = result.result.list;
                // 是否还有更多数据
                if (entries.size() == pageSize) {
                    pageIndex ++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                // The list null check sends the very first result into the replace branch even if
                // it came from a load-more.
                if (isLoadMore && list != null) {//如果是加载更多，则追加数据
                    list.addAll(entries);
                    fieldControlledSearchAdapter.addBottom(entries, false);
                } else {
                    list = entries;
                    fieldControlledSearchAdapter.addBottom(entries, true);
                }
            } else {
                // An empty page during load-more keeps the rows already shown; only a fresh search
                // clears the adapter and shows the no-content text.
                if (!isLoadMore) {
                    fieldControlledSearchAdapter.clearList();
                    tv_search_no_content.setVisibility(View.VISIBLE);
                }
                hasMore = false;
            }
            lv_field_control.onRefreshComplete();
            isLoadMore = false;
        }
    }

    @Override
    public void fieldControlledSearchClick(FieldControlledSearchEntry.Entry bean) {
        if (bean != null) {
            // Tapping one's own entry sends no request and only shows a message.
            if (bean.id == UserManager.getInstance().getUserId()) {
                DMG.showNoamlToast(getString(R.string.st_hmm_text4358));
            } else {
                // admin 0 maps to remark "0" (set), and any other value maps to "1" (cancel); the
                // same id is passed twice.
                if(bean.admin == 0){// 不是理事,则设置
                    setAdminTask("0", String.valueOf(bean.id), String.valueOf(bean.id));
                }else{// 是理事，则取消
                    setAdminTask("1", String.valueOf(bean.id), String.valueOf(bean.id));
                }
            }
        }
    }
    
    
    /**
     * 设置或取消场控
     * @param remark as  0-置为理事。1-取消理事身份  
     * @param params 第一个为目标用户id
     */
    private void setAdminTask(final String remark, String aId, String... params){
        // Only params[0] is sent as the target user id; remark is final because the callback reads
        // it.
        UserUtilVolley.setAdmin(remark, UserManager.getInstance().getUserInfo().id, params[0], mContext,new VolleyRequest.IVolleyResListener<FieldControlledEntry>(){

            @Override
            public void onSuccess(FieldControlledEntry result) {
                if (result != null) {
                    // Retcodes -3 and -2 each pass their own string to T; 0 reloads the list and
                    // picks the text by remark; anything else, including a null result, uses a
                    // generic string.
                    switch (result.retcode) {
                    case -3:
                        T.showLong(mContext, getString(R.string.st_hmm_text4357));
                        break;
                    case -2:
                        T.showLong(mContext, getString(R.string.st_hmm_text4356));
                        break;
                    case 0:
                        // After a change the list is reloaded from page 0 with the current search
                        // text, so the entry's admin flag reflects the server.
                        pageIndex = 0;
                        loadData();
                        if("0".equals(remark)){
                            T.showLong(mContext, getString(R.string.st_hmm_text4323));
                        }else{
                            T.showLong(mContext, getString(R.string.st_hmm_text4324));
                        }
                        break;
                    default:
                        T.showShort(mContext, getString(R.string.st_hmm_text4083));
                        break;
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
