/*
 * Static debug-logging facade over one shared DroidLogger. Each entry point first checks
 * AppConstant.isDebug. The logging calls also need enableDebug to have created the logger, so
 * anything logged before that, or with isDebug off, is silently dropped. The LOG_ category methods
 * all take the same path: they format the message with java.util.Formatter and pass it to
 * taggedLog with a fixed tag such as "network" or "ui".
 */
package com.dranefen.kaidianbao.nslogger;

import android.content.Context;

import com.dranefen.kaidianbao.constant.AppConstant;

import java.util.Formatter;

public class NSLogger {
	private static DroidLogger logger = null;

	/**
	 * Throws only when isDebug is true and value is false; with isDebug off the check is skipped
	 * entirely.
	 */
	public static void assert_(boolean value) {
		if (AppConstant.isDebug && !value)
			throw new AssertionError("assertion failed");
	}

	public static void enableDebug(Context ctx, boolean flushEachMessage,
			String host, int port, boolean useSSL) {
		// Only the first call in debug mode builds and configures the logger; later calls are
		// ignored, so their host, port and flushing settings never take effect.
		if (AppConstant.isDebug && logger == null) {
			logger = new DroidLogger(ctx);
			logger.setMessageFlushing(flushEachMessage);
			logger.setRemoteHost(host, port, useSSL);
		}
	}

	public static void LOG_MARK(String mkey) {
		if (AppConstant.isDebug && logger != null)
			logger.LOG_MARK(mkey);
	}

	public static void LOG_EXCEPTION(Exception exception) {
		if (AppConstant.isDebug && logger != null)
			logger.LOG_EXCEPTION(exception);
	}

	/**
	 * For example LOG_APP(level, "id=%d", 5) sends "id=5" tagged "app"; a format that doesn't
	 * match its arguments throws IllegalFormatException.
	 */
	public static void LOG_APP(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "app", s);
		}
	}

	public static void LOG_DYNAMIC_IMAGES(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "images", s);
		}
	}

	public static void LOG_WEBVIEW(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "webview", s);
		}
	}

	public static void LOG_CACHE(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "cache", s);
		}
	}

	public static void LOG_NETWORK(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "network", s);
		}
	}

	public static void LOG_SERVICE(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "service", s);
		}
	}

	public static void LOG_UI(int level, String frmt, Object... args) {
		if (AppConstant.isDebug && logger != null) {
			Formatter form = new Formatter();
			String s = form.format(frmt, args).toString();
			logger.taggedLog(level, "ui", s);
		}
	}
}
