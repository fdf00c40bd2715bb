package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of share-ticket: code 200 and the share code.
 */
public class ShareMovieModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String data;
}
