/*
 * Reads the current date and time. Each method uses a fresh Calendar or Date, so values from
 * separate calls can straddle midnight.
 */
package com.dramero.louyu.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class CalendarUtil {
	/** 当前时间，如20160501123045123，用作文件名 */
	public static String getCurTime1() {
		// A new formatter per call avoids sharing a SimpleDateFormat across threads. Two calls in
		// the same millisecond give the same string.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1-12 */
	public static int getMonth() {
		// Calendar.MONTH counts January as 0, so May is read as 4 and returned as 5.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
