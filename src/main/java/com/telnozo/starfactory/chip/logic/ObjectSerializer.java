/*
 * Turns a Serializable into a Base64 string of its Java serialized bytes and back. deserialize
 * reverses serialize and wraps class lookup and Base64 failures in IOException, so callers handle
 * one exception type.
 */
package com.telnozo.starfactory.chip.logic;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 可序列化对象与字符串（Java 序列化后 Base64）互转，用于存进 SharedPreferences */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        // Null becomes the empty string, which deserialize maps back to null.
        if (obj == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing the object stream before toByteArray flushes its buffered bytes into bytes.
        out.close();
        // NO_WRAP keeps the string on one line; deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** 空串返回 null；不是 serialize 产生的串时抛 IOException */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            byte[] data = Base64.decode(str, Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
