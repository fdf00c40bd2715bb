/*
 * Audience room activity that adds only the voice speak button to its parent. The button's helper
 * is created after the parent's onCreate, receives the all-members mute status, and is destroyed
 * before the parent's teardown.
 */
package com.telnozo.starfactory.v1.activity.room;

import android.os.Bundle;

/**
 * 观众的直播间，横竖屏由 "orientation_param" 决定。
 * 父类留下的只有全体禁言状态，它交给语音发言按钮。
 */
public class ActivityLiveRoom extends ActivityLiveRoomDispach {

    private LiveRoomSpeechUtil mSpeechUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a room bean the parent has already finished the activity and built no views.
        if (mRoomBean == null) {
            return;
        }
        // The button, the orientation, the message handler and the starting isTalk value all come
        // from fields that super.onCreate sets, so this has to run after it.
        mSpeechUtil = new LiveRoomSpeechUtil(this, iv_live_speak, currentOrientation, mRoomMsgHandler, isTalk);
        mSpeechUtil.create();
    }

    @Override
    protected void msgStutUpAllStatus(boolean isTalk) {
        // The null check covers calls made when onCreate returned early, or after onDestroy has
        // cleared the helper.
        if (mSpeechUtil != null) {
            mSpeechUtil.msgStutUpAllStatus(isTalk);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the helper before super.onDestroy, while the parent's state is still in place.
        if (mSpeechUtil != null) {
            mSpeechUtil.destroy();
            mSpeechUtil = null;
        }
        super.onDestroy();
    }
}
