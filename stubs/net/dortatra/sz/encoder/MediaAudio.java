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

/**
 * Microphone capture: 44.1 kHz mono 16-bit PCM, handed to the encoder as MediaEncoder.AUDIO_TYPE.
 * On a device without a usable microphone (or without the permission) start() records nothing.
 */
public class MediaAudio {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private MediaEncoder mEncoder;
    private AudioRecord mRecord;
    private Thread mThread;
    private volatile boolean mRunning;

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
        final byte[] buf = new byte[bufSize];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    int n = mRecord.read(buf, 0, buf.length);
                    if (n <= 0) {
                        break;
                    }
                    MediaEncoder encoder = mEncoder;
                    if (encoder != null) {
                        encoder.putData(MediaEncoder.AUDIO_TYPE, buf, n);
                    }
                }
            }
        }, "MediaAudio");
        mThread.start();
    }

    public synchronized void stop() {
        mRunning = false;
        if (mThread != null) {
            try {
                mThread.join(500);
            } catch (InterruptedException ignored) {
            }
            mThread = null;
        }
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
