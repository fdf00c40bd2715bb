/*
 * Mute notice. utcMs plus durationSecond seconds gives the moment the mute ends.
 */
package com.base.live.data;

/**
 * 禁言消息
 */
public class MsgBeanShutUp {
    public long userId;
    public int durationSecond;//禁言时长（秒）
    public long utcMs;//禁言开始时间
    public long roomId;
}
