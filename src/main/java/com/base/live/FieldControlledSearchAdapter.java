/*
 * Backs a list of user search results that can be made or removed as room admins. Each row shows
 * the nickname, an avatar loaded from a URL built from the entry id, and an action button whose
 * label and color depend on the entry's admin flag. Tapping the button hands the row's entry to
 * the outside click listener, and tapping the avatar opens the user's profile page. Type 1 selects
 * the horizontal layout and an underlined button; any other type uses the vertical layout.
 */
package com.base.live;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.model.FieldControlledSearchEntry;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 房管搜索列表适配器
 * 
 *
 */
public class FieldControlledSearchAdapter extends MyBaseAdapter<FieldControlledSearchEntry.Entry> {
	private int type;
	private Context context;

	/**
	 * type is fixed for the adapter's life and picks the row layout; the listener may be null.
	 */
	public FieldControlledSearchAdapter(Context context,com.telnozo.starfactory.user.adapter.FieldControlledSearchAdapter.OnFieldControlledSearchClickListener onFieldControlledSearchClickListener, int type) {
		super(context);
		this.context = context;
		this.type = type;
		this.onFieldControlledSearchClickListener=onFieldControlledSearchClickListener;
	}

	private com.telnozo.starfactory.user.adapter.FieldControlledSearchAdapter.OnFieldControlledSearchClickListener onFieldControlledSearchClickListener;

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		FieldControlledHolder fansHolder = null;

		// The layout is chosen only on first inflation; recycled rows reuse the holder kept in the
		// view's tag.
		if (convertView == null) {
			if(type==1){
				convertView = inflater.inflate(R.layout.liveroom_field_list_item, null);
			}else{
				convertView = inflater.inflate(R.layout.liveroom_field_list_item_vertical, null);
			}
			fansHolder = new FieldControlledHolder(convertView);
			convertView.setTag(fansHolder);
		} else {
			fansHolder = (FieldControlledHolder) convertView.getTag();
		}
		final FieldControlledSearchEntry.Entry bean = list.get(position);
		setText(fansHolder.tv_field_name, bean.nickname);
		// The rank text is still set, but the index view is hidden below.
		setText(fansHolder.tv_field_index, "" + (position + 1));
		ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)), fansHolder.tv_field_head, Options.getChartHeaderOptions());
		
		fansHolder.tv_field_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onFieldControlledSearchClickListener!=null){
					// Reads the entry from the list at tap time rather than using the bound bean.
					onFieldControlledSearchClickListener.fieldControlledSearchClick(list.get(position));
				}
			}
		});

		fansHolder.tv_field_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToPersonalHomepage(context, bean.id+"");
			}
		});
		
		// Search results carry no ranking, so the index is hidden on every bind.
		fansHolder.tv_field_index.setVisibility(View.GONE);
		// admin 1 gets the same label and color the admin list uses, and any other value gets the
		// other label and color; both are set on each bind so a recycled row never keeps the
		// previous user's state.
		if(bean.admin==1){
			setAttention(fansHolder.tv_field_cancel, context.getString(R.string.st_hmm_text4322), context.getResources().getColor(R.color.c_text_input2));
		}else{
			setAttention(fansHolder.tv_field_cancel, context.getString(R.string.st_hmm_text4321), context.getResources().getColor(R.color.modify_nickname_color));
		}
		// Only type 1 underlines the button; rows of any other type leave the paint flags as
		// inflated.
		if(type==1){
			fansHolder.tv_field_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			fansHolder.tv_field_cancel.getPaint().setAntiAlias(true);//抗锯齿
		}
		return convertView;
	}

	/**
	 * 设置按钮文字和颜色
	 * 
	 * @param tv_concern_market
	 * @param cancel
	 * @param textColor
	 */
	private void setAttention(TextView tv_concern_market, String cancel, int textColor) {
		tv_concern_market.setText(cancel);
		tv_concern_market.setTextColor(textColor);
	}

	/**
	 * Caches the four child views of one row so binding skips findViewById.
	 */
	private class FieldControlledHolder {
		private CircleImageView tv_field_head;
		private TextView tv_field_name;
		private TextView tv_field_index;
		private TextView tv_field_cancel;

		public FieldControlledHolder(View convertView) {
			tv_field_head=(CircleImageView) convertView.findViewById(R.id.tv_field_head);
			tv_field_name=(TextView) convertView.findViewById(R.id.tv_field_name);
			tv_field_index=(TextView) convertView.findViewById(R.id.tv_field_index);
			tv_field_cancel=(TextView) convertView.findViewById(R.id.tv_field_cancel);
		}

	}

}
