/*
 * Wraps android.util.Log so every message goes out under the one tag "LogUtils", with the caller's
 * tag prefixed to the text. For example, d("Net", "ok") logs "Net-->ok".
 */
package com.common.manage;

import android.util.Log;

public class LogUtils {

	private static final boolean LOGGER = true;
	
	private static final String TAG = "LogUtils";

	/**
	 * 调试信息
	 */
	public static void v(String tag, String msg) {
		Log.v(TAG, tag + "-->" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + "-->" + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG, tag + "-->" + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(TAG, tag + "-->" + msg);
	}

}
