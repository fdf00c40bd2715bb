package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of set-artcapital-apply / get-artcapital-apply: code 200, data the state of the application.
 */
public class ApplyCapitalModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String data;
}
