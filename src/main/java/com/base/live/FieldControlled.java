/*
 * Builds a bottom pop-up of moderation actions for one target user in a live room, then confirms
 * and sends the chosen action. The constructor picks a case from the logged-in user's relation to
 * the anchor and the target, fills the action list and shows the pop-up at once. The pop-up calls
 * back onClickListener with a row position, which turns the row's id into a prompt for showDialog.
 * The dialog's right button sends the matching request, whose success callback shows a toast and,
 * for some actions, calls onUserCtrlDismiss. The static isShowMore methods work only from the
 * session user and the ids they are given, without building a pop-up.
 */
package com.base.live;

import android.content.Context;
import android.text.TextUtils;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.listener.IChoosePopClickSectionListener;
import com.telnozo.starfactory.listener.OnFieldControlledListener;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.v1.dialog.TipDialog;
import com.telnozo.starfactory.view.ShowChoosePopWindowFromBottom;
import com.telnozo.starfactory.view.wheelview.ShowChooseBean;

import java.util.ArrayList;
import java.util.List;

/**
 *场控操作
 */
public class FieldControlled implements IChoosePopClickSectionListener {
	/**
	 * Action ids carried by each ShowChooseBean; onClickListener and showDialog switch on them, so
	 * a new action needs a case in both.
	 */
	public static final int REPORT = 1; //举报
	public static final int BANNED_TO_POST = 2; //禁言
	public static final int KICK_OUT = 3; //踢出
	public static final int CANCEL_USER_ID = 4; //封号
	public static final int CANCEL_FIELD_CONTROLLED = 5; //取消设为场控
	public static final int SET_FIELD_CONTROLLED = 6; //设为场控

	/**
	 * Compared with the logged-in user's fansLevel after it is parsed to an int.
	 */
	public static final int USER_IDENTITY_MONITORING=9; //监播用户

	/**
	 * Compared with the identity constructor argument, which describes the target user.
	 */
	public static final int USER_IDENTITY_CONTROLLED=10; //房管用户
	
	
	/**
	 * Set once in the constructor and read later by the click, dialog and request callbacks.
	 */
	private Context context;
	private List<ShowChooseBean> showChooseBeanList;
	private OnFieldControlledListener onFieldControlledListener;
	private long anchorId;
	/**
	 * Id of the user being acted on; every request below sends it as the target.
	 */
	private long curUserId;
	
	/**
	 * Building an instance shows the pop-up as a side effect, so no further call is needed after
	 * construction.
	 */
	public FieldControlled(Context context,int identity,long anchorId,long curUserId,OnFieldControlledListener onFieldControlledListener) {
		this.context=context;
		this.anchorId=anchorId;
		this.curUserId=curUserId;
		this.onFieldControlledListener=onFieldControlledListener;

		// With no logged-in user, surId stays 0 and mineId stays "", so the anchor and monitor
		// branches cannot match and the list falls back to report only.
		int surId=0;
		String mineId="";
		if(UserManager.getInstance().getUserInfo()!=null){
			String fansLevel=UserManager.getInstance().getUserInfo().fansLevel;
			mineId=UserManager.getInstance().getUserInfo().id;
			if(!TextUtils.isEmpty(fansLevel)){
				// fansLevel must be numeric text here, or parseInt throws NumberFormatException
				// out of the constructor.
				surId=Integer.parseInt(fansLevel);
			}

		}
		// 根据当前登录用户与主播、被操作用户的关系决定可选的操作列表
		int status=5;
		// Ids are compared as decimal strings because mineId is a String, e.g. anchorId 123
		// becomes "123". Trace: logged in as the anchor and the target is a room admin (identity
		// 10) gives status 3, so the only entry is cancel admin.
		if(mineId.equals(anchorId+"")){
			if(identity==USER_IDENTITY_CONTROLLED){
				status=3;
			}else{
				status=4;
			}

		}else if((curUserId+"").equals(anchorId+"")){
			// The target is the anchor: a monitor (fansLevel 9) gets status 2, ban account only,
			// and anyone else keeps status 5, report only.
			if(surId==USER_IDENTITY_MONITORING){
				status=2;
			}

		}else {

			if(surId==USER_IDENTITY_MONITORING){
				status=1;
			}else if(identity==USER_IDENTITY_CONTROLLED){
				status=0;
			}
		}
		// Kept in a field because onClickListener indexes this list by the position the pop-up
		// reports, so row order here is the order in the pop-up.
		showChooseBeanList=new ArrayList<>();

		// Status is always one of 0 to 5, so the list is never empty.
		switch (status) {
			case 0:
				showChooseBeanList.add(new ShowChooseBean("举报", R.color.tv_selector_color, REPORT));
				showChooseBeanList.add(new ShowChooseBean("禁言", R.color.tv_selector_color, BANNED_TO_POST));
				showChooseBeanList.add(new ShowChooseBean("踢出", R.color.tv_selector_color, KICK_OUT));
				break;
			case 1:
				showChooseBeanList.add(new ShowChooseBean("禁言", R.color.tv_selector_color, BANNED_TO_POST));
				showChooseBeanList.add(new ShowChooseBean("踢出", R.color.tv_selector_color, KICK_OUT));
				showChooseBeanList.add(new ShowChooseBean("封号", R.color.tv_selector_color, CANCEL_USER_ID));
				break;
			case 2:
				showChooseBeanList.add(new ShowChooseBean("封号", R.color.tv_selector_color, CANCEL_USER_ID));
				break;
			case 3:
				showChooseBeanList.add(new ShowChooseBean("取消场控", R.color.tv_cancel_color, CANCEL_FIELD_CONTROLLED));
				break;
			case 4:
				showChooseBeanList.add(new ShowChooseBean("举报", R.color.tv_selector_color, REPORT));
				showChooseBeanList.add(new ShowChooseBean("禁言", R.color.tv_selector_color, BANNED_TO_POST));
				showChooseBeanList.add(new ShowChooseBean("踢出", R.color.tv_selector_color, KICK_OUT));
				showChooseBeanList.add(new ShowChooseBean("设为场控", R.color.tv_cancel_color, SET_FIELD_CONTROLLED));
				break;
			case 5:
				showChooseBeanList.add(new ShowChooseBean("举报", R.color.tv_selector_color, REPORT));
				break;
		}

		showFieldControlled(context, showChooseBeanList);
	}

	private void showFieldControlled(Context context,List<ShowChooseBean>showChooseBeanList){
		// Passing this makes the pop-up's row clicks arrive in onClickListener.
		ShowChoosePopWindowFromBottom showChoosePopWindowFromBottom=new ShowChoosePopWindowFromBottom(context,showChooseBeanList,this,R.color.tv_cancel_color);
		showChoosePopWindowFromBottom.show();
	}

	@Override
	public void onClickListener(int position) {
		if (showChooseBeanList!=null){
			String hintContent="";
			// position must be a valid index into the list built by the constructor, or get
			// throws.
			ShowChooseBean showChooseBean=showChooseBeanList.get(position);

			// Every id the constructor can add has a case, so the prompt is never left as "".
			switch (showChooseBean.id) {
				case CANCEL_USER_ID:
					hintContent="确认把当前用户封号?";
					break;
				case BANNED_TO_POST:
					hintContent="确认禁言当前用户?";
					break;
				case CANCEL_FIELD_CONTROLLED:
					hintContent="确认取消场控?";
					break;
				case KICK_OUT:
					hintContent="确认踢出当前用户?";
					break;
				case REPORT:
					// A report against the anchor gets a prompt naming the anchor instead of the
					// user.
					if ((curUserId+"").equals(anchorId+"")){
						hintContent="确认举报当前主播?";
					}else{
						hintContent="确认举报当前用户?";
					}

					break;
				case SET_FIELD_CONTROLLED:
					hintContent="确认把当前用户设为场控?";
					break;
			}
			showDialog(hintContent,showChooseBean.id);
		}
	}

	/**
	 * type is final so the anonymous listener can read it when the right button is pressed; the
	 * left button callback does nothing.
	 */
	private void showDialog(String hintContent,final int type) {
		DialogUtils.showTipDialogNoTitle(context, hintContent, AppApplication.getInstance().getString(R.string.st_hmm_text4259), AppApplication.getInstance().getString(R.string.st_confirm), new TipDialog.OnDialogBtnClickListener() {

			@Override
			public void onRightBtnClicked(TipDialog paramTipDialog) {
				switch(type){
					case REPORT:
						// Report, ban account and the admin toggle send the logged-in user's id
						// first, while mute and kick send anchorId.
						userReport(getUserId(),curUserId);
						break;
					case BANNED_TO_POST:
						userShutup(anchorId,curUserId);
						break;
					case KICK_OUT:
						userGetOut(anchorId,curUserId);
						break;
					case CANCEL_USER_ID:
						userDisable(getUserId(),curUserId);
						break;
					case CANCEL_FIELD_CONTROLLED:
						// "1" removes admin rights and "0" grants them; setAdminTask picks its
						// success message from the same string.
						setAdminTask("1",getUserId(),curUserId);
						break;
					case SET_FIELD_CONTROLLED:
						setAdminTask("0",getUserId(),curUserId);
						break;
				}
			}

			@Override
			public void onLeftBtnClicked(TipDialog paramTipDialog) {
			}
		});
	}

	/**
	 * Returns "" when no user is logged in, so requests made then carry an empty id.
	 */
	private String getUserId(){
		if(UserManager.getInstance().getUserInfo()!=null){
			return UserManager.getInstance().getUserInfo().id;
		}else{
			return "";
		}
	}


	/**
	 * True only for levels 99 and 100.
	 */
	private boolean isStar(int userLevel){
		boolean isStar=false;
		switch (userLevel) {
			case 99:
				isStar=true;
				break;
			case 100:
				isStar=true;
				break;
		}
		return isStar;
	}

	/**
	 * 当前登录用户是否是监播
	 * @return
     */
	public static boolean isShowMore(){
		// True only when a user is logged in and fansLevel parses to 9.
		String surId=null;
		if(UserManager.getInstance().getUserInfo()!=null){
			surId=UserManager.getInstance().getUserInfo().fansLevel;

			if(!TextUtils.isEmpty(surId)&&Integer.parseInt(surId)==USER_IDENTITY_MONITORING){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Trace with anchorId 1: userId 1 and curUserId 2 gives true, and curUserId 1 gives false;
	 * userId 3 and curUserId 1 gives true; otherwise the result is true only for a monitor whose
	 * curUserId differs from userId.
	 */
	public static boolean isShowMore(long curUserId,long anchorId,long userId){
		if(userId==anchorId){
			if(curUserId!=anchorId){
				return true;
			}else{
				return false;
			}
		}else if(curUserId==anchorId){
			return true;
		}else{
			return isShowMore()&&curUserId!=userId?true:false;
		}
	}

	/**
	 * 用户禁言
	 */
	private void userShutup(long id,long surId) {
		// Only retcode 0 produces feedback; other codes and onError show nothing, and a mute does
		// not notify the listener.
		ShowDataUtilsVolley.userShutup(id, surId, context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ entry) {
				if(context!=null&&entry!=null){
					if (entry.retcode ==0) {
						T.show(context,"操作成功");
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 用户踢出
	 */
	private void userGetOut(long id,long surId) {
		// A successful kick also calls onUserCtrlDismiss so the caller can react.
		ShowDataUtilsVolley.userGetOut(id, surId, context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ entry) {
				if(context!=null&&entry!=null){
					if (entry.retcode ==0) {
						T.show(context,"操作成功");

						if(onFieldControlledListener!=null){
							onFieldControlledListener.onUserCtrlDismiss();
						}
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 用户封号
	 */
	private void userDisable(String id,long surId) {
		ShowDataUtilsVolley.userDisable(id, surId, context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ entry) {
				if(context!=null&&entry!=null){
					// Retcodes -3 to 0 each get their own toast, and only 0 notifies the listener;
					// any other code shows nothing.
					switch (entry.retcode) {
						case -3:
							T.show(context,"封号者不存在");
							break;
						case -2:
							T.show(context,"不是监播人员");
							break;
						case -1:
							T.show(context,"监播号不存在");
							break;
						case 0:
							T.show(context,"操作成功");

							if(onFieldControlledListener!=null){
								onFieldControlledListener.onUserCtrlDismiss();
							}
							break;
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}


	/**
	 * 用户举报
	 */
	private void userReport(String id,long surId) {
		ShowDataUtilsVolley.userReport(id, surId, context, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
			@Override
			public void onSuccess(BaseResultSZ entry) {
				if(context!=null&&entry!=null){
					// A report never notifies the listener, even on success.
					switch (entry.retcode) {
						case -3:
							T.show(context,"被举报者不存在");
							break;
						case -2:
							T.show(context,"被举报的主播id 号不存在");
							break;
						case -1:
							T.show(context,"举报者不存在");
							break;
						case 0:
							T.show(context,"操作成功");
							break;
					}
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * 设置取消场控
	 */
	private void setAdminTask(final String isAdmin, String adminAd, long id) {
		// Unary plus leaves the long unchanged, and +"" turns it into its decimal string, e.g. 42
		// becomes "42".
		UserUtilVolley.setAdmin(isAdmin, adminAd, +id+"", context, new VolleyRequest.IVolleyResListener<FieldControlledEntry>() {
			@Override
			public void onSuccess(FieldControlledEntry fieldControlledEntry) {
				if (fieldControlledEntry != null) {
					// -3 and -2 show their own long toasts; any other non-zero code, like a null
					// entry, shows the same generic short toast.
					switch (fieldControlledEntry.retcode) {
						case -3:
							T.showLong(context,context.getString(R.string.st_hmm_text4357));
							break;
						case -2:
							T.showLong(context, context.getString(R.string.st_hmm_text4356));
							break;
						case 0:
							if ("0".equals(isAdmin)) {
								T.showLong(context, context.getString(R.string.st_hmm_text4323));
							} else {
								T.showLong(context, context.getString(R.string.st_hmm_text4324));
							}

							if(onFieldControlledListener!=null){
								onFieldControlledListener.onUserCtrlDismiss();
							}
							break;
						default:
							T.showShort(context, context.getString(R.string.st_hmm_text4083));
							break;
					}
				} else {
					T.showShort(context, context.getString(R.string.st_hmm_text4083));
				}
			}

			@Override
			public void onError() {

			}
		});
	}
}
