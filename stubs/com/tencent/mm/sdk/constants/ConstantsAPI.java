/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.constants.ConstantsAPI (only the
 * newer com.tencent.mm.opensdk is served by a registry). Command types of requests and replies.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
