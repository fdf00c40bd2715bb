/*
 * Investment push that only reuses the banner fields of PushShowBean.
 */
package com.base.live.data;

/**
 * 投资推送
 */
public class InvestBean extends PushShowBean {
    private static final long serialVersionUID = 1L;
}
