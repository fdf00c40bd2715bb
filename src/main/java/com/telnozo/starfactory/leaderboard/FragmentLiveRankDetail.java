/*
 * Shows one live ranking list, chosen by the "RankType" argument (2, 3 or 4), in a pull-to-refresh
 * list with a header image and a bottom bar for the signed-in user's own entry. Each load sends
 * two requests side by side: one fills the list and the user's rank number, the other fills the
 * bottom bar. Loads start on resume while the list is empty, on pull-down, and on the EventBus
 * focus-status refresh event. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy. Follow taps from the adapter come back through attentionClick, which sends the
 * request and updates the tapped row in place.
 */
package com.telnozo.starfactory.leaderboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.ScrollUtil;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentLiveRankDetail extends FragmentBase  implements RankDeatilAdapter.OnRankAttentionClickListener {
	private PullToRefreshListView lv_rank_detail;
	private TextView tv_title;
	private RankDeatilAdapter rankDeatilAdapter;
	private RelativeLayout title_bar;
	/**
	 * Backing list shared with the adapter; each successful load replaces its contents instead of
	 * appending to them.
	 */
	private List<RankLiveModel.RankLiveBean> list;
	/**
	 * Page number sent with the list request; pull-down and the focus-status event reset it to 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 50;
	/**
	 * Set while a pull-up load is in flight so that a second pull-up cannot start another request;
	 * both request callbacks clear it.
	 */
	private boolean isLoadMore = false;
	/**
	 * First visible row from the previous scroll callback, compared with the current one to tell
	 * the scroll direction.
	 */
	private int lastVisibleItemPosition;
	private int totalCount;
	/**
	 * Root view kept across onCreateView calls, so the views and adapter are built once per
	 * fragment instance.
	 */
	private View v;
	private int headerHeight;//listview headerview的高度
	private int type;
	private ProgressHUD progressHUD;
	private LinearLayout ll_bottom,ll_rank_yes;
	private ImageView iv_rank_userprofile;//头像
	private TextView tv_name,tv_like_number,tv_rank_number,tv_rank_no;//姓名、点赞数
	/**
	 * The user's own entry from the detail request; while it is null, scrolling neither hides nor
	 * shows the bottom bar.
	 */
	private ShowModelBCS.Model.Entry data;
	protected static final String TAG = FragmentLiveRankDetail.class.getSimpleName();
	public static FragmentLiveRankDetail newInstance() {
		FragmentLiveRankDetail fragment = new FragmentLiveRankDetail();
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when nothing is shown yet, so coming back to the screen keeps the list
		// already loaded.
		if(list == null  || list.size() <= 0) {
			loadData();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null here; ActivityRankDetail supplies the bundle for types
		// 2, 3 and 4.
		type = getArguments().getInt("RankType");
		if(v == null) {
			v = inflater.inflate(R.layout.layout_rank_detail_list, container,false);
			initViews(v);
		}
		// The cached root may still be attached to the previous container, and a view can have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}


	private void initViews(View rootView) {
		TextView tv_back = (TextView) rootView.findViewById(R.id.tv_back);
		tv_back.setBackgroundResource(R.drawable.ripple_btn_back_left_rank);
		tv_back.setOnClickListener(back_listener);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		title_bar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
		title_bar.setBackgroundColor(getResources().getColor(R.color.gray));
		// mutate() gives this background its own drawable state so the zero alpha does not spread
		// to other users of the same drawable; the bar starts fully transparent.
		title_bar.getBackground().mutate().setAlpha(0);
		lv_rank_detail = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_rank_detail);
		lv_rank_detail.setOnRefreshListener(refresh2_listener);
		lv_rank_detail.setOnScrollListener(scrollListener);
		// The header is added before setAdapter, so the list knows about it when the adapter is
		// attached.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_rank_detail_header, null);
		lv_rank_detail.getRefreshableView().addHeaderView(headerView);
		setHeaderView(headerView);
		// 展示listview的数据
		list = new ArrayList<RankLiveModel.RankLiveBean>();
		// The adapter gets the rank type and this fragment as the listener for follow taps.
		rankDeatilAdapter = new RankDeatilAdapter(mContext,type,this,list);
		lv_rank_detail.setAdapter(rankDeatilAdapter);
		ll_bottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
		ll_bottom.setAlpha(0.9f);
		iv_rank_userprofile = (ImageView) rootView.findViewById(R.id.iv_rank_userprofile);
		iv_rank_userprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserManager.getInstance().getUserInfo() != null) {
					JumpMethod.jumpToPersonalHomepage(mContext,UserManager.getInstance().getUserInfo().id);
				}
			}
		});
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		tv_like_number = (TextView) rootView.findViewById(R.id.tv_like_number);
		tv_rank_number = (TextView) rootView.findViewById(R.id.tv_rank_number);
		tv_rank_no = (TextView) rootView.findViewById(R.id.tv_rank_no);
		ll_rank_yes = (LinearLayout) rootView.findViewById(R.id.ll_rank_yes);
	}

	private void setHeaderView(View headerView) {
		ImageView iv_rank = (ImageView) headerView.findViewById(R.id.iv_rank);
		// Sets the header image and title text per type; any other type keeps the layout's
		// defaults.
		if(type == 3) {
			iv_rank.setImageResource(R.drawable.ic_xiangqing_zhiboredu);
			tv_title.setText(getString(R.string.st_hmm_text4182));
		}else if(type == 2) {
			iv_rank.setImageResource(R.drawable.ic_xiangqing_zhuboredu);
			tv_title.setText(getString(R.string.st_hmm_text4180));
		}else if(type == 4) {
			iv_rank.setImageResource(R.drawable.ic_xiangqing_zhuborenqibang);
			tv_title.setText(getString(R.string.st_hmm_text4183));
		}
	}

	private View.OnClickListener back_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	private boolean scrollFlag = false; // 标记是否滑动

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				scrollFlag = true;
			} else {
				scrollFlag = false;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Acts only during finger-driven scrolling and after the user's own entry has loaded:
			// going from first visible row 3 to 5 hides the bottom bar, going from 5 to 3 shows it
			// again, and an equal position leaves it as it is.
			if(scrollFlag) {
				if (null != data) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						ll_bottom.setVisibility(View.GONE);
					}
					if (firstVisibleItem < lastVisibleItemPosition) {
						ll_bottom.setVisibility(View.VISIBLE);
					}
				}
			}
			// Updated on every callback, flings included, so the next comparison uses the latest
			// position.
			lastVisibleItemPosition = firstVisibleItem;

			// Runs on every scroll event, whatever the bottom-bar logic decided.
			ScrollUtil.onScroll(view, headerHeight, firstVisibleItem, title_bar, true, tv_title);
		}
	};
	private PullToRefreshBase.OnRefreshListener2<ListView> refresh2_listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉
			pageIndex = 0;
			loadData();

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {//上拉
			// A pull-up loads only when pageIndex is at least 1, no pull-up load is running and
			// the list holds fewer rows than totalCount; otherwise noData ends the spinner with a
			// message.
			if (pageIndex >= 1 && !isLoadMore && list != null && list.size() < totalCount) {
				isLoadMore = true;
				loadData();
			} else {
				noData();
			}

		}

	};

	private void noData() {
		// Ends the pull-up spinner after 200 ms through a Handler on the current thread's looper,
		// then shows a short message.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_rank_detail.onRefreshComplete();
				T.showShort(mContext, getString(R.string.st_hmm_text4067));
			}
		}, 200);
	}

	/**
	 * The two requests are independent; neither waits for the other, and each updates its own part
	 * of the screen.
	 */
	private void loadData() {
		loadFankListTask();
		loadMyRankTask();
	}
	
	private void loadFankListTask(){
		GetRankVolley.getLiveList(type,pageSize,pageIndex, mContext, new VolleyRequest.IVolleyResListener<RankLiveModel>() {

			@Override
			public void onSuccess(RankLiveModel result) {
				// A null or empty result leaves the list and the rank number as they were, though
				// the spinner still stops below.
				if(result!=null&&result.result!=null&&result.result.list!=null&&result.result.list.size()>0) {
					List<RankLiveModel.RankLiveBean> datas= result.result.list;
					list.clear();
					list.addAll(datas);
					rankDeatilAdapter.addBottom(datas,true);
                    setSort(result.result.aSort);//设置排名
				}
				// Both callbacks stop the spinner and clear isLoadMore, so the next pull-up is
				// allowed to start a load.
				lv_rank_detail.onRefreshComplete();
				isLoadMore = false;
			}

			@Override
			public void onError() {
				lv_rank_detail.onRefreshComplete();
				isLoadMore = false;
			}
		});
		
	}

    private void setSort(int aSort) {
        // A rank of 7 shows "7" in the rank row; 0 or a negative value hides that row and shows
        // tv_rank_no instead.
        if(aSort>0) {
            tv_rank_number.setText(""+aSort);
            tv_rank_no.setVisibility(View.GONE);
            ll_rank_yes.setVisibility(View.VISIBLE);
        }else {
            tv_rank_no.setVisibility(View.VISIBLE);
            ll_rank_yes.setVisibility(View.GONE);
        }
    }

    private void loadMyRankTask(){
		// The user id is read straight from getUserInfo(), so a signed-in user is expected here.
		GetRankVolley.getAnchorDetail( UserManager.getInstance().getUserInfo().id, mContext, new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {

			@Override
			public void onSuccess(ShowDetailModelBCS result) {
				// Errors and any non-zero retcode leave the bottom bar unchanged.
				if(result!=null&&result.retcode==0&&result.result!=null) {
					fillBottomData(result.result);
				}
			}

			@Override
			public void onError() {
			}
		});
	}

	private void fillBottomData(ShowModelBCS.Model.Entry result) {
		// Storing the entry is what lets the scroll listener start hiding and showing the bottom
		// bar.
		data = result;
		if(result != null) {
			ll_bottom.setVisibility(View.VISIBLE);
			// The current time appended to the avatar URL makes the address differ on every call,
			// so the image loader fetches it again rather than matching an earlier URL.
			ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(result.id))+"&timestamp="+System.currentTimeMillis(), iv_rank_userprofile,Options.getChartHeaderOptions());
			// Type 3 shows the room name with its watch count, type 2 the anchor name with its
			// like count, and type 4 the anchor name with its fan count, each with its own icon.
			if(type == 3) {
				tv_name.setText(AppUtil.getDecoderString(result.roomName));
				tv_like_number.setText("" + result.watchCount);
				tv_like_number.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_xiangqing_eye_black),null,null,null);
			} else if(type == 2) {
				tv_name.setText(AppUtil.getDecoderString(result.anchorName));
				tv_like_number.setText("" + result.goodCount);
				tv_like_number.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_zhuboredubang_black),null,null,null);
			}else if(type == 4) {
				tv_name.setText(AppUtil.getDecoderString(result.anchorName));
				tv_like_number.setText("" + result.fansCount );
				tv_like_number.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_zhuborenqibang_black),null,null,null);
			}

		}
	}
	


	/**
	 * EventBus delivers each EventAction to this method on the main thread; only the focus-status
	 * tag triggers a reload.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_focus_status".equalsIgnoreCase(actiontag.getMessageTag())) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Starts again from the first page so that the list reflects the changed follow
			// states.
			pageIndex = 0;
			loadData();
		}
	}

	@Override
	public void attentionClick(RankLiveModel.RankLiveBean bean) {
		if(bean == null) {
			return;
		}
		String id = String.valueOf(bean.id);
		// Compares the ids as strings, so a tap on the user's own row gives a message and no
		// request.
		if(id.equals(String.valueOf(UserManager.getInstance().getUserId()))){
			T.show(mContext, "自己不能关注自己哦");
			return;
		}
		// Relation 0 and relation 1 both send remark "0"; any other relation value does nothing.
		if(bean.relation==0){
			attentionTask("0",id,bean);
		}else if(bean.relation==1){
			attentionTask("0",id,bean);
		}

	}
	private void attentionTask(final String remark, final String byUserId, final RankLiveModel.RankLiveBean bean) {
		// The progress HUD appears before the request; both callbacks dismiss it only while the
		// activity is still running.
		progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		UserUtilVolley.focus(remark,
				String.valueOf(UserManager.getInstance().getUserId()), byUserId,
				mContext, new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
					@Override
					public void onSuccess(ModifyPwdModel result) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (progressHUD != null)
							progressHUD.dismiss();

						if (result != null) {

							if (result.retcode == 0) {
								// Remark "0" marks a follow and sets the row's relation to 2; any
								// other remark sets it to 0. The posted tags differ from the
								// focus-status tag, so they do not reload this fragment.
								if ("0".equals(remark)) {
									T.showLong(mContext, getString(R.string.st_hmm_text4073));
									Intent intent1 = new Intent();
									intent1.putExtra("userid",byUserId);
									EventBus.getDefault().post(new EventAction(intent1, "e_message_im_attension_success"));
                                    bean.relation = 2;
								} else {
									T.showLong(mContext, getString(R.string.st_hmm_text4081));
									Intent intent2 = new Intent();
									intent2.putExtra("userid",byUserId);
									EventBus.getDefault().post(new EventAction(intent2, "e_message_im_cancel_attension_success"));
                                    bean.relation = 0;
								}
                                // Redraws the rows with the new relation without sending another
                                // list request.
                                rankDeatilAdapter.notifyDataSetChanged();
							} else if (result.retcode == -1) {
								T.showLong(mContext, getString(R.string.st_hmm_text4075));
							} else if (result.retcode == -2) {
								T.showLong(mContext, getString(R.string.st_hmm_text4076));
							}
						} else {
							T.showShort(mContext,
									getString(R.string.st_hmm_text4083));
						}

					}

					@Override
					public void onError() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						if (progressHUD != null)
							progressHUD.dismiss();
					}
				});
	}

}
