// Stand-in for the JPush (Jiguang) Android push SDK cn.jpush.android.api.JPushInterface: a push service; the registry
// serves only JPush's server-side client. The badge is kept in memory so a run can read it.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static int badgeNumber;

	/**
	 * Does nothing; JPush reports each sequence's outcome to the app's message receiver.
	 */
	public static void setAlias(Context context, int sequence, String alias) {
	}

	public static void deleteAlias(Context context, int sequence) {
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
	}

	public static void cleanTags(Context context, int sequence) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setBadgeNumber(Context context, int num) {
		badgeNumber = num;
	}

	public static int getBadgeNumber() {
		return badgeNumber;
	}
}
