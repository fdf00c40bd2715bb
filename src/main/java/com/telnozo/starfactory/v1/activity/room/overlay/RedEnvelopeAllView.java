/*
 * Builds the all-members red envelope form: a count field, an amount field and an optional
 * message. send validates these and passes the request to redpacketSend with the caller's rs_type
 * and live id. Text watchers keep the send button's selected state and an amount label in step
 * with the inputs. setUserBalance caches the reg_coin balance that send checks against. The
 * hosting popup calls clear and refreshUserBalance on each show, and sendSuccess closes that
 * popup.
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

public class RedEnvelopeAllView extends RedEnvelopeBaseView{
    private TextView tv_red_user_monery;

    private EditText et_red_number;

    private EditText et_red_monery;

    private EditText et_red_content;

    private Button btn_red_send;

    /**
     * Last known reg_coin balance. It stays 0 until setUserBalance sees a non-empty value, so
     * until then send opens the balance popup for any valid amount.
     */
    private long xingBanlance = 0;

    private int rs_type;

    /**
     * The popup hosting this view, dismissed by sendSuccess.
     */
    private PlayerCtrlPopWnd playerCtrlPopWnd;

    private long liveid;

    public RedEnvelopeAllView(Context context, int rs_type, PlayerCtrlPopWnd playerCtrlPopWnd,long liveid) {
        super(context, R.layout.layout_pop_red_envelope_all);
        this.rs_type = rs_type;
        this.playerCtrlPopWnd = playerCtrlPopWnd;
        this.liveid = liveid;
    }

    @Override
    protected void init(View redView) {
        super.init(redView);
        et_red_number = (EditText) redView.findViewById(R.id.et_red_number);
        et_red_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty count selects the button only if the amount is also filled, because
                // btnChange checks both fields. Emptying the count always deselects the button.
                if (null != s && s.length() > 0) {
                    btnChange();
                } else {
                    btn_red_send.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_red_monery = (EditText) redView.findViewById(R.id.et_red_monery);
        et_red_monery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != s && s.length() > 0) {
                    btnChange();
                    // Echoes the typed amount into tv_red_user_monery. An empty amount field
                    // resets the label to 0.
                    tv_red_user_monery.setText(s.toString());
                } else {
                    btn_red_send.setSelected(false);
                    tv_red_user_monery.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_red_content = (EditText) redView.findViewById(R.id.et_red_content);
        tv_red_user_monery = (TextView) redView.findViewById(R.id.tv_red_user_monery);
        // The watchers above use tv_red_user_monery and btn_red_send, which are assigned here. The
        // watchers only fire on later text changes.
        btn_red_send = (Button) redView.findViewById(R.id.btn_red_send);
        btn_red_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }
    /**
     * Emptying the two watched fields fires their watchers, which deselect the button and reset
     * the label to 0. setEnabled(true) undoes the disable set by a previous send.
     */
    protected void clear(){
        et_red_number.setText("");
        et_red_monery.setText("");
        et_red_content.setText("");
        btn_red_send.setSelected(false);
        btn_red_send.setEnabled(true);
    }

    @Override
    protected void setUserBalance(UserBalanceEntry entry) {
        super.setUserBalance(entry);
        // A null entry, null data or empty reg_coin leaves the previously cached balance
        // unchanged.
        if (entry != null && entry.data != null) {
            UserBalanceEntry.Entry balance = entry.data;
            if (balance.reg_coin != null && !"".equals(balance.reg_coin)) {
                xingBanlance = Long.parseLong(balance.reg_coin);
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure: count 1–999, amount 10–999, amount
     * not below count, amount within balance. Example: count 5, amount 20, balance 100 passes and
     * sends. Count 50 with amount 20 fails the amount-versus-count check. Count 5, amount 20,
     * balance 15 opens the balance popup instead.
     */
    private void send() {
        String redNumber = et_red_number.getText().toString();
        if (TextUtils.isEmpty(redNumber)) {
            DMG.showNoamlToast("请输入1~999以内的整数");
        } else {
            int sendNumber = Integer.parseInt(redNumber);
            if(sendNumber < 1 || sendNumber > 999){
                DMG.showNoamlToast("请输入1~999以内的整数");
            }else{
                String redMonery = et_red_monery.getText().toString();
                if (TextUtils.isEmpty(redMonery)) {
                    DMG.showNoamlToast("请输入10~999以内的整数");
                } else {
                    int sendMonery = Integer.parseInt(redMonery);
                    if (sendMonery < 10 || sendMonery > 999) {
                        DMG.showNoamlToast("请输入10~999以内的整数");
                    } else {
                        if (sendMonery<sendNumber) {
                            DMG.showNoamlToast("赠送的钻石数要大于红包个数哦~");
                        } else {
                            if (xingBanlance < sendMonery) {
                                showBalancePopWindow();
                            } else {
                                String title = et_red_content.getText().toString();
                                // An empty or whitespace-only message falls back to the string
                                // resource st_hmm_text4379.
                                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                                    title = context.getString(R.string.st_hmm_text4379);
                                }
                                // Without user info nothing is sent and the button stays enabled.
                                // Otherwise the button is disabled, which blocks repeated taps
                                // until the next clear.
                                if (UserManager.getInstance().getUserInfo() != null) {
                                    btn_red_send.setEnabled(false);
                                    btn_red_send.setSelected(false);
                                    redpacketSend(liveid, UserManager.getInstance().getUserInfo().nickname,
                                            rs_type, title, UserManager.getInstance().getUserId(), sendNumber, sendMonery);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the hosting popup only if it is still showing; the form itself is reset on the next
     * show.
     */
    @Override
    protected void sendSuccess(){
        if(null != playerCtrlPopWnd && playerCtrlPopWnd.isShowing()){
            playerCtrlPopWnd.dismiss();
        }
    }

    /**
     * Only ever selects the button and never deselects it. Deselecting is left to the watchers'
     * empty-text branches and to clear.
     */
    private void btnChange() {
        String red_number = et_red_number.getText().toString();
        String red_monery = et_red_monery.getText().toString();
        if (!TextUtils.isEmpty(red_number) && !TextUtils.isEmpty(red_monery)) {
            btn_red_send.setSelected(true);
        }
    }
}
