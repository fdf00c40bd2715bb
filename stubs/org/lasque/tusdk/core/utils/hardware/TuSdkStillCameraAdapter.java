/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.utils.hardware;

/** Holds the camera state type. */
public final class TuSdkStillCameraAdapter {

    private TuSdkStillCameraAdapter() {
    }

    public enum CameraState {
        Starting,
        Started,
        Failed,
        Stopped
    }
}
