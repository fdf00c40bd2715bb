/*
 * A waiting dialog built in code: a vertical layout with a spinner and an optional message on a
 * rounded, translucent black panel. create() builds it and sets the message and cancel behaviour;
 * setMessage() hides the text when there is nothing to show; dp() is shared with
 * DialogPromptWhite.
 */
package com.base.widget;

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

/** 转圈加文字的等待框 */
public class DialogProgress extends Dialog {

    private TextView mTvMsg;

    public DialogProgress(Context context, int theme) {
        super(context, theme);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Black with alpha 0xCC, so the panel is about 80 percent opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        mTvMsg = new TextView(context);
        mTvMsg.setTextColor(Color.WHITE);
        mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvMsg.setPadding(0, pad / 2, 0, 0);
        root.addView(mTvMsg);
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets only the rounded panel show, instead of the
            // theme's frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * @param theme 对话框主题，0 用默认
     */
    public static DialogProgress create(Context context, CharSequence message, boolean cancelable,
                                        boolean canceledOnTouchOutside, int theme,
                                        DialogInterface.OnCancelListener cancelListener) {
        DialogProgress dialog = new DialogProgress(context, theme);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public void setMessage(CharSequence message) {
        mTvMsg.setText(message);
        // Null or empty text hides the text view, so the spinner sits alone without an empty gap.
        mTvMsg.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
    }

    static int dp(Context context, float dp) {
        // Converts dp to pixels using the screen density and truncates the result; at density 2.0,
        // dp(context, 16) gives 32, and pad / 2 then gives 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
