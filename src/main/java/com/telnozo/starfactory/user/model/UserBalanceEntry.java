package com.telnozo.starfactory.user.model;

import java.io.Serializable;

/**
 * Reply of get-reguser-info: the balances of one user.
 */
public class UserBalanceEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public Entry data;

    public static class Entry implements Serializable {

        private static final long serialVersionUID = 1L;

        /** money balance */
        public String reg_balance;
        /** star coins, spent on gifts */
        public String reg_coin;
        /** coins earned from gifts, exchangeable */
        public String reg_giftcoin;
    }
}
