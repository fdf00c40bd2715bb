package com.telnozo.starfactory.v1.activity.room.model;

import java.io.Serializable;

/**
 * Reply of bcs/redpacket/grab: retcode 200 and what the grab gave.
 */
public class RedEvelopeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public int retcode;
    public String retmsg;
    public GrabInfo result;

    public static class GrabInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 0 got a share, 1 none left, 2 already grabbed */
        public int type;
        /** amount received */
        public String value;
        /** unit of value, e.g. star coins */
        public String unit;
    }
}
