/*
 * A viewer entering a room, adding fan level, VIP and car fields to SendObj.
 */
package com.base.live.data;

/**
 * 进入房间的观众
 */
public class MsgBeanGuestCome extends SendObj {
    private static final long serialVersionUID = 1L;

    public String fansLevel;
    public String vipRes;
    public String car;
    public String carUrl;
}
