// Stand-in for the Hyphenate (Easemob) chat SDK message com.hyphenate.chat.EMMessage: a chat service, not served by a
// registry.
package com.hyphenate.chat;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private EMMessageBody body;
	private long msgTime = System.currentTimeMillis();

	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = new EMMessage();
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = to;
		message.body = new EMTextMessageBody(content);
		return message;
	}

	public String getFrom() {
		return from;
	}

	public String getUserName() {
		return chatType == ChatType.Chat ? from : to;
	}

	public String getTo() {
		return to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public long getMsgTime() {
		return msgTime;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}
}
