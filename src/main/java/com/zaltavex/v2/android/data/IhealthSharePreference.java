/*
 * Static helpers that read and write single values in one private SharedPreferences file named by
 * IhealthConfig. Missing keys read back as "" or false, so callers cannot tell "never set" from a
 * stored empty or false value.
 */
package com.zaltavex.v2.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/** 配置读写（文件 IhealthSetting） */
public class IhealthSharePreference {

	private static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences(IhealthConfig.SHAREPREFERENCE_SETTING, Context.MODE_PRIVATE);
	}

	/** 未设置时返回 "" */
	public static String getStringData(Context c, String key) {
		return getPrefs(c).getString(key, "");
	}

	public static void putStringData(Context c, String key, String value) {
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		getPrefs(c).edit().putString(key, value).commit();
	}

	public static boolean getBooleanData(Context c, String key) {
		return getPrefs(c).getBoolean(key, false);
	}

	public static void putBooleanData(Context c, String key, boolean value) {
		getPrefs(c).edit().putBoolean(key, value).commit();
	}
}
