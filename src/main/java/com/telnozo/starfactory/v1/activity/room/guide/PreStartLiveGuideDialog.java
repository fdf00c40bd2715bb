/*
 * Shows a three-panel guide before a live broadcast starts, using a single layout with no
 * orientation choice. Next buttons move from panel 1 to 2 to 3. Any close button, or the third
 * next button, dismisses the dialog. Closing writes no preference.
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

public class PreStartLiveGuideDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * The three step panels, shown in order by onClick. They are package-visible rather than
     * private.
     */
    RelativeLayout guide1, guide2, guide3;

    public PreStartLiveGuideDialog(Context context)
    {
        super(context, R.style.room_dialog);
        initDialogAttrs(context);
        initDialogView();
    }

    /**
     * Behaves exactly like the one-argument constructor and always applies R.style.room_dialog.
     */
    public PreStartLiveGuideDialog(Context context, int theme)
    {
        super(context, R.style.room_dialog);
        initDialogAttrs(context);
        initDialogView();
    }

    protected PreStartLiveGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        // Only sets the owner, so onClick would touch null panels if this instance were shown and
        // clicked.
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

        // dialog_pre_start_live must contain guide1 to guide3 and all six buttons, or the
        // setOnClickListener calls throw.
        setContentView(R.layout.dialog_pre_start_live);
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
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ib_close1:
        case R.id.ib_close2:
        case R.id.ib_close3:
        // The third next button has no following panel, so it closes the dialog like a close
        // button.
        case R.id.ib_next3:
        {
            dismiss();
            break;
        }
        case R.id.ib_next1:
        {
            // Hiding the current panel before revealing the next keeps only one step visible at a
            // time.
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

        }
    }

}
