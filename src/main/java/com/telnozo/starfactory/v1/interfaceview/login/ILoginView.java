package com.telnozo.starfactory.v1.interfaceview.login;

import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.v1.model.login.ILoginModelImpl;

/**
 * The sign-in screen as the login presenter sees it.
 */
public interface ILoginView {

    /** The server's answer; null when the request failed. */
    void checkLoginResult(UserModel userModel);

    void showProgress();

    void hideProgress();

    void checkLoginParamsError(ILoginModelImpl.ValidErrorType errorType);
}
