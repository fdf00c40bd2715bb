/*
 * Exposes the build's debug flag as a single constant for other code to check.
 */
package com.telnozo.starfactory.v1.config;

import com.telnozo.guangdong.lichi.BuildConfig;

public class StarRT {

    /**
     * DEBUG Switch
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
}
