/*
 * Shows a karaoke song picker in a popup at the right edge of the room. It is built on
 * KaraokePopWindowBase, which holds the three song lists (mine, recommended, search), the paging
 * state and the loading and download calls. This class supplies the views and the callbacks that
 * run when loads finish. One pull-to-refresh list and one adapter show whichever list fits the
 * current state, and notifychangedCurrentList picks that list after every data change, tab change
 * or panel change. Tapping a song either starts its download, plays it and closes the popup, or
 * does nothing, depending on its status field. Download progress moves that field.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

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
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.activity.room.adapter.KaraokeHoriAdapter;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeDonwloadModel;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.v1.activity.room.overlay.KaraokePopWindowBase;
import com.telnozo.starfactory.v1.callback.IPlaySongListener;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import java.util.Iterator;
import java.util.List;

public class KaraokePopWindowHorizontal extends KaraokePopWindowBase implements View.OnClickListener {
    private PullToRefreshListView mRefreshListView;
    private EditText et_karaoke_search;
    private ImageButton ib_karaoke_search;
    private KaraokeHoriAdapter karaokeHoriAdapter;

    private Context mContext;
    private LinearLayout ll_karaoke_list, ll_karaoke_search;
    private RadioGroup rg_groups;
    private RadioButton tv_karaoke_my;

    /**
     * True while the "my songs" tab is picked. It is read by notifychangedCurrentList and by the
     * long-press handler.
     */
    private boolean isMe = true;


    public KaraokePopWindowHorizontal(View showView, Context context, IPlaySongListener playSongListener) {
        super(showView, R.layout.layout_pop_room_karaoke_hori,
                R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showView.getResources().getDimensionPixelSize(R.dimen.liveroom_camera_list_width),
                Math.min(showView.getResources().getDisplayMetrics().heightPixels, showView.getResources().getDisplayMetrics().widthPixels));
        this.mContext = context;
        this.iPlaySongListener = playSongListener;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        // initViews runs after mContext is stored, because the adapter is built with it.
        initViews();
    }

    private void initViews() {
        View view = getContentView();
        mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_karaoke_list);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down resets paging to the first page and replaces the recommended list
                // instead of adding to it. Only the recommended list can be pulled, because
                // notifychangedCurrentList turns pulling off for the other lists.
                KaraokePopWindowHorizontal.this.pageIndex = 0;
                KaraokePopWindowHorizontal.this.isLoadMore = false;
                KaraokePopWindowHorizontal.this.loadRecommenMusic();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When hasMore is false, no request is made. The pull is ended on a 200 ms delay
                // rather than at once, so the footer resets after this callback returns.
                if(hasMore) {
                    KaraokePopWindowHorizontal.this.isLoadMore = true;
                    KaraokePopWindowHorizontal.this.loadRecommenMusic();
                } else {
                    DMG.showNoamlToast("没有更多伴奏了");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshListView.onRefreshComplete();
                        }
                    },200);
                }
            }
        });
        // myMusicModels is still null here, since null marks a list that is not loaded yet and
        // show() tests for it. The adapter gets real data later through setData.
        mRefreshListView.setAdapter(karaokeHoriAdapter = new KaraokeHoriAdapter(mContext,iKaraokeListener,myMusicModels));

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
        // Changing tabs only flips isMe and rebinds the adapter. Nothing is reloaded.
        rg_groups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.tv_karaoke_my: {
                        isMe = true;
                        notifychangedCurrentList();
                        break;
                    }
                    case R.id.tv_karaoke_recommend: {
                        isMe = false;
                        notifychangedCurrentList();
                        break;
                    }
                }
            }
        });
        // Kept so that updateMySongLable can write the song count into this tab's label.
        tv_karaoke_my = (RadioButton) view.findViewById(R.id.tv_karaoke_my);
    }


    @Override
    public synchronized void show() {
        super.show();
        // Only lists that are still null are loaded, so showing the popup again reuses data that
        // was already fetched.
        if(myMusicModels == null) {
            loadMyMusic();
        }
        if(recommedModels == null) {
            loadRecommenMusic();
        }
    }

    @Override
    protected void onLoadMyMusicFinish(List<KaraokeModel.Entry> karaokeModels) {
        myMusicModels = karaokeModels;
        notifychangedCurrentList();
        mRefreshListView.onRefreshComplete();
        // A null list shows the count as "0".
        updateMySongLable(myMusicModels == null ? "0" : String.valueOf(myMusicModels.size()));
    }

    @Override
    protected void onLoadRecommendMusicFinish(List<KaraokeModel.Entry> karaokeModels) {
        updateRecommendSongsStatu(karaokeModels);
        notifychangedCurrentList();
        // This ends any pull indicator that started the load.
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onLoadSearchMusiFinish(List<KaraokeModel.Entry> karaokeModels) {
        updateSearchSongsStatu(karaokeModels);
        notifychangedCurrentList();
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onLoadDownloadSongUrl(KaraokeDonwloadModel.Entry model, KaraokeModel.Entry entryMusic) {
        // A null reply starts no download. Otherwise two downloads start, the audio from s_url
        // into localSongUri and the lyrics from s_lrc into locallyricsUri.
        if(model != null) {
            startDonwload(entryMusic.songName,"",model.s_url,entryMusic.localSongUri);
            startDonwload(entryMusic.songName,"",model.s_lrc,entryMusic.locallyricsUri);
        }
    }
    @Override
    protected void updateDownloadSongView(String localUrl,String rate){
        StarLog.d("updateDownloadSongView:" + rate);
        if (recommedModels != null && recommedModels.size() > 0) {
            for (KaraokeModel.Entry e : recommedModels) {
                StarLog.d("localUrl:" + localUrl);
                if (localUrl.equalsIgnoreCase("file://" + e.localSongUri)) {
                    if("100".equals(rate))
                        e.status = 1;
                    else
                        e.status = 2;
                    e.rate = rate;
                    notifychangedCurrentList();
                    break;
                }
            }
        }
        if (searchModels != null && searchModels.size() >= 0) {
            for (KaraokeModel.Entry e : searchModels) {
                StarLog.d("localUrl:" + localUrl);
                if (localUrl.equalsIgnoreCase("file://" + e.localSongUri)) {
                    if("100".equals(rate))
                        e.status = 1;
                    else
                        e.status = 2;
                    e.rate = rate;
                    notifychangedCurrentList();
                    break;
                }
            }
        }
    }

    @Override
    protected void updateMySongLable(String size) {
        // 动态显示我的歌曲数量
        tv_karaoke_my.setText(String.format(mContext.getString(R.string.st_hmm_text4405),myMusicModels != null ? myMusicModels.size() : "0"));
    }

    /**
     * With the search panel visible, the search results are shown and pulling is off. With the
     * list panel visible, the "my" tab shows saved songs with pulling off, and the other tab shows
     * recommended songs with pulling on in both directions. So paging only ever applies to the
     * recommended list.
     */
    @Override
    protected void notifychangedCurrentList() {
        if(ll_karaoke_list.getVisibility() == View.VISIBLE) {
            if(isMe) {
                mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                karaokeHoriAdapter.setData(myMusicModels);
            } else {
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                karaokeHoriAdapter.setData(recommedModels);
            }
        } else {
            mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            karaokeHoriAdapter.setData(searchModels);
        }

    }

    private IKaraokeListener iKaraokeListener = new IKaraokeListener() {
        @Override
        public void karaokeItemClick(KaraokeModel.Entry object) {
            // Status 0 means not downloaded, 1 means downloaded (set when the rate reaches "100"),
            // and 2 means downloading. Taps on status 2 are ignored, so a download cannot be
            // started twice from the list.
            switch (object.status) {
                case 0:
                    // The song is registered before its URLs are requested. The reply arrives in
                    // onLoadDownloadSongUrl, which starts the downloads.
                    addNeedDownloadSong(object);
                    // 获取音乐url
                    getSongDownload(object);
                    break;

                case 1:
                    /**
                     * 播放歌曲
                     */
                    if(iPlaySongListener != null) {
                        iPlaySongListener.playSong(object);
                    }
                    // The popup closes after handing the song to the player, even when no listener
                    // is set.
                    dismiss();
                    break;

                case 2:
                    break;
            }
        }

        @Override
        public void longClick(final KaraokeModel.Entry entry) {
            if(isMe) { // 只有我的伴奏里面才提供长按删除
                // Only downloaded songs (status 1) offer deletion. The left button ("确定") confirms
                // it, and the right button cancels.
                switch (entry.status) {
                    case 0:
                        break;
                    case 1:
                        DialogUtils.showTipDialogNoTitle(mContext, "确定删除" + entry.songName + "？","确定", "取消", new TipDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onLeftBtnClicked(TipDialog tipDialog) {
                                updateDeleteSongsStatu(entry);
                            }

                            @Override
                            public void onRightBtnClicked(TipDialog tipDialog) {

                            }
                        });
                        break;
                    case 2:
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search icon and the back icon both call the same toggle, because it flips
            // whichever panel is visible.
            case R.id.iv_karaoke_search : {
                checkContentStatu();
                break;
            }
            case R.id.iv_karaoke_back : {
                checkContentStatu();
                break;
            }
            case R.id.ib_karaoke_search : {
                // The keyword is trimmed, so input of only spaces counts as empty and shows a
                // toast instead of searching. Results come back through onLoadSearchMusiFinish.
                String keyword = et_karaoke_search.getText().toString().trim();
                if("".equals(keyword)) {
                    DMG.showNoamlToast(mContext.getString(R.string.st_hmm_text4409));
                } else {
                    searchMusic(keyword);
                }
                break;
            }
        }
    }

    private void checkContentStatu() {
        if(ll_karaoke_list.getVisibility() == View.VISIBLE) {
            ll_karaoke_list.setVisibility(View.GONE);
            ll_karaoke_search.setVisibility(View.VISIBLE);
        } else {
            ll_karaoke_list.setVisibility(View.VISIBLE);
            ll_karaoke_search.setVisibility(View.GONE);
        }
        // The adapter is rebound after the toggle, so the list matches the panel now visible.
        notifychangedCurrentList();
    }
}
