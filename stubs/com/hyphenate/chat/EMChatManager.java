// Stand-in for the Hyphenate (Easemob) chat SDK chat manager com.hyphenate.chat.EMChatManager: conversations are kept
// in memory; a sent message is stored in its conversation and delivered locally to the message listeners.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

	/**
	 * Empty in this stub, so nothing is read from storage; the Hyphenate SDK loads the stored
	 * conversations into memory here.
	 */
	public synchronized void loadAllConversations() {
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation(id, type);
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/**
	 * deleteMessages is ignored here, and the conversation is only dropped from memory.
	 */
	public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
		return conversations.remove(id) != null;
	}

	public synchronized void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Keeps the message in its conversation and tells the listeners it was delivered. */
	public void sendMessage(EMMessage message) {
		List<EMMessageListener> copy;
		synchronized (this) {
			getConversation(message.getTo(), typeOf(message), true).add(message);
			copy = new ArrayList<EMMessageListener>(listeners);
		}
		for (EMMessageListener listener : copy) {
			listener.onMessageDelivered(Collections.singletonList(message));
		}
	}

	private static EMConversation.EMConversationType typeOf(EMMessage message) {
		switch (message.getChatType()) {
			case GroupChat:
				return EMConversation.EMConversationType.GroupChat;
			case ChatRoom:
				return EMConversation.EMConversationType.ChatRoom;
			default:
				return EMConversation.EMConversationType.Chat;
		}
	}
}
