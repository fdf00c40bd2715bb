/*
 * A Dialog that dims what lies behind it and reports show and dismiss to a ShowDismissListener.
 * create builds one around a given view with the basebase_dialog_prompt style and a 0.5 dim, and
 * show and dismiss wrap the framework calls with start and end callbacks.
 */
package com.base.live;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telnozo.guangdong.lichi.R;

/***
 * 半透明的 弹出框
 * <br/>
 */
public class DialogTrans extends Dialog{

    private ShowDismissListener mShowDismissListener = null;

    protected DialogTrans(Context context) {
        this(context, R.style.basebase_dialog_prompt);
    }

    protected DialogTrans(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置透明度
     */
    public void setBackGroundAlpha(float dimAmount) {
        setBGAlpha(this, dimAmount);
    }

    private static void setBGAlpha(Dialog dialog, float dimAmount) {
        if (dialog != null) {
            // The dim is clamped to the range 0 to 1: 1.4 becomes 1 and -0.2 becomes 0.
            if (dimAmount > 1) {
                dimAmount = 1;
            } else if (dimAmount < 0) {
                dimAmount = 0;
            }

            // Besides the dim, the window is centred on screen.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = dimAmount;
            dialog.getWindow().setAttributes(lp);
        }
    }

    public static DialogTrans create(View view, ShowDismissListener showDismissListener) {
        DialogTrans dialog = new DialogTrans(view.getContext(), R.style.basebase_dialog_prompt);
        dialog.setShowDismissListener(showDismissListener);
        dialog.setContentView(view);
        setBGAlpha(dialog, 0.5f);
        return dialog;
    }

    public void setShowDismissListener(ShowDismissListener showDismissListener) {
        this.mShowDismissListener = showDismissListener;
    }

    @Override
    public void dismiss() {
        // show and dismiss call the listener without a null check, so one must be set first;
        // create always sets it.
        mShowDismissListener.dismissStart(this);
        super.dismiss();
        mShowDismissListener.dismissEnd(this);
    }// end of dismiss()

    @Override
    public void show() {
        mShowDismissListener.showStart(this);
        super.show();
        mShowDismissListener.showEnd(this);
    }// end of show


}
