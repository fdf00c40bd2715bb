/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.magic.filter.advanced;

/** The beauty (skin smoothing) filter; only its level range is used. */
public class MagicBeautyFilter {

    /** Levels run from 0 (off) to this value; the app's beauty sliders are 0..100. */
    public static final int BEAUTY_LEVEL_MAX = 100;

    public static int getBeautyLevelMax() {
        return BEAUTY_LEVEL_MAX;
    }
}
