/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Microphone capture: 44.1 kHz mono 16-bit PCM, handed to the encoder as MediaEncoder.AUDIO_TYPE
 * every 20 ms of the Android clock, as much as the microphone has (a host whose microphone hears
 * nothing, as Robolectric's, hands silence at that rate). On a device without a usable microphone
 * (or without the permission) start() records nothing.
 */
public class MediaAudio {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHUNK_MS = 20;

    private MediaEncoder mEncoder;
    private AudioRecord mRecord;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final byte[] mBuf = new byte[SAMPLE_RATE * 2 * CHUNK_MS / 1000];
    private long mStart;
    private long mChunks;
    private boolean mRunning;

    private final Runnable mRead = new Runnable() {
        @Override
        public void run() {
            AudioRecord record = mRecord;
            if (record == null) {
                return;
            }
            int n = record.read(mBuf, 0, mBuf.length, AudioRecord.READ_NON_BLOCKING);
            MediaEncoder encoder = mEncoder;
            if (n > 0 && encoder != null) {
                encoder.putData(MediaEncoder.AUDIO_TYPE, mBuf, n);
            }
            mHandler.postAtTime(this, mStart + ++mChunks * CHUNK_MS);
        }
    };

    public int getSampleRateInHz() {
        return SAMPLE_RATE;
    }

    public int getChannelConfig() {
        return CHANNEL;
    }

    public boolean is16bit() {
        return ENCODING == AudioFormat.ENCODING_PCM_16BIT;
    }

    public void setEncoder(MediaEncoder encoder) {
        mEncoder = encoder;
    }

    public synchronized void start() {
        if (mRunning) {
            return;
        }
        int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufSize <= 0) {
            return;
        }
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufSize * 2);
            if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                release();
                return;
            }
            mRecord.startRecording();
        } catch (RuntimeException e) {
            release();
            return;
        }
        mRunning = true;
        mStart = SystemClock.uptimeMillis();
        mChunks = 0;
        mHandler.postAtTime(mRead, mStart + CHUNK_MS);
    }

    public synchronized void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mRead);
        if (mRecord != null) {
            try {
                mRecord.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public synchronized void release() {
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }
}
