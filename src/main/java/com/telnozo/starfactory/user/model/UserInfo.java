package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * A user as the backend sends it (bcs/user/info, login, register, modify). Kept in the
 * preferences by UserManager and passed between screens as an extra.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String nickname;
    public String phone;
    public String photo;
    /** 1 man, 2 woman */
    public int sex;
    /** 99/100 star or anchor; from 99 on the user may start a live show */
    public int identity;
    public String birthday;
    public String addr;
    public String description;
    public String sign;
    public String focusCount;
    public String fansCount;
    public String token;
    public String fansLevel;
}
