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

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairApplyTest extends HrpNatTestBase {

	private static Intent addIntent() {
		// as RepairApplyListActivity starts the add screens
		return new Intent().putExtra("type", "add").putExtra("content", "");
	}

	/** A photo the camera left in the upload folder (InitAppActivity creates the folders at start) */
	static void photo() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MobileOffice/RepairUploadPhotos");
		dir.mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", new File(dir, "p1.jpg"));
	}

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
		assertTrue(ServerRule.idleUntil(() -> text(add, R.id.tv_repair_apply_add_gdzc_id).startsWith("WX")));

		// 选择资产
		add.findViewById(R.id.tv_repair_apply_add_gdzc_code).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(RepairApplyAddGdzcChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
		RepairApplyAddGdzcChooseActivity ch = Robolectric.buildActivity(RepairApplyAddGdzcChooseActivity.class, choose.intent).setup().get();
		ListView lv = (ListView) ch.findViewById(R.id.lv_repair_apply_add_gdzc_choose);
		assertTrue(rows(lv, 3));
		clickRow(lv, 1);
		assertTrue(ch.isFinishing());
		shadowOf(add).receiveResult(choose.intent, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		assertEquals("心电监护仪", text(add, R.id.tv_repair_apply_add_gdzc_name));

		((EditText) add.findViewById(R.id.et_repair_apply_add_gdzc_behave)).setText("无法开机");
		((Spinner) add.findViewById(R.id.sp_repair_apply_add_gdzc_person)).setSelection(1);
		ServerRule.idleFor(100);
		add.findViewById(R.id.btn_repair_apply_add_gdzc_commit).performClick();

		assertTrue(ServerRule.idleUntil(() -> !server.store().all("nat_hrp_files").isEmpty()));
		JSONObject r = stored("ZC0001");
		assertNotNull(r);
		assertEquals("0101 内科", r.getString("shiybm"));
		assertEquals("U01", r.getString("fenpei_user_guid"));
		Req up = server.last(AppConfig.NetWork.URI_HRP_UPLOAD_FILES);
		assertEquals(r.getString("repair_guid"), up.param("docId"));
		assertEquals(1, server.store().where("nat_hrp_files", "docId", r.getString("repair_guid")).size());
	}
}
