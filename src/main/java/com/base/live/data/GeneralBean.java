/*
 * Plain holder of a user id, a nickname and a room id, with no behaviour.
 */
package com.base.live.data;

/**
 * 通用的用户/房间消息：主播离开、回来，踢出房间
 */
public class GeneralBean {
    public long userId;
    public String nickname;
    public long roomId;
}
