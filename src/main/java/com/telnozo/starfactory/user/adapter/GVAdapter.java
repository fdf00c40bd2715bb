/*
 * Shows a grid of user pictures loaded through ImageLoader, each with a checkbox that is visible
 * only in edit mode. The checked state lives in each PicInfo's isChecked field rather than in the
 * views, so selections survive view recycling and getDeletePicInfos can collect them later.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.model.UserAllpicModel;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GVAdapter extends BaseAdapter {
	private List<UserAllpicModel.PicInfo> mData;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Read on every getView; changing it through setEdit only shows once rows are redrawn.
	 */
	public boolean isEdit = false;

	public GVAdapter(Context pContext, List<UserAllpicModel.PicInfo> pData, boolean isEdit) {
		mContext = pContext;
		mData = pData;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.isEdit = isEdit;
	}

	public List<UserAllpicModel.PicInfo> getDeletePicInfos() {
		// Returns null when there is no data; otherwise a new list, empty if nothing is checked,
		// holding the checked items in grid order.
		if (mData == null) {
			return null;
		} else {
			List<UserAllpicModel.PicInfo> deleteList = new ArrayList<UserAllpicModel.PicInfo>();
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).isChecked) {
					deleteList.add(mData.get(i));
				}
			}
			return deleteList;
		}
	}

	public void setEdit(boolean isEdit) {
		// Only stores the flag; the caller must refresh the grid for the checkboxes to appear or
		// hide.
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_gv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_pic);
			viewHolder.ly_check = (LinearLayout) convertView
					.findViewById(R.id.ly_check);
			
			viewHolder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.ck_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final UserAllpicModel.PicInfo itemEntity = (UserAllpicModel.PicInfo) getItem(position);

		ImageLoader.getInstance().displayImage(itemEntity.imgpath, viewHolder.img_pic, Options.getListOption());

		// 复用的视图上仍挂着上一项的监听, 先移除再设置选中状态
		viewHolder.checkBox1.setOnCheckedChangeListener(null);
		viewHolder.checkBox1.setChecked(itemEntity.isChecked);

		viewHolder.checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes the new state into the model, which later binds and
						// getDeletePicInfos read, then asks the grid to redraw.
						itemEntity.isChecked = isChecked;
						notifyDataSetChanged();
					}
				});

		// 控制是否显示CheckBox
		if (isEdit) {
			// Set in both branches because a recycled cell may have been bound in the other mode.
			viewHolder.ly_check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ly_check.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView img_pic;
		CheckBox checkBox1;
		LinearLayout ly_check;
	}
}
