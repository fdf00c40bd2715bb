/*
 * Stand-in for the Umeng share SDK callback com.umeng.socialize.UMAuthListener (the SDK is not
 * served by any registry). Written from this app's callers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** Outcome of a third-party sign-in or user-info request. */
public interface UMAuthListener {
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
