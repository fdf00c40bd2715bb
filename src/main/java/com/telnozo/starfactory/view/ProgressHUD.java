/*
 * A dialog showing a spinner above an optional message on a rounded, translucent black panel. The
 * constructor builds the layout in code. The static show method creates, configures and displays a
 * dialog and returns it so the caller can dismiss it.
 */
package com.telnozo.starfactory.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 半透明黑底的等待提示框 */
public class ProgressHUD extends Dialog {

    private final TextView mMessage;
    private final ProgressBar mProgress;

    public ProgressHUD(Context context) {
        super(context);
        // This call must come before setContentView, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xB3 is about 70 percent opaque black; the corner radius is half the 16 dp
        // padding.
        bg.setColor(0xB3000000);
        bg.setCornerRadius(pad / 2f);
        root.setBackground(bg);
        mProgress = new ProgressBar(context);
        root.addView(mProgress);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setPadding(0, pad / 2, 0, 0);
        root.addView(mMessage);
        setContentView(root);
        if (getWindow() != null) {
            // The window background is transparent so only the rounded panel shows; the dim
            // lightly darkens what lies behind.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0.2f);
        }
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        // Null or empty text hides the label, leaving the spinner centered on its own.
        mMessage.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
    }

    /** 创建并显示 */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setMessage(message);
        dialog.mProgress.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // Touching outside never cancels. cancelable decides only whether the back key does, and
        // cancelListener then runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
