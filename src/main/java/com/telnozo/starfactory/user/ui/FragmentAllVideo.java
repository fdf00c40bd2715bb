/*
 * Shows a paged, searchable list of the user's videos with pull-to-refresh, scroll-to-end paging
 * and an edit mode for deleting several videos at once. loadShowEntryTask requests one page using
 * the search box text, pageIndex and pageSize. Each reply either replaces showEntries or is
 * appended to it, depending on whether the request was a load-more. refreshData resets paging and
 * increments loadGeneration, so replies to earlier requests are ignored. The host toggles edit
 * mode through rightClick, and delete-bar labels are updated through rigthButtonListenr. Deleting
 * sends one request per selected entry and counts the replies before reporting the result.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.AllVideoAdapter;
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

public class FragmentAllVideo extends FragmentBase implements RigthButtonClickListener,
		MyVideoAdapter.RigthButtonListenr, AbsListView.OnScrollListener {
	private View rootView;
	private AllVideoAdapter myVideoAdapter;
	private LinearLayout ll_personal_video_null;
	private TextView tv_video_selectall;
	private TextView tv_video_delete;
	private LinearLayout ll_video_edit;
	private PinnedHeaderListView ph_video;
	private List<ShowModelBCS.Model.Entry> showEntries;
	private SwipeRefreshLayout sr_video_refresh;
	/**
	 * Zero-based page to request next. It advances only when a full page arrives and returns to 0
	 * on refresh.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * Set by the scroll listener before a paging request and cleared by its reply. While it is
	 * set, no second paging request starts.
	 */
	private boolean isLoadMore = false;
	/**
	 * Becomes false once a page shorter than pageSize arrives, which stops scroll-triggered paging
	 * until the next full page.
	 */
	private boolean hasMore = true;
	/**
	 * Each request captures this value when it starts. A reply whose captured value differs from
	 * the current one is discarded, so a slow page-2 reply cannot land on a refreshed list.
	 */
	private int loadGeneration;
	private MyVideoAdapter.RigthButtonListenr rigthButtonListenr;
	private EditText et_video_search;
	private ProgressHUD progressHUD;
	/**
	 * deleteSize, deleteCount and deleteFailed describe the current delete batch. They are reset
	 * in deleteVideoTask() and updated by each reply.
	 */
	private int deleteSize;
	private int deleteCount;
	private boolean deleteFailed;

	public static FragmentAllVideo newInstance(MyVideoAdapter.RigthButtonListenr rigthButtonListenr) {
		FragmentAllVideo fragment = new FragmentAllVideo();
		// The listener is held in a plain field and may be null. Every use of it checks for null
		// first.
		fragment.rigthButtonListenr = rigthButtonListenr;
		return fragment;
	}

	public RigthButtonClickListener getRigthButtonClickListener() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so initViews and the first load run
		// only once. It is detached from its old parent before being returned, because a view can
		// have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_user_all_video, container, false);
			initViews(rootView);
			initData();
		}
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
		// Runs only when checkActivityIsFinish() returns true. It also leaves edit mode, because
		// refeshStatus is called before page 0 is reloaded.
		if (checkActivityIsFinish()) {
			pageIndex = 0;
			loadGeneration++;
			isLoadMore = false;
			refeshStatus();
			loadShowEntryTask();
		}
	}

	private void initViews(View view) {
		ll_video_edit = (LinearLayout) view.findViewById(R.id.ll_video_edit);
		tv_video_selectall = (TextView) view.findViewById(R.id.tv_video_selectall);
		tv_video_selectall.setOnClickListener(clickListener);
		tv_video_delete = (TextView) view.findViewById(R.id.tv_video_delete);
		tv_video_delete.setOnClickListener(clickListener);

		ll_personal_video_null = (LinearLayout) view.findViewById(R.id.ll_personal_video_null);
		ph_video = (PinnedHeaderListView) view.findViewById(R.id.ph_video);
		// The adapter starts with no data until the first reply arrives.
		ph_video.setAdapter(myVideoAdapter = new AllVideoAdapter(getActivity(), null, this));
		ph_video.setOnScrollListener(this);

		et_video_search = (EditText) view.findViewById(R.id.et_video_search);
		et_video_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A search starts on either the keyboard's send action or an Enter key event.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					preparedSearch(et_video_search.getText().toString());
					return true;
				}
				return false;
			}
		});
		ImageButton ib_video_search = (ImageButton) view.findViewById(R.id.ib_video_search);
		ib_video_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preparedSearch(et_video_search.getText().toString());
			}
		});

		sr_video_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_video_refresh);
		sr_video_refresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		sr_video_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh spinner stays visible for 2 seconds before the reload begins. The
				// reply then turns it off.
				sr_video_refresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				}, 2000);
			}
		});
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_video_selectall:
				String s = tv_video_selectall.getText().toString();
				// Whether to select all or clear is decided by comparing the current label text
				// with the select-all string. The label then flips to the other string.
				if (getString(R.string.st_hmm_text4283).equals(s)) {
					tv_video_selectall.setText(R.string.st_hmm_text4284);
					myVideoAdapter.setSelectList();
					myVideoAdapter.notifyDataSetChanged();
					setRigthButtonValue("" + myVideoAdapter.getSelectCount());
				} else {
					tv_video_selectall.setText(R.string.st_hmm_text4283);
					myVideoAdapter.setNoSelectList();
					myVideoAdapter.notifyDataSetChanged();
					setRigthButtonValue("" + myVideoAdapter.getSelectCount());
				}
				break;
			case R.id.tv_video_delete:
				delete();
				break;
			}

		}

		private void delete() {
			if (myVideoAdapter.getSelectCount() <= 0) {
				T.show(mContext, "请选择需要删除的视频");
			} else {
				showAlert();
			}
		}
	};

	private void preparedSearch(String keyWords) {
		// The search text reaches the request because loadShowEntryTask reads et_video_search
		// itself.
		refreshData();
	}

	private void loadShowEntryTask() {
		// Both values are captured now, so the reply is judged by the state that existed when the
		// request was sent.
		final int generation = loadGeneration;
		final boolean loadMore = isLoadMore;
		UserUtilVolley.getRecordSearchList(et_video_search.getText().toString(), pageIndex, pageSize, mContext,
				new VolleyRequest.IVolleyResListener<ShowModelBCS>() {

					@Override
					public void onSuccess(ShowModelBCS result) {
						if (checkActivityIsFinish() && generation == loadGeneration) {
							// A failed or empty reply clears the list and shows the empty view
							// only on a first-page load. On a load-more, the current list stays
							// and hasMore stays unchanged, so scrolling to the end again retries.
							if (result == null || result.retcode != 0 || result.result == null || result.result.list == null || result.result.list.size() <= 0) {
								if (!loadMore) {
									ll_video_edit.setVisibility(View.GONE);
									ll_personal_video_null.setVisibility(View.VISIBLE);
									myVideoAdapter.setData(null);
								}
							} else {
								ll_personal_video_null.setVisibility(View.GONE);
								List<ShowModelBCS.Model.Entry> moEntries = result.result.list;
								// With pageSize 20, a reply of 20 entries moves pageIndex from 0
								// to 1 and keeps hasMore true. A reply of 13 entries sets hasMore
								// to false and leaves pageIndex at 0.
								if (moEntries.size() == pageSize) {
									pageIndex++;
									hasMore = true;
								} else {
									hasMore = false;
								}
								if (loadMore) {
									showEntries.addAll(moEntries);
									myVideoAdapter.setData(showEntries);
								} else {
									// A first-page reply makes the reply's list the backing list.
									// Later pages are appended to that same list.
									showEntries = moEntries;
									myVideoAdapter.setData(showEntries);
								}
							}
							isLoadMore = false;
							sr_video_refresh.setRefreshing(false);
						}
					}

					@Override
					public void onError() {
						// Stale errors are ignored, just as stale successes are, so they cannot
						// clear the flag of a newer request.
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
			// In edit mode, this clears the selection and exits edit mode. Otherwise it enters
			// edit mode only when the adapter has rows.
			if (myVideoAdapter.isEdit()) {
				myVideoAdapter.setNoSelectList();
				refeshStatus();
			} else if (myVideoAdapter.getCount() > 0) {
				myVideoAdapter.setEdit(true);
				tv_video_selectall.setText(R.string.st_hmm_text4283);
				ll_video_edit.setVisibility(View.VISIBLE);
				if (rigthButtonListenr != null)
					rigthButtonListenr.setRigthButtonValue(getString(R.string.st_hmm_text4282));
			} else {
				T.show(mContext, "暂时没有可以编辑的视频");
			}
		}

	}

	/**
	 * Always hides the edit bar and leaves edit mode, but resets labels only when
	 * rigthButtonListenr is set.
	 */
	private void refeshStatus() {
		// Because refreshData calls this method, every refresh also exits edit mode.
		myVideoAdapter.setSelectCount(0);
		myVideoAdapter.setEdit(false);
		if (rigthButtonListenr != null) {
			rigthButtonListenr.setRigthButtonValue(getString(R.string.st_hmm_text4267));
			tv_video_delete.setText(getString(R.string.st_hmm_text4268));
			tv_video_delete.setTextColor(mContext.getResources().getColor(R.color.c_text_input1));
		}

		ll_video_edit.setVisibility(View.GONE);
	}

	private void showAlert() {
		DialogUtils.showTipDialogNoTitle(getActivity(), getString(R.string.st_hmm_text4270), getString(R.string.st_hmm_text4259), getString(R.string.st_confirm),
				new TipDialog.OnDialogBtnClickListener() {
					@Override
					public void onRightBtnClicked(TipDialog paramTipDialog) {
						deleteVideoTask();
					}

					@Override
					public void onLeftBtnClicked(TipDialog paramTipDialog) {
					}
				});
	}

	@Override
	public void setRigthButtonValue(String val) {
		if (rigthButtonListenr != null) {
			// val must be a decimal integer string. Callers pass the adapter's select count. A
			// count above 0 puts that count into the pink delete label.
			int count = Integer.parseInt(val);
			if (count > 0) {
				tv_video_delete.setText(String.format(getString(R.string.st_hmm_text4269), val));
				tv_video_delete.setTextColor(mContext.getResources().getColor(R.color.btn_pink_bg));
			} else {
				tv_video_delete.setText(getString(R.string.st_hmm_text4268));
				tv_video_delete.setTextColor(mContext.getResources().getColor(R.color.c_text_input1));
			}
		}
	}

	private void deleteVideoTask() {
		progressHUD = ProgressHUD.show(mContext, "", true, true, null);
		if (myVideoAdapter != null && UserManager.getInstance().getUserInfo() != null) {
			List<ShowModelBCS.Model.Entry> selectList = myVideoAdapter.getSelectVideo();
			// One request is sent per selected entry, identified by its anchorId and utc. The
			// replies are counted against this size.
			deleteSize = selectList.size();
			// count completions of this batch only
			deleteCount = 0;
			deleteFailed = false;
			for (ShowModelBCS.Model.Entry bean : selectList) {
				deleteVideoTask(String.valueOf(bean.anchorId), String.valueOf(bean.utc));
			}
		}
	}

	private void deleteVideoTask(String anchorId, String utc) {
		UserUtilVolley.deleteMyVideo(anchorId, utc, mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ result) {
				// A reply is counted only while checkActivityIsFinish() returns true. Any non-zero
				// retcode marks the batch as failed.
				if (checkActivityIsFinish()) {
					deleteCount++;
					if (result == null || result.retcode != 0)
						deleteFailed = true;
					// After the last reply, the result is reported. For example, with 3 selected
					// and one non-zero retcode, the third reply shows the failure message and the
					// list is not refreshed.
					if (deleteCount >= deleteSize) {
						if (progressHUD != null)
							progressHUD.dismiss();
						if (!deleteFailed) {
							T.show(mContext, getString(R.string.st_hmm_text4271));
							refreshData();
						} else {
							T.show(mContext, getString(R.string.st_hmm_text4272));
						}
					}
				}
			}

			@Override
			public void onError() {
				// A network error counts as a failed reply. When it is the last reply, it only
				// closes the progress indicator, with no message and no refresh.
				deleteFailed = true;
				deleteCount++;
				if (deleteCount >= deleteSize && progressHUD != null) {
					progressHUD.dismiss();
				}
			}
		});
	}

	@Override
	public void refreshStatus() {
		// Unlike refeshStatus, this acts only while in edit mode and leaves the host's
		// right-button label unchanged.
		if (myVideoAdapter != null && myVideoAdapter.isEdit()) {
			myVideoAdapter.setSelectCount(0);
			myVideoAdapter.setEdit(false);
			tv_video_delete.setText(getString(R.string.st_hmm_text4268));
			tv_video_delete.setTextColor(mContext.getResources().getColor(R.color.c_text_input1));
			ll_video_edit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with the last row visible, more pages
		// remain and no page request is in progress.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !isLoadMore) {
			isLoadMore = true;
			loadShowEntryTask();
		}
	}
}
