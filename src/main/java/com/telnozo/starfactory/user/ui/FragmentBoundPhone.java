/*
 * Runs a screen for binding a phone number to the current user. Text watchers on the phone and
 * code fields enable or disable the two buttons. The code button checks the number, sends an
 * SMS-code request and starts a 60-second countdown that keeps the button disabled and shows the
 * seconds left on it. A failed code request ends the countdown early so the user can retry. The
 * bind button sends the user id, phone and code. On success it writes the phone into the cached
 * user info and finishes the activity, first jumping to the main screen when the fragment was
 * created with the login flag.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest.IVolleyResListener;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.common.toast.DMG;
import com.telnozo.starfactory.view.ProgressHUD;

public class FragmentBoundPhone extends FragmentBase implements OnClickListener{

    private EditText et_bound_telephone,et_bound_verify;
    private Button bt_bound_verify,btn_bound;
    private ProgressHUD progressHUD;
    /**
     * Set only through newInstance and kept in a plain field, not in the fragment arguments; it
     * decides whether a successful bind also calls JumpMethod.jumpToMain.
     */
    private boolean ISLogin;
    /**
     * Created in initViews and shared by getVerification, downTimerFinish, boundPhoneTask and
     * onDestroy, so those paths assume onCreateView has already run.
     */
    private PhoneNumberDownTimer phoneNumberDownTimer;
    /**
     * Root view, inflated once and reused each time onCreateView is called again for this
     * instance.
     */
    private View v;

    public static FragmentBoundPhone newInstance(boolean ISLogin){
        FragmentBoundPhone mFragmentBoundPhone = new FragmentBoundPhone();
        mFragmentBoundPhone.ISLogin = ISLogin;
        return mFragmentBoundPhone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A running CountDownTimer keeps posting ticks after the fragment is gone, so it is
        // cancelled here before the base class tears down.
        if (phoneNumberDownTimer != null) {
            phoneNumberDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initViews run only on the first call, so listeners and the timer are not
        // created twice.
        if(v==null){
            v = inflater.inflate(R.layout.layout_bound_phone, container, false);
            initViews(v);
        }
        // A view can have only one parent, and adding a view that already has one throws
        // IllegalStateException, so the cached view is detached from its old container first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if(parent != null){
            parent.removeView(v);
        }
        return v;
    }

    private void initViews(View v) {
        et_bound_telephone = (EditText) v.findViewById(R.id.et_bound_telephone);
        et_bound_telephone.addTextChangedListener(phone_watcher);
        et_bound_verify = (EditText) v.findViewById(R.id.et_bound_verify);
        et_bound_verify.addTextChangedListener(code_watcher);
        bt_bound_verify = (Button) v.findViewById(R.id.bt_bound_verify);
        bt_bound_verify.setOnClickListener(this);
        btn_bound = (Button) v.findViewById(R.id.btn_bound);
        btn_bound.setOnClickListener(this);
        // Counts down 60000 ms with a tick every 1000 ms, which gives about sixty label updates
        // before onFinish.
        phoneNumberDownTimer = new PhoneNumberDownTimer(60000, 1000);
    }

    /**
     * Tracks the phone field: non-empty text may enable the bind and code buttons, and empty text
     * disables both.
     */
    private TextWatcher phone_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s!=null && s.length()>0){
                btnChange();
                String verify = bt_bound_verify.getText().toString();
                // The code button is re-enabled only when its label is one of two fixed resource
                // strings. While the countdown runs, the label holds the seconds text, so typing
                // then does not re-enable it early. The second string is the one downTimerFinish
                // restores.
                if(verify.equals(getString(R.string.st_hmm_text11))
                        || verify.equals(getString(R.string.st_hmm_text28))){
                    bt_bound_verify.setEnabled(true);
                }
            }else{
                bt_bound_verify.setEnabled(false);
                btn_bound.setEnabled(false);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Tracks the code field: non-empty text may enable the bind button and empty text disables it.
     * The code button is left as it is.
     */
    private TextWatcher code_watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s!=null && s.length()>0){
                btnChange();
            }else{
                btn_bound.setEnabled(false);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns true only for a non-blank number that passes the project TextUtils.verfyPhone check.
     * Blank input and an invalid number each show their own message and return false.
     */
    private boolean verify(String phoneNumber){
        boolean f = false;
        if("".equals(phoneNumber) || "".equals(phoneNumber.trim())){
            T.showShort(mContext, getString(R.string.st_hmm_text25));
        }else if (!TextUtils.verfyPhone(phoneNumber)) {
            Toast.makeText(mContext, getString(R.string.st_hmm_text26), Toast.LENGTH_SHORT).show();
        }else{
            f = true;
        }
        return f;
    }

    /**
     * Only ever enables the bind button, and only when both fields are non-empty; disabling is
     * left to the watchers when a field becomes empty.
     */
    private void btnChange(){
        String phone = et_bound_telephone.getText().toString();
        String code = et_bound_verify.getText().toString();
        if (!android.text.TextUtils.isEmpty(phone) && !android.text.TextUtils.isEmpty(code)) {
            btn_bound.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and dispatches on the view id.
        switch (v.getId()) {
            case R.id.bt_bound_verify:
                verifyCode();
                break;
            case R.id.btn_bound:
                confirm();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the phone first and then requires a non-blank code before anything is sent; each
     * failing check shows its own message and stops.
     */
    private void confirm(){
        String phone = et_bound_telephone.getText().toString();
        if (verify(phone)) {
            String verCode = et_bound_verify.getText().toString();        
            if ("".equals(verCode) || "".equals(verCode.trim())) {
                T.showShort(mContext, getString(R.string.st_hmm_text30_1));
            }else{
                // The parameters go in this order: user id as a string, phone, code.
                // boundPhoneTask reads them back by index in the same order.
                boundPhoneTask(String.valueOf(UserManager.getInstance().getUserId()),phone,verCode);
            }
        }
    }

    private void verifyCode(){
        // Ignores clicks while the countdown holds the button disabled.
        if(bt_bound_verify.isEnabled()){
            String phone = et_bound_telephone.getText().toString();
            if(verify(phone)){
                getVerification(phone);
            }
        }
    }

    /**
     * The request is sent, then the countdown starts and the button is disabled, so a second tap
     * cannot send another request until downTimerFinish re-enables it.
     */
    private void getVerification(String phoneNumber){
        requestVerifyTask(phoneNumber);
        phoneNumberDownTimer.start();
        bt_bound_verify.setEnabled(false);
    }

    /**
     * Shared end state for the countdown: it is called from onFinish and from every failed code
     * request. Cancelling an already finished timer is harmless. The button is re-enabled and its
     * label reset.
     */
    private void downTimerFinish(){
        phoneNumberDownTimer.cancel();
        bt_bound_verify.setEnabled(true);
        bt_bound_verify.setText(bt_bound_verify.getContext().getString(R.string.st_hmm_text28));
    }

    private void requestVerifyTask(String... params) {
        // Sends the fixed first argument "4" together with the phone number from params[0].
        UserUtilVolley.getSMSVerify("4",params[0],mContext,new IVolleyResListener<BaseResultSZ>(){

            @Override
            public void onSuccess(BaseResultSZ result) {
                // The response may arrive after the user has left, so UI work happens only while
                // the activity exists and is not finishing.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    if (result != null) {
                    	// Only retcode 0 leaves the countdown running. -4 and every other code,
                    	// like a null result or a network error, show a message and end the
                    	// countdown so a new code can be requested at once.
                    	switch(result.retcode){
                    	case 0:
                    		T.showShort(mContext, getString(R.string.st_hmm_text4080));
                    		break;
                    	case -4:
                    		T.showShort(mContext, getString(R.string.st_hmm_text5027));
                    		downTimerFinish();
                    		break;
                    	default:
                    		DMG.showNoamlToast(getString(R.string.st_hmm_text4025));
                    		downTimerFinish();
                    		break;
                    	}
                    }else{
                        T.showShort(mContext, getString(R.string.st_hmm_text4025));
                        downTimerFinish();
                    }
                }
            }

            @Override
            public void onError() {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    T.showShort(mContext, getString(R.string.st_hmm_text4025));
                    downTimerFinish();
                }
            }

        });
    }

    private void boundPhoneTask(final String... params) {
        // The progress dialog is dismissed in both callbacks, but only while the activity is still
        // alive.
        progressHUD = ProgressHUD.show(mContext, "", true, true, null);
        UserUtilVolley.boundPhone(params[0],params[1],params[2],mContext,new IVolleyResListener<BaseResultSZ>(){
            @Override
            public void onSuccess(BaseResultSZ result) {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    if (progressHUD != null)
                        progressHUD.dismiss();

                    if (result != null) {
                        // On retcode 0 the countdown is stopped before the activity is finished,
                        // so no tick reaches a closing screen.
                        if (result.retcode==0) {
                            phoneNumberDownTimer.cancel();
                            T.showLong(mContext, getString(R.string.st_hmm_text5009));
                            UserInfo userInfo = UserManager.getInstance().getUserInfo();
                            if(userInfo!=null){
                            	// params[1] is the phone number passed from confirm. The cached
                            	// user info is updated only when one exists.
                            	userInfo.phone = params[1];
                            	UserManager.getInstance().updateUserInfo(userInfo);
                            }
                            if(ISLogin){
                                JumpMethod.jumpToMain(mContext);
                            }
                            getActivity().finish();
                        }else{
                            // Codes -1 to -4 each map to their own message. Any other non-zero
                            // code, a null result or onError shows one shared message. The
                            // countdown keeps running in all these cases.
                            if (result.retcode == -1) {
                                T.showLong(mContext, mContext.getString(R.string.st_hmm_text4079));
                            } else if (result.retcode == -2) {
                                T.showLong(mContext, mContext.getString(R.string.st_hmm_text34_1));
                            } else if (result.retcode == -3) {
                                T.showLong(mContext,mContext.getString(R.string.st_hmm_text5031));
                            } else if (result.retcode == -4) {
                                T.showLong(mContext, mContext.getString(R.string.st_hmm_text5032));
                            }else{
                                T.showShort(mContext, mContext.getString(R.string.st_hmm_text5028));
                            }
                        }
                    }else{
                        T.showShort(mContext, getString(R.string.st_hmm_text5028));
                    }
                }
            }

            @Override
            public void onError() {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    if (progressHUD != null)
                        progressHUD.dismiss();

                    T.showShort(mContext, getString(R.string.st_hmm_text5028));
                }
            }

        });
    }

    /**
     * Inner, non-static timer that reaches the fragment's button and methods directly, which is
     * why onDestroy cancels it.
     */
    private class PhoneNumberDownTimer extends CountDownTimer {

        public PhoneNumberDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() !=null && !getActivity().isFinishing()) {
                // Seconds shown use integer division, so 42700 ms left displays 42.
                bt_bound_verify.setText(getString(R.string.st_hmm_text29,(millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            // Running out the full 60 seconds ends in the same state as a failed request.
            downTimerFinish();
        }
    }
}
