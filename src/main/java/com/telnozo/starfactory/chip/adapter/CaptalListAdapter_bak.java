/*
 * Backs a capital list whose rows use one of three layouts, chosen by entry status.
 * getItemViewType maps ac_status to a LineType ordinal and getViewTypeCount reports how many
 * LineType values exist, so the list view recycles a row only into a row of the same type. getView
 * inflates the layout for that type when no recycled view is given, stores the matching holder as
 * the view's tag, reads it back on reuse, and passes entry and holder to the render method for
 * that type. The constructor and setData install a list and setMoreData grows it, each accepted
 * change ending in notifyDataSetChanged.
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
import com.telnozo.starfactory.view.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.List;

public class CaptalListAdapter_bak extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Same list reference as CapitalEntry.list, so appends change the caller's list; null means no
	 * rows.
	 */
	List<CapitalEntry.Entry> entries;

	public CaptalListAdapter_bak(Context context, CapitalEntry showEntry) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		if (showEntry == null) {
			entries = null;
		} else {
			entries = showEntry.list;
		}
	}

	public void setMoreData(CapitalEntry showEntry) {
		if (showEntry != null && showEntry.list != null
				&& showEntry.list.size() > 0) {
			// Lets an adapter created with null data still take its first page.
			if (entries == null) {
				entries = new ArrayList<CapitalEntry.Entry>();
			}
			entries.addAll(showEntry.list);
			notifyDataSetChanged();
		}

	}

	public void setData(CapitalEntry showEntry) {
		// Null or empty data is ignored, keeping the current rows and skipping the redraw.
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
	public int getViewTypeCount() {
		return LineType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		int _typeStatucCode;
		CapitalEntry.Entry entry = entries.get(position);
		// Status 0 gives type 0, status 1 gives type 1, and status 2 or any other value falls to
		// JIESHU, type 2, so the result always stays inside the range getViewTypeCount declares.
		switch (entry.ac_status) {
		case 0:
			_typeStatucCode = LineType.YUREZHONG.ordinal();
			break;
		case 1:
			_typeStatucCode = LineType.JINXINGZHONG.ordinal();
			break;
		case 2:
			_typeStatucCode = LineType.JIESHU.ordinal();
			break;
		default:
			_typeStatucCode = LineType.JIESHU.ordinal();
			break;
		}
		return _typeStatucCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaxingQHolder faxingqiHolder = null;
		JiaoyiQHolder jiaoyiQHolder = null;
		TingpaiQHolder tingpaiQHolder = null;
		CapitalEntry.Entry entry = entries.get(position);
		// The type both picks the layout to inflate and tells which holder class the recycled
		// view's tag holds.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (LineType.values()[type]) {
			case YUREZHONG:

				// Each layout gets its own holder class; only the YUREZHONG row looks up a
				// progress ring.
				convertView = inflater.inflate(
						R.layout.item_ziben_list_yurezhong, null);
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
				convertView.setTag(faxingqiHolder);
				break;
			case JINXINGZHONG:

				convertView = inflater.inflate(
						R.layout.item_ziben_list_jinxingzhong, null);
				jiaoyiQHolder = new JiaoyiQHolder();
				jiaoyiQHolder.tv_attension = (TextView) convertView
						.findViewById(R.id.tv_attension);
				jiaoyiQHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				jiaoyiQHolder.tv_unit_price = (TextView) convertView
						.findViewById(R.id.tv_unit_price);
				jiaoyiQHolder.tv_publish_number = (TextView) convertView
						.findViewById(R.id.tv_publish_number);
				jiaoyiQHolder.tv_achieve_rate = (TextView) convertView
						.findViewById(R.id.tv_achieve_rate);
				jiaoyiQHolder.iv_attension = (ImageView) convertView
						.findViewById(R.id.iv_attension);
				jiaoyiQHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				jiaoyiQHolder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				convertView.setTag(jiaoyiQHolder);

				break;
			case JIESHU:

				convertView = inflater.inflate(
						R.layout.item_ziben_list_jieshu, null);
				tingpaiQHolder = new TingpaiQHolder();
				tingpaiQHolder.tv_attension = (TextView) convertView
						.findViewById(R.id.tv_attension);
				tingpaiQHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				tingpaiQHolder.tv_unit_price = (TextView) convertView
						.findViewById(R.id.tv_unit_price);
				tingpaiQHolder.tv_publish_number = (TextView) convertView
						.findViewById(R.id.tv_publish_number);
				tingpaiQHolder.tv_achieve_rate = (TextView) convertView
						.findViewById(R.id.tv_achieve_rate);
				tingpaiQHolder.iv_attension = (ImageView) convertView
						.findViewById(R.id.iv_attension);
				tingpaiQHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				tingpaiQHolder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);
				convertView.setTag(tingpaiQHolder);

				break;
			default:
				break;
			}
		} else {
			// The list view hands back a recycled view only for rows of the same type, so casting
			// its tag to this type's holder matches what was stored when that view was inflated.
			switch (LineType.values()[type]) {
			case YUREZHONG:

				faxingqiHolder = (FaxingQHolder) convertView.getTag();

				break;
			case JINXINGZHONG:

				jiaoyiQHolder = (JiaoyiQHolder) convertView.getTag();

				break;
			case JIESHU:

				tingpaiQHolder = (TingpaiQHolder) convertView.getTag();

				break;
			default:
				break;
			}
		}

		// Only the holder for this type was filled above, and only that one is passed on; the
		// other two stay null.
		switch (LineType.values()[type]) {
		case YUREZHONG:

			renderFaxingQView(entry, faxingqiHolder);

			break;
		case JINXINGZHONG:

			renderJiaoyiQView(entry, jiaoyiQHolder);

			break;
		case JIESHU:

			renderTingPaiQView(entry, tingpaiQHolder);

			break;
		default:
			break;
		}

		return convertView;
	}

	private void renderTingPaiQView(CapitalEntry.Entry entry, TingpaiQHolder tingpaiQHolder) {

	}

	private void renderJiaoyiQView(CapitalEntry.Entry entry, JiaoyiQHolder jiaoyiQHolder) {

	}

	private void renderFaxingQView(CapitalEntry.Entry entry, FaxingQHolder faxingqHolder) {

	}

	/**
	 * Holder for YUREZHONG rows, the only variant that also keeps hd_progress.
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
	}

	/**
	 * Holder for JINXINGZHONG rows; its fields match TingpaiQHolder, but a separate class per type
	 * keeps each tag cast tied to its own layout.
	 */
	static class JiaoyiQHolder {
		TextView tv_attension;
		TextView tv_title;
		TextView tv_unit_price;
		TextView tv_publish_number;
		TextView tv_achieve_rate;
		ImageView iv_attension;
		ImageView iv_icon;
		RelativeLayout rl_item;
	}

	static class TingpaiQHolder {
		TextView tv_attension;
		TextView tv_title;
		TextView tv_unit_price;
		TextView tv_publish_number;
		TextView tv_achieve_rate;
		ImageView iv_attension;
		ImageView iv_icon;
		RelativeLayout rl_item;
	}

	/**
	 * Ordinals serve as the view-type numbers, and getView turns them back with values()[type], so
	 * both directions stay in step if the constants are reordered.
	 */
	public enum LineType {
		YUREZHONG, JINXINGZHONG, JIESHU;
	}
}
