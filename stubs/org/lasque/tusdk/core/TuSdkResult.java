/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core;

/** Result of taking a picture; the app never reads it. */
public class TuSdkResult {
}
