/*
 * Response wrapper that keeps a RoomBean handed in by the caller instead of parsing one.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

/**
 * 用户信息结果
 */
public class ResRoomBean extends ResBean {
    public RoomBean bean;

    public ResRoomBean(ResBean res, RoomBean bean) {
        super(res);
        this.bean = bean;
    }
}
