package com.telnozo.starfactory.v1.presenter.login;

import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.v1.interfaceview.login.ILoginView;
import com.telnozo.starfactory.v1.model.login.ILoginModelImpl;

import java.util.Map;

/**
 * Sign-in by phone and password, or with a WeChat, QQ or Sina account. The answer reaches the
 * view on the main thread; a successful sign-in keeps its parameters so the room socket can sign
 * in again.
 */
public class LoginPresenterImpl {

    private static final String TYPE_PHONE = "2";
    private static final String TYPE_QQ = "4";
    private static final String TYPE_WEIXIN = "5";
    private static final String TYPE_WEIBO = "6";

    private final ILoginView loginView;
    private final ILoginModelImpl loginModel = new ILoginModelImpl();

    public LoginPresenterImpl(ILoginView loginView) {
        this.loginView = loginView;
    }

    public void loginNomal(String phone, String password) {
        ILoginModelImpl.ValidErrorType error = loginModel.validParams(phone, password);
        if (error != null) {
            loginView.checkLoginParamsError(error);
            return;
        }
        loginView.showProgress();
        login(TYPE_PHONE, phone, password, null, null, null);
    }

    /** Map from the WeChat user info: openid, nickname, sex (男/女), headimgurl. */
    public void loginFromWeixin(Map<String, String> data) {
        login(TYPE_WEIXIN, data.get("openid"), "", sexOf(data.get("sex")), data.get("headimgurl"),
                data.get("nickname"));
    }

    /** Map from the Sina account: uid, screen_name, gender, profile_image_url. */
    public void loginFromWeibo(Map<String, String> data) {
        login(TYPE_WEIBO, data.get("uid"), "", sexOf(data.get("gender")), data.get("profile_image_url"),
                data.get("screen_name"));
    }

    /** Map from the QQ account: openid, screen_name, gender, profile_image_url. */
    public void loginFromQQ(Map<String, String> data) {
        login(TYPE_QQ, data.get("openid"), "", sexOf(data.get("gender")), data.get("profile_image_url"),
                data.get("screen_name"));
    }

    private void login(final String type, final String id, final String password, final String sex,
            final String photo, final String nickname) {
        loginModel.login(type, id, password, sex, photo, nickname, new ILoginModelImpl.OnLoginListener() {
            @Override
            public void onLoginResult(UserModel userModel) {
                loginView.hideProgress();
                if (userModel != null && userModel.retcode == 0 && userModel.result != null) {
                    UserRequestModel request = new UserRequestModel();
                    request.loginType = type;
                    request.id = id;
                    request.password = password;
                    request.sex = sex;
                    request.photo = photo;
                    request.nickname = nickname;
                    UserManager.getInstance().updateLoginParams(request);
                }
                loginView.checkLoginResult(userModel);
            }
        });
    }

    /** 1 man, 2 woman, as UserInfo.sex. */
    private static String sexOf(String gender) {
        if (gender == null) {
            return "";
        }
        return ("男".equals(gender) || "m".equalsIgnoreCase(gender) || "1".equals(gender)) ? "1" : "2";
    }
}
