/*
 * Short and long toast helpers that do nothing for a null context and otherwise pass the message
 * to SWToast, with true for short and false for long; the context is used only for the null check.
 */
package com.telnozo.starfactory.utils;

import android.content.Context;

import com.base.util.SWToast;

/** 系统 Toast 的简写 */
public class T {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private T() {
    }

    public static void show(Context context, CharSequence message) {
        showShort(context, message);
    }

    public static void showShort(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        SWToast.getToast().toast(message, true);
    }

    public static void showLong(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        SWToast.getToast().toast(message, false);
    }
}
