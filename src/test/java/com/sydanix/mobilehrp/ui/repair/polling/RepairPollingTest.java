/*
 * Exercises the patrol and maintenance screens: a patrol card opened from its list and submitted,
 * and the per-asset flow inside a task, where the asset list opens a detail screen for each asset.
 * task builds the asset list for a task type, and openFirstAsset opens its first asset and waits
 * for the detail, so tests call them in that order. Results are checked in the server store's
 * polling records and cards, or by rebuilding a screen and reading what it shows.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.ServerRule;

public class RepairPollingTest extends HrpNatTestBase {

	@Test
	public void pollingRound() throws Exception {
		RepairPollingListActivity list = Robolectric.buildActivity(RepairPollingListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_polling);
		// Two cards load, and position 1 is card C1, as the started intent confirms.
		assertTrue(rows(lv, 2));
		clickRow(lv, 1);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("C1", next.getStringExtra("cardGuid"));
		RepairPollingDetailActivity d = Robolectric.buildActivity(RepairPollingDetailActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.tv_repair_polling_detail_page1_id) != null
				&& "ZC0001".equals(text(d, R.id.tv_repair_polling_detail_page1_id))));
		d.findViewById(R.id.btn_repair_polling_detail_next).performClick();
		ServerRule.idleFor(100);
		d.findViewById(R.id.btn_repair_polling_detail_commit).performClick();

		assertTrue(ServerRule.idleUntil(d::isFinishing));
		// Result code 1 reports a saved round, and exactly one record holds the card and its items
		// I1 and I2 joined by a comma.
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals(1, server.store().all("nat_polling_records").size());
		JSONObject form = server.store().all("nat_polling_records").get(0);
		assertEquals("C1", form.getString("card_guid"));
		assertEquals("I1,I2", form.getString("baoyang_item"));
		// The card's previous time must become today's date in yyyy-MM-dd form, built with the
		// default locale and time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, server.store().first("nat_polling_cards", "card_guid", "C1").getString("prev_time"));
	}

	/** 巡检任务（医院 11、lysdyyy 的巡检入口）中的一项资产：明细显示该资产，提交后任务的资产列表显示已检，再打开时显示所填结果 */
	@Test
	public void inspectionOfAnAssetInATask() throws Exception {
		RepairPollingAssetsListForLyActivity list = task("0404");
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_polling_assets_list_for_ly);
		assertTrue(rows(lv, 1));
		assertEquals("未检", text(row(lv, 0), R.id.tv_item_repair_polling_assets_list_for_ly_status));
		RepairPollingAssetsDetailForLyActivity d = openFirstAsset(list, lv);
		// The detail's own intent is kept, so the same asset can be rebuilt later and the result
		// matched to the list's request.
		Intent next = d.getIntent();
		d.findViewById(R.id.btn_repair_polling_assets_detail_for_ly_next).performClick();
		// The second radio button on page 2 is chosen as the inspection result.
		d.findViewById(R.id.repair_polling_assets_detail_for_ly_page2_rb2).performClick();
		d.findViewById(R.id.btn_repair_polling_assets_detail_for_ly_commit).performClick();
		assertTrue(ServerRule.idleUntil(d::isFinishing));

		// Delivers the detail's result code to the list by hand, after which the list must show
		// the asset as checked.
		shadowOf(list).receiveResult(next, shadowOf(d).getResultCode(), null);
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 1 && "已检".equals(text(row(lv, 0), R.id.tv_item_repair_polling_assets_list_for_ly_status))));
		// A new detail built from the same intent must come up with the saved choice checked,
		// which proves the answer is read back from the server.
		RepairPollingAssetsDetailForLyActivity again = Robolectric.buildActivity(RepairPollingAssetsDetailForLyActivity.class, next).setup().get();
		assertTrue(ServerRule.idleUntil(() -> again.findViewById(R.id.repair_polling_assets_detail_for_ly_page2_rb2) != null
				&& ((RadioButton) again.findViewById(R.id.repair_polling_assets_detail_for_ly_page2_rb2)).isChecked()));
	}

	/** 保养任务（0403）：手填的保养时间随单提交 */
	@Test
	public void typedMaintenanceTimeIsSubmitted() throws Exception {
		RepairPollingAssetsListForLyActivity list = task("0403");
		RepairPollingAssetsDetailForLyActivity d = openFirstAsset(list, (ListView) list.findViewById(R.id.lv_repair_polling_assets_list_for_ly));
		d.findViewById(R.id.btn_repair_polling_assets_detail_for_ly_next).performClick();
		((EditText) d.findViewById(R.id.et_repair_polling_assets_detail_for_ly_page2_time)).setText("2026-12-05");
		d.findViewById(R.id.btn_repair_polling_assets_detail_for_ly_commit).performClick();
		assertTrue(ServerRule.idleUntil(d::isFinishing));
		// The typed time reaches the record stored under task IN1 unchanged.
		assertEquals("2026-12-05", server.store().first("nat_polling_records", "inspect_guid", "IN1").getString("baoyang_time"));
	}

	/** a task's asset list (inspection 0404, maintenance 0403) */
	private static RepairPollingAssetsListForLyActivity task(String type) {
		// The list needs both the task id IN1 and the type extra, and the type selects inspection
		// or maintenance.
		return Robolectric.buildActivity(RepairPollingAssetsListForLyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepairPollingAssetsListForLyActivity.class)
						.putExtra("inspectGuid", "IN1").putExtra("type", type)).setup().get();
	}

	/** opens the list's first asset and waits for its detail */
	private RepairPollingAssetsDetailForLyActivity openFirstAsset(RepairPollingAssetsListForLyActivity list, ListView lv) {
		assertTrue(rows(lv, 1));
		// Unlike the card list, the task's first asset is clicked at position 0.
		clickRow(lv, 0);
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		RepairPollingAssetsDetailForLyActivity d = Robolectric.buildActivity(RepairPollingAssetsDetailForLyActivity.class, next).setup().get();
		// Waits for page 2's radio button as well as the asset code, since callers use that button
		// right away.
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.repair_polling_assets_detail_for_ly_page2_rb2) != null
				&& "ZC0001".equals(text(d, R.id.tv_repair_polling_assets_detail_for_ly_page1_id))));
		return d;
	}
}
