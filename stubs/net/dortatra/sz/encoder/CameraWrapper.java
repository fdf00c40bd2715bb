/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The recorder's camera on android.hardware.Camera. init() opens the camera facing the wanted
 * way with the preview size closest to the one asked for, previews into the texture given by
 * setPreViewTexture (or an off-screen one) and reports imageFormat (NV21) and videoSize to the
 * listener, and on the plain path every preview frame (on the beauty path the MagicCameraView
 * hands out the frames). When there is no such camera, or it cannot be opened, the listener gets
 * openCameraFail() instead. Size, format and failure are posted to the main thread so they arrive
 * after the caller's constructor has returned.
 */
public class CameraWrapper implements Camera.PreviewCallback {

    private final Context mContext;
    private final CameraListener mListener;
    private final boolean mPreviewCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCameraFront;
    private final boolean mPortrait;
    private final int mWantWidth;
    private final int mWantHeight;
    private final int mFps;
    private Camera mCamera;
    private SurfaceTexture mPreviewTexture;
    private SurfaceTexture mOwnTexture;
    private int mWidth;
    private int mHeight;
    private boolean mFlashOn;

    /**
     * @param previewCallback true on the plain path (the preview frames go to the listener), false
     *                        on the beauty path
     */
    public CameraWrapper(Context context, CameraListener listener, boolean previewCallback, boolean cameraFront,
                         boolean portrait, int width, int height, int fps) {
        mContext = context;
        mListener = listener;
        mPreviewCallback = previewCallback;
        mCameraFront = cameraFront;
        mPortrait = portrait;
        mWantWidth = Math.max(width, height);
        mWantHeight = Math.min(width, height);
        mFps = fps;
    }

    public synchronized void init() {
        int id = findCamera(mCameraFront);
        if (id < 0) {
            postOpenFail();
            return;
        }
        try {
            mCamera = Camera.open(id);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = closest(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(params);
            setFps(mFps);
            Camera.Size used = mCamera.getParameters().getPreviewSize();
            mWidth = mPortrait ? used.height : used.width;
            mHeight = mPortrait ? used.width : used.height;
            mCamera.setDisplayOrientation(mPortrait ? 90 : 0);
            if (mPreviewCallback) {
                mCamera.setPreviewCallback(this);
            }
            startPreview();
        } catch (Exception e) {
            releaseCamera();
            postOpenFail();
            return;
        }
        final int w = mWidth;
        final int h = mHeight;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.imageFormat(MediaEncoder.AV_PIX_FMT_NV21);
                    mListener.videoSize(w, h);
                }
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mListener != null && data != null) {
            mListener.onPreviewFrame(data);
        }
    }

    public synchronized void release() {
        releaseCamera();
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Width of the frames as delivered (after the portrait turn); 0 while no camera is open. */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The frame rate asked for. */
    public int getFrameRate() {
        return mFps;
    }

    public boolean isPortrait() {
        return mPortrait;
    }

    public synchronized void setPreViewTexture(SurfaceTexture texture) {
        mPreviewTexture = texture;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                startPreview();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean switchFlash() {
        return setFlash(!mFlashOn);
    }

    /** @return whether the torch is on afterwards */
    public synchronized boolean setFlash(boolean on) {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                mCamera.setParameters(params);
                mFlashOn = on;
            }
        } catch (RuntimeException ignored) {
        }
        return mFlashOn;
    }

    public boolean isFlashOn() {
        return mFlashOn;
    }

    public synchronized void setZoom(int zoom) {
        if (!isZoomSupported()) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
            mCamera.setParameters(params);
        } catch (RuntimeException ignored) {
        }
    }

    public synchronized boolean isZoomSupported() {
        try {
            return mCamera != null && mCamera.getParameters().isZoomSupported();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized int getMaxZoom() {
        return isZoomSupported() ? mCamera.getParameters().getMaxZoom() : 0;
    }

    public synchronized int getZoom() {
        return isZoomSupported() ? mCamera.getParameters().getZoom() : 0;
    }

    /** @return whether the microphone is muted afterwards */
    public boolean setMicMute(boolean mute) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        am.setMicrophoneMute(mute);
        return am.isMicrophoneMute();
    }

    public boolean isMicMute() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMicrophoneMute();
    }

    public boolean isCameraFront() {
        return mCameraFront;
    }

    /** Opens the front or back camera if it is not the one in use. */
    public synchronized void setCamera(boolean front) {
        if (front != mCameraFront) {
            switchCamera();
        }
    }

    public synchronized void switchCamera() {
        if (!isCameraSwitchSupport()) {
            return;
        }
        mCameraFront = !mCameraFront;
        releaseCamera();
        init();
    }

    public boolean isCameraSwitchSupport() {
        return findCamera(true) >= 0 && findCamera(false) >= 0;
    }

    private void startPreview() throws java.io.IOException {
        SurfaceTexture target = mPreviewTexture;
        if (target == null) {
            if (mOwnTexture == null) {
                mOwnTexture = new SurfaceTexture(0);
            }
            target = mOwnTexture;
        }
        mCamera.setPreviewTexture(target);
        mCamera.startPreview();
    }

    @SuppressWarnings("deprecation")
    private void setFps(int fps) {
        if (fps <= 0) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewFrameRate(fps);
            mCamera.setParameters(params);
        } catch (RuntimeException ignored) {
        }
    }

    private Camera.Size closest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) mWantWidth * mWantHeight)
                    + Math.abs(s.width - mWantWidth);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    private static int findCamera(boolean front) {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    private void postOpenFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.openCameraFail();
                }
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
        if (mOwnTexture != null) {
            mOwnTexture.release();
            mOwnTexture = null;
        }
        mWidth = 0;
        mHeight = 0;
        mFlashOn = false;
    }
}
