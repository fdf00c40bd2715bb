/*
 * Shows a text message in a toast-type overlay window across the top of the screen, added directly
 * through WindowManager, and removes it after a delay. Instances come from makeText, which stores
 * the text and the duration. show inflates the default view unless setView supplied one, adds it
 * to the window and posts timerRunnable to call removeView after duration milliseconds. removeView
 * detaches the view and cancels that timer, so calling show again on the same instance restarts
 * it. setToastBg has an effect only after show, because the background layout is looked up while
 * the default view is inflated.
 */
package com.telnozo.starfactory.v1.common.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;

public class CustomToast {
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private int animStyleId = android.R.style.Animation_Toast;
    /**
     * Delay in milliseconds before the overlay is removed; LENGTH_SHORT and LENGTH_LONG are
     * millisecond values, and the default 0 removes the view as soon as the posted timer runs.
     */
    private int duration = 0;
    private String mToastContent = "";
    private View toastView;
    private Handler mHandler;

    /**
     * Background container of the default view, assigned only when getDefaultToastView inflates
     * it; it stays null when a custom view comes from setView.
     */
    private RelativeLayout bg;

    public static final int LENGTH_SHORT = 2000;
    public static final int LENGTH_LONG = 3500;
    /**
     * One runnable instance per toast, so removeView can cancel exactly the callback that show
     * posted.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    /**
     * Prefers the application context, so the window manager and inflation are not tied to an
     * activity that may close while the toast is showing.
     */
    private CustomToast(Context context) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        init();
    }

    private void init() {
        // Built once per instance: full width, content height, pinned to the top, not focusable
        // and not touchable so touches reach the app beneath, and of toast window type.
        mWindowParams = new WindowManager.LayoutParams();

        // 定义通用参数
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 窗口显示时保持屏幕常亮
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 窗口不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;// 窗口不接收触摸事件
        mWindowParams.alpha = 1.0f; // 设置窗口透明度

        // 注:窗口的宽和高非像素值(-1/-2)
        mWindowParams.width = LayoutParams.MATCH_PARENT;
        mWindowParams.height = LayoutParams.WRAP_CONTENT;

        mWindowParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        mWindowParams.format = PixelFormat.TRANSLUCENT;// 窗口像素格式
        mWindowParams.type = LayoutParams.TYPE_TOAST;
        mWindowParams.packageName = mContext.getPackageName();
        // 为窗口设置动画
        mWindowParams.windowAnimations = animStyleId;
        mWindowParams.y = 0;
    }

    private View getDefaultToastView() {
        // Inflates a fresh layout on each call and copies mToastContent into it, so setContent
        // must come before show for the text to appear.
        View mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_toast, null);
        TextView toastText = (TextView) mViewRoot.findViewById(R.id.toast_text);
        toastText.setText(mToastContent);
        toastText.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        // 文字不可获取焦点、不可点击
        toastText.setFocusable(false);
        toastText.setClickable(false);
        toastText.setFocusableInTouchMode(false);
        // 设置字体颜色
        toastText.setTextColor(Color.WHITE);
        bg = (RelativeLayout) mViewRoot.findViewById(R.id.toast);

        return mViewRoot;
    }

    public static CustomToast makeText(Context context, int contentId, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setDuration(duration);
        customToast.setContent(context.getString(contentId));
        return customToast;
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast customToast = new CustomToast(context);
        customToast.setDuration(duration);
        customToast.setContent(text);
        return customToast;
    }

    public void removeView() {
        // Acts only while the view is attached; by then the handler exists, because show creates
        // it right after adding the view.
        if (null != toastView) {
            if (toastView.getParent() != null) {
                mWindowManager.removeView(toastView);
                mHandler.removeCallbacks(timerRunnable);
            }
        }
    }

    public CustomToast setAnimation(int animStyleId) {
        this.animStyleId = animStyleId;
        // Writes straight into the params that addView reads, so this must be called before show
        // to take effect.
        mWindowParams.windowAnimations = this.animStyleId;
        return this;
    }

    public CustomToast setContent(String content) {
        mToastContent = content;
        return this;
    }

    public CustomToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CustomToast setView(View toastView) {
        this.toastView = toastView;
        return this;
    }

    public void show() {
        removeView();
        if (toastView == null) {
            toastView = getDefaultToastView();
        }
        // Resolves the gravity against the view's layout direction, turning any relative
        // horizontal gravity into an absolute one before the window is added.
        mWindowParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, ViewCompat.getLayoutDirection(toastView));
        removeView();
        mWindowManager.addView(toastView, mWindowParams);

        // Created lazily on the thread that calls show and then reused, so show must run on a
        // thread with a Looper; DMG calls it from the main looper.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(timerRunnable, duration);
    }

    public void setToastBg(int id) {
        if (bg != null) {
            // id is resolved as a color resource through the application resources; before show,
            // or with a custom view, bg is null and nothing changes.
            bg.setBackgroundColor(AppApplication.getInstance().getResources().getColor(id));
        }
    }
}
