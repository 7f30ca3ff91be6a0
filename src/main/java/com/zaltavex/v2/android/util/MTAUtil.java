// 替身：统计事件不上报统计服务，只写入日志（Log.i）
package com.zaltavex.v2.android.util;

import android.content.Context;
import android.util.Log;

public class MTAUtil {
	private static final String TAG = "MTAUtil";
	private Context mContext;

	/**
	 * ctx must not be null; its class name tags every logged event.
	 */
	public MTAUtil(Context ctx) {
		mContext = ctx;
	}

	/** 事件：1登录 2改密码 3反馈 5今日费用 6费用档案 7检验报告 8医院信息 9消息 10绑定 */
	public void onSendEvent(int eventId) {
		Log.i(TAG, mContext.getClass().getSimpleName() + " 事件: " + eventId);
	}

	/** type 0 = 登录 */
	public void onSendLoginAndDownLoadEvent(String uid, int type) {
		Log.i(TAG, "登录/下载事件 uid=" + uid + " type=" + type);
	}
}
