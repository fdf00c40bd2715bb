/*
 * Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (the SDK is not served by any
 * registry). Written from this app's callers. The Alipay app is not on this device, so no order
 * is ever paid: pay() answers in Alipay's result format with status 4001 when the order string
 * lacks an order number or amount, and 4000 (payment failed) otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String STATUS_FAILED = "4000";
    public static final String STATUS_BAD_PARAMS = "4001";

    public PayTask(Activity activity) {
    }

    /** Blocking call, run off the main thread by the caller. */
    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("total_fee=")) {
            return result(STATUS_BAD_PARAMS, "order parameters missing");
        }
        return result(STATUS_FAILED, "Alipay is not installed");
    }

    private static String result(String status, String memo) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
