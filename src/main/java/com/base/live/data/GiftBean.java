/*
 * Gift push that only reuses the banner fields of PushShowBean.
 */
package com.base.live.data;

/**
 * 礼物推送
 */
public class GiftBean extends PushShowBean {
    private static final long serialVersionUID = 1L;
}
