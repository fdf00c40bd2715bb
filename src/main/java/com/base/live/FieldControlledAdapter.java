/*
 * Backs a list of room admins, one row per entry in the inherited list. Each row shows a 1-based
 * rank, the nickname, an avatar loaded from a URL built from the entry id, and a button with a
 * fixed label and color. Tapping the button hands the row's entry to the outside click listener,
 * and tapping the avatar opens that user's profile page. With type 1 the row uses the horizontal
 * layout, an underlined button and distinct index backgrounds for the first three rows; any other
 * type uses the vertical layout.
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
import com.telnozo.starfactory.user.model.FieldControlledEntry;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 房管列表适配器
 * 
 *
 */
public class FieldControlledAdapter extends MyBaseAdapter<FieldControlledEntry.Entry> {
	private int type;
	private Context context;

	/**
	 * type is fixed for the adapter's life, so every row is inflated from the same layout; the
	 * listener may be null.
	 */
	public FieldControlledAdapter(Context context,com.telnozo.starfactory.user.adapter.FieldControlledAdapter.OnFieldControlledClickListener onFieldControlledClickListener, int type) {
		super(context);
		this.context = context;
		this.type = type;
		this.onFieldControlledClickListener=onFieldControlledClickListener;
	}

	private com.telnozo.starfactory.user.adapter.FieldControlledAdapter.OnFieldControlledClickListener onFieldControlledClickListener;

	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		FieldControlledHolder fansHolder = null;

		// The layout is chosen only when a row is first inflated, and recycled rows reuse the
		// holder stored in the tag instead of looking views up again.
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
		final FieldControlledEntry.Entry bean = list.get(position);
		setText(fansHolder.tv_field_name, bean.nickname);
		// The rank comes from the row position, e.g. position 0 shows "1".
		setText(fansHolder.tv_field_index, "" + (position + 1));
		ImageLoader.getInstance().displayImage(Urls.getBCSHeaderUrl(String.valueOf(bean.id)), fansHolder.tv_field_head, Options.getChartHeaderOptions());
		
		fansHolder.tv_field_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onFieldControlledClickListener!=null){
					// Reads the entry from the list when the tap happens rather than using the
					// bound bean.
					onFieldControlledClickListener.fieldControlledClick(list.get(position));
				}
			}
		});

		fansHolder.tv_field_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToPersonalHomepage(context, bean.id+"");
			}
		});
		
		// Set on every bind because recycled rows are reused; the search adapter hides this view
		// instead.
		fansHolder.tv_field_index.setVisibility(View.VISIBLE);
		// The button text and color are the same for every row in this list.
		setAttention(fansHolder.tv_field_cancel, context.getString(R.string.st_hmm_text4322), context.getResources().getColor(R.color.c_text_input2));
		
		if(type==1){
			fansHolder.tv_field_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			fansHolder.tv_field_cancel.getPaint().setAntiAlias(true);//抗锯齿
			// Positions 0, 1 and 2 each get their own index background and every later position
			// shares one, e.g. position 5 uses the shared one; this is reset on each bind so
			// recycled rows never keep a top-three background.
			switch (position) {
			case 0:
				fansHolder.tv_field_index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index1_bg);
				break;
			case 1:
				fansHolder.tv_field_index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index2_bg);
				break;
			case 2:
				fansHolder.tv_field_index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index3_bg);
				break;
		
			default:
				fansHolder.tv_field_index.setBackgroundResource(R.drawable.liveroom_mic_list_item_index_bg);
				break;
			}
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
