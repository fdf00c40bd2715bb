package com.telnozo.starfactory.show.model;

import java.io.Serializable;

/**
 * Plain reply of the HOST calls: code 200 is success, data a short value.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String data;
}
