package com.telnozo.starfactory.view.imagepick;

import java.io.Serializable;

/** 相册里的一张图片 */
public class ImgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private boolean selected;

    public ImgBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
