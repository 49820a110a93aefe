/*
 * Shrinks images by power-of-two sampling in decode and writes them as JPEG through
 * saveThumbBitmap. Both dealThumbBitmap variants decode first and save only when a bitmap comes
 * back.
 */
package com.dramero.louyu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存
 */
public class ImageDispose {
	/** 把bitmap存为JPEG文件path */
	public static void saveThumbBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		// Creates missing folders so the stream can open; a path with no parent folder skips this.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90 of 100. A write failure is only printed, so callers cannot tell
			// whether the file was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 把图片file（给了bitmap则用bitmap）缩到800x480以内，存为path */
	public static void dealThumbBitmap(File file, String path, Bitmap bitmap) {
		if (bitmap == null) {
			// Only this branch scales; a bitmap passed in is saved at its own size.
			bitmap = decode(file.getPath(), 800f, 480f);
		}
		if (bitmap != null) {
			saveThumbBitmap(path, bitmap);
		}
	}

	/** 把图片srcPath缩到maxWidth x maxHeight以内，存一份到缓存目录并返回其路径；读不出图片时返回srcPath */
	public static String dealThumbBitmap(Context context, String srcPath, float maxWidth, float maxHeight) {
		Bitmap bitmap = decode(srcPath, maxWidth, maxHeight);
		if (bitmap == null) {
			return srcPath;
		}
		try {
			// createTempFile picks a fresh name in the cache folder on each call, so repeated
			// calls never overwrite one another.
			File out = File.createTempFile("thumb", ".jpg", context.getCacheDir());
			saveThumbBitmap(out.getPath(), bitmap);
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		}
	}

	/** 按2的幂缩小读图，长边不超过两界中的大者，短边不超过小者 */
	private static Bitmap decode(String path, float max1, float max2) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read into outWidth and outHeight; no
		// pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		// The scale is the larger of two ratios: the long side over the larger bound, and the
		// short side over the smaller bound. Either orientation of the picture fits. A 3264x2448
		// photo with bounds 800 and 480 gives max(4.08, 5.1) = 5.1, the loop doubles sample 1, 2,
		// 4 to 8, and the decoded bitmap is 408x306.
		float scale = Math.max(Math.max(options.outWidth, options.outHeight) / Math.max(max1, max2),
				Math.min(options.outWidth, options.outHeight) / Math.min(max1, max2));
		int sample = 1;
		while (scale > sample) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Fresh options clear inJustDecodeBounds, so this decode returns pixels. An unreadable
		// file returns null here, which both callers check.
		return BitmapFactory.decodeFile(path, options);
	}
}
