// Stand-in for the Speedata UHF SDK (com.speedata.libuhf) of Speedata R15 handhelds. The SDK's settings file (kept in the app's preferences).
package com.speedata.libuhf.utils;

import android.content.Context;

public class SharedXmlUtil {
	private final Context context;

	private SharedXmlUtil(Context context) {
		this.context = context;
	}

	public static SharedXmlUtil getInstance(Context context) {
		return new SharedXmlUtil(context);
	}

	public void write(String key, int value) {
		context.getSharedPreferences("libuhf", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}
}
