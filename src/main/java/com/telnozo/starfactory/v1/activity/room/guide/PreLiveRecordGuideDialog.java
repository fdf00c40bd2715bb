/*
 * Shows a recording-room walkthrough of four stacked panels in one dialog, moving from panel to
 * panel as the next buttons are tapped. The dialog closes on any close button or on the fourth
 * next button. The constructors set the orientation, load the matching portrait or landscape
 * layout, then route all eight buttons to onClick. Every close goes through the overridden
 * dismiss, which saves a preference flag for the current orientation, so each orientation keeps
 * its own record that the guide was seen.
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
import com.telnozo.starfactory.utils.PreferenceHelper;
import com.telnozo.starfactory.v1.activity.room.OrientationType;

/**
 * 录音室新手引导页面
 * 
 */
public class PreLiveRecordGuideDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * The four step panels. onClick hides one panel and shows the next, so every layout must
     * define all four ids.
     */
    private RelativeLayout guide1, guide2, guide3,guide4;
    private OrientationType currentOrientation = OrientationType.PORTRAIT;

    /**
     * Leaves the orientation at its PORTRAIT default, so this dialog uses the portrait layout and
     * the portrait flag key.
     */
    public PreLiveRecordGuideDialog(Context context, int theme)
    {
        super(context, R.style.room_dialog);
        initDialogAttrs(context);
        initDialogView();
    }

    public PreLiveRecordGuideDialog(Context context, OrientationType currentOrientatio)
    {
        super(context, R.style.room_dialog);
        // The orientation must be set before initDialogView runs, because that method and dismiss
        // both switch on it.
        currentOrientation = currentOrientatio;
        initDialogAttrs(context);
        initDialogView();
    }

    /**
     * Only records the owner activity: it loads no layout, so the guide fields stay null and no
     * buttons get listeners.
     */
    protected PreLiveRecordGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        initDialogAttrs(context);
    }

    private void initDialogAttrs(Context context)
    {
        // Only an Activity context can become the owner. Any other context leaves no owner set.
        if (context instanceof Activity)
        {
            setOwnerActivity((Activity) context);
        }
    }

    private void initDialogView()
    {
        // Portrait and landscape load separate layouts. Each one must contain every guide and
        // button id looked up below, or findViewById returns null and the setOnClickListener call
        // throws.
        switch (currentOrientation)
        {
        case PORTRAIT:
        {
            setContentView(R.layout.dialog_pre_live_record);
            break;
        }
        case LANDSCAPE:
        {
            setContentView(R.layout.dialog_pre_live_record_horizontal);
        }
        }
        // Each panel has its own close button and next button, and all of them report to this
        // dialog's onClick.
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
        // The fourth next button has no panel after it, so it closes the dialog the same way a
        // close button does.
        case R.id.ib_next4:
        {
            dismiss();
            break;
        }
        case R.id.ib_next1:
        {
            // Hiding the current panel before showing the next keeps one panel visible at a time.
            // For example, next on step 1 hides guide1 and reveals guide2.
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
    @Override
    public void dismiss()
    {
        super.dismiss();
        // The key depends on orientation, so seeing the portrait guide does not mark the landscape
        // one. For example, closing a landscape dialog stores has_pre_live_record_landscape=true
        // and leaves has_pre_live_record unchanged.
        switch (currentOrientation)
        {
        case PORTRAIT:
        {
            PreferenceHelper.getInstance().storeBooleanShareData("has_pre_live_record", true);
            break;
        }
        
        case LANDSCAPE:
        {
            PreferenceHelper.getInstance().storeBooleanShareData("has_pre_live_record_landscape", true);
            break;
        }
        default:
            break;
        }
        
    }

}
