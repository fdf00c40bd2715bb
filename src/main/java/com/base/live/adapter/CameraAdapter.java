/*
 * Binds a list of CameraModel entries to icon-and-label rows, reusing recycled row views through a
 * holder kept in each view's tag. getMyView first clears the red dot, then either hides the icon
 * and text (isHide) or dispatches on c_id to a per-control setter. Each setter picks a drawable
 * and label, mostly from isClick and isSelect, and writes them through setValue. isClick also
 * picks the text color and decides whether a tap reaches the ICameraListener.
 */
package com.base.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.live.model.CameraModel;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.listener.ICameraListener;

import java.util.List;

/**
 * 摄像头信息adapter
 */
public class CameraAdapter extends MyBaseAdapter<CameraModel> {
    /**
     * May be null; the click handler checks it before each call.
     */
    private ICameraListener cameraListener;
	/**
	 * Kept for the color and string lookups done while binding.
	 */
	private Context context;
	
	public CameraAdapter(Context context,List<CameraModel> list,ICameraListener cameraListener) {
		super(context, list);
		this.context = context;
		this.cameraListener =cameraListener;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {

		// Holder pattern: a fresh view is inflated and tagged once, and recycled views reuse their
		// holder. So every attribute that can vary must be set on every call.
		CameraItemHolder cameraItemHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_camera, null);
			cameraItemHolder = new CameraItemHolder(convertView);
			convertView.setTag(cameraItemHolder);
		} else {
			cameraItemHolder = (CameraItemHolder) convertView.getTag();
		}
		
		final CameraModel bean = list.get(position);
		// Reset because a recycled view may still show the dot from an earlier c_id 9 row.
		cameraItemHolder.iv_msg_red_point.setVisibility(View.GONE);
		
		if (!bean.isHide) {
			
			cameraItemHolder.tv_camera.setVisibility(View.VISIBLE);
			cameraItemHolder.iv_camera.setVisibility(View.VISIBLE);
			
			// c_id selects which control this item shows
			switch (bean.c_id) {
				case 0:
					setOk(cameraItemHolder,bean);
					break;
				case 1:
					setFleld(cameraItemHolder,bean);
					break;
					
				case 2:
					setMsg(cameraItemHolder, bean);
					break;
				case 3:
					setJinxiang(cameraItemHolder, bean);
					break;
				case 4:
					setMeiyan(cameraItemHolder, bean);
					break;
				case 5:
					setClosevoice(cameraItemHolder, bean);
					break;
				case 6:
					setFlash(cameraItemHolder, bean);
					break;
				case 7:
					setScreenShot(cameraItemHolder, bean);
					break;
				case 8:
					setMic(cameraItemHolder, bean);
					break;
				case 9:
					setSixin(cameraItemHolder, bean);
					// The dot is shown only when isHideRedPoint is true.
					if (bean.isHideRedPoint) {
						cameraItemHolder.iv_msg_red_point.setVisibility(View.VISIBLE);
					}else{
						cameraItemHolder.iv_msg_red_point.setVisibility(View.GONE);
					}
					break;
				case 10:
				    setMsgChat(cameraItemHolder, bean);
				    break;
				// An unknown c_id leaves the text and icon the recycled view last had.
				default:
					break;
			}
		}else{
			// INVISIBLE rather than GONE, so a hidden item still takes up its place in the layout.
			cameraItemHolder.tv_camera.setVisibility(View.INVISIBLE);
			cameraItemHolder.iv_camera.setVisibility(View.INVISIBLE);
		}
		
		// Runs for hidden items too, so the color always follows isClick.
		if (bean.isClick) {
			cameraItemHolder.tv_camera.setTextColor(context.getResources().getColor(R.color.movie_line_color));
		}else{
			cameraItemHolder.tv_camera.setTextColor(context.getResources().getColor(R.color.c_text_input1));
		}
		
		// A new listener is set on each bind and captures this position's bean, so a recycled row
		// acts on its current item. Taps do nothing when isClick is false or no listener was
		// given.
		cameraItemHolder.ll_camera_itme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bean!=null&&bean.isClick&&cameraListener!=null){
					cameraListener.cameraClick(bean);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the four child views so findViewById runs only when a row is inflated.
	 */
	public class CameraItemHolder {
		public ImageView iv_camera;
		public TextView tv_camera;
		public LinearLayout ll_camera_itme;
		public ImageView iv_msg_red_point;
		public CameraItemHolder(View view) {
			iv_camera = (ImageView) view.findViewById(R.id.iv_camera);
			tv_camera = (TextView) view.findViewById(R.id.tv_camera);
			ll_camera_itme = (LinearLayout) view.findViewById(R.id.ll_camera_itme);
			iv_msg_red_point = (ImageView) view.findViewById(R.id.iv_msg_red_point);
		}
	}
	
	/**
	 * Uses a literal label instead of a string resource, like setSixin.
	 */
	private void setMsgChat(CameraItemHolder cameraItemHolder,CameraModel bean) {
	    int drawable = R.drawable.ic_zhibojian_more_write_chat;
	    String tv = "聊天";
        setValue(cameraItemHolder, tv, drawable);
    }

    private void setSixin(CameraItemHolder moreCtrlItemHodler,CameraModel bean){
		int drawable = R.drawable.ic_more_sixin;
		String tv = "私信";
		setValue(moreCtrlItemHodler, tv, drawable);
	}
	
	/**
	 * Three outcomes: isClick false gives ic_gengduo_bukeyong_shanguang whatever isSelect is.
	 * isClick true with isSelect false gives ic_hengping_shangguangdeng1. Otherwise the initial
	 * icon is kept. The label is the same in all three.
	 */
	private void setFlash(CameraItemHolder cameraItemHolder,CameraModel bean) {
		int drawable = R.drawable.ic_hengping_shanguangdeng;
		if (bean.isClick) {
            if (bean.isSelect) {
                drawable = R.drawable.ic_hengping_shanguangdeng;
            }else {
                drawable = R.drawable.ic_hengping_shangguangdeng1;
            }
        }else{
        	drawable = R.drawable.ic_gengduo_bukeyong_shanguang;
        }
		String tv = context.getString(R.string.st_hmm_text4403);
		setValue(cameraItemHolder, tv, drawable);
	}
	
	/**
	 * Only isSelect matters here; isClick does not change the icon.
	 */
	private void setClosevoice(CameraItemHolder cameraItemHolder, CameraModel bean) {
			int drawable = R.drawable.ic_wei_closevoice_pre;
			if (bean.isSelect) {
				 drawable = R.drawable.ic_wei_closevoice_pre;
			}else {
				 drawable = R.drawable.ic_hengping_closevoice;
			}
		String tv = context.getString(R.string.st_hmm_text4402);
		setValue(cameraItemHolder, tv, drawable);
	}

	private void setMeiyan(CameraItemHolder cameraItemHolder, CameraModel bean) {
		int drawable = R.drawable.ic_hengping_meiyan_pre;
		if (bean.isSelect) {
			 drawable = R.drawable.ic_hengping_meiyan_pre;
		}else {
			 drawable = R.drawable.ic_hengping_meiyan;
		}
		String tv = context.getString(R.string.st_hmm_text4401);
		setValue(cameraItemHolder, tv, drawable);
	}

	/**
	 * Both icon and label change. isClick false forces the st_hmm_text5054 label, the same as the
	 * unselected state, but with the ic_shuping_jingxiang_close_bukedian icon.
	 */
	private void setJinxiang(CameraItemHolder cameraItemHolder,
			CameraModel bean) {
		int drawable = R.drawable.ic_shuping_jingxiang_open;
		String tv = context.getString(R.string.st_hmm_text5053);
		if (bean.isClick) {
			if (bean.isSelect) {
				drawable = R.drawable.ic_shuping_jingxiang_open;
				tv = context.getString(R.string.st_hmm_text5053);
			}else{
				drawable = R.drawable.ic_shuping_jingxiang_close;
				tv = context.getString(R.string.st_hmm_text5054);
			}
		}else{
    	    drawable = R.drawable.ic_shuping_jingxiang_close_bukedian;
    	    tv = context.getString(R.string.st_hmm_text5054);
    	}
		setValue(cameraItemHolder, tv, drawable);
	}

	/**
	 * isSelect picks an on or off icon with its matching label; isClick is not read.
	 */
	private void setMsg(CameraItemHolder cameraItemHolder,CameraModel bean) {
	        int drawable = R.drawable.ic_bokong_liaotian_on;
	        if (bean.isSelect) {
	          drawable = R.drawable.ic_bokong_liaotian_on;
	          String tv = context.getString(R.string.st_hmm_text5050);
	          setValue(cameraItemHolder, tv, drawable);
	        }else{
	          drawable = R.drawable.ic_bokong_liaotian_off;
	          String tv = context.getString(R.string.st_hmm_text5051);
	          setValue(cameraItemHolder, tv, drawable);
	      }
	}
	
	/**
	 * Fixed icon and label, whatever the bean's flags.
	 */
	private void setFleld(CameraItemHolder cameraItemHolder,CameraModel bean) {
		int drawable = R.drawable.ic_shuping_changkong;
		String tv = context.getString(R.string.st_hmm_text4398);
		setValue(cameraItemHolder, tv, drawable);
	}

	private void setOk(CameraItemHolder cameraItemHolder,CameraModel bean) {
		int drawable = R.drawable.ic_zhibojian_more_music;
		String tv = context.getString(R.string.st_hmm_text4397);
		setValue(cameraItemHolder, tv, drawable);
	}
	
	private void setMic(CameraItemHolder cameraItemHolder,CameraModel bean) {
	  	 int drawable = R.drawable.ic_more_lianmai;
            String tv = context.getString(R.string.st_hmm_text8000);
            setValue(cameraItemHolder, tv, drawable);
    }
	
	 private void setScreenShot(CameraItemHolder cameraItemHolder,CameraModel bean) {
	  	 int drawable = R.drawable.ic_more_jieping;
         String tv = context.getString(R.string.st_hmm_text6000);
         setValue(cameraItemHolder, tv, drawable);
   }

	/**
	 * Every setter writes the row's text and image only through this method.
	 */
	private void setValue(CameraItemHolder cameraItemHolder,String tv,int drawable){
		cameraItemHolder.tv_camera.setText(tv);
		cameraItemHolder.iv_camera.setImageResource(drawable);
	}
	
}
