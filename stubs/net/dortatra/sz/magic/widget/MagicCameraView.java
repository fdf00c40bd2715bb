/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.magic.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import net.dortatra.sz.encoder.CameraListener;
import net.dortatra.sz.encoder.CameraWrapper;
import net.dortatra.sz.magic.filter.advanced.MagicBeautyFilter;

import java.util.Arrays;

/**
 * The beauty camera view. There is no GL renderer here: the view draws nothing and filters
 * nothing; it keeps the settings it is given (beauty on/off and level, camera facing, mirror)
 * and the camera it was attached to. What it reads back for the recorder is blank: from init()
 * to release() it hands its listener a black frame of the camera's size, in the camera's format
 * (NV21), at the camera's frame rate on the Android clock.
 */
public class MagicCameraView extends View {

    private boolean mBeautyEnable;
    private int mBeauty = MagicBeautyFilter.getBeautyLevelMax() / 2;
    private CameraListener mCameraListener;
    private CameraWrapper mCameraWrapper;
    private boolean mCameraFront;
    private boolean mPortrait = true;
    private boolean mMirror;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private byte[] mFrame;
    private int mFps;
    private long mStart;
    private long mFrames;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            CameraListener listener = mCameraListener;
            if (listener != null) {
                listener.onPreviewFrame(mFrame);
            }
            mHandler.postAtTime(this, mStart + ++mFrames * 1000 / mFps);
        }
    };

    public MagicCameraView(Context context) {
        super(context);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleBeauty(boolean enable) {
        mBeautyEnable = enable;
    }

    public boolean isBeautyEnable() {
        return mBeautyEnable;
    }

    /** @return the level in force, clamped to 0..MagicBeautyFilter.getBeautyLevelMax() */
    public int setBeauty(int beauty) {
        mBeauty = Math.max(0, Math.min(beauty, MagicBeautyFilter.getBeautyLevelMax()));
        return mBeauty;
    }

    public int getBeauty() {
        return mBeauty;
    }

    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public void setCameraParam(boolean cameraFront, boolean portrait, boolean mirror) {
        mCameraFront = cameraFront;
        mPortrait = portrait;
        mMirror = mirror;
    }

    /** Attaches the camera whose frames the view would render. */
    public void init(CameraWrapper cameraWrapper, int width, int height, boolean mirror) {
        mCameraWrapper = cameraWrapper;
        mMirror = mirror;
        mHandler.removeCallbacks(mFrameTask);
        mFps = cameraWrapper.getFrameRate();
        if (width > 0 && height > 0 && mFps > 0) {
            mFrame = new byte[width * height * 3 / 2];
            Arrays.fill(mFrame, 0, width * height, (byte) 16); // black: Y 16, then VU 128
            Arrays.fill(mFrame, width * height, mFrame.length, (byte) 128);
            mStart = SystemClock.uptimeMillis();
            mFrames = 0;
            mHandler.post(mFrameTask);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mFrameTask);
        mCameraWrapper = null;
        mCameraListener = null;
    }
}
