package com.telnozo.starfactory.v1.activity.room.model;

import com.base.live.data.SendObj;

/**
 * A red envelope pushed into a room (socket codes 400 all members, 401 the anchor). It also stands
 * in the chat list, with msgType 5.
 */
public class RedEvelopeBean extends SendObj {

    private static final long serialVersionUID = 1L;

    /** true for an envelope to all members, false for one to the anchor */
    public boolean flag;
    public long envid;
    public String nick;
    public String desc;
    public String photo;
    /** the sender */
    public long up_id;
}
