/*
 * Keeps app settings in one private SharedPreferences file behind static, synchronized typed
 * getters and putters, so any code can read and write values by key. init must run before any
 * other call, because every accessor dereferences the static sp field that it sets. resetPrefInfo
 * uses getString and putString to keep the stored IMSI in step with the one TelecomUtil reports.
 * Every put uses commit, so it blocks until the value is written.
 */
package com.sydanix.corelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydanix.corelib.util.TelecomUtil;

/**
 * 应用程序配置信息
 * 
 */
public class AppPreference {

	/**
	 * Null until init runs.
	 */
	private static SharedPreferences sp;
	private static final String PREF_NAME = "mo_pref";

	public static final String PREF_KEY_IMSI = "imsi";
	public static final String PREF_KEY_QYWX_TICKET = "bmax_ticket_user";

	/**
	 * 根据Context初始化SharedPreferences
	 * @param context
	 */
	public static void init(Context context) {
		AppPreference.sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void resetPrefInfo (Context context) {
		// The empty default makes the first run differ from any non-empty current value, so that
		// value gets stored.
		String old = getString(PREF_KEY_IMSI, "");
		String now = TelecomUtil.getImsi(context);
		// Writes only on change, which avoids a disk commit on every call.
		if (!old.equals(now)) {
			putString(PREF_KEY_IMSI, now);
		}
	}

	public static synchronized String getString(final String key, String defaultValue) {
		return sp.getString(key, defaultValue);
	}

	public static synchronized void putString(final String key, String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static synchronized int getInt(final String key, int defaultValue) {
		return sp.getInt(key, defaultValue);
	}

	public static synchronized void putInt(final String key, int value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static synchronized long getLong(final String key, long defaultValue) {
		return sp.getLong(key, defaultValue);
	}

	public static synchronized void putLong(final String key, long value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public static synchronized boolean getBoolean(final String key, boolean defaultValue) {
		return sp.getBoolean(key, defaultValue);
	}

	public static synchronized void putBoolean(final String key, Boolean value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

}
