/*
 * Builds a small centred popup in code that confirms one ticket or investment package and places
 * the order. A public constructor records either the room (tickets) or the capital (investment).
 * showAtLocation stores the chosen package and kind, fills the texts and shows the popup if
 * needed. OK goes through buy, which sends a signed-out user to login and blocks repeat orders
 * with mBuying. buy then dispatches to buyTicket (Volley) or buyInvest (AsyncTask around a
 * blocking call). Both paths end in onResult on the main thread, which re-enables OK and handles
 * success, low balance and other errors.
 */
package com.telnozo.starfactory.show.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.live.data.RoomBean;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.BuyTicketModel;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.BaseResultEntry;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.T;

import de.greenrobot.event.EventBus;

/**
 * 购买观影门票（kind 0）或投资（kind 1）的确认弹窗：显示所选的份数和价格，确认后下单，
 * 余额不足时转到充值。
 */
public class BuyMovieOrInvestPopWindow extends PopupWindow {
    /**
     * Any kind other than this value is handled as a ticket purchase, in showAtLocation, buy and
     * onResult alike.
     */
    public static final int KIND_INVEST = 1;

    private static final int CODE_OK = 200;
    /**
     * The low-balance code differs between the two order calls, so each path passes its own code
     * to onResult. For example, a ticket reply of 600 is shown as a plain failure and does not
     * lead to recharge.
     */
    private static final int CODE_BALANCE_TICKET = 704;//门票：余额不足
    private static final int CODE_BALANCE_INVEST = 600;//投资：余额不足

    private final Context mContext;
    private RoomBean mRoomBean;
    private InvestModel mInvestModel;
    private BuyTicketModel.Bean mBean;
    private int mKind;
    /**
     * Set in buy and cleared in onResult, so a second OK tap cannot place a second order while one
     * is in flight.
     */
    private boolean mBuying = false;

    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtnOk;

    /**
     * 购买观影门票
     */
    public BuyMovieOrInvestPopWindow(Context context, View parent, RoomBean roomBean) {
        // Only one of mRoomBean and mInvestModel is set, depending on the constructor used. The
        // other stays null, and its paths fall back to empty ids or no name.
        this(context);
        mRoomBean = roomBean;
    }

    /**
     * 投资
     */
    public BuyMovieOrInvestPopWindow(Context context, View parent, InvestModel investModel) {
        this(context);
        mInvestModel = investModel;
    }

    /**
     * Shared setup: the content is built before sizing, with a width of 280dp and a wrapping
     * height. The transparent background, outside touch and focus let a touch outside or the back
     * key close the popup.
     */
    private BuyMovieOrInvestPopWindow(Context context) {
        super(context);
        mContext = context;
        setContentView(createContent());
        setWidth(dp(280));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
    }

    /**
     * Draws a rounded white card with a GradientDrawable. Title, content and OK are kept in fields
     * because showAtLocation and buy change them later. Cancel and OK split the row equally, each
     * with zero width and weight 1.
     */
    private View createContent() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(16), dp(20), dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackgroundDrawable(bg);

        mTvTitle = new TextView(mContext);
        mTvTitle.setTextColor(Color.BLACK);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTvTitle.setGravity(Gravity.CENTER);
        root.addView(mTvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTvContent = new TextView(mContext);
        mTvContent.setTextColor(Color.DKGRAY);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvContent.setGravity(Gravity.CENTER);
        mTvContent.setPadding(0, dp(14), 0, dp(14));
        root.addView(mTvContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(mContext);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnOk = new Button(mContext);
        mBtnOk.setText("确定");
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 显示所选的一档
     *
     * @param parent 依附的view
     * @param bean   份数和价格
     * @param kind   0门票，1投资
     */
    public void showAtLocation(View parent, BuyTicketModel.Bean bean, int kind) {
        // A null package leaves the popup as it was; nothing is stored or shown.
        if (bean == null) {
            return;
        }
        mBean = bean;
        mKind = kind;
        String name = null;
        if (kind == KIND_INVEST) {
            if (mInvestModel != null && mInvestModel.data != null) {
                name = mInvestModel.data.ac_name;
            }
            mTvTitle.setText("确认投资");
            // The name goes on its own line when known, then the package. For example, totalcount
            // "5" and price "100" shows "5份  100".
            mTvContent.setText((name != null ? name + "\n" : "") + bean.totalcount + "份  " + bean.price);
        } else {
            if (mRoomBean != null) {
                // Tickets prefer the room name and fall back to the anchor name.
                name = mRoomBean.roomName != null ? mRoomBean.roomName : mRoomBean.anchorName;
            }
            mTvTitle.setText("购买观影门票");
            mTvContent.setText((name != null ? name + "\n" : "") + bean.totalcount + "张  " + bean.price);
        }
        // OK is enabled again for the newly shown package; an order still in flight is held back
        // by mBuying in buy.
        mBtnOk.setEnabled(true);
        // When the popup is already showing, only its texts change, so the user can switch
        // packages without reopening it.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void buy() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        // Login is checked before mBuying, so a signed-out tap only closes the popup and opens
        // login.
        if (user == null) {
            dismiss();
            JumpMethod.jumpToLogin(mContext);
            return;
        }
        if (mBuying || mBean == null) {
            return;
        }
        // The flag and the disabled button are set before the request starts, and onResult undoes
        // both.
        mBuying = true;
        mBtnOk.setEnabled(false);
        if (mKind == KIND_INVEST) {
            buyInvest(user);
        } else {
            buyTicket(user);
        }
    }

    private void buyTicket(UserInfo user) {
        // The room's utc is sent as the live key. Without a room, the anchor id and live key go
        // out empty.
        String anchorId = mRoomBean != null ? String.valueOf(mRoomBean.id) : "";
        String liveKey = mRoomBean != null ? String.valueOf(mRoomBean.utc) : "";
        UserUtilVolley.requestBuyTicket(mBean.totalcount, user.id, user.nickname, anchorId, liveKey, mContext,
                new VolleyRequest.IVolleyResListener<BaseResultEntry>() {
                    @Override
                    public void onSuccess(BaseResultEntry result) {
                        onResult(result, CODE_BALANCE_TICKET);
                    }

                    @Override
                    public void onError() {
                        // A failed request reaches onResult as null, which shows the network
                        // message.
                        onResult(null, CODE_BALANCE_TICKET);
                    }
                });
    }

    private void buyInvest(final UserInfo user) {
        // acId, num and user are captured as finals before the task starts, so a later package
        // change does not alter this order.
        final String acId = (mInvestModel != null && mInvestModel.data != null) ? mInvestModel.data.ac_id : null;
        final String num = mBean.totalcount;
        new AsyncTask<Void, Void, BaseResultEntry>() {
            @Override
            protected BaseResultEntry doInBackground(Void... params) {
                // Runs on a worker thread because this call blocks; onPostExecute brings the
                // result back to the main thread.
                return UserUtil.requestBuyZhuzi(acId, num, user.id, user.nickname);
            }

            @Override
            protected void onPostExecute(BaseResultEntry result) {
                onResult(result, CODE_BALANCE_INVEST);
            }
        }.execute();
    }

    private void onResult(BaseResultEntry result, int balanceCode) {
        // The busy flag and the button are reset first, for every outcome, so the user can retry
        // after any failure.
        mBuying = false;
        mBtnOk.setEnabled(true);
        if (result == null) {
            T.showShort(mContext, "网络异常，请稍后再试");
        } else if (result.code == CODE_OK) {
            T.showShort(mContext, mKind == KIND_INVEST ? "投资成功" : "购买成功");
            // Success posts a balance refresh, and investments also post a second refresh event
            // before the popup closes.
            EventBus.getDefault().post(new EventAction(null, "e_message_refresh_balance_star"));
            if (mKind == KIND_INVEST) {
                EventBus.getDefault().post(new EventAction(null, "e_message_refresh_zhuzi"));
            }
            dismiss();
        } else if (result.code == balanceCode) {
            T.showShort(mContext, "余额不足，请先充值");
            dismiss();
            JumpMethod.jumpToRechargeStar(mContext);
        } else {
            // Any other code shows the server message, or a generic failure text when it is null.
            // The popup stays open so the user can retry.
            T.showShort(mContext, result.message != null ? result.message : "购买失败");
        }
    }

    /**
     * Converts dp to pixels with the display density, truncating the result. For example, 280dp at
     * density 2 gives 560.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
