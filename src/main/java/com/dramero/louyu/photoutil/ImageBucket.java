/*
 * Photo album entry: its name, its image items and their count.
 */
package com.dramero.louyu.photoutil;

import java.util.List;

/**
 * 相册实体
 * 
 *
 */
public class ImageBucket {
	public int count = 0;                        //包含某一类型图片的相册一共有多少张图片
	public String bucketName;
	public List<ImageItem> imageList;

}
