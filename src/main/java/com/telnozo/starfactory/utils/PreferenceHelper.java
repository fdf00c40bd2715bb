package com.telnozo.starfactory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnozo.starfactory.application.AppApplication;

/**
 * 应用级的开关和小数据（引导是否看过、开播方向等），存在 SharedPreferences 里。
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "lizhimi_preference";
    private static PreferenceHelper instance;

    private PreferenceHelper() {
    }

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /** 每次从当前的应用 Context 取，应用重建后不会拿到旧的实例 */
    private SharedPreferences prefs() {
        return AppApplication.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanShareData(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void storeBooleanShareData(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    /** 以 JSON 保存对象；null 删除该键 */
    public void setObject(String key, Object object) {
        new SharedPreferencesUtils(AppApplication.appContext, PREF_NAME).setObject(key, object);
    }
}
