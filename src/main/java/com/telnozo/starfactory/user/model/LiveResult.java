package com.telnozo.starfactory.user.model;

/**
 * Reply of bcs/anchor/live/status: result 1 while the anchor is live.
 */
public class LiveResult extends BaseResultSZ {

    private static final long serialVersionUID = 1L;

    public int result;
}
