/*
 * Checks that the signed-in user still controls their current phone number by SMS code before
 * opening profile editing. The number is taken from UserManager's user info and shown in a
 * TextView, not an input, and both the code request and the confirm step read it from there and
 * pass it through verify. The countdown works as on the forgot-password screen: getVerification
 * starts the timer and locks the button, and downTimerFinish releases it on finish or on a failed
 * request. Here a retcode of 200 means success, and failures show the server's retmsg when a
 * result object exists. Success closes this screen and opens ActivityUserModify.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.ProgressHUD;

public class ActivityModifyPhoneVerify extends SwipeBackActivityBase implements View.OnClickListener {

  private EditText et_bound_verify;
  private TextView tv_update_phone;
  private Button bt_bound_verify;
  private ProgressHUD progressHUD;

  private PhoneNumberDownTimer phoneNumberDownTimer; // 读秒

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_bound_update_phone_verify);
    initTitle();
    initViews();
  }

  @Override protected void onDestroy() {
    phoneNumberDownTimer.cancel();
    super.onDestroy();
  }

  private void initTitle() {
    TextView tv_back = (TextView) findViewById(R.id.tv_back);
    // Clears the back button's label, leaving only its click handler to close the screen.
    tv_back.setText("");
    tv_back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    TextView tv_title = (TextView) findViewById(R.id.tv_title);
    tv_title.setText(getString(R.string.st_hmm_text5018));
  }

  private void initViews() {
    tv_update_phone = (TextView) findViewById(R.id.tv_update_phone);
    // Falls back to an empty string when there is no user info; verify then rejects it with the
    // empty-phone message, so no request is sent.
    String phone = "";
    if (UserManager.getInstance().getUserInfo() != null) {
      phone = UserManager.getInstance().getUserInfo().phone;
    }
    tv_update_phone.setText(phone); // 获取本地手机号

    et_bound_verify = (EditText) findViewById(R.id.et_bound_verify); // 验证码
    bt_bound_verify = (Button) findViewById(R.id.bt_bound_verify);
    bt_bound_verify.setOnClickListener(this);
    Button btn_update_nex = (Button) findViewById(R.id.btn_update_nex);
    btn_update_nex.setOnClickListener(this);

    // 60 s total with a tick each second, matching the label update in onTick.
    phoneNumberDownTimer = new PhoneNumberDownTimer(60 * 1000, 1 * 1000);// 设置读秒时间
  }

  /**
   * 验证手机号是否合法
   *
   * @param phone 手机号
   */
  private boolean verify(String phone) {
    if ("".equals(phone) || "".equals(phone.trim())) {
      T.showShort(mContext, getString(R.string.st_hmm_text25));
      return false;
    }
    if (!TextUtils.verfyPhone(phone)) {
      Toast.makeText(mContext, getString(R.string.st_hmm_text26), Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  @Override public void onClick(View v) {
    // There is no default branch, so clicks from any other view fall through and do nothing.
    switch (v.getId()) {
      case R.id.bt_bound_verify: // 获取验证码
        verifyCode();
        break;
      case R.id.btn_update_nex:
        confirm(); // 提交按钮
        break;
    }
  }

  private void confirm() {
    // The number comes from the label filled in initViews, so the user cannot change which phone
    // is verified here.
    final String phone = tv_update_phone.getText().toString();
    if (verify(phone)) {
      final String verCode = et_bound_verify.getText().toString();
      if ("".equals(verCode) || "".equals(verCode.trim())) {
        T.showShort(mContext, getString(R.string.st_hmm_text30_1));
        return;
      }
      verfiyPhone(phone, verCode);
    }
  }

  private void verifyCode() {
    if (!bt_bound_verify.isEnabled()) {
      return;
    }
    final String phone = tv_update_phone.getText().toString();
    // 判断合法等操作
    if (verify(phone)) {
      getVerification(phone);
    }
  }

  /**
   * 获取短信验证码
   *
   * @param phone 手机号
   */
  private void getVerification(String phone) {
    requestVerifyTask(phone);
    phoneNumberDownTimer.start();
    bt_bound_verify.setEnabled(false);
  }

  /**
   * 倒计时结束后还原按钮的点击性
   */
  private void downTimerFinish() {
    phoneNumberDownTimer.cancel();
    bt_bound_verify.setEnabled(true);
    bt_bound_verify.setText(getString(R.string.st_hmm_text28));
  }

  /**
   * 获取验证码
   *
   * @param params 手机号
   */
  private void requestVerifyTask(String... params) {
    // Sends the current user id with the phone; only retcode 200 keeps the countdown going, and
    // anything else restores the button.
    UserUtilVolley.getVerifyCode(UserManager.getInstance().getUserId(), params[0], mContext, new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
      @Override public void onSuccess(BaseResultSZ result) {
        if (isFinishing()) {
          return;
        }
        if (result != null && result.retcode == 200) {
          T.showShort(mContext, getString(R.string.st_hmm_text4080));
        } else {
          String errMsg = getString(R.string.st_hmm_text4025);
          // Shows the server's message when a response object arrived, and the local fallback text
          // only when the result is null.
          T.showShort(mContext, result != null ? result.retmsg : errMsg);
          downTimerFinish();
        }
      }

      @Override public void onError() {
        if (isFinishing()) {
          return;
        }
        T.showShort(mContext, getString(R.string.st_hmm_text4025));
        downTimerFinish();
      }
    });
  }

  /**
   * 验证短信验证码
   *
   * @param params 手机号,验证码
   */
  private void verfiyPhone(String... params) {
    // The spinner covers the check request and is dismissed in both callbacks unless the activity
    // is finishing.
    progressHUD = ProgressHUD.show(this, "", true, true, null);
    UserUtilVolley.verfiyPhone(UserManager.getInstance().getUserId(), params[0], params[1], mContext,
        new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
          @Override public void onSuccess(BaseResultSZ result) {
            if (isFinishing()) {
              return;
            }
            if (progressHUD != null) {
              progressHUD.dismiss();
            }
            if (result != null && result.retcode == 200) {
              // Cancelling first stops ticks from touching the button; finish() only marks the
              // activity to close, so the lines that launch the next screen still run.
              phoneNumberDownTimer.cancel();
              finish();
              Intent intent = new Intent(mContext, ActivityUserModify.class); // 进入修改资料
              intent.putExtra("param_type", 6);
              // Passes the user info object itself as an extra, so its class must be serialisable
              // into an Intent.
              intent.putExtra("param_user", UserManager.getInstance().getUserInfo());
              enterActivityWithoutFinish(intent);
            } else {
              String errMsg = getString(R.string.st_hmm_text5030);
              T.showShort(mContext, result != null ? result.retmsg : errMsg);
            }
          }

          @Override public void onError() {
            if (isFinishing()) {
              return;
            }
            if (progressHUD != null) {
              progressHUD.dismiss();
            }
            T.showShort(mContext, getString(R.string.st_hmm_text5030));
          }
        });
  }

  /**
   * Inner, non-static countdown that drives bt_bound_verify's label and hands the final reset to
   * downTimerFinish.
   */
  private class PhoneNumberDownTimer extends CountDownTimer {

    public PhoneNumberDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override public void onTick(long millisUntilFinished) {
      if (isFinishing()) {
        return;
      }
      // Whole seconds left, e.g. 9 800 ms shows 9, because the division is on long values.
      bt_bound_verify.setText(getString(R.string.st_hmm_text29, (millisUntilFinished / 1000)));
    }

    @Override public void onFinish() {
      downTimerFinish();
    }
  }
}
