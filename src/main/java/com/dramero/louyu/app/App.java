/*
 * Keeps a static handle to the running Application and sets up the ImageLoader singleton that
 * every adapter's displayImage call relies on. It also collects the activities registered through
 * addActivity.
 */
package com.dramero.louyu.app;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存实例，登记打开过的页面，初始化图片加载器
 */
public class App extends Application {
	private static App instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so getInstance returns null until the Application has been created.
		instance = this;
		// Uses the loader's default settings; per-image caching comes from each adapter's own
		// options.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
