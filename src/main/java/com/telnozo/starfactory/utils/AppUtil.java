/*
 * Static helpers used across the app: a network check, Gson parsing that returns null on failure,
 * URL-decoding of server text, dotted version comparison, cents-to-yuan formatting, dp-to-px
 * conversion and hiding the soft keyboard. The only state is the one shared Gson instance.
 */
package com.telnozo.starfactory.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLDecoder;

public class AppUtil {

    /**
     * One Gson instance serves both parse overloads; Gson can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    /** 有可用的网络连接 */
    public static boolean isNetworkAvaiable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** JSON 转对象，解析失败返回 null */
    public static <T> T parse(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a raw Object for generic types such as a TypeToken's type; the caller casts it.
     */
    public static Object parse(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 服务端传来的文字是 URL 编码的，解码后返回；null 返回 "" */
    public static String getDecoderString(String str) {
        if (str == null) {
            return "";
        }
        try {
            // "+" decodes to a space. A malformed "%" escape throws, and the catch then returns
            // the text unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** newVersion 比 oldVersion 新（按点分的数字逐段比较） */
    public static boolean isNewer(String newVersion, String oldVersion) {
        // A blank new version is never newer; a non-blank new version is always newer than a blank
        // old one.
        if (newVersion == null || newVersion.trim().length() == 0) {
            return false;
        }
        if (oldVersion == null || oldVersion.trim().length() == 0) {
            return true;
        }
        String[] n = newVersion.trim().split("\\.");
        String[] o = oldVersion.trim().split("\\.");
        // Missing segments count as 0, so "1.2" vs "1.2.0" is equal and returns false. "1.10" vs
        // "1.9" compares 10 with 9 and returns true.
        int len = Math.max(n.length, o.length);
        for (int i = 0; i < len; i++) {
            int a = i < n.length ? toInt(n[i]) : 0;
            int b = i < o.length ? toInt(o[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * Reads only the leading digits: "3beta" gives 3 and "beta" gives 0. Digits too long for an
     * int also give 0.
     */
    private static int toInt(String s) {
        StringBuilder digits = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else {
                break;
            }
        }
        try {
            return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 分转元，保留两位小数 */
    public static String convertScore(String score) {
        try {
            // Example: "12345" gives "123.45", "5" gives "0.05", and "12345.6" rounds to "123.46".
            // A null or non-numeric input ends in the catch and returns "0.00".
            return new BigDecimal(score.trim()).movePointLeft(2)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values, so 10dp at
        // density 1.5 gives 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 关闭软键盘 */
    public static void colseKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view attached to the window supplies the token; flag 0 sets no condition on
            // hiding.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
