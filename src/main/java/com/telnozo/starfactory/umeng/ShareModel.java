/*
 * Plain holder that SharePopWindow fills from its parallel arrays, one per grid cell.
 */
package com.telnozo.starfactory.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享面板的一项：图标、名称和平台
 */
public class ShareModel {
    public int share_img;
    public String share_name;
    public SHARE_MEDIA share_media;
}
