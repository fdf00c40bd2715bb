package com.telnozo.starfactory.show.model;

import java.io.Serializable;

/**
 * Reply of bcs/anchor/detail: retcode 0 and one room.
 */
public class ShowDetailModelBCS implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public ShowModelBCS.Model.Entry result;
}
