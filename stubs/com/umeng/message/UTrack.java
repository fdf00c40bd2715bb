/*
 * Stand-in for the Umeng push SDK class com.umeng.message.UTrack (the SDK is not served by any
 * registry). Only the callback type the app names.
 */
package com.umeng.message;

/** Holds the callback type for alias operations. */
public final class UTrack {

    private UTrack() {
    }

    /** Result of an alias operation. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
