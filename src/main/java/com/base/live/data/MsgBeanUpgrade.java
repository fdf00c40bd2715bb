/*
 * Level-up notice with the user's id, nickname and a description text.
 */
package com.base.live.data;

/**
 * 升级消息
 */
public class MsgBeanUpgrade {
    public long userId;
    public String nickname;
    public String desc;
}
