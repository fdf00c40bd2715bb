/*
 * Shows the room's online viewers as a single row of round avatars in a GridView, and opens a user
 * card when one is tapped. A caller reports count changes through setOnlineCountChange. That call
 * may start a background fetch of up to 100 users. The result is posted back through the SWToast
 * handler to setOnLineList, which swaps the adapter's data, syncs the room's total and resizes the
 * grid so every avatar fits in one row. The mGettingOnlineList flag is shared by the caller and
 * the worker thread, so only one fetch runs at a time.
 */
package com.base.live.vertical;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.base.live.MsgInputListener;
import com.base.live.data.LiveRoomUtil;
import com.base.live.data.ResUserList;
import com.base.live.data.RoomBean;
import com.base.live.data.RoomMsgHandler;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OnLineListCtrl {

	private GridView mVGdOnLine = null;

	/**
	 * Holds the avatars shown. setOnLineList replaces it with the fetched list itself rather than
	 * copying into it.
	 */
	private List<RoomBean> mData = new ArrayList<RoomBean>();

	private RoomMsgHandler mRoomMsgHandler = null;

	private UserCtrl mUserCtrl = null;

	/**
	 * Avatar width in pixels: 28dp rounded to the nearest pixel, set once in the constructor.
	 */
	private int mItemImgWidth = 0;

	private MsgInputListener mMsgInputListener = null;

	/**
	 * True from just before a fetch thread starts until that fetch finishes. Volatile because the
	 * worker thread clears it.
	 */
	private volatile boolean mGettingOnlineList = false;

	private Activity mActivity = null;

	private boolean mIsAnchor = false;

	/**
	 * Online count seen on the previous check, used to measure how far the room's count has
	 * drifted.
	 */
	private int mOnLineCount = 0;

	private View mVShowParent = null;

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mGettingOnlineList = true;
			final ResUserList res = LiveRoomUtil.getOnLineUserList(
					mRoomMsgHandler.getRoomBean().id, 0, 100);
			if (res != null && res.list != null) {
				// Only a non-null response with a list reaches the UI. A failed fetch leaves the
				// current avatars as they are.
				SWToast.getToast().getHandler().post(new Runnable() {
					@Override
					public void run() {
						setOnLineList(res.list, res.totalcount);
					}
				});
			}
			mGettingOnlineList = false;
		}
	};

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			ItemHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(mVGdOnLine.getContext()).inflate(
						R.layout.liveroom_online_list_item, null);
				holder = new ItemHolder();
				holder.head = (CircleImageView) view.findViewById(R.id.head);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			// Guards against a position past the current data after mData has been replaced.
			if (index < mData.size()) {
				ImageLoader.getInstance().displayImage(
						mData.get(index).head, holder.head,
						Options.getChartHeaderOptions());
			}
			return view;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public int getCount() {
			return mData.size();
		}
	};

	private class ItemHolder {
		CircleImageView head;
	}

	/**
	 * All listeners and views are wired here, so the grid stays empty until the first fetch
	 * completes.
	 */
	public OnLineListCtrl(Activity activity, View showParent,
                          GridView gvOnLine, RoomMsgHandler roomMsgHandler,
                          MsgInputListener msgInputListener, boolean isAnchor) {
		mActivity = activity;
		mIsAnchor = isAnchor;
		mVShowParent = showParent;
		mVGdOnLine = gvOnLine;
		mRoomMsgHandler = roomMsgHandler;
		mMsgInputListener = msgInputListener;
		mItemImgWidth = (int) (mVGdOnLine.getResources().getDisplayMetrics().density
				* 28 + 0.5f);
		mVGdOnLine.setAdapter(mAdapter);
		mVGdOnLine
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {
						// The position check keeps a stale tap from indexing past a list that has
						// since shrunk.
						if (position < mData.size()) {
							showUser(mData.get(position));
						}
					}
				});
	}

	private void showUser(RoomBean roomBean) {
		// One UserCtrl is created on the first tap and reused for every later user.
		if (mUserCtrl == null) {
			mUserCtrl = new UserCtrl(mActivity, mVShowParent,
					mRoomMsgHandler, mMsgInputListener, mIsAnchor,null);
		}
		mUserCtrl.show(roomBean);
	}

	private void checkOnlineCount() {
		// Fetches when the room is small (under 100) or the count moved by more than 30. Example:
		// last seen 200, now 240, gives a difference of 40, so it fetches. A change from 200 to
		// 220 does not. The flag is set before the thread starts, so a second check before the
		// worker runs cannot start another fetch.
		if ((mRoomMsgHandler.getRoomBean().onlineCount < 100 || Math.abs(mRoomMsgHandler
				.getRoomBean().onlineCount - mOnLineCount) > 30)
				&& mGettingOnlineList == false) {
			mGettingOnlineList = true;
			new Thread(mRunnable).start();
		}
		// Updated whether or not a fetch started, so the drift is always measured from the last
		// check.
		mOnLineCount = mRoomMsgHandler.getRoomBean().onlineCount;
	}

	/**
	 * The argument is not used; the count is read from the room bean held by the handler.
	 */
	public void setOnlineCountChange(int onlineCount) {
		checkOnlineCount();
	}

	private void setOnLineList(List<RoomBean> list, int totalCount) {
		if (list == null) {
			mData.clear();
		} else {
			mData = list;
		}
		// The server's total becomes the room's count when it differs.
		if (mRoomMsgHandler.getRoomBean().onlineCount != totalCount) {
			mRoomMsgHandler.setOnLineCount(totalCount);
		}
		int count = mData.size();
		LinearLayout.LayoutParams params = null;
		if (count != 0) {
			mVGdOnLine.setNumColumns(count);
			int itemSpace = (int) (mVGdOnLine.getResources()
					.getDisplayMetrics().density * 7 + 0.5f);
			mVGdOnLine.setHorizontalSpacing(itemSpace);
			params = (LinearLayout.LayoutParams) mVGdOnLine
					.getLayoutParams();
			// Example at density 2: the avatar is (int)56.5 = 56 px and the space is (int)14.5 =
			// 14 px. Three users give 56*3 + 2*14 = 196 px. The cast requires the grid's parent to
			// be a LinearLayout.
			params.width = mItemImgWidth * count + (count - 1) * itemSpace;
			mVGdOnLine.setLayoutParams(params);
		}
		else {
			params = (LinearLayout.LayoutParams) mVGdOnLine
					.getLayoutParams();
			// With no users the grid shrinks to 10 px instead of being removed.
			params.width = 10;
			mVGdOnLine.setLayoutParams(params);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
	}
}
