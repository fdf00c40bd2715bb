/*
 * Shows a pull-to-refresh screen with an auto-playing header carousel above a list of
 * leaderboards, all fetched in one GetRankVolley.getRankAll request. onCreateView inflates and
 * wires the layout once and hands back the same view afterwards. onResume fetches only while no
 * non-empty result has been stored, while pulling down always refreshes the header and fetches
 * again. Every fetch ends the pull indicator on success or error. Tapping a board in RankAdapter2
 * reports its type back here, which opens ActivityRankDetail with that type as the "RankType"
 * extra.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.ui.ShowHeadView;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.view.ScrollListView;

import java.util.List;

/**
 * Registers itself with RankAdapter2 as the click listener, so rankClick is where a tapped board
 * ends up.
 */
public class FragmentRank extends FragmentBase implements RankAdapter2.RankClickListenr {

    private static final String TAG = FragmentRank.class.getSimpleName();
    /**
     * Last non-empty server result; while it stays null, every onResume triggers a fresh load.
     */
    private RankListModel rankListModel;
    private PullToRefreshScrollView sc_rank_scroll;
    private ShowHeadView showHeadView;
    private RankAdapter2 rankAdapter2;
    private ScrollListView lv_rank_list;
    /**
     * Root view kept across onCreateView calls so the list and header are built only once per
     * fragment instance.
     */
    private View v;

    //贡献榜
    public static final int RANK_TYPE_CONTRIBUTE = 1;
    //心情榜
    public static final int RANK_TYPE_HEAT = 2;
    //现场榜
    public static final int RANK_TYPE_LIVE = 3;
    //人气榜
    public static final int RANK_TYPE_POPULARITY = 4;


    /**
     * The content argument is not read and no arguments Bundle is set.
     */
    public static FragmentRank newInstance(String content) {
        FragmentRank fragment = new FragmentRank();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a load has returned at least one board, returning to this screen does not reload;
        // only pull-to-refresh does.
        if(rankListModel == null){
            loadData();
            if (showHeadView != null) {
                showHeadView.refreshHeader();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (v == null) {
            v = inflater.inflate(R.layout.layout_rank_list, container, false);
            initTitle(v);
            initViews(v);
        }
        // A View can have only one parent, so the cached view is detached from its previous
        // container before being returned; otherwise attaching it again would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * 初始化标题
     */
    private void initTitle(View rootView) {
        ImageButton ib_menu = (ImageButton) rootView.findViewById(R.id.ib_menu);
        ib_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpMethod.jumpToSearch(mContext);
            }
        });
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.st_hmm_text1000);

        ImageButton ib_user = (ImageButton) rootView.findViewById(R.id.ib_user);
        ib_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user-center jump happens only when UserManager accepts the current user
                // info; otherwise nothing happens here.
                if (UserManager.getInstance().validUserInfo(mContext)) {
                    JumpMethod.jumpToUserCenter(mContext, UserManager.getInstance().getUserInfo().id);
                }
            }
        });
    }

    private void initViews(View rootView) {
        sc_rank_scroll = (PullToRefreshScrollView) rootView.findViewById(R.id.sc_rank_scroll);
        sc_rank_scroll.setOnRefreshListener(refresh_listener);

        LinearLayout ll_show_view = (LinearLayout) rootView.findViewById(R.id.ll_show_view);
        // The carousel's view is created in code and appended to the ll_show_view container, using
        // the child fragment manager.
        showHeadView = new ShowHeadView(mContext, 3000,getChildFragmentManager());
        showHeadView.setAutoPlay(true);
        ll_show_view.addView(showHeadView.getView());

        lv_rank_list = (ScrollListView) rootView.findViewById(R.id.lv_rank_list);
        rankAdapter2 = new RankAdapter2(mContext, this);
        lv_rank_list.setAdapter(rankAdapter2);
    }



    /**
     * 获取排行主数据
     */
    private void loadData() {
        loadRankTask();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A pull-down refreshes the carousel and then reruns the same request used by onResume.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> refresh_listener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (showHeadView != null)
                showHeadView.refreshHeader();
            loadData();
        }
    };

    /**
     * 加载全部排行榜
     */
    private void loadRankTask(){
        GetRankVolley.getRankAll(mContext,new VolleyRequest.IVolleyResListener<RankListModel>(){

            @Override
            public void onSuccess(RankListModel result) {
                // A null or empty response leaves both rankListModel and the adapter's current
                // rows untouched.
                if(result != null && result.list != null && result.list.size() > 0){
                    List<RankListModel.Data> list =result.list;
                    rankListModel = result;
                    rankAdapter2.addBottom(list, true);
                    ((ScrollView) sc_rank_scroll
                            .getRefreshableView()).smoothScrollBy(0, 0);
                }
                // Called on both success paths and in onError, so the pull indicator never stays
                // spinning.
                sc_rank_scroll.onRefreshComplete();
            }

            @Override
            public void onError() {
                sc_rank_scroll.onRefreshComplete();
            }
        });

    }

    @Override
    public void rankClick(int type) {
        Intent intent = new Intent(mContext,ActivityRankDetail.class);
        intent.putExtra("RankType", type);
        enterActivityWithoutFinish(intent);
    }
}
