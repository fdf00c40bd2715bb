/*
 * Binds search results to item_my_fans rows, showing name, signature, an avatar from the entry's
 * photo field and a button whose style reflects the admin field. Button taps hand the entry at
 * that position to an optional OnFieldControlledSearchClickListener, and row taps open the user's
 * personal homepage.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FieldControlledSearchAdapter extends MyBaseAdapter<FieldControlledSearchEntry.Entry>{
	
	private Context context;
	
	private OnFieldControlledSearchClickListener onFieldControlledSearchClickListener;

	public FieldControlledSearchAdapter(Context context, OnFieldControlledSearchClickListener onFieldControlledSearchClickListener){
		super(context);
		this.context = context;
		this.onFieldControlledSearchClickListener = onFieldControlledSearchClickListener;
	}

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		FieldControlledHolder fansHolder = null;
		// A new row is inflated and its holder stored as the tag; a recycled row reuses that
		// holder, so each field below is reset on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_fans,
					null);
			fansHolder = new FieldControlledHolder(convertView);
			convertView.setTag(fansHolder);
		} else {
			fansHolder = (FieldControlledHolder) convertView.getTag();
		}
		
		final FieldControlledSearchEntry.Entry bean = list.get(position);
		// An empty name is set to "" explicitly so a recycled row does not keep the previous name.
		if (!TextUtils.isEmpty(bean.nickname)) {
			fansHolder.tv_fans_name.setText(bean.nickname);
		} else {
			fansHolder.tv_fans_name.setText("");
		}

		//用户的签名
		if (TextUtils.isEmpty(bean.sign) || TextUtils.isEmpty(bean.sign.trim())) {
			// The emptiness test runs on the raw sign before line-feed conversion; only signs that
			// are not blank get converted and trimmed.
			fansHolder.tv_fans_info.setText(context.getString(R.string.st_hmm_text4341));
		} else {
			setText(fansHolder.tv_fans_info, com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol2(bean.sign).trim());
		}
		
		// The entry's photo value is passed directly as the image URI, unlike
		// FieldControlledAdapter which derives the URL from the id.
		ImageLoader.getInstance().displayImage(bean.photo, fansHolder.iv_fans_userprofile, Options.getChartHeaderOptions());
		
		//是否管理他人的歌房
		if (bean.admin == 1) {
			// Admin 1 gives the grey style; every other value, including 0, gives the highlighted
			// style with a different label and color.
			setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4322), R.drawable.bg_shape_fans_grey, context.getResources().getColor(R.color.c_text_input2));
		} else {
			setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4321), R.drawable.bg_shape_fans, context.getResources().getColor(R.color.modify_nickname_color));
		}

		fansHolder.tv_fans_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onFieldControlledSearchClickListener!=null) {
					// Looks the entry up by position at click time rather than using the captured
					// bean.
					onFieldControlledSearchClickListener.fieldControlledSearchClick(list.get(position));
				}
			}
		});
		
		fansHolder.rl_fans_item_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The id is concatenated into a string before the jump, e.g. 42 becomes "42".
				JumpMethod.jumpToPersonalHomepage(context, bean.id + "");
			}
		});
		return convertView;
	}
	
	private class FieldControlledHolder {
		private CircleImageView iv_fans_userprofile;
		private TextView tv_fans_name, tv_fans_info;
		private TextView tv_fans_attention;
		private RelativeLayout rl_fans_item_click;

		public FieldControlledHolder(View convertView) {
			iv_fans_userprofile = (CircleImageView) convertView
					.findViewById(R.id.iv_fans_userprofile);
			tv_fans_name = (TextView) convertView
					.findViewById(R.id.tv_fans_name);
			tv_fans_info = (TextView) convertView
					.findViewById(R.id.tv_fans_info);
			tv_fans_attention = (TextView) convertView
					.findViewById(R.id.tv_fans_attention);
			rl_fans_item_click = (RelativeLayout) convertView.findViewById(R.id.rl_fans_item_click);
		}
	}
	
	/**
	 * 属性设置
	 *
	 * @param tv
	 * @param text
	 * @param resId
	 * @param colorId
	 */
	private void setAttention(TextView tv, String text, int resId,int colorId) {
		// All three attributes are set on every bind so a recycled button cannot keep a previous
		// row's style.
		tv.setBackgroundResource(resId);
		tv.setText(text);
		tv.setTextColor(colorId);
	}
	
	public interface OnFieldControlledSearchClickListener {
		public void fieldControlledSearchClick(FieldControlledSearchEntry.Entry bean);
	}

}
