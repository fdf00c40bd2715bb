/*
 * Single callback that receives the CameraModel of the tapped menu item.
 */
package com.telnozo.starfactory.listener;

import com.base.live.model.CameraModel;

/** 摄像头/更多菜单项的点击 */
public interface ICameraListener {
    public void cameraClick(CameraModel bean);
}
