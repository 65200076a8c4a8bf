// Stand-in for the Hyphenate (Easemob) chat SDK group manager com.hyphenate.chat.EMGroupManager: a chat service, not
// served by a registry. Groups are kept in memory; "the server" is this same store.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	public enum EMGroupStyle {
		EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin
	}

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private int nextId = 1;

	/**
	 * Empty in this stub, unlike the Hyphenate SDK, where it loads the groups stored on the device
	 * into memory.
	 */
	public synchronized void loadAllGroups() {
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/**
	 * Returns every group in memory, joined or not; the SDK instead fetches from the server only
	 * the groups the current user has joined.
	 */
	public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
		return getAllGroups();
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new HyphenateException("group not exist: " + groupId);
		}
		return group;
	}

	public synchronized EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
			throws HyphenateException {
		String owner = EMClient.getInstance().getCurrentUser();
		if (owner == null) {
			throw new HyphenateException("not logged in");
		}
		if (allMembers.length + 1 > option.maxUsers) {
			throw new HyphenateException("exceed max users");
		}
		EMGroup group = new EMGroup(String.valueOf(nextId++), groupName, owner);
		for (String member : allMembers) {
			if (!member.equals(owner) && !group.members.contains(member)) {
				group.members.add(member);
			}
		}
		groups.put(group.getGroupId(), group);
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
		EMGroup group = getGroupFromServer(groupId, true);
		for (String member : newMembers) {
			if (member.equals(group.owner) || group.members.contains(member)) {
				throw new HyphenateException(member + " already in group");
			}
		}
		for (String member : newMembers) {
			group.members.add(member);
		}
	}

	public synchronized void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
		getGroupFromServer(groupId, false).groupName = changedGroupName;
	}

	public synchronized void leaveGroup(String groupId) throws HyphenateException {
		getGroupFromServer(groupId, false).members.remove(EMClient.getInstance().getCurrentUser());
		groups.remove(groupId);
	}

	public synchronized void destroyGroup(String groupId) throws HyphenateException {
		getGroupFromServer(groupId, false);
		groups.remove(groupId);
	}
}
