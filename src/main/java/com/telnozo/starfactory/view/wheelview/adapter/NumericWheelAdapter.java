/*
 * Maps index i to the integer minValue + i over the inclusive range, formats it with the optional
 * format string and appends the optional label. With min 1, max 12 and format "%02d", there are 12
 * items and index 0 shows "01". A max below min gives 0 items. An index outside the range gives
 * null, which WheelView skips.
 */
package com.telnozo.starfactory.view.wheelview.adapter;

import android.content.Context;

/** minValue..maxValue 的整数，可按 format 格式化，后面可接单位文字 label */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
