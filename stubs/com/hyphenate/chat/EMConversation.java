// Stand-in for the Hyphenate (Easemob) chat SDK conversation com.hyphenate.chat.EMConversation: the messages of one
// chat, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String conversationId;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String conversationId, EMConversationType type) {
		this.conversationId = conversationId;
		this.type = type;
	}

	public String conversationId() {
		return conversationId;
	}

	public EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return type != EMConversationType.Chat;
	}

	public List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getAllMsgCount() {
		return messages.size();
	}

	/**
	 * Empty in this stub; in the Hyphenate SDK it marks the conversation's messages read and
	 * clears its unread count.
	 */
	public void markAllMessagesAsRead() {
	}

	void add(EMMessage message) {
		messages.add(message);
	}
}
