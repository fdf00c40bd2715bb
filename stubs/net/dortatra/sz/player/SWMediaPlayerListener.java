/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.player;

/** Events of an SWMediaPlayer; obj is the tag the player was created with. */
public interface SWMediaPlayerListener {
    void onVideoSizeChanged(int width, int height, Object obj);

    void onStarted(Object obj);

    /** positions in milliseconds */
    void onTimeChange(int current, int duration, Object obj);

    void onBuffering(int percent, Object obj);

    void onReachEnd(Object obj);

    void onError(int error, Object obj);
}
