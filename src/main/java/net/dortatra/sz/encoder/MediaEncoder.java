/*
 * Feeds raw audio and video frames to a native muxer that writes them to an output URL. The
 * constructor creates a native handle, init configures it on a background thread, and putData
 * pushes frames. stopEncode starts teardown, which then runs from release() or the next putData.
 * Teardown waits until no putData call is mid-push, then runs muxerExit on a new thread under
 * mExitLock, and the released flag allows muxerExit only once, even when init finishes after a
 * stop. Most settings and counters reach native code only while the handle is neither 0 nor -1;
 * otherwise getters return 0 or false.
 */
package net.dortatra.sz.encoder;

import android.util.Log;
import android.view.Surface;

public class MediaEncoder {
	private static final String TAG = "MediaEncoder";
	public static final int ES_RAW = 0;
	public static final int ES = 1;
	public static final int ES_HEAD = 2;
	public static final int VIDEO_TYPE = 0;
	public static final int AUDIO_TYPE = 1;
	public static boolean DEBUG = false;
	private static final boolean VIDEO_DATA_ENCODED = false;
	public final static int AV_PIX_FMT_YUV420P = 0;
	public final static int AV_PIX_FMT_NV12 = 25;
	public final static int AV_PIX_FMT_NV21 = 26;
	public static final int AV_PIX_FMT_RGBA = 28;
	public final static int RTMP_PUBLISH_PARAM_ERROR = 1;
	public final static int RTMP_PUBLISH_ADDR_ERROR = 2;
	public final static int RTMP_PUBLISH_NET_ERROR = 3;
	public final static int RTMP_DOWNLOAD_PARAM_ERROR = 4;
	public final static int RTMP_DOWNLOAD_ADDR_ERROR = 5;
	private int mVideoFmt;
	private boolean isAudioOnly = false;
	private boolean mMirror = false;
	private boolean mCameraFront = false;

	/**
	 * encode gates new pushes and release requests teardown; stopEncode sets both together, and
	 * released records that muxerExit has already been called.
	 */
	private volatile boolean encode = true;
	private volatile boolean release = false;
	private volatile boolean released = false;
	/**
	 * True while a putData call for that type is inside muxerPutData, so teardown waits for the
	 * push to return.
	 */
	private volatile boolean putingDataVideo = false;
	private volatile boolean putingDataAudio = false;
	private Object mSyncObj = new Object();
	/**
	 * Serialises native setup with native exit, so muxerExit never overlaps muxerInit and its
	 * follow-up configuration.
	 */
	private final Object mExitLock = new Object();

	/**
	 * Native handle; 0 or -1 counts as unusable, and it is cleared to 0 when teardown starts.
	 */
	private long mMuxer = 0;
	private Surface mSurface = null;
	private int mWidthOriginal = 0;
	private int mHeightOriginal = 0;
	private int mWidthScaleTo = 0;
	private int mHeightScaleTo = 0;
	private boolean mInited = false;

	private CameraListener mCameraListener = null;
	private int mSampleRateInHz;
	private int mChannelConfig;
	private boolean mIs16bit;
	private int mVideoFrameRate;
	private int mVideoBitRate;
	private int mBufSize;
	private boolean mPortrait;

	public MediaEncoder(CameraListener cameraListener, int sampleRateInHz,
			int channelConfig, boolean is16bit, int widthOriginal,
			int heightOriginal, int widthScaleTo, int heightScaleTo,
			int videoFrameRate, int videoBitRate, int bufSize, boolean portrait,
			boolean cameraFront, boolean mirror) {
		Log.i(TAG, "MediaEncoder start");
		mCameraListener = cameraListener;
		mSampleRateInHz = sampleRateInHz;
		mChannelConfig = channelConfig;
		mIs16bit = is16bit;

		mWidthOriginal = widthOriginal;
		mHeightOriginal = heightOriginal;
		mWidthScaleTo = widthScaleTo;
		mHeightScaleTo = heightScaleTo;
		mVideoFrameRate = videoFrameRate;
		mVideoBitRate = videoBitRate;
		mBufSize = bufSize;
		mPortrait = portrait;
		mCameraFront = cameraFront;
		mMirror = mirror;
		// Any zero among scaled width, scaled height, video bit rate or frame rate makes the
		// stream audio-only, e.g. widthScaleTo 0; putData then accepts audio without waiting for
		// video.
		isAudioOnly = (mWidthScaleTo == 0 || mHeightScaleTo == 0
				|| mVideoBitRate == 0 || mVideoFrameRate == 0);
		// Passes this object so native code can call uploadCallBack.
		mMuxer = this.muxerCreate(mWidthOriginal, mHeightOriginal,
				mWidthScaleTo, mHeightScaleTo, this);
		Log.i(TAG, "MediaEncoder end");
	}

	/**
	 * Returns at once because setup runs on its own thread, so callers poll isInited; does nothing
	 * once stopEncode has run.
	 */
	public void init(final String outUrl, final int videoFmt) {
		Log.i(TAG, "outUrl = " + outUrl);
		if(release)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("kkk", mPortrait + ", " + mCameraFront + ", " + mMirror);
				String outFmt = "mpegts";
				// A null URL or one starting with "rtmp" selects flv; any other URL selects
				// mpegts.
				if (outUrl == null || outUrl.startsWith("rtmp"))
					outFmt = "flv";
				synchronized (mExitLock) {
					muxerInit(mMuxer, outUrl, outFmt,
					mVideoFrameRate, mVideoBitRate, videoFmt, mSampleRateInHz,
							mChannelConfig, mIs16bit, mBufSize, VIDEO_DATA_ENCODED,
							mCameraFront, mMirror, false);
					// The stored mirror values and preview surface are applied after muxerInit, so
					// values set before init take effect.
					muxerSwitchCameraMirror(mMuxer, mCameraFront, mMirror);
					setPreViewSurface(mSurface);
					mInited = true;
					// A stop requested during init is completed here; because released is set,
					// muxerExitSafely, which also waits for this lock, will not call muxerExit
					// again.
					if (release) {
						if (!released) {
							released = true;
							muxerExit(mMuxer);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Set by the init thread after muxerInit returns, whatever its result.
	 */
	public boolean isInited() {
		return mInited;
	}

	/**
	 * Only flags the stop; the native exit happens later, in release() or the next putData, once
	 * no push is running.
	 */
	public void stopEncode() {
		encode = false;
		release = true;
	}

	/**
	 * True once a stop was requested, even if muxerExit has not run yet.
	 */
	public boolean isReleased() {
		return release;
	}

	public void release() {
		synchronized (mSyncObj) {
			// Skipped while a push is running; the putData that owns that push starts the exit
			// when it finishes.
			if (!putingDataVideo && !putingDataAudio)
				muxerExitSafely();
		}
	}

	private boolean isInitSuccess() {
		return !(mMuxer == 0 || mMuxer == -1);
	}

	private boolean isVideoReady = false;

	/**
	 * Returns the native result, or -1 when the frame is not pushed.
	 */
	public int putData(int type, byte[] data, int size) {
		int ret = -1;
		if (encode && isInitSuccess()) {
			if (type == VIDEO_TYPE)
				putingDataVideo = true;
			else
				putingDataAudio = true;
			// Audio is held back until the first video frame, or accepted at once when audio-only:
			// audio before any video returns -1, and after one video frame it is pushed.
			if (type == VIDEO_TYPE || isAudioOnly)
				isVideoReady = true;
			if (isVideoReady || type != AUDIO_TYPE)
				ret = muxerPutData(mMuxer, type, ES_RAW, data, size);
			if (type == VIDEO_TYPE)
				putingDataVideo = false;
			else
				putingDataAudio = false;
		} else if (WlRecordBeauty.isBeautySupport()) { // only for beauty
			// Fallback path: only video frames are pushed, and only while no stop is requested;
			// the flag is set under mSyncObj so release() sees the push as in progress.
			if (type == VIDEO_TYPE) {
				synchronized (mSyncObj) {
					putingDataVideo = !release;
				}
				if (putingDataVideo) {
					ret = muxerPutData(mMuxer, type, ES_RAW, data, size);
					putingDataVideo = false;
				}
			}
		}
		// Checked after every call, so the thread that finishes the last in-flight push starts the
		// exit; if several starts occur, only the first reaches muxerExit because of released.
		synchronized (mSyncObj) {
			if (release && !putingDataVideo && !putingDataAudio) {
				muxerExitSafely();
			}
		}
		return ret;
	}

	public int outputData(byte[] b, int offset, int size) {
		return 0;
	}

	public void muxerExitSafely() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mExitLock) {
					// The handle is copied and cleared before exit, so methods guarded by
					// isInitSuccess skip native calls afterwards.
					final long muxer = mMuxer;
					mMuxer = 0;
					if (!released) {
						released = true;
						muxerExit(muxer);
					}
				}
			}
		}).start();
	}

	private native boolean muxerInit(long muxer, String outUrl, String outFmt,
			int frameRate, int bitRate, int videoFmt, int sampleRateInHz,
			int channelConfig, boolean is16Bit, int bufSizeInByte,
			boolean frameEncoded, boolean cameraFront, boolean mirror,
			boolean portrait);

	private native int muxerPutData(long muxer, int type, int dataType,
			byte[] data, int size);

	private native void muxerExit(long muxer);
	private native long muxerGetTotalData(long muxer);
	private native void muxerSwitchCameraMirror(long muxer, boolean cameraFront, boolean mirror);
	private native void muxerSetPreView(Object object);
	private native boolean muxerIsReady(long muxer);
	/**
	 * 耳返
	 */
	private native void muxerSetAudioEchoOn(long muxer, boolean on);

	private native void muxersetHeadsetPlug(long muxer, boolean on);

	private native long muxerGetSucceedSendData(long muxer);
	private native void muxerSetNewUploadUrl(long muxer, String newUrl);
	/**
	 * 设置伴奏音量
	 */
	private native void muxerSetVolumeAccomp(long muxer, int volume);

	/**
	 * 设置话筒音量
	 */
	private native void muxerSetVolumeVoice(long muxer, int volume);

	private native int muxerGetVolumeAccomp(long muxer);
	private native int muxerGetVolumeVoice(long muxer);

	private native long muxerCreate(int widthOriginal, int heightOriginal,
			int widthScaleTo, int heightScaleTo, Object encoder);

	private native void muxerSetEffect(long muxer, int effect);

	private native boolean muxerSetAccompanimentPitch(long muxer, int effect);

	private native int muxerDebug(long muxer, String cmd, String param);

	public boolean isConnectOk() {
		return muxerIsReady(mMuxer);
	}

	public void setCameraMirror(boolean cameraFront, boolean mirror) {
		this.mCameraFront = cameraFront;
		this.mMirror = mirror;
		// The values are stored even without a usable handle, so init's muxerSwitchCameraMirror
		// picks them up.
		if (isInitSuccess()) {
			muxerSwitchCameraMirror(mMuxer, mCameraFront, mMirror);
		}
	}

	/**
	 * The surface is kept so that the init thread can apply it again after muxerInit.
	 */
	public void setPreViewSurface(Surface surface) {
		mSurface = surface;
		if (mSurface == null)
			muxerSetPreView(null);
		else
			muxerSetPreView(mSurface);
	}

	public void setAudioEchoOn(boolean on) {
		muxerSetAudioEchoOn(mMuxer, on);
	}
	
	public void setNewUploadUrl(String newUrl) {
		muxerSetNewUploadUrl(mMuxer, newUrl);
	}
	
	/**
	 * Both counters read 0 without a usable handle.
	 */
	public long getSendBytes() {
		if (isInitSuccess())
			return muxerGetSucceedSendData(mMuxer);
		else
			return 0;
	}
	
	public long getTotalBytes() {
		if (isInitSuccess())
			return muxerGetTotalData(mMuxer);
		else
			return 0;
	}

	// Called from native code
	private void uploadCallBack(int dataType, long arg0, long arg1) {
		Log.i(TAG, "uploadCallBack, " + dataType + ", " + arg0 + ", " + arg1);

		// Codes 1 to 3, the same values as the RTMP_PUBLISH_*_ERROR constants, are reported to the
		// listener as uploadError; other codes are only logged.
		switch (dataType) {
		case 1:
		case 2:
		case 3:
			if (mCameraListener != null)
				mCameraListener.uploadError();
			break;
		default:
			break;
		}
	}

	/**
	 * The volume, effect, pitch and headset setters are silently ignored when the handle is 0 or
	 * -1.
	 */
	public void setVolumeAccomp(int volume) {
		if (isInitSuccess())
			muxerSetVolumeAccomp(mMuxer, volume);
	}

	public void setVolumeVoice(int volume) {
		if (isInitSuccess())
			muxerSetVolumeVoice(mMuxer, volume);
	}
	
	public int getVolumeAccomp() {
		if (isInitSuccess())
			return muxerGetVolumeAccomp(mMuxer);
		else
			return 0;
	}
	
	public int getVolumeVoice() {
		if (isInitSuccess())
			return muxerGetVolumeVoice(mMuxer);
		else
			return 0;
	}

	public void setEffect(int effect) {
		if (isInitSuccess())
			muxerSetEffect(mMuxer, effect);
	}

	public boolean setAccompanimentPitch(int effect) {
		if (isInitSuccess())
			return muxerSetAccompanimentPitch(mMuxer, effect);
		else
			return false;
	}

	public void setHeadsetPlug(boolean headsetplug) {
		if (isInitSuccess())
			muxersetHeadsetPlug(mMuxer, headsetplug);
	}

	private void delay(int timeMs) {
		try {
			Thread.sleep(timeMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
