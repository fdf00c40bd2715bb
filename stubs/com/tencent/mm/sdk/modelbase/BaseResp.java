/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp (only the newer
 * com.tencent.mm.opensdk is served by a registry). A reply from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 is success */
    public int errCode;

    /** One of ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
