/*
 * Binds a list of follower or followed-user entries to item_my_fans rows, filling name, signature
 * and avatar and styling a follow button. The constructor fixes the list mode (type) and a flag
 * that picks which entry field drives the button, and getMyView reads both on every bind. Button
 * taps go to an optional OnFansAttentionClickListener, while taps elsewhere on the row open that
 * user's personal homepage through JumpMethod.
 */
package com.telnozo.starfactory.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.FansModel;
import com.telnozo.starfactory.view.CircleImageView;

import java.util.List;

public class FansAdapter extends MyBaseAdapter<FansModel.Entry>{

	private int type = 0;  //0为粉丝   1为关注
	/**
	 * When true the button follows type and myfocus; when false it follows relation and type is
	 * ignored.
	 */
	private boolean flag = false;
	/**
	 * May be null; the button click checks before calling it.
	 */
	private OnFansAttentionClickListener attentionClickListener;
	private Context context;

	/**
	 * 
	 * Create a new instance of FansAdapter
	 * 
	 *
	 * @param context 上下文对象
	 * @param type 0为粉丝   1为关注
	 * @param attentionClickListener 关注接口
	 * @param attentionFlag	是否关注
	 * @param list list集合

	 */
	public FansAdapter(Context context, int type,OnFansAttentionClickListener attentionClickListener,boolean attentionFlag,List<FansModel.Entry> list) {
		super(context, list);
		this.context = context;
		this.type = type;
		this.attentionClickListener = attentionClickListener;
		flag = attentionFlag;
	}
	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		FansHolder fansHolder = null;
		// A new row is inflated and its holder stored as the tag, while a recycled row returns its
		// holder from that tag, so every field below must be reset on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_fans,
					null);
			fansHolder = new FansHolder(convertView);
			convertView.setTag(fansHolder);
		} else {
			fansHolder = (FansHolder) convertView.getTag();
		}
		
		final FansModel.Entry bean = list.get(position);
		// An empty name is written as "" explicitly so a recycled row does not keep the previous
		// user's name.
		if (!TextUtils.isEmpty(bean.nickname)) {
			fansHolder.tv_fans_name.setText(bean.nickname);
		} else {
			fansHolder.tv_fans_name.setText("");
		}
		
		String psign = com.telnozo.starfactory.utils.TextUtils.converlineFeedSymbol2(bean.sign);
		// The test runs on the converted text, so a signature that is empty or only whitespace
		// after conversion gets the placeholder string instead.
		if (TextUtils.isEmpty(psign) || "".equals(psign.trim())) {
			fansHolder.tv_fans_info.setText(context.getString(R.string.st_hmm_text4341));
		} else {
			fansHolder.tv_fans_info.setText(psign);
		}
		setHeaderImageURI(fansHolder.iv_fans_userprofile, bean.photo);
		
		//自己信息无法关注
		if (bean.id == UserManager.getInstance().getUserId()) {
			// The signed-in user's own row hides the button; both branches set visibility because
			// a recycled row may carry the other state.
			fansHolder.tv_fans_attention.setVisibility(View.GONE);
		} else {
			fansHolder.tv_fans_attention.setVisibility(View.VISIBLE);
		}
		if (flag) {
			if (type == 0) {//粉丝
				// In fans mode the label depends on myfocus: 1 gives the grey style, and any other
				// value gives the highlighted style with a different label.
				if (bean.myfocus == 1) {
					setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4071), R.drawable.bg_shape_fans_grey, context.getResources().getColor(R.color.c_text_input1));
				} else {
					setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4069), R.drawable.bg_shape_fans, context.getResources().getColor(R.color.tv_color29));
				}
				
			} else {//关注
				// In following mode every row gets the grey style whatever the entry's fields are.
				setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4071), R.drawable.bg_shape_fans_grey, context.getResources().getColor(R.color.c_text_input1));
			}
		} else {
			// Relation values 2 and 3 share the grey style; any other value, including 0, falls to
			// the highlighted style.
			if (bean.relation == 2 || bean.relation == 3) {
				setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4070), R.drawable.bg_shape_fans_grey, context.getResources().getColor(R.color.c_text_input1));
			} else {
				setAttention(fansHolder.tv_fans_attention, context.getString(R.string.st_hmm_text4069), R.drawable.bg_shape_fans, context.getResources().getColor(R.color.tv_color29));
			}
		}
		fansHolder.tv_fans_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads list.get(position) at click time rather than the captured bean, so the
				// listener receives whatever entry sits at that index when tapped.
				if (attentionClickListener != null) {
					attentionClickListener.attentionClick(list.get(position));
				}
			}
		});
		
		fansHolder.rl_fans_item_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// The numeric id becomes a string by concatenation, e.g. id 42 becomes "42".
				JumpMethod.jumpToPersonalHomepage(context, "" + bean.id);
			}
		});
		
		return convertView;
	}

	private class FansHolder {
		private CircleImageView iv_fans_userprofile;
		private TextView tv_fans_name, tv_fans_info;
		private TextView tv_fans_attention;
		private RelativeLayout rl_fans_item_click;

		public FansHolder(View convertView) {
			iv_fans_userprofile = (CircleImageView) convertView
					.findViewById(R.id.iv_fans_userprofile);
			tv_fans_name = (TextView) convertView
					.findViewById(R.id.tv_fans_name);
			tv_fans_info = (TextView) convertView
					.findViewById(R.id.tv_fans_info);
			tv_fans_attention = (TextView) convertView
					.findViewById(R.id.tv_fans_attention);
			rl_fans_item_click = (RelativeLayout) convertView.findViewById(R.id.rl_fans_item_click);
		}
	}
	
	/**
	 * 属性设置
	 *
	 * @param tv
	 * @param text
	 * @param resId
	 * @param colorId
	 */
	private void setAttention(TextView tv, String text, int resId,int colorId) {
		// Background, text and color are set together so a recycled button never mixes two states;
		// colorId is a resolved color value, not a resource id.
		tv.setBackgroundResource(resId);
		tv.setText(text);
		tv.setTextColor(colorId);
	}
	
	public interface OnFansAttentionClickListener {
		public void attentionClick(FansModel.Entry bean);
	}

}
