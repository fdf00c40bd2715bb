/*
 * Builds in code a full-width panel with a grid of share platforms above a cancel text, and shows
 * it as a popup. Tapping a cell marks the panel as picked and passes the cell's platform to the
 * click listener, but it does not close the panel. Closing it in any way runs the dismiss
 * listener. That listener tells the cancel listener only when nothing was picked since the panel
 * was last shown, because showAtLocation clears the flag.
 */
package com.telnozo.starfactory.umeng;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：从底部弹出的平台列表，点一个平台交给OnShareClickListener，取消时通知OnShareCancelListener
 */
public class SharePopWindow extends PopupWindow {
    private static final String[] DEFAULT_NAMES = {"微信", "微信朋友圈", "QQ", "新浪"};
    private static final int[] DEFAULT_IMGS = {R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_sina_on};
    private static final SHARE_MEDIA[] DEFAULT_KEYS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};

    private final Context mContext;
    private final OnShareClickListener mOnShareClickListener;
    private ShareLogic.OnShareCancelListener mOnShareCancelListener;
    /**
     * Set by a grid tap and cleared on each showAtLocation. It is read on dismiss to tell a cancel
     * from a finished pick.
     */
    private boolean mPicked = false;

    /**
     * 默认平台：微信、微信朋友圈、QQ、新浪
     */
    public SharePopWindow(Context context, OnShareClickListener listener) {
        this(context, listener, DEFAULT_NAMES, DEFAULT_IMGS, DEFAULT_KEYS);
    }

    /**
     * names、imgs、keys按下标一一对应
     */
    public SharePopWindow(Context context, OnShareClickListener listener, String[] names, int[] imgs,
                          SHARE_MEDIA[] keys) {
        super(context);
        mContext = context;
        mOnShareClickListener = listener;
        List<ShareModel> models = new ArrayList<ShareModel>();
        // The loop runs over keys, so names and imgs need at least as many entries as keys or the
        // indexing throws.
        for (int i = 0; i < keys.length; i++) {
            ShareModel model = new ShareModel();
            model.share_name = names[i];
            model.share_img = imgs[i];
            model.share_media = keys[i];
            models.add(model);
        }
        setContentView(createContent(models));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background, here a fully transparent color, lets the popup handle outside touches.
        // With outside touch and focus also set, a tap outside or the back key closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mPicked && mOnShareCancelListener != null) {
                    mOnShareCancelListener.shareCance();
                }
            }
        });
    }

    private View createContent(List<ShareModel> models) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, 0);

        final ShareAdapter adapter = new ShareAdapter(mContext);
        adapter.addBottom(models, true);
        GridView grid = new GridView(mContext);
        // One column per platform, up to four: 2 platforms give 2 columns, 6 give 4 columns over
        // two rows, and an empty list still gets 1 column.
        grid.setNumColumns(Math.min(4, Math.max(1, models.size())));
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing(pad);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareModel model = adapter.getShareBean(position);
                // The flag is set only when a model and a click listener both exist, so a tap that
                // reaches nobody still counts as a cancel on dismiss.
                if (model != null && mOnShareClickListener != null) {
                    mPicked = true;
                    mOnShareClickListener.onShareClick(model.share_media);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(mContext);
        cancel.setText("取消");
        cancel.setTextColor(Color.DKGRAY);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, pad, 0, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here goes through the dismiss listener, which reports the cancel.
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPicked = false;
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setOnShareCancelListener(ShareLogic.OnShareCancelListener listener) {
        mOnShareCancelListener = listener;
    }

    private int dp(int dp) {
        // Converts dp to pixels with the screen density; 12 dp at density 2.0 gives 24 px, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * 选中分享平台
     */
    public interface OnShareClickListener {
        void onShareClick(SHARE_MEDIA share_media);
    }
}
