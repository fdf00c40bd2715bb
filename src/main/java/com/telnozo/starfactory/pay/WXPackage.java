package com.telnozo.starfactory.pay;

import java.io.Serializable;

/**
 * One payment: the Alipay order (amount, notify URL, trade number, product) or the WeChat
 * prepay fields signed by the server.
 */
public class WXPackage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String amount;
    public String notifyurl;
    public String tradeno;
    public String productname;
    public String productdescription;

    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String p_package;
    public String sign;
}
