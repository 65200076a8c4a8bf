/*
 * Shows one conversation as a plain list of message texts and sends typed text into it.
 * onViewCreated reads the arguments, opens or creates the EMClient conversation and marks it read,
 * resolves the title, wires the list, the detail button and the send button, and then fills the
 * list. The list is rebuilt from the conversation on every send, receive and recall; the listener
 * that triggers those rebuilds is registered in onResume and removed in onStop. The optional
 * helper is told about detail clicks and can add attributes to each outgoing message before it is
 * sent.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页：参数 chatType（1 单聊，2 群聊，3 聊天室）和 userId（对方 IM 名或群 ID）。显示会话消息，输入框发送文字消息；
 * 群聊时标题栏右侧进入群详情。
 */
public class EaseChatFragment extends Fragment {

	public interface EaseChatFragmentHelper {
		void onSetMessageAttributes(EMMessage message);

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		void onAvatarLongClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();
	}

	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private EaseChatFragmentHelper chatFragmentHelper;
	private TextView titleView;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of the adapter; refresh clears and refills it in place, so the adapter keeps
	 * the same reference.
	 */
	private final List<String> rows = new ArrayList<>();
	/**
	 * A title set through setTitle before the view exists is kept here. onViewCreated then uses it
	 * as is instead of deriving one, because titleView is still null at that point.
	 */
	private String title;

	public void setChatFragmentListener(EaseChatFragmentHelper helper) {
		this.chatFragmentHelper = helper;
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the page falls back to a single chat with a null peer ID.
		chatType = args == null ? 1 : args.getInt("chatType", 1);
		toChatUsername = args == null ? null : args.getString("userId");
		// Any chatType other than 1 or 2, such as 0 or 4, maps to a chat room conversation.
		EMConversation.EMConversationType type = chatType == 1 ? EMConversation.EMConversationType.Chat
				: (chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom);
		// The true flag creates the conversation locally when none exists, so the following calls
		// always have an object to work on.
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
		conversation.markAllMessagesAsRead();

		titleView = view.findViewById(R.id.tv_ease_chat_title);
		// Title order: a value from setTitle, else for a single chat the contact's non-empty
		// nickname, else for a group or room its group name, else the raw ID. For example, peer
		// "u1" with nickname "N" shows "N", and with an empty nickname shows "u1".
		if (title == null) {
			title = toChatUsername;
			if (chatType == 1 && EaseUI.getInstance().getUserProfileProvider() != null) {
				EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(toChatUsername);
				if (user != null && !TextUtils.isEmpty(user.getNickname())) {
					title = user.getNickname();
				}
			} else if (chatType != 1 && EMClient.getInstance().groupManager().getGroup(toChatUsername) != null) {
				title = EMClient.getInstance().groupManager().getGroup(toChatUsername).getGroupName();
			}
		}
		titleView.setText(title);

		View detailView = view.findViewById(R.id.btn_ease_chat_detail);
		// Single chats hide the button, but the click listener is attached either way.
		detailView.setVisibility(chatType == 1 ? View.GONE : View.VISIBLE);
		detailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatFragmentHelper != null) {
					chatFragmentHelper.onEnterToChatDetails();
				}
			}
		});

		ListView listView = view.findViewById(R.id.lv_ease_chat_messages);
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);

		final EditText input = view.findViewById(R.id.et_ease_chat_input);
		Button sendBtn = view.findViewById(R.id.btn_ease_chat_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString();
				// Whitespace-only input is ignored, while other input is sent untrimmed, so "  hi
				// " goes out with its spaces.
				if (TextUtils.isEmpty(content.trim())) {
					return;
				}
				sendTextMessage(content);
				// The box is cleared only after sending has been started.
				input.setText("");
			}
		});
		refresh();
	}

	private void sendTextMessage(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// Values other than 2 and 3 keep the type that createTxtSendMessage gave the message.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		if (chatFragmentHelper != null) {
			// Runs before sendMessage, so any attributes the helper sets travel with the message.
			chatFragmentHelper.onSetMessageAttributes(message);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		// Rebuilds at once, so the outgoing text appears without waiting for a listener callback.
		refresh();
	}

	/**
	 * Kept in a field so that the same instance can be removed in onStop. Its callbacks go through
	 * refreshOnUi before the adapter is touched.
	 */
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			refreshOnUi();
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
			refreshOnUi();
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	private void refreshOnUi() {
		// A detached fragment has no activity; the update is then dropped, and the next send or
		// view creation rebuilds the list.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	private void refresh() {
		rows.clear();
		// Messages without a text body still get a row, shown as an empty string, so rows keep the
		// conversation's message order.
		for (EMMessage message : conversation.getAllMessages()) {
			String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
			rows.add(text);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onStop. Messages that arrive while the fragment is stopped do
		// not update the list, and onResume itself does not rebuild it.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}
}
