/*
 * Checks the office tab of the main screen by hosting OfficeFragment in a bare FragmentActivity,
 * with the stub server answering its requests. officeTab() must be called first in each test: it
 * sets the LoginMessage statics, creates the host and the fragment, and fills the two fields the
 * tests use afterwards. The grid items are maps looked up by their "code" value. The scan test
 * drives the real capture screen with a shadowed back camera and generated NV21 frames, then hands
 * the result to the fragment as the main screen would.
 */
package com.sydanix.mobileoffice.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobilehrp.widget.zxing.camera.CameraManager;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.office.room.MeetingRoomOrderActivity;
import com.sydanix.mobileoffice.util.MyDateUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.ServerRule;

public class OfficeTabTest extends TabsTestBase {

	/**
	 * Both fields are null until officeTab() runs.
	 */
	private FragmentActivity host;
	private OfficeFragment office;

	/** The office tab as the main screen shows it */
	private GridView officeTab() {
		// what the login leaves for the main screen: no HRP account bound
		LoginMessage.setNeedRefresh(false);
		// every HRP right switched off (as after a login without HRP rights)
		for (java.lang.reflect.Field f : LoginMessage.class.getDeclaredFields()) {
			// Every static Boolean field of LoginMessage that is still null is set to FALSE.
			// Fields that already hold a value are left as they are, and any reflection failure
			// fails the test.
			try {
				f.setAccessible(true);
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == Boolean.class && f.get(null) == null) {
					f.set(null, Boolean.FALSE);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		LoginMessage.setIsHrpAuthorized("0");
		LoginMessage.setOrgInterfaceType(2);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		office = new OfficeFragment();
		// commitNow attaches the fragment at once, so getView() on the next line is not null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, office, "office").commitNow();
		return office.getView().findViewById(R.id.grid_view);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(GridView grid, int i) {
		return (Map<String, Object>) grid.getAdapter().getItem(i);
	}

	/**
	 * Linear scan over the adapter that returns the first position whose "code" equals the given
	 * code, or -1 when there is none.
	 */
	private static int find(GridView grid, String code) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (code.equals(item(grid, i).get("code"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void gridShowsAllowedItemsAndOpensThem() {
		GridView grid = officeTab();
		// Five items is the count once the authorization reply has been applied; until then the
		// grid can hold fewer.
		assertTrue(ServerRule.idleUntil(() -> grid.getAdapter().getCount() == 5));
		assertEquals("o1", server.last(AppConfig.NetWork.URI_GET_COMMON_AUTHORIZE_INFO).param("orgId"));
		// 员工分布 officeModel=false 不显示
		assertEquals(-1, find(grid, "1004"));
		assertEquals("会议室预订", text(row(grid, find(grid, "1005")), R.id.name_tv));

		clickRow(grid, find(grid, "1005"));
		assertEquals(MeetingRoomOrderActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Item 1008 opens the general web screen, and the page path goes in the webUrl extra.
		clickRow(grid, find(grid, "1008"));
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("/MOPW/html/hrp/upload/loadinfo.html?type=app", web.getStringExtra("webUrl"));
	}

	@Test
	public void badgesShowServerCounts() throws Exception {
		// One salary slip for last month, for employee e1, is expected to give item 1001 a tip
		// count of 1.
		server.store().add("salarySlips", new JSONObject().put("employeeId", "e1").put("ym", MyDateUtil.getLastMonthStr()), null);
		// Tomorrow is the current time plus 86400000 ms, one day. A meeting order for that date
		// gives item 1005 its tip of 1.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		server.store().add("meetingOrders", new JSONObject().put("roomId", "r1").put("orgId", "o1").put("timeId", "t1")
				.put("orderDate", tomorrow).put("subject", "周例会").put("orderEmployeeId", "e1").put("orderEmployeeName", "张三")
				.put("joinPersons", new JSONArray()), "opId");
		GridView grid = officeTab();
		// The wait also covers the to-do count request and the 1003 tip, because the badges are
		// filled by separate replies after the grid shows.
		assertTrue(ServerRule.idleUntil(() -> grid.getAdapter().getCount() == 5 && server.last(AppConfig.NetWork.URI_FETCH_TODO_AMOUNT) != null
				&& Integer.valueOf(1).equals(item(grid, find(grid, "1003")).get("tips"))));
		assertEquals(1, item(grid, find(grid, "1001")).get("tips"));
		assertEquals(1, item(grid, find(grid, "1005")).get("tips"));
		assertEquals("1", text(row(grid, find(grid, "1003")), R.id.tv_common_apps_tip));
	}

	/** A pull-to-refresh whose HRP menu request fails keeps the bound HRP account's row */
	@Test
	public void failedRefreshKeepsTheHrpBinding() {
		// officeTab runs before the HRP statics are set because it overwrites LoginMessage values
		// itself.
		officeTab();
		LoginMessage.setIsHrpAuthorized("1");
		LoginMessage.setUserId("h1");
		LoginMessage.setUserGuid("g-unknown");
		SQLiteDatabase db = new DBHelper(host).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("hrpId", "h1");
		db.insert("HRP_INFO", null, row);
		// The refresh listener is read from the SwipeRefreshLayout's private mListener field and
		// called directly instead of simulating a swipe.
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(office.getView().findViewById(R.id.swipe_refresh_layout), "mListener");
		pull.onRefresh();
		assertTrue(ServerRule.idleUntil(() -> server.last(com.sydanix.mobilehrp.AppConfig.NetWork.URI_REPAIR_MENU_LIST) != null));
		ServerRule.idleUntilReplied();
		// The one HRP_INFO row inserted above is still there after the failed menu request.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "HRP_INFO"));
	}

	/** A 640x480 NV21 preview frame (the camera's default preview size) with a QR code in its middle, or none */
	private static byte[] frame(String text) throws Exception {
		// The frame is 640 × 480 = 307200 luminance bytes plus half as many chroma bytes, 460800
		// in all. The chroma is set to 128, and the luminance to 255, a white picture.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					// The 200 × 200 code starts at x = (640 − 200) / 2 = 220 and y = (480 − 200) /
					// 2 = 140, which centres it. Dark modules are written as 0 and light ones as
					// 255.
					nv21[(140 + y) * 640 + 220 + x] = m.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return nv21;
	}

	@Test
	public void scanQrCodeAndOpenItsScreen() throws Exception {
		officeTab();
		office.getView().findViewById(R.id.rl_office_scan).performClick();
		// The scan button uses startActivityForResult, so the intent comes from
		// getNextStartedActivityForResult.
		Intent scanIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());

		// the phone's back camera, mounted as usual (its picture turned 90° from the portrait screen)
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// The capture screen needs camera 0 to be registered with the shadow before it is built.
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup();
		SurfaceView preview = c.get().findViewById(R.id.preview_view);
		// the camera surface comes up, the camera opens and shows its preview there
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// The opened camera is read from CameraManager's private camera field.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
		// a frame with no code in it: the scanner stays open and asks for another frame
		shadowOf(camera).invokePreviewCallback(frame(null));
		// Runs the main looper for one second so the decode of the empty frame can complete; the
		// screen must still be open afterwards.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(c.get().isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("ZC-2024-000123"));
		assertTrue(ServerRule.idleUntil(() -> c.get().isFinishing()));
		// The capture screen returns result code 1 with the decoded text in the "result" extra.
		assertEquals(1, shadowOf(c.get()).getResultCode());
		Intent result = shadowOf(c.get()).getResultIntent();
		assertEquals("ZC-2024-000123", result.getStringExtra("result"));
		// Pausing the screen must release the camera.
		c.pause();
		assertTrue(shadowOf(camera).isReleased());

		// the main screen hands the result to the office tab
		office.onActivityResult(OfficeFragment.RESULT_CODE_SCAN, 1, result);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(GeneralWithTitleWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ZC-2024-000123", next.getStringExtra("scanResult"));
		// contains is used because the webUrl holds the blankQR page path along with other parts
		// that are not checked.
		assertTrue(next.getStringExtra("webUrl").contains("/MOPW/html/hrp/blankQR.html"));
	}

	@Test
	public void offlineCardScanShowsTheSavedAssetCard() throws Exception {
		officeTab();
		// a card the asset pages saved on the phone while online, then the network is gone
		LoginMessage.setUserUnitId("u01");
		ContentValues row = new ContentValues();
		row.put("org_id", "o1");
		row.put("hbdwbh", "u01");
		row.put("card_number", "ZC-2024-000123");
		row.put("card_info", new JSONObject().put("card_number", "ZC-2024-000123").put("zicmc", "电脑").toString());
		new DBHelper(host).getWritableDatabase().insert("hrp_assets_info", null, row);
		// A null active network is how the offline case is reached.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		office.onActivityResult(OfficeFragment.RESULT_CODE_SCAN, 1, new Intent().putExtra("result", "资产编号:ZC-2024-000123,资产名称:电脑"));
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(GeneralWithTitleWebActivity.class.getName(), next.getComponent().getClassName());
		WebView web = find(Robolectric.buildActivity(GeneralWithTitleWebActivity.class, next).setup().get().getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = "file:///android_asset/webapp/asset-maintenance/index.html";
		// Only the start is checked: the page, its card-scan route, and the saved card_info JSON
		// as the cardInfo parameter. The parameters after & are left open.
		assertTrue(url, url.startsWith(page + "#/pages/card/card-scan?cardInfo={\"card_number\":\"ZC-2024-000123\",\"zicmc\":\"电脑\"}&"));
		// the page is one of the app's own files
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page.substring("file:///android_asset/".length()));
		in.close();
	}
}
