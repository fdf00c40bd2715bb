package com.telnozo.starfactory.notice;

import java.io.Serializable;

/**
 * 我的未读消息数: code 200 is success, data holds the unread count as text ("0" when none).
 */
public class NoticeMyUnReadCount implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String data;
}
