/*
 * Callbacks for the conversation list. A tap is split into stranger and regular conversations, and
 * there is also a long press, each given the message bean.
 */
package com.telnozo.starfactory.listener;

import com.base.live.data.MsgBeanChat;

/** 私信会话列表项的点击和长按 */
public interface NoticeItemOnclickListener {
    /** 点了陌生人会话 */
    public void itemOnclickFromStranger(MsgBeanChat entry);

    /** 点了普通会话 */
    public void itemOnclickFromChart(MsgBeanChat entry);

    public void longClickItem(MsgBeanChat entry);
}
