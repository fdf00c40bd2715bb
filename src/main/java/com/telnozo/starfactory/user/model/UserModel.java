package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of the user calls: retcode 0 is success and result holds the user.
 */
public class UserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public UserInfo result;
}
