/*
 * Hosts the app's main screen. onCreate inflates a container, adds a MainView to it, creates a
 * MainPagePresenter and hands that presenter the launching intent. Back presses, resume, destroy
 * and each new intent are forwarded to the presenter, and resume and destroy also go to the
 * MainView. The presenter calls back through IMainPageView for the exit toast and the context.
 */
package com.telnozo.starfactory.v1.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.utils.StartUtils;
import com.telnozo.starfactory.v1.activity.base.StarBaseView;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.v1.interfaceview.main.IMainPageView;
import com.telnozo.starfactory.v1.presenter.main.MainPagePresenter;

import net.dortatra.sz.swlive.Core;

public class ActivityMain extends ActivityBase implements IMainPageView {


    /** 底部菜单View */
    private StarBaseView homeView;

    private MainPagePresenter mainPagePresenter;

    public ActivityMain() {
        // mContext is set here so that initViews can pass it to StartUtils.createView.
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation, the whole fragment back stack is emptied (a null name with
        // POP_BACK_STACK_INCLUSIVE) before the layout is set.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(
                    null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setContentView(R.layout.layout_main_container);

        initViews();
        mainPagePresenter = new MainPagePresenter(this);
        // This must come after the presenter is created, because processExtraData calls into
        // mainPagePresenter.
        processExtraData();
        Core.init();
    }

    private void initViews() {
        homeView = StartUtils.createView(mContext,MainView.class);
        ((ViewGroup) findViewById(R.id.fl_container)).addView(homeView, -1,
                -1);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        mainPagePresenter.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainPagePresenter.onResume();
        homeView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPagePresenter.onDestroy();
        homeView.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in processExtraData return this new intent rather than the one
        // that first started the activity.
        setIntent(intent);
        processExtraData();

    }

    private void processExtraData() {

        Intent intent = getIntent();

        if (intent != null) {
            mainPagePresenter.onNewIntent(intent);
        }
    }


    @Override
    public void showExitToast() {
        DMG.showToast(getString(R.string.st_back_notice), Toast.LENGTH_SHORT);
    }

    @Override
    public Context getContext() {
        return this;
    }

}
