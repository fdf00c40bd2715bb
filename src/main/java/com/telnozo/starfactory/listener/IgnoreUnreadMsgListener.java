/*
 * Single callback with no arguments that asks the host to ignore unread messages.
 */
package com.telnozo.starfactory.listener;

/** 私信“忽略未读” */
public interface IgnoreUnreadMsgListener {
    public void ignoreUnreadMsg();
}
