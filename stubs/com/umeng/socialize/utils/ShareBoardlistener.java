/*
 * Stand-in for the Umeng share SDK callback com.umeng.socialize.utils.ShareBoardlistener (the
 * SDK is not served by any registry). Written from this app's callers.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/** A platform was picked on a share board. */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA shareMedia);
}
