package com.dranefen.kaidianbao.util;

import android.content.Context;

/**
 * droidparts' AppUtils (getVersionName, getDeviceId) plus the version code.
 */
public class AppUtils extends org.droidparts.util.AppUtils {

	/** The installed version code, or 0 when the package info cannot be read. */
	public static int getVersionCode(Context ctx) {
		// Any failure, including an unknown package name, reads as version 0.
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
