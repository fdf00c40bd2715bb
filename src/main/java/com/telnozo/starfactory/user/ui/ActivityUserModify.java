/*
 * Edits one user profile field per launch. The int extra param_type picks which fragment goes into
 * fl_container, and param_user carries the UserInfo it edits. For most fields the title bar gains
 * a right-side save button that calls the ModifyInfoListener taken from the chosen fragment. A
 * fragment given this activity as its ModifyFinishListener reports completion through
 * modifyFinish, which closes the activity. The bound-phone case also covers a first bind right
 * after login: leaving through the back button or the back key clears the stored login, while the
 * right button goes on to the main screen.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;

/**
 * 修改用户的Activity
 *
 */
public class ActivityUserModify extends SwipeBackActivityBase implements ModifyFinishListener {
    public static final String TAG = ActivityUserModify.class.getSimpleName();

    /**
     * Intent extra keys, followed by the codes accepted for param_type. An absent type reads as 0,
     * which opens the header screen.
     */
    public static final String PARAP_TYPE = "param_type";
    public static final String PARAP_USER = "param_user";
    public static final int PARAP_HEADER = 0;
    public static final int PARAP_NICKNAME = 1;
    public static final int PARAP_SIGN = 2;
    public static final int PARAP_SEX = 3;
    public static final int PARAP_AGE = 4;
    public static final int PARAP_ADDR = 5;
    public static final int PARAP_PHONE = 6;
    public static final int PARAP_DESCRIPTION = 7;
    public static final int PARAP_PWD = 8;
    public static final int BOUND_PHONE = 9;

    /**
     * Set from the intent in onCreate, then read again by the click listener and by back to switch
     * on bound-phone behaviour.
     */
    public int modifyType = 0;

    private TextView tv_title;
    private TextView tv_back;

    /**
     * Save hook taken from the current fragment. It stays null for the header, address, phone and
     * bound-phone screens, so the right button saves nothing there.
     */
    private ModifyInfoListener modifyInfoListener;

    private UserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_modify);
        // Must run before the switch, because every case writes to tv_title, and some to tv_back,
        // and this call is what looks those views up.
        initTitle();
        userInfo = (UserInfo) getIntent().getSerializableExtra(PARAP_USER);

        modifyType = getIntent().getIntExtra(PARAP_TYPE, 0);
        switch (modifyType) {
            case PARAP_HEADER:{
                // Header and address set only the title text rather than calling
                // initTitle(String), so no save button appears. The address fragment is still
                // given the finish listener.
                tv_title.setText(getString(R.string.st_hmm_text3014));
                FragmentBase headerFrag = FragmentModifyHeader.newInstance(userInfo);
                navigateTo(headerFrag);
                break;
            }
            case PARAP_NICKNAME: {
                initTitle( getString(R.string.st_hmm_text4000));
                FragmentModifyNickName headerFrag = FragmentModifyNickName.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_SIGN: {
                initTitle( getString(R.string.st_hmm_text3003));
                FragmentModifySign headerFrag = FragmentModifySign.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_SEX: {
                initTitle( getString(R.string.st_hmm_text3004));
                FragmentModifySex headerFrag = FragmentModifySex.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_AGE: {
                initTitle( getString(R.string.st_hmm_text4009));
                FragmentModifyAge headerFrag = FragmentModifyAge.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_ADDR: {
                tv_title.setText(getString(R.string.st_hmm_text4014));
                FragmentModifyAddress headerFrag = FragmentModifyAddress.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                navigateTo(headerFrag);
                break;
            }
            case PARAP_PHONE: {
                tv_title.setText(getString(R.string.st_hmm_text5029));
                // Blanks the back label; its click handler still runs back and finishes.
                tv_back.setText("");
                FragmentModifyPhone headerFrag = FragmentModifyPhone.newInstance();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_DESCRIPTION: {
                initTitle(getString(R.string.st_hmm_text4012));
                FragmentModifyDescription headerFrag = FragmentModifyDescription.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case PARAP_PWD: {
                initTitle(getString(R.string.st_hmm_text4054));
                FragmentModifyPwd headerFrag = FragmentModifyPwd.newInstance(userInfo);
                headerFrag.setModifyFinishListener(this);
                modifyInfoListener = headerFrag.getModifyInfoListener();
                navigateTo(headerFrag);
                break;
            }
            case BOUND_PHONE:
                initBoundPhoneTitle();
                // Defaults to false. It is read again by initBoundPhoneTitle and back, so all
                // three agree on whether the screen follows a login.
                boolean ISLogin = getIntent().getBooleanExtra("ISLogin", false);
                FragmentBoundPhone headerFrag = FragmentBoundPhone.newInstance(ISLogin);
                navigateTo(headerFrag);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化第一次绑定手机的title
     */
    private void initBoundPhoneTitle(){
        // After login, an init-params value of exactly "1" for boundphone keeps the back button
        // visible. Any other value, including an absent one, hides back and shows a right-hand
        // button that leads to the main screen. Without login only the back label is blanked.
        boolean ISLogin = getIntent().getBooleanExtra("ISLogin", false);
        tv_title.setText(getString(R.string.st_hmm_text5013));
        if(ISLogin){
            String boundPhone = InitParam.getInstance().loadInitParamsValue("boundphone");
            if(!TextUtils.isEmpty(boundPhone) && "1".equals(boundPhone)) {
                tv_back.setVisibility(View.VISIBLE);
            }else{
                tv_back.setVisibility(View.GONE);
                TextView tv_right_item1 = (TextView) findViewById(R.id.tv_right_item1);
                tv_right_item1.setVisibility(View.VISIBLE);
                tv_right_item1.setText(getString(R.string.st_hmm_text5023));
                tv_right_item1.setTextColor(getResources().getColor(R.color.btn_pink_bg));
                tv_right_item1.setOnClickListener(click_listener);
            }
        }else {
            tv_back.setText("");
        }
    }

    /**
     * Only looks up the title views and hooks back to click_listener. The String overload relies
     * on tv_title being set, so this one must be called first.
     */
    private void initTitle() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(click_listener);

        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void initTitle(String title) {
        tv_title.setText(title);
        TextView tv_right_item1 = (TextView) findViewById(R.id.tv_right_item1);
        tv_right_item1.setVisibility(View.VISIBLE);
        // Shows the right-hand button with the st_hmm_text4001 label; its click goes to
        // click_listener, which calls modifyInfoListener.
        tv_right_item1.setText(getString(R.string.st_hmm_text4001));
        tv_right_item1.setTextColor(getResources().getColor(R.color.btn_pink_bg));
        tv_right_item1.setOnClickListener(click_listener);
    }

    private View.OnClickListener click_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both title buttons share this listener, so it dispatches on the view id.
            switch (v.getId()) {
                case R.id.tv_back:
                    // Clears login data in the bound-phone-after-login case before the activity
                    // closes.
                    back();
                    ActivityUserModify.this.finish();
                    break;

                case R.id.tv_right_item1:

                    if (modifyInfoListener != null) {
                        modifyInfoListener.savaUserInfo();
                    }

                    // In bound-phone mode modifyInfoListener is null, so the button only opens the
                    // main screen and finishes this activity.
                    if(modifyType == BOUND_PHONE) { // 是绑定手机，被弹窗则调转到主页
                        enterMain();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 返回时，若为登录后绑定手机，则清除本地登录数据
     */
    private void back(){
        if(modifyType == BOUND_PHONE){
            boolean ISLogin = getIntent().getBooleanExtra("ISLogin", false);
            if(ISLogin){
                //如果是登录，则需要清楚本地数据
                UserManager.getInstance().deleteUserInfo();
                UserManager.getInstance().updateLoginParams(null);
            }
        }
    }

    /**
     * The hardware back key runs the same cleanup as the back button; returning super's result
     * keeps the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进入主页
     */
    private void enterMain(){
        JumpMethod.jumpToMain(this);
        finish();
    }

    /**
     * Same swap as in the other activities: replaces the fragment in fl_container without a
     * back-stack entry, allowing state loss.
     */
    public void navigateTo(Fragment newFragment) {

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fl_container, newFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void modifyFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
