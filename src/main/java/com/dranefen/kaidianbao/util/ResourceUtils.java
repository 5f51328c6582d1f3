/*
 * Forwards dp-to-pixel conversion to droidparts' ResourceUtils.
 */
package com.dranefen.kaidianbao.util;

import android.content.Context;

public class ResourceUtils {

	public static int dpToPx(Context ctx, int dp) {
		return org.droidparts.util.ResourceUtils.dpToPx(ctx, dp);
	}
}
