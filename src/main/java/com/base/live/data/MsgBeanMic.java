/*
 * Mic-link message between an inviter and an invitee, with a stream url, timestamp, portrait flag
 * and image. It is Serializable, so it can be put into an Intent or Bundle as is.
 */
package com.base.live.data;

import java.io.Serializable;

/**
 * 连麦消息
 */
public class MsgBeanMic implements Serializable {
    private static final long serialVersionUID = 1L;

    public long invitorId;//邀请人
    public String invitorNickname;
    public long beinvitorId;//被邀请人
    public String beinvitorNickname;
    public String url;//推流或播放地址
    public long timestamp;
    public boolean portrait;//是否竖屏
    public String image;
}
