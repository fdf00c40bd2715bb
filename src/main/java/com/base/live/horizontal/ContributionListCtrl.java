/*
 * Shows a right-side popup that ranks a room's contributors, with one row per user showing a rank
 * badge, avatar, name, amount and a follow button. show() repaints the rows and calls refresh()
 * once more than three minutes have passed since the last refresh stamp. refresh() uses
 * mIsMicJoining so only one load runs at a time, and loadContributionList() fetches the ranking
 * for roomId and hands a non-empty reply to setList(), which swaps it into mData for the adapter.
 * Tapping a row opens that user's homepage; tapping follow sends a follow request and, on success,
 * updates the entry's relation and repaints.
 */
package com.base.live.horizontal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.live.data.RoomMsgHandler;
import com.base.live.model.ContributionModel;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.ModifyPwdModel;
import com.telnozo.starfactory.utils.AppUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContributionListCtrl extends PlayerCtrlPopWnd
{
	private ListView mVLstMic = null;
	/**
	 * Rows read by mAdapter; setList assigns the server's list to this field directly, so after a
	 * load the adapter reads that same list object.
	 */
	private List<ContributionModel.Entry> mData = new ArrayList<ContributionModel.Entry>();
	private DisplayImageOptions mDisplayImageOptions = null;
	/**
	 * Set by refresh() and again in loadContributionList(), cleared in both callbacks; while it is
	 * true, refresh() only updates the time stamp.
	 */
	private boolean mIsMicJoining = false; // 是否正在加载
	private RoomMsgHandler mRoomMsgHandler = null;
	/**
	 * Set to now when refresh() starts and reset to 0 when a load returns nothing or fails, so the
	 * next show() loads again instead of waiting three minutes.
	 */
	private long mUtcRefresh = 0; // 上次更新的时间
	/**
	 * Stays 0 until setRoomId() is called or loadContributionList() copies it from the room
	 * handler's room bean.
	 */
	private long roomId;
	private View showParent;
	/**
	 * Creation time appended to each avatar URL; it stays fixed for this popup, so one user's
	 * avatar URL is identical on every bind and image caching keyed by URL can reuse it.
	 */
	private long timeStamp;

	public ContributionListCtrl(View showParent, RoomMsgHandler roomMsgHandler)
	{
		// Width comes from a dimension resource; height is the smaller screen side, e.g. 1080 on a
		// 1920x1080 display, so the panel fits in either orientation.
		super(showParent, R.layout.liveroom_contribution_list, R.style.baseplayer_anim_right,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL, showParent.getResources().getDimensionPixelSize(
						R.dimen.liveroom_mic_list_width), Math.min(showParent.getResources().getDisplayMetrics().heightPixels,showParent.getResources().getDisplayMetrics().widthPixels));
		this.showParent = showParent;		
		// A fully transparent background drawable lets the outside-touch setting below take effect
		// on the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setTouchable(true);
		mVLstMic = (ListView) getContentView().findViewById(R.id.mic_list);
		mVLstMic.setOnItemClickListener(click_listener);
		mDisplayImageOptions = getListOption();
		mRoomMsgHandler = roomMsgHandler;
		// The adapter reads mData only through getCount and getView, so it can be attached while
		// the list is still empty.
		mVLstMic.setAdapter(mAdapter);
		setFocusable(true);
		timeStamp = System.currentTimeMillis();
	}
	
	/**
	 * Uses the same avatar placeholder for loading, empty URI and failure, caches in memory and on
	 * disk, and decodes as RGB_565, which uses half the memory of ARGB_8888.
	 */
	public static DisplayImageOptions getListOption()
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_my_touxiang)
				.showImageForEmptyUri(R.drawable.ic_my_touxiang).showImageOnFail(R.drawable.ic_my_touxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).resetViewBeforeLoading(false).build();
		return options;
	}

	private AdapterView.OnItemClickListener click_listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (mData != null && mData.size() > 0) {
				// The entry's numeric id, turned into a string, is the target user for the
				// homepage.
				JumpMethod.jumpToPersonalHomepage(showParent.getContext(), mData.get(position).id+"");
			}
		}
	};

	/**
	 * Holds the row's child views in the view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ItemHolder
	{
		TextView index;
		CircleImageView head;
		TextView name;
		TextView contribution;
		public TextView tv_attention;
	}

	private BaseAdapter mAdapter = new BaseAdapter()
	{

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ItemHolder holder;
			if(view == null)
			{
				view = LayoutInflater.from(mVLstMic.getContext()).inflate(R.layout.liverecord_contribution_list_item, null);
				holder = new ItemHolder();
				holder.index = (TextView) view.findViewById(R.id.index);
				holder.head = (CircleImageView) view.findViewById(R.id.head);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.contribution = (TextView) view.findViewById(R.id.contribution);
				holder.tv_attention = (TextView) view.findViewById(R.id.tv_attention);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			// Application context is used only for resources and strings, so binding does not
			// depend on the popup's own context.
			Context context = AppApplication.getInstance();
			if (position < mData.size()){
				final ContributionModel.Entry bean = mData.get(position);
				// Positions 0 to 2 get a medal background, empty text and a 2dp avatar border in
				// their rank color; from position 3 on the text is position+1, e.g. position 3
				// shows "4", and the border width drops to 0 so a recycled top-three row loses its
				// border.
				switch (position) {
				case 0:
					holder.index.setText("");
					holder.index.setBackgroundResource(R.drawable.ic_hengping_nubone);
					holder.head.setBorderWidth(AppUtils.dp2px(context, 2));
					holder.head.setBorderColor(context.getResources().getColor(R.color.tv_rank_color1));
					break;
				case 1:
					holder.index.setText("");
					holder.index.setBackgroundResource(R.drawable.ic_hengping_nubtwo);
					holder.head.setBorderWidth(AppUtils.dp2px(context, 2));
					holder.head.setBorderColor(context.getResources().getColor(R.color.tv_rank_color2));
					break;
				case 2:
					holder.index.setText("");
					holder.index.setBackgroundResource(R.drawable.ic_hengping_nubthree);
					holder.head.setBorderWidth(AppUtils.dp2px(context, 2));
					holder.head.setBorderColor(context.getResources().getColor(R.color.tv_rank_color3));
					break;
				default:
					holder.index.setText((position+1)+"");
					holder.index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index_bg);
					holder.head.setBorderWidth(0);
					break;
				}				
				holder.name.setText(bean.nickname);
				// The amount is followed by a localized unit string.
				holder.contribution.setText(bean.contribution+AppApplication.getInstance().getString(R.string.st_hmm_text6004));
				
				ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)) + "&timestamp="+ timeStamp, holder.head, mDisplayImageOptions);

				// The current user's own row hides the follow button.
				if (bean.id == UserManager.getInstance().getUserId()) {
					holder.tv_attention.setVisibility(View.GONE);
				}else{
					holder.tv_attention.setVisibility(View.VISIBLE);
				}
				// Relation 2 or 3 shows the followed label on a transparent background; any other
				// value shows the follow label on a shaped background in white text.
				if (bean.relation == 2||bean.relation==3) {
					holder.tv_attention.setText(context.getString(R.string.st_hmm_text4070));
					holder.tv_attention.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					holder.tv_attention.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
				}else {
					holder.tv_attention.setText(context.getString(R.string.st_hmm_text4288));
					holder.tv_attention.setBackgroundResource(R.drawable.bg_shape_foucus);
					holder.tv_attention.setTextColor(context.getResources().getColor(R.color.white));
				}
				// A fresh listener on each bind makes the click act on the entry now bound to this
				// recycled row.
				holder.tv_attention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						attentionClick(bean);
					}
				});
				
			}
			return view;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}
	};

	/**
	 * When no positive roomId is set and the room bean exists, its id is used; otherwise the
	 * request goes out with roomId as it stands, together with the current user id.
	 */
	private void loadContributionList()
	{
		mIsMicJoining = true;
		if (roomId<=0 && mRoomMsgHandler.getRoomBean() != null) {
			roomId = mRoomMsgHandler.getRoomBean().id;
		}
		LiveRoomUtil.getContributionList(roomId,UserManager.getInstance().getUserId(), new VolleyRequest.IVolleyResListener<ContributionModel>()
		{
			@Override
			public void onSuccess(ContributionModel result)
			{
				// Only a non-empty list replaces mData; an empty or missing reply keeps the shown
				// rows and zeroes mUtcRefresh so the next show() retries.
				if (result != null && result.list!=null && result.list.size()>0)
				{
					setList(result.list);
				}
				else
				{
					mUtcRefresh = 0;
				}
				mIsMicJoining = false;
			}

			@Override
			public void onError()
			{
				mUtcRefresh = 0;
				mIsMicJoining = false;
			}
		});
	}

	/**
	 * A null list clears mData in place, a non-null list replaces the reference; both paths
	 * repaint.
	 */
	private void setList(List<ContributionModel.Entry> users)
	{
		if (users == null)
		{
			mData.clear();
		}
		else
		{
			mData = users;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public synchronized void show()
	{
		mAdapter.notifyDataSetChanged();
		// 3 * 60 * 1000 = 180000 ms. With mUtcRefresh at 0 the first show() always loads; shown
		// again two minutes after a load, it does not.
		if ((System.currentTimeMillis() - mUtcRefresh) > 3 * 60 * 1000)
		{
			refresh();
		}
		super.show();
	}

	public void refresh()
	{
		// The stamp is taken before the busy check, so a call during a running load still pushes
		// the next automatic load three minutes out.
		mUtcRefresh = System.currentTimeMillis();
		if (!mIsMicJoining)
		{
			mIsMicJoining = true;
			loadContributionList();
		}
	}
	
	/**
	 * A positive id set here is used by loadContributionList() instead of the room handler's room
	 * id.
	 */
	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}
	
	
	/**
	 * Ids are compared as strings; tapping one's own row shows a toast, and only relation 0 or 1
	 * sends a follow with remark "0", while other relation values do nothing.
	 */
	private void attentionClick(ContributionModel.Entry bean) {
		if ( bean!= null) {
			String id = String.valueOf(bean.id);
			if (id.equals(String.valueOf(UserManager.getInstance().getUserId()))) {
				DMG.showNoamlToast("自己不能关注自己哦");
				return;
			}
			if (bean.relation == 0 || bean.relation == 1)
				attentionTask("0", id,bean);
		}
	}
	
	/**
	 * Remark "0" takes the follow path and any other remark the unfollow path; on retcode 0 it
	 * shows a toast, posts an EventBus event with the user id in the intent, sets the entry's
	 * relation and repaints. Retcodes -1 and -2 show their own messages, other codes show nothing,
	 * a null result shows a generic failure and onError is silent.
	 */
	private void attentionTask(final String remark, final String byUserId,final ContributionModel.Entry bean) {
		UserUtilVolley.focus(remark, String.valueOf(UserManager.getInstance().getUserId()), byUserId, AppApplication.getInstance(), new VolleyRequest.IVolleyResListener<ModifyPwdModel>() {

			@Override
			public void onSuccess(ModifyPwdModel result) {
				if (result != null) {
					if (result.retcode == 0) {
						if ("0".equals(remark)) {
							DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4073));
							Intent intent=new Intent();
							intent.putExtra("userid", byUserId);
							EventBus.getDefault().post(new EventAction(intent, "e_message_im_attension_success"));
							// The entry object inside mData is changed directly, so the repaint
							// turns the button into the followed label without a reload.
							bean.relation =2;
						}else{
							DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4081));
							Intent intent=new Intent();
							intent.putExtra("userid", byUserId);
							EventBus.getDefault().post(new EventAction(intent, "e_message_im_cancel_attension_success"));
							bean.relation =0;
						}
						mAdapter.notifyDataSetChanged();
					}else if (result.retcode == -1) {
						DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4075));
					}else if (result.retcode == -2) {
						DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4076));
					}
				}else {
					DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4083));
				}
			}

			@Override
			public void onError() {
			}
		});
	}
	
}
