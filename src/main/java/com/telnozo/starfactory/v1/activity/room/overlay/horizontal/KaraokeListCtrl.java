/*
 * Shows a karaoke panel in a popup at the right edge of the room, with two list tabs ("my" and
 * "recommended") and a separate search panel. The constructor builds the views in initView. One
 * shared click listener sends each tap, by view id, to a tab switch, a panel switch or a search.
 * Each show() reloads both lists. A search reads the text field and sends a request through
 * UserUtilVolley, and its reply is handed to setResult.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;

import java.util.List;

/**
 * Description : 卡拉OK列表控制器
 */
public class KaraokeListCtrl extends PlayerCtrlPopWnd {

    private Context context;
    private TextView tv_karaoke_my;
    private TextView tv_karaoke_recommend;
    private EditText et_karaoke_search;
    private ViewKaraokeList viewKaraokeMyList, viewKaraokeRecommendList;
    private LinearLayout ll_karaoke_list, ll_karaoke_search;
    private PullToRefreshListView lv_karaoke_search;

    public KaraokeListCtrl(View showView, Context context) {
        // The height is the shorter screen side. For example, a 1920x1080 screen gives min(1080,
        // 1920) = 1080, so the popup fits in landscape.
        super(showView, R.layout.layout_pop_room_karaoke_h,
                R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                showView.getResources().getDimensionPixelSize(R.dimen.liveroom_camera_list_width),
                Math.min(showView.getResources().getDisplayMetrics().heightPixels, showView.getResources().getDisplayMetrics().widthPixels));
        // The context is stored before initView, which needs it to build the list views and to
        // read colours.
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);

        View v = getContentView();
        initView(v);
        // A focusable popup can take keyboard input, which the search EditText needs.
        setFocusable(true);
    }


    private void initView(View v) {
        ll_karaoke_list = (LinearLayout) v.findViewById(R.id.ll_karaoke_list);
        ll_karaoke_search = (LinearLayout) v.findViewById(R.id.ll_karaoke_search);

        tv_karaoke_my = (TextView) v.findViewById(R.id.tv_karaoke_my);
        tv_karaoke_my.setOnClickListener(mOnClickListener);
        tv_karaoke_recommend = (TextView) v.findViewById(R.id.tv_karaoke_recommend);
        tv_karaoke_recommend.setOnClickListener(mOnClickListener);
        et_karaoke_search = (EditText) v.findViewById(R.id.et_karaoke_search);
        lv_karaoke_search = (PullToRefreshListView) v.findViewById(R.id.lv_karaoke_search);
        lv_karaoke_search.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        lv_karaoke_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        ImageView iv_karaoke_search = (ImageView) v.findViewById(R.id.iv_karaoke_search);
        iv_karaoke_search.setOnClickListener(mOnClickListener);
        ImageView iv_karaoke_back = (ImageView) v.findViewById(R.id.iv_karaoke_back);
        iv_karaoke_back.setOnClickListener(mOnClickListener);
        ImageButton ib_karaoke_search = (ImageButton) v.findViewById(R.id.ib_karaoke_search);
        ib_karaoke_search.setOnClickListener(mOnClickListener);

        LinearLayout ll_karaoke_view = (LinearLayout) v.findViewById(R.id.ll_karaoke_view);

        // Both lists share one container, and only one of them is visible at a time. The
        // recommended list starts hidden, so the "my" tab is the first one shown.
        viewKaraokeMyList = new ViewKaraokeList(context, true);
        viewKaraokeRecommendList = new ViewKaraokeList(context, false);
        viewKaraokeRecommendList.setVisibility(View.GONE);

        ll_karaoke_view.addView(viewKaraokeMyList);
        ll_karaoke_view.addView(viewKaraokeRecommendList);
    }

    /**
     * Tabs, the panel toggles and the search button all share this listener, so any new clickable
     * view needs its id added to the switch.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_karaoke_my:
                    cutToMy();
                    break;
                case R.id.tv_karaoke_recommend:
                    cutToRecommend();
                    break;
                // The list panel and the search panel take turns being visible. The search icon
                // shows the search panel, and the back icon brings back the list panel.
                case R.id.iv_karaoke_search:
                    ll_karaoke_list.setVisibility(View.GONE);
                    ll_karaoke_search.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_karaoke_back:
                    ll_karaoke_list.setVisibility(View.VISIBLE);
                    ll_karaoke_search.setVisibility(View.GONE);
                    break;
                case R.id.ib_karaoke_search: {
                    searchAdmins();
                    break;
                }
            }
        }
    };

    /**
     * The tab that is picked gets white text and a filled background. The other tab gets pink text
     * and an outline background. Then the list views swap visibility to match.
     */
    private void cutToMy() {
        tv_karaoke_my.setTextColor(context.getResources().getColor(R.color.white));
        tv_karaoke_my.setBackgroundResource(R.drawable.bg_shape_karaoke_pre_left);
        tv_karaoke_recommend.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
        tv_karaoke_recommend.setBackgroundResource(R.drawable.bg_shape_karaoke_right);

        viewKaraokeRecommendList.setVisibility(View.GONE);
        viewKaraokeMyList.setVisibility(View.VISIBLE);
    }

    private void cutToRecommend() {
        tv_karaoke_my.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
        tv_karaoke_my.setBackgroundResource(R.drawable.bg_shape_karaoke);
        tv_karaoke_recommend.setTextColor(context.getResources().getColor(R.color.white));
        tv_karaoke_recommend.setBackgroundResource(R.drawable.bg_shape_karaoke_pre);

        viewKaraokeMyList.setVisibility(View.GONE);
        viewKaraokeRecommendList.setVisibility(View.VISIBLE);
    }

    /**
     * Both lists are reloaded on every show, whichever tab is visible, so reopening the popup
     * always fetches fresh data.
     */
    @Override
    public synchronized void show() {
        super.show();

        if (viewKaraokeMyList != null) {
            viewKaraokeMyList.loadList();
        }
        if (viewKaraokeRecommendList != null) {
            viewKaraokeRecommendList.loadList();
        }
    }

    /**
     * The search only runs while the popup is showing. It uses the field text as typed, without
     * trimming, and asks for the first page: offset 0 and 20 entries. It uses the id of the
     * current user from UserManager.
     */
    private void searchAdmins() {
        if (isShowing()) {
            String search = et_karaoke_search.getText().toString();
            UserManager userManager = UserManager.getInstance();
            String userId = userManager.getUserInfo().id;
            UserUtilVolley.searchAdmins(userId, search, 0, 20
                    , AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<FieldControlledSearchEntry>() {
                        @Override
                        public void onSuccess(FieldControlledSearchEntry result) {
                            setResult(result);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    private void setResult(FieldControlledSearchEntry result) {
        // The check on isShowing is repeated because the popup may be dismissed while the request
        // is in flight. A null reply, a null result or list, or an empty list are all ignored.
        if (isShowing() && result != null && result.result != null && result.result.list != null && result.result.list.size() > 0) {
            List<FieldControlledSearchEntry.Entry> list = result.result.list;
        }
    }
}
