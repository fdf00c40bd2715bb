/*
 * Drives four stacked danmaku rows inside a LinearLayout and feeds them from a message queue.
 * showDanmu appends messages, and checkShowNext gives the head of the queue to each idle row;
 * every row's finish callback calls checkShowNext again, so the queue drains as rows free up.
 */
package com.base.live;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.live.data.MsgBeanChat;
import com.telnozo.guangdong.lichi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹幕
 * <br/>
 */
public class DanMu {

    /**
     * Number of rows built, and so the most messages on screen at once.
     */
    private static final int MAX = 4;

    /** 动画 集合 */
    private List<DanMuAnim> mVList = new ArrayList<DanMuAnim>();
    /** 数据集合 */
    private List<MsgBeanChat> mData = new ArrayList<MsgBeanChat>();

    public DanMu(LinearLayout vLayout,boolean vertical,long timeStamp) {
        vLayout.setOrientation(LinearLayout.VERTICAL);
        {
            ViewGroup.LayoutParams params = vLayout.getLayoutParams();
            if (null != params) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }// end of if
        }// end of 参数

        for (int i = 0; i < MAX; i++) {
            DanMuAnim anim = new DanMuAnim(LayoutInflater.from(vLayout.getContext()).inflate(
                    R.layout.danmu_anim, null), mAnimFinishListener,vertical, timeStamp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, vLayout.getResources()
                            .getDimensionPixelSize(R.dimen.liveroom_danmu_anim_height));
            if (i > 0) {
                // Rows after the first get a 2 dp gap, rounded to pixels: at density 1.5 that is
                // 3.5, giving 3 px.
                params.topMargin = (int) (2 * vLayout.getResources().getDisplayMetrics().density + 0.5F);
            }// end of if
            vLayout.addView(anim.mVRoot, params);
            // Inserting at the front reverses the order, so the bottom row is checked first: rows
            // 0 to 3 give a list of [3, 2, 1, 0].
            mVList.add(0, anim);
        }// end of for

    }// end of DanMu

    /** 动画结束 事件 */
    private DanMuAnim.AnimFinishListener mAnimFinishListener = new DanMuAnim.AnimFinishListener() {
        @Override
        public void animFinish(DanMuAnim danmuAnim) {
            checkShowNext();
        }// end of animFinish
    };// end of AnimFinishListener
    
    public void showDanmu(List<MsgBeanChat> items){
        if(items != null)mData.addAll(items);

        checkShowNext();
    }

    /** 清理所有的弹幕信息 */
    public void clear() {
        synchronized (mData) {
            mData.clear();
        }
    }// end of clear

    /** 有空闲的动画时 显示下一条弹幕 */
    private void checkShowNext() {
        synchronized (mData) {
            if (mData.size() > 0) {
                // Each idle row takes the next message: with 6 queued and all 4 rows idle, 4 are
                // shown and 2 wait for a row to finish.
                for (DanMuAnim danmuAnim : mVList) {
                    if (!danmuAnim.isShowing()) {// 没有动画在执行 。
                        // Checked again inside the loop because the queue can empty before all
                        // idle rows are visited.
                        if (mData.size() > 0) {
                            MsgBeanChat bean = mData.get(0);
                            danmuAnim.show(bean);
                            mData.remove(0);
                        }
                    }// end of if
                }// end of for
            }
        }// end of sync
    }// end of checkShowNext

}
