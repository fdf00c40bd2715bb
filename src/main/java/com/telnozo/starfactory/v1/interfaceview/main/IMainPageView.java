package com.telnozo.starfactory.v1.interfaceview.main;

import android.content.Context;

/**
 * The home screen as its presenter sees it.
 */
public interface IMainPageView {

    /** Tells the user that another back press leaves the app. */
    void showExitToast();

    Context getContext();
}
