/*
 * Keeps the device's push alias in step with the signed-in user. The alias last set is stored in
 * shared preferences, so a later change or sign-out knows which alias to remove from the push
 * service.
 */
package com.telnozo.starfactory.umeng;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * Ties push messages to the signed-in user: the user id is the device's push alias.
 */
public class UmengMsg {

    private static final String TAG = "UmengMsg";
    private static final String ALIAS_TYPE = "starfactory_uid";
    private static final String PREF_ALIAS = "push_alias";

    /**
     * One shared callback for all alias calls; it only logs the outcome.
     */
    private static final UTrack.ICallBack CALLBACK = new UTrack.ICallBack() {
        @Override
        public void onMessage(boolean isSuccess, String message) {
            Log.d(TAG, "alias " + isSuccess + " " + message);
        }
    };

    /** Sets alias as the device's push alias, in place of an earlier one. */
    public static void setUmengPushAlias(Context context, String alias) {
        String old = prefs(context).getString(PREF_ALIAS, null);
        // If the alias matches the stored one there is nothing to do. alias must not be null,
        // since equals is called on it.
        if (alias.equals(old)) {
            return;
        }
        PushAgent agent = PushAgent.getInstance(context);
        if (!TextUtils.isEmpty(old)) {
            agent.removeAlias(old, ALIAS_TYPE, CALLBACK);
        }
        agent.addAlias(alias, ALIAS_TYPE, CALLBACK);
        // The stored alias is updated whatever the callback later reports, since nothing here
        // reads its result.
        prefs(context).edit().putString(PREF_ALIAS, alias).commit();
    }

    /** Removes the device's push alias. */
    public static void removeUmengPushAlias(Context context) {
        String old = prefs(context).getString(PREF_ALIAS, null);
        // Nothing stored means there is no alias to remove.
        if (TextUtils.isEmpty(old)) {
            return;
        }
        PushAgent.getInstance(context).removeAlias(old, ALIAS_TYPE, CALLBACK);
        prefs(context).edit().remove(PREF_ALIAS).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lizhimi", Context.MODE_PRIVATE);
    }
}
