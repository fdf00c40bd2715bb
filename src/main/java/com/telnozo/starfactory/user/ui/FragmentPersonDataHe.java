/*
 * Shows another user's profile. The view is inflated in onCreateView, and each onResume starts a
 * background task that loads a UserResult for the stored userID while a progress overlay is shown.
 * If the result carries data, fillData fills the text fields and the avatar. userID and context
 * are set only by the two-argument constructor; the no-argument one leaves them null.
 */
package com.telnozo.starfactory.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.UserResult;
import com.telnozo.starfactory.view.CircleImageView;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Suppresses the lint check that fragments should only have a default constructor, since this one
 * also takes arguments.
 */
@SuppressLint("ValidFragment")
public class FragmentPersonDataHe extends FragmentBase{

    private String userID;
    private Context context;

    private TextView tv_usernamehe, tv_userphonehe, tv_usersignhe, tv_usersexhe, tv_useragehe, tv_useraddhe;
    private CircleImageView iv_userprofile;

    public FragmentPersonDataHe() {
    }

    public FragmentPersonDataHe(String userID,Context context) {
        this.userID = userID;
        // The stored context is the one the progress overlay is shown in.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_persondata_fragment_he,container,false);
        tv_usernamehe = (TextView) rootView.findViewById(R.id.tv_usernamehe);
        tv_userphonehe = (TextView) rootView.findViewById(R.id.tv_userphonehe);
        tv_usersignhe = (TextView) rootView.findViewById(R.id.tv_usersignhe);
        tv_usersexhe = (TextView) rootView.findViewById(R.id.tv_usersexhe);
        tv_useragehe = (TextView) rootView.findViewById(R.id.tv_useragehe);
        tv_useraddhe =(TextView) rootView.findViewById(R.id.tv_useraddhe);
        iv_userprofile = (CircleImageView) rootView.findViewById(R.id.iv_userprofile) ;
        return rootView;
    }

    /**
     * Needs onCreateView to have run so the views exist, and needs usserResult.data to be
     * non-null; onPostExecute checks data before calling it.
     */
    public void fillData(UserResult usserResult){
        tv_usernamehe.setText(usserResult.data.reg_nickname);
        tv_userphonehe.setText(usserResult.data.reg_phone);
        tv_usersignhe.setText(usserResult.data.reg_signature);
        tv_usersexhe.setText(usserResult.data.reg_sex);
        tv_useragehe.setText(usserResult.data.reg_age);
        tv_useraddhe.setText(usserResult.data.reg_live);
        ImageLoader.getInstance().displayImage(usserResult.data.reg_head, iv_userprofile);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task starts on every resume, so coming back to the fragment reloads the profile.
        LoadUserResultTask loadUserResultTask = new LoadUserResultTask();
        loadUserResultTask.execute(userID);
    }
    private class LoadUserResultTask extends AsyncTask<String, Void, UserResult> {
        private ProgressHUD progressHUD;
        @Override
        protected UserResult doInBackground(String... params) {
            // Runs off the main thread; params[0] is the userID passed to execute.
            return UserUtil.loadUserResult(params[0]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressHUD = ProgressHUD.show(context, "", true, true, null);
        }
        @Override
        protected void onPostExecute(UserResult s) {
            super.onPostExecute(s);
            if (progressHUD != null) {
                progressHUD.dismiss();
            }
            // With a null result or null data the overlay is still dismissed, but the fields keep
            // whatever they showed before.
            if (s != null && s.data != null) {
                fillData(s);
            }
        }

    }


}
