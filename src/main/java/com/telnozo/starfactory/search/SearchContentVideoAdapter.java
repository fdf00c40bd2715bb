/*
 * ListView adapter for video search results, where entries with status 1 are live and all others
 * are recordings. Each row shows a cover image, the author, the online count for live or the watch
 * count for recordings, a status label styled to match, a title with its first keyword match
 * coloured, and a time taken from utc. A row tap opens live detail or record detail depending on
 * status. FragmentSearchVideo sets the keyword and then the data after each applied page, so
 * titles are highlighted on that redraw.
 */
package com.telnozo.starfactory.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchContentVideoAdapter extends BaseAdapter {

	private String keywords;
	private List<ShowModelBCS.Model.Entry> entries;
	public Context mContext;

	/**
	 * A null or empty list leaves entries null, which getCount reports as zero rows.
	 */
	public SearchContentVideoAdapter(Context context, List<ShowModelBCS.Model.Entry> entries) {
		super();
		mContext = context;
		if (entries !=null && entries.size()>0){
			this.entries = entries;
		}
	}

	/**
	 * Stores the given reference; FragmentSearchVideo passes the same list it later appends to, so
	 * appended pages show after this is called again.
	 */
	public void setData(List<ShowModelBCS.Model.Entry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	/**
	 * Colours the first occurrence of keywords in a non-empty name: title "abc live" with keywords
	 * "live" gives indexOf 4 and a span from 4 to 8. Empty keywords show the name plain, and
	 * keywords must not be null when name is non-empty, since indexOf(null) throws.
	 */
	private void setTitle(String name, TextView tv) {
		if("".equals(keywords)){
			tv.setText(name);
		}
		else{
			if(!TextUtils.isEmpty(name)){
				int startIndex = name.indexOf(keywords);
				if (startIndex != -1)
				{
					int endIndex = startIndex + keywords.length();
					SpannableStringBuilder style = new SpannableStringBuilder(name);
					ForegroundColorSpan mSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.modify_nickname_color));
					style.setSpan(mSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(style);
				}
				else{
					tv.setText(name);
				}
			}
		}

	}
	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entries != null ? entries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		SearchViewHolder searchViewHolder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_content_video, null);
			searchViewHolder = new SearchViewHolder(view);
			view.setTag(searchViewHolder);
		} else {
			view = convertView;
			searchViewHolder = (SearchViewHolder) view.getTag();
		}
		// getView is only called for positions below getCount, so entries is non-null here.
		final ShowModelBCS.Model.Entry entry = entries.get(position);
		renderView(entry, searchViewHolder);
		return view;
	}

	private void renderView(final ShowModelBCS.Model.Entry entry, SearchViewHolder holder) {
		ImageLoader.getInstance().displayImage(entry.image,holder.iv_search_icon, Options.getListOption());
		holder.tv_search_author.setText("By " + entry.anchorName);
		// The status is read when the row is tapped, from the entry captured at bind time.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entry.status ==1){
					JumpMethod.jumpToSearchLiveDetail(mContext,entry);
				}else {
					JumpMethod.jumpToRecordDetail(mContext,entry);
				}
			}
		});
		// Both count views have their visibility set in each branch so a recycled row never shows
		// both counts.
		if (entry.status ==1){
			holder.tv_search_line_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.onlineCount));
			holder.tv_search_line_number.setVisibility(View.VISIBLE);
			holder.tv_search_wach_number.setVisibility(View.GONE);
			holder.tv_search_status.setText(mContext.getString(R.string.st_hmm_text4264));
			holder.tv_search_status.setBackgroundResource(R.drawable.bg_shape_video_live);
			holder.tv_search_status.setTextColor(mContext.getResources().getColor(R.color.tv_color32));
			// An empty title falls back to anchorName plus a fixed suffix, and that text is still
			// checked for the keyword.
			if (TextUtils.isEmpty(entry.title)){
				setTitle(entry.anchorName + "的直播间",holder.tv_search_title);
			}else{
				setTitle(entry.title,holder.tv_search_title);
			}
		}else{
			// Any status other than 1 is shown as a recording with its watch count.
			holder.tv_search_wach_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.watchCount));
			holder.tv_search_wach_number.setVisibility(View.VISIBLE);
			holder.tv_search_line_number.setVisibility(View.GONE);
			holder.tv_search_status.setText(mContext.getString(R.string.st_hmm_text4265));
			holder.tv_search_status.setBackgroundResource(R.drawable.bg_shape_video_record);
			holder.tv_search_status.setTextColor(mContext.getResources().getColor(R.color.tv_color31));
			if (TextUtils.isEmpty(entry.title)){
				setTitle(entry.anchorName + "的回放",holder.tv_search_title);
			}else{
				setTitle(entry.title,holder.tv_search_title);
			}

		}

		// Set for both live and recorded rows, from the entry's utc value.
		holder.tv_search_video_time.setText(DateUtil.convertLongToSringDate(entry.utc));


	}

	private class SearchViewHolder {
		private ImageView iv_search_icon ;
		private TextView tv_search_title,tv_search_status,tv_search_author,
				tv_search_wach_number,tv_search_line_number,tv_search_video_time;
		private LinearLayout ll_item;


		public SearchViewHolder(View view) {
			iv_search_icon = (ImageView) view.findViewById(R.id.iv_search_icon);
			tv_search_title = (TextView) view.findViewById(R.id.tv_search_title);
			tv_search_status = (TextView) view.findViewById(R.id.tv_search_status);
			tv_search_author = (TextView) view.findViewById(R.id.tv_search_author);
			tv_search_wach_number = (TextView) view.findViewById(R.id.tv_search_wach_number);
			tv_search_line_number = (TextView) view.findViewById(R.id.tv_search_line_number);
			tv_search_video_time = (TextView) view.findViewById(R.id.tv_search_video_time);
			ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		}
	}

	public String getKeywords() {
		return keywords;
	}

	/**
	 * Stores the keyword without redrawing; FragmentSearchVideo calls setData right after this,
	 * which redraws the rows.
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

}
