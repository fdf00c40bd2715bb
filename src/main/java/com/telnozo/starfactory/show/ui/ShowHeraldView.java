/*
 * Builds a header block that shows a count of upcoming entries and up to three circular avatars,
 * and opens ActivityHerald when tapped. The constructor inflates the layout and wires the click.
 * loadData then calls ShowDataUtilsVolley.getNotice, and on a successful, non-empty reply it fills
 * the count text and the avatar slots; otherwise it hides the block. The timestamp taken when the
 * request starts is shared with setUserProfile, so every avatar URL from one load carries the same
 * query suffix.
 */
package com.telnozo.starfactory.show.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowHeraldView {

	private TextView tv_herald_num;
	private Context mContext;
	private View view;
	private CircleImageView iv_userprofile1;
	private CircleImageView iv_userprofile2;
	private CircleImageView iv_userprofile3;
	private RelativeLayout rl_herald;
	/**
	 * Taken when each request starts and appended to every avatar URL, so each new load produces
	 * different image URLs.
	 */
	private long timeStamp;

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 */
	public ShowHeraldView(Context context, int showPosition) {
		// showPosition is neither stored nor used. Inflating with a null parent means the layout's
		// root layout params are not applied until the caller attaches getView() somewhere.
		mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.layout_show_herald, null);
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		tv_herald_num = (TextView) view.findViewById(R.id.tv_herald_num);
		// Shows a count of 0 until a reply arrives, using the same format string that onSuccess
		// later fills with totalCount.
		String text = String.format(mContext.getString(R.string.st_hmm_text4114), "0");
		tv_herald_num.setText(text);
		iv_userprofile1 = (CircleImageView) view.findViewById(R.id.iv_userprofile1);
		iv_userprofile2 = (CircleImageView) view.findViewById(R.id.iv_userprofile2);
		iv_userprofile3 = (CircleImageView) view.findViewById(R.id.iv_userprofile3);
		rl_herald = (RelativeLayout) view.findViewById(R.id.rl_herald);
		rl_herald.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click casts mContext to Activity for the slide transition, so this view must
				// be built with an Activity context, or the cast throws ClassCastException.
				Intent intent = new Intent(mContext, ActivityHerald.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
			}
		});
	}

	public void loadData() {
		loadShowPreViewEntry(); // 请求预展数据
	}


	/**
	 * 获取发现预展数据
	 */
	private void loadShowPreViewEntry() {
		// Refreshed before the request so the avatars set in this reply's callback use this load's
		// value.
		timeStamp = System.currentTimeMillis();
		ShowDataUtilsVolley.getNotice(0, 3, mContext, new VolleyRequest.IVolleyResListener() {
			@Override
			public void onSuccess(Object o) {
				ShowhHeraldModel result = (ShowhHeraldModel) o;
				// If any check fails (null reply, nonzero retcode, missing result or empty list),
				// the whole block is hidden with GONE.
				if (result != null && result.retcode == 0 && result.result != null && result.result.list != null && result.result.list.size() > 0) {
					rl_herald.setVisibility(View.VISIBLE);
					// The count comes from totalCount, not from the list size. For example,
					// totalCount 12 with 5 list items shows 12 and three avatars.
					String text = String.format(mContext.getString(R.string.st_hmm_text4114), String.valueOf(result.result.totalCount));
					tv_herald_num.setText(text);
					List<ShowhHeraldModel.ShowhHeraldBean> list = result.result.list;
					int size = list.size();
					// Hides the unused slots first; size 1 hides slots 2 and 3. headUserProfile
					// never re-shows a slot; setUserProfile makes each slot it fills visible
					// again.
					headUserProfile(size);
					for (int i = 0; i < size; i++) {
						ShowhHeraldModel.ShowhHeraldBean bean = list.get(i);
						if (i == 0) {
							setUserProfile(iv_userprofile1, bean.anchorId);
						} else if (i == 1) {
							setUserProfile(iv_userprofile2, bean.anchorId);
						} else if (i == 2) {
							setUserProfile(iv_userprofile3, bean.anchorId);
							// Stops after the third item, so any further list items are ignored.
							break;
						}
					}
				}else {
					rl_herald.setVisibility(View.GONE);
				}
			}

			// An error leaves the block as it was, which on a first load means the initial "0"
			// count.
			@Override
			public void onError() {

			}
		});

	}

	private void setUserProfile(CircleImageView iv, long anchorId) {
		//设置头像
		String bcsHeaderUrl = Urls.getBCSHeaderUrl(String.valueOf(anchorId));
		// The suffix begins with "&", so it is added as an extra query parameter to whatever
		// getBCSHeaderUrl returns.
		ImageLoader.getInstance().displayImage(bcsHeaderUrl + "&timestamp=" + timeStamp,
				iv, Options.getNoticeChartHeaderOptions());
		iv.setVisibility(View.VISIBLE);
	}

	private void headUserProfile(int size) {
		// onSuccess never passes 0, because an empty list is hidden earlier; size 3 or more hides
		// nothing.
		if (size == 0) {
			iv_userprofile1.setVisibility(View.GONE);
			iv_userprofile2.setVisibility(View.GONE);
			iv_userprofile3.setVisibility(View.GONE);
		} else if (size == 1) {
			iv_userprofile2.setVisibility(View.GONE);
			iv_userprofile3.setVisibility(View.GONE);
		} else if (size == 2) {
			iv_userprofile3.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取view
	 */
	public View getView() {
		return view;
	}

	/**
	 * 设置view
	 */
	public void setView(View view) {
		// Only the returned view is replaced. The fields found in initView still point into the
		// first inflated layout, so later loads update that layout.
		this.view = view;
	}
}
