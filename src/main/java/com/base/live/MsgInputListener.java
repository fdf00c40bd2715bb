/*
 * Callback that hands a private message sent from the input box to the room for display.
 */
package com.base.live;

import com.base.live.data.MsgBeanChat;

/**
 * 输入框发出私聊后，把本地的那条消息交给直播间显示
 */
public interface MsgInputListener {
    void privateMsg(MsgBeanChat msg);
}
