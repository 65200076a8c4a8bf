/*
 * Walks the group flow screen by screen: contact tab, joined groups, group chat, group detail,
 * then member chooser. Each activity is built from the intent the previous one started. The group
 * is created through EMClient only after the contact book request and a short idle. The chooser's
 * result is handed back to the detail screen by hand, after which the member grid must grow by
 * one.
 */
package com.sydanix.mobileoffice.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupOptions;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.contact.GroupMembersChooseActivity;
import com.sydanix.mobileoffice.ui.contact.MyJoinedGroupActivity;
import com.sydanix.mobileoffice.ui.main.ContactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class GroupTest extends TabsTestBase {

	/** My groups → 项目组 → group info shows 李四; the owner adds 体验用户 and the grid shows both. */
	@Test
	public void seeGroupMembersAndAddOne() throws Exception {
		FragmentActivity tab = host(new ContactFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_CONTACT_BOOK) != null));
		// Gives the contact book reply time to be applied before the group is created.
		ServerRule.idleFor(300);
		// The group is created with one member, im_e2.
		EMClient.getInstance().groupManager().createGroup("项目组", "", new String[] { "im_e2" }, "", new EMGroupOptions());

		tab.findViewById(R.id.com_msg_group).performClick();
		MyJoinedGroupActivity groups = Robolectric.buildActivity(MyJoinedGroupActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView groupList = groups.findViewById(R.id.lv_my_joined_group);
		assertEquals("项目组", String.valueOf(groupList.getAdapter().getItem(0)));
		clickRow(groupList, 0);
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		assertEquals("项目组", text(chat, R.id.tv_ease_chat_title));
		chat.findViewById(R.id.btn_ease_chat_detail).performClick();

		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ServerRule.idleFor(300);
		GridView grid = detail.findViewById(R.id.gv_group_detail_members);
		assertEquals("张三", text(detail, R.id.tv_group_detail_owner));
		// The count "1人" matches one member. The grid's two cells are that member and, at index 1,
		// the cell that opens the chooser below.
		assertEquals("1人", text(detail, R.id.tv_group_detail_count));
		assertEquals(2, count(grid));
		assertEquals("李四", text(row(grid, 0), R.id.name_tv));

		clickRow(grid, 1);
		Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
		GroupMembersChooseActivity choose = Robolectric.buildActivity(GroupMembersChooseActivity.class, add).setup().get();
		ListView contacts = choose.findViewById(android.R.id.list);
		// Finds the row tagged im_e9; if several match the last one wins, and pos stays -1 if none
		// does.
		int pos = -1;
		for (int i = 0; i < count(contacts); i++) {
			if ("im_e9".equals(row(contacts, i).getTag())) {
				pos = i;
			}
		}
		clickRow(contacts, pos);
		choose.findViewById(R.id.btn_group_members_choose_confirm).performClick();
		// Confirming finishes the chooser only after its work returns, so the test waits for
		// isFinishing.
		assertTrue(ServerRule.idleUntil(choose::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

		// Robolectric does not route the chooser's result back by itself, so the detail screen
		// receives RESULT_OK with no data by hand.
		shadowOf(detail).receiveResult(add, Activity.RESULT_OK, null);
		// Either the old grid reference or a fresh lookup may show the third cell, in case the
		// detail screen replaced its grid view.
		assertTrue(ServerRule.idleUntil(() -> count(grid) == 3 || count((GridView) detail.findViewById(R.id.gv_group_detail_members)) == 3));
		assertEquals("2人", text(detail, R.id.tv_group_detail_count));
	}
}
