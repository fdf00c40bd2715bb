/*
 * Shows the contribution leaderboard in a pull-to-refresh list with an image header, plus a bottom
 * bar for the current user's own ranking and amount. The list (getRankContribute with limit "50")
 * and the user's own entry (getMyContribute) are always requested together: from onResume while
 * the list is empty, on pull-down, and after a successful follow or unfollow. While the finger
 * drags the list, the bottom bar hides when rows move forward and reappears when they move back.
 * ScrollUtil also receives the scroll position to update the title bar. A follow tap on a row
 * sends a follow or unfollow request chosen by the row's myfocus flag and posts an EventBus event
 * when the server accepts it.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.ScrollUtil;
import com.telnozo.starfactory.utils.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as the adapter's follow-button listener, so attentionClick receives the tapped row.
 */
public class FragmentRankDetail extends FragmentBase implements RankContributeDeatilAdapter.OnRankAttentionClickListener {
    /**
     * Last non-empty list from the server; null or empty makes onResume request both the list and
     * the user's entry again.
     */
    private List<RankContributeModel.RankContributeBean> list;
    private PullToRefreshListView lv_rank_detail;
    private RankContributeDeatilAdapter rankContributeDeatilAdapter;
    private LinearLayout ll_bottom;
    private LinearLayout ll_rank_yes;
    private ImageView iv_rank_userprofile;
    private TextView tv_like_number;
    private TextView tv_rank_number;
    private TextView tv_rank_no;
    private TextView tv_name;
    /**
     * Root view cached so initViews runs once; later onCreateView calls only detach and return it.
     */
    private View v;
    private String type;

    private TextView tv_title;
    private RelativeLayout title_bar;


    public static FragmentRankDetail newInstance() {
        FragmentRankDetail fragment = new FragmentRankDetail();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are made because the list and the bottom bar come from separate endpoints.
        if(list == null || list.size() <=0){
            loadRankTask();
            loadMyContributeTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getString("Type");
        }
        if (v == null) {
            v = inflater.inflate(R.layout.layout_rank_detail_list, container, false);
            initViews(v);
        }
        // The cached root may still be attached to an old container; a View can have only one
        // parent, so it is removed first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private int headerHeight;
    /**
     * Passed as the first argument of every getRankContribute call.
     */
    private String limit = "50";

    private void initViews(View rootView) {
        TextView tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_back.setBackgroundResource(R.drawable.ripple_btn_back_left_rank);
        tv_back.setOnClickListener(back_listener);

        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        title_bar  =(RelativeLayout) rootView.findViewById(R.id.title_bar);
        title_bar.setBackgroundColor(getResources().getColor(R.color.gray));
        // The bar starts fully transparent; mutate() gives this drawable its own state so the
        // alpha change does not leak to other drawables loaded from the same color resource.
        title_bar.getBackground().mutate().setAlpha(0);
        ll_bottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        ll_bottom.setAlpha(0.9f);
        iv_rank_userprofile = (ImageView) rootView.findViewById(R.id.iv_rank_userprofile);
        iv_rank_userprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the personal homepage only when a user is logged in; otherwise the tap
                // does nothing.
                if (UserManager.getInstance().getUserInfo() != null) {
                    JumpMethod.jumpToPersonalHomepage(mContext, UserManager.getInstance().getUserInfo().id);
                }
            }
        });
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_like_number = (TextView) rootView.findViewById(R.id.tv_like_number);
        tv_rank_number = (TextView) rootView.findViewById(R.id.tv_rank_number);
        tv_rank_no = (TextView) rootView.findViewById(R.id.tv_rank_no);
        ll_rank_yes = (LinearLayout) rootView.findViewById(R.id.ll_rank_yes);

        lv_rank_detail = (PullToRefreshListView) rootView.findViewById(R.id.lv_rank_detail);
        lv_rank_detail.setOnScrollListener(scrollListener);
        //头部顶部图片
        final View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_rank_detail_header, null);
        // The header is added before setAdapter below, which keeps it working on older ListView
        // versions that reject headers added after the adapter.
        lv_rank_detail.getRefreshableView().addHeaderView(headerView);
        setHeaderView(headerView);

        rankContributeDeatilAdapter = new RankContributeDeatilAdapter(mContext, this);
        lv_rank_detail.setAdapter(rankContributeDeatilAdapter);
        lv_rank_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRankTask();
                loadMyContributeTask();
            }
        });
    }

    private void setHeaderView(View headerView) {
        ImageView iv_rank = (ImageView) headerView.findViewById(R.id.iv_rank);
        iv_rank.setImageResource(R.drawable.ic_xiangqing_gongxianbang);
        // The title stays hidden (GONE) here; tv_title is passed to ScrollUtil on every scroll.
        tv_title.setText(getString(R.string.st_hmm_text4181));
    }


    /**
     * 排行榜返回点击回调
     */
    private View.OnClickListener back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };


    private int lastVisibleItemPosition;
    /**
     * True only while the finger is dragging, so flings and programmatic scrolls never toggle the
     * bottom bar.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollFlag) {
                // Example: during a drag the first visible row goes from 3 to 4, hiding the bar;
                // going from 4 back to 3 shows it again. An unchanged position does nothing.
                if (firstVisibleItem > lastVisibleItemPosition) {
                    ll_bottom.setVisibility(View.GONE);
                }
                if (firstVisibleItem < lastVisibleItemPosition) {
                    ll_bottom.setVisibility(View.VISIBLE);
                }
            }
            // Updated on every callback, even when not dragging, so the next comparison starts
            // from the current position.
            lastVisibleItemPosition = firstVisibleItem;
            ScrollUtil.onScroll(listView, headerHeight, firstVisibleItem, title_bar, true, tv_title);

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                scrollFlag = true;
            } else {
                scrollFlag = false;
            }
        }
    };


    private void loadRankTask() {
        GetRankVolley.getRankContribute(limit, "", mContext, new VolleyRequest.IVolleyResListener<RankContributeModel>() {
            @Override
            public void onSuccess(RankContributeModel result) {
                // An empty or failed list keeps the rows already shown.
                if (result != null && result.list != null && result.list.size() > 0) {
                    list = result.list;
                    rankContributeDeatilAdapter.addBottom(list,true);
                }
                // Ends the pull indicator in both callbacks.
                lv_rank_detail.onRefreshComplete();
            }

            @Override
            public void onError() {
                lv_rank_detail.onRefreshComplete();
                // Only the list request shows an error toast; a failed personal request stays
                // silent.
                T.showShort(mContext, mContext.getString(R.string.st_hmm_text4083));
            }
        });

    }

    /**
     * 获取个人信息
     */
    private void loadMyContributeTask() {
        // Looks up the logged-in user's own ranking and amount by user id.
        GetRankVolley.getMyContribute(UserManager.getInstance().getUserInfo().id, mContext, new VolleyRequest.IVolleyResListener<RankMyContributeModel>() {
            @Override
            public void onSuccess(RankMyContributeModel result) {
                // Anything other than code 200 with data falls back to rank 0 and amount "0",
                // which fillBottomData turns into the not-ranked label.
                if (result != null && result.code == 200 && result.data != null) {
                    RankMyContributeModel.Result data = result.data;
                    fillBottomData(data.rd_ranking, data.rd_money);
                } else {
                    fillBottomData(0, "0");

                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * 底部个人信息栏
     */
    private void fillBottomData(int ranking, String money) {
        // Forces the bar visible even if a drag had hidden it.
        ll_bottom.setVisibility(View.VISIBLE);
        // Example: ranking 7 shows ll_rank_yes with "7"; ranking 0 or a negative value shows only
        // tv_rank_no.
        if (ranking > 0) {
            tv_rank_no.setVisibility(View.GONE);
            ll_rank_yes.setVisibility(View.VISIBLE);
        } else {
            tv_rank_no.setVisibility(View.VISIBLE);
            ll_rank_yes.setVisibility(View.GONE);
        }
        // Set even when ll_rank_yes is hidden, so the text is current if it later becomes visible.
        tv_rank_number.setText(ranking + "");
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // Photo and nickname go through AppUtil.getDecoderString before display; with no user,
            // the previous avatar and name stay.
            ImageLoader.getInstance().displayImage(AppUtil.getDecoderString(userInfo.photo), iv_rank_userprofile,
                    Options.getChartHeaderOptions());
            tv_name.setText(AppUtil.getDecoderString(userInfo.nickname));
        }
        // A null amount is shown as an empty string.
        tv_like_number.setText(money == null ? "" : money);
        // Puts the contribution icon to the left of the amount text.
        tv_like_number.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_yonghugongxianbang_black), null, null, null);
    }

    @Override
    public void attentionClick(RankContributeModel.RankContributeBean bean) {
        if (bean != null) {
            // A tap on the user's own row only shows a toast; no request is sent.
            if (bean.rd_uid.equals(UserManager.getInstance().getUserInfo().id)) {
                T.show(mContext, "自己不能关注自己哦");
            } else {
                // myfocus 0 sends remark "0" (follow); any other value sends remark "1"
                // (unfollow). rd_uid is passed both as aId and as the varargs target.
                if (bean.myfocus == 0) {
                    attentionTask("0", String.valueOf(bean.rd_uid), String.valueOf(bean.rd_uid));//关注
                } else {
                    attentionTask("1", String.valueOf(bean.rd_uid), String.valueOf(bean.rd_uid));//取消关注
                }
            }
        }
    }

    /**
     * 关注或取消关注
     */
    private void attentionTask(final String remark, final String aId, String... params) {
        // Target user id comes from params[0]; aId is used only for the EventBus extra.
        UserUtilVolley.focus(remark, UserManager.getInstance().getUserInfo().id, params[0], mContext, new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
            @Override
            public void onSuccess(ModifyPwdModel result) {
                if (result != null) {
                    if (result.retcode == 0) {
                        // On success both lists reload so the row's myfocus flag and the bottom
                        // bar reflect the change.
                        loadRankTask();
                        loadMyContributeTask();
                        if ("0".equals(remark)) {
                            T.showLong(mContext, getString(R.string.st_hmm_text4073));
                            Intent intent = new Intent();
                            intent.putExtra("userid", String.valueOf(aId));
                            // Posted on the default bus with the target's id under "userid"; the
                            // event name tells subscribers whether it was a follow or an unfollow.
                            EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
                        } else {
                            T.showLong(mContext, getString(R.string.st_hmm_text4081));
                            Intent intent = new Intent();
                            intent.putExtra("userid", String.valueOf(aId));
                            EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
                        }
                    } else if (result.retcode == -1) {
                        T.showLong(mContext, getString(R.string.st_hmm_text4075));
                    } else if (result.retcode == -2) {
                        T.showLong(mContext, getString(R.string.st_hmm_text4076));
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

    /**
     * 获取用户信息
     */
    private class LoadMyContributeTask extends AsyncTask<Void, Void, RankMyContributeModel> {
        @Override
        protected RankMyContributeModel doInBackground(Void... params) {
            if (UserManager.getInstance().getUserInfo() != null) {
                return GetRank.getMyContribute(UserManager.getInstance().getUserInfo().id);
            } else {
                // No logged-in user yields null, which onPostExecute treats like a failed
                // response.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RankMyContributeModel result) {
            super.onPostExecute(result);
            if (result != null && result.code == 200 && result.data != null) {
                RankMyContributeModel.Result data = result.data;
                fillBottomData(data.rd_ranking, data.rd_money);
            } else {
                fillBottomData(0, "0");
            }
        }
    }
}
