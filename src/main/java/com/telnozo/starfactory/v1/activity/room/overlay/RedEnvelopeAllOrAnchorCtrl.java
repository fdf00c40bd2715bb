/*
 * Shows a two-tab popup whose ViewPager holds an anchor gift form at page 0 and an all-members red
 * envelope form at page 1. Tapping a tab only moves the pager. Every page change, whether from a
 * tap or a swipe, goes through onPageSelected, which updates the tab highlight and the two
 * indicator views. Both form views receive this popup so each can close it after a successful
 * send. Each show resets both forms and refreshes their balances.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.show.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeAllOrAnchorCtrl extends PlayerCtrlPopWnd implements ViewPager.OnPageChangeListener {
    private Context context;
    private TextView tv_red_send_anthor;
    private TextView tv_red_send_all;
    private View v_red_send_anthor;
    private View v_red_send_all;
    private ViewPager vp_red_send_type;
    private long liveid;
    private int rs_type;
    private RedEnvelopeAnchorView redEnvelopeAnchorView;
    private RedEnvelopeAllView redEnvelopeAllView;
    public RedEnvelopeAllOrAnchorCtrl(Context context, View showParent,
                                     int xml, int anim, int animationStyle, int width, int height,int rs_type,long liveid) {
        super(showParent, xml, anim, animationStyle, width, height);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setTouchable(true);
        View redView = getContentView();
        this.context = context;
        this.rs_type = rs_type;
        this.liveid = liveid;
        init(redView);
        setFocusable(true);
    }
    /**
     * Tab clicks only change the pager position. The tab highlight and indicator views are updated
     * afterwards by onPageSelected, so taps and swipes share one update route.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_red_send_anthor:// 赠送主播
                    vp_red_send_type.setCurrentItem(0);
                    break;
                case R.id.tv_red_send_all:// 全员红包
                    vp_red_send_type.setCurrentItem(1);
                    break;
            }
        }
    };

    protected void init(View redView) {
        tv_red_send_anthor = (TextView) redView.findViewById(R.id.tv_red_send_anthor);
        tv_red_send_anthor.setOnClickListener(listener);
        v_red_send_anthor = redView.findViewById(R.id.v_red_send_anthor);
        tv_red_send_all = (TextView) redView.findViewById(R.id.tv_red_send_all);
        tv_red_send_all.setOnClickListener(listener);
        // The all-members tab starts highlighted to match the pager's starting page, 1.
        tv_red_send_all.setSelected(true);
        v_red_send_all = redView.findViewById(R.id.v_red_send_all);
        vp_red_send_type = (ViewPager) redView.findViewById(R.id.vp_red_send_type);
        // Page order matters: index 0 must be the anchor view and index 1 the all-members view,
        // matching the indexes used in the click listener and in onPageSelected.
        List<View> viewList = new ArrayList<>();
        redEnvelopeAnchorView = new RedEnvelopeAnchorView(context,this,liveid);
        redEnvelopeAllView = new RedEnvelopeAllView(context,rs_type,this,liveid);
        viewList.add(redEnvelopeAnchorView.getView());
        viewList.add(redEnvelopeAllView.getView());
        MyViewPagerAdapter fragmentAdapter = new MyViewPagerAdapter(viewList);
        vp_red_send_type.setAdapter(fragmentAdapter);
        // The listener is added before setCurrentItem(1) so that the move to page 1 can reach
        // onPageSelected.
        vp_red_send_type.addOnPageChangeListener(this);
        vp_red_send_type.setCurrentItem(1);
    }

    /**
     * Resets both pages, not just the visible one, so switching tabs after reopening never shows
     * input left over from an earlier session.
     */
    @Override
    public synchronized void show() {
        super.show();
        if(null != redEnvelopeAnchorView){
            redEnvelopeAnchorView.clear();
            redEnvelopeAnchorView.refreshUserBalance();
        }
        if(null != redEnvelopeAllView){
            redEnvelopeAllView.clear();
            redEnvelopeAllView.refreshUserBalance();
        }
    }

    /**
     * Highlights the anchor tab and shows only its indicator view. sendAllSelected below is the
     * mirror image for the all-members tab.
     */
    private void sendAnthorSelected() {
        tv_red_send_anthor.setSelected(true);
        tv_red_send_all.setSelected(false);
        v_red_send_anthor.setVisibility(View.VISIBLE);
        v_red_send_all.setVisibility(View.GONE);
    }

    private void sendAllSelected() {
        tv_red_send_anthor.setSelected(false);
        tv_red_send_all.setSelected(true);
        v_red_send_anthor.setVisibility(View.GONE);
        v_red_send_all.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any position other than 0 is treated as the all-members page; with the two pages added in
     * init, that can only be 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            sendAnthorSelected();
        } else {
            sendAllSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
