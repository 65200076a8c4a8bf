package com.obrovik.usdk.util;

/**
 * Power of the barcode scan head; this device has no separate switch for it, so it is only recorded.
 */
public class ScanHeadUtils {
	private static boolean scanHeadEnabled = false;

	public static void enableScanHead(boolean enable) {
		scanHeadEnabled = enable;
		LogUtils.v("ScanHeadUtils", "enableScanHead() " + enable);
	}
}
