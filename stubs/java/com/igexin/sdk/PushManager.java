package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (no registry serves it). There is no push service
 * here: initialize hands the app's receiver the client-id broadcast the service would send (int
 * extra "action" 10002, String extra "clientid", an id made once and kept in this device's
 * preferences); turning push on or off does nothing.
 */
public class PushManager {
	public static final String RECEIVER = "com.dramero.louyu.receiver.LouyuPushReceiver";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public void turnOnPush(Context context) {
	}

	public void turnOffPush(Context context) {
	}
}
