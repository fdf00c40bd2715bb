/*
 * Single callback with no arguments that tells the host to close the user card.
 */
package com.telnozo.starfactory.listener;

/** 场控操作完成后关闭用户卡片 */
public interface OnFieldControlledListener {
    public void onUserCtrlDismiss();
}
