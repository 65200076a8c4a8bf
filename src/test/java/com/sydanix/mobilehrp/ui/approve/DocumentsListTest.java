package com.sydanix.mobilehrp.ui.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.approve.wasting.WastingInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class DocumentsListTest extends HrpNatTestBase {

	@Test
	public void todoAndDoneDocuments() {
		DocumentsListActivity a = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
		ListView todo = (ListView) a.findViewById(R.id.lv_documents_list_todo);
		// The rows arrive asynchronously; rows only waits for them, and count then pins the exact
		// number.
		assertTrue(rows(todo, 8));
		assertEquals(8, count(todo));

		// The done list is shown only after its radio button is pressed.
		a.findViewById(R.id.rb_documents_list_done).performClick();
		ListView done = (ListView) a.findViewById(R.id.lv_documents_list_done);
		assertTrue(rows(done, 1));
		assertEquals(1, count(done));

		// 待办的付款单打开付款审批
		clickRow(todo, 1);
		// Tapping a row only records a started intent; the test reads it back to check the target
		// screen and the task id it carries.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WastingInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("T1", open.getStringExtra("taskId"));
	}

	@Test
	public void loadMoreOnTheDoneTabAsksForItsOwnNextPage() {
		DocumentsListActivity a = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
		assertTrue(rows((ListView) a.findViewById(R.id.lv_documents_list_todo), 8));
		// 首屏随后也取已办第 1 页，等它回来
		assertTrue(ServerRule.idleUntilReplied());
		// 待办加载更多两次（第 2、3 页），已办还在第 1 页
		a.onLoadMore();
		// Each load-more must be answered before the next one, so the pages are fetched in order 2
		// and then 3.
		assertTrue(ServerRule.idleUntilReplied());
		a.onLoadMore();
		assertTrue(ServerRule.idleUntilReplied());
		// Switching tabs changes which list onLoadMore pages.
		a.findViewById(R.id.rb_documents_list_done).performClick();
		assertTrue(rows((ListView) a.findViewById(R.id.lv_documents_list_done), 1));
		a.onLoadMore();
		assertTrue(ServerRule.idleUntilReplied());
		assertEquals("2", server.last(AppConfig.NetWork.URI_APPROVE_DONE_DOCUMENTSLIST).param("page"));
	}
}
