package com.telnozo.starfactory.v1.activity.room.model;

import com.base.live.data.SendObj;

/**
 * Someone grabbed a share of a red envelope (socket type 420); a chat line with msgType 6.
 */
public class RedEvelopeSnagBean extends SendObj {

    private static final long serialVersionUID = 1L;

    public long send_id;
    public String send_nick;
    public long receive_id;
    public String receive_nick;
    public String receive_coin;
}
