/*
 * Builds and shows a centred waiting dialog with a message, a transparent window background and
 * almost the full screen width. The caller keeps the returned dialog and dismisses it.
 */
package com.zaltavex.v2.android.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltavex.v2.android.R;

public class ViewUtil {

	/** 显示等待对话框（已 show），由调用者 dismiss */
	public static Dialog showWaitingView(Context ctx, String message) {
		// With a null parent, the layout's root parameters are ignored; the width is set on the
		// window below instead.
		View view = LayoutInflater.from(ctx).inflate(R.layout.load_data_item, null);
		((TextView) view.findViewById(R.id.message)).setText(message);
		Dialog dialog = new Dialog(ctx);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside tap closes it; only dismiss() does.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// Screen width minus 50 pixels, not dp, so the visible margin gets smaller on denser
		// screens.
		lp.width = ctx.getResources().getDisplayMetrics().widthPixels - 50;
		// The changed attributes must be set back for the new width to apply.
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}
}
