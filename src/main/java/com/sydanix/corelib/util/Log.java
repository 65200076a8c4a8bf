/*
 * Thin wrapper that writes debug and error lines under one fixed tag.
 */
package com.sydanix.corelib.util;

/**
 * 日志：按类名为标签写入android日志
 */
public class Log {
	private final String mTag;

	Log(String tag) {
		mTag = tag;
	}

	public void debug(Object msg) {
		// String.valueOf turns a null msg into "null" instead of throwing.
		android.util.Log.d(mTag, String.valueOf(msg));
	}

	public void error(Object msg) {
		android.util.Log.e(mTag, String.valueOf(msg));
	}
}
