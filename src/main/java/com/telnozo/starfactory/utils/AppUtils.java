package com.telnozo.starfactory.utils;

import android.content.Context;
import android.view.View;

import java.util.regex.Pattern;

public class AppUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static int dp2px(Context context, float dpValue) {
        return AppUtil.dip2px(context, dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        AppUtil.colseKeyboard(context, view);
    }

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isNetwork(Context context) {
        return AppUtil.isNetworkAvaiable(context);
    }
}
