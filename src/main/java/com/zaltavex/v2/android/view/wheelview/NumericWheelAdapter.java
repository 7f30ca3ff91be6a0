/*
 * Supplies the integers minValue to maxValue, both inclusive, as wheel items: index 0 is minValue,
 * so getItem(index) returns minValue + index as text.
 */
package com.zaltavex.v2.android.view.wheelview;

/**
 * 数字滚轮数据: min..max
 */
public class NumericWheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}

	public int getMaximumLength() {
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
