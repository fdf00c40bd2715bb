/*
 * Stores objects as Gson JSON strings under keys in one private SharedPreferences file chosen in
 * the constructor, and getObject parses them back into a given class. Passing a null object
 * removes the key.
 */
package com.telnozo.starfactory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 把对象以 JSON 存进指定的 SharedPreferences 文件。
 */
public class SharedPreferencesUtils {

    private static final Gson GSON = new Gson();
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** 存对象；传 null 等于删除 */
    public void setObject(String key, Object object) {
        if (object == null) {
            deleteObject(key);
            return;
        }
        // commit writes to disk synchronously, so the calling thread waits for the write.
        sp.edit().putString(key, GSON.toJson(object)).commit();
    }

    /** 取对象，没有或无法解析时返回 null */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A parse failure, for example JSON stored from a different type, is logged and
            // returns null, the same as a missing key.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteObject(String key) {
        sp.edit().remove(key).commit();
    }
}
