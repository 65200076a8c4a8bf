/*
 * Opens a done payment document directly with the intent the list would send, then goes to its
 * process screen from the header button. It checks the first step's vertically written name and
 * the first approval record.
 */
package com.sydanix.mobilehrp.ui.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.approve.wasting.WastingInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class DocumentsProcessTest extends HrpNatTestBase {

	@Test
	public void processOfADoneDocument() {
		// 已办的付款单（列表打开它时发出的 intent），右上角按钮查看流程
		Intent open = new Intent().putExtra("taskId", "T4").putExtra("flag", "1");
		// The flag extra "1" marks the document as opened from the done tab.
		WastingInfoActivity doc = Robolectric.buildActivity(WastingInfoActivity.class, open).setup().get();
		// the loading screen has a header too: wait for the detail layout
		assertTrue(ServerRule.idleUntil(() -> doc.findViewById(R.id.vp_wasting_info_main) != null));
		// The right header button is looked up inside base_header so that a button with the same
		// id elsewhere in the layout is not clicked instead.
		doc.findViewById(R.id.base_header).findViewById(R.id.header_right_ib).performClick();
		Intent next = shadowOf(doc).getNextStartedActivity();
		assertEquals(DocumentsProcessActivity.class.getName(), next.getComponent().getClassName());

		DocumentsProcessActivity a = Robolectric.buildActivity(DocumentsProcessActivity.class, next).setup().get();
		// The first child of the process layout is the first step; the name sits in that step's
		// last child.
		ViewGroup step = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_documents_process_process)).getChildAt(0);
		// 竖排的名字每字一行
		assertEquals("王建国", String.valueOf(((TextView) step.getChildAt(step.getChildCount() - 1)).getText()).replace("\n", ""));
		ListView records = (ListView) a.findViewById(R.id.lv_documents_process_record);
		// Record rows are read from position 0 here, unlike the document list, whose first
		// document is at position 1.
		assertEquals("财务审核", text(row(records, 0), R.id.tv_item_documents_process_record_node));
		assertEquals("通过", text(row(records, 0), R.id.tv_item_documents_process_record_status));
	}
}
