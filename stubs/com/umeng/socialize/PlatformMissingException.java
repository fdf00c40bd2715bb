/*
 * Part of the stand-in for the Umeng share SDK (com.umeng.socialize, not served by any
 * registry): the error every share and sign-in reports, since no platform app is present.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** The platform's app is not installed on this device. */
public class PlatformMissingException extends Exception {

    private final SHARE_MEDIA platform;

    public PlatformMissingException(SHARE_MEDIA platform) {
        super((platform == null ? "no platform" : platform.name()) + " app is not installed");
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
