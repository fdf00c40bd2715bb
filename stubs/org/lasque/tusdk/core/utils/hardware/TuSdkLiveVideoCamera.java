/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 *
 * A live camera on android.hardware.Camera without any GL rendering: startCameraCapture() opens
 * the camera facing the requested way, runs the preview into an off-screen texture and hands
 * each NV21 preview frame to the frame delegate (onFrameReady, then convertFrameData copies the
 * frame). On a device with no camera, or when it cannot be opened, the state goes to Failed and
 * no frame ever comes. Filters are only parameter sets (switchFilter "VideoFair" has a
 * "smoothing" argument); no image is filtered.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import org.lasque.tusdk.core.seles.SelesParameters;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;
import org.lasque.tusdk.core.struct.TuSdkSize;

import javax.microedition.khronos.opengles.GL10;

public class TuSdkLiveVideoCamera extends TuSdkVideoCamera implements Camera.PreviewCallback {

    /** Told when a new preview frame can be read with convertFrameData. */
    public interface TuSdkLiveVideoCameraDelegate {
        void onFrameReady();
    }

    protected boolean _hardwareAccelerationSupported = true;

    private final Context mContext;
    private CameraConfigs.CameraFacing mFacing;
    private InterfaceOrientation mOrientation = InterfaceOrientation.Portrait;
    private CameraConfigs.CameraFlash mFlash = CameraConfigs.CameraFlash.Off;
    private TuSdkLiveVideoCameraDelegate mFrameDelegate;
    private Camera mCamera;
    private SurfaceTexture mTexture;
    private TuSdkSize mOutputSize;
    private byte[] mLastFrame;

    public TuSdkLiveVideoCamera(Context context, CameraConfigs.CameraFacing facing, RelativeLayout holderView) {
        mContext = context;
        mFacing = facing == null ? CameraConfigs.CameraFacing.Front : facing;
    }

    /** Back to the default settings; called before the subclass applies its own. */
    protected void initConfig() {
        mOrientation = InterfaceOrientation.Portrait;
        mFlash = CameraConfigs.CameraFlash.Off;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isHardwareAccelerationSupported() {
        return _hardwareAccelerationSupported;
    }

    public void setOutputImageOrientation(InterfaceOrientation orientation) {
        mOrientation = orientation;
    }

    public InterfaceOrientation getOutputImageOrientation() {
        return mOrientation;
    }

    /** Mirroring is done by the renderer, which this stand-in does not have. */
    public void setHorizontallyMirrorFrontFacingCamera(boolean mirror) {
    }

    public void setDisableContinueFoucs(boolean disable) {
        if (mCamera != null && !disable) {
            setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /** Face detection needs a camera that supports it; none is used here. */
    public void setEnableFaceDetection(boolean enable) {
    }

    public void setFrameDelegate(TuSdkLiveVideoCameraDelegate delegate) {
        mFrameDelegate = delegate;
    }

    /** Asks the camera for this preview frame rate; an unsupported rate is left to the camera. */
    @SuppressWarnings("deprecation")
    public void setRendererFPS(int fps) {
        if (mCamera == null || fps <= 0) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setPreviewFrameRate(fps);
            mCamera.setParameters(params);
        } catch (RuntimeException ignored) {
        }
    }

    /** Size of the frames handed out, or null before the camera has started. */
    public TuSdkSize getOutputImageSize() {
        return mOutputSize;
    }

    public boolean isFrontFacingCameraPresent() {
        return mFacing == CameraConfigs.CameraFacing.Front;
    }

    public CameraConfigs.CameraFlash getFlashMode() {
        return mFlash;
    }

    public void setFlashMode(CameraConfigs.CameraFlash flash) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(flash == CameraConfigs.CameraFlash.Torch
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            mFlash = flash;
        } catch (RuntimeException e) {
            // the camera has no flash: the mode stays as it was
        }
    }

    public void startCameraCapture() {
        changeState(TuSdkStillCameraAdapter.CameraState.Starting);
        int id = findCamera(mFacing);
        if (id < 0) {
            changeState(TuSdkStillCameraAdapter.CameraState.Failed);
            return;
        }
        try {
            mCamera = Camera.open(id);
            onInitConfig(mCamera);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mOutputSize = new TuSdkSize(size.width, size.height);
            mTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mTexture);
            mCamera.setPreviewCallback(this);
            onCameraStarted();
            mCamera.startPreview();
            onPreviewStarted();
        } catch (Exception e) {
            releaseCamera();
            changeState(TuSdkStillCameraAdapter.CameraState.Failed);
        }
    }

    /** Called with the opened camera before the preview starts; the subclass sets its sizes. */
    protected void onInitConfig(Camera hardwareCamera) {
        try {
            Camera.Parameters params = hardwareCamera.getParameters();
            params.setPreviewFormat(android.graphics.ImageFormat.NV21);
            hardwareCamera.setParameters(params);
        } catch (RuntimeException ignored) {
        }
    }

    protected void onCameraStarted() {
        changeState(TuSdkStillCameraAdapter.CameraState.Started);
    }

    protected void onPreviewStarted() {
    }

    /** No GL renderer here, so there is nothing to draw. */
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        synchronized (this) {
            mLastFrame = data;
        }
        if (mFrameDelegate != null) {
            mFrameDelegate.onFrameReady();
        }
    }

    /** Copies the latest NV21 frame into out (as much as fits). */
    public void convertFrameData(byte[] out, boolean nv21) {
        synchronized (this) {
            if (out == null || mLastFrame == null) {
                return;
            }
            System.arraycopy(mLastFrame, 0, out, 0, Math.min(out.length, mLastFrame.length));
        }
    }

    /** Switches between the front and back camera, restarting the capture if it ran. */
    public void rotateCamera() {
        mFacing = mFacing == CameraConfigs.CameraFacing.Front
                ? CameraConfigs.CameraFacing.Back : CameraConfigs.CameraFacing.Front;
        if (mCamera != null) {
            releaseCamera();
            startCameraCapture();
        }
    }

    /** "" removes the filter; "VideoFair" is the smoothing filter. */
    public void switchFilter(String code) {
        if (code == null || code.length() == 0) {
            notifyFilterChanged(null);
            return;
        }
        SelesParameters params = new SelesParameters();
        if ("VideoFair".equals(code)) {
            params.appendFloatArg("smoothing", 0.5f);
        }
        notifyFilterChanged(new SelesOutInput(params));
    }

    public void onDestroy() {
        releaseCamera();
        changeState(TuSdkStillCameraAdapter.CameraState.Stopped);
    }

    private void setFocusMode(String mode) {
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(mode)) {
                params.setFocusMode(mode);
                mCamera.setParameters(params);
            }
        } catch (RuntimeException ignored) {
        }
    }

    private static int findCamera(CameraConfigs.CameraFacing facing) {
        int wanted = facing == CameraConfigs.CameraFacing.Front
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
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
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
        synchronized (this) {
            mLastFrame = null;
        }
    }
}
