/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp (only the newer
 * com.tencent.mm.opensdk is served by a registry). A reply from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    /** 0 is success */
    public int errCode;
    public String errStr;

    /** One of ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
