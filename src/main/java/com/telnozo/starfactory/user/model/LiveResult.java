/*
 * Adds no fields; the live status reply is only retcode and retmsg.
 */
package com.telnozo.starfactory.user.model;

/**
 * Reply of bcs/anchor/live/status.
 */
public class LiveResult extends BaseResultSZ {

    private static final long serialVersionUID = 1L;
}
