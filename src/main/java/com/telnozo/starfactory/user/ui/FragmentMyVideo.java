/*
 * Shows the current user's videos in a paged list, lets the user select and delete them, and
 * reports edit-mode labels to an outside listener. Every load goes through loadShowEntryTask,
 * which captures the current generation and load-more flag when it sends the request. refreshData
 * resets paging and bumps the generation, so replies from older requests are dropped. Scrolling to
 * the end while idle asks for the next page while the list is short of the total. Deletion sends
 * the selected entries' utc values joined by commas and, on success, reloads from page zero.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.MyVideoAdapter;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.ProgressHUD;
import com.telnozo.starfactory.view.pinnerdheaderview.PinnedHeaderListView;

import java.util.List;

public class FragmentMyVideo extends FragmentBase implements
        RigthButtonClickListener, MyVideoAdapter.RigthButtonListenr, AbsListView.OnScrollListener {
    private View rootView;
    /**
     * Sent as the page to fetch and incremented after each non-empty reply, so it equals the
     * number of pages loaded; paging on scroll needs it to be at least 1.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Set true only by onScrollStateChanged while a next-page request is pending, which blocks a
     * second one; any reply of the current generation clears it.
     */
    private boolean isLoadMore = false;
    /**
     * Bumped on every refresh; callbacks compare it with the value captured at send time, so a
     * reply from before a refresh cannot append to or replace the new list.
     */
    private int loadGeneration;


    private LinearLayout ll_personal_video_null, ll_video_edit;
    private TextView tv_video_delete, tv_video_selectall;
    private PinnedHeaderListView ph_video;
    private MyVideoAdapter myVideoAdapter;
    /**
     * Receives the right-button labels; when null, refeshStatus and setRigthButtonValue skip all
     * label updates.
     */
    private MyVideoAdapter.RigthButtonListenr rigthButtonListenr;

    /**
     * On a first-page reply this is the reply's own list; later pages are appended to it and it is
     * handed back to the adapter.
     */
    private List<ShowModelBCS.Model.Entry> showEntries;
    /**
     * Server-reported total, compared with showEntries.size() to decide when paging stops.
     */
    private int totalCount;

    private ProgressHUD progressHUD;
    private SwipeRefreshLayout sr_video_refresh;

    public static FragmentMyVideo newInstance(MyVideoAdapter.RigthButtonListenr rigthButtonListenr) {
        FragmentMyVideo fragment = new FragmentMyVideo();
        fragment.rigthButtonListenr = rigthButtonListenr;
        return fragment;
    }

    /**
     * @return the rightButtonClickListener
     */
    public RigthButtonClickListener getRigthButtonClickListener() {
        // The fragment itself implements RigthButtonClickListener, so it returns itself.
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and the first page requested only once; later calls reuse the same
        // view and its loaded data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_user_my_video, container,
                    false);
            initViews(rootView);
            initData();
        }
        // A View can have only one parent, so the reused view is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
        loadShowEntryTask();
    }

    private void refreshData() {
        if (checkActivityIsFinish()) {
            // Paging and the generation are reset before the request is sent, so the request asks
            // for page 0 and any pending older reply is ignored; edit mode is also left because
            // the list is about to be replaced.
            pageIndex = 0;
            loadGeneration++;
            isLoadMore = false;
            refeshStatus();
            loadShowEntryTask();
        }
    }

    private void initViews(View rootView) {
        ll_video_edit = (LinearLayout) rootView.findViewById(R.id.ll_video_edit);
        tv_video_selectall = (TextView) rootView.findViewById(R.id.tv_video_selectall);
        tv_video_selectall.setOnClickListener(clickListener);
        tv_video_delete = (TextView) rootView.findViewById(R.id.tv_video_delete);
        tv_video_delete.setOnClickListener(clickListener);

        ll_personal_video_null = (LinearLayout) rootView
                .findViewById(R.id.ll_personal_video_null);
        ph_video = (PinnedHeaderListView) rootView.findViewById(R.id.ph_video);
        // The adapter starts with no data and reports selection changes back to this fragment.
        myVideoAdapter = new MyVideoAdapter(getActivity(), null, this);
        ph_video.setAdapter(myVideoAdapter);
        ph_video.setOnScrollListener(this);

        sr_video_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_video_refresh);
        sr_video_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        sr_video_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshData runs 2000 ms after the pull gesture, and the spinner stays until a
                // reply of that load arrives.
                sr_video_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 2000);
            }
        });
    }

    private void loadShowEntryTask() {
        // Captured at send time so the callback acts on this request's state, even if a refresh or
        // another page request changes the fields meanwhile.
        final int generation = loadGeneration;
        final boolean loadMore = isLoadMore;
        UserUtilVolley.getShowNestList(UserManager.getInstance().getUserInfo().id, pageIndex, pageSize, mContext, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {
            @Override
            public void onSuccess(ShowModelBCS showModel) {
                if (checkActivityIsFinish() && generation == loadGeneration) {

                    // Only a non-empty list counts as data; a successful but empty reply takes the
                    // else branch.
                    if (showModel != null && showModel.retcode == 0
                            && showModel.result != null && showModel.result.list != null
                            && showModel.result.list.size() > 0) {
                        ll_personal_video_null.setVisibility(View.GONE);
                        totalCount = showModel.result.totalCount;
                        List<ShowModelBCS.Model.Entry> moEntries = showModel.result.list;
                        // Example: after the first page pageIndex is 1; a load-more reply of 20
                        // entries makes the list 40 long and pageIndex 2.
                        if (loadMore) {
                            pageIndex++;
                            showEntries.addAll(moEntries);
                            myVideoAdapter.setData(showEntries);
                        } else {
                            showEntries = moEntries;
                            myVideoAdapter.setData(showEntries);
                            pageIndex++;
                        }
                    } else {
                        // An empty next page keeps the current list; only an empty first page
                        // clears the adapter, hides the edit bar and shows the empty view.
                        if (!loadMore) {
                            ll_video_edit.setVisibility(View.GONE);
                            ll_personal_video_null.setVisibility(View.VISIBLE);
                            myVideoAdapter.setData(null);
                        }
                    }
                    isLoadMore = false;
                    sr_video_refresh.setRefreshing(false);
                }
            }

            @Override
            public void onError() {
                // A stale error is ignored so it cannot clear isLoadMore or the spinner for a
                // newer request.
                if (generation != loadGeneration)
                    return;
                isLoadMore = false;
                sr_video_refresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void rightClick() {
        if (myVideoAdapter != null) {
            if (myVideoAdapter.isEdit()) {
                myVideoAdapter.setNoSelectList();
                refeshStatus();
            } else {
                int count = myVideoAdapter.getCount();
                if (count > 0) {
                    myVideoAdapter.setEdit(true);
                    tv_video_selectall.setText(R.string.st_hmm_text4283);
                    ll_video_edit.setVisibility(View.VISIBLE);
                    if (rigthButtonListenr != null) {
                        rigthButtonListenr.setRigthButtonValue(getString(R.string.st_hmm_text4282));
                    }
                } else {
                    T
                            .show(mContext, "暂时没有可以编辑的视频");
                }
            }
        }
    }

    /**
     * Full exit from edit mode. The label resets run only when a listener is set, but the adapter
     * always leaves edit mode and the edit bar is always hidden.
     */
    private void refeshStatus() {
        myVideoAdapter.setSelectCount(0);
        myVideoAdapter.setEdit(false);
        if (rigthButtonListenr != null) {
            rigthButtonListenr.setRigthButtonValue(getString(R.string.st_hmm_text4267));
            tv_video_delete.setText(getString(R.string.st_hmm_text4268));
            tv_video_delete.setTextColor(mContext.getResources().getColor(
                    R.color.c_text_input1));
        }
        ll_video_edit.setVisibility(View.GONE);
    }

    private void showAlert() {
        // Only the right button goes on to delete; the left one just closes the dialog.
        DialogUtils.showTipDialogNoTitle(
                getActivity(),
                getString(R.string.st_hmm_text4270),
                getString(R.string.st_hmm_text4259),
                getString(R.string.st_confirm),
                new TipDialog.OnDialogBtnClickListener() {

                    @Override
                    public void onRightBtnClicked(
                            TipDialog paramTipDialog) {
                        deleteVideoTask();
                    }

                    @Override
                    public void onLeftBtnClicked(
                            TipDialog paramTipDialog) {
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_video_selectall:
                    // The select-all label itself holds the toggle state: if it shows
                    // st_hmm_text4283 everything gets selected, otherwise everything is cleared.
                    String tvContents = tv_video_selectall.getText().toString();
                    if (getString(R.string.st_hmm_text4283).equals(tvContents)) {
                        tv_video_selectall.setText(R.string.st_hmm_text4284);
                        myVideoAdapter.setSelectList();
                        myVideoAdapter.notifyDataSetChanged();
                        // The count is passed as a string and setRigthButtonValue parses it back.
                        setRigthButtonValue(myVideoAdapter.getSelectCount() + "");
                    } else {
                        tv_video_selectall.setText(R.string.st_hmm_text4283);
                        myVideoAdapter.setNoSelectList();
                        myVideoAdapter.notifyDataSetChanged();
                        setRigthButtonValue(myVideoAdapter.getSelectCount() + "");
                    }
                    break;
                case R.id.tv_video_delete:
                    delete();
                    break;
                default:
                    break;
            }

        }

        private void delete() {
            // Deleting with nothing selected only shows a hint and never opens the dialog.
            if (myVideoAdapter.getSelectCount() <= 0) {
                T.show(mContext, "请选择需要删除的视频");
            } else {
                showAlert();
            }
        }
    };


    @Override
    public void setRigthButtonValue(String val) {
        // Like refeshStatus, the delete label changes only while a listener is set.
        if (rigthButtonListenr != null) {
            // val must be a decimal integer; here it always comes from getSelectCount() + "".
            // Example: "3" puts 3 into the st_hmm_text4269 text in pink, while "0" restores the
            // plain label.
            int count = Integer.parseInt(val);
            if (count > 0) {
                tv_video_delete.setText(String.format(
                        getString(R.string.st_hmm_text4269), val));
                tv_video_delete.setTextColor(mContext.getResources().getColor(
                        R.color.btn_pink_bg));
            } else {
                tv_video_delete.setText(getString(R.string.st_hmm_text4268));
                tv_video_delete.setTextColor(mContext.getResources().getColor(
                        R.color.c_text_input1));
            }
        }

    }

    /**
     * delete the selected videos
     */
    private void deleteVideoTask() {
        // The progress overlay is shown before the request is built and is dismissed in both
        // callbacks.
        progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        String result = "";
        if (myVideoAdapter != null && UserManager.getInstance().getUserInfo() != null) {

            List<ShowModelBCS.Model.Entry> selectList = myVideoAdapter.getSelectVideo();
            // Each utc is followed by a comma, and the last comma is cut off below: values a and b
            // give "a,b". With no selection the parameter stays empty.
            for (ShowModelBCS.Model.Entry bean : selectList) {
                result += bean.utc + ",";
            }
        }
        String param = "";
        if (!TextUtils.isEmpty(result)) {
            param = result.substring(0, result.length() - 1);
        }
        UserUtilVolley.deleteMyVideo(UserManager.getInstance().getUserInfo().id, param, mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
            @Override
            public void onSuccess(BaseResultSZ baseResultSZ) {
                // A retcode of 0 shows success and reloads from page 0, which also leaves edit
                // mode; any other code or a null reply shows the failure text and keeps the
                // selection.
                if (checkActivityIsFinish()) {
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }
                    if (baseResultSZ != null) {
                        if (baseResultSZ.retcode == 0) {
                            T.show(mContext,
                                    getString(R.string.st_hmm_text4271));
                            refreshData();
                        } else {
                            T.show(mContext,
                                    getString(R.string.st_hmm_text4272));
                        }
                    } else {
                        T.show(mContext,
                                getString(R.string.st_hmm_text4272));
                    }
                }
            }

            @Override
            public void onError() {
                // An error only dismisses the overlay, with no message and no reload, so edit mode
                // and the selection remain.
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }
        });

    }

    @Override
    public void refreshStatus() {
        if (myVideoAdapter != null && myVideoAdapter.isEdit()) {
            myVideoAdapter.setSelectCount(0);
            myVideoAdapter.setEdit(false);
            tv_video_delete.setText(getString(R.string.st_hmm_text4268));
            tv_video_delete.setTextColor(mContext.getResources().getColor(
                    R.color.c_text_input1));
            ll_video_edit.setVisibility(View.GONE);
        }

    }

    /**
     * Paging is driven only by scroll-state changes, so this is left empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example with pageSize 20 and totalCount 45: 20 entries load page 1, 40 load page 2, and
        // at 45 the size check stops paging. A first page shorter than pageSize never pages.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (view.getLastVisiblePosition() == view.getCount() - 1)
                && pageIndex >= 1) {
            if (!isLoadMore && showEntries != null
                    && showEntries.size() >= pageSize) {
                if (showEntries.size() < totalCount) {
                    isLoadMore = true;
                    loadShowEntryTask();
                }
            }
        }
    }
}
