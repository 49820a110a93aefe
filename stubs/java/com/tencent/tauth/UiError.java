package com.tencent.tauth;

/** Stand-in for the QQ SDK's UiError (no registry serves it): why a QQ request failed. */
public class UiError {
	public String errorMessage;
}
