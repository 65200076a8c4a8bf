/*
 * Static helpers for device and package queries, a password strength rule, and notification badge
 * counts. Package lookups turn a missing package into a fallback value, such as empty text, false
 * or 0, instead of an exception.
 */
package com.sydanix.mobileoffice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 通用工具
 */
public class Util {

	/** 小米通知栏同一应用可显示的通知条数 */
	private static final int XIAOMI_NOTIFY_MAX_TIMES = 1;

	/** 设备ID（ANDROID_ID） */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 当前应用版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 指定应用是否已安装 */
	public static boolean checkPackInfo(Context context, String packageName) {
		try {
			// getPackageInfo throws for a missing package, so false comes from the catch, not from
			// the null check.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 指定应用的版本号，未安装返回 0 */
	public static int getPackVersionCode(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 打开指定应用的 Intent，未安装返回 null */
	public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
		// Null when the package is absent or has no launcher activity.
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	/** 手机厂商 */
	public static String getPhoneFirm() {
		return Build.MANUFACTURER;
	}

	/**
	 * 密码强度：长度不少于 8 位，且数字、小写字母、大写字母、其他字符四类中至少含 level 类
	 */
	public static boolean isStrongPwd(String pwd, int level) {
		// Length is checked first, so null or short passwords fail at any level.
		if (pwd == null || pwd.length() < 8) {
			return false;
		}
		int kinds = 0;
		if (pwd.matches(".*[0-9].*")) {
			kinds++;
		}
		if (pwd.matches(".*[a-z].*")) {
			kinds++;
		}
		if (pwd.matches(".*[A-Z].*")) {
			kinds++;
		}
		// Anything other than an ASCII digit or letter counts as the fourth kind, including spaces
		// and non-Latin letters.
		if (pwd.matches(".*[^0-9a-zA-Z].*")) {
			kinds++;
		}
		// Example: "abcDEF12" has digits, lowercase and uppercase letters, so kinds is 3; it
		// passes level 3 but not level 4. A level of 0 or less accepts any password of 8 or more
		// characters.
		return kinds >= level;
	}

	/** 小米手机上已发出的通知条数是否已满 */
	public static boolean isXiaomiNotifyTimesFull(int notifyTimes) {
		// Manufacturer match is case-insensitive, and any other manufacturer always gets false.
		return "Xiaomi".equalsIgnoreCase(getPhoneFirm()) && notifyTimes >= XIAOMI_NOTIFY_MAX_TIMES;
	}

	/** 设置应用角标：数量记在通知上并发出 */
	public static void setAppBadges(Context context, int count, Notification notification,
			NotificationManager notificationManager, Integer notifyId) {
		// A zero or negative count posts nothing and leaves any shown notification as it is.
		if (notification == null || notifyId == null || count <= 0) {
			return;
		}
		notification.number = count;
		// Posting under the same id replaces the earlier notification, now carrying the new
		// number.
		notificationManager.notify(notifyId, notification);
	}
}
