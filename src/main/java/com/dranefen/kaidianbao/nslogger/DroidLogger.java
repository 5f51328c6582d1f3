package com.dranefen.kaidianbao.nslogger;

import android.content.Context;
import android.util.Log;

/**
 * Writes NSLogger messages to logcat under "NSLogger/<tag>", with the level in brackets. Logcat
 * flushes every message and the remote NSLogger viewer is not contacted, so flushing and the
 * remote host are accepted only for the facade's sake.
 */
public class DroidLogger {
	private static final String TAG = "NSLogger";

	public DroidLogger(Context context) {
	}

	public void setMessageFlushing(boolean flushEachMessage) {
	}

	public void setRemoteHost(String host, int port, boolean useSSL) {
	}

	public void LOG_MARK(String mark) {
		Log.i(TAG, "---- " + mark + " ----");
	}

	public void LOG_EXCEPTION(Exception exception) {
		// An exception without a message is logged with the text "null". The stack trace is
		// printed from the third argument.
		Log.e(TAG, String.valueOf(exception.getMessage()), exception);
	}

	public void taggedLog(int level, String tag, String message) {
		// Every level goes to logcat at debug priority. The level number appears only inside the
		// brackets.
		Log.d(TAG + "/" + tag, "[" + level + "] " + message);
	}
}
