/*
 * Gates logging behind one static switch shared by the whole SDK.
 */
package com.obrovik.usdk.util;

import android.util.Log;

/**
 * SDK log lines; verbose lines are written only after enableLog(true), errors always.
 */
public class LogUtils {
	private static boolean enable = false;

	public static void enableLog(boolean isEnable) {
		enable = isEnable;
	}

	public static void v(String tag, String msg) {
		if (enable) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Info lines use the same switch as verbose lines.
	 */
	public static void i(String tag, String msg) {
		if (enable) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
