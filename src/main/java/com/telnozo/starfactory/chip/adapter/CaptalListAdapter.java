/*
 * Feeds a list of capital entries into list rows: the constructor or setData installs the entry
 * list, setMoreData appends further pages to it, and getCount reports its size to the list view.
 * getView inflates item_ziben_list only when no recycled row is given and caches that row's child
 * views in a FaxingQHolder stored as the view's tag. renderFaxingQView then fills the text fields,
 * image, progress ring, status label and click handler from the entry at that position. Each
 * accepted data change calls notifyDataSetChanged so the list redraws.
 */
package com.telnozo.starfactory.chip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.chip.model.CapitalEntry;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.HoloCircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CaptalListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Holds the very list object taken from CapitalEntry.list, not a copy, so setMoreData appends
	 * into the caller's list; null until data arrives.
	 */
	List<CapitalEntry.Entry> entries;

	public CaptalListAdapter(Context context, CapitalEntry showEntry) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// A null argument leaves the adapter empty, and getCount then reports 0.
		if (showEntry == null) {
			entries = null;
		} else {
			entries = showEntry.list;
		}
	}

	public void setMoreData(CapitalEntry showEntry) {
		if (showEntry != null && showEntry.list != null
				&& showEntry.list.size() > 0) {
			// Covers an adapter built with null data, so the first page can still be appended.
			if (entries == null) {
				entries = new ArrayList<CapitalEntry.Entry>();
			}
			entries.addAll(showEntry.list);
			notifyDataSetChanged();
		}

	}

	public void setData(CapitalEntry showEntry) {
		// Null or empty input is ignored, so the rows shown before stay in place and no redraw is
		// requested.
		if (showEntry != null && showEntry.list != null
				&& showEntry.list.size() > 0) {
			entries = showEntry.list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CapitalEntry.Entry entry = entries.get(position);
		FaxingQHolder faxingqiHolder = null;
		if (convertView == null) {
			// Inflated without a parent; storing the holder as the tag lets later calls with this
			// recycled view skip every findViewById lookup.
			convertView = inflater.inflate(R.layout.item_ziben_list, null);
			faxingqiHolder = new FaxingQHolder();
			faxingqiHolder.tv_attension = (TextView) convertView
					.findViewById(R.id.tv_attension);
			faxingqiHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			faxingqiHolder.tv_unit_price = (TextView) convertView
					.findViewById(R.id.tv_unit_price);
			faxingqiHolder.tv_publish_number = (TextView) convertView
					.findViewById(R.id.tv_publish_number);
			faxingqiHolder.tv_achieve_rate = (TextView) convertView
					.findViewById(R.id.tv_achieve_rate);
			faxingqiHolder.iv_attension = (ImageView) convertView
					.findViewById(R.id.iv_attension);
			faxingqiHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			faxingqiHolder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			faxingqiHolder.hd_progress = (HoloCircularProgressBar) convertView
					.findViewById(R.id.hd_progress);
			faxingqiHolder.tv_statu = (TextView) convertView
					.findViewById(R.id.tv_statu);
			convertView.setTag(faxingqiHolder);
		} else {
			faxingqiHolder = (FaxingQHolder) convertView.getTag();
		}

		renderFaxingQView(entry, faxingqiHolder);

		return convertView;
	}

	private void renderFaxingQView(final CapitalEntry.Entry entry, FaxingQHolder faxingqHolder) {
		ImageLoader.getInstance().displayImage(entry.ac_img, faxingqHolder.iv_icon,
				Options.getListOption());
		faxingqHolder.tv_attension.setText(String.valueOf(entry.ac_attencount));
		faxingqHolder.tv_title.setText(entry.ac_name);
		faxingqHolder.tv_unit_price.setText(String.valueOf(entry.ac_price));
		faxingqHolder.tv_publish_number.setText(String.valueOf(entry.ac_num));

		// The rate is ac_has_num over ac_num, each turned to text and parsed as float; for example
		// 30 of 120 gives 0.25 for the ring, and TextUtils formats the same pair as percent text.
		// If either value does not parse, the exception is printed and the rate text and ring keep
		// what the recycled row last showed.
		try {
			float progreeRate = Float.parseFloat(String.valueOf(entry.ac_has_num))/
					Float.parseFloat(String.valueOf(entry.ac_num));
			faxingqHolder.tv_achieve_rate.setText(TextUtils.getPercentFloat(Float.parseFloat(String.valueOf(entry.ac_has_num)),
					Float.parseFloat(String.valueOf(entry.ac_num))));
			faxingqHolder.hd_progress.setProgress(progreeRate);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Set on every bind so a recycled row opens the entry now at this position, passing its
		// url, name and id as text.
		faxingqHolder.rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToCapitalWebDetail1(mContext, entry.url,
						entry.ac_name,String.valueOf(entry.ac_id));
			}
		});
		// Status 0 and 1 each get their own label and background; every other value shares the
		// third pair.
		switch(entry.ac_status)
		{
		case 0:
			faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text40));
			faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_jiaoyiqi);
			break;
		case 1:
			faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text41));
			faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_faxingqi);
			break;
		default:
			faxingqHolder.tv_statu.setText(mContext.getString(R.string.st_hmm_text42));
			faxingqHolder.tv_statu.setBackgroundResource(R.drawable.shape_zhuzi_list_statu_tingpaiqi);
			break;
		}
	}

	/**
	 * Caches one row's child views so rebinding a recycled row needs no view lookups.
	 */
	static class FaxingQHolder {
		TextView tv_attension;
		TextView tv_title;
		TextView tv_unit_price;
		TextView tv_publish_number;
		TextView tv_achieve_rate;
		ImageView iv_attension;
		ImageView iv_icon;
		RelativeLayout rl_item;
		HoloCircularProgressBar hd_progress;
		TextView tv_statu;
	}

}
