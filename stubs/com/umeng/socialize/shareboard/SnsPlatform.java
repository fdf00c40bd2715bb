/*
 * Stand-in for the Umeng share SDK class com.umeng.socialize.shareboard.SnsPlatform (the SDK is
 * not served by any registry). The app only receives it in ShareBoardlistener.onclick and reads
 * nothing from it.
 */
package com.umeng.socialize.shareboard;

/** One entry of a share board. */
public class SnsPlatform {
}
