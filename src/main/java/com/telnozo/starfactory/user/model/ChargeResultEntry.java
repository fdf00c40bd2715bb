package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of set-pre-ordercoin / set-ordercoin: code 200 and the order, with the WeChat prepay
 * fields when paying by WeChat.
 */
public class ChargeResultEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Data data;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /** order number */
        public String no;
        public Weixin weixin;
    }

    public static class Weixin implements Serializable {

        private static final long serialVersionUID = 1L;

        public String appid;
        public String mch_id;
        public String prepay_id;
        public String nonce_str;
        public String timeStamp;
        public String wpackage;
        public String sign;
    }
}
