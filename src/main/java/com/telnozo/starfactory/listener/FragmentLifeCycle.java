/*
 * Lifecycle hooks that a host screen forwards to a component, one method per lifecycle stage.
 */
package com.telnozo.starfactory.listener;

/** 跟随所在界面生命周期的组件 */
public interface FragmentLifeCycle {
    public void onresume();

    public void onstart();

    public void onrestart();

    public void onpause();

    public void onstop();

    public void ondestory();
}
