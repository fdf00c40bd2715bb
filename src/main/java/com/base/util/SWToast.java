/*
 * Shows toasts from any thread through one shared instance. toast() calls show() directly on the
 * main thread or posts it to a main-looper handler, and show() cancels the toast held in current
 * before making the next one. Nothing appears while AppApplication.appContext is null.
 */
package com.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telnozo.starfactory.application.AppApplication;

/**
 * 全局 Toast：任何线程都可调用，在主线程显示；后一个会替换前一个。
 */
public class SWToast {

    private static SWToast instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only read and written inside show(), which always runs on the main thread, so it needs no
     * lock.
     */
    private Toast current;

    private SWToast() {
    }

    public static synchronized SWToast getToast() {
        if (instance == null) {
            instance = new SWToast();
        }
        return instance;
    }

    /** 主线程 Handler */
    public Handler getHandler() {
        return handler;
    }

    public Context getAppContext() {
        return AppApplication.appContext;
    }

    /** isShort 为 true 时短时显示，否则长时显示 */
    public void toast(int resId, boolean isShort) {
        Context context = getAppContext();
        if (context != null) {
            // The resource text is resolved on the calling thread and then goes through the same
            // thread check as plain text.
            toast(context.getText(resId), isShort);
        }
    }

    public void toast(final CharSequence text, final boolean isShort) {
        if (text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, isShort);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, isShort);
                }
            });
        }
    }

    private void show(CharSequence text, boolean isShort) {
        Context context = getAppContext();
        if (context == null) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        current.show();
    }
}
