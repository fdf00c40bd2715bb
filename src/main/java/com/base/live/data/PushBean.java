/*
 * Push envelope whose obj has to be cast according to type.
 */
package com.base.live.data;

/**
 * 推送消息(code 810)，obj的类型由type决定
 */
public class PushBean {
    public int type;
    public Object obj;
}
