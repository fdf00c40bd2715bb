/*
 * Like message on SendObj that carries this batch's accumulated like count.
 */
package com.base.live.data;

/**
 * 点赞消息，receiverId为主播id
 */
public class MsgBeanZan extends SendObj {
    private static final long serialVersionUID = 1L;

    public int praiseCount;//本次累计的赞数
}
