package com.telnozo.starfactory.user.ui;

/**
 * 标题右侧按钮接口: the host forwards its right title button to the shown fragment.
 */
public interface RigthButtonClickListener {
    /**
     * The right button was pressed.
     */
    void rightClick();

    /**
     * The fragment should reset the state the right button shows.
     */
    void refreshStatus();
}
