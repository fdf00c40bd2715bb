/*
 * Single callback with no arguments that asks the host to open private messages.
 */
package com.telnozo.starfactory.listener;

/** 从摄像头菜单打开私信 */
public interface MsgChatFromCamera {
    public void MsgChatFromCamera();
}
