/*
 * Lets the user pick a birthday with three wheels: years from defualtYear to the current year,
 * months 1–12, and days up to DateUtil.getDay for the chosen month. The age text is shown in
 * tv_modify_age. The wheels start at the date parsed from user.birthday or at the defaults 1996,
 * January, 1. Every finished scroll rebuilds the day wheel and recomputes mBirthday and the age
 * text. The host triggers the save through savaUserInfo, which calls editUserBirthday. On success
 * that stores the returned UserInfo in UserManager and calls ModifyFinishListener.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.DateUtil;
import com.telnozo.starfactory.utils.T;
import com.telnozo.starfactory.view.ProgressHUD;
import com.telnozo.starfactory.view.wheelview.OnWheelScrollListener;
import com.telnozo.starfactory.view.wheelview.WheelView;
import com.telnozo.starfactory.view.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Description : 修改生日
 */
public class FragmentModifyAge extends FragmentBase implements ModifyInfoListener{
    private View v;
    private Checkable cb_modify_open_age;
    private TextView tv_modify_age;
    
    private View view;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private int mYear = 1996;
    /**
     * Zero-based month as returned by Calendar.MONTH; getDataPick adds 1 before using it.
     */
    private int mMonth = 0;
    private int mDay = 1;
    /**
     * First year on the year wheel and the offset between a year and its wheel index.
     */
    private int defualtYear = 1910;
    
    private UserInfo user;
    private LinearLayout ll_modify_date;
    private ModifyFinishListener modifyFinishListener;
    
    private ProgressHUD progressHUD;
    
    /**
     * Set only by the scroll listener, so saving before any wheel has been moved is rejected in
     * savaUserInfo.
     */
    private String mBirthday;
    
    public static FragmentModifyAge newInstance(UserInfo user){
        FragmentModifyAge modifyAge = new FragmentModifyAge();
        modifyAge.user = user;
        return modifyAge;
    }

    /**
     * Exposes this fragment to the host so it can call savaUserInfo.
     */
    public ModifyInfoListener getModifyInfoListener() {
        return this;
    }

    public void setModifyFinishListener(ModifyFinishListener modifyFinishListener) {
        this.modifyFinishListener = modifyFinishListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(v == null){
            v = inflater.inflate(R.layout.layout_user_modify_age, container, false);
            initViews(v);
        }
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
        return v;
    }
    
    private void initViews(View v){
        Calendar calendar = Calendar.getInstance();
        
        tv_modify_age = (TextView) v.findViewById(R.id.tv_modify_age);
        tv_modify_age.setOnClickListener(click_listener);
        
        // Without a stored birthday, the age text stays as laid out and the wheels start at the
        // field defaults.
        if(user != null && !TextUtils.isEmpty(user.birthday)){
            String age = DateUtil.calculateDatePoor(user.birthday);
            tv_modify_age.setText(age + mContext.getString(R.string.st_hmm_text4139));
            calendar.setTimeInMillis(DateUtil.convertStringDateToLong(user.birthday));
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        
        cb_modify_open_age = (Checkable) v.findViewById(R.id.cb_modify_open_age);
        ll_modify_date = (LinearLayout) v.findViewById(R.id.ll_modify_date);
        ll_modify_date.addView(getDataPick());
    }
    
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_modify_age:
                break;
            }
        }
    };
    
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }
        @Override
        public void onScrollingFinished(WheelView wheel) {

            // Wheel indexes are converted back to a real year and a 1-based month; e.g. year index
            // 86 becomes 1996.
            int n_year = year.getCurrentItem() + defualtYear;
            int n_month = month.getCurrentItem() + 1;

            // The day wheel is rebuilt after every scroll so its length follows the selected year
            // and month.
            initDay(n_year, n_month);
            // Built as year:month:day with month and day zero-padded; e.g. indexes 86, 2, 6 give
            // "1996:03:07".
            String birthday = year.getCurrentItem() + defualtYear + ":"
                    + ((month.getCurrentItem() + 1 < 10) ? ("0" + (month.getCurrentItem() + 1)) : (month.getCurrentItem() + 1)) + ":"
                    + ((day.getCurrentItem() + 1 < 10) ? ("0" + (day.getCurrentItem() + 1)) : (day.getCurrentItem() + 1));
            mBirthday = birthday;
            tv_modify_age.setText(DateUtil.calculateDatePoor(birthday) + "岁");
        }
    };

    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        
        int curYear = mYear;
        // The zero-based Calendar month is turned into 1-based here for initDay, then back to an
        // index for the month wheel.
        int curMonth = mMonth + 1;
        int curDate = mDay;
 
        view = LayoutInflater.from(mContext).inflate(R.layout.wheel_date_picker, null);
        year = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mContext, defualtYear, norYear);
        numericWheelAdapter1.setLabel("年");
        numericWheelAdapter1.setTextColor(getResources().getColor(R.color.c_text_title2));
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);
        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mContext, 1,12, "%02d");
        numericWheelAdapter2.setLabel("月");
        numericWheelAdapter2.setTextColor(getResources().getColor(R.color.c_text_title2));
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);
        day = (WheelView) view.findViewById(R.id.day);
        day.setBackgroundColor(getResources().getColor(R.color.c_text_title2));
        initDay(curYear, curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);
 
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        // Each wheel index is its value minus its first value: year − 1910, month − 1, day − 1.
        year.setCurrentItem(curYear - defualtYear);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
 
        return view;
    }
    
    private void initDay(int selectedYear, int selectedMonth) {
        // A new adapter is created for each call, running from 1 to the day count DateUtil.getDay
        // returns for that year and month.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mContext, 1, DateUtil.getDay(selectedYear, selectedMonth),"%02d");
        numericWheelAdapter.setLabel("日");
        numericWheelAdapter.setTextColor(getResources().getColor(R.color.c_text_title2));
        day.setViewAdapter(numericWheelAdapter);
    }

    @Override
    public void savaUserInfo() {
        String age = tv_modify_age.getText().toString();
        // Blank age text or no wheel selection gives one message; an age of exactly "0岁" gives
        // another; only otherwise is the request sent.
        if("".equals(age) || "".equals(age.trim()) || TextUtils.isEmpty(mBirthday)){
            T.showShort(mContext, getString(R.string.st_hmm_text4011));
        }else if("0岁".equals(age)){
            T.showShort(mContext, getString(R.string.st_hmm_text4161));
        }else{
            modifyAgeTask(mBirthday);
        }
    }
    
    private void modifyAgeTask(String... params){
        progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
        // With no user the request is sent with an empty id; params[0] is the birthday string.
        UserUtilVolley.editUserBirthday(user != null ? user.id : "", params[0], mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                if(progressHUD != null){
                    progressHUD.dismiss();
                }
                
                // The server's returned UserInfo replaces the cached one in UserManager before the
                // host is told the edit finished.
                if(result != null && result.result != null){
                    UserInfo user = result.result;
                    UserManager.getInstance().updateUserInfo(user);
                    T.showLong(mContext, mContext.getString(R.string.st_hmm_text4002));
                    if(modifyFinishListener != null){
                        modifyFinishListener.modifyFinish();
                    }
                } else {
                    T.showShort(mContext, mContext.getString(R.string.st_hmm_text4003));
                }
            }
            
            @Override
            public void onError() {
                // On error only the progress dialog is dismissed; the listener is not notified.
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }
        });
    }
}
