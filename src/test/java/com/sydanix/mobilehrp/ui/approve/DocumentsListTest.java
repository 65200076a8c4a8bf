package com.sydanix.mobilehrp.ui.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.approve.wasting.WastingInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DocumentsListTest extends HrpNatTestBase {

	@Test
	public void todoAndDoneDocuments() {
		DocumentsListActivity a = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
		ListView todo = (ListView) a.findViewById(R.id.lv_documents_list_todo);
		assertTrue(rows(todo, 8));
		assertEquals(8, count(todo));

		a.findViewById(R.id.rb_documents_list_done).performClick();
		ListView done = (ListView) a.findViewById(R.id.lv_documents_list_done);
		assertTrue(rows(done, 1));
		assertEquals(1, count(done));

		// 待办的付款单打开付款审批
		clickRow(todo, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WastingInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("T1", open.getStringExtra("taskId"));
	}
}
