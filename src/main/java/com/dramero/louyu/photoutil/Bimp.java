package com.dramero.louyu.photoutil;

import java.util.ArrayList;

/**
 * The photos picked for the post being composed, shared by the compose screen, its grid and the
 * album. max counts the picks the compose screen has caught up with on resume.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
