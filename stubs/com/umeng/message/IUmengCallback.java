/*
 * Stand-in for the Umeng push SDK callback com.umeng.message.IUmengCallback (the SDK is not
 * served by any registry). Written from this app's callers.
 */
package com.umeng.message;

/** Result of enabling or disabling push. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
