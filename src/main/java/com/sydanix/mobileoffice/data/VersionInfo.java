/*
 * Describes the latest app release reported by the server. Static helpers also keep that release's
 * version code in app preferences. hasNewVersion reports true only after saveLastVersion has
 * stored a code higher than the installed package's version code.
 */
package com.sydanix.mobileoffice.data;

import android.content.Context;

import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.util.Util;

/**
 * 应用版本信息（fetchLastAppInfo 接口返回）
 */
public class VersionInfo {
	/**
	 * Preference key shared by saveLastVersion and hasNewVersion; renaming it makes the stored
	 * value unreachable.
	 */
	private static final String PREF_KEY_LAST_VERSION = "app_last_version_code";

	private int versionCode;
	private String versionName;
	private String info;
	private String appUrl;
	/** 1 为强制更新 */
	private int necessary;
	/** 1 为更新后需重新登录 */
	private int relogin;

	/** 保存服务器上的最新版本号 */
	public static void saveLastVersion(int versionCode) {
		AppPreference.putInt(PREF_KEY_LAST_VERSION, versionCode);
	}

	/** 服务器上的最新版本号是否高于已安装的版本 */
	public static boolean hasNewVersion(Context context) {
		// Example: stored 12 and installed 11 gives true. With nothing stored, the default 0 is
		// not greater than any positive installed code, so the result is false.
		return AppPreference.getInt(PREF_KEY_LAST_VERSION, 0) > Util.getPackVersionCode(context, context.getPackageName());
	}

	public static void setVersionInfo(VersionInfo versionInfo) {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public int getNecessary() {
		return necessary;
	}

	public void setNecessary(int necessary) {
		this.necessary = necessary;
	}

	public int getRelogin() {
		return relogin;
	}

	public void setRelogin(int relogin) {
		this.relogin = relogin;
	}
}
