/*
 * Room enter or exit message on SendObj, holding the room id and a reconnect flag.
 */
package com.base.live.data;

/**
 * 进入/退出房间消息
 */
public class EnterExitRoom extends SendObj {
    private static final long serialVersionUID = 1L;

    public long roomId;
    public boolean reConnect;//是否是断线重连后的重新进入
}
