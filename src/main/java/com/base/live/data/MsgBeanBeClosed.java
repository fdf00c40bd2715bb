/*
 * Notice that a live show was closed, with the anchor id and a description.
 */
package com.base.live.data;

/**
 * 直播被关闭消息
 */
public class MsgBeanBeClosed {
    public long anchorId;
    public String description;
}
