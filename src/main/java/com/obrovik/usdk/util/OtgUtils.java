/*
 * Accepts a POGO-pin power request and only writes a verbose log line with the flag.
 */
package com.obrovik.usdk.util;

/**
 * POGO pin power of the back-clip module; this device has no switchable POGO pins, so it is only
 * logged.
 */
public class OtgUtils {
	public static void setPOGOPINEnable(boolean enable) {
		LogUtils.v("OtgUtils", "setPOGOPINEnable() " + enable);
	}
}
