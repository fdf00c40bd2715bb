/*
 * Shows a bottom popup where the current user views their room admins and adds or removes them.
 * Two panes share the window. The admin list is filled by loadMyAdmins on show() and on returning
 * from search. The search pane's searchAdmins requests pages of pageSize users matching the typed
 * text. Replies go through the two setResult overloads, which do nothing once the window is
 * hidden; the search overload advances pageIndex and hasMore and appends or replaces rows
 * depending on isLoadMore. Tapping an entry calls setAdminTask, whose success reloads the pane the
 * tap came from, and searchSeq drops replies from superseded searches.
 */
package com.base.live.vertical;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.adapter.FieldControlledAdapter;
import com.telnozo.starfactory.user.adapter.FieldControlledSearchAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.user.ui.ActivityFieldControlled;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.List;

/**
 * 管理员
 *
 */
public class FieldControlledListCtrl extends PlayerCtrlPopWnd implements FieldControlledAdapter.OnFieldControlledClickListener,
        FieldControlledSearchAdapter.OnFieldControlledSearchClickListener {

    /**
     * Disabled once the admin list reaches ActivityFieldControlled.MAX_ADMIN entries; clicking it
     * switches to the search pane.
     */
    private Button btn_field_add = null;
    private LinearLayout ll_field_list;
    private LinearLayout ll_field_search;
    private EditText et_field_search;
    private PullToRefreshListView lv_field_search;

    /**
     * Next search page to request. It is reset to 0 for a new query, a refresh or a successful
     * admin change, and advanced only after a full page arrives.
     */
    private int pageIndex = 0;
    /**
     * A reply of exactly this many entries is taken to mean more pages may follow.
     */
    private int pageSize = 50;
    /**
     * True while a next-page request is pending; it blocks further scroll-triggered loads and
     * tells setResult to append.
     */
    private boolean isLoadMore = false;
    /**
     * Cleared when a search page comes back short or empty; reaching the end of the list loads
     * more only while it is true.
     */
    private boolean hasMore = true;
    /**
     * Bumped when a new query starts. Replies from requests sent under an older value are ignored.
     */
    private int searchSeq = 0;
    /**
     * Search rows collected across pages: a first page replaces it and later pages are appended.
     */
    private List<FieldControlledSearchEntry.Entry> list;

    private com.base.live.FieldControlledAdapter fieldControlledAdapter;
    private com.base.live.FieldControlledSearchAdapter fieldControlledSearchAdapter;
    /**
     * Context handed to both adapters.
     */
    private Context context;

    /**
     * Routes a click to fieldControlled with isSearch set, so success reloads the search pane
     * rather than the admin list.
     */
    private FieldControlledAdapter.OnFieldControlledClickListener onFieldControlledClickListener = new FieldControlledAdapter.OnFieldControlledClickListener() {
        @Override
        public void fieldControlledClick(FieldControlledEntry.Entry bean) {
            fieldControlled(bean, true);
        }
    };


    /**
     * Width is the shorter screen side; height comes from a dimension resource.
     */
    public FieldControlledListCtrl(View showParent, Context context) {
        super(showParent, R.layout.liveroom_field_list_vertical,
                R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_height_vertical)
        );
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0)); //点击外面可以消失
        setOutsideTouchable(true);
        setTouchable(true);
        View v = getContentView();
        initView(v);
        setFocusable(true);
    }

    private void initView(View v) {

        btn_field_add = (Button) v.findViewById(R.id.btn_field_add);
        btn_field_add.setEnabled(true);

        //我的管理员
        ListView lv_field = (ListView) v.findViewById(R.id.lv_field);
        fieldControlledAdapter = new com.base.live.FieldControlledAdapter(context, this, 0);
        lv_field.setAdapter(fieldControlledAdapter);
        btn_field_add.setOnClickListener(mOnClickListener);

        ll_field_list = (LinearLayout) v.findViewById(R.id.ll_field_list);
        ll_field_search = (LinearLayout) v.findViewById(R.id.ll_field_search);
        TextView tv_field_back = (TextView) v.findViewById(R.id.tv_field_back);
        tv_field_back.setOnClickListener(mOnClickListener);

        //管理员搜索
        et_field_search = (EditText) v.findViewById(R.id.et_field_search);
        ImageView iv_field_search_to = (ImageView) v.findViewById(R.id.iv_field_search_to);
        iv_field_search_to.setOnClickListener(mOnClickListener);

        lv_field_search = (PullToRefreshListView) v.findViewById(R.id.lv_field_search);
        fieldControlledSearchAdapter = new com.base.live.FieldControlledSearchAdapter(context, this, 0);
        lv_field_search.setAdapter(fieldControlledSearchAdapter);

        et_field_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean res = false;
                // && binds tighter than ||, so the test is the send action, or an Enter key event
                // when one is present. The null check matters because editor actions can arrive
                // without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // A new query bumps searchSeq so replies to earlier requests are dropped, and
                    // restarts at page 0 in replace mode.
                    searchSeq++;
                    isLoadMore = false;
                    pageIndex = 0;
                    searchAdmins();
                    res = true;
                }
                return res;
            }
        });

        // 滚动到底部监听
        lv_field_search.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // isLoadMore is set before the request so repeated end-of-list callbacks send no
                // duplicates; setResult or onError clears it.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true;
                    searchAdmins();
                }
            }
        });
        lv_field_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads from page 0 under the same searchSeq, so a pending reply
                // from the same query is still accepted.
                pageIndex = 0;
                searchAdmins();
            }
        });

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_field_add:
                    ll_field_list.setVisibility(View.GONE);
                    ll_field_search.setVisibility(View.VISIBLE);
                    break;
                // Returning from search reloads the admin list, which may have changed through the
                // search pane.
                case R.id.tv_field_back:
                    ll_field_list.setVisibility(View.VISIBLE);
                    ll_field_search.setVisibility(View.GONE);
                    loadMyAdmins();
                    break;
                // The search icon starts a new query in the same way as the Enter key.
                case R.id.iv_field_search_to:
                    searchSeq++;
                    isLoadMore = false;
                    pageIndex = 0;
                    searchAdmins();
                    break;
            }
        }
    };

    @Override
    public synchronized void show() {
        // super.show() comes first because loadMyAdmins does nothing unless isShowing() is already
        // true.
        super.show();
        loadMyAdmins();
    }

    private void loadMyAdmins() {
        if (isShowing()) {
            // Requests the logged-in user's admins; a failed request leaves the list as it was.
            UserUtilVolley.getAdmins(UserManager.getInstance().getUserInfo().id,
                    AppApplication.getInstance(),
                    new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {
                        @Override
                        public void onSuccess(FieldControlledEntry result) {
                            setResult(result);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void setResult(FieldControlledEntry result) {
        if (isShowing()) {
            // At MAX_ADMIN entries or more the add button is disabled. The list is passed with the
            // same true flag the search pane uses for a first page, and an empty or missing result
            // clears the list.
            if (result != null && result.result != null && result.result.size() > 0) {
                final List<FieldControlledEntry.Entry> entries = result.result;
                if (entries.size() >= ActivityFieldControlled.MAX_ADMIN) {
                    btn_field_add.setEnabled(false);
                } else {
                    btn_field_add.setEnabled(true);
                }
                fieldControlledAdapter.addBottom(entries, true);
            } else {
                fieldControlledAdapter.clearList();
            }
        }
    }

    /**
     * Click from an admin row: it removes that admin and then reloads the admin list.
     */
    @Override
    public void fieldControlledClick(FieldControlledEntry.Entry bean) {
        fieldControlled(bean, false);
    }

    /**
     * Remark 1 removes the admin, and isSearch picks which pane is reloaded after success.
     */
    private void fieldControlled(FieldControlledEntry.Entry bean, boolean isSearch) {

        if (bean != null) {
            // 取消管理员
            setAdminTask("1", String.valueOf(bean.id), isSearch, String.valueOf(bean.id));
        }
    }

    // 设置和取消管理员
    private void setAdminTask(final String remark, String aId, final boolean isSearch, String... params) {

        // The target user is read from the first varargs element. Retcode 0 reloads either the
        // search from page 0 or the admin list, then toasts according to the remark. Codes -2 and
        // -3 have their own messages, other codes and a null reply show a generic error, and
        // onError does nothing.
        UserUtilVolley.setAdmin(remark, UserManager.getInstance().getUserInfo().id,
                params[0], AppApplication.getInstance(),
                new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {

                    @Override
                    public void onSuccess(FieldControlledEntry result) {

                        if (result != null) {
                            switch (result.retcode) {
                                case 0:
                                    if (isSearch) {
                                        pageIndex = 0;
                                        searchAdmins();
                                    } else {
                                        loadMyAdmins();
                                    }
                                    if ("0".equals(remark)) {
                                        T.showLong(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4323));
                                    } else {
                                        T.showLong(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4324));
                                    }
                                    break;
                                case -2:
                                    T.showLong(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4356));
                                    break;
                                case -3:
                                    T.showLong(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4357));
                                    break;
                                default:
                                    T.showShort(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4083));
                                    break;
                            }
                        } else {
                            T.showShort(AppApplication.appContext, AppApplication.appContext.getString(R.string.st_hmm_text4083));
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }


    private void searchAdmins() {
        if (isShowing()) {
            String search = et_field_search.getText().toString();
            // Captures the sequence number in force when the request is sent, so the callbacks can
            // tell whether a newer query has started since.
            final int seq = searchSeq;

            UserUtilVolley.searchAdmins(UserManager.getInstance().getUserInfo().id,
                    search, pageIndex, pageSize,
                    AppApplication.getInstance(),
                    new VolleyRequest.IVolleyResListener<FieldControlledSearchEntry>() {
                        @Override
                        public void onSuccess(FieldControlledSearchEntry result) {
                            if (seq == searchSeq) {
                                setResult(result);
                            }
                        }

                        @Override
                        public void onError() {
                            // On failure the pull-to-refresh state ends and load-more is allowed
                            // again, but only for the current query.
                            if (seq == searchSeq) {
                                lv_field_search.onRefreshComplete();
                                isLoadMore = false;
                            }
                        }
                    });
        }
    }

    private void setResult(FieldControlledSearchEntry result) {
        if (isShowing()) {
            if (result != null && result.result != null && result.result.list != null && result.result.list.size() > 0) {
                List<FieldControlledSearchEntry.Entry> entries = result.result.list;
                // A full page means more may follow. With pageSize 50, a reply of 50 moves
                // pageIndex to the next page, while a reply of 30 sets hasMore false and leaves
                // pageIndex unchanged.
                if (entries.size() == pageSize) {
                    pageIndex++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                // Load-more appends to both list and adapter, and any other reply replaces them,
                // so a refresh or a new query starts over.
                if (isLoadMore && list != null) {
                    list.addAll(entries);
                    fieldControlledSearchAdapter.addBottom(entries, false);
                } else {
                    list = entries;
                    fieldControlledSearchAdapter.addBottom(entries, true);
                }
            } else {
                // An empty page during load-more keeps the rows already shown, while an empty
                // first page clears them.
                if (!isLoadMore) {
                    fieldControlledSearchAdapter.clearList();
                }
                hasMore = false;
            }
            // Runs for every accepted reply, so the pull-to-refresh state ends and load-more is
            // allowed again.
            lv_field_search.onRefreshComplete();
            isLoadMore = false;
        }
    }

    /**
     * Click from a search row. The viewer's own entry gets a toast; otherwise admin 0 adds the
     * user and any other value removes them, and success reloads the search from page 0.
     */
    @Override
    public void fieldControlledSearchClick(FieldControlledSearchEntry.Entry bean) {

        if (bean != null) {
            if (bean.id == UserManager.getInstance().getUserId()) {
                DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4358));
            } else {
                // 设置或取消管理员
                if (bean.admin == 0) {
                    setAdminTask("0", String.valueOf(bean.id), true, String.valueOf(bean.id));
                } else {
                    setAdminTask("1", String.valueOf(bean.id), true, String.valueOf(bean.id));
                }
            }
        }
    }

}
