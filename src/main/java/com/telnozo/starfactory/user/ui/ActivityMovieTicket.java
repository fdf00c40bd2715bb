package com.telnozo.starfactory.user.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;

/**
 * 我的影票: hosts the ticket list (FragmentMyMovieList) for extra "Status" (0 unused, 1 used,
 * 2 shared, -1 expired; unused when missing).
 */
public class ActivityMovieTicket extends SwipeBackActivityBase {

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
        tv_title.setText("我的影票");

        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("Status", getIntent().getIntExtra("Status", FragmentMyMovieList.STATUS_UNUSED));
            FragmentMyMovieList fragment = FragmentMyMovieList.newInstance();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 取消分享后刷新: a ticket list reloads when a share of tickets was taken back.
     */
    public interface OnShareCanceRefreshlListener {
        void shareCancelRefresh();
    }
}
