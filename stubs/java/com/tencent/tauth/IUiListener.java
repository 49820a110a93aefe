package com.tencent.tauth;

/** Stand-in for the QQ SDK's IUiListener (no registry serves it): how a QQ request is answered. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
