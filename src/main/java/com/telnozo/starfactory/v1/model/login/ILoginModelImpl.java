package com.telnozo.starfactory.v1.model.login;

import android.text.TextUtils;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.model.UserModel;

import java.util.HashMap;

/**
 * Sign-in data: checks the input and sends the sign-in request (POST bcs/user/login).
 */
public class ILoginModelImpl {

    public enum ValidErrorType {
        USERNAME_IS_NILL, PASDWORD_IS_NULL, USERNAME_IS_ERROR
    }

    /** Gets the server's answer, or null when the request failed. */
    public interface OnLoginListener {
        void onLoginResult(UserModel userModel);
    }

    /** null when a phone number (11 digits from 1) and a password are given. */
    public ValidErrorType validParams(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            return ValidErrorType.USERNAME_IS_NILL;
        }
        if (TextUtils.isEmpty(password)) {
            return ValidErrorType.PASDWORD_IS_NULL;
        }
        if (!com.telnozo.starfactory.utils.TextUtils.verfyPhone(phone)) {
            return ValidErrorType.USERNAME_IS_ERROR;
        }
        return null;
    }

    /**
     * @param type 2 phone, 4 QQ, 5 WeChat, 6 Sina
     * @param id   the phone, or the platform's user id
     */
    public void login(String type, String id, String password, String sex, String photo, String nickname,
            final OnLoginListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("id", id);
        params.put("password", password == null ? "" : password);
        if (sex != null) {
            params.put("sex", sex);
        }
        if (photo != null) {
            params.put("photo", photo);
        }
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        VolleyRequest.newPostRequest(AppApplication.appContext, Urls.HOST_BCS + "bcs/user/login",
                new VolleyRequest.IVolleyResListener<UserModel>() {
                    @Override
                    public void onSuccess(UserModel userModel) {
                        listener.onLoginResult(userModel);
                    }

                    @Override
                    public void onError() {
                        listener.onLoginResult(null);
                    }
                }, params, UserModel.class);
    }
}
