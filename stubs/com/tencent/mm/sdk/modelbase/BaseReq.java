/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelbase.BaseReq (only the newer
 * com.tencent.mm.opensdk is served by a registry). A request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** One of ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
