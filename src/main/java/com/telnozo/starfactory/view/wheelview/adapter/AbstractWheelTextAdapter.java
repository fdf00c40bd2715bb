/*
 * Holds the context and one settable text color for text adapters; WheelView draws every row in
 * this color, fading it with its own alpha.
 */
package com.telnozo.starfactory.view.wheelview.adapter;

import android.content.Context;

/** 文字滚轮数据的公共部分：文字颜色 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }
}
