/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

/** One slot of a DataCircle: a frame and the time it was taken. */
public class DataItem {

    public long utcMs;
    public byte[] data;
    /** true while the slot holds a frame not yet read */
    public volatile boolean valid;

    public DataItem(int len) {
        data = new byte[len];
    }
}
