/*
 * ListView adapter for user search results. Each row shows the avatar, the nickname with its first
 * keyword match coloured, formatted follow and fan counts, an attention button and an anchor
 * badge. The button's look follows the entry's relation, and the button is hidden on the current
 * user's own row. Taps on the button go to OnSearchAttentionClickListener with the entry, and taps
 * on the row open that user's personal homepage. setData replaces the list and redraws, while
 * setKeywords only stores the keyword, so it takes effect on the next redraw.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.model.SearchUserModel;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchContentAdapter extends BaseAdapter {

	private String keywords;
	/**
	 * May be null, which getCount turns into zero rows.
	 */
	private List<SearchUserModel.Entry> entries;
	public Context mContext;
	private OnSearchAttentionClickListener onSearchAttentionClickListener;
	public SearchContentAdapter(Context context, List<SearchUserModel.Entry> entries,OnSearchAttentionClickListener onSearchAttentionClickListener) {
		super();
		mContext = context;
		this.entries = entries;
		this.onSearchAttentionClickListener = onSearchAttentionClickListener;
	}

	/**
	 * Stores the given list reference and asks the ListView to redraw.
	 */
	public void setData(List<SearchUserModel.Entry> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}
	/**
	 * Colours only the first match of keywords in name. For example, name "abcde" with keywords
	 * "cd" gives indexOf 2 and a span from 2 to 4. Empty keywords show the name plain. keywords
	 * must not be null when name is non-empty, since indexOf(null) throws. A null or empty name
	 * clears the text.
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
			else{
				tv.setText(name);
			}
		}

	}
	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only while no list is set; otherwise position must be in range.
		return entries != null ? entries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView brings its holder in the tag, so findViewById runs only once per
		// inflated row.
		View view = null;
		SearchViewHolder searchViewHolder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_content, null);
			searchViewHolder = new SearchViewHolder(view);
			view.setTag(searchViewHolder);
		} else {
			view = convertView;
			searchViewHolder = (SearchViewHolder) view.getTag();
		}
		// getView is only called for positions below getCount, so entries is non-null here.
		final SearchUserModel.Entry entry = entries.get(position);
		renderNomalView(entry, searchViewHolder);
		return view;
	}

	private void renderNomalView(final SearchUserModel.Entry entry, SearchViewHolder trailerHolder) {
		ImageLoader.getInstance().displayImage(entry.photo,trailerHolder.iv_search_userprofile, Options.getChartHeaderOptions());
		setTitle(entry.nickname,trailerHolder.tv_search_name);
		// The app's own TextUtils is named in full because android.text.TextUtils is imported
		// under the same simple name.
		trailerHolder.tv_search_foucs_number.setText(mContext.getString(R.string.st_hmm_text57,com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.focusCount)));
		trailerHolder.tv_search_fans_number.setText(mContext.getString(R.string.st_hmm_text58,com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.fansCount)));

		// Relation 2 or 3 gets the grey background with one label; any other value gets the other
		// label and style.
		if (entry.relation == 2 || entry.relation == 3 ){
			setAttention(trailerHolder.tv_search_attention,mContext.getString(R.string.st_hmm_text4070),R.drawable.bg_shape_fans_grey, mContext.getResources().getColor(R.color.c_text_input1));
		}else{
			setAttention(trailerHolder.tv_search_attention, mContext.getString(R.string.st_hmm_text4395),R.drawable.bg_shape_fans, mContext.getResources().getColor(R.color.tv_color29));
		}
		// Visibility is set in both branches because a recycled row may still hold the previous
		// user's state.
		if (entry.id == UserManager.getInstance().getUserId()){
			trailerHolder.tv_search_attention.setVisibility(View.GONE);
		}else {
			trailerHolder.tv_search_attention.setVisibility(View.VISIBLE);
		}
		// Both click listeners are replaced on every bind so they capture this row's entry, not
		// the one the view last showed.
		trailerHolder.tv_search_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onSearchAttentionClickListener != null){
						onSearchAttentionClickListener.attentionClick(entry);
				}
			}
		});

		trailerHolder.rl_search_item_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpMethod.jumpToPersonalHomepage(mContext,String.valueOf(entry.id));
			}
		});
		// Any isAnchor value of 1 or more shows the badge; 0 or below hides it.
		if (entry.isAnchor >= 1){
			trailerHolder.iv_search_zubo.setVisibility(View.VISIBLE);
		}else{
			trailerHolder.iv_search_zubo.setVisibility(View.GONE);

		}
	}
	private void setAttention(TextView tv,String text ,int backgoud,int color){
		tv.setBackgroundResource(backgoud);
		tv.setText(text);
		tv.setTextColor(color);
	}

	/**
	 * Returns true only for identity 99 or 100; every other value gives false.
	 */
	private boolean isStar(int identity) {
		boolean isStar = false;
		switch (identity) {
			case 99:
				isStar = true;
				break;
			case 100:
				isStar = true;
				break;
		}
		return isStar;
	}


	/**
	 * Caches the row's child views so each bind skips repeated lookups.
	 */
	private class SearchViewHolder {
		private ImageView iv_search_userprofile, iv_search_zubo;
		private TextView tv_search_name,tv_search_foucs_number,tv_search_fans_number,tv_search_attention;
		private  RelativeLayout rl_search_item_click;
		public SearchViewHolder(View view) {
			iv_search_userprofile = (ImageView) view.findViewById(R.id.iv_search_userprofile);
			iv_search_zubo = (ImageView) view.findViewById(R.id.iv_search_zubo);

			tv_search_name = (TextView) view.findViewById(R.id.tv_search_name);
			tv_search_foucs_number = (TextView) view.findViewById(R.id.tv_search_foucs_number);
			tv_search_fans_number = (TextView) view.findViewById(R.id.tv_search_fans_number);
			tv_search_attention = (TextView) view.findViewById(R.id.tv_search_attention);
			rl_search_item_click = (RelativeLayout) view.findViewById(R.id.rl_search_item_click);
		}
	}

	public String getKeywords() {
		return keywords;
	}

	/**
	 * Does not call notifyDataSetChanged; rows are highlighted with the new keyword only when they
	 * are next drawn.
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * Receives the entry whose attention button was tapped.
	 */
	public interface OnSearchAttentionClickListener {
		void attentionClick(SearchUserModel.Entry entry);
	}
}
