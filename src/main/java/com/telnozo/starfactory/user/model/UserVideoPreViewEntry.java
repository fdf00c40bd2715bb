package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * One picked video of the user's own video grid.
 */
public class UserVideoPreViewEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
}
