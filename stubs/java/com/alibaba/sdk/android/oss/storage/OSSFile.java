package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Aliyun OSS SDK's OSSFile (no registry serves it): a small working store. An upload
 * copies the local file, on a background thread, to {@code <louyu.oss.dir>/<objectKey>} (system
 * property, default {@code ${java.io.tmpdir}/louyu-oss}) and reports through the callback.
 */
public class OSSFile {
	private final OSSBucket bucket;
	private final String objectKey;
	private File source;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public static File storeDir() {
		return new File(System.getProperty("louyu.oss.dir",
				new File(System.getProperty("java.io.tmpdir"), "louyu-oss").getPath()));
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(path);
		}
		source = file;
	}

	public void ResumableUploadInBackground(final SaveCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					upload(callback);
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException(objectKey, e));
					return;
				}
				callback.onSuccess(objectKey);
			}
		}.start();
	}

	private void upload(SaveCallback callback) throws IOException {
		if (source == null) {
			throw new IOException("no file set for " + objectKey + " in bucket " + bucket.name);
		}
		File target = new File(storeDir(), objectKey);
		File parent = target.getParentFile();
		// Photos upload in parallel: another upload may make the folder between a check and mkdirs.
		if (!parent.mkdirs() && !parent.isDirectory()) {
			throw new IOException("cannot create " + parent);
		}
		int total = (int) source.length();
		int done = 0;
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				callback.onProgress(objectKey, done, total);
			}
		}
	}
}
