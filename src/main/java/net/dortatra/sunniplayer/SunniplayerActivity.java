/*
 * A test screen that plays one fixed network video into a TextureView through the shared
 * MediaPlayerManager singleton and gives each button a handler that sends a single command to that
 * manager. onCreate sets up the layout, the volume stream and the manager before any button can be
 * pressed. startPlay hands the manager the two anonymous listeners, which then receive surface and
 * player events back. Several handlers keep small toggle or counter fields, so repeated presses
 * send alternating or cycling commands. onDestroy stops playback through the same singleton.
 */
package net.dortatra.sunniplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;

import java.util.Random;

public class SunniplayerActivity extends Activity {

    protected static final String TAG = "SunniplayerActivity";

    private String mUrl = "http://203.0.113.10:8080/terminal/video/MyHeartWillGoOn.mp4";
    private TextureView mTextureView;
    private TextView mInfoView;

    /**
     * Passed to the manager on each startPlay; of its events, only size changes are logged here.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                int width, int height) {
            Log.i(TAG, "surfaceChanged " + width + ", " + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells the TextureView to release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                int height) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sunniplayer);

        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mTextureView = (TextureView) findViewById(R.id.textureview);
        // Keeps the display on while the view is shown, so the screen timeout does not blank
        // playback.
        mTextureView.setKeepScreenOn(true);

        // The manager is initialised with the application context rather than the activity, before
        // any handler can reach it.
        MediaPlayerManager.getManager().init(getApplicationContext());

        mInfoView = (TextView) findViewById(R.id.info);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is ended only when the screen is destroyed; onPause leaves the manager
        // untouched.
        MediaPlayerManager.getManager().stop();
    }

    /**
     * Player event sink handed to the manager in startPlay; only position changes update the UI,
     * the other events log or do nothing.
     */
    private SunniplayerListener mListener = new SunniplayerListener() {

        @Override
        public void onVideoSizeChanged(int width, int height) {
           
        }

        @Override
        public void onPlayerStoped() {
            
        }

        @Override
        public void onPlayerPositionChanged() {
            Log.i(TAG, "onPlayerPositionChanged");
            // Reads position and duration back from the manager on every notification and shows
            // them as "curr: position:duration".
            mInfoView.setText("curr: " + MediaPlayerManager.getManager().getCurrentPosition() + ":"
            		+ MediaPlayerManager.getManager().getDuration());
        }

        @Override
        public void onPlayerBuffering(float level) {
           
        }

        @Override
        public void onPlayerPlaying() {
            Log.i(TAG, "onPlayerPlaying");
        }

        @Override
        public void onPlayerPaused() {
            Log.i(TAG, "onPlayerPaused");
        }

        @Override
        public void onPlayerEndReached() {
            Log.i(TAG, "onPlayerEndReached");
        }

        @Override
        public void onPlayerEncounteredError() {
            Log.i(TAG, "onPlayerEncounteredError");
        }
    };

    public void stop(View v) {
    	  MediaPlayerManager.getManager().stop();
    }

    public void startPlay(View v) {
        // The seek is requested as soon as startPlay returns, without waiting for a playing
        // callback.
        MediaPlayerManager.getManager().startPlay(mUrl, mTextureView, mListener,  mSurfaceTextureListener);
        MediaPlayerManager.getManager().seekTo(100000);
    }
    
    /**
     * Starts false, so the first press calls pause(), the second play(), and so on alternately.
     */
    boolean pauseFlag;
    public void onPlayPause(View v) {
        if (!pauseFlag) {
        	  MediaPlayerManager.getManager().pause();
        } else {
        	  MediaPlayerManager.getManager().play();
        }
        pauseFlag = !pauseFlag;
    }

    private int seek_ms = 1000000;
    public void onSeek(View v) {
        int duration = MediaPlayerManager.getManager().getDuration();
        // Nothing happens while the manager reports a duration of 0 or less.
        if (duration > 0) {
            // Picks a position below the duration, e.g. a draw of 250000 with duration 90000 gives
            // 250000 % 90000 = 70000.
            seek_ms = Math.abs(new Random().nextInt()) % duration;
            MediaPlayerManager.getManager().seekTo(seek_ms);
            // A duration argument of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "seekTo " + seek_ms, 0).show();
        }
    }
    int mode = 0;
    public void onDisplay(View v) {
        // Cycles through seven values; from the initial 0 presses give 1, 2, …, 6, then 0 again.
        mode = (mode + 1) % 7;
        MediaPlayerManager.getManager().setDisplayMode(mode);
    }
    

    public void onInfo(View v) {
        int curr = MediaPlayerManager.getManager().getCurrentPosition();
        int dur = MediaPlayerManager.getManager().getDuration();
        String text = "duration:" + dur + " curr:" + curr;
        Toast.makeText(this, text, 0).show();
    }
    
    /**
     * Holds the mute state last sent; each press inverts it and sends the new value.
     */
    boolean isMute = false;
    public void onMute(View v) {
        isMute = !isMute;
        MediaPlayerManager.getManager().setMute(isMute);
    }

    private void test_snapShot() {
        MediaPlayerManager.getManager().takeSnapShot("/sdcard/aaa.png", 200, 300);
    }
    
    boolean setFlag;
    private void test_pause() {
        if (!setFlag) {
        	  MediaPlayerManager.getManager().pause();
        } else {
        	  MediaPlayerManager.getManager().play();
        }
        setFlag = !setFlag;
    }
}
