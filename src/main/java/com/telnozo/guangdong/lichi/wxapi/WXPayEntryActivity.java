/*
 * Receives WeChat's result intent and lets IWXAPI.handleIntent route it to onResp, which turns a
 * payment response into an EventBus event.
 */
package com.telnozo.guangdong.lichi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnozo.starfactory.action.EventAction;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat opens this screen with the answer to a payment: errCode 0 posts pay_wx_success, any
 * other pay_wx_error. The screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is made without an app id; here it is used only to parse the incoming intent.
        api = WXAPIFactory.createWXAPI(this, null, false);
        api.handleIntent(getIntent(), this);
        // The screen has nothing to show, so it finishes as soon as the intent has been handled.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent before that intent is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored; only a pay response posts an event, and that event
        // carries no Intent.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new EventAction(null, resp.errCode == 0 ? "pay_wx_success" : "pay_wx_error"));
        }
    }
}
