/*
 * Single callback that receives the id of the tapped more-menu item.
 */
package com.telnozo.starfactory.listener;

/** 直播间“更多”菜单的点击，参数为菜单项 c_id */
public interface ILiveRoomMoreListener {
    public void onMoreClick(int type);
}
