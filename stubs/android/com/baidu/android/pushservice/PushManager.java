// 替身：百度推送 SDK 的 PushManager（无仓库提供）。不连接推送服务器，只模拟绑定：
// 首次绑定时由随机 UUID 生成 userId/channelId，本次安装内保持不变，写入 BaiduPushUtil 读取的配置项。
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.util.Log;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;

public class PushManager {
	private static final String TAG = "PushManager";

	/** 绑定推送 */
	public static void startWork(Context c) {
		// The ids are written at once here, whereas the Baidu SDK reports them later to a
		// receiver.
		if ("".equals(IhealthSharePreference.getStringData(c, IhealthConfig.KEY_BAIDU_PUSH_USERID))) {
			UUID u = UUID.randomUUID();
			IhealthSharePreference.putStringData(c, IhealthConfig.KEY_BAIDU_PUSH_USERID,
					Long.toString(u.getMostSignificantBits() & Long.MAX_VALUE));
			IhealthSharePreference.putStringData(c, IhealthConfig.KEY_BAIDU_PUSH_CHANNELID,
					Long.toString(u.getLeastSignificantBits() & Long.MAX_VALUE));
		}
		IhealthSharePreference.putBooleanData(c, IhealthConfig.KEY_BAIDU_PUSH_BIND_FLG, true);
		Log.i(TAG, "绑定 userId=" + IhealthSharePreference.getStringData(c, IhealthConfig.KEY_BAIDU_PUSH_USERID));
	}

	/** 解除绑定（id 保留） */
	public static void stopWork(Context c) {
		IhealthSharePreference.putBooleanData(c, IhealthConfig.KEY_BAIDU_PUSH_BIND_FLG, false);
		Log.i(TAG, "解除绑定");
	}
}
