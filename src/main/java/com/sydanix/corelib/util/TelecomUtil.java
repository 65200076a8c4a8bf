/*
 * Reads the SIM subscriber ID and the active network type from system services, and checks
 * phone-number text with regular expressions.
 */
package com.sydanix.corelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class TelecomUtil {

	/**
	 * SIM卡的IMSI，取不到时为""
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId needs phone-state permission; without it the SecurityException is
			// turned into an empty string.
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 当前网络类型："WIFI"、"MOBILE"等，网络不通时为""
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getTypeName();
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isValidSimpleCellPhoneNumer(String phone) {
		// matches requires the whole string to fit, e.g. "12345678901" passes here but fails the
		// China check, whose second digit must be 3-9.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 中国大陆手机号：13x-19x号段的11位数字
	 */
	public static boolean isValidChinaCellPhoneNumer(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
