/*
 * Shows a paged pull-to-refresh list of fans or followed users, chosen by the "Type" argument, for
 * the "UserId" user or else the logged-in user, and lets the viewer follow or unfollow from each
 * row. onResume loads page 0 when nothing is held. Pull-down reloads page 0, and pull-up requests
 * the next page only while fewer than totalCount entries are held. Every load goes through
 * loadFansOrFocusListTask and setResult, which share pageIndex, totalCount, isLoadMore and list
 * with the adapter. Row clicks from FansAdapter reach attentionTask, which updates the entry in
 * place and posts an EventBus event. An incoming refresh event reloads from page 0.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.adapter.FansAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FansModel;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 */
public class FragmentMyFans extends FragmentBase implements
		FansAdapter.OnFansAttentionClickListener {
	private View v;
	private ProgressHUD progressHUD;
	private PullToRefreshListView lv_my_fans;
	private FansAdapter fansAdapter;// 适配器

	private List<FansModel.Entry> list;

	/**
	 * Index of the next page to request; 0 means a fresh load. It grows by one for each non-empty
	 * response.
	 */
	private int pageIndex = 0;
	private int pageSize = 50;
	/**
	 * Server-side total, updated only from non-empty responses and used to stop pull-up paging.
	 */
	private int totalCount;

	/**
	 * True while a pull-up request is pending; setResult and onError reset it so the next pull-up
	 * can start.
	 */
	private boolean isLoadMore = false;

	/**
	 * From the "Flag" argument; chooses whether follow state is read and written through myfocus
	 * (true) or relation (false).
	 */
	private boolean flag;

	/**
	 * 0 for the fans list and 1 for the followed list, matching the case labels in attentionClick.
	 */
	private int type;
	private String userId;

	public static FragmentMyFans newInstance() {
		FragmentMyFans fragmentMyFans = new FragmentMyFans();
		return fragmentMyFans;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives events for
		// the fragment's whole life.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the list is empty, so returning to the screen keeps pages already
		// loaded.
		if(list == null || list.size() <= 0) {
			pageIndex = 0;
			loadData();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These arguments are read on every onCreateView, before the cached view is checked.
		type = getArguments().getInt("Type");
		userId = getArguments().getString("UserId");
		flag = getArguments().getBoolean("Flag");
		if (TextUtils.isEmpty(userId) && UserManager.getInstance().getUserInfo() != null) {
			userId = UserManager.getInstance().getUserInfo().id;
		}
		if (v == null) {
			v = inflater.inflate(R.layout.layout_my_fans, container, false);
			initViews(v);
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null)
			parent.removeView(v);

		return v;
	}

	private void initViews(View view) {
		lv_my_fans = (PullToRefreshListView) view
				.findViewById(R.id.lv_my_fans);
		lv_my_fans.setOnRefreshListener(refresh2_listener);
		// list is created here and passed to FansAdapter; setResult and attentionTask change this
		// same object.
		list = new ArrayList<FansModel.Entry>();
		fansAdapter = new FansAdapter(mContext,type, this,flag, list);
		lv_my_fans.setAdapter(fansAdapter);
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refresh2_listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 0;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: pageIndex 1, 50 entries held and totalCount 120 requests the next page;
			// with all 120 held, noData runs instead.
			if (pageIndex >= 1
					&& !isLoadMore
					&& list != null
					&& list.size() < totalCount) {
				isLoadMore = true;
				loadData();
			} else {
				noData();
			}
		}
	};

	private void noData() {
		// Ends the pull animation and shows the no-more-data toast after 200 ms.
		Handler handler_no_data = new Handler();
		handler_no_data.postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_my_fans.onRefreshComplete();
				T.showShort(mContext, getString(R.string.st_hmm_text4067));
			}
		}, 200);
	}

	private void loadData() {
		loadFansOrFocusListTask();
	}

	private void loadFansOrFocusListTask() {
		UserUtilVolley.getFansOrFocus(type, userId, UserManager.getInstance().getUserId(), pageSize, pageIndex, mContext, new VolleyRequest.IVolleyResListener<FansModel>() {
			
			@Override
			public void onSuccess(FansModel result) {
				setResult(result);
			}
			
			@Override
			public void onError() {
				// Skips UI work once the activity is gone or finishing; setResult has the same
				// guard.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				lv_my_fans.onRefreshComplete();
				isLoadMore = false;
				
			}
		});
	}

	private void setResult(FansModel result) {
		
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// A response counts only with a non-empty list. Otherwise a refresh empties both list and
		// adapter, and a load-more leaves them unchanged.
		if (result != null && result.result != null && result.result.list != null && result.result.list.size() > 0) {
			totalCount = result.result.totalCount;
			
			List<FansModel.Entry> entries = result.result.list;
			if (isLoadMore) {
				pageIndex++;
				// list is the adapter's own list: addBottom appends to it.
				fansAdapter.addBottom(entries, false);
			} else {
				list.clear();
				list.addAll(entries);
				fansAdapter.addBottom(entries, true);
				pageIndex++;
			}

			// Once a full page of 50 or more entries is held, pull-up is enabled as well as
			// pull-down.
			if (list.size() >= pageSize) {
				lv_my_fans.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			if (!isLoadMore) {
				list.clear();
				fansAdapter.clearList();
			}

		}
		// Reached on both data branches, stopping the indicator and allowing another pull-up.
		lv_my_fans.onRefreshComplete();
		isLoadMore = false;
	}

	@Override
	public void attentionClick(FansModel.Entry bean) {
		// With flag set, a fan row sends follow ("0") when myfocus is 0 and unfollow ("1")
		// otherwise, and a followed-user row sends unfollow. Without flag, only relation 0 or 1
		// sends a follow; other relation values do nothing.
		if (bean != null) {
			if (flag) {
				switch (type) {
				case 0:// 粉丝
					if (bean.myfocus == 0) {
						attentionTask("0", String.valueOf(bean.id), bean);
					} else {
						attentionTask("1", String.valueOf(bean.id), bean);
					}
					break;
				case 1:// 关注
					attentionTask("1", String.valueOf(bean.id), bean);
					break;
				}
			} else {
				if (bean.relation == 0 || bean.relation == 1) {
					attentionTask("0", String.valueOf(bean.id), bean);
				}
			}
		}

	}

	/**
	 * 
	 * @param focus
	 *            0是关注， 1取消关注
	 * @param userId
	 */
	private void attentionTask(final String focus, final String userId,
			final FansModel.Entry bean) {

			// The HUD is dismissed in both callbacks unless the activity is already gone.
			progressHUD = ProgressHUD.show(mContext, "", true, true, null);
			UserUtilVolley.focus(focus, String.valueOf(UserManager.getInstance().getUserId()), userId, mContext, new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {
				
				@Override
				public void onSuccess(ModifyPwdModel result) {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (progressHUD != null) {
						progressHUD.dismiss();
					}
					
					if (result != null) {
						// retcode 0 is success; -1 and -2 show their own messages, and any other
						// code shows nothing.
						if (result.retcode == 0) {
							// On a successful follow the bean is marked in place and the other
							// user's id is posted on EventBus for other screens.
							if ("0".equals(focus)) {
								T.showLong(mContext, getString(R.string.st_hmm_text4073));
								Intent data = new Intent();
								data.putExtra("userid", userId);
								EventBus.getDefault().post(
										new EventAction(data, "e_message_im_attension_success"));
								if (flag) {
									bean.myfocus = 1;
								} else {
									bean.relation = 2;
								}

							} else {
								T.showLong(mContext, getString(R.string.st_hmm_text4081));
								Intent data = new Intent();
								data.putExtra("userid", userId);
								EventBus.getDefault().post(
										new EventAction(data, "e_message_im_cancel_attension_success"));
								if (flag) {
									if (type == 0) {
										bean.myfocus = 0;
									} else {
										// In the followed-users list an unfollowed entry is
										// removed rather than marked.
										list.remove(bean);
									}
								} else {
									bean.relation = 0;
								}
							}
							fansAdapter.notifyDataSetChanged();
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
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (progressHUD != null) {
						progressHUD.dismiss();
					}
				}
			});
			
	}

	/**
	 * EventBus calls this on the main thread for each posted EventAction. Only the
	 * "e_message_refresh_focus_status" tag reloads from page 0; the tags this fragment posts
	 * itself are ignored here.
	 */
	public void onEventMainThread(EventAction actiontag) {
		if ("e_message_refresh_focus_status"
				.equalsIgnoreCase(actiontag.getMessageTag())) {
			
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// 刷新关注状态
			pageIndex = 0;
			loadData();
		}
	}

}
