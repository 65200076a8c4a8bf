/*
 * Exercises the outfield clock of TodayClockFragment, reached by tapping gallery position 1.
 * fieldClockFarAway grants camera and storage permissions, sets a fix with no nearby places, taps
 * the card and confirms the no-places dialog, optionally after clearing the map client's location;
 * two tests then read what reached the workoutClocks table or which dialog appeared instead. The
 * photo test supplies one nearby place, picks it from the popup list, writes a small JPEG where
 * the camera intent points and hands the result to the fragment, then checks the stored place and
 * file id.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.sydanix.corelib.widget.ecogallery.EcoGalleryAdapterView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import server.ServerRule;

public class FieldClockTest extends TabsTestBase {

	/** Far from every attendance place, with no places found nearby: the outfield clock sends the location and shows it. */
	@Test
	public void fieldClockWithLocation() throws Exception {
		FragmentActivity a = fieldClockFarAway(false);

		// Both the workout-record fetch and a non-empty address label are awaited, since the
		// request can be sent before the label is filled.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_WORKOUT_CLOCK_RECORD) != null
				&& text(a, R.id.tv_attendance_work_up_address).length() > 0));
		// Expected text is the seven address parts of the fix joined end to end.
		assertEquals("上海市上海市黄浦区人民大道200号人民广场", text(a, R.id.tv_attendance_work_up_address));
		JSONObject stored = server.store().where("workoutClocks", "employeeId", "e1").get(0);
		// Stored coordinates must match the fix's latitude and longitude to within 1e-6.
		assertEquals(31.230, stored.getDouble("lat"), 1e-6);
		assertEquals(121.473, stored.getDouble("lon"), 1e-6);
	}

	/** The reading taken on the outfield tap fails and clears the position: confirming tells of the missing location and sends nothing. */
	@Test
	public void fieldClockAfterLostLocation() throws Exception {
		fieldClockFarAway(true);

		// A fixed wait rather than a condition: nothing should reach the server, so there is no
		// reply to wait on.
		ServerRule.idleFor(200);
		// The message is read from the dialog window's standard android.R.id.message view.
		assertEquals("暂无定位信息", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		assertTrue(server.store().where("workoutClocks", "employeeId", "e1").isEmpty());
	}

	/** In Shanghai, far from every attendance place: the outfield card tapped (with lose, after the position is lost) and its no-places dialog confirmed */
	private FragmentActivity fieldClockFarAway(boolean lose) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		AMapLocationClient.setLocation(new AMapLocation(31.230, 121.473).setAddress("上海市", "上海市", "黄浦区", "人民大道", "200号", "", "人民广场"));
		FragmentActivity a = host(new TodayClockFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD) != null));
		// Clearing the location after the today fetch but before the tap means the reading taken
		// on the tap finds no position.
		if (lose) {
			AMapLocationClient.setLocation(null);
		}
		EcoGalleryAdapterView<?> gallery = a.findViewById(R.id.wgallery);
		Method click = EcoGalleryAdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class);
		click.setAccessible(true);
		// The first child view is passed with position 1; the position is what selects the
		// outfield card.
		click.invoke(gallery, gallery.getChildAt(0), 1);
		// The wait ends only on an AlertDialog whose positive button reads 确认, so the button
		// pressed next belongs to that dialog.
		assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "确认".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText())));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return a;
	}

	/** With a place nearby: the photo taken there is uploaded, and the outfield clock carries the stored photo's id. */
	@Test
	public void fieldClockWithPhoto() throws Exception {
		// Unlike fieldClockFarAway, both location permissions are granted here along with camera
		// and storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.addExternalDir("sdcard");
		AMapLocationClient.setLocation(new AMapLocation(31.230, 121.473).setAddress("上海市", "上海市", "黄浦区", "人民大道", "200号", "", "人民广场"));
		// One place about 0.001 degrees of latitude from the fix is the only result PoiSearch
		// returns, so the popup list holds exactly one row.
		PoiItem place = new PoiItem("p1", new LatLonPoint(31.231, 121.473), "上海博物馆", "人民大道201号");
		place.setProvinceName("上海市");
		place.setCityName("上海市");
		place.setAdName("黄浦区");
		PoiSearch.setPlaces(Collections.singletonList(place));
		try {
			TodayClockFragment clock = new TodayClockFragment();
			FragmentActivity a = host(clock);
			assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD) != null));
			EcoGalleryAdapterView<?> gallery = a.findViewById(R.id.wgallery);
			Method click = EcoGalleryAdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class);
			click.setAccessible(true);
			click.invoke(gallery, gallery.getChildAt(0), 1);

			// 附近地点：选一个，再按提示拍照（相机把照片写到给它的地址；MainTabActivity 把结果转给打卡页）
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			assertTrue(ServerRule.idleUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing()));
			// The place list lives in the popup window's content view, not in the activity's
			// layout.
			ListView places = app.getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_poi_results);
			assertEquals(1, count(places));
			clickRow(places, 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(ServerRule.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The file is written where the fragment will look for it: the last segment of the
			// EXTRA_OUTPUT Uri under MobileOffice/Photos in the app's external files folder, with
			// parent folders created first so the write has somewhere to go.
			File photo = new File(a.getExternalFilesDir(null), "MobileOffice/Photos/" + output.getLastPathSegment());
			photo.getParentFile().mkdirs();
			// An 8 by 8 RGB image is enough to give the upload a valid JPEG.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
			// Request code 4000 with null data goes straight to the fragment; the photo is found
			// through its output path, not through the result intent.
			clock.onActivityResult(4000, Activity.RESULT_OK, null);

			assertTrue(ServerRule.idleUntil(() -> !server.store().where("workoutClocks", "employeeId", "e1").isEmpty()));
			JSONObject stored = server.store().where("workoutClocks", "employeeId", "e1").get(0);
			// Expected place is the item's province, city, district, snippet and title joined with
			// no separator.
			assertEquals("上海市上海市黄浦区人民大道201号上海博物馆", stored.getString("place"));
			// fileId must equal the opId of the nat_hrp_files row stored with mode clock, tying
			// the clock to the uploaded photo.
			assertEquals(server.store().where("nat_hrp_files", "mode", "clock").get(0).getString("opId"), stored.getString("fileId"));
		} finally {
			// Reset in finally so later tests see no nearby places even when this one fails.
			PoiSearch.setPlaces(new ArrayList<PoiItem>());
		}
	}
}
