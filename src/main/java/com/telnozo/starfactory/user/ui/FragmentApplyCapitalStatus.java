/*
 * The layout is inflated once and kept in v. Later onCreateView calls detach it from its old
 * parent and return it, so the first status load runs once per fragment instance. ApplyCapitalTask
 * does the network work off the main thread. With apply false it only reads the status; with apply
 * true it sends the application, then reads the status again. onPostExecute passes the data to
 * showStatus, or shows the server's message or a network error. The button is disabled while a
 * send runs and enabled again if it fails.
 */
package com.telnozo.starfactory.user.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.ApplyCapitalModel;
import com.telnozo.starfactory.utils.T;

/**
 * 申请大咖: shows the state of the user's application (get-artcapital-apply; data "0" waiting,
 * "1" accepted, "2" refused, empty none) and sends one (set-artcapital-apply) when there is none
 * or it was refused.
 */
public class FragmentApplyCapitalStatus extends FragmentBase {

    /**
     * Root view kept across view recreation, so the same widgets and the status they show come
     * back without a reload.
     */
    private View v;
    private TextView tv_capital_status;
    private Button bt_capital_apply;

    public static FragmentApplyCapitalStatus newInstance() {
        return new FragmentApplyCapitalStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_apply_capital_status, container, false);
            tv_capital_status = (TextView) v.findViewById(R.id.tv_capital_status);
            bt_capital_apply = (Button) v.findViewById(R.id.bt_capital_apply);
            bt_capital_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bt_capital_apply.setEnabled(false);
                    new ApplyCapitalTask(true).execute();
                }
            });
            // Hidden until the first status arrives, so the user cannot apply before it is known
            // whether an application exists.
            bt_capital_apply.setVisibility(View.GONE);
            new ApplyCapitalTask(false).execute();
        }
        // The kept view may still be attached to an earlier container. A view with a parent cannot
        // be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * "0" and "1" hide the button. Any other value, including null or an unknown code, offers a
     * new application, with the refused text only for "2".
     */
    private void showStatus(String status) {
        if ("0".equals(status)) {
            tv_capital_status.setText("申请已提交，请等待审核");
            bt_capital_apply.setVisibility(View.GONE);
        } else if ("1".equals(status)) {
            tv_capital_status.setText("申请已通过");
            bt_capital_apply.setVisibility(View.GONE);
        } else {
            tv_capital_status.setText("2".equals(status) ? "申请未通过，可以重新申请" : "您还没有申请");
            bt_capital_apply.setVisibility(View.VISIBLE);
            bt_capital_apply.setEnabled(true);
        }
    }

    /**
     * Loads the state, or with apply sends the application first and then shows the new state.
     */
    private class ApplyCapitalTask extends AsyncTask<Void, Void, ApplyCapitalModel> {
        private final boolean apply;
        /**
         * Read on the main thread when the task is created, so doInBackground does not touch
         * UserManager. With no signed-in user it is "".
         */
        private final String userId;

        ApplyCapitalTask(boolean apply) {
            this.apply = apply;
            this.userId = UserManager.getInstance().getUserInfo() == null ? ""
                    : UserManager.getInstance().getUserInfo().id;
        }

        @Override
        protected ApplyCapitalModel doInBackground(Void... params) {
            // When signed out, no request is made and the null result leads to the network error
            // message in onPostExecute.
            if (TextUtils.isEmpty(userId)) {
                return null;
            }
            if (apply) {
                ApplyCapitalModel sent = UserUtil.requestApplyCapital(userId);
                // A failed send stops here and its reply is shown with its own message. The status
                // is only read again after a send that returned code 200.
                if (sent == null || sent.code != 200) {
                    return sent;
                }
            }
            return UserUtil.getApplyCapitalStatus(userId);
        }

        @Override
        protected void onPostExecute(ApplyCapitalModel result) {
            // Results that arrive once checkActivityIsFinish returns false are dropped without
            // touching the views.
            if (!checkActivityIsFinish()) {
                return;
            }
            if (result != null && result.code == 200) {
                showStatus(result.data);
            } else {
                // Enables the button again after a failed send. After a failed first load the
                // button is still hidden, so this has no visible effect then.
                bt_capital_apply.setEnabled(true);
                T.showShort(mContext, result != null && !TextUtils.isEmpty(result.message)
                        ? result.message : getString(R.string.st_network_error));
            }
        }
    }
}
