// Stand-in for the Getui push SDK com.igexin.sdk.PushManager: a push service, not served by a registry. Every call
// succeeds and is not kept.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Returns true and stores nothing; Getui's SDK reports the binding's outcome later,
	 * asynchronously.
	 */
	public boolean bindAlias(Context context, String alias, String sn) {
		return true;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSeft, String sn) {
		return true;
	}

	public int setTag(Context context, Tag[] tags, String sn) {
		return 0;
	}

	public boolean queryTag(Context context, String sn) {
		return true;
	}

	public boolean setBadgeNum(Context context, int badgeNum) {
		return true;
	}
}
