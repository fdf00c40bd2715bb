/*
 * Shows a live camera preview in this SurfaceView, opening a camera when the surface is created
 * and releasing it when the surface is destroyed or onPause is called. openCamera chooses the
 * camera with findCamera from the current facing flag and reports any failure to the listener, and
 * releaseCamera undoes the open. The public entry points and surface callbacks that touch mCamera
 * are synchronized on the view. After onPause, the camera reopens only on the next surfaceCreated.
 */
package com.telnozo.starfactory.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 开播前的摄像头预览。Surface 建好后打开前置或后置摄像头开始预览；
 * 打不开（没有摄像头、没有权限）时回调 ICameraPreviewListener.cameraCreateError()。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface ICameraPreviewListener {
        void cameraCreateError();
    }

    private final ICameraPreviewListener mListener;
    private boolean mFrontCamera;
    /**
     * Non-null only while a camera is open. switchCamera checks this to decide whether to reopen
     * at once or only flip the flag for the next surfaceCreated.
     */
    private Camera mCamera;

    public CameraPreview(Context context, ICameraPreviewListener listener, boolean frontCamera) {
        super(context);
        mListener = listener;
        mFrontCamera = frontCamera;
        getHolder().addCallback(this);
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    /** 前后摄像头切换；预览中时立即换到另一个 */
    public synchronized void switchCamera() {
        mFrontCamera = !mFrontCamera;
        if (mCamera != null) {
            releaseCamera();
            openCamera(getHolder());
        }
    }

    /** 停止预览并释放摄像头 */
    public synchronized void onPause() {
        releaseCamera();
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            int id = findCamera(mFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK);
            if (id < 0) {
                throw new IllegalStateException("no camera");
            }
            mCamera = Camera.open(id);
            if (mCamera == null) {
                throw new IllegalStateException("camera not opened");
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            if (mListener != null) {
                mListener.cameraCreateError();
            }
        }
    }

    private static int findCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // If no camera has the requested facing, the code falls back to camera 0. For example, a
        // front request on a device with only a back camera opens the back camera. The result is
        // -1 only when the device has no cameras.
        return count > 0 ? 0 : -1;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // stopPreview errors are swallowed so that release and clearing the field still
                // happen.
                mCamera.stopPreview();
            } catch (Exception ignored) {
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
