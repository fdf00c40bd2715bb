/*
 * Runtime field annotation whose value is the view id that ViewUtils.inject looks up and assigns.
 */
package com.base.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标在字段上：ViewUtils.inject 会把 id 对应的 View 赋给该字段 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
