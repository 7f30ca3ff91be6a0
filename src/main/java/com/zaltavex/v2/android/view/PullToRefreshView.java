/*
 * Vertical layout that wraps a list child with a pull-down header and a footer. The header is
 * hidden by a negative top margin equal to its measured height. While the list is at its top, a
 * downward drag past the touch slop is intercepted and the margin follows the finger. Releasing
 * with the margin at 0 or more enters refreshing and calls the listener. The caller ends that
 * state with onHeaderRefreshComplete, and no drag can start while mRefreshing is true.
 */
package com.zaltavex.v2.android.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltavex.v2.android.R;

/**
 * 下拉刷新容器: XML 中直接包含一个 ListView
 */
public class PullToRefreshView extends LinearLayout {
	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderImage;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	private ProgressBar mHeaderProgress;
	private AdapterView<?> mAdapterView;
	/**
	 * Measured once in onFinishInflate; the hidden state uses its negative as the top margin.
	 */
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mDownY;
	private boolean mDragging;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With several AdapterView children the last one is kept; with none, isListAtTop always
		// returns true.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// UNSPECIFIED lets the header report its natural height before any layout pass.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Index 0 puts the header above the list; the footer is appended after it.
		addView(mHeaderView, 0);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		addView(mFooterView);
		hideHeader();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	/** 显示"正在刷新"状态, 不回调监听 (参数不影响行为) */
	public void headerRefreshing(boolean b) {
		// mRefreshing blocks new drags; a margin of 0 shows the whole header.
		mRefreshing = true;
		setHeaderMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		hideHeader();
		// The pattern uses the device's default locale and time zone.
		mHeaderUpdatedAt.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		mHeaderUpdatedAt.setVisibility(View.VISIBLE);
	}

	public void setFooterViewGone() {
		mFooterView.setVisibility(View.GONE);
	}

	private void hideHeader() {
		setHeaderMargin(-mHeaderHeight);
		mHeaderView.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void setHeaderMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		// setLayoutParams requests a new layout so the new margin takes effect.
		mHeaderView.setLayoutParams(lp);
		// Always made visible here; hideHeader sets it to GONE afterwards.
		mHeaderView.setVisibility(View.VISIBLE);
	}

	// 列表是否已滚到顶部
	private boolean isListAtTop() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// A first child whose top is 0 or more is not scrolled partway off the screen.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture from the list; the rest of its events go to
			// onTouchEvent.
			if (!mRefreshing && y - mDownY > mTouchSlop && isListAtTop()) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While refreshing, touches are not consumed, so the header stays fixed.
		if (mRefreshing) {
			return false;
		}
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mDragging = false;
			// Consuming DOWN keeps the gesture's later events coming here when no child handled
			// them.
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mDownY;
			if (!mDragging && dy > mTouchSlop && isListAtTop()) {
				mDragging = true;
			}
			if (mDragging) {
				// For example, with a 120 px header, an 80 px pull gives −40 (still "pull"), and a
				// 130 px pull gives 10 ("release").
				int top = Math.max(dy, 0) - mHeaderHeight;
				setHeaderMargin(top);
				boolean release = top >= 0;
				mHeaderText.setText(release ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeaderImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow_up
						: R.drawable.ic_pulltorefresh_arrow);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
				// Refreshes only if the header was fully shown at release; otherwise it snaps back
				// hidden.
				if (lp.topMargin >= 0) {
					headerRefreshing(false);
					if (mOnHeaderRefreshListener != null) {
						mOnHeaderRefreshListener.onHeaderRefresh(this);
					}
				} else {
					hideHeader();
				}
			}
			return true;
		}
		return false;
	}
}
