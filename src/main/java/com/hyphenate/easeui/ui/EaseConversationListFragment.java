/*
 * Keeps the list of non-empty conversations and reports taps and long presses to the listeners the
 * host sets. refresh can be called from any thread because it rebuilds the list inside
 * runOnUiThread; it runs when the view is created and on each resume. The inner adapter reads the
 * shared conversationList directly. For each row it resolves a display name from the group manager
 * or the profile provider and shows the text of the last message.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表：按最后一条消息时间倒序，显示对方昵称（或群名）和最后一条消息
 */
public class EaseConversationListFragment extends Fragment {

	public interface EaseConversationListItemClickListener {
		void onListItemClicked(EMConversation conversation);
	}

	public interface EaseConversationListItemLongClickListener {
		void onListItemLongClicked(EMConversation conversation);
	}

	/**
	 * Shared by the adapter and both click handlers, and changed only inside refresh on the UI
	 * thread, so a clicked position always indexes the conversation shown in that row.
	 */
	private final List<EMConversation> conversationList = new ArrayList<>();
	private ConversationAdapter adapter;
	private EaseConversationListItemClickListener itemClickListener;
	private EaseConversationListItemLongClickListener itemLongClickListener;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = view.findViewById(R.id.lv_ease_conversation_list);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onListItemClicked(conversationList.get(position));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemLongClickListener != null) {
					itemLongClickListener.onListItemLongClicked(conversationList.get(position));
				}
				// Returns true even when no listener is set, so the long press is always consumed.
				return true;
			}
		});
		refresh();
	}

	public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setConversationListItemLongClickListener(EaseConversationListItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * 重新读取会话（可在任意线程调用）
	 */
	public void refresh() {
		// Before onViewCreated the adapter is null, and after detach the activity is null; in
		// either case the call does nothing, and the next onResume refreshes again.
		if (getActivity() == null || adapter == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				conversationList.clear();
				for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
					// Only conversations with at least one message are listed, because both the
					// comparator and getView read getLastMessage.
					if (conversation.getAllMsgCount() > 0) {
						conversationList.add(conversation);
					}
				}
				Collections.sort(conversationList, new Comparator<EMConversation>() {
					@Override
					public int compare(EMConversation a, EMConversation b) {
						// The arguments are swapped for newest first: with a at time 100 and b at
						// time 200, Long.compare(200, 100) is 1, so b sorts before a.
						return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
					}
				});
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; both text views are overwritten below, so no
			// stale text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ease_row_conversation, parent, false);
			}
			EMConversation conversation = getItem(position);
			// The conversation ID is the fallback name when no group or nickname is found.
			String name = conversation.conversationId();
			if (conversation.isGroup()) {
				if (EMClient.getInstance().groupManager().getGroup(name) != null) {
					name = EMClient.getInstance().groupManager().getGroup(name).getGroupName();
				}
			} else if (EaseUI.getInstance().getUserProfileProvider() != null) {
				EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(name);
				// Unlike the chat page's title, an empty nickname is used here as well; only a
				// null nickname falls back to the ID.
				if (user != null && user.getNickname() != null) {
					name = user.getNickname();
				}
			}
			// A last message without a text body shows an empty preview.
			EMMessage last = conversation.getLastMessage();
			((TextView) convertView.findViewById(R.id.tv_ease_conversation_name)).setText(name);
			((TextView) convertView.findViewById(R.id.tv_ease_conversation_message)).setText(
					last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
			return convertView;
		}
	}
}
