/*
 * Asks the launcher once to add a home-screen shortcut to the calling activity, and records in
 * preferences that it has asked. Also creates View subclasses through their public constructor
 * that takes a single Context.
 */
package com.telnozo.starfactory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;

import java.lang.reflect.Constructor;

/** 启动相关：桌面快捷方式、按类创建界面 */
public class StartUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** 首次启动时请求桌面创建快捷方式，之后不再重复 */
    public static void createShortCut(Activity activity) {
        // The flag is set right after the broadcast, whether or not the launcher acts on it. After
        // that no further request is sent unless the app's data is cleared.
        SharedPreferences sp = activity.getSharedPreferences("lizhimi", Context.MODE_PRIVATE);
        if (sp.getBoolean("has_shortcut", false)) {
            return;
        }
        ApplicationInfo appInfo = activity.getApplicationInfo();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut starts the class of the activity that made the call, as a launcher entry.
        launch.setClassName(activity, activity.getClass().getName());

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.loadLabel(activity.getPackageManager()));
        // The false "duplicate" extra tells the launcher not to add a second copy of an existing
        // shortcut.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // An icon of 0 means the app has no icon resource, so the icon extra is left out.
        if (appInfo.icon != 0) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, appInfo.icon));
        }
        activity.sendBroadcast(shortcut);
        sp.edit().putBoolean("has_shortcut", true).commit();
    }

    /** 用 (Context) 构造方法创建 View */
    public static <T extends View> T createView(Context context, Class<T> clazz) {
        try {
            // getConstructor finds only public constructors. A missing or non-public (Context)
            // constructor, or an exception thrown by that constructor, is rethrown as an
            // IllegalArgumentException that names the class.
            Constructor<T> constructor = clazz.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    /** 礼物动画 View，同 createView */
    public static <T extends View> T createAnimView(Context context, Class<T> clazz) {
        return createView(context, clazz);
    }
}
