/*
 * Shows a four-panel live-room walkthrough in one dialog, with a portrait or a landscape layout
 * chosen from the orientation given at construction. Each panel's next button hides that panel and
 * shows the following one. Any close button, or the fourth next button, dismisses the dialog.
 * Unlike the recording guide, dismiss is not overridden here, so closing this dialog writes no
 * preference.
 */
package com.telnozo.starfactory.v1.activity.room.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.OrientationType;

public class PreLiveRoomGuideDialog extends Dialog implements android.view.View.OnClickListener
{

    /**
     * These panels are switched in order by onClick. Both layouts must define guide1 through
     * guide4.
     */
    private RelativeLayout guide1, guide2, guide3, guide4;
    private OrientationType currentOrientation = OrientationType.PORTRAIT;

    /**
     * Keeps the PORTRAIT default, so this constructor always loads dialog_pre_live_room.
     */
    public PreLiveRoomGuideDialog(Context context, int theme)
    {
        super(context, R.style.room_dialog);
        initDialogAttrs(context);
        initDialogView();
    }

    public PreLiveRoomGuideDialog(Context context, OrientationType currentOrientatio)
    {
        super(context, R.style.room_dialog);
        // Assigned before initDialogView, which reads it to choose the layout.
        currentOrientation = currentOrientatio;
        initDialogAttrs(context);
        initDialogView();
    }

    protected PreLiveRoomGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        // Inflates nothing, so the panels and button listeners are left unset.
        super(context, cancelable, cancelListener);
        initDialogAttrs(context);
    }

    private void initDialogAttrs(Context context)
    {
        if (context instanceof Activity)
        {
            setOwnerActivity((Activity) context);
        }
    }

    private void initDialogView()
    {
        // The layout choice is the only place orientation is used in this class.
        switch (currentOrientation)
        {
        case PORTRAIT:
        {
            setContentView(R.layout.dialog_pre_live_room);
            break;
        }
        case LANDSCAPE:
        {
            setContentView(R.layout.dialog_pre_live_room_horizontal);
        }
        }

        // Every close and next button in the layout is wired to this dialog, so every step can
        // close or advance.
        guide1 = (RelativeLayout) findViewById(R.id.guide1);
        ImageButton ib_close1 = (ImageButton) findViewById(R.id.ib_close1);
        ib_close1.setOnClickListener(this);
        ImageButton ib_next1 = (ImageButton) findViewById(R.id.ib_next1);
        ib_next1.setOnClickListener(this);

        guide2 = (RelativeLayout) findViewById(R.id.guide2);
        ImageButton ib_close2 = (ImageButton) findViewById(R.id.ib_close2);
        ib_close2.setOnClickListener(this);
        ImageButton ib_next2 = (ImageButton) findViewById(R.id.ib_next2);
        ib_next2.setOnClickListener(this);

        guide3 = (RelativeLayout) findViewById(R.id.guide3);
        ImageButton ib_close3 = (ImageButton) findViewById(R.id.ib_close3);
        ib_close3.setOnClickListener(this);
        ImageButton ib_next3 = (ImageButton) findViewById(R.id.ib_next3);
        ib_next3.setOnClickListener(this);

        guide4 = (RelativeLayout) findViewById(R.id.guide4);
        ImageButton ib_close4 = (ImageButton) findViewById(R.id.ib_close4);
        ib_close4.setOnClickListener(this);
        ImageButton ib_next4 = (ImageButton) findViewById(R.id.ib_next4);
        ib_next4.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ib_close1:
        case R.id.ib_close2:
        case R.id.ib_close3:
        case R.id.ib_close4:
        // The last step has nowhere to advance, so its next button closes the dialog.
        case R.id.ib_next4:
        {
            dismiss();
            break;
        }
        case R.id.ib_next1:
        {
            // The step moves forward only: no button shows an earlier panel again.
            guide1.setVisibility(View.GONE);
            guide2.setVisibility(View.VISIBLE);
            break;
        }
        case R.id.ib_next2:
        {
            guide2.setVisibility(View.GONE);
            guide3.setVisibility(View.VISIBLE);
            break;
        }
        case R.id.ib_next3:
        {
            guide3.setVisibility(View.GONE);
            guide4.setVisibility(View.VISIBLE);
            break;
        }

        }
    }

}
