/*
 * Binds ticket entries to item_movie_ticket rows showing name, expiry date, number, an optional
 * usage line and a background image. The status passed to the constructor applies to the whole
 * list: it decides whether setMovieStatus fills the usage line and which background every row
 * gets. Each entry's own status field is read only when the list status is 2.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.user.model.MovieListModel;
import com.telnozo.starfactory.utils.DateUtil;

public class MovieListAdapter extends MyBaseAdapter<MovieListModel.Entry> {
	/**
	 * List-wide state: -1, 1 and 2 select their own backgrounds and any other value the default
	 * one; only 1 and 2 show a usage line.
	 */
	private int status;
	private Context context;

	/**
	 * 
	 * Create a new instance of MovieListAdapter
	 * 
	 *
	 * @param context 上下文
	 * @param status 状态
	 */
	public MovieListAdapter(Context context ,int status) {
		super(context);
		this.status = status;
		this.context = context;
	}
	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		MovieHolder movieHolder = null;
		// A new row is inflated with its holder kept as the tag; a recycled row takes the holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_movie_ticket, null);
			movieHolder = new MovieHolder(convertView);
			convertView.setTag(movieHolder);
		} else {
			movieHolder = (MovieHolder) convertView.getTag();
		}
		// Expires and usedate are in seconds and are multiplied by 1000L, a long, so values above
		// 2,147,483 seconds do not overflow int before reaching DateUtil.
		MovieListModel.Entry bean = this.list.get(position);

		// 影票名称
		setText(movieHolder.tv_movie_title, bean.name);
		// 时间
		setText(movieHolder.tv_movie_time, DateUtil.convertLongDate(bean.expires * 1000L, "yyyy.MM.dd"));
		// id
		setText(movieHolder.tv_movie_no, "ID:" + bean.no);
		// 分享或者是使用
		if (status == 1 || status == 2) {
			setMovieStatus(movieHolder.tv_movie_usage_log, bean);
		} else {
			// Hidden for every other status; since the status is fixed per adapter, all rows share
			// this choice.
			movieHolder.tv_movie_usage_log.setVisibility(View.GONE);
		}
		if (status == -1) {
			movieHolder.v_movie_bg.setBackgroundResource(R.drawable.ic_yingpiao_yiguoqi);//已过期
		} else if (status == 2) {
			movieHolder.v_movie_bg.setBackgroundResource(R.drawable.ic_yingpiao_yifenxiang);//已分享
		} else if (status == 1) {
			movieHolder.v_movie_bg.setBackgroundResource(R.drawable.ic_yingpiao_yishiyong);//已使用
		} else {
			movieHolder.v_movie_bg.setBackgroundResource(R.drawable.ic_fenxiang_lingqu);//可分享
		}
		return convertView;
	}

	/**
	 * 设置影票状态
	 *
	 * @param tv_movie_usage_log 使用记录
	 * @param bean 影票状态实体类
	 */
	private void setMovieStatus(TextView tv_movie_usage_log, MovieListModel.Entry bean) {
		// Made visible here because the row may be recycled; callers reach this only for status 1
		// or 2.
		tv_movie_usage_log.setVisibility(View.VISIBLE);
		if (status == 1) {
			// Used tickets show the date, then two spaces, a label, two spaces and the target, the
			// tail added only when a target exists.
			StringBuffer sb = new StringBuffer();
			sb.append(DateUtil.convertLongDate(bean.usedate*1000L, "yyyy.MM.dd"));
			if (!TextUtils.isEmpty(bean.usetarget)) {
				sb.append("  ").append(context.getString(R.string.st_hmm_text4145)).append("  ").append(bean.usetarget);
			}
			tv_movie_usage_log.setText(sb.toString());
		} else if (status == 2) {
			StringBuffer sb = new StringBuffer();
			// Shared tickets: entry status 10 shows only a fixed label, 11 shows the date plus
			// target and a different label after it, and any other value leaves the line empty.
			if (bean.status == 10) {
				sb.append(context.getString(R.string.st_hmm_text4143));
			} else if (bean.status == 11) {
				sb.append(DateUtil.convertLongDate(bean.usedate*1000L, "yyyy.MM.dd"));
					if (!TextUtils.isEmpty(bean.usetarget)) {
					sb.append("  ").append(bean.usetarget).append("  ").append(context.getString(R.string.st_hmm_text4144));
				}
			}
			tv_movie_usage_log.setText(sb.toString());
		}
	}

	private class MovieHolder {
		private TextView tv_movie_title, tv_movie_time;
		private TextView tv_movie_no;
		private TextView tv_movie_usage_log;
		private View v_movie_bg;
		private LinearLayout ll_movie_item;

		public MovieHolder(View convertView) {
			this.tv_movie_title = (TextView) convertView.findViewById(R.id.tv_movie_title);
			this.tv_movie_time = (TextView) convertView.findViewById(R.id.tv_movie_time);
			this.tv_movie_no = (TextView) convertView.findViewById(R.id.tv_movie_no);
			this.tv_movie_usage_log = (TextView) convertView.findViewById(R.id.tv_movie_usage_log);
			this.v_movie_bg = convertView.findViewById(R.id.v_movie_bg);

			this.ll_movie_item = (LinearLayout) convertView.findViewById(R.id.ll_movie_item);
		}
	}
}
