/*
 * Builds the anchor gift form: an amount field and an optional message. send validates them and
 * passes them to redpacketSend as a single envelope with type value 2 for the given live id. A
 * text watcher echoes the amount into a label and selects the send button while the amount is
 * non-empty. setUserBalance caches the reg_coin balance that send checks. The hosting popup resets
 * the form through clear when shown, and sendSuccess closes it.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserBalanceEntry;
import com.telnozo.starfactory.v1.common.toast.DMG;

public class RedEnvelopeAnchorView extends RedEnvelopeBaseView {
    private TextView tv_red_user_monery;

    private EditText et_red_monery;

    private EditText et_red_content;

    private Button btn_red_send_hongbao;

    /**
     * Cached reg_coin balance. It stays 0 until setUserBalance receives a non-empty value, so any
     * valid amount opens the balance popup before then.
     */
    private long xingBanlance = 0;

    private PlayerCtrlPopWnd playerCtrlPopWnd;

    private long liveid;

    public RedEnvelopeAnchorView(Context context, PlayerCtrlPopWnd playerCtrlPopWnd, long liveid) {
        super(context, R.layout.layout_pop_red_envelope_anchor);
        this.playerCtrlPopWnd = playerCtrlPopWnd;
        this.liveid = liveid;
    }

    @Override
    protected void init(View redView) {
        super.init(redView);
        et_red_monery = (EditText) redView.findViewById(R.id.et_red_monery);
        et_red_monery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is selected on any non-empty amount, since this form has no count
                // field to wait for.
                if (null != s && s.length() > 0) {
                    tv_red_user_monery.setText(s.toString());
                    btn_red_send_hongbao.setSelected(true);
                } else {
                    btn_red_send_hongbao.setSelected(false);
                    tv_red_user_monery.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_red_content = (EditText) redView.findViewById(R.id.et_red_content);
        tv_red_user_monery = (TextView) redView.findViewById(R.id.tv_red_user_monery);
        btn_red_send_hongbao = (Button) redView.findViewById(R.id.btn_red_send_hongbao);
        // Starts deselected to match the empty amount field.
        btn_red_send_hongbao.setSelected(false);
        btn_red_send_hongbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void setUserBalance(UserBalanceEntry entry) {
        super.setUserBalance(entry);
        // A null entry, null data or empty reg_coin keeps the previously cached balance.
        if (entry != null && entry.data != null) {
            UserBalanceEntry.Entry balance = entry.data;
            if (balance.reg_coin != null && !"".equals(balance.reg_coin)) {
                xingBanlance = Long.parseLong(balance.reg_coin);
            }
        }
    }

    /**
     * Only two checks, in order: amount 10–999, then amount within the cached balance. Example:
     * amount 50 with balance 30 opens the balance popup. Amount 50 with balance 80 goes on to send
     * one envelope of 50.
     */
    private void send() {
        String redMonery = et_red_monery.getText().toString();
        if (TextUtils.isEmpty(redMonery)) {
            DMG.showNoamlToast("请输入10~999以内的整数");
        } else {
            int sendMonery = Integer.parseInt(redMonery);
            if (sendMonery < 10 || sendMonery > 999) {
                DMG.showNoamlToast("请输入10~999以内的整数");
            } else {
                if (xingBanlance < sendMonery) {
                    showBalancePopWindow();
                } else {
                    String title = et_red_content.getText().toString();
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                        title = context.getString(R.string.st_hmm_text4379);
                    }
                    // With no user info nothing is sent and the button stays enabled. Otherwise
                    // the button is disabled until clear re-enables it.
                    if (UserManager.getInstance().getUserInfo() != null) {
                        btn_red_send_hongbao.setEnabled(false);
                        btn_red_send_hongbao.setSelected(false);
                        // The count is fixed at 1 and the type at 2 rather than read from the
                        // form.
                        redpacketSend(liveid, UserManager.getInstance().getUserInfo().nickname,
                                2, title, UserManager.getInstance().getUserId(), 1, sendMonery);
                    }
                }
            }
        }
    }

    /**
     * Closes the hosting popup only if it is still showing; the form is reset on the next show.
     */
    @Override
    protected void sendSuccess() {
        if (null != playerCtrlPopWnd && playerCtrlPopWnd.isShowing()) {
            playerCtrlPopWnd.dismiss();
        }
    }

    /**
     * Emptying the amount fires its watcher, which deselects the button and resets the label to 0.
     * setEnabled(true) restores the button after a previous send disabled it.
     */
    protected void clear() {
        et_red_monery.setText("");
        et_red_content.setText("");
        btn_red_send_hongbao.setSelected(false);
        btn_red_send_hongbao.setEnabled(true);
    }

}
