/*
 * Checks asset lookup by storage: the storage list loads two storages, and tapping the second
 * passes its id and card count to the asset list. The asset list then asks the server for that
 * storage and shows its single card.
 */
package com.sydanix.mobilehrp.ui.assetsCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AssetsCheckTest extends HrpNatTestBase {

	@Test
	public void queryAssetsByStorage() {
		AssetsCheckStorageListActivity s = Robolectric.buildActivity(AssetsCheckStorageListActivity.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.lv_assets_check_storage_list);
		// rows waits until the storage list is filled; tapping earlier would find no row.
		assertTrue(rows(lv, 2));
		// 总务库: 1 张卡片
		clickRow(lv, 2);
		Intent next = shadowOf(s).getNextStartedActivity();
		// The storage id and count travel as string extras, so the test compares strings ("1", not
		// 1).
		assertEquals("K02", next.getStringExtra("storageId"));
		assertEquals("1", next.getStringExtra("amount"));
		AssetsCheckListActivity a = Robolectric.buildActivity(AssetsCheckListActivity.class, next).setup().get();
		ListView al = (ListView) a.findViewById(R.id.lv_assets_check_list);
		assertTrue(rows(al, 1));
		assertEquals(1, count(al));
		assertEquals("办公电脑", text(row(al, 1), R.id.tv_item_assets_check_list_name));
		// The storage id must also reach the request, not only the screen, so the list really is
		// filtered by the server.
		assertEquals("K02", server.last(com.sydanix.mobilehrp.AppConfig.NetWork.URI_GET_ASSETS_CHECK_LIST).param("storage"));
	}
}
