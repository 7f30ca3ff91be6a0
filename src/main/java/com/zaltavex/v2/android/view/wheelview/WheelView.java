/*
 * Draws a vertical number wheel from a NumericWheelAdapter and lets the user drag it. setAdapter,
 * setCyclic and setLabel store state, and onDraw paints rows around currentItem, shifted by the
 * live drag offset. onTouchEvent turns each full item height of drag into one moveItem step.
 * setCurrentItem wraps or clamps the index and notifies listeners, while the clamp in setAdapter
 * notifies no one.
 */
package com.zaltavex.v2.android.view.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 数字滚轮: 中间为当前项(后接标签), 上下各显示两项; 上下拖动一项高度切换一项
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** 字体大小(px), 绘制时读取 */
	public int TEXT_SIZE;
	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label = "";
	/**
	 * Drag distance in pixels not yet turned into item steps. Only onTouchEvent and moveItem
	 * change it, and they keep it within one item height of zero.
	 */
	private int offset;
	private int lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scales 18 by screen density: density 2 gives 36 px, rows of 72 px and a preferred height
		// of 360 px for five rows.
		TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// 新范围变小时(如31日→2月)停在最后一项
		if (currentItem >= adapter.getItemsCount()) {
			// With an empty adapter this makes currentItem -1, and no listener hears of this
			// clamp.
			currentItem = adapter.getItemsCount() - 1;
		}
		// A new layout is needed because the measured width depends on the adapter's widest
		// number.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Cyclic wheels wrap: with 12 items, -1 becomes 11 and 13 becomes 1, and the added count
		// fixes Java's negative remainder. Other wheels clamp to 0..count-1.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run in the order they were added, after currentItem already holds the new
			// index.
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// The number width is the width of a string of len zeros, two when there is no adapter
		// yet. A minus sign counts as a character.
		int len = adapter == null ? 2 : adapter.getMaximumLength();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append('0');
		}
		int width = (int) (paint.measureText(sb.toString()) + paint.measureText(label)) + TEXT_SIZE * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int itemHeight = getItemHeight();
		int centerY = h / 2;
		canvas.drawColor(0xFFF4F4F4);
		// 当前项背景条
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFD6E6F5);
		canvas.drawRect(0, centerY - itemHeight / 2, w, centerY + itemHeight / 2, paint);
		paint.setColor(0xFF5B8DC4);
		canvas.drawLine(0, centerY - itemHeight / 2, w, centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, w, centerY + itemHeight / 2, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextAlign(Paint.Align.CENTER);
		// Seven rows are drawn although five fit, so the outer pair can slide into view while the
		// offset moves the rows by up to one item height.
		for (int i = -3; i <= 3; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			if (i == 0) {
				paint.setTextSize(TEXT_SIZE);
				paint.setColor(0xFF000000);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setTextSize(TEXT_SIZE * 0.8f);
				paint.setColor(0xFF999999);
				paint.setTypeface(Typeface.DEFAULT);
			}
			// Subtracting half of ascent + descent centres the glyphs on y, since ascent is
			// negative.
			canvas.drawText(adapter.getItem(index), w / 2, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		// 标签紧跟在当前项后
		paint.setTextSize(TEXT_SIZE);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(0xFF000000);
		paint.setTextAlign(Paint.Align.LEFT);
		// The label starts a quarter text size right of the current number. It is measured in the
		// regular face and drawn at centerY without the offset, so it stays still while the rows
		// move.
		float x = w / 2 + paint.measureText(adapter.getItem(currentItem)) / 2 + TEXT_SIZE / 4;
		canvas.drawText(label, x, centerY - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			offset = 0;
			if (getParent() != null) {
				// Stops parent containers from taking over the vertical drag once it has started
				// here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, with 72 px rows a move of 160 px down makes two moveItem(-1) steps and
			// leaves 16 px in offset for onDraw.
			offset += y - lastY;
			lastY = y;
			int itemHeight = getItemHeight();
			// 向下拖动一项高度 → 前一项, 向上 → 后一项
			while (offset >= itemHeight) {
				offset -= itemHeight;
				moveItem(-1);
			}
			while (offset <= -itemHeight) {
				offset += itemHeight;
				moveItem(1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops any partial offset, so the wheel snaps back to the current row without
			// animation.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}

	private void moveItem(int delta) {
		int index = currentItem + delta;
		if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
			// At an end of a non-cyclic wheel the leftover drag is cleared, which also ends the
			// while loop in onTouchEvent.
			offset = 0;
			return;
		}
		setCurrentItem(index);
	}
}
