/*
 * Stand-in for the old WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler (only
 * the newer com.tencent.mm.opensdk is served by a registry).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Receives what handleIntent finds in an intent from WeChat. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
