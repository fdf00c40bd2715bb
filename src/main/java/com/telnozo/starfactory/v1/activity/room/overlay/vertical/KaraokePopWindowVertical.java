/*
 * Bottom pop-up for choosing karaoke accompaniment, with a my-songs tab, a recommended tab with
 * paged pull-to-refresh, and a search panel. Loading, paging, downloads and the three song lists
 * live in KaraokePopWindowBase; this class reacts to its finish callbacks by feeding one list into
 * a single KaraokeVertiAdapter. notifychangedCurrentList picks that list from the visible panel
 * and isMe, and does nothing while the window is hidden. Tapping a song either starts its download
 * or plays it, and download progress updates the matching entry's status and rate.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.vertical;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.IKaraokeListener;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.activity.room.adapter.KaraokeVertiAdapter;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeDonwloadModel;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.v1.activity.room.overlay.KaraokePopWindowBase;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import java.util.Iterator;
import java.util.List;

public class KaraokePopWindowVertical extends KaraokePopWindowBase implements View.OnClickListener {
    private PullToRefreshListView mRefreshListView;
    private KaraokeVertiAdapter karaokeHoriAdapter;
    private RadioGroup rg_groups;
    private LinearLayout ll_karaoke_list, ll_karaoke_search;
    private EditText et_karaoke_search;
    private ImageButton ib_karaoke_search;

    private Context mContext;
    /**
     * True when the my-songs tab is selected, which is the default; false for the recommended tab.
     * Only consulted while the list panel, not the search panel, is visible.
     */
    private boolean isMe = true;
    private RadioButton tv_karaoke_my;

    public KaraokePopWindowVertical(View showParent, Context context, IPlaySongListener iPlaySongListener) {
        // Width is the shorter screen side and height is the full screen height.
        super(showParent, R.layout.layout_pop_room_karaoke_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Math.min(showParent.getContext().getResources().getDisplayMetrics().heightPixels,
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels),
                showParent.getContext().getResources().getDisplayMetrics().heightPixels);
        this.mContext = context;
        this.iPlaySongListener = iPlaySongListener;
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        initViews();

    }

    private void initViews() {
        View view = getContentView();
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_karaoke_list);
        // Both pull directions start enabled; notifychangedCurrentList later sets the mode for
        // whichever list is shown.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新事件回调
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts the recommended list over from page 0 with isLoadMore cleared.
                pageIndex = 0;
                isLoadMore = false;
                loadRecommenMusic();
            }

            // 上拉加载更多事件回调
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When hasMore is false no request is made, so no finish callback will close the
                // refresh indicator and it has to be closed here.
                if (hasMore) {
                    isLoadMore = true;
                    loadRecommenMusic();
                } else {
                    DMG.showNoamlToast("没有更多伴奏了");
                    // Closes the indicator 200 ms later through a Handler bound to the current
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshListView.onRefreshComplete();
                        }
                    }, 200);
                }
            }
        });


        // The adapter is created with whatever myMusicModels holds at this point;
        // notifychangedCurrentList swaps its data later through setData.
        karaokeHoriAdapter = new KaraokeVertiAdapter(mContext, iKaraokeListener, myMusicModels);
        mRefreshListView.setAdapter(karaokeHoriAdapter);

        ll_karaoke_list = (LinearLayout) view.findViewById(R.id.ll_karaoke_list);
        ll_karaoke_search = (LinearLayout) view.findViewById(R.id.ll_karaoke_search);

        ImageView iv_karaoke_search = (ImageView) view.findViewById(R.id.iv_karaoke_search);
        iv_karaoke_search.setOnClickListener(this);

        ImageView iv_karaoke_back = (ImageView) view.findViewById(R.id.iv_karaoke_back);
        iv_karaoke_back.setOnClickListener(this);


        et_karaoke_search = (EditText) view.findViewById(R.id.et_karaoke_search);

        ib_karaoke_search = (ImageButton) view.findViewById(R.id.ib_karaoke_search);
        ib_karaoke_search.setOnClickListener(this);

        rg_groups = (RadioGroup) view.findViewById(R.id.rg_groups);
        rg_groups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id is ignored.
                switch (checkedId) {
                    case R.id.tv_karaoke_my:
                        isMe = true;
                        notifychangedCurrentList();
                        break;
                    case R.id.tv_karaoke_recommend:
                        isMe = false;
                        notifychangedCurrentList();
                        break;
                }
            }
        });

        tv_karaoke_my = (RadioButton) view.findViewById(R.id.tv_karaoke_my);

        // Clicking this overlay area closes the window; the isShowing check skips dismiss when the
        // window is already hidden.
        LinearLayout ll_invisiable_overlay = (LinearLayout) view.findViewById(R.id.ll_invisiable_overlay);
        ll_invisiable_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KaraokePopWindowVertical.this.isShowing())
                    KaraokePopWindowVertical.this.dismiss();
            }
        });

    }


    // 显示窗口
    @Override
    public synchronized void show() {
        // super.show runs first so isShowing is true when the load callbacks call
        // notifychangedCurrentList, which is a no-op otherwise. Each list is fetched only while
        // still null, so reopening the window reuses lists already loaded.
        super.show();
        if (myMusicModels == null) {
            loadMyMusic();
        }

        if (recommedModels == null) {
            loadRecommenMusic();
        }
    }

    @Override
    protected void onLoadMyMusicFinish(List<KaraokeModel.Entry> karaokeModels) {
        // Replaces the cached list, redraws, closes any pull indicator and refreshes the tab
        // count, which shows 0 when the result is null.
        this.myMusicModels = karaokeModels;
        notifychangedCurrentList();
        mRefreshListView.onRefreshComplete();
        updateMySongLable(myMusicModels == null ? "0" : String.valueOf(myMusicModels.size()));
    }

    @Override
    protected void onLoadRecommendMusicFinish(List<KaraokeModel.Entry> karaokeModels) {
        // Stores the result through the base class's updateRecommendSongsStatu, then redraws and
        // closes the pull indicator.
        updateRecommendSongsStatu(karaokeModels);
        notifychangedCurrentList();
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onLoadSearchMusiFinish(List<KaraokeModel.Entry> karaokeModels) {
        updateSearchSongsStatu(karaokeModels);
        notifychangedCurrentList();
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onLoadDownloadSongUrl(KaraokeDonwloadModel.Entry karaokeDonwloadModel, KaraokeModel.Entry needDowdloadEntry) {
        // A null download model fetches nothing. Otherwise two downloads start: the audio file to
        // localSongUri and the lyrics file to locallyricsUri.
        if (karaokeDonwloadModel != null) {
            startDonwload(needDowdloadEntry.songName, "", karaokeDonwloadModel.s_url, needDowdloadEntry.localSongUri);
            startDonwload(needDowdloadEntry.songName, "", karaokeDonwloadModel.s_lrc, needDowdloadEntry.locallyricsUri);
        }
    }


    @Override
    protected void updateDownloadSongView(String localUrl, String rate) {
        StarLog.d("updateDownloadSongView:" + rate);
        KaraokeModel.Entry e = null;
        if (recommedModels != null && recommedModels.size() > 0) {
            Iterator iterator = recommedModels.iterator();
            while (iterator.hasNext()) {
                e = (KaraokeModel.Entry) iterator.next();
                StarLog.d("localUrl:" + localUrl);
                if (localUrl.equalsIgnoreCase("file://" + e.localSongUri)) {
                    // Rate "100" marks the entry downloaded (status 1, which plays on tap); any
                    // other rate, such as "42", marks it as downloading (status 2).
                    if ("100".equals(rate)) {
                        e.status = 1;
                    } else {
                        e.status = 2;
                    }
                    e.rate = rate;
                    notifychangedCurrentList();
                    break;
                }
            }
        }

        // The search results are scanned separately, so an entry found there is updated even if
        // the recommended list had no match.
        if (searchModels != null && searchModels.size() >= 0) {
            Iterator iterator = searchModels.iterator();
            while (iterator.hasNext()) {
                e = (KaraokeModel.Entry) iterator.next();
                StarLog.d("localUrl:" + localUrl);
                if (localUrl.equalsIgnoreCase("file://" + e.localSongUri)) {
                    if ("100".equals(rate)) {
                        e.status = 1;
                    } else {
                        e.status = 2;
                    }
                    e.rate = rate;
                    notifychangedCurrentList();
                    break;
                }
            }
        }
    }

    @Override
    protected void updateMySongLable(String size) {
        // The count is taken from myMusicModels rather than the size argument, falling back to "0"
        // when the list is null.
        tv_karaoke_my.setText(String.format(mContext.getString(R.string.st_hmm_text4405),
                myMusicModels != null ? myMusicModels.size() : "0"));
    }

    @Override
    protected void notifychangedCurrentList() {
        // While the window is hidden this does nothing, so the adapter keeps its old data until a
        // refresh after show.
        if (this.isShowing()) {
            if (ll_karaoke_list.getVisibility() == View.VISIBLE) {
                // On the list panel, my songs are shown with pulling disabled, and recommended
                // songs with both pull directions for refresh and paging.
                if (isMe) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    karaokeHoriAdapter.setData(myMusicModels);

                } else {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    karaokeHoriAdapter.setData(recommedModels);

                }
            } else {
                // The search panel shows searchModels with pulling disabled.
                mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                karaokeHoriAdapter.setData(searchModels);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_karaoke_search:
                // The search icon and the back arrow both toggle between the list panel and the
                // search panel; back also hides the keyboard.
                checkContentStatu();

                break;
            case R.id.iv_karaoke_back:
                checkContentStatu();
                AppUtils.hideSoftKeyboard(mContext, et_karaoke_search);
                break;
            case R.id.ib_karaoke_search:
                String keyword = et_karaoke_search.getText().toString().trim();
                // An empty or whitespace-only keyword shows a toast and returns before searching,
                // leaving the keyboard open.
                if ("".equals(keyword)) {
                    DMG.showNoamlToast(mContext.getString(R.string.st_hmm_text4409));
                    return;
                }
                searchMusic(keyword);
                AppUtils.hideSoftKeyboard(mContext, et_karaoke_search);
                break;
        }
    }

    /**
     * Swaps which of the two panels is visible and then redraws, so the adapter moves between
     * searchModels and the selected tab's list.
     */
    private void checkContentStatu() {
        if (ll_karaoke_list.getVisibility() == View.VISIBLE) {
            ll_karaoke_list.setVisibility(View.GONE);
            ll_karaoke_search.setVisibility(View.VISIBLE);
        } else {
            ll_karaoke_list.setVisibility(View.VISIBLE);
            ll_karaoke_search.setVisibility(View.GONE);
        }
        notifychangedCurrentList();
    }

    private IKaraokeListener iKaraokeListener = new IKaraokeListener() {
        @Override
        public void karaokeItemClick(final KaraokeModel.Entry entry) {
            // Status 0 means not downloaded, so the entry is queued and its download URLs are
            // requested. Status 1 means downloaded, so it is played and the window closes. Other
            // statuses, such as 2 while downloading, do nothing.
            switch (entry.status) {
                case 0:
                    addNeedDownloadSong(entry);
                    getSongDownload(entry);
                    break;
                case 1:
                    if (iPlaySongListener != null) {
                        iPlaySongListener.playSong(entry);
                    }
                    dismiss();
                    break;
            }
        }

        @Override
        public void longClick(final KaraokeModel.Entry entry) {
            // Deletion is offered only while isMe is true and only for downloaded entries (status
            // 1). The left dialog button removes the entry through the base class; the right
            // button does nothing.
            if (isMe) {
                switch (entry.status) {
                    case 1:
                        DialogUtils.showTipDialogNoTitle(mContext,
                                "确定删除" + entry.songName + "？", "确定", "取消", new TipDialog.OnDialogBtnClickListener() {
                                    @Override
                                    public void onLeftBtnClicked(TipDialog paramTipDialog) {
                                        updateDeleteSongsStatu(entry);
                                    }

                                    @Override
                                    public void onRightBtnClicked(TipDialog paramTipDialog) {

                                    }
                                });
                        break;
                }
            }
        }
    };


}
