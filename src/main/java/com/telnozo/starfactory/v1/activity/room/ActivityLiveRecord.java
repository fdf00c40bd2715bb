package com.telnozo.starfactory.v1.activity.room;

/**
 * 主播开播的直播间，横竖屏由 "orientation_param" 决定，逻辑都在父类中
 */
public class ActivityLiveRecord extends ActivityLiveRecordDispach {
}
