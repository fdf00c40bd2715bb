/*
 * One queued outgoing message: a path plus its payload; the constructor leaves sessionId at 0
 * until a caller sets it.
 */
package com.base.live.data;

/**
 * 发送队列中的一条消息
 */
public class SendBean {
    public String path;//消息路径
    public SendObj obj;
    public int sessionId;

    public SendBean(String path, SendObj obj) {
        this.path = path;
        this.obj = obj;
    }
}
