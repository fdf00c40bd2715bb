package com.telnozo.starfactory.utils;

import android.content.Context;
import android.widget.Toast;

/** 系统 Toast 的简写 */
public class T {

    private T() {
    }

    public static void show(Context context, CharSequence message) {
        showShort(context, message);
    }

    public static void showShort(Context context, CharSequence message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
