/*
 * Thin static wrappers that start and stop the Baidu push service and read the push user id and
 * channel id from the settings file. Both ids read back as "" until something has stored them
 * under their keys.
 */
package com.zaltavex.v2.android.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;

/** 推送开关与推送 id（绑定后由推送服务写入配置） */
public class BaiduPushUtil {

	public static void startService(Context c) {
		PushManager.startWork(c);
	}

	public static void stopService(Context c) {
		PushManager.stopWork(c);
	}

	public static String getUserId(Context c) {
		return IhealthSharePreference.getStringData(c, IhealthConfig.KEY_BAIDU_PUSH_USERID);
	}

	public static String getChannelId(Context c) {
		return IhealthSharePreference.getStringData(c, IhealthConfig.KEY_BAIDU_PUSH_CHANNELID);
	}
}
