/*
 * Response wrapper whose room is parsed from the result object by LiveRoomUtil.parseRoomBean.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

/**
 * 主播详情，result为房间对象
 */
public class ResRoom extends ResBean {
    public RoomBean room;

    public ResRoom(ResBean res) {
        super(res);
        room = LiveRoomUtil.parseRoomBean(resultObj);
    }
}
