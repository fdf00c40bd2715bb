package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * One photo of the anchor application form.
 */
public class ApplyAuthorPhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** server URL, or a local file path while local is 1 */
    public String path;
    /** 1 still to be uploaded */
    public int local;
}
