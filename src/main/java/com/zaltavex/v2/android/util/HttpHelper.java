/*
 * Builds request URLs from a Parameter and fetches them with plain HTTP GET. getUrl sorts the
 * fields, so the same parameters always give the same string. getWebData and the update download
 * both pass URLs through hostUrl, so a system property can point them at another server.
 */
package com.zaltavex.v2.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

import android.util.Log;

import com.zaltavex.v2.android.entity.Parameter;

public final class HttpHelper {
	private static final String TAG = "HttpHelper";

	private HttpHelper() {
	}

	/** 拼接请求地址：method 在前，其余非空参数按字段名排序（地址即缓存键，不能带随机值） */
	public static String getUrl(String method, String baseUrl, Parameter param) {
		// baseUrl is appended as is, so it must already end where the query parameters begin.
		StringBuilder sb = new StringBuilder(baseUrl).append("method=").append(method);
		Field[] fields = Parameter.class.getDeclaredFields();
		// getDeclaredFields has no guaranteed order; sorting by name makes the output stable, so
		// hospitalId always comes before inpNo.
		Arrays.sort(fields, Comparator.comparing(Field::getName));
		try {
			for (Field f : fields) {
				// Skips static and compiler-added fields so that only declared parameters are
				// sent.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(param);
				if (value != null) {
					// URLEncoder uses form encoding, so a space becomes "+" and non-ASCII
					// characters become %XX UTF-8 bytes.
					sb.append('&').append(f.getName()).append('=')
							.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				}
			}
		} catch (Exception e) {
			// After a reflection failure, the URL built so far is returned, without the remaining
			// parameters.
			Log.e(TAG, "拼接参数失败", e);
		}
		return sb.toString();
	}

	/** 服务器地址换成 ihealth.host 设置的地址（未设置则不变） */
	public static String hostUrl(String url) {
		String host = System.getProperty("ihealth.host");
		if (url != null && host != null && host.length() > 0) {
			// Replaces every occurrence of the fixed address literal; URLs that do not contain it
			// pass through unchanged.
			url = url.replace("203.0.113.10", host);
		}
		return url;
	}

	/** GET 请求，返回响应内容；失败或非 200 返回 null */
	public static String getWebData(String url) {
		url = hostUrl(url);
		Log.i(TAG, "请求: " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getResponseCode sends the request; a network failure here is caught below and gives
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "响应码: " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decodes the body as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "请求失败: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
