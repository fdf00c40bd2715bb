/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.utils.hardware;

/** Camera settings. */
public final class CameraConfigs {

    private CameraConfigs() {
    }

    public enum CameraFacing {
        Back,
        Front
    }

    public enum CameraFlash {
        Off,
        Torch
    }
}
