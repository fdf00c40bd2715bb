/*
 * Plain record of one mute or kick in a room, with no behaviour.
 */
package com.base.live;

/**
 * 被禁言或被踢出的房间记录
 */
public class OutBean {
    public String roomId;
    public String userId;
    /** 禁言时长，秒；踢出时为 0 */
    public int distanceTime;
    /** 记录时的本地时间，毫秒 */
    public long outBeginTime;
}
