package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the QQ SDK's Tencent entry point (no registry serves it): hands the share objects their token. */
public class Tencent {
	private final QQToken token;

	/** The app's QQ identity, handed to the share objects. */
	public static class QQToken {
	}

	private Tencent() {
		token = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Shares answer at once, so no activity result is ever QQ's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
