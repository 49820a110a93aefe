package com.dramero.louyu.photoutil;

/**
 * One photo: its file path.
 */
public class ImageItem {
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
