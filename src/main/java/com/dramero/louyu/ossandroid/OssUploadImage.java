/*
 * Creates one OSSService on the first construction and shares it, along with the bucket name,
 * through static fields; later constructions reuse it.
 */
package com.dramero.louyu.ossandroid;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;

/**
 * 图片上传（OSS）：构造时准备好 ossService，调用方再用 bucketName 取 bucket 和要上传的文件。
 */
public class OssUploadImage {
	public static OSSService ossService;
	public static String bucketName = "louyu-image";

	public OssUploadImage(Context context) {
		if (ossService == null) {
			ossService = new OSSService();
		}
	}
}
