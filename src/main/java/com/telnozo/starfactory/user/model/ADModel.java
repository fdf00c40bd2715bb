package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of get-start-page: the splash advert.
 */
public class ADModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
}
