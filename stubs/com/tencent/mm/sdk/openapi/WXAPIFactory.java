/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (only the newer
 * com.tencent.mm.opensdk is served by a registry). Written from this app's callers.
 *
 * WeChat is not installed here: isWXAppInstalled() is false, registerApp() and sendReq() fail,
 * so no sign-in or payment ever starts and nothing is paid. handleIntent() reads a reply from
 * the extras named below (the only way a reply can reach the app's callback screens), builds a
 * SendAuth.Resp or PayResp from them and passes it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** int: ConstantsAPI.COMMAND_* of the reply */
    public static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    /** int: BaseResp.errCode */
    public static final String EXTRA_ERR_CODE = "wxapi_err_code";
    /** String: BaseResp.errStr */
    public static final String EXTRA_ERR_STR = "wxapi_err_str";
    /** String: SendAuth.Resp.code */
    public static final String EXTRA_AUTH_CODE = "wxapi_auth_code";
    /** String: SendAuth.Resp.state */
    public static final String EXTRA_AUTH_STATE = "wxapi_auth_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi();
    }

    private static final class NoWeChatApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_UNKNOWN)) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                case ConstantsAPI.COMMAND_SENDAUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                    resp = auth;
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
