/*
 * Accepts a scan-head power request and only writes a verbose log line with the flag.
 */
package com.obrovik.usdk.util;

/**
 * Power of the barcode scan head; this device has no separate switch for it, so it is only logged.
 */
public class ScanHeadUtils {
	public static void enableScanHead(boolean enable) {
		LogUtils.v("ScanHeadUtils", "enableScanHead() " + enable);
	}
}
