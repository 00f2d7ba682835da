/*
 * Maps wheel positions to the text of consecutive integers.
 */
package com.evberex.telematic.widget;

/**
 * 数字滚轮适配器：从 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        // Inclusive count: 0 to 9 gives 10 items, and getItem(3) on it gives "3" with no bounds
        // check.
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        return String.valueOf(minValue + index);
    }
}
