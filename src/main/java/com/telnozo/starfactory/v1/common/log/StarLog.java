/*
 * Static debug logging that writes to the Android log only when BuildConfig.DEBUG is true. Calls
 * without a tag use the StarLog tag, and String.valueOf turns a null message into "null".
 */
package com.telnozo.starfactory.v1.common.log;

import android.util.Log;

import com.telnozo.guangdong.lichi.BuildConfig;

/**
 * Debug log; writes only in debug builds.
 */
public class StarLog {

    private static final String TAG = "StarLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
