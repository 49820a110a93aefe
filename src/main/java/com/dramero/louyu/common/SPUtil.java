/*
 * Stores string values under keys in one private preferences file shared by every caller. Writes
 * go through commit, which writes to disk before returning.
 */
package com.dramero.louyu.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences）
 */
public class SPUtil {
	private static final String NAME = "louyu";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void insertDataToLoacl(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	/** 没有该键时返回"" */
	public static String getDataFromLoacl(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static void clearDataFromLoacl(Context context) {
		// Empties that whole file, every key at once. Other preference files, such as the Weibo
		// token file, are untouched.
		sp(context).edit().clear().commit();
	}
}
