/*
 * Forwards the conversation REFRESH broadcast to the ConversationFragment given at construction by
 * calling its refresh method.
 */
package com.sydanix.mobileoffice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.ui.main.ConversationFragment;

public class RefreshConversationReceiver extends BroadcastReceiver {

	private static final Log logger = LogFactory.getLog(RefreshConversationReceiver.class);

	private ConversationFragment mConversationFragment;

	/**
	 * The fragment is held for the receiver's lifetime and must be non-null, because onReceive
	 * calls it without a check.
	 */
	public RefreshConversationReceiver(ConversationFragment conversationFragment) {
		this.mConversationFragment = conversationFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any action other than Broadcast.Data.Conversation.REFRESH is ignored and the fragment is
		// not touched.
		if (Broadcast.Data.Conversation.REFRESH.equals(action)) {
			mConversationFragment.refresh();
		}

	}

}
