/*
 * Feeds a live-room message list. Each SendObj's msgType picks one of seven view types, and
 * getView binds the row either into one shared TextView layout or, for gifts, into a layout with
 * an icon. Text lines are built as SpannableStringBuilder strings: the sender name gets its own
 * colour and a Clickable span, and image spans cover bracketed placeholder words. Data comes in
 * through notifyDataSetChanged(List), and changeMode flips the shared isLargeMode flag that every
 * binder reads to pick the text size. Gift rows hand their text parts to MsgGiftIconAdapter, which
 * shows the text at once and adds the icon when the image loader delivers it.
 */
package com.base.live;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.live.data.MsgBeanChat;
import com.base.live.data.MsgBeanGuestCome;
import com.base.live.data.PushShowBean;
import com.base.live.data.SendObj;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;
import com.telnozo.starfactory.view.VerticalImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	public static final int TYPE_MSG = 0;//消息类型
	public static final int TYPE_MSG_GIFT = 1;//礼物消息
	public static final int TYPE_NOTICE = 2;//公告消息
	public static final int ATTENTION_ANCHOR = 3;//关注主播消息
	public static final int TYPE_LIVE_MSG = 4;//直播间消息
	public static final int TYPE_SEND_RED_ENVELOPE = 5;//发红包消息
	public static final int TYPE_KNOCK_RED_ENVELOPE = 6;//抢红包消息
	/**
	 * ListView needs every value returned by getItemViewType to lie in 0 to TYPE_SIZE - 1, so
	 * adding a message kind above 6 means raising this count.
	 */
	private static final int TYPE_SIZE = 7;
	/**
	 * Held by reference: after notifyDataSetChanged(list) the adapter reads the caller's list
	 * object itself, so the caller's later additions show up on the next refresh.
	 */
	private List<SendObj> mList = new ArrayList<SendObj>();
	private Activity context;
	/**
	 * Read by every binder and copied into MsgGiftIconAdapter at bind time to choose 22 dp text
	 * and larger gift icons; changed only through changeMode.
	 */
	private boolean isLargeMode = false;

	/**
	 * Sizes in dp, applied with COMPLEX_UNIT_DIP on every bind so a recycled row never keeps the
	 * size it had before.
	 */
	private int nomalTextSize = 14;
	private int largeTextSize = 22;
	private int nomalImageSize = 30;
	private int largeImageSize = 50;

	public MsgAdapter(Activity context) {
		this.context = context;
	}

	/**
	 * A null argument clears the list currently held, and that may be a list the caller passed
	 * earlier, since it is the same object.
	 */
	public void notifyDataSetChanged(List<SendObj> list) {
		if (list == null) {
			mList.clear();
		} else {
			mList = list;
		}
		super.notifyDataSetChanged();
	}

	/** 数据为空输出空字符串 **/
	public static String parseNull(String str) {
		// Also maps the literal word "null" to empty, so a value that arrived as that text prints
		// as nothing.
		if (str == null|| str.equals("null")) {
			return "";
		}
		return str;
	}

	/**获取item数据的样式*/
	@Override
	public int getItemViewType(int position) {
		// Positions past the end fall back to the plain message type instead of throwing.
		if(position >= mList.size()) {
			return TYPE_MSG;
		}
		return mList.get(position).msgType;

	}

	/**item数据的种类*/
	@Override
	public int getViewTypeCount() {
		return TYPE_SIZE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions skip binding and return convertView as it was passed in.
		if (position < mList.size()) {	
			SendObj sobj = mList.get(position);
			int type = getItemViewType(position);
			// Every type except TYPE_MSG_GIFT shares liveroom_msg_listitem with an ItemHolder tag.
			// ListView only hands back a convertView of the same view type, which keeps the tag
			// casts below valid.
			switch (type) {
			case TYPE_MSG:
			case TYPE_NOTICE:
			case ATTENTION_ANCHOR:
			case TYPE_LIVE_MSG:
			case TYPE_SEND_RED_ENVELOPE:
			case TYPE_KNOCK_RED_ENVELOPE:
				ItemHolder itemHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveroom_msg_listitem, null);
					itemHolder = new ItemHolder();
					itemHolder.content = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(itemHolder);
				} else {
					itemHolder = (ItemHolder) convertView.getTag();
				}
				//是否为关注主播消息
				if (type == ATTENTION_ANCHOR) {
					if (sobj instanceof MsgBeanChat) {
						MsgBeanChat bean = (MsgBeanChat) sobj;
						// Backgrounds are set on every bind because a recycled row keeps whatever
						// background the last bean gave it.
						itemHolder.content.setBackgroundResource(R.drawable.transparent);
						String name = TextUtils.parseNullName(bean.nickname) + "  ";
						String content = MsgAdapter.parseNull(bean.content);
						//添加超链接的
						setContent(bean.userId,name, content,R.color.msg_text_color_1000,R.color.msg_text_color_1005,parent,itemHolder.content);
					}
				}else if(type == TYPE_SEND_RED_ENVELOPE){//直播间红包消息
					if (sobj instanceof RedEvelopeBean) {
						RedEvelopeBean bean = (RedEvelopeBean) sobj;
						// Red-envelope rows use fixed colour resources rather than colours taken
						// from the bean.
						setSendRedEnvelope(bean,R.color.msg_text_color_1000,R.color.modify_nickname_color,itemHolder.content);
					}
				}else if(type == TYPE_KNOCK_RED_ENVELOPE){
					if(sobj instanceof RedEvelopeSnagBean){
						RedEvelopeSnagBean bean = (RedEvelopeSnagBean)sobj;
						setKnockRedEnvelope(bean,R.color.msg_text_color_1000,R.color.msg_text_color_1005,itemHolder.content);
					}
				} else {
					//非关注主播消息
					if (type == TYPE_NOTICE || type == TYPE_LIVE_MSG) {
						// Notices and room messages are drawn without a Clickable name; an empty
						// nickname leaves only the content.
						MsgBeanChat bean = (MsgBeanChat) sobj;
						itemHolder.content.setBackgroundResource(R.drawable.transparent);
						/** 内容 ***/
						String content = MsgAdapter.parseNull(bean.content);
						/** 昵称 ***/
						String nickname = "";
						if (!android.text.TextUtils.isEmpty(bean.nickname)) {
							nickname = bean.nickname + "  ";
						}
						setContext(nickname,content,parent,itemHolder.content);
					}else {
						if (sobj instanceof MsgBeanChat) {
							MsgBeanChat bean = (MsgBeanChat) sobj;
							// Ordinary chat takes its background and both colours from the bean,
							// and the name is followed by ": ".
							itemHolder.content.setBackgroundResource(bean.bgResId);
							String name = TextUtils.parseNullName(bean.nickname) + ": ";
							String content = MsgAdapter.parseNull(bean.content);
							//添加超链接的
							setContent(bean.userId,name, content,bean.textcolorResId1,bean.textcolorResId2,parent,itemHolder.content);
						} else if (sobj instanceof MsgBeanGuestCome) {
							MsgBeanGuestCome bean = (MsgBeanGuestCome) sobj;
							itemHolder.content.setBackgroundResource(bean.bgResId);
							String name = TextUtils.parseNullName(bean.nickname) + "  ";
							// Arrival rows show a fixed string resource instead of any content
							// from the bean.
							String content = parent.getResources().getString(R.string.liveroom_coming);
							setContent(bean.userId,name, content,bean.textcolorResId1,bean.textcolorResId2,parent,itemHolder.content);
						}
					}
				}
				break;
			case TYPE_MSG_GIFT:
				MsgGiftItemHolder msgGiftItemHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveroom_msg_listitem_gift, null);
					msgGiftItemHolder = new MsgGiftItemHolder(convertView);
					convertView.setTag(msgGiftItemHolder);
				} else {
					msgGiftItemHolder = (MsgGiftItemHolder) convertView.getTag();
				}
				// Only PushShowBean beans are bound into the gift layout.
				if (sobj instanceof PushShowBean) {
					PushShowBean bean = (PushShowBean) sobj;
					setGift(bean,msgGiftItemHolder.content,msgGiftItemHolder.iv_gift);
				}
			}

		}
		return convertView;
	}


	/**消息礼物*/
	public class MsgGiftItemHolder {
		public TextView tv_msg_username;
		public ImageView iv_msg_gift_icon;
		public TextView tv_msg_content;
		public TextView tv_msg_count;
		public ImageView iv_gift;
		public TextView content;//礼物点赞等公共消息

		public MsgGiftItemHolder(View view) {
			iv_gift = (ImageView)view.findViewById(R.id.iv_gift);
			content = (TextView) view.findViewById(R.id.content);
		}
	}

	//设置礼物消息，送礼物，关注，点赞礼物
	private  void setGift(PushShowBean bean,TextView tvContent,ImageView iv){
		if (bean != null) {
			final String userName = TextUtils.parseNullName(bean.userName)+ ": ";
			// A null msg becomes empty; otherwise a trailing space separates it from the icon
			// slot.
			String msg = bean.msg == null? "": bean.msg + " ";
			final String unit = " " + bean.prefix + bean.count;
			
			if(isLargeMode){
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
			}else{
				tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nomalTextSize);
			}
			ImageLoader.getInstance().displayImage(bean.icon,iv, Options.getGiftOptions(), new MsgGiftIconAdapter(context,tvContent,isLargeMode,bean.userId,userName,msg,unit));
			
		}
	}
	
	//发送红包
	private  void setSendRedEnvelope(RedEvelopeBean bean,int textcolorResId1,int textcolorResId2, TextView content){
		if (bean != null) {
			content.setBackgroundResource(R.drawable.transparent);
			String name = TextUtils.parseNullName(bean.nick) + "  ";
			String send = "发来红包 ";
			if(!bean.flag){
				send ="送给主播红包";
			}
			String num = " x1";
			String msgDesc = name+send+"[hongbao]"+num;
			SpannableStringBuilder builder = new SpannableStringBuilder(msgDesc);
			// The Clickable carries up_id and covers only the name; the second colour runs from
			// the name to the end, including the placeholder.
			builder.setSpan(new Clickable(bean.up_id,name),0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId1)),0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId2)),name.length(), msgDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			VerticalImageSpan imgSpan = new VerticalImageSpan(context, R.drawable.ic_zhibojian_chat_hongbao);
			builder.setSpan(imgSpan,(name+send).length(), (name+send+"[hongbao]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					
			content.setText(builder);
			// LinkMovementMethod is what lets the TextView pass taps to clickable spans.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			if(isLargeMode){
				content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
			}else{
				content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nomalTextSize);
			}
		}
	}
	
	//抢别人红包
	private  void setKnockRedEnvelope(RedEvelopeSnagBean bean,int textcolorResId1,int textcolorResId2, TextView content){
		content.setBackgroundResource(R.drawable.transparent);
		String hongbao_name = TextUtils.parseNullName(bean.receive_nick) + "  ";
		String knock = "抢到了";
		String send_name = bean.send_nick;
		String diamond = "的红包获得"+bean.receive_coin+" ";
		String msgDesc = hongbao_name + knock + send_name + diamond+"[zuanshi]";
		SpannableStringBuilder builder = new SpannableStringBuilder(msgDesc);
		builder.setSpan(new Clickable(bean.receive_id,hongbao_name),0, hongbao_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new Clickable(bean.send_id,send_name),(hongbao_name+knock).length(),(hongbao_name+knock+send_name).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId1)),0,hongbao_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId2)),hongbao_name.length(), (hongbao_name+knock).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId1)),(hongbao_name+knock).length(), (hongbao_name+knock+send_name).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(content.getResources().getColor(textcolorResId2)),(hongbao_name+knock+send_name).length(), (hongbao_name+knock+send_name+diamond+"[zuanshi]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		VerticalImageSpan imgSpan = new VerticalImageSpan(context, R.drawable.ic_zhibojian_zuanshi);
		builder.setSpan(imgSpan,(hongbao_name+knock+send_name+diamond).length(), (hongbao_name+knock+send_name+diamond+"[zuanshi]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
		content.setText(builder);
		content.setMovementMethod(LinkMovementMethod.getInstance());
		if(isLargeMode){
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
		}else{
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nomalTextSize);
		}
	}
	
	/**
	 * Two-colour line: the name range gets textcolorResId1 and a Clickable for userId, and the
	 * content gets textcolorResId2. Offsets come from nickName.length(), so the name must already
	 * include its separator; for example, "Ann: " spans 0 to 5 and content "hi" spans 5 to 7.
	 */
	private  void setContent(long userId ,String nickName,String content,int textcolorResId1,int textcolorResId2,ViewGroup parent,TextView tvContent){
		String msgDesc = nickName+"" + content;
		SpannableStringBuilder builder = new SpannableStringBuilder(msgDesc);
		builder.setSpan(new Clickable(userId,nickName),0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(textcolorResId1)),0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(textcolorResId2)),nickName.length(), nickName.length()+content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvContent.setText(builder);
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		if(isLargeMode){
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
		}else{
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nomalTextSize);
		}
	}
	
	/**
	 * Works like setContent but with fixed colours and no Clickable, so no movement method is set;
	 * an empty nickname makes the first colour span empty.
	 */
	private  void setContext(String nickName,String content,ViewGroup parent,TextView tvContent){
		String msgDesc = nickName + content;
		SpannableStringBuilder builder = new SpannableStringBuilder(msgDesc);
		builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.msg_text_color_1004)),0, nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.msg_text_color_1002)),nickName.length(), nickName.length()+content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvContent.setText(builder);
		if(isLargeMode){
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, largeTextSize);
		}else{
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nomalTextSize);
		}
	}

	/***************************普通消息*************************************************/
	/**消息*/
	private class ItemHolder {
		private TextView content;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**修改状态用的**/
	public void changeMode(boolean isLargeMode) {
		this.isLargeMode = isLargeMode;
		super.notifyDataSetChanged();
	}
	
}
