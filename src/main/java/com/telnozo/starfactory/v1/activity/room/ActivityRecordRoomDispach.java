/*
 * Routes each live-room overlay (camera controls, visitor list and details, end-of-live screen,
 * contribution and mic lists, gift, invest, message input and private-letter windows) to a
 * portrait or landscape implementation chosen by currentOrientation. Each show method lazily
 * builds the controller for the current orientation and reuses it on later calls, while the
 * matching dismiss, check and refresh methods act only on that orientation's instance and do
 * nothing if it was never created. The paired fields therefore stay independent: a window opened
 * in one orientation is not reached by calls made after the orientation value changes. Layout
 * sizing methods derive the small player and chat list dimensions from the screen metrics.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.base.live.data.LiveUtils;
import com.base.live.data.RoomBean;
import com.base.live.vertical.ContributionListCtrl;
import com.base.live.vertical.LiveOverCtrl;
import com.base.live.vertical.MicListCtrl;
import com.base.live.vertical.MsgInput;
import com.base.live.vertical.RecordUserCtrl;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolley;
import com.telnozo.starfactory.show.ui.GiftPopWindowForVolleyVertical;
import com.telnozo.starfactory.show.ui.InvestPopwindow;
import com.telnozo.starfactory.show.ui.InvestPopwindowVertical;
import com.telnozo.starfactory.v1.activity.room.overlay.OnLineListCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.horizontal.SendPrivateLetterPopWindowHorizontal;
import com.telnozo.starfactory.v1.activity.room.overlay.vertical.SendPrivateLetterPopWindowVertical;

import net.dortatra.sz.encoder.WlRecordBeauty;

/**
 * 直播间横竖屏分发的实现类
 */
public abstract class ActivityRecordRoomDispach extends
		ActivityRecordRoomBase {

	/**
	 * Each overlay has a vertical and a horizontal field; both start null and only the one
	 * matching currentOrientation is built and used by the methods below.
	 */
	protected MsgInput mMsgInputVetical = null;
	protected com.base.live.horizontal.MsgInput mMsgInputHorizontal = null;

	private MicListCtrl mMicListCtrlVetical = null;
	private com.base.live.horizontal.MicListCtrl mMicListCtrlHorizontal = null;

	private ContributionListCtrl mContributionListCtrlVetical = null;
	private com.base.live.horizontal.ContributionListCtrl mContributionListCtrlHorizontal = null;

	private LiveOverCtrl mLiveOverCtrlVetical = null;
	private com.base.live.horizontal.LiveOverCtrl mLiveOverCtrlHorizontal = null;
	/**
	 * The visitor detail and online list controllers are single instances shared by both
	 * orientations; the online list receives the orientation once, at construction.
	 */
	private RecordUserCtrl mUserCtrl = null;
	private OnLineListCtrl mOnLineListCtrl = null;

	protected GiftPopWindowForVolley giftPopWindowHorizontal;
	protected GiftPopWindowForVolleyVertical giftPopWindowVertical;
	private InvestPopwindow investPopwindowHorizontal;
	private InvestPopwindowVertical investPopwindowVertical;

	private SendPrivateLetterPopWindowVertical sendPrivateLetterPopWindowVertical;
	private SendPrivateLetterPopWindowHorizontal sendPrivateLetterPopWindowHorizontal;

	protected com.base.live.vertical.CameraCtrl mCameraCtrlVetical = null;
	protected com.base.live.horizontal.CameraCtrl mCameraCtrlHorizontal = null;

	/**
	 * Picks the layout and, as a side effect, locks the requested screen orientation. Any
	 * orientation other than LANDSCAPE keeps the vertical layout, and only PORTRAIT and LANDSCAPE
	 * request a fixed orientation.
	 */
	@Override
	protected int getLayoutId() {
		int id = R.layout.liveroom_vod_activity_vertical;
		switch (currentOrientation) {
		case PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			id = R.layout.liveroom_vod_activity;
			break;
		default:

			break;
		}
		return id;
	}
	
	/** 显示影像的操作popwindow **/
	@Override
	protected void showCameraPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mCameraCtrlVetical == null) {
				mCameraCtrlVetical = new com.base.live.vertical.CameraCtrl(
						mVRoot, this.mWlRecord, null, null);
			}
			mCameraCtrlVetical.show();
			break;
		case LANDSCAPE:
			if (mCameraCtrlHorizontal == null) {
				mCameraCtrlHorizontal = new com.base.live.horizontal.CameraCtrl(
						mVRoot, this.mWlRecord, null, null);
			}
			mCameraCtrlHorizontal.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void dismissCameraPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mCameraCtrlVetical != null) {
				mCameraCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mCameraCtrlHorizontal != null) {
				mCameraCtrlHorizontal.dismiss();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void setCameraRecord(WlRecordBeauty mWlRecord) {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mCameraCtrlVetical != null) {
				mCameraCtrlVetical.setWlRecord(mWlRecord);
			}
			break;
		case LANDSCAPE:
			if (mCameraCtrlHorizontal != null) {
				mCameraCtrlHorizontal.setWlRecord(mWlRecord);
			}
			break;

		default:
			break;
		}

	}

	/** 检查影像参数的状态 **/
	@Override
	protected void checkCameraParamStatu(){
		switch (currentOrientation) {
		case PORTRAIT:
			if (mCameraCtrlVetical != null) {
				mCameraCtrlVetical.checkStatus();
			}
			break;
		case LANDSCAPE:
			if (mCameraCtrlHorizontal != null) {
				mCameraCtrlHorizontal.checkStatus();
			}
			break;

		default:
			break;
		}
		}

	@Override
	protected void createVisitorList() {
		if (mOnLineListCtrl == null) {
			mOnLineListCtrl = new OnLineListCtrl((Activity) mContext,
					mVRoot,
					(RecyclerView) findViewById(R.id.online_grid), mRoomMsgHandler,
					mMsgInputListener, false, currentOrientation, null);
		}
	}

	// 刷新访客列表数据
	@Override
	protected void refreshVisitorList() {
		// Nothing happens if createVisitorList has not run yet.
		if (mOnLineListCtrl != null) {
			mOnLineListCtrl.setOnlineCountChange();
		}
	}

	// 显示访客详情弹窗
	@Override
	protected void showVisitorPopWindow(final RoomBean bean) {
		if (mUserCtrl == null) {
			mUserCtrl = new RecordUserCtrl((Activity) mContext, mVRoot,
					bean.id, mMsgInputListener, false,userCtrlFromPrivaterLetter);
			mUserCtrl.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					checkFocus();

				}
			});
		}
		mUserCtrl.show(bean);
	}

	@Override
	protected void showVisitorPopWindow(long id){
	}
	
	@Override
	protected void dismissVisitorPopWindow(){
		if(mUserCtrl!=null)
			mUserCtrl.dismiss();
	}

	// 显示直播结束界面
	@Override
	protected void showLiveOverPopWindow() {
		// The end screen is constructed once with the room bean of that moment, but showUser is
		// fed the current mInfoOver, room bean, ticket count text and play count on every call, so
		// the figures are refreshed each time it appears.
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical == null) {
				mLiveOverCtrlVetical = new com.base.live.vertical.LiveOverCtrl(
						mVRoot, mRoomBean,mContext,
						1, mOnClickListener);
			}
			mLiveOverCtrlVetical.showUser(mInfoOver, mRoomBean,
					mVTxtTicketCount.getText().toString(), mRoomBean.playCount);
			mLiveOverCtrlVetical.hideOverHint();
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal == null) {
				mLiveOverCtrlHorizontal = new com.base.live.horizontal.LiveOverCtrl(
						mVRoot, mRoomBean,mContext,
						1, mOnClickListener);
			}
			mLiveOverCtrlHorizontal.showUser(mInfoOver, mRoomBean,
					mVTxtTicketCount.getText().toString(), mRoomBean.playCount);
			mLiveOverCtrlHorizontal.hideOverHint();
			break;

		default:
			break;
		}

	}

	@Override
	protected void dismissLiveOverPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical != null) {
				mLiveOverCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal != null) {
				mLiveOverCtrlHorizontal.dismiss();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected boolean liveOverIsShowing() {
		boolean isShow = false;
		switch (currentOrientation) {
		case PORTRAIT:
			if (mLiveOverCtrlVetical != null && mLiveOverCtrlVetical.isShowing())
				isShow = true;
			break;
		case LANDSCAPE:
			if (mLiveOverCtrlHorizontal != null && mLiveOverCtrlHorizontal.isShowing())
				isShow = true;
			break;
		default:
			break;
		}

		return isShow;
	}

	@Override
	protected void showContriButionPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			mContributionListCtrlVetical=new com.base.live.vertical.ContributionListCtrl(
					mVRoot,mRoomMsgHandler);
			mContributionListCtrlVetical.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					micListShowOtherGone(false);
					
				}
			});
			mContributionListCtrlVetical.show();
			break;
		case LANDSCAPE:
			mContributionListCtrlHorizontal=new com.base.live.horizontal.ContributionListCtrl(
					mVRoot, mRoomMsgHandler);
			mContributionListCtrlHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					micListShowOtherGone(false);
				}
			});
			mContributionListCtrlHorizontal.show();
			break;
		}

	}

	@Override
	protected void dissmissContriButionPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mContributionListCtrlVetical != null) {
				mContributionListCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mContributionListCtrlHorizontal != null) {
				mContributionListCtrlHorizontal.dismiss();
			}
			break;
		}
	}

	@Override
	protected void showMicListPop() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical == null) {
				mMicListCtrlVetical = new MicListCtrl(mVRoot, mRoomMsgHandler);
				mMicListCtrlVetical.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
			}
			mMicListCtrlVetical.show();
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal == null) {
				mMicListCtrlHorizontal = new com.base.live.horizontal.MicListCtrl(
						mVRoot, mRoomMsgHandler);
				mMicListCtrlHorizontal
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								micListShowOtherGone(false);
							}
						});
			}
			mMicListCtrlHorizontal.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void dissmissMicListPop() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical != null) {
				mMicListCtrlVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal != null) {
				mMicListCtrlHorizontal.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void checkMicList() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMicListCtrlVetical != null) {
				mMicListCtrlVetical.checkMic();
			}
			break;
		case LANDSCAPE:
			if (mMicListCtrlHorizontal != null) {
				mMicListCtrlHorizontal.checkMic();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void showGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (giftPopWindowVertical == null) {
				giftPopWindowVertical = new GiftPopWindowForVolleyVertical(
						mVRoot, mContext, mRoomBean);
				giftPopWindowVertical.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
			}
			giftPopWindowVertical.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			giftPopWindowVertical.refreshData();
			break;
		case LANDSCAPE:
			if (giftPopWindowHorizontal == null) {
				giftPopWindowHorizontal = new GiftPopWindowForVolley(mVRoot,
						mContext, mRoomBean);
				giftPopWindowHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
			}
			giftPopWindowHorizontal.showAtLocation(mVRoot,
					Gravity.NO_GRAVITY);
			giftPopWindowHorizontal.refreshData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void disMissGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (giftPopWindowVertical != null) {
				giftPopWindowVertical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (giftPopWindowHorizontal != null) {
				giftPopWindowHorizontal.dismiss();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void refreshGiftPopWindow() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (giftPopWindowVertical != null) {
				giftPopWindowVertical.refreshUserBalance("");
			}
			break;
		case LANDSCAPE:
			if (giftPopWindowHorizontal != null) {
				giftPopWindowHorizontal.refreshUserBalance("");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void showInput() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMsgInputVetical == null) {
				mMsgInputVetical = MsgInput.create(mVRoot, mRoomMsgHandler,
						mMsgInputListener, false,false);
				mMsgInputVetical.setUser(mRoomMsgHandler.getRoomBean().id,
						mRoomMsgHandler.getRoomBean().anchorName);
			}
			mMsgInputVetical.show();
			break;
		case LANDSCAPE:
			if (mMsgInputHorizontal == null) {
				mMsgInputHorizontal = com.base.live.horizontal.MsgInput
						.create(mVRoot, mRoomMsgHandler, mMsgInputListener,
								false,false);
				mMsgInputHorizontal.setUser(mRoomMsgHandler.getRoomBean().id,
						mRoomMsgHandler.getRoomBean().anchorName);
			}
			mMsgInputHorizontal.show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void dismissInput() {
		switch (currentOrientation) {
		case PORTRAIT:
			if (mMsgInputVetical != null) {
				mMsgInputVetical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (mMsgInputHorizontal != null) {
				mMsgInputHorizontal.dismiss();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void checkOrientationParam() {
		switch (currentOrientation) {
		case PORTRAIT:
			mPlayerSmallWidth = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) * 2 / 5;
			mPlayerSmallHeight = mPlayerSmallWidth * 4 / 3;
			break;
		case LANDSCAPE:
			mPlayerSmallHeight = (Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) - mPlayerVerticalMargin
					* 2 - mPlayerSpacing) / 2;
			mPlayerSmallWidth = mPlayerSmallHeight * 16 / 9;
			break;
		default:
			break;
		}

	}

	@Override
	protected void checkMsgListParamForOrientation() {
		switch (currentOrientation) {
		case PORTRAIT:
			ViewGroup.LayoutParams lp53 = mVLstChat.getLayoutParams();
			lp53.width = Math.min(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
			mVLstChat.setLayoutParams(lp53);
			break;
		case LANDSCAPE:
			ViewGroup.LayoutParams lp = mVLstChat.getLayoutParams();
			lp.width = Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels)
					- mPlayerSmallWidth - mPlayerHorizontalMargin - 10;
			mVLstChat.setLayoutParams(lp);
			break;
		default:
			break;
		}

	}
	@Override
	protected void showInvistPopWindow(){

		switch (currentOrientation) {
		case PORTRAIT:
			if (investPopwindowVertical == null) {
				investPopwindowVertical = new InvestPopwindowVertical(mVRoot,
						mContext);
				investPopwindowVertical.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
			}
			investPopwindowVertical.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			investPopwindowVertical.refreshData(mRoomBean.acId);
			break;
		case LANDSCAPE:
			if (investPopwindowHorizontal == null) {
				investPopwindowHorizontal = new InvestPopwindow(mVRoot,
						mContext);
				investPopwindowHorizontal.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						micListShowOtherGone(false);
					}
				});
			}
			investPopwindowHorizontal.showAtLocation(mVRoot, Gravity.NO_GRAVITY);
			investPopwindowHorizontal.refreshData(mRoomBean.acId);
			break;

		default:
			break;
		}
	
	}
	
	@Override
	protected void dismissInvistPopWindow(){
		switch (currentOrientation) {
		case PORTRAIT:
			if (investPopwindowVertical != null) {
				investPopwindowVertical.dismiss();
			}
			break;
		case LANDSCAPE:
			if (investPopwindowHorizontal != null) {
				investPopwindowHorizontal.dismiss();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void showOnLineCount() {
		if(currentOrientation==OrientationType.PORTRAIT){
			mVTxtCounts.setText(getString(R.string.st_hmm_text4297,
					LiveUtils.getShowContent(mRoomBean.playCount)));
			tv_room_good_count.setText(getString(R.string.st_hmm_text7000,
					LiveUtils.getShowContent(mRoomBean.zanCount)));
		}else{
			mVTxtCounts.setText(getString(R.string.st_hmm_text7001,
					LiveUtils.getShowContent(mRoomBean.playCount),LiveUtils.getShowContent(mRoomBean.zanCount)));
		}
	}
	
	@Override
	protected void refreshContriButionData() {
		switch (this.currentOrientation) {
		case PORTRAIT:
			if(mContributionListCtrlVetical!=null){
				mContributionListCtrlVetical.refresh();
			}
			break;
		case LANDSCAPE:
			if(mContributionListCtrlHorizontal!=null){
				mContributionListCtrlHorizontal.refresh();
			}
		default:
			break;
		}
	}
	
	@Override
	protected void showPrivateLetterPopWindow2(boolean isGest,RoomBean roomBean){
		switch (this.currentOrientation) {
		case PORTRAIT:
			if(sendPrivateLetterPopWindowVertical==null){
				sendPrivateLetterPopWindowVertical=new SendPrivateLetterPopWindowVertical(mVRoot, ((Activity)mContext));
			}
			sendPrivateLetterPopWindowVertical.setCurentPeople(roomBean, isGest);
			sendPrivateLetterPopWindowVertical.show();
			break;
		case LANDSCAPE:
			if(sendPrivateLetterPopWindowHorizontal==null){
				sendPrivateLetterPopWindowHorizontal=new SendPrivateLetterPopWindowHorizontal(mVRoot, ((Activity)mContext));
			}
			sendPrivateLetterPopWindowHorizontal.setCurentPeople(roomBean, isGest);
			sendPrivateLetterPopWindowHorizontal.show();
			break;
		default:
			break;
		}
	}
}
