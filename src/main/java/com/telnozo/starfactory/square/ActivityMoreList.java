/*
 * Shows a page with a back button and a title taken from the intent's title extra. It fills the
 * content area with one fragment chosen by the content extra. Only the rank value has a fragment
 * here; any other value, or none, leaves the area empty below the title.
 */
package com.telnozo.starfactory.square;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.leaderboard.FragmentRank;

/**
 * 更多列表: a titled page around one list fragment, chosen by "PARAM_TYPE_CONTENT". Content 3 is
 * the leaderboard (FragmentRank), which the home screen's rank button opens.
 */
public class ActivityMoreList extends SwipeBackActivityBase {

    public static final String PARAM_TYPE_TITLE = "PARAM_TYPE_TITLE";
    public static final String PARAM_TYPE_CONTENT = "PARAM_TYPE_CONTENT";

    public static final int PARAM_VALUE_RANK = 3; // 排行榜

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_jump);

        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra(PARAM_TYPE_TITLE));

        // This runs only on a first creation. After recreation the fragment manager restores the
        // fragment already in fl_content, so adding it again would stack a second copy.
        if (savedInstanceState == null
                && getIntent().getIntExtra(PARAM_TYPE_CONTENT, 0) == PARAM_VALUE_RANK) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, FragmentRank.newInstance(""));
            ft.commitAllowingStateLoss();
        }
    }
}
