/*
 * Builds a rounded white prompt in code with an optional title, the message, a divider and one
 * full-width button. Clicking the button dismisses the dialog and then passes it to the listener,
 * if one was given. The layout and dp conversion are the same as in the two-button prompt.
 */
package com.telnozo.starfactory.v1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A prompt with an optional title, a message and one button, which closes the dialog and then
 * tells the listener.
 */
public class TipDialogOneButton extends Dialog {

    /**
     * Receives the dialog, which is already dismissed when onConfirm runs.
     */
    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }

    /** title may be null: no title line. */
    public TipDialogOneButton(Context context, String title, String content, String btnText,
            final OnConfirmListener listener) {
        super(context);
        // Must run before setContentView, because Android rejects feature requests after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        root.setMinimumWidth(dp(270));

        // A null or empty title leaves out the title line.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = text(context, title, 17, Color.BLACK);
            tvTitle.setPadding(dp(16), dp(16), dp(16), 0);
            root.addView(tvTitle);
        }
        TextView tvContent = text(context, content, 15, Color.DKGRAY);
        tvContent.setPadding(dp(16), dp(20), dp(16), dp(20));
        root.addView(tvContent);

        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        TextView tvButton = text(context, btnText, 16, Color.BLACK);
        // The listener is final because the anonymous click handler captures it; a null listener
        // just closes the dialog.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(TipDialogOneButton.this);
                }
            }
        });
        // The button fills the dialog's width and is 46 dp high.
        root.addView(tvButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(46)));

        setContentView(root);
        // Clears the default window background so only the rounded white drawable is visible.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView text(Context context, String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int value) {
        // Example: at density 2.0, dp(46) is 92.5, which becomes 92 pixels.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
