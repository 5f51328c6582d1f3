package com.dranefen.kaidianbao.util;

public class PictureUtil {

	/** The reduced copy that is uploaded in place of the picture; see BitmapUtil.cutPic. */
	public static String cutPic(String path) {
		// Gives the original path when no copy could be made.
		return BitmapUtil.cutPic(path);
	}
}
