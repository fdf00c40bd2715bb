/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

/** Network traffic of this app. */
public interface WlTrafficsListener {
    /** bytes per second received and sent during the last second */
    void speed(int receive, int send);

    /** bytes received and sent since start */
    void change(long receive, long send);
}
