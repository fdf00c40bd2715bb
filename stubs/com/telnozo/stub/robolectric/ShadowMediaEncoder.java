/*
 * Stand-in for the native part of the streaming library's publisher (the muxer* native methods of
 * the first commit's net.dortatra.sz.encoder.MediaEncoder; the library's native code is not in the
 * project and no registry serves it). A Robolectric shadow, named in
 * src/test/resources/robolectric.properties. It encodes nothing and opens no connection: once
 * initialised with a push address it takes every frame handed to it as sent, and counts the bytes,
 * and takes the accompaniment's pitch (it has no sound to change). The native methods not implemented
 * here (mirror, preview surface, echo, headset, effect) keep answering nothing.
 */
package com.telnozo.stub.robolectric;

import net.dortatra.sz.encoder.MediaEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = MediaEncoder.class, isInAndroidSdk = false)
public class ShadowMediaEncoder {

    private static final AtomicLong HANDLES = new AtomicLong();

    private long handle;
    private String url;
    private long bytes;
    private int volumeAccomp;
    private int volumeVoice;

    @Implementation
    protected synchronized long muxerCreate(int widthOriginal, int heightOriginal, int widthScaleTo,
                                            int heightScaleTo, Object encoder) {
        handle = HANDLES.incrementAndGet();
        return handle;
    }

    @Implementation
    protected synchronized boolean muxerInit(long muxer, String outUrl, String outFmt, int frameRate, int bitRate,
                                             int videoFmt, int sampleRateInHz, int channelConfig, boolean is16Bit,
                                             int bufSizeInByte, boolean frameEncoded, boolean cameraFront,
                                             boolean mirror, boolean portrait) {
        if (!mine(muxer) || outUrl == null) {
            return false;
        }
        url = outUrl;
        return true;
    }

    @Implementation
    protected synchronized boolean muxerIsReady(long muxer) {
        return mine(muxer) && url != null;
    }

    /** Takes the data once initialised (0), else refuses it (-1). */
    @Implementation
    protected synchronized int muxerPutData(long muxer, int type, int dataType, byte[] data, int size) {
        if (!muxerIsReady(muxer)) {
            return -1;
        }
        bytes += size;
        return 0;
    }

    @Implementation
    protected synchronized long muxerGetTotalData(long muxer) {
        return mine(muxer) ? bytes : 0;
    }

    @Implementation
    protected synchronized long muxerGetSucceedSendData(long muxer) {
        return mine(muxer) ? bytes : 0;
    }

    @Implementation
    protected synchronized void muxerSetNewUploadUrl(long muxer, String newUrl) {
        if (muxerIsReady(muxer) && newUrl != null) {
            url = newUrl;
        }
    }

    @Implementation
    protected synchronized void muxerSetVolumeAccomp(long muxer, int volume) {
        volumeAccomp = volume;
    }

    @Implementation
    protected synchronized void muxerSetVolumeVoice(long muxer, int volume) {
        volumeVoice = volume;
    }

    @Implementation
    protected synchronized int muxerGetVolumeAccomp(long muxer) {
        return volumeAccomp;
    }

    @Implementation
    protected synchronized int muxerGetVolumeVoice(long muxer) {
        return volumeVoice;
    }

    /** Takes the accompaniment's pitch once initialised (true), else refuses it (false). */
    @Implementation
    protected synchronized boolean muxerSetAccompanimentPitch(long muxer, int effect) {
        return muxerIsReady(muxer);
    }

    @Implementation
    protected synchronized void muxerExit(long muxer) {
        if (mine(muxer)) {
            handle = 0;
            url = null;
        }
    }

    private boolean mine(long muxer) {
        return muxer != 0 && muxer == handle;
    }
}
