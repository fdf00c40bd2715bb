/*
 * Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI (only the newer
 * com.tencent.mm.opensdk is served by a registry). Written from this app's callers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** false when the request could not be handed to WeChat */
    boolean sendReq(BaseReq req);

    /** true when the intent carried a WeChat reply, which then went to the handler */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
