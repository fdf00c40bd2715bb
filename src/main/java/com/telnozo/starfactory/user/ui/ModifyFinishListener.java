package com.telnozo.starfactory.user.ui;

/**
 * 修改完成操作接口: a modify fragment calls it once its change is saved, and the host closes.
 */
public interface ModifyFinishListener {
    void modifyFinish();
}
