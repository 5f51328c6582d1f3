package com.dranefen.kaidianbao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type of the active connection: 0 none, 1 wifi, 2 mobile (or any other connected type).
 */
public class NetworkUtil {
	private static final int NONE = 0;
	private static final int WIFI = 1;
	private static final int MOBILE = 2;

	public static int checkNetworkType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than wifi, such as Ethernet, counts as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}

	/** "NONE", "WIFI", or the mobile network's subtype name such as "LTE". */
	public static String netState(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Falls back to the type name when the subtype name is empty.
		return Strings.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service reads as no network instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
