/*
 * The constructor keeps neither argument and opens no dialog, so building one has no effect.
 */
package com.dramero.louyu.common;

import android.app.Activity;

/**
 * 日期时间选择（页面只构造它，时间由页面自己的弹窗选择）
 */
public class DateTimePickDialogUtil {
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
	}
}
