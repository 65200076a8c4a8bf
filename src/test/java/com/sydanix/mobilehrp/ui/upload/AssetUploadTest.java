/*
 * Checks the asset photo upload from start to finish. A JPEG saved under the app's external files
 * directory is sent by AssetUploadActivity's header button, and the server store must then hold a
 * record whose asset code and name are split from the file name. The list screen is built next:
 * its asset row must start AssetUploadedActivity with the code in the intent, and that screen's
 * grid must fill with the one photo fetched from the server.
 */
package com.sydanix.mobilehrp.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.ServerRule;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetUploadTest extends HrpNatTestBase {

	@Test
	public void uploadAssetPhotosAndSeeThem() throws Exception {
		// a photo taken for asset ZC0001 (named 资产编号#资产名称#序号 as the capture names it), waiting for upload
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/MobileOffice/AssetUploadPhotos");
		// An 8×8 RGB image is enough to make a real JPEG file, because only the file's name
		// carries the asset fields.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", new File(dir, "ZC0001#心电监护仪#1.jpg"));

		AssetUploadActivity up = Robolectric.buildActivity(AssetUploadActivity.class).setup().get();
		up.findViewById(R.id.tv_header_right).performClick();
		// idleUntil keeps running looper and server work until the condition holds and returns
		// false if it gives up, so the upload has completed before the store is read.
		assertTrue(ServerRule.idleUntil(() -> !server.store().all("nat_asset_photos").isEmpty()));
		JSONObject p = server.store().all("nat_asset_photos").get(0);
		assertEquals("ZC0001", p.getString("zicbh"));
		assertEquals("心电监护仪", p.getString("zicmc"));

		// the list marks the asset as having photos; its row opens the uploaded photos
		AssetUploadListActivity list = Robolectric.buildActivity(AssetUploadListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_asset_upload_list);
		assertTrue(rows(lv, 1));
		clickRow(lv, 1);
		// The row's click only records the started intent, so the next screen is built by hand
		// from that same intent to keep its zicbh extra.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("ZC0001", next.getStringExtra("zicbh"));
		AssetUploadedActivity seen = Robolectric.buildActivity(AssetUploadedActivity.class, next).setup().get();
		GridView gv = (GridView) seen.findViewById(R.id.gv_asset_uploaded);
		// The grid has no adapter until its fetch answers, so the adapter is null-checked before
		// it is counted.
		assertTrue(ServerRule.idleUntil(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 1));
	}
}
