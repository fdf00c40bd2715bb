/*
 * Shows a popup for managing the current user's room administrators, with two panes: the admin
 * list and a user search. show() loads the admin list; the add button switches to the search pane,
 * and the back icon switches back and reloads the admin list. Search fetches pages of 50 users; a
 * new query increments searchSeq and restarts at page 0, the last-visible listener requests the
 * next page, and replies sent under an older searchSeq are dropped. Clicks in either list go to
 * setAdminTask(), which adds or removes an admin and on success reloads the list the click came
 * from.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.telnozo.starfactory.user.adapter.FieldControlledAdapter;
import com.telnozo.starfactory.user.adapter.FieldControlledSearchAdapter;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.user.ui.ActivityFieldControlled;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.common.toast.DMG;

import java.util.List;

/**
 * 场控管理员列表的pop
 */
public class FieldControlledListCtrl extends PlayerCtrlPopWnd implements FieldControlledAdapter.OnFieldControlledClickListener, FieldControlledSearchAdapter.OnFieldControlledSearchClickListener {

	/**
	 * Adapter for the current admin list; its clicks return through fieldControlledClick().
	 */
	private com.base.live.FieldControlledAdapter fieldControlledAdapter;
	/**
	 * Adapter for search results; its clicks return through fieldControlledSearchClick().
	 */
	private com.base.live.FieldControlledSearchAdapter fieldControlledSearchAdapter;
	
	private Context context;
	
	//添加管理员的按钮控件
	private Button btn_field_add = null;
	
	/**
	 * The list pane and the search pane; the click handler shows one and hides the other.
	 */
	private LinearLayout ll_field_list,ll_field_search;

	private EditText et_field_search;
	private PullToRefreshListView lv_field_search;
	/**
	 * Search results gathered across pages: replaced on a first page, extended on a next-page
	 * load.
	 */
	private List<FieldControlledSearchEntry.Entry> list;
	//搜索的页码与页面大小
	private int pageIndex = 0;
	/**
	 * A page with exactly this many entries counts as possibly having more; a shorter page ends
	 * paging.
	 */
	private int pageSize = 50;
	/**
	 * isLoadMore is true while a next-page request is pending and blocks another one; hasMore
	 * turns false after a short or empty page and stops last-item loading.
	 */
	private boolean isLoadMore = false,hasMore = true;
	/**
	 * Bumped when a new query starts. Replies from requests sent under an older value are ignored.
	 */
	private int searchSeq = 0;
 
	public FieldControlledListCtrl(View showParent, Context context) {
		// Height is the smaller screen side, e.g. 1080 on a 1920x1080 display, so the panel fits
		// in either orientation.
		super(showParent, R.layout.liveroom_field_list, R.style.baseplayer_anim_right,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL, showParent.getResources().getDimensionPixelSize(
						R.dimen.liveroom_mic_list_width), Math.min(showParent.getResources().getDisplayMetrics().heightPixels,showParent.getResources().getDisplayMetrics().widthPixels));
		this.context = context;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		View v = getContentView();
		initView(v);
		setFocusable(true);
	}
	
	

	
	private void initView(View v) {
		btn_field_add = (Button) v.findViewById(R.id.btn_field_add);
		// Stays enabled until setResult() finds the admin count at or above
		// ActivityFieldControlled.MAX_ADMIN.
		btn_field_add.setEnabled(true);
		ListView lv_field = (ListView) v.findViewById(R.id.lv_field);
		fieldControlledAdapter = new com.base.live.FieldControlledAdapter(context, this,1);
		lv_field.setAdapter(fieldControlledAdapter);
		btn_field_add.setOnClickListener(mOnClickListener);
		//列表view
		ll_field_list = (LinearLayout) v.findViewById(R.id.ll_field_list);
		//搜索view
		ll_field_search = (LinearLayout) v.findViewById(R.id.ll_field_search);
		ImageView iv_field_back = (ImageView) v.findViewById(R.id.iv_field_back);
		iv_field_back.setOnClickListener(mOnClickListener);
		//输入框
		et_field_search = (EditText) v.findViewById(R.id.et_field_search);
		//搜索按钮与搜索结果
		Button btn_field_search_to = (Button) v.findViewById(R.id.btn_field_search_to);
		btn_field_search_to.setOnClickListener(mOnClickListener);
		lv_field_search = (PullToRefreshListView) v.findViewById(R.id.lv_field_search);
		fieldControlledSearchAdapter =new com.base.live.FieldControlledSearchAdapter(context, this,1);
		lv_field_search.setAdapter(fieldControlledSearchAdapter);
		
		et_field_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId,  
		            KeyEvent event) { 
		        boolean flag = false;
		        // Accepts the IME send action or an Enter key event; event is null for plain IME
		        // actions. Returning true consumes the action.
		        if (actionId == EditorInfo.IME_ACTION_SEND|| (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
		        	searchSeq++;
		        	isLoadMore = false;
		        	pageIndex = 0;
					searchAdmins();
		        	flag = true;
		        }
		        return flag;  
		    }  
		});
		
		lv_field_search.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hasMore&&!isLoadMore) {
					// The flag is set before the request so setResult() appends the reply instead
					// of replacing the list.
					isLoadMore = true;
					searchAdmins();
				}
			}
		});
		
		lv_field_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts at page 0 but leaves searchSeq and isLoadMore
				// unchanged.
				pageIndex = 0;
				searchAdmins();
			}
		});
	}
	
	@Override
	public synchronized void show() {
		// super.show() runs first because loadMyAdmins() sends nothing unless isShowing() is
		// already true.
		super.show();
		loadMyAdmins();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_field_add:
				ll_field_list.setVisibility(View.GONE);
				ll_field_search.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_field_back:
				ll_field_list.setVisibility(View.VISIBLE);
				ll_field_search.setVisibility(View.GONE);
				// Admins may have changed in the search pane, so the list is reloaded on return.
				loadMyAdmins();
				break;
			case R.id.btn_field_search_to: //搜索事件
				searchSeq++;
				isLoadMore = false;
				pageIndex = 0;
				searchAdmins();
				break;
			}
		}
	};
    
	private void loadMyAdmins() {
		// No request while hidden; setResult() checks again because the reply can arrive after
		// dismissal.
		if (isShowing()) {
			UserUtilVolley.getAdmins(UserManager.getInstance().getUserInfo().id, AppApplication.getInstance(), 
					new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {
						@Override
						public void onSuccess(FieldControlledEntry result) {
							setResult(result);
						}
						@Override
						public void onError() {
						}
					});
		}
	}
	
	/**
	 * A non-empty reply replaces the adapter's rows and disables the add button once the count
	 * reaches MAX_ADMIN; an empty or null reply clears the rows and leaves the button state
	 * unchanged.
	 */
	private void setResult(FieldControlledEntry result) {
		if (isShowing()) {
			if (result != null && result.result != null&&result.result.size()>0) {
				List<FieldControlledEntry.Entry> entries = result.result;
				if (entries.size() >= ActivityFieldControlled.MAX_ADMIN) {
					btn_field_add.setEnabled(false);
				}else {
					btn_field_add.setEnabled(true);
				}
				fieldControlledAdapter.addBottom(entries,true);
			}else {
				fieldControlledAdapter.clearList();
			}
		}
	}
	
	@Override
	public void fieldControlledClick(FieldControlledEntry.Entry bean) {
		// Admin-list clicks pass isSearch false, so a success reloads the admin list.
		fieldControlled(bean, false);
	}
	
	/**
	 * Every admin-list click sends remark "1", which removes the clicked user as admin.
	 */
	private void fieldControlled(FieldControlledEntry.Entry bean,boolean isSearch) {
		if (bean!= null) {
			//取消管理员
				setAdminTask("1", String.valueOf(bean.id), isSearch,String.valueOf(bean.id));
		}
	}
	
	/***
	 * 
	 * @param remark 0为添加，1为取消
	 * @param compare 第一个元素为目标用户id
	 */
	private void setAdminTask(final String remark, final String aId, final boolean isSearch,final String... compare) {
		// The first element of compare is the target user id sent in the request.
		UserUtilVolley.setAdmin(remark, UserManager.getInstance().getUserInfo().id,compare[0], AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {

			@Override
			public void onSuccess(FieldControlledEntry result) {
				if (result != null) {
					// Retcode 0 reloads the source list and picks the toast by remark; -2 and -3
					// have their own messages, other codes and a null result show a generic one,
					// and onError is silent.
					switch (result.retcode) {
					case 0:
						if (isSearch) {
							// Reloading from page 0 makes the search rows show each user's updated
							// admin state.
							pageIndex = 0;
							searchAdmins();
						}else {
							loadMyAdmins();
						}
						if ("0".equals(remark)) {
							T.showLong( AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4323));
						
						}else {
							T.showLong( AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4324));
						}
						break;
					case -2:
						T.showLong(AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4356));
						break;
					case -3:
						T.showLong(AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4357));
						break;
					default:
						T.showShort( AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4083));
						break;
					}
				} else {
					T.showShort( AppApplication.appContext,AppApplication.appContext.getString(R.string.st_hmm_text4083));
				}
			}

			@Override
			public void onError() {
			}
		});
	}
	
	
	private FieldControlledAdapter.OnFieldControlledClickListener onFieldControlledClickListener = new FieldControlledAdapter.OnFieldControlledClickListener() {
		
		@Override
		public void fieldControlledClick(FieldControlledEntry.Entry bean) {
			fieldControlled(bean, true);
		}
	};
	
	private void searchAdmins() {
		if (isShowing()) {
			// The current field text is read on each call, so next-page requests use whatever text
			// the field holds then.
			String search = et_field_search.getText().toString();
			// The sequence value at send time is captured so the reply can be matched against the
			// latest query.
			final int seq = searchSeq;
			UserUtilVolley.searchAdmins(UserManager.getInstance().getUserInfo().id, search,pageIndex,pageSize, AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<FieldControlledSearchEntry>() {

				@Override
				public void onSuccess(FieldControlledSearchEntry result) {
					if (seq == searchSeq) {
						setResult(result);
					}
				}

				@Override
				public void onError() {
					if (seq == searchSeq) {
						// Only the current query's failure ends the spinner and clears the
						// load-more flag; a stale failure leaves them to the newer request.
						lv_field_search.onRefreshComplete();
						isLoadMore = false;
					}
				}
			});
		}
	}
	
	/**
	 * Only full pages move pageIndex on. Example: page 0 returns 50 entries, so pageIndex becomes
	 * 1 and hasMore stays true; page 1 returns 20, so hasMore turns false and pageIndex stays 1.
	 */
	private void setResult(FieldControlledSearchEntry result) {
		if (isShowing()) {
			
			if (result != null && result.result != null&&result.result.list!=null&&result.result.list.size()>0) {
				List<FieldControlledSearchEntry.Entry> entries = result.result.list;
				if (entries.size()==pageSize) {
					pageIndex = pageIndex +1;
					hasMore = true;
				}else {
					hasMore = false;
				}
				// A next-page reply is appended when earlier results exist; otherwise the list and
				// adapter are replaced.
				if (isLoadMore && list != null) {
					list.addAll(entries);
					fieldControlledSearchAdapter.addBottom(entries,false);
				}else {
					list = entries;
					fieldControlledSearchAdapter.addBottom(entries,true);
				}
			}else {
				// An empty next page keeps the rows already shown, while an empty first page
				// clears them.
				if (!isLoadMore) {
					fieldControlledSearchAdapter.clearList();
				}
				hasMore = false;
			}
			// Every reply that reaches here ends the pull spinner and clears isLoadMore, so the
			// next trigger can fire.
			lv_field_search.onRefreshComplete();
			isLoadMore = false;
		}
	}

	
	@Override
	public void fieldControlledSearchClick(FieldControlledSearchEntry.Entry bean) {
		// Clicking one's own row shows a toast; admin 0 sends an add with remark "0", any other
		// value a removal with remark "1", and both pass isSearch true so the results reload from
		// page 0.
		if (bean != null) {
			//区分是否将自己加入管理员列表
			//如果传进来的值与自身id相同
			if (bean.id == UserManager.getInstance().getUserId()){
				//进行提示
				DMG.showNoamlToast(AppApplication.getInstance().getResources().getString(R.string.st_hmm_text4358));
			}else {
				//如果当前点击的项不是管理员
				if (bean.admin == 0) {
					//去添加管理员
					setAdminTask("0", String.valueOf(bean.id), true,String.valueOf(bean.id));
				}else {
					setAdminTask("1", String.valueOf(bean.id), true,String.valueOf(bean.id));
				}
			}
		}
	}
}
