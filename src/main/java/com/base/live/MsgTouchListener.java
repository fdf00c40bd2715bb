/*
 * Receives the chat list's single-tap and left-swipe gestures.
 */
package com.base.live;

/**
 * 聊天列表的手势：单击与向左滑动
 */
public interface MsgTouchListener {
    void touch();

    void leftFling();
}
