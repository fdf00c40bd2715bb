/*
 * Adapts a list of followed streams into three row kinds for a ListView: one row per live stream,
 * a "no data" placeholder row, and record rows that each hold up to two non-live entries side by
 * side. addData is the main entry point: it rebuilds the row list with live rows first, the
 * placeholder if no live row was produced, then the paired record rows, and refreshes the list.
 * The other public mutators change the same row list, and all of them except clearData leave the
 * refresh to the caller. getView turns each row's type into a LineType view type so that recycled
 * views always carry the holder class of their kind.
 */
package com.telnozo.starfactory.show.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.AttentionShowModel;
import com.telnozo.starfactory.show.model.ShowModelBCS.Model.Entry;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShowAttentionViewAdapter extends BaseAdapter{
	
	/**
	 * Activity used to resolve string resources and as the starting context for the navigation
	 * calls in click listeners.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * One element per list row; the model's type field selects the row kind (-1 placeholder, 1
	 * live, 2 record).
	 */
	private List<AttentionShowModel> entries = null;
	
	public ShowAttentionViewAdapter(Activity context){
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		entries = new ArrayList<AttentionShowModel>();
	}
	
	/**
	 * Replaces every row with a single placeholder row of type -1, which getItemViewType maps to
	 * NODATA.
	 */
	public void setNoListData(){
		AttentionShowModel lm = new AttentionShowModel();
		lm.type=-1;
		if(entries != null){
			entries.clear();
			entries.add(lm);
		}
	}
	
	/**
	 * Null or empty input leaves the rows untouched and skips the refresh. Otherwise entries with
	 * status 1 each become a live row, and all other entries are kept in their input order and
	 * handed to setRecordData. For example, statuses [1, 0, 0, 1, 0] give live rows for the first
	 * and fourth entries, then one record row pairing the second and third entries and one holding
	 * only the fifth.
	 */
	public void addData(List<Entry> data){
		if(entries != null && data != null && data.size() > 0){
			entries.clear();
			List<Entry> rds = new ArrayList<Entry>();
			for(Entry entry : data){
				AttentionShowModel livem = new AttentionShowModel();
				if(entry.status == 1){
					livem.type=1;
					livem.liveEntry = entry;
					entries.add(livem);
				}else{
					rds.add(entry);
				}
			}
			
			// With no live rows the placeholder goes in before the record rows, so the list reads
			// placeholder, then recordings.
			if(entries.size()<=0){
				setNoListData();
			}
			
			if(rds.size() > 0){
				setRecordData(rds);
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * Drops every existing row, including record rows, keeps only status-1 entries and does not
	 * call notifyDataSetChanged. Null or empty input changes nothing.
	 */
	public void setLiveData(List<Entry> data){
		if(entries != null && data != null && data.size() > 0){
			entries.clear();
			for(Entry entry : data){
				AttentionShowModel livem = new AttentionShowModel();
				if(entry.status == 1){
					livem.type=1;
					livem.liveEntry = entry;
					entries.add(livem);
				}
			}
		}
	}
	/**
	 * Appends rows without clearing, so anything already in the list stays in front. The row count
	 * rounds up: 5 entries give 3 rows holding entries (0,1), (2,3) and (4).
	 */
	public void setRecordData(List<Entry> data){
		if(entries != null && data != null && data.size() > 0){
			int rows = data.size();
			
			if(rows % 2 == 0){
				rows = rows / 2;
			}else{
				rows = rows / 2 + 1;
			}
		
		for (int i = 0; i < rows; i++) {
				AttentionShowModel model = new AttentionShowModel();
				model.type = 2;
				List<Entry> list = new ArrayList<Entry>();
				
				Entry e = data.get(i * 2);
				list.add(e);
				
				// Only the last row can hold a single entry, and only when the entry count is odd.
				if(i * 2 + 1 <= data.size() - 1){
					Entry e2 = data.get(i * 2 + 1);
					list.add(e2);
				}
				
				model.recordList = list;
				entries.add(model);
			}
		}
	}
	
	/**
	 * Collects the type-2 rows first and then removes them with removeAll. Removing them inside
	 * the for-each loop would throw a ConcurrentModificationException. No refresh is triggered
	 * here.
	 */
	public void clearRecordData(){
		if(entries!=null){
			List<AttentionShowModel> records=new ArrayList<AttentionShowModel>();
			for (AttentionShowModel attentionShowModel : entries) {
				if(attentionShowModel.type == 2)records.add(attentionShowModel);
			}
			entries.removeAll(records);
		}
		
	}
	
	/**
	 * Returns one less than the row count when there are rows, so 3 rows give 2, and returns 0 for
	 * an empty list.
	 */
	public int getDataSize(){
		return entries !=null && entries.size()>0 ?entries.size()-1:0;
	}
	
	public void clearData(){
		if(entries!=null){
			entries.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return entries == null ? 0 : entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Three view types, one per LineType constant. A new constant raises this count automatically.
	 */
	@Override
	public int getViewTypeCount() {
		return LineType.values().length;
	}
	
	/**
	 * Maps the model type to a LineType ordinal: -1 gives NODATA (1), 1 gives LIVE (0), and every
	 * other value, including 2, gives RECORD (2).
	 */
	@Override
	public int getItemViewType(int position) {
		AttentionShowModel laf = entries.get(position);
		int type;
		switch (laf.type) {
		 case -1:
			 type=LineType.NODATA.ordinal();
			break;
		 case 1:
			 type=LineType.LIVE.ordinal();
			break;
		 default:
			 type=LineType.RECORD.ordinal();
			break;
		}
		return type;
	}
	
	/**
	 * The recycled convertView always matches this position's view type, because getItemViewType
	 * and getViewTypeCount are overridden. That is why casting the tag to the holder class of that
	 * type is sound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		OnliveHolder liveholder = null;
		OnRecordHolder recordholder = null;
		
		AttentionShowModel laf = entries.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			// Each kind inflates its own layout and stores a holder as the view tag. The NODATA
			// layout gets an empty holder and is not bound afterwards.
			switch(LineType.values()[type]){
				case LIVE:
					convertView = inflater.inflate(R.layout.item_show_view_onlive, null);
					liveholder = new OnliveHolder();
					liveholder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
					liveholder.tv_fav_number = (TextView) convertView.findViewById(R.id.tv_fav_number);
					liveholder.tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
					liveholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					liveholder.cardview = (CardView) convertView.findViewById(R.id.cardview);
					liveholder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					liveholder.iv_live_userprofile = (CircleImageView) convertView.findViewById(R.id.iv_live_userprofile);
					liveholder.tv_show_location = (TextView) convertView.findViewById(R.id.tv_show_location);
					convertView.setTag(liveholder);
					break;
				case RECORD:
					convertView = inflater.inflate(R.layout.item_show_view_attention_record, null);
					recordholder = new OnRecordHolder();
					
					recordholder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
					recordholder.tv_online_number = (TextView) convertView.findViewById(R.id.tv_online_number);
					recordholder.cv_item = (CardView) convertView.findViewById(R.id.cv_item);
					recordholder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					
					recordholder.tv_author1 = (TextView) convertView.findViewById(R.id.tv_author1);
					recordholder.tv_online_number1 = (TextView) convertView.findViewById(R.id.tv_online_number1);
					recordholder.cv_item1 = (CardView) convertView.findViewById(R.id.cv_item1);
					recordholder.iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
					
					recordholder.iv_statu = (ImageView) convertView.findViewById(R.id.iv_statu);
					recordholder.iv_statu1 = (ImageView) convertView.findViewById(R.id.iv_statu1);
					
					recordholder.tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
					recordholder.tv_statu1 = (TextView) convertView.findViewById(R.id.tv_statu1);
					recordholder.tv_attention_video = (TextView) convertView.findViewById(R.id.tv_attention_video);
					
					convertView.setTag(recordholder);
					break;
				case NODATA:
					convertView = inflater.inflate(R.layout.layout_show_attention_no, null);
					
					holder = new ViewHolder();
					convertView.setTag(holder);
					break;
			}
			
		} else {
			switch(LineType.values()[type]){
				case LIVE:
					liveholder = (OnliveHolder) convertView.getTag();
					break;
				case RECORD:
					recordholder = (OnRecordHolder) convertView.getTag();
					break;
				case NODATA:
					holder = (ViewHolder) convertView.getTag();
					break;
			}
			
		}
		
		switch(LineType.values()[type]){
		case LIVE:
			final Entry entry = laf.liveEntry;
			renderLiveView(entry, liveholder);
			break;
		case RECORD:
			// The section header above the record rows appears only on the first record row, which
			// is either the row at position 0 or a row whose previous row is not a record. For
			// rows [placeholder, record, record], position 1 shows it and position 2 hides it.
			if(position == 0){
				recordholder.tv_attention_video.setVisibility(View.VISIBLE);
			}else{
				AttentionShowModel last= entries.get(position-1);
				if(last.type != 2){
					recordholder.tv_attention_video.setVisibility(View.VISIBLE);
				}else{
					recordholder.tv_attention_video.setVisibility(View.GONE);
				}
			}
			
			List<Entry> rs = laf.recordList;
			if(rs != null && rs.size() > 0){
				final Entry recorde1= rs.get(0);
				renderLeftView(recorde1, recordholder);
				
				// A row holding one entry hides the right card with INVISIBLE rather than GONE, so
				// the left card keeps its half-width place. The card is made visible again
				// whenever a recycled view is bound to a full pair.
				if(rs.size() >= 2){
					recordholder.cv_item1.setVisibility(View.VISIBLE);
					final Entry recorde = rs.get(1);
					
				renderRightView(recorde, recordholder);
				}else{
					recordholder.cv_item1.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
		
		
		return convertView;
	}
	
	/**
	 * 渲染正在直播
	 */
	private void renderLiveView(final Entry entry,final OnliveHolder holder){
		
			//渲染封面
			ImageLoader.getInstance().displayImage(entry.image, holder.iv_icon, Options.getListOption());
			//渲染头像
			ImageLoader.getInstance().displayImage(entry.photo, holder.iv_live_userprofile, Options.getChartHeaderOptions());
			//渲染房间名称
			setRoomName(holder.tv_title, entry.roomName, entry.anchorName);
			//渲染在线人数
			holder.tv_online_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.onlineCount));
			//设置点赞
			holder.tv_fav_number.setText(com.telnozo.starfactory.utils.TextUtils.getNumberFormat(entry.cur_good_count));
			
			// Uses the fallback location string when the address is empty or contains the text
			// "null".
			if(android.text.TextUtils.isEmpty(entry.liveaddr) || entry.liveaddr.contains("null") ){
				holder.tv_show_location.setText(mContext.getString(R.string.st_hmm_text4361));
			}else{
				holder.tv_show_location.setText(entry.liveaddr);
			}
			
			holder.tv_author.setText(entry.anchorName);
			
			// Listeners are replaced on every bind, so a recycled view opens the entry it
			// currently shows, not an earlier one.
			holder.cardview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JumpMethod.jumpToUserLiveDetail(mContext, entry, view);
				}
			});
			
			holder.iv_live_userprofile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JumpMethod.jumpToPersonalHomepage(mContext, entry.id, v);
				}
			});
	}
	
	
	/**
	 * 设置直播房间的名称
	 * @param tv
	 * @param roomName
	 * @param anchorName
	 */
	private void setRoomName(TextView tv, String roomName, String anchorName){
		// An empty room name is replaced by the anchor name followed by a resource suffix.
		if(android.text.TextUtils.isEmpty(roomName)){
			String hint = mContext.getString(R.string.st_hmm_text4156);
			tv.setText(anchorName + hint);
		}else{
			tv.setText(roomName);
		}
	}
	
	/**
	 * Binds the first entry of a record row to the left card. The visible text depends on status:
	 * status 1 shows the online count, a live-room title fallback and the status icon, while any
	 * other status shows the watch count, a replay title fallback and hides the icon.
	 * renderRightView does the same for the second entry with the views whose names end in 1.
	 */
	private void renderLeftView(final Entry entry,OnRecordHolder holders){
		
		//设置海报
		ImageLoader.getInstance().displayImage(entry.image, holders.iv_icon, Options.getShowNewListOption());
		
		//设置点击事件
		holders.cv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The status is read when the card is clicked, so the live page or the recording
				// page is chosen from the entry's status at click time.
				if (entry.status == 1) {//跳转到加载中视频(直播)
					JumpMethod.jumpToUserLiveDetail(mContext, entry, view);
				} else {//跳转到加载中视频(回放)
					JumpMethod.jumpToRecordDetail2(mContext, entry);
				}
			}
		});
		
		
		if(entry.status == 1){
			holders.tv_online_number.setText(TextUtils.getNumberFormat(entry.onlineCount)+"人");
			if(entry.roomName == null || "".equals(entry.roomName)){
				holders.tv_author.setText(entry.anchorName+"的直播间");
			}else{
				holders.tv_author.setText(entry.roomName);
			}
			holders.iv_statu.setVisibility(View.VISIBLE);
			holders.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
		}else{
			holders.tv_online_number.setText(TextUtils.getNumberFormat(entry.watchCount)+"次");
			if(android.text.TextUtils.isEmpty(entry.roomName)){
				holders.tv_author.setText(entry.anchorName+"的回放");
			}else{
				holders.tv_author.setText(entry.roomName);
			}
			holders.iv_statu.setVisibility(View.GONE);
			holders.tv_statu.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
		}

	}
	
	/**
	 * Mirror of renderLeftView for the right card. Changes to one usually need the same change in
	 * the other.
	 */
	private void renderRightView(final Entry entry,OnRecordHolder holders){
		
		//设置海报
		ImageLoader.getInstance().displayImage(entry.image, holders.iv_icon1, Options.getShowNewListOption());
		//设置点击事件
		holders.cv_item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (entry.status == 1) {//跳转到加载中视频(直播)
					JumpMethod.jumpToUserLiveDetail(mContext, entry, view);
				} else {//跳转到加载中视频(回放)
					JumpMethod.jumpToRecordDetail2(mContext, entry);
				}
			}
		});
		
		if(entry.status == 1){
			holders.tv_online_number1.setText(TextUtils.getNumberFormat(entry.onlineCount)+"人");
			if(entry.roomName == null || "".equals(entry.roomName)){
				holders.tv_author1.setText(entry.anchorName+"的直播间");
			}else{
				holders.tv_author1.setText(entry.roomName);
			}
			holders.iv_statu1.setVisibility(View.VISIBLE);
			holders.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4264));
		}else{
			holders.tv_online_number1.setText(TextUtils.getNumberFormat(entry.watchCount)+"次");
			if(android.text.TextUtils.isEmpty(entry.roomName)){
				holders.tv_author1.setText(entry.anchorName+"的回放");
			}else{
				holders.tv_author1.setText(entry.roomName);
			}
			holders.iv_statu1.setVisibility(View.GONE);
			holders.tv_statu1.setText(mContext.getResources().getString(R.string.st_hmm_text4265));
		}
	}
	
	/**
	 * The ordinals of these constants serve as view type ids, and getView indexes values() with
	 * them, so reordering the constants changes which id each row kind uses.
	 */
	public enum LineType{
		LIVE,NODATA,RECORD
	}
	
	static class OnliveHolder {

		// 作者
		TextView tv_author;
		// 收藏数量
		TextView tv_fav_number;
		// 在线人数
		TextView tv_online_number;
		// 标题
		TextView tv_title;
		// 解说图片的
		ImageView iv_icon;
		// 直播头像
		CircleImageView iv_live_userprofile;
		// 模拟按钮的那个
		CardView cardview;
		// 直播具体位置
		TextView tv_show_location;

	}

	/**
	 * Views of a record row: fields without a suffix belong to the left card and fields ending in
	 * 1 belong to the right card.
	 */
	static class OnRecordHolder {

		TextView tv_author;
		TextView tv_online_number;
		CardView cv_item;
		ImageView iv_icon;

		TextView tv_author1;
		TextView tv_online_number1;
		CardView cv_item1;
		ImageView iv_icon1;

		private ImageView iv_statu;
		private ImageView iv_statu1;
		
		private TextView tv_statu;
		private TextView tv_statu1;
		
		/**
		 * Section header that getView shows only on the first record row.
		 */
		private TextView tv_attention_video;
	}
	
	/**
	 * Empty tag for the placeholder row, which has no views to bind.
	 */
	static class ViewHolder {}
	
	
}
