/*
 * Disables a button and counts down whole seconds on its label, then restores the label and
 * re-enables the button.
 */
package com.zaltavex.v2.android.util;

import android.os.CountDownTimer;
import android.widget.Button;

/** 验证码倒计时 */
public class YzmDjs {
	private Button mButton;
	private CharSequence mLabel;

	public YzmDjs(Button b) {
		mButton = b;
		// Captured once here; start restores this text even if the label changed in between.
		mLabel = b.getText();
	}

	public void start(int seconds) {
		mButton.setEnabled(false);
		mButton.setText(seconds + "秒");
		new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long left) {
				// Rounds up, so 59,400 ms shows 60 and 1,200 ms shows 2.
				mButton.setText(((left + 999) / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				mButton.setText(mLabel);
				mButton.setEnabled(true);
			}
		}.start();
	}
}
