package com.alibaba.sdk.android.oss.model;

/** Stand-in for the Aliyun OSS SDK's OSSException (no registry serves it): a failed upload and its cause. */
public class OSSException extends Exception {
	private final Exception exception;

	public OSSException(String objectKey, Exception cause) {
		super("upload of " + objectKey + " failed: " + cause, cause);
		exception = cause;
	}

	public Exception getException() {
		return exception;
	}
}
