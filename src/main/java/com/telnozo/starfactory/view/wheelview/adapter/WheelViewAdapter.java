/*
 * What WheelView reads: item count, each item's text, and one color for all rows.
 */
package com.telnozo.starfactory.view.wheelview.adapter;

/** 滚轮的数据 */
public interface WheelViewAdapter {
    int getItemsCount();

    /** 第 index 项显示的文字 */
    CharSequence getItemText(int index);

    int getTextColor();
}
