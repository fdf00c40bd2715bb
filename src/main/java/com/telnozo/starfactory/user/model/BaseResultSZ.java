package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Plain reply of the bcs calls: retcode and retmsg.
 */
public class BaseResultSZ implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
}
