/*
 * Shows a bottom popup listing the users on the room's mic queue, with a status line and a button
 * to join or leave the queue. checkMic pulls the list and the open and joined flags from the room
 * message handler, refreshes the adapter and redraws the status text and button. A click first
 * edits the local list so the change shows at once, then calls micUp or micDown. Their callbacks
 * undo that edit when the request fails, and both paths hide the loading overlay and clear
 * mIsMicJoining. While the overlay is visible, button clicks are ignored, so only one mic request
 * runs at a time.
 */
package com.base.live.vertical;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.MicStatusBean;
import com.base.player.base.PlayerCtrlPopWnd;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MicListCtrl extends PlayerCtrlPopWnd {

	private Button mVBtnJoin = null;
	private TextView mVTxtStatus = null;
	private ListView mVLstMic = null;
	/**
	 * Holds the rows the adapter draws; checkMic replaces it with the handler's list each time it
	 * runs.
	 */
	private List<UserInfo> mData = new ArrayList<UserInfo>();
	private DisplayImageOptions mDisplayImageOptions = null;
	/**
	 * Set when a join or leave request starts and cleared in every callback of micUp and micDown.
	 */
	private boolean mIsMicJoining = false;
	private RoomMsgHandler mRoomMsgHandler = null;
	private View mVLoading = null;
	private View mVLoadingParent = null;
	private Animation mAnimationLoading = null;

	public MicListCtrl(View anchor, RoomMsgHandler roomMsgHandler) {
		// The width is the shorter screen side, so the popup has the same width in both
		// orientations, e.g. 1080 on a 1080x1920 screen.
		super(anchor, R.layout.liveroom_mic_list_vertical, R.style.baseplayer_anim_bottom,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Math.min(anchor.getContext().getResources()
						.getDisplayMetrics().heightPixels, anchor.getContext().getResources().getDisplayMetrics().widthPixels),
				anchor.getResources().getDimensionPixelSize(R.dimen.liveroom_mic_list_height_vertical));

		// Gives the popup a transparent, non-null background, which PopupWindow uses for its
		// outside-touch handling.
		setBackgroundDrawable(new ColorDrawable(0));
		this.setOutsideTouchable(true);
		this.setTouchable(true);

		View view = getContentView();

		mRoomMsgHandler = roomMsgHandler;

		mVBtnJoin = (Button) view.findViewById(R.id.mic_change);
		mVTxtStatus = (TextView) view.findViewById(R.id.mic_status);
		mVLstMic = (ListView) view.findViewById(R.id.mic_list);
		mVLoadingParent = view.findViewById(R.id.loading_parent);
		mVLoading = view.findViewById(R.id.loading);

		mVBtnJoin.setOnClickListener(mOnClickListener);
		mVTxtStatus.setOnClickListener(mOnClickListener);

		mDisplayImageOptions = getListOption();
		// mAdapter and mOnClickListener are field initializers, so they already exist when the
		// constructor uses them.
		mVLstMic.setAdapter(mAdapter);

		mAnimationLoading = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.loading);

		// Runs last, after every view and the adapter are bound, so the first render matches the
		// handler's current mic state.
		checkMic();
		setFocusable(true);
	}

	private void showLoading() {
		mVLoadingParent.setVisibility(View.VISIBLE);
		mVLoading.startAnimation(mAnimationLoading);
	}

	private void hideLoading() {
		mVLoadingParent.setVisibility(View.GONE);
		mVLoading.clearAnimation();
	}

	/**
	 * Avatar options shared by each row: the same placeholder for loading, empty URI and failure,
	 * caching in memory and on disk, and RGB_565 to halve bitmap memory compared with ARGB_8888.
	 */
	public static DisplayImageOptions getListOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_my_touxiang)
				.showImageForEmptyUri(R.drawable.ic_my_touxiang)
				.showImageOnFail(R.drawable.ic_my_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(false).build();
		return options;
	}

	public void checkMic() {

		// Reloads the list from the handler, so local edits to mData last only as far as the
		// handler's list reflects them.
		mData = mRoomMsgHandler.getMicList();
		mAdapter.notifyDataSetChanged();

		String num = mVTxtStatus.getResources().getString(R.string.liveroom_mic_num, mData.size());
		String status;

		if (mRoomMsgHandler.isMicOpen()) {
			status = mVTxtStatus.getResources().getString(R.string.liveroom_join_enable);
		} else {
			status = mVTxtStatus.getResources().getString(R.string.liveroom_join_disable);
		}

		// The status text and the count are joined and sized apart in dip, for example status
		// length 4 and count length 3 give spans [0,4) at 16dip and [4,7) at 13dip.
		SpannableStringBuilder builder = new SpannableStringBuilder(status + num);
		AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(16, true);
		builder.setSpan(span1, 0, status.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(13, true);
		builder.setSpan(span2, status.length(), status.length() + num.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		mVTxtStatus.setText(builder);

		// A closed mic disables the button; an open one enables it and marks it selected only when
		// the user is already in the queue.
		if (mRoomMsgHandler.isMicOpen()) {
			mVBtnJoin.setEnabled(true);
			if (mRoomMsgHandler.isInMics()) {
				mVBtnJoin.setSelected(true);
				mVBtnJoin.setText(R.string.liveroom_join_ed);
			} else {
				mVBtnJoin.setSelected(false);
				mVBtnJoin.setText(R.string.liveroom_join_un);
			}
		} else {
			mVBtnJoin.setEnabled(false);
			mVBtnJoin.setText(R.string.liveroom_join_un);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The visible loading overlay acts as a busy flag, so taps during a pending request do
			// nothing.
			if (mVLoadingParent.getVisibility() == View.VISIBLE) {
				return;
			}

			switch (v.getId()) {
			case R.id.mic_change:

				// A user id of 0 means no one is logged in.
				if (0 == mRoomMsgHandler.getUserId()) {
					SWToast.getToast().toast(R.string.weilive_userinfo_login_request, true);
					return;
				}

				// A second guard against overlapping requests, which also tells the user one is in
				// progress.
				if (mIsMicJoining) {
					SWToast.getToast().toast(R.string.weilive_mic_up_down_ing, true);
					return;
				}
				showLoading();
				mIsMicJoining = true;

				// Read once before the local list is edited, so the same value decides both the
				// local edit and which request is sent.
				boolean isInMics = mRoomMsgHandler.isInMics();

				if (isInMics) {
					UserInfo delUser = null;
					for (UserInfo user : mData) {
						// Matches only when user.id is the string form of the numeric id, e.g. 123
						// matches "123".
						if (("" + mRoomMsgHandler.getUserId()).equals(user.id)) {
							delUser = user;
							break;
						}
					}
					if (delUser != null) {
						mData.remove(delUser);
						checkMic();
					}
				} else {
					UserInfo user = UserManager.getInstance().getUserInfo();
					if (user != null) {
						mData.add(user);
						checkMic();
					}
				}

				if (isInMics) {
					micDown();
				} else {
					micUp();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Caches a row's child views so a recycled row needs no more findViewById calls.
	 */
	private class ItemHolder {
		TextView index;
		CircleImageView head;
		TextView name;
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The row count follows mData, so call notifyDataSetChanged after replacing or editing
			// it.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder item = null;

			UserInfo bean = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mVLstMic.getContext())
						.inflate(R.layout.liveroom_mic_list_item_vertical, null);
				item = new ItemHolder();

				item.index = (TextView) convertView.findViewById(R.id.index);
				item.head = (CircleImageView) convertView
						.findViewById(R.id.head);
				item.name = (TextView) convertView.findViewById(R.id.name);

				// Added once per inflated row; the position comes from the head's tag at click
				// time, so a recycled row opens the profile it now shows.
				item.head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							int pos = (Integer) v.getTag();
							if(mVLstMic.getContext() == null) {
								return;
							}
							// Guards against the list shrinking between binding and the click.
							if(pos >= mData.size()) {
								return;
							}
							JumpMethod.jumpToPersonalHomepage(mVLstMic.getContext(),
									mData.get(pos).id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				convertView.setTag(item);
			} else {
				item = (ItemHolder) convertView.getTag();
			}

			// Binds only positions that still exist; the head's tag stores the position for the
			// click handler above.
			if (position < mData.size()) {
				bean = mData.get(position);

				item.index.setText("" + (position + 1));
				item.name.setText(bean.nickname);
				ImageLoader.getInstance().displayImage(bean.photo, item.head,
						mDisplayImageOptions);
				item.head.setTag(position);
			}

			return convertView;
		}
	};
	
	/**
	 * Sends the join request; on a failed result (null or a non-zero retcode) or a network error
	 * it removes the user added on click, and toasts only on a failed result.
	 */
	private void micUp(){
		LiveRoomUtil.micUp(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId(),
				new VolleyRequest.IVolleyResListener<MicStatusBean>() {

					@Override
					public void onSuccess(MicStatusBean result) {
						if (result == null || result.retcode != 0) {
							SWToast.getToast().toast(R.string.weilive_mic_up_fail, true);

							UserInfo delUser = null;
							for (UserInfo user : mData) {
								if (("" + mRoomMsgHandler.getUserId()).equals(user.id)) {
									delUser = user;
									break;
								}
							}
							if (delUser != null) {
								mData.remove(delUser);
								checkMic();
							}
						}
						// Runs after every result, success or not, so the overlay and the flag
						// never stay set.
						hideLoading();
						mIsMicJoining = false;
					}

					@Override
					public void onError() {
						UserInfo delUser = null;
						for (UserInfo user : mData) {
							if (("" + mRoomMsgHandler.getUserId()).equals(user.id)) {
								delUser = user;
								break;
							}
						}
						if (delUser != null) {
							mData.remove(delUser);
							checkMic();
						}
						hideLoading();
						mIsMicJoining = false;
					}

				});
	}

	/**
	 * Sends the leave request; on a failed result or error it adds the current user back, undoing
	 * the removal made on click.
	 */
	private void micDown(){
		LiveRoomUtil.micDown(mRoomMsgHandler.getRoomBean().id, mRoomMsgHandler.getUserId(),
				new VolleyRequest.IVolleyResListener<MicStatusBean>() {

					@Override
					public void onSuccess(MicStatusBean result) {
						if (result == null || result.retcode != 0) {
							SWToast.getToast().toast(R.string.weilive_mic_down_fail, true);

							UserInfo user = UserManager.getInstance().getUserInfo();
							if (user != null) {
								mData.add(user);
								checkMic();
							}
						}
						// Cleared on every result, as in micUp, so the next click is accepted.
						hideLoading();
						mIsMicJoining = false;
					}

					@Override
					public void onError() {
						UserInfo user = UserManager.getInstance().getUserInfo();
						if (user != null) {
							mData.add(user);
							checkMic();
						}
						hideLoading();
						mIsMicJoining = false;
					}

				});
	}

}
