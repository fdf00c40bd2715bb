/*
 * Pairs a gift count threshold with a per-number delay in milliseconds. It only holds data.
 */
package com.base.live.data;

/**
 * 礼物数字增长速度配置（初始化参数everysendtime）：送出count个以上时每个数字用speed毫秒
 */
public class GiftEverySendTimeBean {
    public int count;
    public long speed;
}
