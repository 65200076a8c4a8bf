// Stand-in for the Hyphenate (Easemob) chat SDK group com.hyphenate.chat.EMGroup: owner, name and members kept in
// memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	String groupName;
	final String owner;
	final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	/** The members other than the owner. */
	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	/** The owner and the members. */
	public int getMemberCount() {
		return members.size() + 1;
	}
}
