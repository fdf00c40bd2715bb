/*
 * Stand-in for part of the native player library (net.dortatra.sunniplayer; its native code is
 * not in the project and no registry serves it). Plain Java written from the app's callers.
 */
package net.dortatra.sunniplayer;

/** Events of the player behind MediaPlayerManager. */
public interface SunniplayerListener {
    void onVideoSizeChanged(int width, int height);

    void onPlayerStoped();

    void onPlayerPositionChanged();

    void onPlayerBuffering(float level);

    void onPlayerPlaying();

    void onPlayerPaused();

    void onPlayerEndReached();

    void onPlayerEncounteredError();
}
