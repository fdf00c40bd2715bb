/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.utils.hardware;

/** Orientation of the output image. */
public enum InterfaceOrientation {
    Portrait,
    PortraitUpsideDown
}
