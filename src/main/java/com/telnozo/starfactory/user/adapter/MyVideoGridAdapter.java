/*
 * Binds video tiles for a grid. Each row inflates item_user_video, keeps its child views in a
 * Holder stored as the view's tag, and loads a preview picture through the shared ImageLoader. A
 * tap on a tile swaps it between a selected mark and an unselected mark, and that state lives only
 * in the visibility of the two marks.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.model.MyVideoEntry;
import com.telnozo.starfactory.user.model.UserVideoPreViewEntry;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyVideoGridAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();

	private Context mContext ;
	private List<MyVideoEntry.VideoEntry> dataList ;
	public boolean SHOW_SELECET = false;
    public ArrayList<UserVideoPreViewEntry> selectedList = new ArrayList<UserVideoPreViewEntry>();

    /**
     * Keeps the context used to inflate rows, and keeps the caller's list by reference without
     * copying it.
     */
    public MyVideoGridAdapter(Context mContext, List<MyVideoEntry.VideoEntry> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder ;

		// Only a freshly inflated row pays for inflation and the five findViewById lookups. A
		// recycled row gets them back from its tag, so setTag has to stay right after the lookups.
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_user_video, null);
            holder.iv_video_preview = (ImageView) convertView.findViewById(R.id.iv_video_preview);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);         //被选择的
            holder.iv_selecting = (ImageView) convertView.findViewById(R.id.iv_selecting);         //处于被选择状态 但是还未选中
            holder.tv_video_desc = (TextView) convertView.findViewById(R.id.tv_video_desc);
			holder.rl_item_gdvideo = (RelativeLayout) convertView.findViewById(R.id.rl_item_gd);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		// A new listener replaces the one from the row's previous use on each bind, so the closure
		// refers to the holder of the view now on screen. A tap flips the two marks as a pair:
		// when the selected mark is GONE it becomes VISIBLE and the pending mark GONE, and the
		// reverse happens otherwise.
		holder.rl_item_gdvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.iv_selected.getVisibility() == View.GONE){
					holder.iv_selected.setVisibility(View.VISIBLE);   //选中状态
					holder.iv_selecting.setVisibility(View.GONE);
				}else{
					holder.iv_selected.setVisibility(View.GONE);     //非选中状态
					holder.iv_selecting.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Options.getListOption supplies the display settings, and ImageLoader binds the loaded
		// picture to iv_video_preview of this row.
		ImageLoader.getInstance().displayImage("http://img1.cdn.example/zhongchou/2016-06-02/971603c5b19b204b9afd83eb32e8a578.jpg", holder.iv_video_preview, Options.getListOption());

		return convertView;
	}
	
	/**
	 * Caches one row's views, created once per inflated view and found again through the tag.
	 */
	class Holder{
		private TextView tv_video_desc;
		private RelativeLayout rl_item_gdvideo;
		private ImageView iv_video_preview;
		private ImageView iv_selecting;
		private ImageView iv_selected;
	}
}
