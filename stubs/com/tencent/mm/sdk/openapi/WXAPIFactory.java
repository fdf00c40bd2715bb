/*
 * Stand-in for the old WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (only the newer
 * com.tencent.mm.opensdk is served by a registry). Written from this app's callers.
 *
 * WeChat is not installed here: isWXAppInstalled() is false, registerApp() and sendReq() fail,
 * so no sign-in or payment ever starts and nothing is paid. No reply from WeChat can come either:
 * handleIntent() finds none in any intent, whatever it holds, so it pays nothing and signs nobody in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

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
            return false;
        }
    }
}
