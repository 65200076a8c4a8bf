/*
 * Drives the chat screens against the stub server. One test opens a chat from a contact's page and
 * sends a message. Another opens a chat with a contact saved without an employee id, then checks
 * that the recent-contacts screen opens that contact using the id fetched from the server. The
 * last deletes the EaseUI contact database file and checks that a freshly initialised store still
 * serves the contact's name to the chat title.
 */
package com.sydanix.mobileoffice.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.data.provider.EaseDBHelper;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.contact.ComMsgGroupActivity;
import com.sydanix.mobileoffice.ui.contact.ContactHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ServerRule;

public class ChatTest extends TabsTestBase {

	/** From 李四's contact page: send a message, it shows in the conversation. */
	@Test
	public void openChatAndSendMessage() {
		Intent it = new Intent().putExtra(ContactHomeActivity.EXTRA_EMPLOYEE_ID, "e2");
		ContactHomeActivity home = Robolectric.buildActivity(ContactHomeActivity.class, it).setup().get();
		// The send button appears only once the contact page has loaded, so the test waits for the
		// view to exist.
		assertTrue(ServerRule.idleUntil(() -> home.findViewById(R.id.send_msg_btn) != null));
		home.findViewById(R.id.send_msg_btn).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		// The chat's userId is the employee id e2 with an "im_" prefix.
		assertEquals("im_e2", chat.getStringExtra("userId"));

		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
		// A 100 ms idle gives the chat screen time to fill its title before it is read.
		ServerRule.idleFor(100);
		assertEquals("李四", text(message, R.id.tv_ease_chat_title));
		((EditText) message.findViewById(R.id.et_ease_chat_input)).setText("下午三点开会");
		message.findViewById(R.id.btn_ease_chat_send).performClick();
		ListView messages = message.findViewById(R.id.lv_ease_chat_messages);
		// The sent message becomes the only list item, its string form is the text, and the input
		// box is emptied afterwards.
		assertEquals(1, count(messages));
		assertEquals("下午三点开会", String.valueOf(messages.getAdapter().getItem(0)));
		assertEquals("", text(message, R.id.et_ease_chat_input));
	}

	/** A chat with 李四 known without his opId fetches it; the recent contact then opens his page. */
	@Test
	public void chatWithContactLackingOpIdKeysRecentContact() {
		EaseUI.getInstance().getUserProfileProvider().saveUser("im_e2", "李四", "", null);
		Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("userId", "im_e2").putExtra("chatType", 1)).setup();
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_CONTACT_IM_INFO) != null));
		ServerRule.idleFor(100);

		ComMsgGroupActivity recent = Robolectric.buildActivity(ComMsgGroupActivity.class).setup().get();
		ListView contacts = recent.findViewById(android.R.id.list);
		assertEquals("李四", text(row(contacts, 0), R.id.name_tv));
		clickRow(contacts, 0);
		// The recent contact opens a contact page with employee id e2, the value the fetch filled
		// in.
		assertEquals("e2", shadowOf(recent).getNextStartedActivity().getStringExtra(ContactHomeActivity.EXTRA_EMPLOYEE_ID));
	}

	/** The chat's contact store has no file when it opens (the bundled copy was not made): it is made anew and keeps 李四 for the chat. */
	@Test
	public void contactStoreWithoutItsFileIsMadeAnew() {
		Context app = RuntimeEnvironment.getApplication();
		// Takes the path from an opened database, then closes the helper so that deleteDatabase
		// can remove the file and return true.
		File file = new File(EaseDBHelper.getInstance(app).getReadableDatabase().getPath());
		EaseDBHelper.getInstance(app).close();
		assertTrue(SQLiteDatabase.deleteDatabase(file));
		// Initialising EaseUI after the delete makes the store anew. The contact is then saved
		// with employee id e2, and init runs once more before the chat screen is built.
		EaseUI.getInstance().init(app, new FetchUserImInfoListener(app));
		EaseUI.getInstance().getUserProfileProvider().saveUser("im_e2", "李四", "", "e2");
		EaseUI.getInstance().init(app, new FetchUserImInfoListener(app));
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("userId", "im_e2").putExtra("chatType", 1)).setup().get();
		ServerRule.idleFor(100);
		assertEquals("李四", text(message, R.id.tv_ease_chat_title));
	}
}
