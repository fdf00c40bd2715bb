/*
 * Callbacks at the start and end of a popup's show and dismiss.
 */
package com.base.live;

/**
 * 弹出框显示与关闭的回调，参数是弹出框自己
 */
public interface ShowDismissListener {
    void showStart(Object tag);

    void showEnd(Object tag);

    void dismissStart(Object tag);

    void dismissEnd(Object tag);
}
