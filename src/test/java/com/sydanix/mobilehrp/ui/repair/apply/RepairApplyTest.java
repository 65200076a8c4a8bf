/*
 * Tests the repair application screens against the test server: applying for a fixed asset chosen
 * from a list with a photo, for a scanned asset, and for a non-fixed item. It also covers the
 * refusal when no repairer is chosen, the prompt before reporting an asset again, and the
 * code-block route for another interface type. The last two tests open a repair's detail from the
 * application list. Each form is built from an intent shaped like the one the list sends. New
 * repairs are found with stored(), which skips the seeded R101.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import server.Req;
import server.ServerRule;

/**
 * Native graphics mode makes Android decode real image bytes, which the JPEG written by photo()
 * needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairApplyTest extends HrpNatTestBase {

	/**
	 * Returns the "type" "add" and empty "content" extras that the add forms are started with.
	 */
	private static Intent addIntent() {
		// as RepairApplyListActivity starts the add screens
		return new Intent().putExtra("type", "add").putExtra("content", "");
	}

	/** A photo the camera left in the upload folder (InitAppActivity creates the folders at start) */
	static void photo() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
		dir.mkdirs();
		// An 8×8 RGB image is written as a real JPEG through ImageIO, so the upload path reads a
		// file that can be decoded.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", new File(dir, "p1.jpg"));
	}

	/**
	 * Returns the first apply-stage repair with the given asset code that is not the seeded R101,
	 * or null. For an empty code, optString gives "" when zicbh is missing, so a repair with no
	 * asset code matches too.
	 */
	private JSONObject stored(String zicbh) {
		for (JSONObject r : server.store().all("nat_repairs")) {
			if (zicbh.equals(r.optString("zicbh")) && "apply".equals(r.optString("stage")) && !"R101".equals(r.optString("repair_guid"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void applyFixedAssetByChoosingWithPhoto() throws Exception {
		photo();
		RepairApplyAddGdzcActivity add = Robolectric.buildActivity(RepairApplyAddGdzcActivity.class, addIntent()).setup().get();
		// The form's repair number is filled from a server reply and starts with "WX". The test
		// waits for it before the form is used.
		assertTrue(ServerRule.idleUntil(() -> text(add, R.id.tv_repair_apply_add_gdzc_id).startsWith("WX")));

		// 选择资产
		add.findViewById(R.id.tv_repair_apply_add_gdzc_code).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(RepairApplyAddGdzcChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
		RepairApplyAddGdzcChooseActivity ch = Robolectric.buildActivity(RepairApplyAddGdzcChooseActivity.class, choose.intent).setup().get();
		ListView lv = (ListView) ch.findViewById(R.id.lv_repair_apply_add_gdzc_choose);
		assertTrue(rows(lv, 4));
		// Row 4 of the choose list is the asset that shows as "血压计".
		clickRow(lv, 4);
		assertTrue(ch.isFinishing());
		shadowOf(add).receiveResult(choose.intent, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		assertEquals("血压计", text(add, R.id.tv_repair_apply_add_gdzc_name));

		((EditText) add.findViewById(R.id.et_repair_apply_add_gdzc_behave)).setText("无法开机");
		((Spinner) add.findViewById(R.id.sp_repair_apply_add_gdzc_person)).setSelection(1);
		// Lets the repairer selection be handled before the commit.
		ServerRule.idleFor(100);
		add.findViewById(R.id.btn_repair_apply_add_gdzc_commit).performClick();

		// The photo upload runs after the repair is saved, so waiting for a stored file row covers
		// both.
		assertTrue(ServerRule.idleUntil(() -> !server.store().all("nat_hrp_files").isEmpty()));
		JSONObject r = stored("ZC0004");
		assertNotNull(r);
		assertEquals("0101 内科", r.getString("shiybm"));
		assertEquals("U01", r.getString("fenpei_user_guid"));
		Req up = server.last(AppConfig.NetWork.URI_HRP_UPLOAD_FILES);
		assertEquals(r.getString("repair_guid"), up.param("docId"));
		// Exactly one file row is linked to the new repair, matching the single photo in the
		// upload folder.
		assertEquals(1, server.store().where("nat_hrp_files", "docId", r.getString("repair_guid")).size());
	}

	@Test
	public void applyFixedAssetByScanning() throws Exception {
		// RepairApplyListActivity passes the scanned code on as "result"
		RepairApplyAddScanZcActivity a = Robolectric.buildActivity(RepairApplyAddScanZcActivity.class,
				new Intent().putExtra("result", "ZC0004")).setup().get();
		// The scanned code is looked up on the server, and the asset's name and department appear
		// once the reply arrives.
		assertTrue(ServerRule.idleUntil(() -> "血压计".equals(text(a, R.id.tv_repair_apply_add_scan_zc_name))));
		assertEquals("0101 内科", text(a, R.id.tv_repair_apply_add_scan_zc_dept));
		((EditText) a.findViewById(R.id.et_repair_apply_add_scan_zc_behave)).setText("读数不准");
		a.findViewById(R.id.btn_repair_apply_add_scan_zc_commit).performClick();

		assertTrue(ServerRule.idleUntil(() -> stored("ZC0004") != null));
		JSONObject r = stored("ZC0004");
		// the asset's own repairer is taken over from the card
		assertEquals("U02", r.getString("fenpei_user_guid"));
		assertEquals("C4", r.getString("card_guid"));
	}

	@Test
	public void applyNonFixedAsset() throws Exception {
		RepairApplyAddNonGdzcActivity a = Robolectric.buildActivity(RepairApplyAddNonGdzcActivity.class, addIntent()).setup().get();
		assertTrue(ServerRule.idleUntil(() -> text(a, R.id.tv_repair_apply_add_non_gdzc_id).startsWith("WX")));
		((EditText) a.findViewById(R.id.et_repair_apply_add_non_gdzc_name)).setText("病房门锁");
		((EditText) a.findViewById(R.id.et_repair_apply_add_non_gdzc_behave)).setText("锁芯损坏");

		// 报修科室
		a.findViewById(R.id.tv_repair_apply_add_non_gdzc_dept).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
		RepairApplyAddGdzcChooseDeptActivity ch = Robolectric.buildActivity(RepairApplyAddGdzcChooseDeptActivity.class, choose.intent).setup().get();
		ListView lv = (ListView) ch.findViewById(R.id.lv_repair_apply_add_gdzc_choose_dept);
		assertTrue(rows(lv, 2));
		// Row 2 of the department list is "0102 外科", which becomes the repair's department text.
		clickRow(lv, 2);
		shadowOf(a).receiveResult(choose.intent, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		assertEquals("0102 外科", text(a, R.id.tv_repair_apply_add_non_gdzc_dept));

		((Spinner) a.findViewById(R.id.sp_repair_apply_add_non_gdzc_person)).setSelection(2);
		ServerRule.idleFor(100);
		a.findViewById(R.id.btn_repair_apply_add_non_gdzc_commit).performClick();

		// A non-fixed repair has no asset code, so stored("") finds it.
		assertTrue(ServerRule.idleUntil(() -> stored("") != null));
		JSONObject r = stored("");
		assertEquals("病房门锁", r.getString("zicmc"));
		assertEquals("U02", r.getString("fenpei_user_guid"));
		// non-fixed: still to be linked to an asset when accepted
		assertEquals("1", r.getString("card_guid"));
	}

	@Test
	public void commitWithoutRepairerIsRefused() throws Exception {
		RepairApplyAddNonGdzcActivity a = Robolectric.buildActivity(RepairApplyAddNonGdzcActivity.class, addIntent()).setup().get();
		assertTrue(ServerRule.idleUntil(() -> text(a, R.id.tv_repair_apply_add_non_gdzc_id).startsWith("WX")));
		((EditText) a.findViewById(R.id.et_repair_apply_add_non_gdzc_name)).setText("病房门锁");
		((EditText) a.findViewById(R.id.et_repair_apply_add_non_gdzc_behave)).setText("锁芯损坏");
		a.findViewById(R.id.btn_repair_apply_add_non_gdzc_commit).performClick();
		// Gives any request time to arrive before checking that no commit was sent and that the
		// toast asked for a repairer.
		ServerRule.idleFor(300);
		assertEquals("请先选择维修人员", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.last(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT));
	}

	@Test
	public void assetUnderRepairAsksBeforeReportingAgain() throws Exception {
		// ZC0002 has repair WX0101 waiting to be accepted
		RepairApplyAddScanZcActivity a = Robolectric.buildActivity(RepairApplyAddScanZcActivity.class,
				new Intent().putExtra("result", "ZC0002")).setup().get();
		assertTrue(ServerRule.idleUntil(() -> "输液泵".equals(text(a, R.id.tv_repair_apply_add_scan_zc_name))));
		((EditText) a.findViewById(R.id.et_repair_apply_add_scan_zc_behave)).setText("报警不止");
		a.findViewById(R.id.btn_repair_apply_add_scan_zc_commit).performClick();
		// The dialog is found by its exact message, so other dialogs that are showing are ignored.
		assertTrue(ServerRule.idleUntil(() -> asking() != null));
		asking().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ServerRule.idleUntil(() -> stored("ZC0002") != null));
		// The confirmed second report is sent with isAdd "2".
		assertEquals("2", server.last(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT).param("isAdd"));
	}

	/** The shown dialog that asks before reporting again (found by its message), or null */
	private static androidx.appcompat.app.AlertDialog asking() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			android.view.View m = d.findViewById(android.R.id.message);
			if (d.isShowing() && m instanceof android.widget.TextView
					&& "该资产正在维修中，确定再次报修吗？".equals(String.valueOf(((android.widget.TextView) m).getText()))) {
				return (androidx.appcompat.app.AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void otherInterfaceTypeGoesThroughCodeBlocks() throws Exception {
		// Interface type 3 sends the save through the code-block URI with the block name
		// "repair_save" and never calls the direct commit URI.
		com.sydanix.mobilehrp.bean.login.LoginMessage.setOrgInterfaceType(3);
		RepairApplyAddScanZcActivity a = Robolectric.buildActivity(RepairApplyAddScanZcActivity.class,
				new Intent().putExtra("result", "ZC0004")).setup().get();
		assertTrue(ServerRule.idleUntil(() -> "血压计".equals(text(a, R.id.tv_repair_apply_add_scan_zc_name))));
		((EditText) a.findViewById(R.id.et_repair_apply_add_scan_zc_behave)).setText("读数不准");
		a.findViewById(R.id.btn_repair_apply_add_scan_zc_commit).performClick();
		assertTrue(ServerRule.idleUntil(() -> stored("ZC0004") != null));
		assertEquals("repair_save", server.last(AppConfig.NetWork.URI_CODE_BLOCK).param("codeBlockName"));
		assertEquals(null, server.last(AppConfig.NetWork.URI_REPAIR_APPLY_ADD_ZC_COMMIT));
	}

	/** The list's 详情 opens the repair's detail; its 受理 tab shows how the repair was taken (the page's views were filled up to a missing view) */
	@Test
	public void detailFromTheListShowsTheAcceptPage() throws Exception {
		com.sydanix.mobilehrp.ui.repair.RepairDetailActivity d = detailOfWX0102();
		// The accept page's views exist only once the detail has loaded, so the test waits for
		// them before switching tabs.
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.tv_repair_detail_accept_status) != null));
		d.findViewById(R.id.rb_repair_detail_accept).performClick();
		assertTrue(ServerRule.idleUntil(() -> "接受处理".equals(text(d, R.id.tv_repair_detail_accept_status))));
		// The status view must lie inside the window, not just hold the right text.
		assertInWindow(d.findViewById(R.id.tv_repair_detail_accept_status));
	}

	/** The detail's 图片 tab on a fresh install: the preview folder under the storage root is one that nothing makes */
	@Test
	public void detailShowsTheRepairsPhotos() throws Exception {
		// The preview folder and its files are removed first, so the detail has to cope without
		// them. One photo row is stored for R102, so the grid must end with exactly one item.
		File dir = new File(com.sydanix.mobilehrp.util.FileUtil.getFilesRootUri() + "/MobileOffice/RepairUploadedPhotos");
		com.sydanix.mobilehrp.util.FileUtil.clearFolderAndFile(dir);
		dir.delete();
		server.store().add("nat_repair_photos", new JSONObject().put("repair_guid", "R102").put("file_content", "ffd8ffe0"), null);
		com.sydanix.mobilehrp.ui.repair.RepairDetailActivity d = detailOfWX0102();
		assertTrue(ServerRule.idleUntil(() -> d.findViewById(R.id.gv_repair_detail_photos) != null
				&& count((android.widget.GridView) d.findViewById(R.id.gv_repair_detail_photos)) == 1));
	}

	/** the list's 详情 of WX0102 */
	private com.sydanix.mobilehrp.ui.repair.RepairDetailActivity detailOfWX0102() {
		// The row is found by its "WX0102" number through position(), so the order of the list
		// rows does not matter. The detail is built from the intent that the detail click started.
		RepairApplyListActivity list = Robolectric.buildActivity(RepairApplyListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_repair_apply_list);
		assertTrue(rows(lv, 2));
		row(lv, position(lv, R.id.tv_item_repair_apply_list_id, "WX0102")).findViewById(R.id.ll_item_repair_apply_list_detail).performClick();
		com.sydanix.mobilehrp.ui.repair.RepairDetailActivity d = Robolectric.buildActivity(com.sydanix.mobilehrp.ui.repair.RepairDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		return d;
	}
}
