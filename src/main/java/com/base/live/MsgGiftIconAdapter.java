/*
 * Renders one gift line into a TextView and acts as the image loader's callback for the gift icon.
 * The constructor builds and shows the name-and-message text right away, leaving one space as a
 * slot. onLoadingComplete then puts the scaled bitmap into that slot. The builder field is shared
 * between the two steps, so the slot offsets must match the string that init built.
 */
package com.base.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.base.util.ImageUtil;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.view.VerticalImageSpan;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MsgGiftIconAdapter implements ImageLoadingListener{
	private Activity activity;
	private TextView tvContent;
	private boolean isLargeMode = false;
	private long userId;
	private String userName;
	private String msgContent;
	private String unit;
	private SpannableStringBuilder builder;
	
	public MsgGiftIconAdapter(Activity activity,TextView tvContent,boolean isLargeMode,long userId,String userName,String msgContent,String unit){
		this.activity = activity;
		this.tvContent = tvContent;
		this.isLargeMode = isLargeMode;
		this.userId = userId;
		this.userName = userName;
		this.msgContent = msgContent;
		this.unit = unit;
		init();
	}
	
	public void init(){
		// The layout is userName + msgContent + " " + unit, and the lone middle space is the icon
		// slot.
		builder = new SpannableStringBuilder(userName+msgContent+" " + unit);
		builder.setSpan(new Clickable(userId,userName),0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.msg_text_color_1000)),0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.modify_nickname_color)),userName.length(), (userName+msgContent+" "+unit).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvContent.setText(builder);
		// Needed so the Clickable name responds to taps.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Nothing is drawn if the activity is finishing or no bitmap arrived; the text from init
		// then stays without an icon.
		if(activity == null || activity.isFinishing()||(loadedImage)==null){
			return;
		}
		// Factors passed to ImageUtil.small: 0.3 normally and 0.5 in large mode, in step with the
		// larger text.
		float widthSize = 0.3f;
		float heightSize = 0.3f;
		if(isLargeMode){
			widthSize = 0.5f;
			heightSize = 0.5f;
		}
		loadedImage = ImageUtil.small(loadedImage, widthSize, heightSize);
		VerticalImageSpan imgSpan = new VerticalImageSpan(activity, loadedImage);
		// Covers exactly the slot character; for example, "Ann: " + "Rose " puts the icon at 10 to
		// 11.
		builder.setSpan(imgSpan,(userName+msgContent).length(), (userName+msgContent+" ").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvContent.setText(builder);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}


}
