package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.live.data.LiveRoomUtil;
import com.base.util.ImageUtil;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.InetAddress;
import java.text.DecimalFormat;

import net.dortatra.sz.magic.widget.MagicCameraView;
import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWMediaPlayerListener;

public class VideoPlayerLiveRoom implements SWMediaPlayerListener {

	private static final String TAG = "VideoPlayerLiveRoom";
	
	public static final int FIRST_DELAY = 0;
	/**
	 * Delay in milliseconds before each address-lookup or playback retry is posted.
	 */
	public static final int RETRY_DELAY = 1000;
	
	private Activity mActivity = null;

	public View mVRoot = null;

	public View mVClose = null;

	public View mVFocus = null;

	public View mVStroke = null;
	
	public View mVFullScreen = null;
	
	private ImageView mVImg = null;

	public RelativeLayout mRel = null;

	public TextureView mSfV = null;
	
	public MagicCameraView mVMagic = null;
	
	public TextView mVtxt = null;
	
	private View mVLoadingParent = null;
	
	private ImageView mVImgLoading = null;
	
	private TextView mVtxtLoading = null;

	private SWMediaPlayerListener mPlayerListener = null;
	
	public String mUrl = null;

	private SWMediaPlayer mMediaPlayer = null;

	/**
	 * Default stream size used for layout until onVideoSizeChanged reports the real one;
	 * checkOrientationParam overwrites both per orientation.
	 */
	private int mVideoHeight = 640;

	private int mVideoWidth = 480;
	/**
	 * Size of the small (non-full-screen) window, which setViewSize uses as the fitting area when
	 * not full screen.
	 */
	private int mSmallHeight = 0;
	private int mSmallWidth = 0;

	private int DISPLAY_MODE = 3;
	/**
	 * Selects the branch in setViewSize; it starts at 3 (crop-fill) and becomes 2 when built full
	 * screen or on enterFullScreen, and both take the same branch.
	 */
	private int mDisPlayMode = DISPLAY_MODE;
	
	private boolean mIsFullScreen = false;
	private boolean mIpOk = false;
	
	/**
	 * Once set by onDestroy, lookup retries, tryPlay and the cover blur all do nothing.
	 */
	private boolean mDestroy = false;
	
	private static final int RETRY_TIMES_MAX = 10;
	/**
	 * Shared by lookup retries and playback retries; startPlay and onStarted reset it to zero.
	 */
	private int mRetryTimes = 0;
	
	private static final int TEXTSIZE_1 = 18;
	private static final int TEXTSIZE_2 = 14;
	
	private String mCoverUrl = null;
	
	private DisplayImageOptions mDisplayImageOptions = null;
	
	private Animation mAnimationLoading = null;

	private Object mTagObj = null;

	private String mTag = "";
	
	private OrientationType orientationType = OrientationType.PORTRAIT;
	
	public String getTag() {
		return mTag;
	}

	/**
	 * Needs the constructor to have run, since it copies the tag onto the full-screen, focus and
	 * root views so the string can be read back from any of them.
	 */
	public void setTag(String mTag) {
		this.mTag = mTag;
		mVFullScreen.setTag(this.mTag);
		mVFocus.setTag(this.mTag);
		mVRoot.setTag(this.mTag);
	}

	public int screenType;
	
	public Object getTagObj() {
		return mTagObj;
	}

	public void setTagObj(Object mTagObj) {
		this.mTagObj = mTagObj;
	}

	@SuppressWarnings("deprecation")
	public VideoPlayerLiveRoom(Activity activity, SWMediaPlayerListener playerListener, boolean fullScreen, int smallViewWidth, int smallViewHeight,OrientationType orientationType) {
		this.orientationType = orientationType;
		mActivity = activity;
		mIsFullScreen = fullScreen;
		mSmallWidth = smallViewWidth;
		mSmallHeight = smallViewHeight;
		int layoutId=getLayoutId(orientationType);
		checkOrientationParam(orientationType);
		mVRoot = LayoutInflater.from(mActivity).inflate(layoutId, null);

		mRel = (RelativeLayout) mVRoot.findViewById(R.id.relative);
		mSfV = (TextureView) mVRoot.findViewById(R.id.textureview);
		mVMagic = (MagicCameraView) mVRoot.findViewById(R.id.magicCameraView);
		mVImg = (ImageView) mVRoot.findViewById(R.id.image);
		if (Build.VERSION.SDK_INT >= 21) {
			ViewCompat.setTransitionName(mVImg, "ShowAnim");
		}
		mVClose = mVRoot.findViewById(R.id.close);
		mVFocus = mVRoot.findViewById(R.id.focus);
		mVFullScreen = mVRoot.findViewById(R.id.fullscreen);
		mVStroke = mVRoot.findViewById(R.id.stroke);
		mVtxt = (TextView) mVRoot.findViewById(R.id.nickname);
		
		mVLoadingParent = mVRoot.findViewById(R.id.loading_parent);
		mVImgLoading = (ImageView) mVRoot.findViewById(R.id.loading_image);
		mVtxtLoading = (TextView) mVRoot.findViewById(R.id.loading_text);

		// This object receives the player's callbacks and forwards them to playerListener.
		mMediaPlayer = new SWMediaPlayer(mSfV, this,null,null);

		mSfV.setKeepScreenOn(true);

		mPlayerListener = playerListener;
		
		mAnimationLoading = AnimationUtils.loadAnimation(activity, R.anim.loading);
		
		if (fullScreen) {
			mDisPlayMode = 2;
		}
		setViewSize();
		
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * Resolves a host name, which may involve a blocking DNS lookup; on any failure the stack
	 * trace is printed and an empty string is returned.
	 */
	public static String getIp(String url) {
		String ip = "";
		try {
			java.net.InetAddress ipAddress = InetAddress.getByName(url);
			ip = ipAddress.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Uses 1024-based units with two decimals, so 512 gives "512B", 1536 gives "1.50KB" and
	 * 1048576 gives "1.00MB"; the decimal separator follows the default locale.
	 */
	public static String getShowContentBytes(long byteCount) {
		String content = "";
		DecimalFormat df = new DecimalFormat("0.00");
		if (byteCount >= 1024 * 1024) {
			content = df.format(byteCount / (1024 * 1024.0)) + "MB";
		} else if (byteCount >= 1024) {
			content = df.format(byteCount / 1024.0) + "KB";
		} else {
			content = byteCount + "B";
		}
		return content;
	}
	
	/**
	 * Full screen shows the spinning image with 18dp text; the small window hides the image and
	 * uses 14dp text.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mVLoadingParent.setVisibility(View.VISIBLE);
			if(mIsFullScreen) {
				mVtxtLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE_1);
				mVImgLoading.setVisibility(View.VISIBLE);
				mVImgLoading.startAnimation(mAnimationLoading);
			} else {
				mVtxtLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE_2);
				mVImgLoading.setVisibility(View.GONE);
			}
		} else {
			mVLoadingParent.setVisibility(View.GONE);
		}
	}

	public void setCoverImg(String url) {
		mCoverUrl = url;
	}
	
	/**
	 * The cover only appears while playback has not yet succeeded; the image arrives
	 * asynchronously in mImageLoadingListener, which blurs it before display.
	 */
	public void showCoverImg(boolean isShow) {
		if (isShow) {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaySuccess()) {
				mVImg.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mCoverUrl)) {
					ImageLoader.getInstance().loadImage(mCoverUrl, mDisplayImageOptions, mImageLoadingListener);
				}
			}
		} else {
			mVImg.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void enterFullScreen() {
		mIsFullScreen = true;
		mDisPlayMode = 2;
		setViewSize();
		if (!TextUtils.isEmpty(mUrl)) {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaySuccess()) {
				mVLoadingParent.setVisibility(View.VISIBLE);
				mVImgLoading.setVisibility(View.VISIBLE);
				mVtxtLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE_1);
				mVImgLoading.startAnimation(mAnimationLoading);
			} else {
				mVLoadingParent.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void exitFullScreen() {
		mIsFullScreen = false;
		setViewSize();
		if (!TextUtils.isEmpty(mUrl)) {
			if (mMediaPlayer != null && !mMediaPlayer.isPlaySuccess()) {
				mVLoadingParent.setVisibility(View.VISIBLE);
				mVImgLoading.setVisibility(View.GONE);
				mVtxtLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE_2);
			} else {
				mVLoadingParent.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setViewSize() {
		int maxWidth = 0;
		int maxHeight = 0;
		if (mIsFullScreen) {
			switch (orientationType) {
				case LANDSCAPE:
					// Landscape puts the longer screen side across, portrait puts it down,
					// whatever way the device is currently held.
					maxWidth = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
					maxHeight = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
					break;
				case PORTRAIT:
					maxWidth = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
					maxHeight = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
					break;
			}
		} else {
			maxWidth = mSmallWidth;
			maxHeight = mSmallHeight;
		}
		int w = maxWidth;
		int h = maxHeight;
		if (mVideoHeight > 0) {
			switch (mDisPlayMode) {
			// Fit mode: the side that limits the scale fills the area. A 640x480 stream in a
			// 1080x1920 area gives 640*1920 > 480*1080, so w = 1080 and h = 1080*480/640 = 810.
			case 0:
				// 完整显示在区域内
				if ((mVideoWidth * maxHeight) > (mVideoHeight * maxWidth)) {
					w = maxWidth;
					h = w * mVideoHeight / mVideoWidth;
				} else {
					h = maxHeight;
					w = h * mVideoWidth / mVideoHeight;
				}
				break;
			case 1:
				// 占满
				w = maxWidth;
				h = maxHeight;
				break;
			// Crop mode, the reverse test. The same 640x480 stream in 1080x1920 gives h = 1920 and
			// w = 1920*640/480 = 2560, wider than the area.
			case 2:
			case 3:
				// 保持比例，铺满区域
				if ((mVideoWidth * maxHeight) > (mVideoHeight * maxWidth)) {
					h = maxHeight;
					w = h * mVideoWidth / mVideoHeight;
				} else {
					w = maxWidth;
					h = w * mVideoHeight / mVideoWidth;
				}
				break;
			// With maxWidth 1080, h = 1080*9/16 = 607 after integer division.
			case 4:
				// 总是按16:9
				w = maxWidth;
				h = w * 9 / 16;
				break;
			case 5:
				// 总是按4:3
				w = maxWidth;
				h = w * 3 / 4;
				break;
			}
		}

		setViewSizeReal(w, h);
	}

	/**
	 * Recomputes the same area as setViewSize, then centers the surface with margins.
	 */
	private void setViewSizeReal(int w, int h) {
		View showView = mSfV;
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) showView.getLayoutParams();
		if (params1 != null) {
			params1.width = w;
			params1.height = h;

			int maxWidth = mSmallWidth;
			int maxHeight = mSmallHeight;
			if (mIsFullScreen) {
				switch (orientationType) {
					case LANDSCAPE:
						maxWidth = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
						maxHeight = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
						break;
					case PORTRAIT:
						maxHeight = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
						maxWidth = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels , mSfV.getContext().getResources().getDisplayMetrics().widthPixels );
						break;
				}
			}
			// center the view; oversized views get negative margins and are cropped
			if (w > maxWidth) {
				params1.topMargin = params1.bottomMargin = 0;
				params1.leftMargin = params1.rightMargin = (maxWidth - w) / 2;
			} else {
				params1.leftMargin = params1.rightMargin = 0;
				params1.topMargin = params1.bottomMargin = (maxHeight - h) / 2;
			}
			showView.setLayoutParams(params1);

			Log.i(TAG, "setSurfaceViewSize, fullScreen = " + mIsFullScreen + ", w = " + w + ", h = " + h + ", maxW = " + maxWidth + ", maxH = " + maxHeight + ", left = " + params1.leftMargin
					+ ", top = " + params1.topMargin + ", right = " + params1.rightMargin + ", bottom = " + params1.bottomMargin); 
		}
	}

	/**
	 * Does nothing if the player was already released; otherwise it clears earlier lookup state
	 * and starts a fresh lookup, and playback waits for the lookup to succeed.
	 */
	public void startPlay(String url) {
		if (!mMediaPlayer.checkRelease()) {
			mSfV.setVisibility(View.VISIBLE);
			mIpOk = false;
			mUrl = url;
			mRetryTimes = 0;
			getWangSuRtmpUrl(mUrl);
		}
	}
	
	private void getWangSuRtmpUrl(final String url) {
		LiveRoomUtil.getWangSuRtmpUrl(url, new VolleyRequest.IVolleyResListener() {
			
			@Override
			public void onSuccess(Object response) {
				String newUrl = (String) response;
				if (TextUtils.isEmpty(newUrl)) {
					return;
				}
				if (newUrl.startsWith("rtmp://")) {
					// Strips newline characters from the returned URL before it is stored and
					// played.
					newUrl = newUrl.replaceAll("\\\n", "");
					mUrl = newUrl;
					Log.i(TAG, "getWangSuRtmpUrl " + mUrl);
					mIpOk = true;
					tryPlay();
				} 
			}
			
			@Override
			public void onError() {
				// Retries up to RETRY_TIMES_MAX lookups; after that the owner gets onError with
				// code -1.
				if (!mDestroy && mRetryTimes < RETRY_TIMES_MAX) {
					mRetryTimes ++;
					SWToast.getToast().getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Skips a retry that is no longer current, because the view was
							// destroyed, a lookup already succeeded, or startPlay switched to
							// another URL.
							if (!mDestroy && !mIpOk && TextUtils.equals(url, mUrl)) {
								getWangSuRtmpUrl(url);
							}
						}
					}, RETRY_DELAY);
				} else if (!mDestroy && mPlayerListener != null) {
					mPlayerListener.onError(-1, VideoPlayerLiveRoom.this);
				}
			}
		});
	}
	
	public void setHardCodec(boolean isOpen) {
	}
	
	/**
	 * Both start() and the lookup success path go through here, so start() before a lookup has
	 * succeeded does nothing.
	 */
	private void tryPlay() {
		if (!mDestroy && mIpOk && mMediaPlayer != null) {
			mMediaPlayer.start(mUrl);
		}
	}
	
	@Override
	public void onStarted(Object obj) {
		mVImg.setVisibility(View.GONE);
		mVLoadingParent.setVisibility(View.GONE);
		if (mPlayerListener != null) {
			mPlayerListener.onStarted(this);
		}
		mRetryTimes = 0;
	}

	@Override
	public void onReachEnd(Object obj) {
		Log.i(TAG, "onReachEnd");
		if (mPlayerListener != null) {
			mPlayerListener.onReachEnd(this);
		}
	}

	@Override
	public void onError(int errorNum, Object obj) {
		Log.i(TAG, "onError, mRetryTimes = " + mRetryTimes);
		// Removing any pending retry first keeps at most one retry queued when errors arrive in
		// bursts; after ten retries without a successful start, the error goes to the owner.
		SWToast.getToast().getHandler().removeCallbacks(mRunnableRetry);
		if (mRetryTimes < RETRY_TIMES_MAX) {
			mRetryTimes ++;
			SWToast.getToast().getHandler().postDelayed(mRunnableRetry, RETRY_DELAY);
		} else {
			if (mPlayerListener != null) {
				mPlayerListener.onError(errorNum, this);
			}
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, Object obj) {
		Log.i(TAG, "onVideoSizeChanged, w = " + width + ", h = " + height);
		mVideoWidth = width;
		mVideoHeight = height;
		setViewSize();
	}

	@Override
	public void onBuffering(int bufferingPercent, Object obj) {
		Log.i(TAG, "onBuffering " + bufferingPercent);
		if (mPlayerListener != null) {
			mPlayerListener.onBuffering(bufferingPercent, obj);
		}
	}

	@Override
	public void onTimeChange(int progress, int maxProgress, Object obj) {
		if (mPlayerListener != null) {
			mPlayerListener.onTimeChange(progress, maxProgress, obj);
		}
	}
	
	private boolean playReal() {
		mMediaPlayer.start(mUrl);
		return false;
	}

	public void start() {
		Log.i(TAG, "start");
		if (mMediaPlayer != null) {
			tryPlay();
		}
	}

	public void stop() {
		Log.i(TAG, "stop");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Replays the last resolved URL without a new lookup; it runs on the SWToast handler.
	 */
	private Runnable mRunnableRetry = new Runnable() {
		
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				mMediaPlayer.start(mUrl);
			}
		}
	};
	
	/**
	 * The checkRelease and mDestroy checks let the player be released at most once; pending lookup
	 * retries still run but see mDestroy and stop.
	 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		mVLoadingParent.setVisibility(View.GONE);
		if (!mMediaPlayer.checkRelease()) {
			if (!mDestroy) {
				synchronized (mMediaPlayer) {
					mDestroy = true;
					SWToast.getToast().getHandler().removeCallbacks(mRunnableRetry);
					mMediaPlayer.release();
				}
			}
		}
	}
	
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
			// Blurs only while playback has not yet succeeded and the view is still alive, so a
			// late-loading cover does not cover a running stream.
			if (loadedImage != null && mMediaPlayer != null && !mMediaPlayer.isPlaySuccess() && !mDestroy) {

				// blur off the main thread, then show the result on the handler's thread
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Blurring runs on a new thread, and the result is set on the ImageView
						// through a post to the SWToast handler.
						final Bitmap bitmapTmp = ImageUtil.blurBitmap(loadedImage, mActivity, 5);
						SWToast.getToast().getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								mVImg.setImageBitmap(bitmapTmp); 
							}
						});
					}
				}).start();
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	/**
	 * Landscape uses liveroom_live_player; any other orientation gets the vertical layout.
	 */
	public int getLayoutId(OrientationType orientationType) {
		int layoutId=R.layout.liveroom_live_player_vertical;
		switch (orientationType) {
			case LANDSCAPE:
				layoutId = R.layout.liveroom_live_player;
				break;
		}

		return layoutId;
	}
	/**
	 * Sets the default stream shape for the orientation, 640x480 for landscape and 480x640 for
	 * portrait, so the first layout pass has a sensible aspect before the real size arrives.
	 */
	private void checkOrientationParam(OrientationType orientationType){
		switch (orientationType) {
			case LANDSCAPE:
				mVideoHeight = 480;
				mVideoWidth =640;
				DISPLAY_MODE = 2;
				break;
			case PORTRAIT:
				mVideoHeight = 640;
				mVideoWidth =480;
				DISPLAY_MODE = 3;
				break;
		}
	}
}
