package com.telnozo.starfactory.user.model;

/**
 * Reply of bcs/anchor/live/start and /end.
 */
public class StartLiveResultModel extends BaseResultSZ {

    private static final long serialVersionUID = 1L;
}
