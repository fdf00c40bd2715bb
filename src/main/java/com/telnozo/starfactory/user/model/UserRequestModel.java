package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * The parameters of the last login, kept under "login_request" so the room socket can log in again.
 */
public class UserRequestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String loginType;
    public String id;
    public String password;
    public String sex;
    public String photo;
    public String nickname;
}
