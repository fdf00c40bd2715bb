/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelpay.PayResp (only the newer
 * com.tencent.mm.opensdk is served by a registry). The reply to a payment request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
