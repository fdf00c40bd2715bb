package com.base.live.model;

/**
 * 主播控制面板的一项，c_id区分功能
 */
public class CameraModel {
    public int c_id;
    public boolean isSelect;//是否选中（开）
    public boolean isClick = true;//是否可点击
    public boolean isHide;//占位用的隐藏项
    public boolean isHideRedPoint;//是否隐藏红点
}
