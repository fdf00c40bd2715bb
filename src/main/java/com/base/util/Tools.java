/*
 * Static helpers for null strings, the soft keyboard and the speakerphone.
 */
package com.base.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Tools {

    /** null 转 "" */
    public static String parseNull(String s) {
        return s == null ? "" : s;
    }

    public static void showInputMethod(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because the input method shows for the view that holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding uses the view's window token, so any view in the same window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 打开或关闭扬声器外放 */
    public static void setMicSpeakerOnOff(Context context, boolean on) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        // On switches to normal mode with the speaker on; off switches to in-communication mode
        // with the speaker off. The mode is set before the speaker flag.
        am.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(on);
    }
}
