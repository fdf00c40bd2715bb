/*
 * Wraps an SWMediaPlayer that draws into a TextureView inflated from an orientation-specific
 * layout, and sizes that view to fit or cover either the screen or a small box given by the
 * caller. startPlay(url) posts a runnable on the SWToast handler, but the real start waits until
 * the surface texture is available. mSurfaceCreated and mSurfaceCreatedNeedPlay hand that request
 * between the two paths while holding a lock on the player. onPause and onResume work as a pair:
 * the first pauses and saves the position, and the second restarts or resumes, with onStarted
 * seeking back. Player callbacks are forwarded to the listener given at construction, errors are
 * retried or reported, and onDestroy stops and releases the player once.
 */
package com.telnozo.starfactory.v1.activity.room.overlay;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.v1.activity.room.OrientationType;

import java.net.InetAddress;
import java.text.DecimalFormat;

import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWMediaPlayerListener;

public class VideoPlayerRecordRoom implements SWMediaPlayerListener
{
    /**
     * Default sizing mode for setViewSize; mode 2 scales the video to cover the whole box and
     * centres the overflow with negative margins.
     */
    private static final int DISPLAY_MODE = 2;
    public static final int FIRST_DELAY = 0;
    public static final int RETRY_DELAY = 1000;
    /**
     * Number of delayed retries onError allows before it reports the error to the listener; each
     * retry waits RETRY_DELAY ms.
     */
    private static final int RETRY_TIMES_MAX = 0;
    private static final String TAG = "VideoPlayerRecordRoom";

    private Activity mActivity = null;
    public View mVRoot = null;
    public View mVClose = null;
    public View mVFocus = null;
    public View mVStroke = null;
    public View mVFullScreen = null;
    public ImageView mVImg = null;
    public TextureView mSfV = null;
    public TextView mVtxt = null;
    private SWMediaPlayerListener mPlayerListener = null;
    public String mUrl = null;
    private SWMediaPlayer mMediaPlayer = null;
    private boolean mSurfaceDestroy = false;
    /**
     * mSurfaceCreated holds between onSurfaceTextureAvailable and onSurfaceTextureDestroyed;
     * mSurfaceCreatedNeedPlay records a start request that arrived before the surface existed,
     * which the availability callback then runs.
     */
    private boolean mSurfaceCreated = false;
    private boolean mSurfaceCreatedNeedPlay = false;
    /**
     * Set by onPause when a deferred start was pending, so onResume issues the start again instead
     * of calling play on a player that never started.
     */
    private boolean mResumeNeedPlay = false;
    /**
     * Frame size used for the aspect maths; checkOrientationParam replaces these defaults, and
     * onVideoSizeChanged later replaces them again.
     */
    private int mVideoHeight = 640;// 镜头高
    private int mVideoWidth = 480;// 镜头宽
    /**
     * Box used outside full screen, taken from the constructor's fullWidth and fullHeight.
     */
    private int mSmallHeight = 0;// 小窗时的高
    private int mSmallWidth = 0;// 小窗时的宽
    private int mDisPlayMode = DISPLAY_MODE;
    private boolean mIsFullScreen = false;
    private boolean mIpOk = false;
    private boolean mDestroy = false;
    private boolean mNeedPlayIpOk = false;
    /**
     * True from onPause until the next onResume, so repeated calls act once and the saved position
     * is not overwritten.
     */
    private boolean mPauseOnPause = false;
    /**
     * Marks that the stream ended, failed or was destroyed, so onResume must call start(mUrl)
     * again rather than play.
     */
    private boolean mStoped = false;
    private boolean mPaused = false;
    /**
     * Set in onStarted and cleared on end or destroy; both position getters return 0 while it is
     * false.
     */
    private boolean mPlayedOk = false;
    private int mRetryTimes = 0;
    /**
     * Position captured in onPause and applied by the next onStarted through seekTo, then reset to
     * 0; startPlay(url) clears it so a new URL begins at the start.
     */
    private int mPauseSecond = 0;
    private Object mTagObj = null;

    private String mTag = "";

    public String getTag() {
        return mTag;
    }

    /**
     * Copies the tag onto the root, focus and full-screen views; the views are found in the
     * constructor, so this works only after construction.
     */
    public void setTag(String tag) {
        this.mTag = tag;
        mVFullScreen.setTag(mTag);
        mVFocus.setTag(mTag);
        mVRoot.setTag(mTag);
    }

    public Object getTagObj() {
        return mTagObj;
    }

    public void setTagObj(Object tagObj) {
        this.mTagObj = tagObj;
    }

    public SWMediaPlayer getPlayer() {
        return mMediaPlayer;
    }

    /**
     * InetAddress.getByName may block on a DNS lookup; any exception is printed and an empty
     * string is returned.
     */
    public static String getIp(String host)
    {
        String ip = "";
        try
        {
            InetAddress inetAddress = InetAddress.getByName(host);
            ip = inetAddress.getHostAddress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Uses 1024 as the step and two decimals for the MB and KB units: 1536 gives 1.50KB, 1048576
     * gives 1.00MB, 512 gives 512B.
     */
    public static String getShowContentBytes(long bytes)
    {
        String showContent;
        // 如果流量超过1M,换算成M为单位加上
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes >= 1024 * 1024)
        {
            showContent = df.format((double) bytes / (1024 * 1024)) + "MB";
        }
        // 如果流量超过1KB,换算成KB为单位加上
        else if (bytes >= 1024)
        {
            showContent = df.format((double) bytes / 1024) + "KB";
        }
        // 其它情况直接加上B
        else
        {
            showContent = bytes + "B";
        }
        return showContent;
    }

    /**
     * fullWidth and fullHeight are the small-window box; in full screen the box is read from the
     * display metrics instead.
     */
    public VideoPlayerRecordRoom(Activity activity, SWMediaPlayerListener l, boolean isFullScreen, int fullWidth, int fullHeight, OrientationType orientationType)
    {
        this.orientationType = orientationType;
        this.mActivity = activity;
        this.mIsFullScreen = isFullScreen;
        this.mSmallWidth = fullWidth;
        this.mSmallHeight = fullHeight;

        // Must run before setViewSize, so sizing starts from a 640x480 or 480x640 frame that
        // matches the orientation until the real size is reported.
        checkOrientationParam(orientationType);

        mVRoot = LayoutInflater.from(mActivity).inflate(getLayoutId(orientationType), null);

        mSfV = (TextureView) mVRoot.findViewById(R.id.textureview);
        mVImg = (ImageView) mVRoot.findViewById(R.id.image);
        if (Build.VERSION.SDK_INT >= 21)
        {
            android.support.v4.view.ViewCompat.setTransitionName(mVImg, "ShowAnim");
        }
        mVClose = mVRoot.findViewById(R.id.close);
        mVFocus = mVRoot.findViewById(R.id.focus);
        mVFullScreen = mVRoot.findViewById(R.id.fullscreen);
        mVStroke = mVRoot.findViewById(R.id.stroke);
        mVtxt = (TextView) mVRoot.findViewById(R.id.nickname);

        // The same listener goes to the view and to the player, so surface availability drives the
        // deferred start.
        mSfV.setSurfaceTextureListener(mSurfaceTextureListener);
        mPlayerListener = l;
        mMediaPlayer = new SWMediaPlayer(mSfV, this, mSurfaceTextureListener, this);
        mSfV.setKeepScreenOn(true);
        if (isFullScreen)
        {
            mDisPlayMode = DISPLAY_MODE;
        }
        setViewSize();
    }

    /**
     * Resets the display mode before resizing, so full screen uses the cover-and-crop mode;
     * exitFullScreen keeps the current mode and resizes to the small box.
     */
    public void enterFullScreen()
    {
        mIsFullScreen = true;
        mDisPlayMode = DISPLAY_MODE;
        setViewSize();
    }

    public void exitFullScreen()
    {
        mIsFullScreen = false;
        setViewSize();
    }

    /**
     * In full screen the box is the screen, with its long side as width for LANDSCAPE and as
     * height for PORTRAIT; otherwise it is the small box. One of modes 0 to 5 then scales the
     * video into that box.
     */
    private void setViewSize()
    {
        int maxW = 0;
        int maxH = 0;
        if (mIsFullScreen)
        {
            switch (orientationType)
            {
                case LANDSCAPE:
                    maxW = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);
                    maxH = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);

                    break;
                case PORTRAIT:
                    maxW = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);
                    maxH = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);

                    break;
            }

        }
        else
        {
            maxW = mSmallWidth;
            maxH = mSmallHeight;
        }
        int w = maxW;
        int h = maxH;

        // Guards the divisions by mVideoHeight; with a zero height the view takes the whole box.
        if (mVideoHeight > 0)
        {
            switch (mDisPlayMode)
            {
                case 0:
                {// 按比例缩放，完整显示在“视频输出框”内
                    // Cross-multiplying compares aspects without floats. A 640x480 video in a
                    // 480x270 box gives 172800 against 230400, so height fills at 270 and width
                    // becomes 360.
                    if (mVideoWidth * maxH > mVideoHeight * maxW)
                    { // w满格
                        w = maxW;
                        h = w * mVideoHeight / mVideoWidth;
                    }
                    else
                    { // h满格
                        h = maxH;
                        w = h * mVideoWidth / mVideoHeight;
                    }
                }
                break;
                case 1:
                    // 拉伸填满“视频输出框”
                    w = maxW;
                    h = maxH;
                    break;
                case 2:
                case 3:
                    // 将videoSize的最大边长填满“视频输出框”，而后居中显示，最后通过裁剪去除“指定区域外的多余黑边”
                    if (mVideoWidth * maxH > mVideoHeight * maxW)
                    { // h满格
                        h = maxH;
                        w = h * mVideoWidth / mVideoHeight;
                    }
                    else
                    { // w满格
                        w = maxW;
                        h = w * mVideoHeight / mVideoWidth;
                    }
                    break;
                // Modes 4 and 5 ignore the video size and force 16:9 or 4:3 from the width: a
                // width of 1080 gives a height of 607 or 810 with integer division.
                case 4:// 宽填充
                {
                    w = maxW;
                    h = w * 9 / 16;
                }
                break;
                case 5:// 宽填充
                {
                    w = maxW;
                    h = w * 3 / 4;
                }
                break;
            }
        }
        setViewSizeReal(w, h);
    }

    /**
     * Recomputes the box setViewSize used and centres the view in it. The cast needs the
     * TextureView's parent to be a RelativeLayout, and nothing changes if the view has no layout
     * params.
     */
    private void setViewSizeReal(int w, int h)
    {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mSfV.getLayoutParams();
        if (params1 != null)
        {
            params1.width = w;
            params1.height = h;

            int maxW = mSmallWidth;
            int maxH = mSmallHeight;
            if (mIsFullScreen)
            {
                switch (orientationType)
                {
                    case LANDSCAPE:

                        maxW = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);
                        maxH = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);

                        break;
                    case PORTRAIT:
                        maxH = Math.max(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);
                        maxW = Math.min(mSfV.getContext().getResources().getDisplayMetrics().heightPixels, mSfV.getContext().getResources().getDisplayMetrics().widthPixels);

                        break;
                }


            }

            // Overflow is centred with equal margins that can go negative: w = 2560 in a 1080 box
            // gives left and right margins of -740. Otherwise only vertical margins are set, e.g.
            // h = 360 in a 640 box gives 140 each.
            if (w > maxW)
            { // left or right 居中
                params1.topMargin = 0;
                params1.bottomMargin = 0;
                params1.leftMargin = (maxW - w) / 2;
                params1.rightMargin = params1.leftMargin;
            }
            else
            { // top or bottom 居中
                params1.leftMargin = 0;
                params1.rightMargin = 0;
                params1.topMargin = (maxH - h) / 2;
                params1.bottomMargin = params1.topMargin;
            }
            mSfV.setLayoutParams(params1);
            Log.i(TAG, "setSurfaceViewSize, fullScreen = " + mIsFullScreen + ", w = " + w + ", h = " + h + ", maxW = "
                    + maxW + ", maxH = " + maxH + ", left = " + params1.leftMargin + ", top = " + params1.topMargin + ", right = " + params1.rightMargin
                    + ", bottom = " + params1.bottomMargin);
        }
    }

    public void setHardCodec(boolean h){
    }
    /**
     * Start requests and surface availability both synchronize on mMediaPlayer, so a request
     * cannot fall between the flag check and the flag set.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i(TAG, "surfaceChanged " + width + ", " + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mSurfaceCreated = false;
            mSurfaceDestroy = true;
            // Returning true lets the TextureView release the SurfaceTexture; a later availability
            // callback brings a fresh one.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A request that startPlay queued before the surface existed is consumed here once.
            synchronized (mMediaPlayer)
            {
                mSurfaceCreated = true;
                if (mSurfaceCreatedNeedPlay)
                {
                    mSurfaceCreatedNeedPlay = false;
                    playReal();
                }
            }
        }
    };

    /**
     * Resets the retry count and the saved position, cancels any pending start and posts a new
     * one, so the start runs from the SWToast handler's queue even with a delay of 0.
     */
    public void startPlay(String url)
    {
        mIpOk = false;
        mNeedPlayIpOk = false;
        mUrl = url;
        mRetryTimes = 0;
        mPauseSecond = 0;
        mIpOk = true;
        SWToast.getToast().getHandler().removeCallbacks(mRunnableDelay);
        SWToast.getToast().getHandler().postDelayed(mRunnableDelay, FIRST_DELAY);
    }

    private Runnable mRunnableDelay = new Runnable()
    {
        @Override
        public void run()
        {
            if (mIpOk)
            {
                startPlay();
            }
            else
            {
                mNeedPlayIpOk = true;
            }
        }
    };

    /**
     * Starts now if the surface exists; otherwise it sets the flag that onSurfaceTextureAvailable
     * acts on.
     */
    private void startPlay()
    {
        synchronized (mMediaPlayer)
        {
            if (mSurfaceCreated)
            {
                mSurfaceCreatedNeedPlay = false;
                playReal();
            }
            else
            {
                mSurfaceCreatedNeedPlay = true;
            }
        }
    }

    /**
     * Returns 0 before onStarted and after end or destroy, so onPause saves no position for a
     * stream that has not started.
     */
    public int getDurSecond()
    {
        if (mPlayedOk && mMediaPlayer != null)
        {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurSecond()
    {
        if (mPlayedOk && mMediaPlayer != null)
        {
            return mMediaPlayer.getCurPos();
        }
        return 0;
    }

    public void seekTo(int second)
    {
        if (mMediaPlayer != null)
        {
            mMediaPlayer.seek(second);
        }
    }

    /**
     * resume and pause do not touch mPauseOnPause, so they are tracked apart from the lifecycle
     * pair; isPause reports whichever call ran last.
     */
    public void resume()
    {
        if (null != mMediaPlayer)
        {
            mMediaPlayer.play();
            mPaused = false;
        }
    }

    public void pause()
    {
        if (null != mMediaPlayer)
        {
            mMediaPlayer.pause();
            mPaused = true;
        }
    }

    public boolean isPause()
    {
        return mPaused;
    }

    /**
     * Acts only if onPause ran since the last resume, and never after onDestroy. It restarts a
     * deferred start, restarts a stopped stream from the URL, or resumes a paused player.
     */
    public synchronized void onResume()
    {
        if (!mDestroy)
        {
            if (mPauseOnPause)
            {
                if (mResumeNeedPlay)
                {
                    mResumeNeedPlay = false;
                    startPlay();
                }
                else if (mStoped)
                {
                    // A fresh start from mUrl; onStarted then seeks back to mPauseSecond if a
                    // position above 0 was saved.
                    mMediaPlayer.start(mUrl);
                }
                else
                {
                    mMediaPlayer.play();
                }
                mPaused = false;
            }
            mPauseOnPause = false;
        }
    }

    /**
     * Starts mUrl and clears the pause and stop flags; every caller holds the mMediaPlayer lock.
     */
    private boolean playReal()
    {
        boolean ret;
        mMediaPlayer.start(mUrl);
        ret = false;
        mPaused = false;
        mStoped = false;
        return ret;
    }

    /**
     * Moves a pending deferred start into mResumeNeedPlay, so a surface callback does not fire it
     * while paused. The position is recorded only on the first onPause of a pair.
     */
    public synchronized void onPause()
    {
        Log.i(TAG, "onPause");
        if (!mDestroy)
        {
            if (mSurfaceCreatedNeedPlay)
            {
                mResumeNeedPlay = true;
            }
            mSurfaceCreatedNeedPlay = false;
            if (!mPauseOnPause)
            {
                mPauseSecond = getCurSecond();
                mPauseOnPause = true;
                mMediaPlayer.pause();
                mPaused = true;
            }
        }
    }

    public void onStop()
    {
        Log.i(TAG, "onStop");
    }

    /**
     * Runs once: it cancels both queued runnables before stopping and releasing the player, and
     * mDestroy then blocks onPause and onResume.
     */
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        if (!mDestroy && mMediaPlayer != null)
        {
            mDestroy = true;
            mPlayedOk = false;
            mStoped = true;
            mSurfaceCreatedNeedPlay = false;
            SWToast.getToast().getHandler().removeCallbacks(mRunnableDelay);
            SWToast.getToast().getHandler().removeCallbacks(mRunnablePlay);
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    /**
     * Retry runnable posted by onError; it calls playReal directly, without the surface check in
     * startPlay.
     */
    private Runnable mRunnablePlay = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (mMediaPlayer)
            {
                playReal();
            }
        }
    };

    /**
     * Success resets the retry count and enables the position getters; a position saved by onPause
     * is restored once and then cleared.
     */
    @Override
    public void onStarted(Object p1)
    {
        if (mPlayerListener != null)
        {
            mPlayerListener.onStarted(p1);
        }
        mRetryTimes = 0;
        mPlayedOk = true;
        if (mPauseSecond > 0)
        {
            seekTo(mPauseSecond);
            mPauseSecond = 0;
        }
    }

    /**
     * Marks the stream stopped, so a later onResume calls start(mUrl) instead of play.
     */
    @Override
    public void onReachEnd(Object p1)
    {
        mPlayedOk = false;
        mStoped = true;
        if (mPlayerListener != null)
        {
            mPlayerListener.onReachEnd(p1);
        }
    }

    @Override
    public void onTimeChange(int p1, int p2, Object p3)
    {
        if (mPlayerListener != null)
        {
            mPlayerListener.onTimeChange(p1, p2, p3);
        }
    }

    @Override
    public void onBuffering(int p1, Object tag)
    {
        if (mPlayerListener != null)
        {
            mPlayerListener.onBuffering(p1, tag);
        }
    }

    /**
     * Cancels any queued retry. While mRetryTimes is below RETRY_TIMES_MAX it schedules playReal
     * after RETRY_DELAY; otherwise it marks the stream stopped and reports to the listener, so
     * with RETRY_TIMES_MAX at 0 the first error is reported directly.
     */
    @Override
    public void onError(int errorCode, Object tag)
    {
        Log.i(TAG, "onPlayerEncounteredError, mRetryTimes = " + mRetryTimes);
        SWToast.getToast().getHandler().removeCallbacks(mRunnablePlay);
        if (mRetryTimes < RETRY_TIMES_MAX)
        {
            mStoped = false;
            mRetryTimes++;
            SWToast.getToast().getHandler().postDelayed(mRunnablePlay, RETRY_DELAY);
        }
        else
        {
            mStoped = true;
            if (mPlayerListener != null)
            {
                mPlayerListener.onError(errorCode, tag);
            }
        }
    }

    /**
     * Stores the real frame size and resizes, replacing the orientation defaults.
     */
    @Override
    public void onVideoSizeChanged(int p1, int p2, Object p3)
    {
        Log.i(TAG, "onVideoSizeChanged, w = " + p1 + ", h = " + p2);
        mVideoWidth = p1;
        mVideoHeight = p2;
        setViewSize();
    }

    private OrientationType orientationType;

    /**
     * LANDSCAPE picks the horizontal layout, and any other value picks the vertical one; a null
     * orientation throws in the switch.
     */
    public int getLayoutId(OrientationType orientationType)
    {
        int layoutId = R.layout.liveroom_vod_player_vertical;

        switch (orientationType)
        {
            case LANDSCAPE:
                layoutId = R.layout.liveroom_vod_player;
                break;
            case PORTRAIT:
                layoutId = R.layout.liveroom_vod_player_vertical;
                break;
        }
        return layoutId;
    }


    /**
     * Other orientation values keep the field defaults of 480 wide by 640 high.
     */
    private void checkOrientationParam(OrientationType orientationType)
    {

        switch (orientationType)
        {
            case LANDSCAPE:
                mVideoHeight = 480;
                mVideoWidth = 640;
                break;
            case PORTRAIT:
                mVideoHeight = 640;
                mVideoWidth = 480;
                break;
        }
    }

}
