package com.sydanix.mobileoffice.ui.office.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.sydanix.corelib.widget.ecogallery.EcoGalleryAdapterView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

import server.ServerRule;

public class FieldClockTest extends TabsTestBase {

	/** Far from every attendance place, with no places found nearby: the outfield clock sends the location and shows it. */
	@Test
	public void fieldClockWithLocation() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		AMapLocationClient.setLocation(new AMapLocation(31.230, 121.473).setAddress("上海市", "上海市", "黄浦区", "人民大道", "200号", "", "人民广场"));
		FragmentActivity a = host(new TodayClockFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD) != null));

		EcoGalleryAdapterView<?> gallery = a.findViewById(R.id.wgallery);
		Method click = EcoGalleryAdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class);
		click.setAccessible(true);
		click.invoke(gallery, gallery.getChildAt(0), 1);
		assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "确认".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_WORKOUT_CLOCK_RECORD) != null
				&& text(a, R.id.tv_attendance_work_up_address).length() > 0));
		assertEquals("上海市上海市黄浦区人民大道200号人民广场", text(a, R.id.tv_attendance_work_up_address));
		JSONObject stored = server.store().where("workoutClocks", "employeeId", "e1").get(0);
		assertEquals(31.230, stored.getDouble("lat"), 1e-6);
		assertEquals(121.473, stored.getDouble("lon"), 1e-6);
	}
}
