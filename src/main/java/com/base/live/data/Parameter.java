package com.base.live.data;

import com.telnozo.starfactory.constants.Urls;

/**
 * Server address of the room requests ("host:port").
 */
public class Parameter {

    public static String getLiveRoomServerWidthPort1() {
        return Urls.getServerWithPort();
    }
}
