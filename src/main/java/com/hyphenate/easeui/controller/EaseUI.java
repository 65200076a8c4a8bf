/*
 * Process-wide singleton that holds the contact profile provider and the notifier, and forwards
 * received chat messages to one app listener. getUserProfileProvider and getNotifier return null
 * until init has run. init also registers an EMClient message listener that forwards only
 * onMessageReceived; command, read, delivery, recall and change events are ignored.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.data.provider.ContactProvider;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;

/**
 * 聊天界面的全局入口：联系人资料提供者、新消息通知和收到单聊消息时的回调。init 在应用启动时调用一次。
 */
public class EaseUI {

	/**
	 * 联系人资料（昵称、头像、操作员 ID）的读写
	 */
	public interface EaseUserProfileProvider {
		EaseUser getUser(String username);

		void saveUser(String im, String userName, String iconUrl, String opId);
	}

	/**
	 * 收到消息时的回调
	 */
	public interface UserMessageReceivedListener {
		void onReceived(List<EMMessage> messages);
	}

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static EaseUI instance;

	private EaseUserProfileProvider userProvider;
	private EaseNotifier notifier;
	private UserMessageReceivedListener userMessageReceivedListener;

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	public synchronized void init(Context context, UserMessageReceivedListener listener) {
		userProvider = new ContactProvider(context);
		notifier = new EaseNotifier(context);
		userMessageReceivedListener = listener;
		// The anonymous listener reads userMessageReceivedListener when each callback fires, not
		// when it is registered, so a later init that assigns a new listener changes where
		// messages go.
		EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				// The null check lets init accept a null listener; received messages are then
				// dropped.
				if (userMessageReceivedListener != null) {
					userMessageReceivedListener.onReceived(messages);
				}
			}

			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}

			@Override
			public void onMessageRead(List<EMMessage> messages) {
			}

			@Override
			public void onMessageDelivered(List<EMMessage> messages) {
			}

			@Override
			public void onMessageRecalled(List<EMMessage> messages) {
			}

			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		});
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
