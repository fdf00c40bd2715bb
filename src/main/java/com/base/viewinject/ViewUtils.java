/*
 * Fills annotated fields by reflection, walking from the target's own class up through its
 * superclasses, stopping before Object.
 */
package com.base.viewinject;

import android.view.View;

import java.lang.reflect.Field;

/** 按 @ViewInject 的 id 在 root 里找 View，赋给 target 的字段（含父类字段） */
public class ViewUtils {

    public static void inject(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Class<?> clazz = target.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                // An id that is missing from root is skipped, so the field keeps whatever value it
                // had.
                if (view == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be set; a field whose type cannot hold the
                    // view makes Field.set throw IllegalArgumentException, which is not caught
                    // here.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }
}
