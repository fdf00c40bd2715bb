/*
 * Wraps a native player handle and shows its video on either a SurfaceView or a TextureView, with
 * the attached view replaceable while playing. Start and stop run on short-lived worker threads. A
 * request that arrives while a worker is busy is stored in mRetry and replayed through
 * mRunnableTry once the worker finishes. A start is deferred until the view reports its surface:
 * mCreated, mNeedPlay and mNeedPlayNative hold that state under mLock, and surface-related native
 * calls hold mLockNative. Native callbacks come in through playerDataCallBack, which posts them to
 * the main looper, where the video is resized and the listener is notified. release() sets the
 * handle to 0, after which every indirectlyNative* call does nothing.
 */
package net.dortatra.sz.player;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.base.util.SWToast;

public class SWMediaPlayer {
	private static final String TAG = "SWMediaPlayer";
	/**
	 * A start or stop that arrives while a worker runs is stored here and replayed by the
	 * finishing worker; a later request overwrites an earlier one, so only the last is replayed.
	 */
	private static final int RETRY_NULL = 0;
	private static final int RETRY_START = 1;
	private static final int RETRY_STOP = 2;
	
	private volatile int mRetry = RETRY_NULL;
	/**
	 * True while a start0 or stopTry worker is running; start() and stop() read it under
	 * mLockStartStop to decide between acting now and recording a retry.
	 */
	private volatile boolean mStartStoping = false;
	
	/**
	 * Handle from nativeCreate; 0 marks the player as released (see checkRelease).
	 */
	private long mPlayer = -1;
	private SurfaceView mSurfaceView;
	private TextureView mTextureView;
	private TextureView.SurfaceTextureListener mSurfaceTextureListenerOutSide = null;
	private SWMediaPlayerListener mListener;
	private String mUrl;
	/**
	 * Set true once the view has reported its surface; only the surface callbacks set it back to
	 * false.
	 */
	private boolean mCreated = false;
	/**
	 * A start is waiting for the surface; the surface callbacks consume it and launch start0.
	 */
	private boolean mNeedPlay = false;
	/**
	 * Tells a start0 worker whether to really stop and open the stream; stopTry and release clear
	 * it so a worker that has not yet reached its native section skips both calls.
	 */
	private boolean mNeedPlayNative = false;
	private Handler mHandler = null;
	private Object mLock = new Object();
	private Object mLockNative = new Object();
	private Object mLockStartStop = new Object();
	private boolean mPlaying = false;
	private Surface mSurface;
	private Object mObj = null;//上层应用程序的对象
	
	/**
	 * Event codes passed as dataType by the native side: size 1, time 2, buffering 3, end of
	 * stream 4, error 5.
	 */
	private static final int P_TYPE_SIZE = 1;
	private static final int P_TYPE_TIME = P_TYPE_SIZE + 1;
	private static final int P_TYPE_BUF = P_TYPE_TIME + 1;
	private static final int P_TYPE_EOF = P_TYPE_BUF + 1;
	private static final int P_TYPE_ERROR = P_TYPE_EOF + 1;
	
	//surfaceview类型的播放
	public SWMediaPlayer(SurfaceView sv, SWMediaPlayerListener listener, Object obj) {
		
		mSurfaceView = sv;
		if (mSurfaceView != null) {
			mSurfaceView.setKeepScreenOn(true); 
			// Registering the callback lets surfaceCreated launch a start that was deferred.
			mSurfaceView.getHolder().addCallback(mCallback);
		}
		
		mListener = listener;
		mObj = obj;
		init();
	}
	//textureview类型的播放
	public SWMediaPlayer(TextureView tv, SWMediaPlayerListener listener,
							TextureView.SurfaceTextureListener surfacetexturelistener,
							Object obj) {
		
		mTextureView = tv;
		if (mTextureView != null) {
			mTextureView.setKeepScreenOn(true); 
			mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
		}
		
		mSurfaceTextureListenerOutSide = surfacetexturelistener;
		mListener = listener;
		mObj = obj;
		init();
	}
	
	private void init() {
		// Bound to the main looper, so posted resizes and listener calls run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		// Passing this lets the native side call playerDataCallBack.
		mPlayer = nativeCreate(this);
	}
	
	/*取出surface对象*/
	public Surface getSurface() {
		return mSurface;
	}
	
	/*设置surface对象*/
	public void setSurface(Surface surface) {
		mSurface = surface;
	}
	
	/*根据视频的宽高设置surfaceview 的宽高*/
	public void setSurfaceView(SurfaceView sv, boolean created) {
		
		// Both old views are detached first, so their callbacks stop touching this player's state.
		if (mTextureView != null) {
			mTextureView.setSurfaceTextureListener(null);
			mTextureView = null;
		}
		
		if (mSurfaceView != null) {
			
			mSurfaceView.getHolder().removeCallback(mCallback);
			mSurfaceView = null;
		}
		
		mSurfaceView = sv;

		if (mSurfaceView != null) {
			mSurfaceView.getHolder().addCallback(mCallback);
			
			synchronized(mLockNative) {
				// While playing on a surface that already exists, no creation callback will come,
				// so the video size and surface are pushed here. After release the size reads
				// return -1, which skips this.
				if (created && mPlaying) {
					int width = indirectlyNativeGetWidth(mPlayer);
					int height = indirectlyNativeGetHeight(mPlayer);
					if (width > 0 && height > 0) {
						mSurfaceView.getHolder().setFixedSize(width, height);
						indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());
					}
				}
			}
		}
	}
	
	/*根据视频的宽高给底层的surfacetexture赋值width，height*/
	
	public void setTextureView(TextureView tv, boolean created) {
		
		if (mTextureView != null) {
			mTextureView.setSurfaceTextureListener(null);
			mTextureView = null;
		}
		
		if (mSurfaceView != null) {
			
			mSurfaceView.getHolder().removeCallback(mCallback);
			mSurfaceView = null;
		}
		
		mTextureView = tv;
		
        
		if (mTextureView != null) {
			
			mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
			
			synchronized(mLockNative) {
				
				if (created && mPlaying) {
					
					int width = indirectlyNativeGetWidth(mPlayer);
					int height = indirectlyNativeGetHeight(mPlayer);
					if (width > 0 && height > 0) {

				        // The texture buffer takes the video size before being wrapped; the old
				        // Surface is released because it wrapped the previous view's texture.
				        mTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
						try {
							if (mSurface != null) mSurface.release();
							mSurface = new Surface(mTextureView.getSurfaceTexture());
							indirectlyNativeSetSurface(mPlayer, mSurface);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public boolean isPlaySuccess() {
		
		return mPlaying;
	}
	
	/*开始播放，简单接口*/
	public int start(String url) {
		
		// With created false and a view attached whose surface has not been reported, playback
		// waits for the surface callback.
		return start(url, false);
	}
	
	/*开始播放 */
	public int start(String url, boolean created) {
		
		int ret = 0;

		if (checkRelease()){
			ret = -1;
		} else {
			
			Log.i(TAG, "start, "+url);
			
			mUrl = url;
			
			// With no view, nothing would ever report a surface, so the surface counts as ready
			// and the start goes ahead at once.
			if (mSurfaceView == null && mTextureView == null) {
				created = true;
				mCreated = true;
			}
			
			// Only raises mCreated; for example, after surfaceCreated set it true, passing false
			// here leaves it true.
			if (!mCreated) {
				mCreated = created;
			}

			synchronized (mLockStartStop) {
				// A worker is still running, so the request is recorded and replayed when that
				// worker finishes.
				if (mStartStoping){
					mRetry = RETRY_START;
				} else {
					mRetry = RETRY_NULL;
					startTry();
				}
			}
		}

		return ret;
	}
	
	/*继续播放*/
	public int play() {
		
		return nativePlay(mPlayer);
	}
	
	/*暂停播放*/
	public int pause() {
		
		return nativePause(mPlayer);
	}
	
	/*seek文件位置*/
	public int seek (int seconds) {
		
		// Seconds become milliseconds, e.g. 90 becomes 90000; the product is computed in int
		// before being widened.
		return nativeSeek(mPlayer, (seconds * 1000));
	}
	
	/*获取视频总长度*/
	public int getDuration() {
		
		// Milliseconds become whole seconds, truncated: 90999 gives 90.
		return (int)(nativeGetDuration(mPlayer) / 1000L);
	}
	
	/*获取视频播放到哪里*/
	public int getCurPos() {
		
		return (int)(nativeGetTime(mPlayer) / 1000L);
	}

	public boolean isEof() {
		
		return nativeIsEof(mPlayer);
	}
	
	public int getBuffering() {
		
		return nativeGetBuffering(mPlayer);
	}
	
	/*停止播放*/
	public void stop()  {
		Log.i(TAG, "stop");
		// Does nothing after release.
		if (!checkRelease()){
			
			synchronized(mLockStartStop) {
				if (mStartStoping){
					mRetry = RETRY_STOP;
				} else {
					mRetry = RETRY_NULL;
					stopTry();
				}
			}

		}
	}
	
	/*释放资源*/
	public void release() {
		Log.i(TAG, "release");
		// Cleared first so size callbacks and surface reattachment that arrive later see the
		// player as stopped.
		mPlaying = false;
		
		if (!checkRelease()) {
			
			// The handle is copied and then zeroed, so checkRelease turns true at once and the
			// wrappers become no-ops, while destroy still gets the real handle.
			final long player = mPlayer;
			mPlayer = 0;
			mRetry = RETRY_NULL;
			
			// Drops any replay that is already queued.
			SWToast.getToast().getHandler().removeCallbacks(mRunnableTry);
			synchronized (mLock) {
				mNeedPlay = false;
				mNeedPlayNative = false;
			}

			// Destroy runs on its own thread under mLockNative, so it waits for a running native
			// start or stop instead of blocking the caller.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					synchronized (mLockNative) {
						nativeDestroy(player);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Called with mLockStartStop held, from start() or from mRunnableTry.
	 */
	private void startTry() {
		//1、将mNeedPlayNative 设置为true。
		//2、如果mCreated = true ，则调用start0()。
		//3、如果mCreated = false，mNeedPlay=true。
		synchronized (mLock) {
			mNeedPlayNative = true;
			if (mCreated){
				mNeedPlay = false;
				start0();
			} else {
				mNeedPlay = true;
			}
		}
	}
	
	private void stopTry() {
		//1、将mNeedPlayNative 与 mNeedPlay 均设置为false。
		//2、然后，启动新线程，调用stop
		//停止中如果收到重新开始的消息，则在执行结束后重新开始。
		synchronized (mLock) {
			
			mNeedPlayNative = false;
			mNeedPlay = false;
		}
		// Set before the thread starts, so a request arriving in the gap is recorded as a retry.
		mStartStoping = true;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				
				synchronized(mLockStartStop) {
					
					mStartStoping = true;
				}
				
				synchronized (mLockNative) {
					mPlaying = false;
					indirectlyNativeStop(mPlayer);
				}
				
				//下面，如果收到开始样的消息，则执行start0
				
				if (!checkRelease()) {
						// Clears the busy flag and acts on the last pending request. A stop queued
						// behind a stop is dropped, because the player is already stopped.
						synchronized(mLockStartStop) {
							mStartStoping = false;
							
							switch(mRetry) {
							case RETRY_NULL: {
								
								mRetry = RETRY_NULL;
							}
							break;

							case RETRY_START: {
								
								SWToast.getToast().getHandler().removeCallbacks(mRunnableTry);
								SWToast.getToast().getHandler().post(mRunnableTry);
							}
							break;

							case RETRY_STOP: {
								
								mRetry = RETRY_NULL;
								
							}
							break;
							}
						}
					}
			}
			
		}).start();
	}
	
	/**
	 * Runs on the SWToast handler. It takes the pending request and clears it under mLockStartStop
	 * before re-running it; with RETRY_NULL it does nothing.
	 */
	private Runnable mRunnableTry = new Runnable() {

		@Override
		public void run() {
			
			synchronized(mLockStartStop) {
				
				switch(mRetry) {
				case RETRY_START: {
					
					mRetry = RETRY_NULL;
					startTry();
				}
				break;

				case RETRY_STOP: {
					
					mRetry = RETRY_NULL;
					stopTry();
				}
				break;
				}
			}
		}
	};

	/**
	 * Reached from startTry or the surface callbacks, with mLock held. A URL shorter than five
	 * characters returns silently without a worker; "a.ts" (4 characters) is ignored.
	 */
	private synchronized void start0() {
		
		if (mUrl == null || mUrl.length() < 5) {
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
                int ret = -1;
				synchronized (mLockStartStop) {
					mStartStoping = true;
				}
				
				{
	
					// Stop and start run in one locked section, so surface attachment and destroy
					// cannot interleave with them. If mNeedPlayNative was cleared, ret stays -1
					// and mPlaying stays false.
					synchronized (mLockNative) {
						mPlaying = false;
						Log.i(TAG, "start0, stop begin, need play = "+mNeedPlayNative);
						if (mNeedPlayNative) {
							indirectlyNativeStop(mPlayer);
						}

						Log.i(TAG, "start0, stop end, start begin, need play = "+mNeedPlayNative);
						if (mNeedPlayNative) {
							ret = indirectlyNativeStart(mPlayer, mUrl);
						}
						// True only when nativeStart returned 0.
						mPlaying = (ret == 0);

						Log.i(TAG, "start0, start end, "+(ret==0?"start success":"start error, "+ret)+", need play = "+mNeedPlayNative);
					}

				}
				
				// Unlike stopTry, a pending stop is replayed here too, since a stream may now be
				// open.
				if (!checkRelease()) {
					synchronized (mLockStartStop) {
						mStartStoping = false;
						switch(mRetry) {
						case RETRY_NULL: {
							
						}
						break;
	
						case RETRY_START: {
							
							SWToast.getToast().getHandler().removeCallbacks(mRunnableTry);
							SWToast.getToast().getHandler().post(mRunnableTry);
						}
						break;
	
						case RETRY_STOP: {
							
							SWToast.getToast().getHandler().removeCallbacks(mRunnableTry);
							SWToast.getToast().getHandler().post(mRunnableTry);
						}
						break;
						}
					}
				
					if (!mNeedPlayNative) {
						//需要结束打开底层的流
					}
				}
			}
		}).start();
	}
	
	/**
	 * surfaceDestroyed clears mCreated so that the next start is deferred until a new surface is
	 * reported.
	 */
	private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			
			synchronized (mLock) {
				mCreated = false;
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			
			synchronized (mLock) {
				mCreated = true;
				Log.i(TAG, "surfaceCreated, "+mNeedPlay);
				// Launches a deferred start once, then clears the request.
				if (mNeedPlay) {
					start0();
					mNeedPlay = false;
				}
			}

			// When the surface is recreated during playback, the video size and new surface are
			// reapplied on the main looper.
			if (mPlaying) {
				
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						
						int width = indirectlyNativeGetWidth(mPlayer);
						int height = indirectlyNativeGetHeight(mPlayer);

						if (mSurfaceView != null && width > 0 && height > 0) {
							mSurfaceView.getHolder().setFixedSize(width, height);
							indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());
						}
					}
				});
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		}
	};
	
	/**
	 * Forwards every event to the outside listener and keeps mSurface matched to the current
	 * texture.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		
        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        	
        	if (mSurfaceTextureListenerOutSide != null) {
        		mSurfaceTextureListenerOutSide.onSurfaceTextureUpdated(surface);
        	}
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, int width, int height) {
        	
        	if (mSurfaceTextureListenerOutSide != null) {
        		mSurfaceTextureListenerOutSide.onSurfaceTextureSizeChanged(
        								surface, width, height);
        	}
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        	
        	Log.i(TAG, "onSurfaceTextureDestroyed");
        	// The Surface wraps the texture that is going away; returning true lets the
        	// TextureView release the SurfaceTexture itself.
        	if (mSurface != null) mSurface.release();
        	
        	mSurface = null;
        	
        	if (mSurfaceTextureListenerOutSide != null) {
        		mSurfaceTextureListenerOutSide.onSurfaceTextureDestroyed(surface);
        	}
        	
			synchronized (mLock) {
				mCreated = false;
			}
			
			return true;
        }
        
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        	
        	// A new texture makes the old Surface stale; a fresh one is created when the video is
        	// attached.
        	if (mSurface != null) mSurface.release();
        	mSurface = null;
        	
        	if (mSurfaceTextureListenerOutSide != null) {
        		mSurfaceTextureListenerOutSide.onSurfaceTextureAvailable(
        								surface, width, height);
        	}
        	
			synchronized (mLock) {
				mCreated = true;
				Log.i(TAG, "onSurfaceTextureAvailable, "+mNeedPlay);
				if (mNeedPlay) {
					start0();
					mNeedPlay = false;
				}
			}

			synchronized (mLockNative) {
				if (mPlaying) {
					
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							
							synchronized (mLockNative) {
								
								// Checked again inside the posted task, because a stop may have
								// run before it executes.
								if (mPlaying) {
							
									int width = indirectlyNativeGetWidth(mPlayer);
									int height = indirectlyNativeGetHeight(mPlayer);

									if (mTextureView != null && width > 0 && height > 0) {
								        
								        mTextureView.getSurfaceTexture().setDefaultBufferSize(width, height);
							        	
								        try{
											if (mSurface == null) {
												mSurface = new Surface(mTextureView.getSurfaceTexture());
											}
											
											indirectlyNativeSetSurface(mPlayer, mSurface);
								        }catch(Exception e){
								        	e.printStackTrace();
								        }
									}
								}
							}
						}
					});
				}
			}
        }
	};
	
	/*判断当前有没有被释放*/
	public boolean checkRelease() {
		
		// Only release() sets the handle to 0.
		return (mPlayer == 0);
	}

	/**
	 * After release these wrappers skip the native call; the getters and start return -1.
	 */
	private void indirectlyNativeSetSurface(long player, Object surface) {
		
		if (!checkRelease()) {
			
			nativeSetSurface(player, surface);
		}
	}

	private int indirectlyNativeStart(long player, String url) {
		
		if (!checkRelease()) {
			
			return nativeStart(player, url);

		}
		return -1;
	}
	
	private int indirectlyNativeGetWidth(long player) {
		if (!checkRelease()){
			return nativeGetWidth(player);
		}
		return -1;
	}
	
	private int indirectlyNativeGetHeight(long player) {
		if (!checkRelease()){
			return nativeGetHeight(player);
		}
		return -1;
	}
	
	private void indirectlyNativeStop(long player) {

		if (!checkRelease()) {

			nativeStop(player);
		}
	}
	
	//底层调用的的java函数
	private void playerDataCallBack(final int dataType, final long param1, final long param2) {
		
		mHandler.post(new Runnable() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				
				switch(dataType) {
				case P_TYPE_SIZE: {
					
					//videosize
					if (mPlaying) {
						
						int w = (int) param1;
						int h = (int) param2;
						
						synchronized (mLockNative) {
						
						Log.i(TAG, "datacallback videosize: "+w+"*"+h);
						
						if (w > 0 && h > 0) {
							if (mListener != null) {
								
								mListener.onVideoSizeChanged(w, h, mObj);
							}

							if (mSurfaceView != null) {
								
								mSurfaceView.getHolder().setFixedSize(w, h);
								
								indirectlyNativeSetSurface(mPlayer, mSurfaceView.getHolder().getSurface());

							} else if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {
							        
						        mTextureView.getSurfaceTexture().setDefaultBufferSize(w, h);
						        
						        try{
									if (mSurface == null) {
										mSurface = new Surface(mTextureView.getSurfaceTexture());
									}
									
									indirectlyNativeSetSurface(mPlayer, mSurface);
						        }catch(Exception e){
						        	e.printStackTrace();
						        }
							}
						}
						
						if (mListener != null && mPlaying) {
							mListener.onStarted(mObj);
						}
						}
						
					}
				}
				break;
				
				case P_TYPE_TIME: {
					//time	
					if (mListener != null) {
						
						int c = (int) param1;
						int d = (int) param2;
						
						// The total is raised to at least the current value: c=120, d=0 gives
						// d=120.
						if (d < c) d = c;
						
						mListener.onTimeChange(c, d, mObj);
					}
				}
				break;
				
				case P_TYPE_BUF: {
					//buffering
					if (mListener != null) {
						
						// Only param1 is used as the buffering value; param2 is ignored.
						int max = (int) param1;
						mListener.onBuffering(max, mObj);
					}
				}
				break;
				
				case P_TYPE_EOF: {
					//eof
					if (mListener != null) {
						
						mListener.onReachEnd(mObj);
					}
				}
				break;
				
				case P_TYPE_ERROR: {
					if (mListener != null) {
						
						// param1 carries the error code given to the listener.
						mListener.onError((int) param1, mObj);
					}
				}
				break;
				}
			}
		});
	}
	/*native接口*/
	private native long nativeCreate(SWMediaPlayer o);

	/**
	 * Called only from release's thread, with the copied handle.
	 */
	private native void nativeDestroy(long player);

	private native int nativeStart(long player, String url);

	private native int nativePlay(long player);

	private native int nativePause(long player);

	private native int nativeSeek(long player, long seekMs);

	private native long nativeGetDuration(long player);

	private native long nativeGetTime(long player);

	private native void nativeSetCache(long player, int cache);

	private native boolean nativeIsEof(long player);

	private native int nativeGetBuffering(long player);

	private native int nativeGetWidth(long player);

	private native int nativeGetHeight(long player);

	private native void nativeSetSurface(long player, Object o);

	private native void nativeStop(long player);

	private native void nativeInterrupt(long player);
}
