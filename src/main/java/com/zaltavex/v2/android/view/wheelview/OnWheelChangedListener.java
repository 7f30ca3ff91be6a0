/*
 * Called by WheelView.setCurrentItem with the old and new item indices, only when they differ.
 */
package com.zaltavex.v2.android.view.wheelview;

/**
 * 滚轮当前项变化监听 (参数为项的下标)
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
