/*
 * Shows a transparent popup, dismissed by touches outside it, that hosts one RedEnvelopeAllView
 * for the given live id and rs_type. It also resets that view each time the popup opens. The
 * constructor stores its arguments before calling init, because init passes them on to the view.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;

public class RedEnvelopeAllCtrl extends PlayerCtrlPopWnd{
    private Context context;
    private long liveid;
    private int rs_type;
    private RedEnvelopeAllView redEnvelopeAllView;
    public RedEnvelopeAllCtrl(Context context, View showParent,
                                     int xml, int anim, int animationStyle, int width, int height, int rs_type, long liveid) {
        super(showParent, xml, anim, animationStyle, width, height);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setTouchable(true);
        View redView = getContentView();
        this.context = context;
        this.rs_type = rs_type;
        this.liveid = liveid;
        // init must run after context, rs_type and liveid are assigned, since it hands all three
        // to the new RedEnvelopeAllView.
        init(redView);
        setFocusable(true);
    }

    private void init(View redView){
        LinearLayout ll_red_send_all = (LinearLayout) redView.findViewById(R.id.ll_red_send_all);
        // The view is given this popup so that its sendSuccess can dismiss it.
        redEnvelopeAllView = new RedEnvelopeAllView(context,rs_type,this,liveid);
        ll_red_send_all.addView(redEnvelopeAllView.getView());
    }

    /**
     * Each opening first empties the form and re-enables the send button through clear. It then
     * asks for a fresh balance, so the balance check in send compares against current funds.
     */
    @Override
    public synchronized void show() {
        super.show();
        if(null != redEnvelopeAllView){
            redEnvelopeAllView.clear();
            redEnvelopeAllView.refreshUserBalance();
        }
    }
}
