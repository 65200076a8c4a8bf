/*
 * Reports whether the device looks rooted. A build tagged with test-keys, or any of a fixed list
 * of su binary or superuser app paths existing on disk, is enough, and the first match returns
 * true.
 */
package com.sydanix.mobileoffice.util;

import android.os.Build;

import java.io.File;

/**
 * 检测设备是否已 root
 */
public class CheckRoot {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
			"/vendor/bin/su", "/su/bin/su", "/system/app/Superuser.apk"};

	public static boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
