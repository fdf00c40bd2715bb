/*
 * Drives the horizontal list of room visitors: it fetches visitors page by page for the current
 * room, fills or extends the adapter, and opens a user panel when a visitor is tapped. Shared
 * flags hold the loading state: mGettingOnlineList blocks overlapping requests, canLoadMore and
 * pageindex track paging, and isLoadMore decides whether a result replaces the list or is appended
 * to it. setOnlineCountChange restarts from the first page, and scrolling to the end asks for the
 * next one.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.base.live.MsgInputListener;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.UserCtrlFromPrivaterLetter;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.utils.RecyclerViewUtils;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.activity.room.logic.RoomDataUtils;
import com.telnozo.starfactory.v1.adapter.RoomVisitorAdapter;
import com.telnozo.starfactory.v1.bean.VisitorModel;

import java.util.ArrayList;
import java.util.List;

public class OnLineListCtrl {
	private RecyclerView mVGdOnLine = null;

	private RoomVisitorAdapter roomVisitorAdapter = null;
	private List<RoomBean> mData = new ArrayList<RoomBean>();
	private RoomMsgHandler mRoomMsgHandler = null;
	private com.base.live.vertical.UserCtrl mUserCtrlVetical = null;
	private com.base.live.horizontal.UserCtrl mUserCtrlHorizontal = null;
	private MsgInputListener mMsgInputListener = null;
	private Activity mActivity = null;
	private boolean mIsAnchor = false;
	private View mVShowParent = null;
	/**
	 * True while a request is in flight. loadVisitor sets it and both of its callbacks clear it.
	 */
	private boolean mGettingOnlineList = false;

	/**
	 * Next page to request. It is reset to 0 on refresh and advanced only after a full page.
	 */
	private int pageindex = 0;
	private int pagesize = 20;
	private boolean canLoadMore = false;
	/**
	 * Set only for scroll-triggered loads, so their result is appended instead of replacing the
	 * list. It is cleared after every response.
	 */
	private boolean isLoadMore = false;

	protected OrientationType currentOrientation = OrientationType.PORTRAIT;

	// 从会话列表点击进入
	private UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter;

	/**
	 * Loads nothing by itself; the list stays empty until setOnlineCountChange is called.
	 */
	public OnLineListCtrl(Activity activity, View vShowParent,
			RecyclerView gvOnLine, RoomMsgHandler roomMsgHandler,
			MsgInputListener msgInputListener, boolean isAnchor,
			OrientationType orientationType,
			UserCtrlFromPrivaterLetter userCtrlFromPrivaterLetter) {
		mActivity = activity;
		currentOrientation = orientationType;
		this.userCtrlFromPrivaterLetter = userCtrlFromPrivaterLetter;
		mIsAnchor = isAnchor;
		mVShowParent = vShowParent;
		mVGdOnLine = gvOnLine;
		mRoomMsgHandler = roomMsgHandler;
		mMsgInputListener = msgInputListener;

		roomVisitorAdapter = new RoomVisitorAdapter(activity,
				new OnVisitorClickListener() {
					@Override
					public void onClick(VisitorModel.VisitorResult.VisitorBean visitorBean) {
						RoomBean roomBean = ModelUtils
								.convertVisitorToRoomBean(visitorBean);
						PreferenceHelper.getInstance().setObject("1", roomBean);
						showUser(roomBean);
					}
				});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		int d_visitor_item_space = activity.getResources()
				.getDimensionPixelSize(R.dimen.d_visitor_item_space);
		// Spacing goes to the left of every item except the first, so gaps appear only between
		// items.
		mVGdOnLine.addItemDecoration(new SpaceItemDecoration(
				d_visitor_item_space));
		mVGdOnLine.setLayoutManager(linearLayoutManager);
		mVGdOnLine.setAdapter(roomVisitorAdapter);

		// Load-more is ignored while a request is running, and after a short or failed page.
		RecyclerViewUtils.OnScrollListener(new RecyclerViewUtils.LoadMoreListener() {

					@Override
					public void onLoadMore() {
						if (!mGettingOnlineList && canLoadMore) {
							isLoadMore = true;
							loadVisitor();
						}
					}
				}, mVGdOnLine);
	}

	/**
	 * Each orientation's panel is built on first use and reused afterwards.
	 */
	private void showUser(RoomBean roomBean) {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mUserCtrlVetical == null) {
				mUserCtrlVetical = new com.base.live.vertical.UserCtrl(
						mActivity, mVShowParent, mRoomMsgHandler,
						mMsgInputListener, mIsAnchor, userCtrlFromPrivaterLetter,true);
			}
			mUserCtrlVetical.show(roomBean);
			break;
		case LANDSCAPE:
			if (mUserCtrlHorizontal == null) {
				mUserCtrlHorizontal = new com.base.live.horizontal.UserCtrl(
						mActivity, mVShowParent, mRoomMsgHandler,
						mMsgInputListener, mIsAnchor, userCtrlFromPrivaterLetter);
			}
			mUserCtrlHorizontal.show(roomBean);
			break;
		}
	}

	/**
	 * Skips if a request is running. Otherwise it fetches page 0 with isLoadMore false, so the
	 * result replaces the whole list.
	 */
	private void checkOnlineCount() {
		if (mGettingOnlineList)
			return;
		pageindex = 0;
		pagesize = 20;
		loadVisitor();
	}

	public void setOnlineCountChange() {
		checkOnlineCount();
	}

	private void loadVisitor() {
		mGettingOnlineList = true;
		// The room id is taken from the message handler's current room bean.
		RoomDataUtils.getRoomVisitorList(
				String.valueOf(mRoomMsgHandler.getRoomBean().id), pageindex,
				pagesize, new VolleyRequest.IVolleyResListener<VisitorModel>() {

					@Override
					public void onSuccess(VisitorModel data) {
						// A null result or list leaves the adapter and paging unchanged, but the
						// flags below are still cleared.
						if (data.result != null && data.result.list != null
								&& data.result.list.size() >= 0) {

							// A page of exactly 20 means more may follow. Example: page 0 returns
							// 20, so pageindex becomes 1 and scrolling fetches page 1. If that
							// page returns 7 items, they are appended and canLoadMore turns false.
							if (data.result.list.size() == 20) {
								canLoadMore = true;
								pageindex++;
							} else {
								canLoadMore = false;
							}
							if (isLoadMore) {
								roomVisitorAdapter
										.addDataToBehind(data.result.list);
							} else {
								roomVisitorAdapter.setData(data.result.list);
							}

						}
						mGettingOnlineList = false;
						isLoadMore = false;
					}

					@Override
					public void onError() {
						// Clearing canLoadMore stops scroll loading until setOnlineCountChange
						// starts over from page 0.
						mGettingOnlineList = false;
						isLoadMore = false;
						canLoadMore = false;
					}
				});
	}

	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {

			if (parent.getChildPosition(view) != 0)
				outRect.left = space;
		}
	}

	/**
	 * Callback the adapter uses to hand back the tapped visitor.
	 */
	public interface OnVisitorClickListener {
		void onClick(VisitorModel.VisitorResult.VisitorBean visitorBean);
	}
}
