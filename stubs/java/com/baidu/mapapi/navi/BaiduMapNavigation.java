package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's navigation (no registry serves it): the real one hands the route
 * to the map app. Here the last request is kept in {@link #lastOption} and nothing is started.
 */
public class BaiduMapNavigation {
	public static NaviParaOption lastOption;

	public static void setSupportWebNavi(boolean support) {
	}

	public static void openBaiduMapNavi(NaviParaOption option, Context context) {
		lastOption = option;
	}

	public static void finish(Context context) {
	}
}
