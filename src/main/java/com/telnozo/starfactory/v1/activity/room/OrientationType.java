package com.telnozo.starfactory.v1.activity.room;

/**
 * 直播间屏幕方向，作为 Intent 参数 "orientation_param" 传入
 */
public enum OrientationType {
    PORTRAIT,
    LANDSCAPE
}
