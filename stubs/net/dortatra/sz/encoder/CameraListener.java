/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

/** Camera and upload events of a recorder. */
public interface CameraListener {
    /** Size of the frames the camera delivers. */
    void videoSize(int width, int height);

    void openCameraFail();

    void onPreviewFrame(byte[] data);

    /** Pixel format of the frames, one of MediaEncoder.AV_PIX_FMT_*. */
    void imageFormat(int format);

    void uploadError();

    void preUploadTimeOut();

    void preUploadPercent(int percent);
}
