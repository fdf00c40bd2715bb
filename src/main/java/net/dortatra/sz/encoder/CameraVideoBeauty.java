/*
 * Sets up camera capture with beauty filtering by creating and starting a CameraWrapper and
 * linking it to a MagicCameraView, with beauty switched on from the start. Camera events from the
 * wrapper reach an internal listener. That listener forwards them to the caller's listener and,
 * once the video size is known, initialises the view with the wrapper, that size and the mirror
 * setting. Beauty and camera setters pass straight through to the view, and destroy releases the
 * view, then the wrapper.
 */
package net.dortatra.sz.encoder;

import android.util.Log;

import net.dortatra.sz.magic.widget.MagicCameraView;

public class CameraVideoBeauty {
	private MagicCameraView mMagicCameraView = null;
	private CameraWrapper mCameraWrapper = null;
	private CameraListener mCameraListenerOutSide = null;
	private boolean mMirror = false;

	public CameraVideoBeauty(MagicCameraView magicCameraView,
			CameraListener cameraListener, boolean cameraFront, boolean portrait,
			boolean mirror, int videoWidth, int videoHeight, int frameRate) {
		mCameraListenerOutSide = cameraListener;
		mMagicCameraView = magicCameraView;
		// Mirroring is honoured only for the front camera; the back camera always gets false.
		if (cameraFront) {
			mMirror = mirror;
		} else {
			mMirror = false;
		}
		mMagicCameraView.toggleBeauty(true);
		// mCameraListener is a field initialiser, so it is already built when passed here; the
		// wrapper field is assigned before init() runs, and videoSize later hands that field to
		// the view.
		mCameraWrapper = new CameraWrapper(magicCameraView.getContext(), mCameraListener,
				false, cameraFront, portrait, videoWidth, videoHeight, frameRate);
		mCameraWrapper.init();
		Log.i("xxx", "9, " + mCameraWrapper.getWidth() + ", " + mCameraWrapper.getHeight());
		mMagicCameraView.setCameraListener(mCameraListenerOutSide);
	}
	
	public void setCameraParam(boolean cameraFront, boolean portrait, boolean mirror) {
		mMagicCameraView.setCameraParam(cameraFront, portrait, mirror);
	}
	
	public void toggleBeauty(boolean enable) {
		mMagicCameraView.toggleBeauty(enable);
	}
	
	public boolean isBeautyEnable() {
		return mMagicCameraView.isBeautyEnable();
	}
	
	public int setBeauty(int beauty) {
		return mMagicCameraView.setBeauty(beauty);
	}
	
	public int getBeauty() {
		return mMagicCameraView.getBeauty();
	}

	/**
	 * Internal listener given to the wrapper; every forward checks the caller's listener for null,
	 * since the constructor accepts null.
	 */
	private CameraListener mCameraListener = new CameraListener() {
		@Override
		public void videoSize(int width, int height) {
			if (mCameraListenerOutSide != null)
				mCameraListenerOutSide.videoSize(width, height);
			// The view is initialised only from this callback, after the caller has been told the
			// size.
			mMagicCameraView.init(mCameraWrapper, width, height, mMirror);
		}

		@Override
		public void openCameraFail() {
			if (mCameraListenerOutSide != null)
				mCameraListenerOutSide.openCameraFail();
		}

		@Override
		public void onPreviewFrame(byte[] bytes) {
			if (mCameraListenerOutSide != null)
				mCameraListenerOutSide.onPreviewFrame(bytes);
		}

		@Override
		public void imageFormat(int format) {
			if (mCameraListenerOutSide != null)
				mCameraListenerOutSide.imageFormat(format);
		}

		// Upload events are not forwarded to the caller.
		@Override
		public void preUploadPercent(int percent) {

		}

		@Override
		public void preUploadTimeOut() {

		}

		@Override
		public void uploadError() {

		}
	};

	public CameraWrapper getCameraWrapper() {
		return mCameraWrapper;
	}
	
	public void destroy() {
		mMagicCameraView.release();
		mCameraWrapper.release();
	}
}
