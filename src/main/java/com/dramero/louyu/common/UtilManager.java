/*
 * Gathers static helpers used across screens: toasts, a single shared progress dialog, request
 * tokens, network and keyboard checks, dial, SMS and browser intents, styled text, the app version
 * and location options. It also holds static flags that one screen sets and another reads; these
 * are process-wide fields with no locking.
 */
package com.dramero.louyu.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 公共工具
 */
public class UtilManager {
	/** 发布/删除后置1，列表页在onResume里据此刷新并清0 */
	public static int AddTopics = 0;
	/**
	 * Each of these flags follows the same set-then-clear rule as AddTopics, one per list that
	 * needs a refresh.
	 */
	public static int AddRepairs = 0;
	public static int AddHelp = 0;
	public static int AddVisitorsIn = 0;
	public static int DeleteMyBar = 0;
	public static int DeleteMyHelp = 0;
	/** 本次运行是否已检查过更新 */
	public static int update = 0;

	/**
	 * Only one dialog exists at a time, and it holds the context it was built with until
	 * hideProgressDialog drops it.
	 */
	private static ProgressDialog progressDialog;

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void showpProgressDialog(String msg, Context context) {
		// Dismisses any earlier dialog first, so back-to-back calls never stack dialogs or lose
		// track of one left open.
		hideProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		// Back can dismiss the dialog, after which progressDialog still points to it until the
		// next hide or show.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// 所在页面已关闭
			}
			// Cleared even when dismiss fails, so later hides do nothing and the old context is
			// released.
			progressDialog = null;
		}
	}

	/** token = md5(包名 + 时间戳) */
	public static String getToken(Context context, String timeStamp) {
		// Depends only on the package name and the timestamp, so the same timestamp always yields
		// the same 32-character token.
		return new MD5().getMD5ofStr(context.getPackageName() + timeStamp);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 隐藏软键盘 */
	public static void hintKbTwo(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves open a keyboard the user opened explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 确认后拨打电话 */
	public static void showPhoneDiaolog(final Context context, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("拨打电话");
		builder.setMessage(phone);
		builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** text的[start,end)用style显示，其余照常 */
	public static void setIdentify(Context context, String text, TextView textView, int start, int end, int style) {
		SpannableString span = new SpannableString(text);
		// start and end must satisfy 0 <= start <= end <= text length, or setSpan throws. For
		// "Total 12" with start 6 and end 8, only "12" takes the style.
		span.setSpan(new TextAppearanceSpan(context, style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span, TextView.BufferType.SPANNABLE);
	}

	public static String getVersionName(Context context) {
		try {
			// Any failure yields an empty name rather than an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 下载新版本：交给浏览器打开下载地址 */
	public static void downLoadApp(Context context, String url) {
		// If no app can open the address, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** 发短信，正文为text */
	public static void sendMessage(Context context, String phone, String text) {
		// The smsto scheme targets messaging apps, and sms_body pre-fills the text, which the user
		// still sends.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}

	/** 定位参数：需要地址（城市、街道） */
	public static void initLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// Replaces the client's earlier options; every setting other than address lookup keeps the
		// library default.
		locationClient.setLocOption(option);
	}
}
