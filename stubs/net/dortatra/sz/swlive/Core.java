/*
 * Stand-in for part of the native live-streaming library (net.dortatra.sz; its native code and
 * GL camera classes are not in the project and no registry serves them). Plain Java written from
 * the app's callers: no encoding and no GL; it reports through the listeners as a device
 * without that hardware would.
 */
package net.dortatra.sz.swlive;

/** Start-up of the streaming library. */
public class Core {

    /**
     * The native library would be loaded here. The Java stand-ins need no setup, and no native
     * library is loaded, so there is nothing to do.
     */
    public static void init() {
    }
}
