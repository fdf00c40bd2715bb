package com.base.live.data;

/**
 * 聊天消息：公屏、私信、弹幕，以及系统、关注、禁言等通知（msgType 0 聊天，2 系统，3 关注，4 通知）
 */
public class MsgBeanChat extends SendObj {
    private static final long serialVersionUID = 1L;

    public String content;//内容，发送时已做URL编码
    public int related;//与自己的关系
}
