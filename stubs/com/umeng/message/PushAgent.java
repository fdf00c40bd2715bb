/*
 * Stand-in for the Umeng push SDK entry point com.umeng.message.PushAgent (the SDK is not served
 * by any registry). Written from this app's callers: no push service can be reached here, so
 * every operation that needs the push server reports failure through the callback it was given.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    /** Error code for every operation that needs the push server. */
    public static final String ERROR_NO_SERVICE = "-1";
    static final String NO_SERVICE_MESSAGE = "push service not available";

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Start statistics go to the push server; there is none here, so nothing is recorded. */
    public void onAppStart() {
    }

    public void enable() {
        enable(null);
    }

    /** Enabling registers the device with the push server, which cannot be reached. */
    public void enable(IUmengCallback callback) {
        if (callback != null) {
            callback.onFailure(ERROR_NO_SERVICE, NO_SERVICE_MESSAGE);
        }
    }

    /** Aliases live on the push server, which cannot be reached. */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, NO_SERVICE_MESSAGE);
        }
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, NO_SERVICE_MESSAGE);
        }
    }
}
