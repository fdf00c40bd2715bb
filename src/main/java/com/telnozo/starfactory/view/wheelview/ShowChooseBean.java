/*
 * One option of a choice list: its text, a color resource id and an id for the option.
 */
package com.telnozo.starfactory.view.wheelview;

/** 底部选择弹窗的一项：文字、颜色资源 id、业务 id */
public class ShowChooseBean {

    public String title;
    /** 颜色资源 id（R.color.xxx） */
    public int color;
    public int id;

    public ShowChooseBean(String title, int color, int id) {
        this.title = title;
        this.color = color;
        this.id = id;
    }
}
