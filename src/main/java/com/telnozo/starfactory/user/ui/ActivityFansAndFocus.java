/*
 * Reads the list type, user id and name from the intent, sets the title, and on first creation
 * adds FragmentMyFans with those values. It also passes a Flag that is true when the listed user
 * is the logged-in one. On recreation the fragment manager restores the fragment, so it is not
 * added again.
 */
package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.user.logic.UserManager;

/**
 * 粉丝/关注: hosts FragmentMyFans for the user in extra "UserId". Extra "Type" 0 lists the fans,
 * 1 the followed users; "UserName" goes into the title. On one's own lists (Flag) a follow can
 * also be undone.
 */
public class ActivityFansAndFocus extends SwipeBackActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_jump);

        int type = getIntent().getIntExtra("Type", 0);
        String userId = getIntent().getStringExtra("UserId");
        String userName = getIntent().getStringExtra("UserName");

        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // With name X, type 0 gives "X的粉丝"; an empty name leaves just "粉丝", and any type other
        // than 0 shows "关注".
        tv_title.setText((TextUtils.isEmpty(userName) ? "" : userName + "的") + (type == 0 ? "粉丝" : "关注"));

        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", type);
            bundle.putString("UserId", userId);
            // Flag compares the extra with the logged-in user's id as a string, so a missing
            // UserId gives false.
            bundle.putBoolean("Flag", userId != null
                    && userId.equals(String.valueOf(UserManager.getInstance().getUserId())));
            FragmentMyFans fragment = FragmentMyFans.newInstance();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, fragment);
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // has been saved.
            ft.commitAllowingStateLoss();
        }
    }
}
