/*
 * Turns the system headset plug broadcast into an EventBus event that carries a boolean plugged
 * flag, and ignores any other intent.
 */
package com.base.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnozo.starfactory.action.EventAction;

import de.greenrobot.event.EventBus;

/**
 * 耳机插拔广播，转成 e_message_headset_plug 事件，参数 headsetplug 为是否插入
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        Intent data = new Intent();
        // The state extra is 1 when plugged in. A missing extra reads as 0 and is reported as
        // unplugged.
        data.putExtra("headsetplug", intent.getIntExtra("state", 0) == 1);
        EventBus.getDefault().post(new EventAction(data, "e_message_headset_plug"));
    }
}
