/*
 * Tracks connectivity in one static flag that any code can read through isNetworkUnavailable. The
 * flag starts false and changes only when a CONNECTIVITY_ACTION broadcast arrives. The receiver
 * then either uses the broadcast's no-connectivity extra or asks ConnectivityManager for the
 * active network.
 */
package com.zaltavex.v2.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/** 网络状态监听；未收到变化前按有网处理 */
public class WifiReceiver extends BroadcastReceiver {
	private static final String TAG = "WifiReceiver";
	/**
	 * volatile so a value written in onReceive is seen by readers on other threads.
	 */
	private static volatile boolean networkUnavailable = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions leave the flag at its last value.
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			networkUnavailable = true;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Counts as unavailable both with no active network at all and with one that is still
			// connecting.
			networkUnavailable = info == null || !info.isConnected();
		}
		Log.i(TAG, networkUnavailable ? "网络已断开" : "网络已连接");
	}

	public static boolean isNetworkUnavailable() {
		return networkUnavailable;
	}
}
