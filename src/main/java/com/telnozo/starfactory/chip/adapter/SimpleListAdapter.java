/*
 * Shows ChipEntry.Entry rows in one of three layouts, chosen from each entry's c_status.
 * getItemViewType maps the status to a LineType ordinal. getView either inflates that layout and
 * stores a holder as the view's tag, or reads the holder back from a recycled view, then passes
 * the entry and holder to the matching render method. The entries list is shared state: the
 * constructor and setData assign it, setMoreData appends to it, and getCount and getView read it.
 * Each rendered row's click opens the entry's detail page through JumpMethod.
 */
package com.telnozo.starfactory.chip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.model.ChipEntry.Entry;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.HoloCircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SimpleListAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Rows in display order; null when no list has been given, and getCount then reports 0.
	 */
	List<Entry> entries;
	
	/**
	 * Keeps the given entry's own list object rather than a copy; a null showEntry or null list
	 * leaves the adapter empty.
	 */
	public SimpleListAdapter(Context context,ChipEntry showEntry){
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		if(showEntry ==null){
			this.entries = null;
		}else{
			entries = showEntry.list;
		}
		
	}
	
	/**
	 * Appends a page of rows. A null, missing or empty page is ignored and causes no refresh. With
	 * nothing held yet the page's list is adopted as is; otherwise its items are added to the held
	 * list, which grows in place.
	 */
	public void setMoreData(ChipEntry showEntry){
		if(showEntry != null && showEntry.list != null && showEntry.list.size() > 0){
			if(this.entries == null){
				this.entries = showEntry.list;
			}else{
				this.entries.addAll(showEntry.list);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the rows only when the new list is non-empty, so a null or empty page leaves the
	 * current rows showing and cannot clear the list.
	 */
	public void setData(ChipEntry showEntry){
		if(showEntry != null && showEntry.list != null && showEntry.list.size() > 0){
			this.entries = showEntry.list;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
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
	public int getViewTypeCount() {
			// One layout per LineType constant. The ListView keeps a separate recycle pool for
			// each type, so a convertView passed to getView was built for the same type as that
			// position.
			return LineType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		Entry entry = entries.get(position);
		int type = 0;
		// Status 0 gives YUREZHONG (ordinal 1), 1 gives CHOUKUANZHONG (ordinal 0), and 2 or any
		// other value gives JIESHU (ordinal 2). For example, c_status 7 yields 2, which stays
		// within getViewTypeCount.
		switch (entry.c_status) {
		case 0:	
			type = LineType.YUREZHONG.ordinal();
			break;
		case 1:
			type = LineType.CHOUKUANZHONG.ordinal();
			break;
		case 2:
			type = LineType.JIESHU.ordinal();
			break;
		default:
			type = LineType.JIESHU.ordinal();
			break;
		}
		return  type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChoukuanZHolder choukuanHolder = null;
		YureZHolder yureHolder = null;
		JieshuHolder jieshuHolder = null;
		
		final Entry entry =  entries.get(position);	
		int type = getItemViewType(position);
		
		// With no recycled view, inflate this type's layout, look up its child views once and
		// attach the holder as the tag, so later reuse skips findViewById.
		if(convertView == null){
			switch (LineType.values()[type]) {
			case CHOUKUANZHONG:
				convertView = inflater.inflate(R.layout.item_zhongchou_list_choukuanzhong, null);
				choukuanHolder = new ChoukuanZHolder();
				choukuanHolder.tv_attension = (TextView)convertView.findViewById(R.id.tv_attension);
				choukuanHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				choukuanHolder.tv_unit_price = (TextView)convertView.findViewById(R.id.tv_unit_price);
				choukuanHolder.tv_publish_number = (TextView)convertView.findViewById(R.id.tv_publish_number);
				choukuanHolder.tv_achieve_rate = (TextView)convertView.findViewById(R.id.tv_achieve_rate);
				choukuanHolder.iv_attension = (ImageView)convertView.findViewById(R.id.iv_attension);
				choukuanHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				choukuanHolder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
				choukuanHolder.hd_progress = (HoloCircularProgressBar)convertView.findViewById(R.id.hd_progress);
				convertView.setTag(choukuanHolder);
				break;
			case YUREZHONG:
				convertView = inflater.inflate(R.layout.item_zhongchou_list_yurezhong, null);
				yureHolder = new YureZHolder();
				yureHolder.tv_attension = (TextView)convertView.findViewById(R.id.tv_attension);
				yureHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				yureHolder.tv_unit_price = (TextView)convertView.findViewById(R.id.tv_unit_price);
				yureHolder.tv_publish_number = (TextView)convertView.findViewById(R.id.tv_publish_number);
				yureHolder.tv_achieve_rate = (TextView)convertView.findViewById(R.id.tv_achieve_rate);
				yureHolder.iv_attension = (ImageView)convertView.findViewById(R.id.iv_attension);
				yureHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				yureHolder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
				yureHolder.tv_time_lable = (TextView)convertView.findViewById(R.id.tv_time_lable);
				yureHolder.tv_zhongchou_time_value = (TextView)convertView.findViewById(R.id.tv_zhongchou_time_value);
				convertView.setTag(yureHolder);
				break;

			case JIESHU:
				convertView = inflater.inflate(R.layout.item_zhongchou_list_jieshu, null);
				jieshuHolder = new JieshuHolder();
				jieshuHolder.tv_attension = (TextView)convertView.findViewById(R.id.tv_attension);
				jieshuHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				jieshuHolder.tv_unit_price = (TextView)convertView.findViewById(R.id.tv_unit_price);
				jieshuHolder.tv_publish_number = (TextView)convertView.findViewById(R.id.tv_publish_number);
				jieshuHolder.tv_achieve_rate = (TextView)convertView.findViewById(R.id.tv_achieve_rate);
				jieshuHolder.iv_attension = (ImageView)convertView.findViewById(R.id.iv_attension);
				jieshuHolder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				jieshuHolder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rl_item);
				jieshuHolder.hd_progress = (HoloCircularProgressBar)convertView.findViewById(R.id.hd_progress);
				convertView.setTag(jieshuHolder);
				break;
			}
			
		}else{
			// A recycled view's tag holds the holder class made for this same type, which is what
			// the cast relies on.
			switch (LineType.values()[type]) {
			case CHOUKUANZHONG:
				choukuanHolder = (ChoukuanZHolder) convertView.getTag();
				break;
			case YUREZHONG:
				yureHolder = (YureZHolder) convertView.getTag();
				break;

			case JIESHU:
				jieshuHolder = (JieshuHolder) convertView.getTag();
				break;
			}
		}
		
		// Exactly one of the three holders is non-null here, and it is the one matching type.
		switch (LineType.values()[type]) {
		case CHOUKUANZHONG:
			renderChoukuanzhongView(entry, choukuanHolder);
			break;
		case YUREZHONG:
			renderYurezhongView(entry, yureHolder);
			break;

		case JIESHU:
			renderJieshuView(entry, jieshuHolder);
			break;
		}
		return convertView;
	}

	/**
	 * 渲染截止View
	 * @param entry
	 * @param jieshuHolder
	 */
	private void renderJieshuView(final Entry entry, JieshuHolder jieshuHolder) {
		ImageLoader.getInstance().displayImage(entry.c_big_img, jieshuHolder.iv_icon, Options.getListOption());
		jieshuHolder.tv_attension.setText(String.valueOf(entry.c_attencount));
		jieshuHolder.tv_title.setText(entry.c_name);
		// In this layout tv_unit_price shows coins raised so far, not the target.
		jieshuHolder.tv_unit_price.setText(String.valueOf(entry.c_has_coin));
		jieshuHolder.tv_publish_number.setText(String.valueOf(entry.c_has_support));
		try{
			// The ratio of raised to target coins drives the progress bar, e.g. 150 of 600 gives
			// 0.25; the percentage text comes from TextUtils. The division is in float, so a zero
			// c_coin does not raise an exception here.
			float rate = (float)entry.c_has_coin/(float)entry.c_coin;
			jieshuHolder.tv_achieve_rate.setText(TextUtils.getPercentFloat(entry.c_has_coin, entry.c_coin));
			jieshuHolder.hd_progress.setProgress(rate);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// A new listener is set on every bind, so a recycled row opens the entry it currently
		// shows, captured through the final parameter.
		jieshuHolder.rl_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToChipWebDetail(mContext, entry.url, entry.c_name, entry);
			}
		});
	}

	/**
	 * 渲染预热View
	 * @param entry
	 * @param yureHolder
	 */
	private void renderYurezhongView(final Entry entry, YureZHolder yureHolder) {
		ImageLoader.getInstance().displayImage(entry.c_big_img, yureHolder.iv_icon, Options.getListOption());
		yureHolder.tv_attension.setText(String.valueOf(entry.c_attencount));
		yureHolder.tv_title.setText(entry.c_name);
		// Unlike the other two layouts, tv_unit_price shows the target c_coin here, and the
		// remaining text views are filled from the time helpers below.
		yureHolder.tv_unit_price.setText(String.valueOf(entry.c_coin));
		try{
			// Each helper returns a two-element array whose first value goes to one view and
			// second to its companion label. If a step throws, the later setText calls in this
			// block are skipped and those views keep their earlier text.
			String[] distanceStr = TextUtils.getShowChipDistanceTime(entry.c_begintime,entry.c_endtime);
			yureHolder.tv_publish_number.setText(distanceStr[0]);
			yureHolder.tv_zhongchou_time_value.setText(distanceStr[1]);
			
			String[] liveTime = TextUtils.getShowLiveDistanceTimeArray(entry.c_begintime);
			yureHolder.tv_achieve_rate.setText(liveTime[0]);
			yureHolder.tv_time_lable.setText(liveTime[1]);
		}catch(Exception e){
			e.printStackTrace();
		}
		yureHolder.rl_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToChipWebDetail(mContext, entry.url, entry.c_name, entry);
			}
		});
	}

	/**
	 * 渲染筹款中View
	 * @param entry
	 * @param choukuanHolder
	 */
	private void renderChoukuanzhongView(final Entry entry, ChoukuanZHolder choukuanHolder) {
		ImageLoader.getInstance().displayImage(entry.c_big_img, choukuanHolder.iv_icon, Options.getListOption());
		choukuanHolder.tv_attension.setText(String.valueOf(entry.c_attencount));
		choukuanHolder.tv_title.setText(entry.c_name);
		choukuanHolder.tv_unit_price.setText(String.valueOf(entry.c_has_coin));
		choukuanHolder.tv_publish_number.setText(String.valueOf(entry.c_has_support));
		try{
			// Same ratio as the JIESHU row: 300 of 1200 coins gives 0.25 for the progress bar.
			float rate = (float)entry.c_has_coin/(float)entry.c_coin;
			choukuanHolder.tv_achieve_rate.setText(TextUtils.getPercentFloat(entry.c_has_coin, entry.c_coin));
			choukuanHolder.hd_progress.setProgress(rate);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Rebound on each render, so a reused row always opens the entry it now displays.
		choukuanHolder.rl_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToChipWebDetail(mContext, entry.url, entry.c_name, entry);
			}
		});
	}
	
	/**
	 * 类型
	 */
	public enum LineType {
		/**
		 * getItemViewType returns these ordinals and getView turns them back with values(), so the
		 * type numbers stay in step whatever the declaration order.
		 */
		CHOUKUANZHONG,YUREZHONG,JIESHU
	}
	
	/**
	 * Holder for YUREZHONG rows: it has two extra time text views and no progress bar.
	 */
	static class YureZHolder{
		ImageView iv_icon;
		TextView tv_title;
		RelativeLayout rl_item;
		TextView tv_time_lable;
		TextView tv_zhongchou_time_value;  //时间内容
		/**几人关注**/
		TextView tv_attension;
		ImageView iv_attension;
		/**需要金币**/
		TextView tv_unit_price;
		TextView tv_publish_number;
		TextView tv_achieve_rate;
	}
	
	/**
	 * Holder for CHOUKUANZHONG rows, filled in getView from the item_zhongchou_list_choukuanzhong
	 * layout.
	 */
	static class ChoukuanZHolder{
		ImageView iv_icon;
		HoloCircularProgressBar hd_progress;
		RelativeLayout rl_item;
		TextView tv_title;
		/**几人关注**/
		TextView tv_attension;
		ImageView iv_attension;
		/**已有金币**/
		TextView tv_unit_price;
		/**已有多少人参与**/
		TextView tv_publish_number;
		/**达成率**/
		TextView tv_achieve_rate;
	}
	
	/**
	 * Same fields as ChoukuanZHolder but bound to the JIESHU layout; as a separate class, it is
	 * what the tag cast in getView expects for that row type.
	 */
	static class JieshuHolder{
		ImageView iv_icon;
		TextView tv_title;
		RelativeLayout rl_item;
		HoloCircularProgressBar hd_progress;
		/**几人关注**/
		TextView tv_attension;
		ImageView iv_attension;
		/**已有金币**/
		TextView tv_unit_price;
		/**已有多少人参与**/
		TextView tv_publish_number;
		/**达成率**/
		TextView tv_achieve_rate;
	}
}
