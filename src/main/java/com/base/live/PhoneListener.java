/*
 * Process-wide call-state watcher. init registers one instance with TelephonyManager, and each
 * callback updates a static state that isIdle reads. Events are posted only when the state moves
 * between idle and not idle. Ringing followed by off-hook therefore posts one event, and hanging
 * up later posts the other.
 */
package com.base.live;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telnozo.starfactory.action.EventAction;

import de.greenrobot.event.EventBus;

/**
 * 监听电话状态：来电或通话时发 e_message_ringing_offhook，挂断后发 e_message_idle，
 * 直播间据此停止和恢复播放
 */
public class PhoneListener extends PhoneStateListener {

    private static PhoneListener mPhoneListener = null;
    /**
     * Starts idle, so isIdle is true until the first callback arrives, and stays true if
     * registration fails.
     */
    private static int mState = TelephonyManager.CALL_STATE_IDLE;

    private PhoneListener() {
    }

    /**
     * 启动时调用一次，之后的调用不再重复注册
     */
    public static synchronized void init(Context context) {
        if (mPhoneListener != null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager nothing is registered and mPhoneListener stays null, so a later
        // init tries again.
        if (tm == null) {
            return;
        }
        mPhoneListener = new PhoneListener();
        try {
            tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Without the phone-state permission no call is seen and the state stays idle.
            e.printStackTrace();
        }
    }

    /**
     * 当前没有来电也没有通话
     */
    public static boolean isIdle() {
        return mState == TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        boolean wasIdle = isIdle();
        mState = state;
        if (wasIdle && !isIdle()) {
            EventBus.getDefault().post(new EventAction(null, "e_message_ringing_offhook"));
        } else if (!wasIdle && isIdle()) {
            EventBus.getDefault().post(new EventAction(null, "e_message_idle"));
        }
    }
}
