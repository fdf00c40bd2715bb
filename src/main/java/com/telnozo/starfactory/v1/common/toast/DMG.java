/*
 * Funnels toast requests from any thread through one static Handler on the main looper, which then
 * builds a CustomToast with the Toast animation style and shows it. The showToast variants post a
 * delayed message: what 0 carries only the text, and what 1 also carries a color resource id in
 * arg1. The plain and special helpers skip the handler and show a platform Toast at once.
 */
package com.telnozo.starfactory.v1.common.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.v1.common.log.StarLog;

public class DMG {

    /**
     * Bound to the application's main looper, so CustomToast windows and their removal timers are
     * created on the UI thread whichever thread posts the request.
     */
    private static Handler handler = new Handler(AppApplication.getInstance().getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (null != msg.obj) {
                StarLog.d("toast", "msg:" + msg.obj.toString());
            }

            // Any exception thrown while building or adding the window is caught and printed, so a
            // failed toast does not break the message loop.
            try {
                switch (msg.what) {
                    case 0:
                        showCustomToast(AppApplication.getInstance(), msg.obj.toString(), CustomToast.LENGTH_SHORT);
                        break;
                    case 1:
                        int color = msg.arg1;
                        showCustomToast(AppApplication.getInstance(), msg.obj.toString(), CustomToast.LENGTH_SHORT, color);
                        break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    private static void showCustomToast(Context context, String content, int duration) {
        CustomToast.makeText(context, content, duration).setAnimation(R.style.Toast).show();
    }

    private static void showCustomToast(Context context, String content, int duration, int color) {
        CustomToast toast = CustomToast.makeText(context, content, duration).setAnimation(R.style.Toast);
        // The background is set after show because the layout holding it only exists once show has
        // inflated the default view.
        toast.show();
        toast.setToastBg(color);
    }

    /**
     * 只针对简单string类型
     */
    public static void showSepcialToast(Context context, String string, int showTime) {
        Toast toast = new Toast(context);
        View mViewRoot = LayoutInflater.from(context).inflate(R.layout.layout_custom_special_toast, null);
        TextView toastText = (TextView) mViewRoot.findViewById(R.id.toast_text);
        toastText.setText(string);

        // The platform Toast takes its own duration constants here, not the millisecond values
        // that CustomToast uses.
        toast.setDuration(showTime);
        toast.setView(mViewRoot);
        int gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Debounces plain toasts by dropping a pending what-0 message and posting the new one, so for
     * two calls 100 ms apart only the second text appears, 200 ms after that call. Empty text is
     * ignored, and so is a call made while there is no application instance.
     */
    public static void showToast(String obj) {
        if (!TextUtils.isEmpty(obj) && AppApplication.getInstance() != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, obj), 200);
        }
    }

    public static void showToast(String obj, int delayMillisecond) {
        if (!TextUtils.isEmpty(obj) && AppApplication.getInstance() != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, obj), delayMillisecond);
        }
    }

    public static void showToast(String obj, int delayMillisecond, int color) {
        if (!TextUtils.isEmpty(obj) && AppApplication.getInstance() != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            // Posts a what-1 message with the color id in arg1; only pending what-0 messages were
            // cleared beforehand, so an earlier colored toast that is still pending is not
            // replaced.
            Message message = handler.obtainMessage(1, obj);
            message.arg1 = color;
            handler.sendMessageDelayed(message, delayMillisecond);
        }
    }

    public static void showNoamlToast(String obj) {
        // Shows the platform Toast immediately with the application context, without the handler
        // or CustomToast.
        Toast.makeText(AppApplication.getInstance(), obj, Toast.LENGTH_SHORT).show();
    }

    public static void showNoamlToastLong(String obj) {
        Toast.makeText(AppApplication.getInstance(), obj, Toast.LENGTH_LONG).show();
    }
}
