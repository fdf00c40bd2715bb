/*
 * Carries only the status code and message; no level data is read.
 */
package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of get-user-levelinfo.
 */
public class UserLevelModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
}
