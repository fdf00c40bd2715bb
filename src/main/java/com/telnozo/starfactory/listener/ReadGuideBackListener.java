package com.telnozo.starfactory.listener;

/** 阅读引导的回调 */
public interface ReadGuideBackListener {
    /** 显示背景 */
    public void showReadPopWindow();
    /** 隐藏背景*/
    public void readGuideBack();
}
