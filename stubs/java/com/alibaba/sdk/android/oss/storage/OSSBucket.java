package com.alibaba.sdk.android.oss.storage;

/** Stand-in for the Aliyun OSS SDK's OSSBucket (no registry serves it): a named bucket. */
public class OSSBucket {
	public final String name;

	public OSSBucket(String name) {
		this.name = name;
	}
}
