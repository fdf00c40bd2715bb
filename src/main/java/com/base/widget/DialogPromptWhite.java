/*
 * A white prompt dialog built in code: an optional title, the message, a divider line, and a row
 * holding the no button, a thin divider and the yes button. create() fills in the texts and stores
 * the listener, and for a yes-only dialog it hides the no button and its divider. The setters then
 * restyle single parts of the built dialog.
 */
package com.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 白底提示框：标题（可空）、内容、“是/否”两个按钮，或只有“是”一个按钮。
 * 点按钮先关闭，再回调 DialogClickListener.click(是否点了“是”)。
 */
public class DialogPromptWhite extends Dialog {

    public interface DialogClickListener {
        void click(boolean yes);
    }

    private final TextView mTvTitle;
    private final TextView mTvMsg;
    private final TextView mBtnYes;
    private final TextView mBtnNo;
    private final View mDivider;
    /**
     * Set only by create(); a dialog made with the constructor directly has no listener, so its
     * buttons just dismiss it.
     */
    private DialogClickListener mListener;

    public DialogPromptWhite(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DialogProgress.dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DialogProgress.dp(context, 8));
        root.setBackground(bg);
        // Keeps the dialog at least 270 dp wide, even for short text.
        root.setMinimumWidth(DialogProgress.dp(context, 270));

        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(0xFF333333);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTvTitle.setGravity(Gravity.CENTER);
        // The title has no bottom padding because the message's top padding already separates the
        // two.
        mTvTitle.setPadding(pad, pad, pad, 0);
        root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTvMsg = new TextView(context);
        mTvMsg.setTextColor(0xFF666666);
        mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvMsg.setGravity(Gravity.CENTER);
        mTvMsg.setPadding(pad, pad, pad, pad);
        root.addView(mTvMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // The height of 1 is in pixels, not dp, so the line stays one pixel thick on every screen.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int btnHeight = DialogProgress.dp(context, 45);
        mBtnNo = newButton(context, "取消", false);
        // Both buttons use width 0 with weight 1, so they split the row equally apart from the
        // 1-pixel divider; with the no button gone, yes takes the whole width.
        buttons.addView(mBtnNo, new LinearLayout.LayoutParams(0, btnHeight, 1));
        mDivider = new View(context);
        mDivider.setBackgroundColor(0xFFDDDDDD);
        buttons.addView(mDivider, new LinearLayout.LayoutParams(1, btnHeight));
        mBtnYes = newButton(context, "确定", true);
        buttons.addView(mBtnYes, new LinearLayout.LayoutParams(0, btnHeight, 1));
        root.addView(buttons);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds a button as a centred TextView; the yes flag is captured, so one handler body serves
     * both buttons.
     */
    private TextView newButton(Context context, String text, final boolean yes) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setTextColor(0xFF333333);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // mListener is read at click time, so a null listener just leaves the dialog
                // closed.
                if (mListener != null) {
                    mListener.click(yes);
                }
            }
        });
        return btn;
    }

    /**
     * @param onlyYes true 时只有“是”一个按钮
     */
    public static DialogPromptWhite create(Context context, String title, String msg,
                                           DialogClickListener listener, boolean onlyYes) {
        DialogPromptWhite dialog = new DialogPromptWhite(context);
        dialog.mListener = listener;
        dialog.mTvTitle.setText(title);
        // A null or empty title hides the title view; the message is set as given and stays
        // visible either way.
        dialog.mTvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        dialog.mTvMsg.setText(msg);
        // Only the no button and its divider are hidden; the default texts and the listener stay,
        // so yes still reports true.
        if (onlyYes) {
            dialog.mBtnNo.setVisibility(View.GONE);
            dialog.mDivider.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Each setter changes one part of the built dialog and can be called after create().
     */
    public void setYesBtnText(String text) {
        mBtnYes.setText(text);
    }

    public void setNoBtnText(String text) {
        mBtnNo.setText(text);
    }

    public void setYesBtnTextColor(int color) {
        mBtnYes.setTextColor(color);
    }

    public void setNoBtnTextColor(int color) {
        mBtnNo.setTextColor(color);
    }

    public void setMsgTextStyle(Typeface typeface) {
        mTvMsg.setTypeface(typeface);
    }

    public void setTitleTextStyle(Typeface typeface) {
        mTvTitle.setTypeface(typeface);
    }
}
