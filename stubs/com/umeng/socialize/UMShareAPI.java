/*
 * Stand-in for the Umeng share SDK class com.umeng.socialize.UMShareAPI (the SDK is not served by
 * any registry). Written from this app's callers. Third-party sign-in needs the platform's app
 * (WeChat, QQ, Sina), which is not on this device, so each request reports onError with a
 * PlatformMissingException on the main thread, as the SDK reports its results. Nobody is ever
 * signed in by this class.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** action passed to UMAuthListener for doOauthVerify */
    public static final int ACTION_AUTHORIZE = 0;
    /** action passed to UMAuthListener for getPlatformInfo */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        reportMissing(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        reportMissing(platform, ACTION_GET_PROFILE, listener);
    }

    /** No platform screen was opened, so no result is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void reportMissing(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, new PlatformMissingException(platform));
            }
        });
    }
}
