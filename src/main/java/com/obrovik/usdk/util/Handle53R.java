/*
 * Keeps process-wide static state for the grip handle; callers set support first, then OTG power,
 * then connect.
 */
package com.obrovik.usdk.util;

/**
 * The 53R pistol-grip handle: whether the device uses it, its OTG power and its link. This device
 * has no handle port, so power and link are only recorded.
 */
public class Handle53R {
	private static final String TAG = "Handle53R";
	private static boolean support53R = false;
	private static boolean otgEnabled = false;
	private static boolean connected = false;

	/**
	 * HandleEnableOtg and connect53RHandle read this flag later.
	 */
	public static void isSupport53R(boolean isSupport) {
		support53R = isSupport;
	}

	/**
	 * Switches the handle's OTG power and returns how long (ms) the module needs before it answers.
	 */
	public static int HandleEnableOtg(boolean enable) {
		otgEnabled = enable;
		LogUtils.v(TAG, "HandleEnableOtg() " + enable + "  support53R:" + support53R);
		// Gives 1500 only when the handle is supported and being switched on; disabling, or an
		// unsupported handle, gives 100.
		return support53R && enable ? 1500 : 100;
	}

	public static void connect53RHandle() {
		// Connected only if support and OTG power were both set earlier, so the order of calls
		// matters.
		connected = support53R && otgEnabled;
		LogUtils.v(TAG, "connect53RHandle() " + connected);
	}

	public static void disConnect53RHandle() {
		connected = false;
		LogUtils.v(TAG, "disConnect53RHandle()");
	}
}
