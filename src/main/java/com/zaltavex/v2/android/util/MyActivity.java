/*
 * Base activity offering a length limit for text fields, a single waiting dialog and a blocking
 * sleep. showWaitingView closes any open dialog before opening a new one, so at most one waiting
 * dialog is ever tracked.
 */
package com.zaltavex.v2.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.widget.EditText;

public class MyActivity extends Activity {
	private Dialog mWaitingDialog;

	/** 限制输入长度 */
	public void limitMaxLenght(EditText et, int max) {
		// Replaces any filters already set on the field, not adds to them.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void showWaitingView(String msg) {
		closeWaitingDialog();
		mWaitingDialog = ViewUtil.showWaitingView(this, msg);
	}

	public void closeWaitingDialog() {
		if (mWaitingDialog != null) {
			if (mWaitingDialog.isShowing()) {
				mWaitingDialog.dismiss();
			}
			// Cleared even when the dialog was not showing, so a second close does nothing.
			mWaitingDialog = null;
		}
	}

	public void sleep(long ms) {
		try {
			// Blocks the calling thread; an interrupt ends the wait early and is swallowed.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
