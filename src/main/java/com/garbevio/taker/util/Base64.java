/*
 * Wraps Android's Base64 to produce one line with no breaks.
 */
package com.garbevio.taker.util;

public class Base64 {

	/**
	 * 编码为不换行的Base64字符串，用于上传照片
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

}
