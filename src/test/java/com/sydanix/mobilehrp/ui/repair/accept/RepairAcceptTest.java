/*
 * Covers accepting and transferring the seeded pending repair R101 from the accept list, and
 * linking an asset to it after acceptance, either by scanning or by manual choice. Each step works
 * by clicking the list row, building or answering the started screen, and feeding its result back
 * to the list. The outcome is read from the server store through repair(), which looks the row up
 * again on every call, so it sees the updates made by requests.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.ServerRule;

public class RepairAcceptTest extends HrpNatTestBase {

	/**
	 * The lookup runs on every call, so later calls see the updates that the server's request
	 * handling made to the row.
	 */
	private JSONObject repair(String guid) {
		return server.store().first("nat_repairs", "repair_guid", guid);
	}

	/**
	 * Fails the test unless the accept list reports its expected row, then returns the list for
	 * picking a row.
	 */
	private ListView pendingList(RepairAcceptListActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_repair_accept);
		assertTrue(rows(lv, 1));
		return lv;
	}

	@Test
	public void acceptRepair() {
		RepairAcceptListActivity a = Robolectric.buildActivity(RepairAcceptListActivity.class).setup().get();
		View row = row(pendingList(a), 1);
		assertEquals("WX0101【申请】", text(row, R.id.tv_item_repair_accept_list_id));
		row.findViewById(R.id.tv_item_repair_accept_list_accept).performClick();
		// Accepting moves the stored repair's stage to "process". The list then reloads with
		// nothing left to accept.
		assertTrue(ServerRule.idleUntil(() -> "process".equals(repair("R101").optString("stage"))));
		// the list reloads: nothing left to accept, the list gives way to the empty view
		assertTrue(ServerRule.idleUntil(() -> a.findViewById(R.id.lv_repair_accept).getVisibility() == View.GONE));
	}

	@Test
	public void transferRepair() throws Exception {
		RepairAcceptListActivity a = Robolectric.buildActivity(RepairAcceptListActivity.class).setup().get();
		row(pendingList(a), 1).findViewById(R.id.tv_item_repair_accept_list_move).performClick();
		// getNextStartedActivityForResult takes the transfer screen's start. Its intent is used to
		// build that screen.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		RepairAcceptTransferActivity t = Robolectric.buildActivity(RepairAcceptTransferActivity.class, next.intent).setup().get();
		// The person spinner is filled from a server reply. Two entries must be present before
		// position 1 is chosen, and that choice is stored as U02.
		assertTrue(ServerRule.idleUntil(() -> t.findViewById(R.id.sp_repair_accept_transfer_person) != null
				&& ((Spinner) t.findViewById(R.id.sp_repair_accept_transfer_person)).getCount() == 2));
		assertEquals("WX0101", text(t, R.id.tv_repair_accept_transfer_id));
		((Spinner) t.findViewById(R.id.sp_repair_accept_transfer_person)).setSelection(1);
		// Lets the spinner's selection be handled before the reason is typed and the form
		// committed.
		ServerRule.idleFor(100);
		((EditText) t.findViewById(R.id.et_repair_accept_transfer_reason)).setText("外出学习");
		t.findViewById(R.id.btn_repair_accept_transfer_commit).performClick();

		assertTrue(ServerRule.idleUntil(t::isFinishing));
		// The result code is checked exactly as the transfer screen sets it on finishing.
		assertEquals(3, shadowOf(t).getResultCode());
		JSONObject r = repair("R101");
		assertEquals("U02", r.getString("fenpei_user_guid"));
		assertEquals("外出学习", r.getString("fenpei_change_reason"));
	}

	@Test
	public void acceptThenLinkScannedAsset() throws Exception {
		// 报修时未选资产的单据（card_guid 1）：受理后扫码关联资产
		repair("R101").put("card_guid", "1");
		RepairAcceptListActivity a = Robolectric.buildActivity(RepairAcceptListActivity.class).setup().get();
		row(pendingList(a), 1).findViewById(R.id.tv_item_repair_accept_list_accept).performClick();
		// After the accept is stored, the list shows a dialog. Its positive button leads on to the
		// asset scan.
		assertTrue(ServerRule.idleUntil(() -> "process".equals(repair("R101").optString("stage")) && alert() != null));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.idleFor(100);
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		// The scan's result is delivered with code 1, with the scanned asset code under "result".
		shadowOf(a).receiveResult(scan.intent, 1, new Intent().putExtra("result", "ZC0001"));
		// 扫到的资产：确认后关联
		assertTrue(ServerRule.idleUntil(() -> alert() != null
				&& text(alert().getWindow().getDecorView(), android.R.id.message).contains("资产名称：心电监护仪")));
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming opens the process screen for R101 and stores the asset's card and code on the
		// repair.
		assertEquals("R101", started(RepairProcessActivity.class).getStringExtra("repairGuid"));
		JSONObject r = repair("R101");
		assertEquals("C1", r.getString("card_guid"));
		assertEquals("ZC0001", r.getString("zicbh"));
	}

	@Test
	public void acceptScannedDocumentThenLinkAsset() throws Exception {
		// 扫资产编号查到一张待受理单据（未关联资产）：直接打开受理页，受理后手动关联资产
		repair("R101").put("card_guid", "1");
		RepairAcceptListActivity a = Robolectric.buildActivity(RepairAcceptListActivity.class).setup().get();
		pendingList(a);
		a.findViewById(R.id.tv_repair_accept_list_scan).performClick();
		// Scanning ZC0002 finds the pending repair R101. The list then opens the accept screen for
		// it once the lookup's reply arrives.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("result", "ZC0002"));
		assertTrue(ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		RepairAcceptActivity accept = Robolectric.buildActivity(RepairAcceptActivity.class, open.intent).setup().get();
		// The accept screen's repairer spinner must hold two entries before "pass" is pressed.
		assertTrue(ServerRule.idleUntil(() -> accept.findViewById(R.id.sp_repair_accept_page2_repair_person) != null
				&& ((Spinner) accept.findViewById(R.id.sp_repair_accept_page2_repair_person)).getCount() == 2));
		accept.findViewById(R.id.btn_repair_accept_pass).performClick();
		assertTrue(ServerRule.idleUntil(accept::isFinishing));
		// The accept screen's result is handed back to the list, which then asks how to link an
		// asset. The negative button takes the manual path instead of scanning.
		shadowOf(a).receiveResult(open.intent, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServerRule.idleFor(100);
		// The manual picker's result carries the asset code and name under "zicbh" and "zicmc".
		// R101 ends up with "ZC0004".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("zicbh", "ZC0004").putExtra("zicmc", "血压计"));

		assertEquals("R101", started(RepairProcessActivity.class).getStringExtra("repairGuid"));
		assertEquals("ZC0004", repair("R101").getString("zicbh"));
	}
}
