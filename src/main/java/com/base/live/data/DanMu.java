/*
 * Queues chat messages and plays them on a fixed pool of DanMuAnim rows stacked vertically in the
 * given LinearLayout. showDanmu appends to the queue and then fills every idle row. Each row's
 * finish callback calls checkShowNext again, so the queue drains as rows free up. clear drops
 * pending messages but does not stop those already showing.
 */
package com.base.live.data;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.live.DanMuAnim;
import com.telnozo.guangdong.lichi.R;

import java.util.ArrayList;
import java.util.List;

public class DanMu {
	
	private static final int MAX = 4;
	
	private List<DanMuAnim> mVList = new ArrayList<DanMuAnim>();
	
	private List<MsgBeanChat> mData = new ArrayList<MsgBeanChat>();
	
	private DanMuAnim.AnimFinishListener mAnimFinishListener = new DanMuAnim.AnimFinishListener() {
		@Override
		public void animFinish(DanMuAnim danmuAnim) {
			checkShowNext();
		}
	};
	
	public DanMu(LinearLayout vRoot, boolean isLand,long teacherId) {
		vRoot.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams pms = vRoot.getLayoutParams();
		if(pms != null){
			pms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			pms.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		for(int i=0; i<MAX; i++){
			final DanMuAnim anim = new DanMuAnim(
					LayoutInflater.from(vRoot.getContext()).inflate(R.layout.danmu_anim, null),
					mAnimFinishListener,
					isLand,teacherId);
			LinearLayout.LayoutParams llpms = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					vRoot.getResources().getDimensionPixelSize(R.dimen.liveroom_danmu_anim_height));
			if(i>0){
				// Two dp rounded to pixels, e.g. density 2.0 gives (int)(4.0+0.5) = 4 px.
				llpms.topMargin = (int) (2 * vRoot.getResources().getDisplayMetrics().density+0.5f);
			}
			vRoot.addView(anim.mVRoot, llpms);
			// Inserting at index 0 reverses the order against the views, so checkShowNext fills
			// the bottom row first.
			mVList.add(0, anim);
		}
	}
	
	public void showDanmu(List<MsgBeanChat> msgDan){
		if(msgDan != null){
			mData.addAll(msgDan);
		}
		checkShowNext();
	}
	
	public void clear(){
		synchronized (mData) {
			mData.clear();
		}
	}
	
	private void checkShowNext() {
		synchronized (mData) {
			if(mData.size() > 0){
				for(DanMuAnim anim : mVList){
					// Takes from the head, so messages show in arrival order.
					if(! anim.isShowing() && mData.size() > 0){
						MsgBeanChat data = mData.get(0);
						anim.show(data);
						mData.remove(0);
					}
				}
			}
		}
	}
}
