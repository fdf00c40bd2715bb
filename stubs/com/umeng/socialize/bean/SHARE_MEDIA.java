/*
 * Stand-in for the Umeng share SDK enum com.umeng.socialize.bean.SHARE_MEDIA (the SDK is not
 * served by any registry). The platforms this app names.
 */
package com.umeng.socialize.bean;

/** Share and sign-in platforms. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
