package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's SsoHandler (no registry serves it): there is no Weibo here to ask, so
 * a sign-in is granted at once with a new random token valid for a day, answered through the
 * listener's onComplete.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** The sign-in answered in authorize, so no activity result is Weibo's. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
