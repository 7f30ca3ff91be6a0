/*
 * Static helpers for density conversion, Chinese-character checks, mainland mobile validation and
 * dates in the current week or month. The character helpers share isChinese, which tests only the
 * range U+4E00 to U+9FA5.
 */
package com.zaltavex.v2.android.util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import android.content.Context;

public class ToolUtil {
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits, 11 in all; spaces or a +86 prefix fail
	 * the match.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/** 是否含有汉字 */
	public static boolean checkChinese(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** 11位大陆手机号 */
	public static boolean checkMobile(String s) {
		// A null argument throws NullPointerException.
		return MOBILE.matcher(s).matches();
	}

	/** 字符长度，汉字算2个 */
	public static int getCharacterNum(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// For example, "ab" followed by one Chinese character counts 1 + 1 + 2 = 4.
			n += isChinese(s.charAt(i)) ? 2 : 1;
		}
		return n;
	}

	/** 本周星期日（周日为一周第一天） */
	public static Date getWeekSunday() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); on a Wednesday (4) this adds 1 − 4 =
		// −3 days. The current time of day is kept.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	/** 本周星期六 */
	public static Date getWeekSatueday() {
		Calendar c = Calendar.getInstance();
		// On a Wednesday this adds 7 − 4 = 3 days.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	/** 本月天数 */
	public static int getDateMonthDays() {
		// Uses the current date, so it gives 29 during a leap-year February.
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
