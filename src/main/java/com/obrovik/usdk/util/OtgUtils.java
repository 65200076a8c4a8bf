package com.obrovik.usdk.util;

/**
 * POGO pin power of the back-clip module; this device has no switchable POGO pins, so it is only
 * recorded.
 */
public class OtgUtils {
	private static boolean pogoPinEnabled = false;

	public static void setPOGOPINEnable(boolean enable) {
		pogoPinEnabled = enable;
		LogUtils.v("OtgUtils", "setPOGOPINEnable() " + enable);
	}
}
