/*
 * Full-screen landscape movie player built entirely in code: a TextureView for video, a loading
 * spinner, and top and bottom bars holding back, title, play/pause, times and a seek bar. onCreate
 * reads the movie entry from the intent, builds the views, creates the player and gesture handler,
 * then plays the entry's own URL directly or first asks the server for one. Player callbacks drive
 * progress and loading state. mStarted gates pause and resume, while mSeeking keeps playback ticks
 * from overwriting a drag in progress. A single tap toggles the bars, a double tap pauses and a
 * horizontal swipe seeks.
 */
package com.base.player.films;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.player.base.GestureProcess;
import com.base.player.base.TimeUtil;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.pesonalmovie.MovieListModel;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.utils.T;

import net.dortatra.sz.player.SWMediaPlayer;
import net.dortatra.sz.player.SWMediaPlayerListener;

import org.json.JSONObject;

/**
 * 影片播放界面（横屏全屏）。extra "mediabean"为MovieListModel.Model.Entry；免费且带地址的影片直接播放，
 * 其它的先向服务器取播放地址（服务器检查是否可看）。
 * 单击显示/隐藏控制条，双击暂停/继续，水平滑动快进快退。
 */
public class ActivityLivePlayer extends ActivityBase {
    /**
     * Intent extra key; without a value under it the screen closes at once.
     */
    public static final String MEDIABEAN = "mediabean";

    /**
     * The bars hide automatically this long after being shown, unless the seek bar is being
     * dragged.
     */
    private static final long CTRL_HIDE_DELAY_MS = 5000;

    private MovieListModel.Model.Entry mEntry;
    private SWMediaPlayer mPlayer;
    private TextureView mTextureView;
    private View mVTop;
    private View mVBottom;
    private ProgressBar mVLoading;
    private TextView mVTxtPlay;
    private TextView mVTxtCur;
    private TextView mVTxtDur;
    private SeekBar mSkbV;
    /**
     * Set by the player's onStarted; until then pause toggling and lifecycle pause/resume are
     * ignored.
     */
    private boolean mStarted = false;
    /**
     * The user's own pause choice, kept across onPause/onResume so a movie paused by the user
     * stays paused on return.
     */
    private boolean mPaused = false;
    /**
     * True while the seek bar thumb is being dragged, so onTimeChange does not move it.
     */
    private boolean mSeeking = false;
    /**
     * Duration and position in whole seconds; the seek bar's max and progress use the same unit.
     */
    private int mDurSecond = 0;
    private int mCurSecond = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mEntry = (MovieListModel.Model.Entry) getIntent().getSerializableExtra(MEDIABEAN);
        // Without an entry the activity closes before any view or player exists; the null checks
        // in onDestroy cover this path.
        if (mEntry == null) {
            finish();
            return;
        }
        // Views must exist before the player is created, because it renders into mTextureView.
        setContentView(createContent());
        mPlayer = new SWMediaPlayer(mTextureView, mPlayerListener, null, this);
        // Gestures are taken on the whole content area and reported as percentages of its size.
        new GestureProcess(findViewById(android.R.id.content), mGestureListener, true);
        // Free movies that already carry a URL skip the server round trip; everything else,
        // including free movies without a URL, goes through loadPlayUrl.
        if (isFree(mEntry) && !TextUtils.isEmpty(mEntry.url)) {
            startPlay(mEntry.url);
        } else {
            loadPlayUrl();
        }
    }

    private static boolean isFree(MovieListModel.Model.Entry entry) {
        // A price of "0" or empty counts as free; a null price does not.
        return "0".equals(entry.price) || "".equals(entry.price);
    }

    /**
     * 向服务器取播放地址：{retcode, retmsg, result:{url}}，retcode不为0时不能看
     */
    private void loadPlayUrl() {
        // The movie id and current user id go in the query string, and the server's retcode
        // decides whether playback may proceed.
        String url = Urls.HOST_BCS + "bcs/movie/play?id=" + mEntry.mvideoId + "&userId="
                + UserManager.getInstance().getUserId();
        VolleyRequest.newGetRequestWithSource(this, url, new VolleyRequest.IVolleyResListener<String>() {
            @Override
            public void onSuccess(String body) {
                // The response may arrive after the user has left, in which case no UI work is
                // done.
                if (isFinishing()) {
                    return;
                }
                String playUrl = null;
                String msg = null;
                try {
                    JSONObject jso = new JSONObject(body);
                    // The server's message is kept even on failure so its reason can be shown; it
                    // is null when absent.
                    msg = jso.optString("retmsg", null);
                    JSONObject result = jso.optJSONObject("result");
                    // A URL is taken only when retcode is 0 and result is an object; otherwise
                    // playUrl stays null and the screen closes.
                    if (jso.optInt("retcode", -1) == 0 && result != null) {
                        playUrl = result.optString("url", null);
                    }
                } catch (Exception e) {
                    // An unparsable body leaves both playUrl and msg null, so the fallback text is
                    // shown and the screen closes.
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(playUrl)) {
                    T.showShort(mContext, !TextUtils.isEmpty(msg) ? msg : "无法播放该影片");
                    finish();
                } else {
                    startPlay(playUrl);
                }
            }

            @Override
            public void onError() {
                if (!isFinishing()) {
                    T.showShort(mContext, "网络异常，请稍后再试");
                    finish();
                }
            }
        }, null);
    }

    private void startPlay(String url) {
        // The spinner stays until onStarted or onError hides it, or buffering reaches 100%.
        mVLoading.setVisibility(View.VISIBLE);
        mPlayer.start(url);
    }

    private View createContent() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mTextureView = new TextureView(this);
        // The video is added first so the bars added later draw above it.
        root.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mVLoading = new ProgressBar(this);
        root.addView(mVLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        // Black at alpha 0x66 of 0xFF, about 40% opacity, behind the bar.
        top.setBackgroundColor(0x66000000);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(10), dp(8), dp(10), dp(8));
        TextView back = text("<");
        back.setPadding(dp(4), 0, dp(16), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top.addView(back);
        top.addView(text(mEntry.title));
        root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mVTop = top;

        LinearLayout bottom = new LinearLayout(this);
        bottom.setBackgroundColor(0x66000000);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(dp(10), dp(8), dp(10), dp(8));
        // The label shows the current state: "||" while playing and ">" while paused; togglePause
        // keeps it in sync.
        mVTxtPlay = text("||");
        mVTxtPlay.setPadding(dp(4), 0, dp(12), 0);
        mVTxtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        bottom.addView(mVTxtPlay);
        mVTxtCur = text(TimeUtil.parsePlayerTime(0, false));
        bottom.addView(mVTxtCur);
        mSkbV = new SeekBar(this);
        mSkbV.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // Zero width with weight 1 gives the seek bar all the space left between the two time
        // labels.
        bottom.addView(mSkbV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mVTxtDur = text(TimeUtil.parsePlayerTime(0, false));
        bottom.addView(mVTxtDur);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mVBottom = bottom;
        return root;
    }

    private TextView text(String s) {
        TextView tv = new TextView(this);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return tv;
    }

    private int dp(int dp) {
        // On a density-2.0 screen dp(10) is 20 px; the cast truncates fractions toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void togglePause() {
        // Ignored until playback has actually started, so taps during loading do nothing.
        if (!mStarted) {
            return;
        }
        if (mPaused) {
            mPlayer.play();
            mVTxtPlay.setText("||");
        } else {
            mPlayer.pause();
            mVTxtPlay.setText(">");
        }
        mPaused = !mPaused;
    }

    private void showCtrl(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        mVTop.setVisibility(visibility);
        mVBottom.setVisibility(visibility);
        // Any pending hide is cancelled first, so each show restarts the 5-second timer; the timer
        // is posted on mVTop, so it must be removed through mVTop.
        mVTop.removeCallbacks(mHideCtrlRunnable);
        if (show) {
            mVTop.postDelayed(mHideCtrlRunnable, CTRL_HIDE_DELAY_MS);
        }
    }

    private final Runnable mHideCtrlRunnable = new Runnable() {
        @Override
        public void run() {
            showCtrl(false);
        }
    };

    private void seekTo(int second) {
        // Seeking is ignored while the duration is still 0; targets clamp to 0..duration, e.g.
        // with a 600 s duration a target of 650 seeks to 600.
        if (mDurSecond > 0) {
            mCurSecond = Math.max(0, Math.min(mDurSecond, second));
            mPlayer.seek(mCurSecond);
            // Progress and label update immediately instead of waiting for the next time tick.
            mSkbV.setProgress(mCurSecond);
            mVTxtCur.setText(TimeUtil.parsePlayerTime(mCurSecond, false));
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the label here, because programmatic updates already set it
            // themselves.
            if (fromUser) {
                mVTxtCur.setText(TimeUtil.parsePlayerTime(progress, false));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSeeking = true;
            // The bars stay visible while dragging; the hide timer restarts on release through
            // showCtrl(true).
            mVTop.removeCallbacks(mHideCtrlRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSeeking = false;
            // Seek bar progress is in seconds, matching seekTo.
            seekTo(seekBar.getProgress());
            showCtrl(true);
        }
    };

    private final SWMediaPlayerListener mPlayerListener = new SWMediaPlayerListener() {
        @Override
        public void onStarted(Object obj) {
            mStarted = true;
            mVLoading.setVisibility(View.GONE);
            // The bars appear once playback begins and then auto-hide.
            showCtrl(true);
        }

        @Override
        public void onReachEnd(Object obj) {
            // Playing to the end closes the screen.
            if (!isFinishing()) {
                finish();
            }
        }

        @Override
        public void onError(int errorCode, Object obj) {
            // Errors hide the spinner but keep the screen open, unlike the end of playback.
            mVLoading.setVisibility(View.GONE);
            if (!isFinishing()) {
                T.showShort(mContext, "播放失败，请检查您的网络");
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, Object obj) {
        }

        @Override
        public void onBuffering(int percent, Object obj) {
            // The spinner is visible while buffering is below 100%.
            mVLoading.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onTimeChange(int curMs, int durMs, Object obj) {
            // The duration refreshes on every tick and integer division drops partial seconds,
            // e.g. 125900 ms gives 125.
            mDurSecond = durMs / 1000;
            mSkbV.setMax(mDurSecond);
            mVTxtDur.setText(TimeUtil.parsePlayerTime(mDurSecond, false));
            // While dragging, only the duration is refreshed, and position and label follow the
            // user's drag.
            if (!mSeeking) {
                mCurSecond = curMs / 1000;
                mSkbV.setProgress(mCurSecond);
                mVTxtCur.setText(TimeUtil.parsePlayerTime(mCurSecond, false));
            }
        }
    };

    private final GestureProcess.GestureListener mGestureListener = new GestureProcess.GestureListener() {
        @Override
        public void zoom(float scale) {
        }

        @Override
        public void verticalRight(float value) {
        }

        @Override
        public void verticalLeft(float value) {
        }

        @Override
        public void move(float rawX, float downRawX, float rawY, float downRawY) {
        }

        @Override
        public void horizontal(float value) {
            if (mDurSecond > 0) {
                // This is only a preview: it shows the target time without seeking. With duration
                // 600 s, position 100 s and a 50% swipe it shows 100 + 600*50/100/3 = 200 s.
                int target = mCurSecond + (int) (value * mDurSecond / 100 / 3);
                mVTxtCur.setText(TimeUtil.parsePlayerTime(Math.max(0, Math.min(mDurSecond, target)), false));
            }
        }

        @Override
        public void fingerUpVerticalRight(long utcMsDown, float value) {
        }

        @Override
        public void fingerUpVerticalLeft(long utcMsDown, float value) {
        }

        @Override
        public void fingerUpHorizontal(long utcMsDown, float value) {
            // 划过整个屏幕宽度为总时长的三分之一
            seekTo(mCurSecond + (int) (value * mDurSecond / 100 / 3));
        }

        @Override
        public void fingerUp() {
        }

        @Override
        public void clickDouble() {
            togglePause();
        }

        @Override
        public void click() {
            // Both bars are toggled from the top bar's visibility, since showCtrl always changes
            // the two together.
            showCtrl(mVTop.getVisibility() != View.VISIBLE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only playback that the lifecycle paused, never one the user paused.
        if (mPlayer != null && mStarted && !mPaused) {
            mPlayer.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A movie the user already paused is left alone.
        if (mPlayer != null && mStarted && !mPaused) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            // The player is stopped before being released, and the reference is dropped
            // afterwards.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mVTop != null) {
            // Otherwise a pending hide timer would run after the activity is gone.
            mVTop.removeCallbacks(mHideCtrlRunnable);
        }
        super.onDestroy();
    }
}
