/*
 * Shows paged user search results in a pull-to-refresh list and lets the user follow a listed
 * user. setKeyWords resets to page 0 and calls loadSearchEntryTask, which requests pageSize rows
 * for the current keyword. Every request takes a fresh serial, and responses that are not from the
 * latest request are dropped, so older searches cannot overwrite newer ones. Pull-to-refresh
 * reloads page 0, and reaching the last row loads the next page while hasMore holds; clear() ends
 * the refresh indicator and the load-more state. Counts are reported as type 0, follow results are
 * broadcast through EventBus, and a "e_message_refresh_focus_status" event reloads from page 0.
 */
package com.telnozo.starfactory.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.model.SearchUserModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.ISearchNumberListener;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchUser extends FragmentBase implements SearchContentAdapter.OnSearchAttentionClickListener{
    private final static String TAG = FragmentSearchUser.class.getSimpleName();
    private View v;
    private PullToRefreshListView mPullRefreshListView;
    private List<SearchUserModel.Entry> showEntries;
    private SearchContentAdapter searchContentAdapter;
    /**
     * The next page to request. It advances only when a full page arrives and goes back to 0 on
     * every fresh search.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * True while a next-page request is in flight. It decides whether results are appended or
     * replace the list, and blocks further load-more calls until clear() resets it.
     */
    private boolean isLoadMore = false;
    private boolean hasMore = true;
    private boolean isVisiable = false;
    /**
     * Grows by one for each request so that responses can be matched to the latest one.
     */
    private int requestSerial = 0;
    private TextView tv_search_no_content;
    private ProgressHUD progressHUD;
   private String keyWords;
    private ISearchNumberListener iSearchNumberListener;

    /**
     * The listener lives only in a field, not in the arguments. A fragment recreated by the system
     * takes its activity as the listener in onCreate.
     */
    public static FragmentSearchUser newInstance(ISearchNumberListener iSearchNumberListener){
        FragmentSearchUser fragmentSearchUser = new FragmentSearchUser();
        fragmentSearchUser.iSearchNumberListener = iSearchNumberListener;
        return fragmentSearchUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (iSearchNumberListener == null && getActivity() instanceof ISearchNumberListener) {
            iSearchNumberListener = (ISearchNumberListener) getActivity();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The view is inflated once and reused on later onCreateView calls, so the list, the
        // adapter and the loaded rows survive page recreation.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_search_user, container, false);
            initTitle(v);
            initViews(v);
        }

        // The reused view can still be attached to its previous container. It has to be detached
        // first, because adding a child that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initTitle(View v) {
    }

    private void initViews(View v) {
        tv_search_no_content = (TextView) v.findViewById(R.id.tv_search_no_content);
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listview);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh restarts at page 0. isLoadMore is reset, so the results
                // replace the list.
                pageIndex = 0;
                isLoadMore = false;
                loadSearchEntryTask(keyWords);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests the next page only if the last page was full and no next-page request
                // is already running.
                if (hasMore && !isLoadMore) {
                    isLoadMore = true;
                    loadSearchEntryTask(keyWords);
                }
            }
        });

        // The adapter is given the same list object that later results are copied into.
        showEntries = new ArrayList<SearchUserModel.Entry>();
        searchContentAdapter = new SearchContentAdapter(mContext,showEntries,this);
        mPullRefreshListView.setAdapter(searchContentAdapter);
    }

    private void loadSearchEntryTask(final String keyWords) {

        // An empty keyword sends no request. It only stops the refresh indicator, and only once
        // views exist, because setKeyWords can run before onCreateView.
        if(!TextUtils.isEmpty(keyWords)) {
            // If two searches run back to back they get serials 1 and 2. When response 1 arrives
            // after 2, it fails serial == requestSerial and is ignored.
            final int serial = ++requestSerial;
            UserUtilVolley.searchUser(keyWords, pageIndex, pageSize, UserManager.getInstance().getUserId(), mContext,
                    new VolleyRequest.IVolleyResListener<SearchUserModel>() {
                        @Override
                        public void onSuccess(SearchUserModel result) {
                            // Results are applied only if checkActivityIsFinish() passes and this
                            // is still the newest request.
                            if (checkActivityIsFinish() && serial == requestSerial) {
                                if (result != null && result.result != null && result.result.list != null && result.result.list.size() > 0) {
                                    final List<SearchUserModel.Entry> list = result.result.list;
                                    if(iSearchNumberListener!=null) {
                                        iSearchNumberListener.searchNumber(0,result.result.totalCount);
                                    }
                                    //有结果
                                    tv_search_no_content.setVisibility(View.GONE);
                                    // A full page means more rows may follow: 20 rows move
                                    // pageIndex from 0 to 1, while 7 rows set hasMore false. If
                                    // the total is an exact multiple of 20, the extra request
                                    // returns nothing and ends up in the empty branch with the
                                    // list kept.
                                    if (list.size() == pageSize) {
                                        pageIndex++;
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    // A load-more appends the page, and a fresh search or refresh
                                    // replaces the whole list.
                                    if (isLoadMore) {
                                        showEntries.addAll(list);
                                    } else {
                                        showEntries.clear();
                                        showEntries.addAll(list);
                                    }

                                    searchContentAdapter.setKeywords(keyWords);
                                    searchContentAdapter.setData(showEntries);
                                } else {
                                    //没有结果
                                    if (!isLoadMore) {
                                        tv_search_no_content.setVisibility(View.VISIBLE);
                                        searchContentAdapter.setData(null);
                                        if(iSearchNumberListener!=null) {
                                            iSearchNumberListener.searchNumber(0,0);
                                        }
                                    }
                                    hasMore = false;
                                }
                                // Runs after both outcomes, so the spinner always stops and
                                // load-more is allowed again.
                                clear();
                            }
                        }

                        @Override
                        public void onError() {
                            //请求失败
                            if (serial != requestSerial) {
                                return;
                            }
                            tv_search_no_content.setVisibility(View.VISIBLE);
                            searchContentAdapter.setData(null);
                            clear();
                            if(iSearchNumberListener!=null) {
                                iSearchNumberListener.searchNumber(0, 0);
                            }
                        }
                    });
        } else if (mPullRefreshListView != null) {
            clear();
        }
    }
    /**
     * Stops the pull-to-refresh indicator and resets isLoadMore, which lets the last-item listener
     * request again.
     */
    private void clear(){
        mPullRefreshListView.onRefreshComplete();
        isLoadMore = false;
    }

    private void loadData(){
        pageIndex = 0;
        isLoadMore = false;
        loadSearchEntryTask(keyWords);
    }

    /**
     * Entry point used by the activity's pager adapter whenever a new search is started.
     */
    public void setKeyWords(String keyWords){
        this.keyWords = keyWords;
        loadData();
    }

    @Override
    public void attentionClick(final SearchUserModel.Entry bean) {
        // Only relation values 0 and 1 send a request, always with remark "0". Any other value
        // makes the tap do nothing.
        if (bean.relation == 0
                || bean.relation == 1) {
            attentionTask("0",String.valueOf(bean.id), bean);
        }

    }

    private void attentionTask(final String remark , final String  byUserId, final SearchUserModel.Entry bean) {

        // The progress dialog is dismissed in both callbacks, but only while the activity is still
        // alive and not finishing.
        progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        UserUtilVolley.focus(remark, String.valueOf(UserManager.getInstance().getUserId()), byUserId, mContext,  new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
            @Override
            public void onSuccess(ModifyPwdModel modifyPwdModel) {
                if (getActivity() != null && !getActivity().isFinishing()) {

                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    if (modifyPwdModel != null) {
                        // retcode 0 is success: remark "0" sets relation to 2 and any other remark
                        // sets it to 0, each posting an event with the userid. Codes -1 and -2
                        // show their own messages, other codes show nothing, and a null response
                        // shows a generic message.
                        if (modifyPwdModel.retcode == 0) {
                            if ("0".equals(remark)) {
                                T.showLong(mContext,getString(R.string.st_hmm_text4073));
                                //关注
                                Intent intent = new Intent();
                                intent.putExtra("userid", byUserId);
                                EventBus.getDefault().post(new EventAction(intent,"e_message_im_attension_success"));
                                bean.relation = 2;
                            } else {
                                T.showLong(mContext,getString(R.string.st_hmm_text4081));
                                //取消关注
                                Intent intent = new Intent();
                                intent.putExtra("userid", byUserId);
                                EventBus.getDefault().post(new EventAction(intent,"e_message_im_cancel_attension_success"));
                                bean.relation = 0;
                            }
                            // Redraws the rows so the changed relation of this entry is shown.
                            searchContentAdapter.notifyDataSetChanged();
                        } else if (modifyPwdModel.retcode == -1) {
                            T.showLong(mContext,getString(R.string.st_hmm_text4075));
                        } else if (modifyPwdModel.retcode == -2) {
                            T.showLong(mContext, getString(R.string.st_hmm_text4076));
                        }
                    } else {
                        T.showShort(mContext,getString(R.string.st_hmm_text4083));
                    }
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                }
            }
        });

    }


    /**
     * EventBus calls this on the main thread for each posted EventAction, between registration in
     * onCreate and unregistration in onDestroy. The matching tag, compared without case, reloads
     * the list from page 0.
     */
    public void onEventMainThread(EventAction actiontag) {
        if ("e_message_refresh_focus_status".equalsIgnoreCase(actiontag.getMessageTag())) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                pageIndex = 0;
                loadData();
            }
        }
    }
}
