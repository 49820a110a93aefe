package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Stand-in for the QQ SDK's QzoneShare (no registry serves it): same keys as QQShare; a share to
 * Qzone is taken as done, kept in lastParams and answered through the listener's onComplete.
 */
public class QzoneShare extends QQShare {

	public QzoneShare(Context context, Tencent.QQToken token) {
		super(context, token);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastParams = params;
		listener.onComplete(params);
	}
}
