/*
 * Callback taking the RoomBean of the user to send a private message to.
 */
package com.telnozo.starfactory.listener;

import com.base.live.data.RoomBean;

/** 从用户卡片打开私信 */
public interface UserCtrlFromPrivaterLetter {
    public void showPrivateLetter(RoomBean roomBean);
}
