/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.encoder;

/** Events of a software video camera. */
public interface VideoListener {
    void videoSize(int width, int height);

    void uploadEnough();

    void bufferChange(int percent);
}
