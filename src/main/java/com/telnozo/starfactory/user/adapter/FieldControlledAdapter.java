/*
 * Binds entries to item_my_fans rows with name, signature, an avatar loaded through ImageLoader
 * and a button that always shows the same grey style. Button taps hand the entry at that position
 * to an optional OnFieldControlledClickListener, and row taps open the user's personal homepage.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FieldControlledAdapter extends MyBaseAdapter<FieldControlledEntry.Entry>{
	
	private  Context context;
	
	private OnFieldControlledClickListener onFieldControlledClickListener;

	/**
	 * 
	 * Create a new instance of FieldControlledAdapter
	 * 
	 *
	 * @param context
	 * @param onFieldControlledClickListener

	 */
	public FieldControlledAdapter(Context context, OnFieldControlledClickListener onFieldControlledClickListener) {
		// Uses the single-argument base constructor, so no list is passed in here.
		super(context);
		this.context = context;
		this.onFieldControlledClickListener = onFieldControlledClickListener;
	}

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		FieldControlledHolder fansHolder = null;
		// A new row is inflated and its holder kept in the tag; a recycled row gets its holder
		// back from the tag, so all fields are rewritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_fans,
					null);
			fansHolder = new FieldControlledHolder(convertView);
			convertView.setTag(fansHolder);
		} else {
			fansHolder = (FieldControlledHolder) convertView.getTag();
		}
		
		final FieldControlledEntry.Entry bean = list.get(position);
		setText(fansHolder.tv_fans_name, bean.nickname);
		// There is no placeholder here: the converted signature is trimmed and shown as is, so a
		// whitespace-only signature yields an empty line.
		setText(fansHolder.tv_fans_info, TextUtils.converlineFeedSymbol2(bean.sign).trim());
		// The avatar URL is built from the user id rather than taken from a photo field, e.g. id
		// 42 is passed as "42" to Urls.getBCSHeaderUrl.
		ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)), fansHolder.iv_fans_userprofile, Options.getChartHeaderOptions());
		
		// Every row gets the same label, grey background and color; no entry field affects the
		// button in this adapter.
		setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4322), R.drawable.bg_shape_fans_grey, context.getResources().getColor(R.color.c_text_input2));
		
		fansHolder.tv_fans_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be null, and the entry is looked up by position when the tap
				// happens, not when the row was bound.
				if (onFieldControlledClickListener != null) {
					onFieldControlledClickListener.fieldControlledClick(list.get(position));
				}
			}
		});
		
		fansHolder.rl_fans_item_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				JumpMethod.jumpToPersonalHomepage(context, bean.id + "");
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the child views found once per inflated row so rebinding needs no further lookups.
	 */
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
	 * 绘制属性改变
	 *
	 * @param tv
	 * @param text
	 * @param resId
	 * @param colorId
	 */
	private void setAttention(TextView tv, String text, int resId, int colorId) {
		tv.setBackgroundResource(resId);
		tv.setText(text);
		tv.setTextColor(colorId);
	}
	
	public interface OnFieldControlledClickListener {
		public void fieldControlledClick(FieldControlledEntry.Entry bean);
	}

}
