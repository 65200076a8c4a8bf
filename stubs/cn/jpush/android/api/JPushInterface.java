// Stand-in for the JPush (Jiguang) Android push SDK cn.jpush.android.api.JPushInterface: a push service; the registry
// serves only JPush's server-side client. Alias, tags and badge are kept in memory so a run can read them.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static final Set<String> tags = new HashSet<String>();
	private static int badgeNumber;

	public static void setAlias(Context context, int sequence, String alias) {
		JPushInterface.alias = alias;
	}

	public static void deleteAlias(Context context, int sequence) {
		alias = null;
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
		JPushInterface.tags.clear();
		JPushInterface.tags.addAll(tags);
	}

	public static void cleanTags(Context context, int sequence) {
		tags.clear();
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setBadgeNumber(Context context, int num) {
		badgeNumber = num;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return new HashSet<String>(tags);
	}

	public static int getBadgeNumber() {
		return badgeNumber;
	}
}
