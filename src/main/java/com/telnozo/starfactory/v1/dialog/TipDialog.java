/*
 * Builds a rounded white prompt entirely in code: an optional title, the message, a divider line,
 * and a row of two equal-width buttons split by a thin line. Both buttons use this dialog as their
 * click listener. onClick dismisses the dialog first and then reports a left or right click. The
 * window background is made transparent so only the rounded drawable shows.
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
 * A prompt with an optional title, a message and two buttons. A button closes the dialog and then
 * tells the listener.
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    /**
     * Each callback receives the dialog that was clicked, which by then is already dismissed.
     */
    public interface OnDialogBtnClickListener {
        void onLeftBtnClicked(TipDialog dialog);

        void onRightBtnClicked(TipDialog dialog);
    }

    private final OnDialogBtnClickListener listener;
    private final TextView tvLeft;
    private final TextView tvRight;

    /** title may be null: no title line. */
    public TipDialog(Context context, String title, String content, String leftText, String rightText,
            OnDialogBtnClickListener listener) {
        super(context);
        this.listener = listener;
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        root.setMinimumWidth(dp(270));

        // TextUtils.isEmpty treats null and "" alike, so both leave out the title line.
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
        // The divider is 1 raw pixel high, not 1 dp.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        tvLeft = text(context, leftText, 16, Color.GRAY);
        tvRight = text(context, rightText, 16, Color.BLACK);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons makes them share the space left after the 1-pixel
        // split equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(46), 1f);
        buttons.addView(tvLeft, lp);
        View split = new View(context);
        split.setBackgroundColor(Color.LTGRAY);
        buttons.addView(split, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(tvRight, new LinearLayout.LayoutParams(0, dp(46), 1f));
        root.addView(buttons);

        setContentView(root);
        // A transparent window background lets the rounded corners of the white drawable show.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Colours (resource ids) of the left and right button texts. */
    public void setBtnTextColor(int leftColorRes, int rightColorRes) {
        // Both arguments are colour resource ids that are looked up here, not ARGB values.
        tvLeft.setTextColor(getContext().getResources().getColor(leftColorRes));
        tvRight.setTextColor(getContext().getResources().getColor(rightColorRes));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        // Any clicked view other than tvLeft is reported as the right button.
        if (v == tvLeft) {
            listener.onLeftBtnClicked(this);
        } else {
            listener.onRightBtnClicked(this);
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
        // The +0.5f rounds to the nearest pixel: at density 1.5, dp(270) is 405.5, which becomes
        // 405, and dp(8) is 12.5, which becomes 12.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
