package com.telnozo.starfactory.user.ui;

/**
 * 保存修改接口: the host's save button calls it on the shown modify fragment.
 */
public interface ModifyInfoListener {
    void savaUserInfo();
}
