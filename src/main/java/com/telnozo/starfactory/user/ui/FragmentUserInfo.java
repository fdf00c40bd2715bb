/*
 * The view is inflated once and reused, and one click listener serves all seventeen entries bound
 * in initViews. Each resume renders UserManager's cached user, then sends loadUserInfo and
 * loadBalance, whose replies update the cache and the labels. userBalanceEntry is shared between
 * loadBalance and the account detail entry. renderUser clears it whenever no user is signed in.
 */
package com.telnozo.starfactory.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.Options;

/**
 * 个人中心 (the "me" tab): the signed-in user's head, nickname, level, follow and fan counts and
 * balances, and the entries to the user's own screens. The cached user is shown at once; the
 * profile and the balances are loaded again on every resume.
 */
public class FragmentUserInfo extends FragmentBase {

    private View v;
    private ImageView iv_user_header, iv_user_sex;
    private TextView tv_user_name, tv_user_id, tv_user_sign, tv_user_level;
    private TextView tv_user_focus, tv_user_fans;
    private TextView tv_user_coin, tv_user_giftcoin, tv_user_balance;
    private View rl_user_apply_author;

    /** last balances loaded; ActivityAccountDetail needs them as an extra */
    private UserBalanceEntry userBalanceEntry;

    /**
     * Every entry first needs a signed-in user; without one, any tap opens login instead.
     * Otherwise the clicked view's id picks the target.
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo user = UserManager.getInstance().getUserInfo();
            if (user == null) {
                JumpMethod.jumpToLogin(mContext);
                return;
            }
            switch (v.getId()) {
                case R.id.ll_user_info:
                    JumpMethod.jumpToUserDetail(mContext, user.id, true, user);
                    break;
                case R.id.iv_user_header:
                    // Opens the same address the tab shows: the decoded photo, or the default
                    // header address for the id.
                    JumpMethod.jumpToUserHeader(mContext, headUrl(user));
                    break;
                case R.id.ll_user_focus:
                    // 1 opens the follow list and 0 the fans list. The value goes in the "Type"
                    // extra along with the user's id and nickname.
                    openFansAndFocus(user, 1);
                    break;
                case R.id.ll_user_fans:
                    openFansAndFocus(user, 0);
                    break;
                case R.id.rl_user_homepage:
                    JumpMethod.jumpToPersonalHomepage(mContext, user.id);
                    break;
                case R.id.rl_user_recharge:
                    JumpMethod.jumpToRechargeStar(mContext);
                    break;
                case R.id.rl_user_star_account:
                    JumpMethod.jumpToActivityUserInfo(mContext, "明星账户详情",
                            ActivityUserInfoJump.PARAM_VALUE_STAR_ACCOUNT_DETAIL);
                    break;
                case R.id.rl_user_account_detail:
                    // The account detail screen needs the balances, so this tap does nothing until
                    // loadBalance has succeeded at least once.
                    if (userBalanceEntry != null && userBalanceEntry.data != null) {
                        Intent intent = new Intent(mContext, ActivityAccountDetail.class);
                        intent.putExtra("uid", user.id);
                        intent.putExtra("userBalanceEntry", userBalanceEntry);
                        enterActivityWithoutFinish(intent);
                    }
                    break;
                case R.id.rl_user_exchange:
                    JumpMethod.jumpToActivityUserInfo(mContext, "兑换",
                            ActivityUserInfoJump.PARAM_VALUE_EXCHANGE);
                    break;
                case R.id.rl_user_video:
                    JumpMethod.jumpToActivityUserInfo(mContext, "我的视频",
                            ActivityUserInfoJump.PARAM_VALUE_MY_VIDEO);
                    break;
                case R.id.rl_user_movie:
                    enterActivityWithoutFinish(new Intent(mContext, ActivityMovieTicket.class));
                    break;
                case R.id.rl_user_message:
                    JumpMethod.jumpToActivityUserInfo(mContext, "消息列表",
                            ActivityUserInfoJump.PARAM_VALUE_MY_MSG);
                    break;
                // The braces give the local bundle its own scope inside the switch.
                case R.id.rl_user_invitation: {
                    Bundle bundle = new Bundle();
                    // The user's own id is the invitation code others register with.
                    bundle.putString("RegCode", user.id);
                    JumpMethod.jumpToActivityUserInfo(mContext, "我的邀请",
                            ActivityUserInfoJump.PARAM_VALUE_USER_INVITATION, bundle);
                    break;
                }
                case R.id.rl_user_apply_author:
                    JumpMethod.jumpToActivityUserInfo(mContext, "申请成为签约主播",
                            ActivityUserInfoJump.PARAM_VALUE_APPLY_AUTHOR);
                    break;
                case R.id.rl_user_apply_capital:
                    JumpMethod.jumpToActivityUserInfo(mContext, "申请大咖",
                            ActivityUserInfoJump.PARAM_VALUE_APPLY_CAPITAL);
                    break;
                case R.id.rl_user_trading_hall:
                    JumpMethod.jumpToTransaction(mContext);
                    break;
                case R.id.rl_user_setting:
                    enterActivityWithoutFinish(new Intent(mContext, ActivitySetting.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls reuse the same tree along with the values it already shows.
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_info, container, false);
            initViews(v);
        }
        // Detached from any earlier container, because a view that still has a parent cannot be
        // added to a new one.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initViews(View rootView) {
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.st_hmm_text38_3_1));
        iv_user_header = (ImageView) rootView.findViewById(R.id.iv_user_header);
        iv_user_sex = (ImageView) rootView.findViewById(R.id.iv_user_sex);
        tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        tv_user_id = (TextView) rootView.findViewById(R.id.tv_user_id);
        tv_user_sign = (TextView) rootView.findViewById(R.id.tv_user_sign);
        tv_user_level = (TextView) rootView.findViewById(R.id.tv_user_level);
        tv_user_focus = (TextView) rootView.findViewById(R.id.tv_user_focus);
        tv_user_fans = (TextView) rootView.findViewById(R.id.tv_user_fans);
        tv_user_coin = (TextView) rootView.findViewById(R.id.tv_user_coin);
        tv_user_giftcoin = (TextView) rootView.findViewById(R.id.tv_user_giftcoin);
        tv_user_balance = (TextView) rootView.findViewById(R.id.tv_user_balance);
        rl_user_apply_author = rootView.findViewById(R.id.rl_user_apply_author);

        // Each id must exist in layout_user_info, or findViewById returns null and the loop
        // throws. An id without a case in click_listener falls to default and does nothing.
        int[] clickIds = {R.id.ll_user_info, R.id.iv_user_header, R.id.ll_user_focus, R.id.ll_user_fans,
                R.id.rl_user_homepage, R.id.rl_user_recharge, R.id.rl_user_star_account,
                R.id.rl_user_account_detail, R.id.rl_user_exchange, R.id.rl_user_video, R.id.rl_user_movie,
                R.id.rl_user_message, R.id.rl_user_invitation, R.id.rl_user_apply_author,
                R.id.rl_user_apply_capital, R.id.rl_user_trading_hall, R.id.rl_user_setting};
        for (int id : clickIds) {
            rootView.findViewById(id).setOnClickListener(click_listener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached user may have changed while another screen was shown, so rendering runs on
        // every resume, not only when the view is created.
        UserInfo user = UserManager.getInstance().getUserInfo();
        renderUser(user);
        // When signed out, no request is sent; renderUser has already reset every field.
        if (user != null) {
            loadUserInfo(user.id);
            loadBalance(user.id);
        }
    }

    /**
     * Example: photo null gives "" from getDecoderString, so Urls.getBCSHeaderUrl(user.id) is used
     * instead.
     */
    private String headUrl(UserInfo user) {
        String photo = AppUtil.getDecoderString(user.photo);
        return TextUtils.isEmpty(photo) ? Urls.getBCSHeaderUrl(user.id) : photo;
    }

    private void renderUser(UserInfo user) {
        // Guard for calls before the view exists; initViews runs right after the inflate, so a
        // non-null v means the fields are set.
        if (v == null) {
            return;
        }
        // Signed out: the default head, empty texts and zero counts and balances.
        if (user == null) {
            iv_user_header.setImageResource(R.drawable.ic_my_touxiang);
            tv_user_name.setText("");
            tv_user_id.setText("");
            tv_user_sign.setText("");
            tv_user_level.setText("");
            tv_user_focus.setText("0");
            tv_user_fans.setText("0");
            iv_user_sex.setVisibility(View.GONE);
            tv_user_coin.setText("0");
            tv_user_giftcoin.setText("0");
            tv_user_balance.setText("0");
            // Cleared so the account detail screen cannot open with a previous user's balances.
            userBalanceEntry = null;
            return;
        }
        ImageLoader.getInstance().displayImage(headUrl(user), iv_user_header, Options.getChartHeaderOptions());
        tv_user_name.setText(user.nickname == null ? "" : user.nickname);
        tv_user_id.setText("ID:" + user.id);
        tv_user_sign.setText(AppUtil.getDecoderString(user.sign));
        // fansLevel "3" shows "LV.3"; an empty level shows nothing.
        tv_user_level.setText(TextUtils.isEmpty(user.fansLevel) ? "" : "LV." + user.fansLevel);
        tv_user_focus.setText(TextUtils.isEmpty(user.focusCount) ? "0" : user.focusCount);
        tv_user_fans.setText(TextUtils.isEmpty(user.fansCount) ? "0" : user.fansCount);
        // 1 shows ic_my_nan and 2 shows ic_my_nv; any other value hides the icon.
        if (user.sex == 1 || user.sex == 2) {
            iv_user_sex.setVisibility(View.VISIBLE);
            iv_user_sex.setImageResource(user.sex == 1 ? R.drawable.ic_my_nan : R.drawable.ic_my_nv);
        } else {
            iv_user_sex.setVisibility(View.GONE);
        }
        // Anchors (99 and up) have no use for the application entry.
        rl_user_apply_author.setVisibility(user.identity >= 99 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the server's strings as given, with no formatting; a missing value shows "0".
     */
    private void renderBalance(UserBalanceEntry.Entry data) {
        tv_user_coin.setText(TextUtils.isEmpty(data.reg_coin) ? "0" : data.reg_coin);
        tv_user_giftcoin.setText(TextUtils.isEmpty(data.reg_giftcoin) ? "0" : data.reg_giftcoin);
        tv_user_balance.setText(TextUtils.isEmpty(data.reg_balance) ? "0" : data.reg_balance);
    }

    private void loadUserInfo(final String userId) {
        UserUtilVolley.loadUserInfo(userId, mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                // Replies that arrive once checkActivityIsFinish returns false are ignored.
                if (!checkActivityIsFinish()) {
                    return;
                }
                UserInfo cached = UserManager.getInstance().getUserInfo();
                // Only a reply for the user still signed in replaces the cache; the token of
                // the login is kept.
                if (result != null && result.retcode == 0 && result.result != null
                        && cached != null && userId.equals(cached.id)) {
                    if (TextUtils.isEmpty(result.result.token)) {
                        result.result.token = cached.token;
                    }
                    // The cache is updated before rendering, so taps after this use the fresh
                    // profile.
                    UserManager.getInstance().updateUserInfo(result.result);
                    renderUser(result.result);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    private void loadBalance(String userId) {
        UserUtilVolley.getUserBalance(mContext, userId, new VolleyRequest.IVolleyResListener<UserBalanceEntry>() {
            @Override
            public void onSuccess(UserBalanceEntry result) {
                if (!checkActivityIsFinish()) {
                    return;
                }
                // Only a reply with data replaces the kept entry. A failed load keeps the last
                // balances, and the account detail entry still works.
                if (result != null && result.data != null) {
                    userBalanceEntry = result;
                    renderBalance(result.data);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    private void openFansAndFocus(UserInfo user, int type) {
        Intent intent = new Intent(mContext, ActivityFansAndFocus.class);
        intent.putExtra("Type", type);
        intent.putExtra("UserId", user.id);
        intent.putExtra("UserName", user.nickname);
        enterActivityWithoutFinish(intent);
    }
}
