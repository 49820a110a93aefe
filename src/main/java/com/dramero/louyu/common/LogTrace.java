/*
 * Writes info-level logcat lines as "method: msg" under the given tag.
 */
package com.dramero.louyu.common;

import android.util.Log;

/**
 * 日志
 */
public class LogTrace {
	public static void i(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}
}
