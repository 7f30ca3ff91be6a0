/*
 * Encrypts a string with Triple DES and returns Base64 text, or null on any failure.
 */
package com.zaltavex.v2.android.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;
import android.util.Log;

public class EncryptUtil {
	private static final String TAG = "EncryptUtil";

	/** 3DES 加密：密钥 UTF-8 字节补零/截断到 24 位，ECB/PKCS5，结果 Base64（不换行）；失败返回 null */
	public String desedeEncoder(String plain, String key) {
		try {
			// A zero-filled array: shorter keys are padded with zero bytes and longer ones
			// truncated; for example, a 16-byte key is followed by 8 zero bytes.
			byte[] k = new byte[24];
			byte[] kb = key.getBytes("UTF-8");
			System.arraycopy(kb, 0, k, 0, Math.min(kb.length, 24));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Also catches the NullPointerException from a null plain or key, so callers get null
			// for that case too.
			Log.e(TAG, "加密失败", e);
			return null;
		}
	}
}
