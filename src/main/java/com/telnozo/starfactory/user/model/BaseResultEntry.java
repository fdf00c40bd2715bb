package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Plain reply of the HOST calls: code 200 is success, message the text to show.
 */
public class BaseResultEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
}
