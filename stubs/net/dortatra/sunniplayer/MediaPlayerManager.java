/*
 * Stand-in for part of the native player library (net.dortatra.sunniplayer; its native code is
 * not in the project and no registry serves it). Plain Java written from the app's callers.
 */
package net.dortatra.sunniplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The single player of the test screen. There is no decoder here: startPlay() remembers the
 * stream and its views, then reports onPlayerEncounteredError() on the main thread; nothing
 * plays, so positions and duration stay 0. takeSnapShot() saves what the TextureView shows.
 */
public class MediaPlayerManager {

    private static MediaPlayerManager sManager;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextureView mTextureView;
    private SunniplayerListener mListener;

    private MediaPlayerManager() {
    }

    public static synchronized MediaPlayerManager getManager() {
        if (sManager == null) {
            sManager = new MediaPlayerManager();
        }
        return sManager;
    }

    /** Nothing to prepare without a decoder. */
    public void init(Context context) {
    }

    public void startPlay(String url, TextureView textureView, SunniplayerListener listener,
                          TextureView.SurfaceTextureListener surfaceTextureListener) {
        mTextureView = textureView;
        mListener = listener;
        if (textureView != null && surfaceTextureListener != null) {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
        final SunniplayerListener l = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPlayerEncounteredError();
                }
            }
        });
    }

    /** Nothing is playing, so there is no position to move. */
    public void seekTo(int ms) {
    }

    public void pause() {
    }

    public void play() {
    }

    public void stop() {
        final SunniplayerListener l = mListener;
        mListener = null;
        mTextureView = null;
        if (l != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPlayerStoped();
                }
            });
        }
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    /** Display modes scale the decoded picture; there is none. */
    public void setDisplayMode(int mode) {
    }

    public void setMute(boolean mute) {
    }

    /** Saves the TextureView's current picture, scaled to width x height, as PNG. */
    public boolean takeSnapShot(String path, int width, int height) {
        TextureView view = mTextureView;
        if (view == null || !view.isAvailable() || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = view.getBitmap(width, height);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
