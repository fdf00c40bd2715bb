/*
 * Serializable, all-public record of one live room as seen by the current viewer. It holds the
 * anchor's identity and display strings, audience and like counters, the viewer's follow, like and
 * admin state, and the viewer's mute and kick timers. It has no behavior.
 */
package com.base.live.data;

import java.io.Serializable;

/**
 * 直播间/用户信息
 */
public class RoomBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;//主播（用户）id，也是房间id
    public String anchorName;
    public String head;
    public String image;
    public String roomName;
    public String url;//播放地址
    public String signature;
    public String addr;
    public String acId;//活动id，"0"表示没有

    public int fansCount;
    public int liveCount;
    public int playCount;
    public int onlineCount;
    public int contribution;
    public long zanCount;

    public int focus;
    public boolean focused;
    public boolean zaned;
    public boolean isLive;
    public boolean online;
    public int admin;

    public long utc;//直播开始时间

    public int userShutupDuration;//禁言时长（秒）
    public int userShutupRestTime;
    public long userShutupUtc;//禁言开始utc毫秒
    public int userGetOutRestTime;//被踢出房间的剩余时间
}
