/*
 * Lists search category strings in a RecyclerView, one row per array element, and passes the
 * tapped row's string to ISearchClickListener.clickCategory. A null or empty array leaves
 * categories null, which gives zero rows.
 */
package com.telnozo.starfactory.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.LViewHolder> implements View.OnClickListener{
	public Context mContext;
	String[] categories;
	ActivitySearch.ISearchClickListener cagegoryClickListener;
	/**
	 * The array is kept by reference and only when it has at least one element; the click listener
	 * may be null, in which case taps do nothing.
	 */
	public SearchCategoryAdapter(Context context , String[] categories ,ActivitySearch.ISearchClickListener cagegoryClickListener) {
		super();
		mContext = context;
		this.cagegoryClickListener = cagegoryClickListener;
		if (categories !=null && categories.length>0){
			this.categories = categories;
		}
	}
	@Override
	public int getItemCount() {
		return categories ==null?0:categories.length;
	}
	@Override
	public void onBindViewHolder(LViewHolder holder, int position) {
		final String entry = categories[position];
		holder.tv_category.setText(entry );
		// The listener is set again on every bind because holders are recycled, and it captures
		// this position's string rather than reading it at click time.
		holder.ll_cagetory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cagegoryClickListener != null){
					cagegoryClickListener.clickCategory(entry);
				}
			}
		});
	}

	@Override
	public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_search_category, parent, false);

		LViewHolder vh = new LViewHolder(v);
		return vh;
	}

	class LViewHolder extends RecyclerView.ViewHolder{
		LinearLayout ll_cagetory;
		TextView tv_category;

		public LViewHolder(View view) {
			super(view);
			tv_category = (TextView) view.findViewById(R.id.tv_category);
			ll_cagetory = (LinearLayout) view.findViewById(R.id.ll_cagetory);
		}
	}

	/**
	 * The switch has no cases, so this does nothing; row taps go through the listener set in
	 * onBindViewHolder.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		}
	}
}
