/*
 * One gift event: the sender, the gift's id, name and image, the count, and limit, speed, value
 * and animation type numbers.
 */
package com.base.live.data;

/**
 * 礼物消息
 */
public class MsgBeanGift {
    public long userId;
    public String nickname;
    public int giftId;
    public int count;
    public String giftName;
    public String giftImage;
    public int limit;
    public int speed;
    public int giftValue;
    public int animType;
}
