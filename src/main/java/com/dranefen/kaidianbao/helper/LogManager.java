package com.dranefen.kaidianbao.helper;

import android.util.Log;

import com.dranefen.kaidianbao.BuildConfig;

/**
 * Null-safe wrapper over android.util.Log, silent in release builds. The one-argument forms log
 * under TAG.
 */
public class LogManager {
	private static final String TAG = "kaidianbao";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so nothing is logged there.
		if (BuildConfig.DEBUG) {
			// Log rejects a null message, so null is logged as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
