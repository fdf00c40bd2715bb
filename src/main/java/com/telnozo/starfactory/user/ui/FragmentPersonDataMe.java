/*
 * Shows one user's profile and lets the user open an editor for several of its fields. Every
 * onResume requests the profile by userID through UserUtilVolley, keeps the returned UserInfo in
 * userResult, fills the views in initData and passes the same object to UserManager. onClick turns
 * a tapped row into a type code, and enterModify starts ActivityUserModify with that code and
 * userResult. A bad response, or an error before any profile has loaded, shows a network-error
 * toast and closes the host activity. LoadUserInfoTask does the same load on an AsyncTask thread
 * and shows a progress HUD while it runs.
 */
package com.telnozo.starfactory.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.view.CircleImageView;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The lint suppression covers the two-argument constructor; when the system re-creates a fragment
 * it uses the no-argument constructor, so userID and context stay null in that case.
 */
@SuppressLint("ValidFragment")
public class FragmentPersonDataMe extends FragmentBase implements
        View.OnClickListener {

    private CircleImageView iv_userprofile;
    //用户id
    private TextView tv_userid_data;
    //用户昵称
    private TextView tv_usernickname_data;
    //用户签名
    private TextView tv_signatu_data1;
    //用户性别
    private TextView tv_sex_data;
    //用户年纪
    private TextView tv_userage_data;
    //用户地址
    private TextView tv_useraddress_data;
    //用户手机号码
    private TextView tv_userphonenumber_data;
    //用户自我介绍
    private TextView tv_userintroduction;
    //用户等级
    private TextView tv_userlevel_data;
    //星级
    private TextView tv_userlevelstar;
    //荣誉
    private TextView tv_userhonorable_data;
    //积分
    private TextView tv_tv_userintegral_data;
    //头像修改
    private RelativeLayout rv_userprofile;
    //昵称修改
    private RelativeLayout rv_usernickname;
    //签名修改
    private RelativeLayout rv_usersignatu;
    //性别修改
    private RelativeLayout rv_sex;
    //生日修改
    private RelativeLayout rv_userage;
    //地址修改
    private RelativeLayout rv_useraddress;
    //手机号码绑定
    private RelativeLayout rv_userphonenumber;
    //自我介绍修改
    private RelativeLayout rv_selfintroduction;
    //等级介绍
    private RelativeLayout rv_my_level;
    //星级介绍
    private RelativeLayout rv_start_level;
    // 勋章、荣耀
    private RelativeLayout rv_my_medal;
    // 积分
    private RelativeLayout rv_my_score;

    //勋章

    private ImageView iv_usermedal_data1,iv_usermedal_data2,iv_usermedal_data3,iv_usermedal_data4;
    /**
     * Last profile loaded; null until the first successful response. enterModify does nothing
     * while it is null, and onError closes the activity only while it is null.
     */
    private UserInfo userResult;
    private int TYPE;
    private String reg_id;
    private String userID;
    private Context context;
    public FragmentPersonDataMe() {
        super();
    }

    /**
     * Stores the id that loadUserModel and LoadUserInfoTask send with their requests.
     */
    public FragmentPersonDataMe(String  userID, Context context){
        this.userID = userID;
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_persondata_fragment_me,
                container, false);
        // Only binds views and listeners here; the data arrives later from the request started in
        // onResume.
        initView(view);
        return view;
    }

    /**
     * Copies one UserInfo into the views. The avatar goes through AppUtil.getDecoderString before
     * ImageLoader loads it, and the signature and introduction pass through converlineFeedSymbol
     * before they are shown.
     */
    private void initData(UserInfo result) {
        userResult = result;
        ImageLoader.getInstance().displayImage(
                AppUtil.getDecoderString(result.photo),
                iv_userprofile, Options.getChartHeaderOptions());
        tv_userid_data.setText(result.id);
        tv_usernickname_data.setText(result.nickname);
        String sign = TextUtils.converlineFeedSymbol(result.sign);
        tv_signatu_data1.setText(sign);
        // Only the value 1 shows 男; every other value, including 0, shows 女.
        tv_sex_data.setText(result.sex == 1 ? "男" : "女");
        // The age is derived from the birthday string. A result of "0" or an empty result shows
        // the fallback resource text instead of a number with the unit suffix.
        String age = DateUtil.calculateDatePoor(result.birthday);
        if (!"0".equals(age) && !android.text.TextUtils.isEmpty(age)) {
            tv_userage_data.setText(age + mContext.getString(R.string.st_hmm_text4139));
        }else {
            tv_userage_data.setText(getString(R.string.st_hmm_text4294));

        }
        // An address that still holds the picker placeholder "请选择" counts as unset, so the full
        // placeholder text is shown in its place.
        if(!android.text.TextUtils.isEmpty(result.addr) && !result.addr.contains("请选择") ){
            tv_useraddress_data.setText(result.addr);
        }else {
            tv_useraddress_data.setText("请选择省-请选择市-请选择区/县");
        }

        tv_userphonenumber_data.setText(result.phone);
        String ntroduction = TextUtils.converlineFeedSymbol(result.description);
        tv_userintroduction.setText(ntroduction);
    }

    private void initView(View view) {
        rv_userprofile = (RelativeLayout) view.findViewById(R.id.rv_userprofile);
        rv_usernickname = (RelativeLayout) view.findViewById(R.id.rv_usernickname);
        rv_usersignatu = (RelativeLayout) view.findViewById(R.id.rv_usersignatu);
        rv_sex = (RelativeLayout) view.findViewById(R.id.rv_sex);
        rv_userage = (RelativeLayout) view.findViewById(R.id.rv_userage);
        rv_useraddress = (RelativeLayout) view.findViewById(R.id.rv_useraddress);
        rv_userphonenumber = (RelativeLayout) view.findViewById(R.id.rv_userphonenumber);
        iv_userprofile = (CircleImageView) view.findViewById(R.id.iv_userprofile);
        rv_selfintroduction = (RelativeLayout) view.findViewById(R.id.rv_selfintroduction);
        rv_my_level = (RelativeLayout) view.findViewById(R.id.rv_my_level);
        rv_start_level = (RelativeLayout) view.findViewById(R.id.rv_start_level);
        rv_my_medal = (RelativeLayout) view.findViewById(R.id.rv_my_medal);
        rv_my_score = (RelativeLayout) view.findViewById(R.id.rv_my_score);
        tv_userid_data = (TextView) view.findViewById(R.id.tv_userid_data);
        tv_usernickname_data = (TextView) view.findViewById(R.id.tv_usernickname_data);
        tv_signatu_data1 = (TextView) view.findViewById(R.id.tv_signatu_data1);
        tv_sex_data = (TextView) view.findViewById(R.id.tv_sex_data);
        tv_userage_data = (TextView) view.findViewById(R.id.tv_userage_data);
        tv_useraddress_data = (TextView) view.findViewById(R.id.tv_useraddress_data);
        tv_userphonenumber_data = (TextView) view.findViewById(R.id.tv_userphonenumber_data);
        tv_userintroduction = (TextView) view.findViewById(R.id.tv_userintroduction);
        tv_userlevel_data = (TextView) view.findViewById(R.id.tv_userlevel_data);
        tv_userhonorable_data = (TextView) view.findViewById(R.id.tv_userhonorable_data);
        tv_tv_userintegral_data = (TextView) view.findViewById(R.id.tv_tv_userintegral_data);
        tv_userlevelstar = (TextView) view.findViewById(R.id.tv_userlevelstar);
        //勋章
        iv_usermedal_data1= (ImageView)view.findViewById(R.id.iv_usermedal_data1);
        iv_usermedal_data2= (ImageView)view.findViewById(R.id.iv_usermedal_data2);
        iv_usermedal_data3= (ImageView)view.findViewById(R.id.iv_usermedal_data3);
        iv_usermedal_data4= (ImageView)view.findViewById(R.id.iv_usermedal_data4);

        // All twelve rows get this listener, but onClick handles only seven of them. Taps on the
        // phone, level, star, medal and score rows reach the default branch and do nothing.
        rv_userprofile.setOnClickListener(this);
        rv_usernickname.setOnClickListener(this);
        rv_usersignatu.setOnClickListener(this);
        rv_sex.setOnClickListener(this);
        rv_userage.setOnClickListener(this);
        rv_useraddress.setOnClickListener(this);
        rv_userphonenumber.setOnClickListener(this);
        rv_selfintroduction.setOnClickListener(this);
        rv_my_level.setOnClickListener(this);
        rv_start_level.setOnClickListener(this);
        rv_my_medal.setOnClickListener(this);
        rv_my_score.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is reloaded on every resume, so changes made in ActivityUserModify appear
        // when the user comes back.
        loadUserModel();
    }

    private void loadUserModel() {

        UserUtilVolley.loadUserInfo(userID, mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                // The response is applied only when checkActivityIsFinish() passes, so the views
                // and getActivity() are not touched after the screen has gone.
                if (checkActivityIsFinish()) {
                    // A response that arrives but is null, has no result, or has a non-zero
                    // retcode closes the activity even when a profile was already on screen.
                    // onError below is milder and closes it only before the first load.
                    if (result == null || result.result == null
                            || result.retcode != 0) {
                        //联网失败
                        Toast.makeText(getActivity(),
                                getString(R.string.st_network_error),
                                Toast.LENGTH_SHORT).show();
                        //退出
                        getActivity().finish();
                    } else {
                        userResult = result.result;
                        initData(result.result);
                        // The shared UserManager copy gets the same freshly loaded object that the
                        // views show.
                        UserManager.getInstance().updateUserInfo(result.result);
                    }
                }
            }

            // On error after data has loaded nothing happens: no toast, and the views keep the
            // values they last showed. Before any data has loaded, the host activity is closed.
            @Override
            public void onError() {
                if (userResult == null && checkActivityIsFinish()) {
                    //联网失败
                    Toast.makeText(getActivity(),
                            getString(R.string.st_network_error),
                            Toast.LENGTH_SHORT).show();
                    //退出
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Maps each editable row to its ActivityUserModify type code. Every branch goes through
     * enterModify, so a tap before the first load is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_usernickname:
                //修改昵称
                enterModify(ActivityUserModify.PARAP_NICKNAME);
                break;
            case R.id.rv_userprofile:
                //修改头像
                enterModify(ActivityUserModify.PARAP_HEADER);
                break;
            case R.id.rv_usersignatu:
                //修改签名
                enterModify(ActivityUserModify.PARAP_SIGN);
                break;
            case R.id.rv_sex:
                //修改性别
                enterModify(ActivityUserModify.PARAP_SEX);
                break;
            case R.id.rv_userage:
                //修改年龄
                enterModify(ActivityUserModify.PARAP_AGE);
                break;
            case R.id.rv_useraddress:
                //修改地址
                enterModify(ActivityUserModify.PARAP_ADDR);
                break;
            case R.id.rv_selfintroduction:
                //修改自我介绍
                enterModify(ActivityUserModify.PARAP_DESCRIPTION);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the type code and the whole loaded UserInfo. putExtra accepts that object only because
     * UserInfo is Serializable or Parcelable.
     */
    private void enterModify(int type){
        if (userResult != null) {
            Intent intent = new Intent(getActivity(),
                    ActivityUserModify.class);
            intent.putExtra(ActivityUserModify.PARAP_TYPE, type);
            intent.putExtra(ActivityUserModify.PARAP_USER, userResult);
            enterActivityWithoutFinish(intent);
        }
    }

    /**
     * Loads the profile with the blocking UserUtil.loadUserInfo call off the main thread. It then
     * handles the response exactly like the Volley onSuccess path, with a progress HUD around the
     * request.
     */
    private class LoadUserInfoTask extends AsyncTask<String, Void, UserModel> {

        ProgressHUD progressHUD;

        @Override
        protected UserModel doInBackground(String... params) {
            // Runs on the AsyncTask worker thread, so the blocking network call does not stall the
            // UI.
            return UserUtil.loadUserInfo(userID);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD is shown only while the activity is alive, so progressHUD can be null in
            // onPostExecute.
            if (getActivity() != null && !getActivity().isFinishing()) {
                progressHUD = ProgressHUD.show(getActivity(), "", true, true,
                        null);
            }
        }

        @Override
        protected void onPostExecute(UserModel result) {
            super.onPostExecute(result);
            // Once the activity has finished, the result is dropped, so views and toasts are never
            // touched on a dead screen.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                if (result == null || result.result == null
                        || result.retcode != 0) {
                    //联网失败
                    Toast.makeText(getActivity(),
                            getString(R.string.st_network_error),
                            Toast.LENGTH_SHORT).show();
                    //退出
                    getActivity().finish();
                } else {
                    userResult = result.result;
                    initData(result.result);
                    UserManager.getInstance().updateUserInfo(result.result);
                }
            }
        }
    }

}
