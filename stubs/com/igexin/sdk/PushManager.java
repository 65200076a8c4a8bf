// Stand-in for the Getui push SDK com.igexin.sdk.PushManager: a push service, not served by a registry. Alias, tags and
// badge are kept in memory.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private String alias;
	private Tag[] tags = new Tag[0];
	private int badgeNum;

	public static PushManager getInstance() {
		return instance;
	}

	public boolean bindAlias(Context context, String alias, String sn) {
		this.alias = alias;
		return true;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSeft, String sn) {
		if (alias != null && alias.equals(this.alias)) {
			this.alias = null;
		}
		return true;
	}

	public int setTag(Context context, Tag[] tags, String sn) {
		this.tags = tags;
		return 0;
	}

	public boolean queryTag(Context context, String sn) {
		return true;
	}

	public boolean setBadgeNum(Context context, int badgeNum) {
		this.badgeNum = badgeNum;
		return true;
	}

	public String getAlias() {
		return alias;
	}

	public Tag[] getTags() {
		return tags;
	}

	public int getBadgeNum() {
		return badgeNum;
	}
}
