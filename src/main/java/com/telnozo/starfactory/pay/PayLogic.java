/*
 * Starts a payment for one WXPackage through the Alipay or WeChat SDK and reports the outcome on
 * the default EventBus as an EventAction with a null first argument. callAlipay builds a quoted
 * key="value" order string from the package's order fields and runs the blocking PayTask on a new
 * thread. It posts success only when the reply holds the paid status. callWXPay copies the
 * server-signed prepay fields into a PayReq and posts an error itself only when the request cannot
 * be sent.
 */
package com.telnozo.starfactory.pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.telnozo.starfactory.action.EventAction;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Hands a payment to Alipay or WeChat. Alipay's answer posts pay_alipay_success or
 * pay_alipay_error; WeChat answers through WXPayEntryActivity (pay_wx_success or pay_wx_error).
 */
public class PayLogic {

    private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";
    /** Alipay's code for a paid order. */
    private static final String ALIPAY_PAID = "9000";

    private final Context context;

    public PayLogic(Context context) {
        this.context = context;
    }

    public void callAlipay(WXPackage pkg) {
        final String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\""
                + "&seller_id=\"" + ALIPAY_SELLER + "\""
                + "&out_trade_no=\"" + pkg.tradeno + "\""
                + "&subject=\"" + pkg.productname + "\""
                + "&body=\"" + pkg.productdescription + "\""
                + "&total_fee=\"" + pkg.amount + "\""
                + "&notify_url=\"" + pkg.notifyurl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
        // PayTask.pay blocks until the Alipay screen returns, so it runs on its own thread, and
        // the event is posted from that thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask((Activity) context).pay(orderInfo, true);
                // A null reply, or any status other than the paid one, posts the error event.
                boolean paid = result != null && result.contains("resultStatus={" + ALIPAY_PAID + "}");
                EventBus.getDefault().post(new EventAction(null, paid ? "pay_alipay_success" : "pay_alipay_error"));
            }
        }).start();
    }

    public void callWXPay(WXPackage pkg) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, pkg.appid, false);
        api.registerApp(pkg.appid);
        PayReq req = new PayReq();
        req.appId = pkg.appid;
        req.partnerId = pkg.partnerid;
        req.prepayId = pkg.prepayid;
        req.nonceStr = pkg.noncestr;
        req.timeStamp = pkg.timestamp;
        req.packageValue = pkg.p_package;
        req.sign = pkg.sign;
        // A true result only means the request was handed to WeChat; the payment outcome arrives
        // later through a separate callback.
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new EventAction(null, "pay_wx_error"));
        }
    }
}
