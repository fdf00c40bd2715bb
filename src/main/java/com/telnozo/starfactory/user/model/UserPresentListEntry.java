package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of bcs/user/gift/receive/list: the gifts a user has received.
 */
public class UserPresentListEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
}
