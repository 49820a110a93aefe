/*
 * Picks the first screen from two flags kept by SPUtil: the guide until "firstin" is "true", then
 * login until "loginTag" is "true", otherwise home.
 */
package com.dramero.louyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramero.louyu.activity.user.LoginActivity;
import com.dramero.louyu.common.SPUtil;

/**
 * 启动页：首次进入看引导，未登录去登录，否则进首页
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> next;
		if (!"true".equals(SPUtil.getDataFromLoacl(this, "firstin"))) {
			next = GuideActivity.class;
		} else if (!"true".equals(SPUtil.getDataFromLoacl(this, "loginTag"))) {
			next = LoginActivity.class;
		} else {
			next = HomeActivity.class;
		}
		startActivity(new Intent(this, next));
		// Finishing takes this routing screen off the back stack, so pressing back on the next
		// screen does not land here.
		finish();
	}
}
