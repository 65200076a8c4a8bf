/*
 * Reads and writes string and int values in one private preferences file named usdk.
 */
package com.obrovik.usdk.util;

import android.content.Context;

/**
 * Values the SDK keeps between runs (region, band, power limit, last device).
 */
public class SharedPreferencesUtils {
	private static final String NAME = "usdk";

	public static String getString(Context context, String key, String defValue) {
		// Each call fetches the preferences by name; a missing key returns defValue.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply saves in the background, so the new value can be read at once in this process but
		// may not be on disk yet.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
}
