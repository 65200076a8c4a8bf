/*
 * Drives the asset inventory screens. The offline test seeds the local SQLite tables that an
 * offline plan download fills, walks ZcpdActivity's storage and department pop-ups, and feeds a
 * scan result back as an activity result. It then checks both the result row and the stored state
 * before exporting to an XML file. The online tests use onlineInternalMedicine to open plan PG1
 * from the plan list and pick department 0101 through the title pop-up. They check the counters,
 * the two alerts for an asset counted elsewhere, and a scan that lands after the department is
 * chosen again, all against records added to the server store.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ServerRule;

public class ZcpdTest extends HrpNatTestBase {

	/** What an offline plan download leaves in the local database */
	private static SQLiteDatabase offlinePlan() {
		// DBHelper opens the same database the activity reads at setup, so these rows are what
		// ZcpdActivity lists; the handle stays open so the test can read pandstate back after the
		// scan.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("insert into ZCPD_SETTING(zcpd_default_show) values ('code')");
		db.execSQL("insert into ZCPD_STORAGE(dw_name, dw_id) values (?, ?)", new Object[]{"设备库", "K01"});
		db.execSQL("insert into ZCPD_DEPTS(isMx, dept_name, dept_guid, dept_id) values (?, ?, ?, ?)", new Object[]{"1", "内科", "D1", "0101"});
		// Seeds two assets of storage K01 and department 0101, both 未盘点, so the scan changes only
		// one of them; their other ids derive from the code, e.g. ZC0001 gives SB-ZC0001 and
		// C-ZC0001.
		for (String[] a : new String[][]{{"ZC0001", "心电监护仪"}, {"ZC0002", "输液泵"}}) {
			db.execSQL("insert into ZCPD_INFO(shiystate_name, shebeibh, zicmc, card_guid, shiystate, zicjz, gouzdate, zicbh, dwbh, shiybm, zicgg,"
					+ " cunfdd, hbdwbh, pandstate, pandway, isunusual, pandman, remark, cunfdd_c, remark_c)"
					+ " values ('在用', ?, ?, ?, '0201', 1000, '2020-05-01', ?, 'K01', '0101', '', '内科病房', 'K01', '未盘点', '', '', '', '', 'false', 'false')",
					new Object[]{"SB-" + a[0], a[1], "C-" + a[0], a[0]});
		}
		return db;
	}

	/**
	 * Reads a private PopupWindow field by reflection and returns its content view, so list rows
	 * inside pop-ups the activity has not shown can be clicked; the name must match a declared
	 * field or getDeclaredField throws NoSuchFieldException.
	 */
	private static View popup(ZcpdActivity a, String field) throws Exception {
		java.lang.reflect.Field f = ZcpdActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((PopupWindow) f.get(a)).getContentView();
	}

	@Test
	public void offlineInventoryAndExport() throws Exception {
		SQLiteDatabase db = offlinePlan();
		// setup() runs create, start and resume, so the seeded storage and department tables are
		// already loaded when the pop-ups are read.
		ZcpdActivity a = Robolectric.buildActivity(ZcpdActivity.class).setup().get();
		// 1、选择仓库
		ListView storages = (ListView) popup(a, "mySubTitle").findViewById(R.id.lv_zcpd_sub_title);
		assertTrue(rows(storages, 1));
		clickRow(storages, 0);
		// 2、选择科室
		ListView depts = (ListView) popup(a, "myTitle").findViewById(R.id.lv_zcpd_title);
		assertTrue(rows(depts, 1));
		assertEquals("未盘点", text(row(depts, 0), R.id.tv_item_zcpd_dept_state));
		clickRow(depts, 0);

		// 扫描资产
		a.findViewById(R.id.imgbtn_zcpd_scan).performClick();
		// The scan button starts an activity for a result; its intent is taken back so the scan
		// can be answered as if the capture screen returned.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		// Result code 1 with the scanned code in the "result" extra is delivered as that answer.
		shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("result", "ZC0001"));
		ListView result = (ListView) a.findViewById(R.id.lv_zcpd_result);
		assertTrue(rows(result, 1));
		assertEquals("ZC0001", text(row(result, 0), R.id.tv_item_zcpd_code));
		assertEquals("扫描", text(row(result, 0), R.id.tv_item_zcpd_way));
		// Reading the table confirms the scan was stored and not only shown; moveToFirst relies on
		// the seeded ZC0001 row being there.
		try (Cursor c = db.rawQuery("select pandstate from ZCPD_INFO where zicbh='ZC0001'", null)) {
			c.moveToFirst();
			assertEquals("已盘点", c.getString(0));
		}

		// 导出 (to the SD card)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		popup(a, "myMenu").findViewById(R.id.ll_zcpd_menu_export).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog_zcpd_export)).setText("pd1");
		d.findViewById(R.id.btn_dialog_zcpd_export_commit).performClick();
		// The file is found by prefix because only its start is the name typed in the dialog;
		// listFiles returns null when the directory is absent, hence the null check.
		File[] out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MobileOffice/Export")
				.listFiles((dir, name) -> name.startsWith("pd1"));
		assertNotNull(out);
		assertEquals(1, out.length);
		String xml = new String(Files.readAllBytes(out[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<table name=\"ZCPD_INFO\">"));
		assertTrue(xml.contains("已盘点"));
	}

	/** The online inventory of plan PG1, opened from the plan list, with its department 0101 内科 chosen */
	private static Zcpd1Activity onlineInternalMedicine() {
		// Clicks row 1 of the plan list and builds Zcpd1Activity from the intent the list started.
		// It then opens the department pop-up from the header; the application's latest pop-up
		// window is the one just shown, and its first row is clicked.
		ZcpdPlanListActivity plans = Robolectric.buildActivity(ZcpdPlanListActivity.class).setup().get();
		ListView lv = (ListView) plans.findViewById(R.id.lv_zcpd_plan_list);
		assertTrue(rows(lv, 1));
		clickRow(lv, 1);
		Zcpd1Activity a = Robolectric.buildActivity(Zcpd1Activity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.ll_header_title_left).performClick();
		ListView depts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_zcpd_title);
		assertTrue(rows(depts, 1));
		clickRow(depts, 0);
		return a;
	}

	/** Online inventory of plan PG1: the chosen department's counters show its assets and those counted, and scanning is open while some remain */
	@Test
	public void onlineInventoryCountersOfTheDepartment() throws Exception {
		// The store is changed before the activity exists, so the first counter fetch already sees
		// card C1 counted and the added card C9.
		server.store().first("nat_zcpd_plan_details", "card_guid", "C1").put("card_count", "1");
		server.store().add("nat_zcpd_plan_details", new JSONObject().put("plan_guid", "PG1").put("card_guid", "C9").put("dept_id", "0102")
				.put("zicbh", "ZC0009").put("card_count", "0"), null);
		Zcpd1Activity a = onlineInternalMedicine();
		// Counters arrive asynchronously; waiting on the done counter first means the total read
		// next comes from the same answer.
		assertTrue(ServerRule.idleUntil(() -> "1".equals(text(a, R.id.tv_zcpd1_done))));
		assertEquals("3", text(a, R.id.tv_zcpd1_total));
		a.findViewById(R.id.imgbtn_zcpd_scan).performClick();
		// Scanning must still open CaptureActivity for a result while uncounted assets remain.
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Scanning an asset that another department of the plan has counted: first 不属于当前科室, then, going on, 该资产已在其他科室盘点 */
	@Test
	public void onlineScanOfAnAssetCountedInAnotherDepartment() throws Exception {
		// Card C3 is counted in department 0102; scanning its asset from department 0101 must
		// trigger both checks.
		server.store().add("nat_zcpd_plan_details", new JSONObject().put("plan_guid", "PG1").put("card_guid", "C3").put("dept_id", "0102")
				.put("zicbh", "ZC0003").put("card_count", "1"), null);
		Zcpd1Activity a = onlineInternalMedicine();
		// Waiting for both counters means the department's details have loaded before the scan
		// result is delivered.
		assertTrue(ServerRule.idleUntil(() -> "3".equals(text(a, R.id.tv_zcpd1_total)) && "0".equals(text(a, R.id.tv_zcpd1_done))));
		a.findViewById(R.id.imgbtn_zcpd_scan).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("result", "ZC0003"));
		// The confirm dialog appears only after the asset lookup answers, hence the wait.
		assertTrue(ServerRule.idleUntil(() -> alert() != null));
		assertEquals("该资产不属于当前科室或已报废，是否继续？", String.valueOf(((TextView) alert().findViewById(android.R.id.message)).getText()));
		// Confirming goes on to the second check, which must report the other department's count
		// as a toast.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(() -> "该资产已在其他科室盘点".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Scanning right after choosing the department again, before its counters are back, looks the asset up */
	@Test
	public void onlineScanRightAfterChoosingTheDepartmentAgain() throws Exception {
		Zcpd1Activity a = onlineInternalMedicine();
		assertTrue(ServerRule.idleUntil(() -> "3".equals(text(a, R.id.tv_zcpd1_total))));
		a.findViewById(R.id.imgbtn_zcpd_scan).performClick();
		// The scan intent is kept, then the department is chosen again, so the result lands while
		// the new choice's counters are still being fetched.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		a.findViewById(R.id.ll_header_title_left).performClick();
		clickRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_zcpd_title), 0);
		shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("result", "ZC0002"));
		// Passes once a detail request carries zicbh ZC0002, showing the scan was looked up on the
		// server rather than dropped while the counters were pending.
		assertTrue(ServerRule.idleUntil(() -> server.requests(AppConfig.NetWork.URI_GET_ZCPD_PLAN_DETAIL).stream()
				.anyMatch(r -> "ZC0002".equals(r.param("zicbh")))));
	}
}
