/*
 * Stores a list in the app's cache directory with Java serialization and reads it back, one file
 * per key. saveListCache writes a copy of the list and deletes the file on any failure;
 * loadListCache returns what was written, or null when the file is missing or cannot be read.
 */
package com.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 把列表序列化缓存到应用缓存目录下的文件 */
public class DataInfoCache {

    /**
     * The key goes straight into the file name, so a null key gives list_cache_null, and every key
     * must be usable as a file name.
     */
    private static File cacheFile(Context context, String key) {
        return new File(context.getCacheDir(), "list_cache_" + key);
    }

    /** 元素须可序列化；写失败时不留下半个文件 */
    public static <T> void saveListCache(Context context, List<T> list, String key) {
        if (context == null || list == null) {
            return;
        }
        File file = cacheFile(context, key);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // Writing a new ArrayList copy means the stored object is always an ArrayList,
            // whatever List type was passed in, which is the type loadListCache casts back to.
            out.writeObject(new ArrayList<T>(list));
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 没有缓存或读不出时返回 null */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> loadListCache(Context context, String key) {
        if (context == null) {
            return null;
        }
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The cast only checks that an ArrayList was read; element types are not checked here,
            // so a wrong T shows up later as a ClassCastException where the elements are used.
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
