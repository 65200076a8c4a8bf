/*
 * Sends debug and error lines to the Android log, always under one fixed tag.
 */
package android.device;

import android.util.Log;

/**
 * Log lines of the device managers, under one tag.
 */
class LogUtil {
	private static final String TAG = "DeviceManagerEx";

	static void d(String msg) {
		Log.d(TAG, msg);
	}

	static void e(String msg) {
		Log.e(TAG, msg);
	}
}
