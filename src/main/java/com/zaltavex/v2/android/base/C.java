/*
 * Shared request settings: base addresses ending in "?" so query parameters can be appended, plus
 * default request fields. Only the three addresses are final; the other fields are static and
 * reassignable, so any code may change them at run time.
 */
package com.zaltavex.v2.android.base;

public class C {
	public static final String Url = "http://203.0.113.10:5000/ihealthmobile/router?";// 请求接口URL地址
	public static final String DownUrl = "http://203.0.113.10:5050/manageweb/manage/apk.action?";// 更新接口URL地址
	public static final String HospitalIntroURL = "http://203.0.113.10:5050/hospital/";
	public static String METHOD = "general.logon";
	public static String APPKEY = "YOUR_APP_KEY";
	public static String SESSIONID = "12";
	public static String V = "1.0";
	public static String MESSAGEFORMAT = "json";
	public static String SECRET = "YOUR_APP_SECRET";
	public static String PAGESIZE = "10";
	public static String KEY = "YOUR_3DES_KEY";
}
