// Stand-in for the Hyphenate (Easemob) chat SDK client com.hyphenate.chat.EMClient: a chat service, not served by a
// registry. The login is kept in memory; messages and groups live in the local chat and group managers.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
	private static final EMClient instance = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Succeeds at once on the calling thread for any password; the Hyphenate SDK logs in with its
	 * server asynchronously.
	 */
	public void login(String userName, String password, EMCallBack callBack) {
		if (userName == null || userName.length() == 0) {
			callBack.onError(101, "invalid user name");
			return;
		}
		currentUser = userName;
		callBack.onSuccess();
	}

	public int logout(boolean unbindToken) {
		currentUser = null;
		return 0;
	}
}
