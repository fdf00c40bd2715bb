package com.telnozo.starfactory.v1.activity.room.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.ReadGuideBackListener;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.common.log.StarLog;

/**
 * Shows a reading guide overlay and hands control back through a ReadGuideBackListener. A first
 * back press calls readGuideBack and then closes the dialog. A rightward swipe of more than 50
 * pixels calls showReadPopWindow and then closes it. Every other key event is consumed.
 */
public class ReadGuideDialog extends Dialog
{
    private float downX;

    private OrientationType currentOrientation = OrientationType.PORTRAIT;
    /**
     * This listener calls readGuideBackListener when back is pressed, so that listener must be
     * non-null.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
      {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
          // Checking getRepeatCount() == 0 acts only on the first back event, not on held-key
          // repeats.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
          {
              StarLog.i("back弹出框关闭~~~false");
              readGuideBackListener.readGuideBack() ;
              dismiss();
            // Returning false leaves the back event unconsumed, so the system's default back
            // handling still runs after dismiss.
            return false;
          }
          StarLog.i("back弹出框关闭~~~true");
          // Returning true consumes every other key, including repeated back events, so those keys
          // do nothing while the guide is open.
          return true;
        }
      };

    private ReadGuideBackListener readGuideBackListener;

    public ReadGuideDialog(Context context, OrientationType currentOrientatio, ReadGuideBackListener readGuideBackListener)
    {
        super(context, R.style.room_dialog);
        this.currentOrientation = currentOrientatio;
        this.readGuideBackListener = readGuideBackListener;
        initDialogView();
        // The key listener is attached after the listener field is assigned, so a back press
        // always finds it set.
        setOnKeyListener(keylistener);
    }

    private void initDialogView()
    {
        // Both orientations load the same layout, so the orientation value does not change what is
        // shown.
        switch (currentOrientation)
        {
        case PORTRAIT:
            setContentView(R.layout.layout_live_read_guide);
            break;
        case LANDSCAPE:
            setContentView(R.layout.layout_live_read_guide);
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Records where the finger lands so later moves can be measured from this point.
            downX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:

            // Measured in pixels from the down point. For example, a down at x=100 and a move at
            // x=160 gives 60 > 50 and triggers, while a move at x=140 gives 40 and does not.
            float curX = event.getX();

            // a swipe to the right opens the read popup
            if (curX - downX > 50)
            {

                readGuideBackListener.showReadPopWindow();
                dismiss();
            }
        // MOVE falls into default, which only breaks, so the fall-through has no effect.
        default:
            break;
        }

        // The superclass handler still runs for every event, including the one that closed the
        // dialog.
        return super.onTouchEvent(event);
    }
}
