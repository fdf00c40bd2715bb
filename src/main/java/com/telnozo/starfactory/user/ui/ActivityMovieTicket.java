/*
 * Hosts the ticket list for the status given in the intent and, on the unused list, a share
 * button. The fragment reports its total through OnMovieTotalCountLoadEnd into unusedCount, which
 * caps the count offered by DialogShareMovie. ShareTicketTask then shares the picked number for
 * the logged-in user, lowers unusedCount on success and asks the fragment to reload. Sharing is
 * refused until the list has reported a positive count.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.SwipeBackActivityBase;
import com.telnozo.starfactory.listener.OnMovieShareListener;
import com.telnozo.starfactory.listener.OnMovieTotalCountLoadEnd;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.ShareMovieModel;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;

/**
 * 我的影票: hosts the ticket list (FragmentMyMovieList) for extra "Status" (0 unused, 1 used,
 * 2 shared, -1 expired; unused when missing). On the unused list the share button asks how many
 * tickets to share (DialogShareMovie, at most the unused count) and shares them.
 */
public class ActivityMovieTicket extends SwipeBackActivityBase {

    private FragmentMyMovieList fragment;
    /** unused tickets, as the list last reported */
    private int unusedCount;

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

        int status = getIntent().getIntExtra("Status", FragmentMyMovieList.STATUS_UNUSED);
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("Status", status);
            fragment = FragmentMyMovieList.newInstance();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, fragment);
            ft.commitAllowingStateLoss();
        } else {
            // After recreation the fragment manager restores the fragment, so it is looked up
            // instead of added twice; the cast assumes fl_content holds a FragmentMyMovieList.
            fragment = (FragmentMyMovieList) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
        if (fragment != null) {
            // The listener is set on both paths so a restored fragment also reports here; until it
            // reports, unusedCount stays 0 and sharing is refused.
            fragment.setOnMovieTotalCountLoadEnd(new OnMovieTotalCountLoadEnd() {
                @Override
                public void totalCountLoadEnd(int totalCount) {
                    unusedCount = totalCount;
                }
            });
        }
        if (status == FragmentMyMovieList.STATUS_UNUSED) {
            // The toolbar's refresh button is reused as the share button, and only on the unused
            // list.
            ImageButton ib_share = (ImageButton) findViewById(R.id.ib_refresh);
            ib_share.setImageResource(R.drawable.ic_my_yaoqingma_share);
            ib_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    private void share() {
        // A count of 0 or less, including before the list has loaded, shows a message instead of
        // the dialog.
        if (unusedCount <= 0) {
            T.showShort(mContext, getString(R.string.st_hmm_text4044));
            return;
        }
        DialogShareMovie dialog = new DialogShareMovie(this);
        dialog.setOnMovieShareListener(new OnMovieShareListener() {
            @Override
            public void onShareClick(int shareCount) {
                new ShareTicketTask().execute(shareCount);
            }
        });
        // The dialog gets unusedCount as the highest number that can be picked.
        dialog.show(unusedCount);
    }

    /** share-ticket: code 200 shares the tickets; the list is loaded again. */
    private class ShareTicketTask extends AsyncTask<Integer, Void, ShareMovieModel> {

        private int count;

        @Override
        protected ShareMovieModel doInBackground(Integer... params) {
            // The count is kept in a field so onPostExecute can subtract it and show it.
            count = params[0];
            UserInfo user = UserManager.getInstance().getUserInfo();
            // With no logged-in user the task returns null, which onPostExecute treats as a
            // failure.
            return user == null ? null : UserUtil.shareMovie(user.id, user.nickname, count);
        }

        @Override
        protected void onPostExecute(ShareMovieModel result) {
            if (isFinishing()) {
                return;
            }
            if (result != null && result.code == 200) {
                // With 5 unused and 2 shared, unusedCount drops to 3 before the reload reports the
                // new total.
                unusedCount -= count;
                T.showShort(mContext, count + getString(R.string.st_hmm_text4103));
                if (fragment != null) {
                    fragment.shareCancelRefresh();
                }
            } else {
                T.showShort(mContext, getString(R.string.st_network_error));
            }
        }
    }

    /**
     * 取消分享后刷新: a ticket list reloads when a share of tickets was taken back.
     */
    public interface OnShareCanceRefreshlListener {
        void shareCancelRefresh();
    }
}
