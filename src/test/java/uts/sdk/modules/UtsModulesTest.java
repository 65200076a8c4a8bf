/*
 * Tests each UTS module as the host calls it. Each test builds option objects whose success and
 * fail callbacks are Results callbacks, calls the module, then asserts on r.got in call order.
 * Each payload is compared as its map's toString, so the module's key order is part of what is
 * checked. setUp hands the runtime a fresh Robolectric activity and tearDown clears it, so tests
 * do not share a page. CalendarProvider takes the device calendar's place for the export test.
 */
package uts.sdk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import uts.sdk.modules.ecanChooseFile.ChooseFileOptionsJSONObject;
import uts.sdk.modules.ecanExporttocalendar.ExportDataToCalOptionsJSONObject;
import uts.sdk.modules.ecanGetdeviceid.GetDeviceIdOptionsJSONObject;
import uts.sdk.modules.ecanVpnDetector.GetVPNStatusOptionsJSONObject;
import uts.sdk.modules.ecanWatermark.AddWatermarkOptionsJSONObject;
import uts.sdk.modules.ecanWatermark.ClearWatermarkOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.CertOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.ExistsCertOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.GetOpenIdOptionsJSONObject;
import uts.sdk.modules.ecanYwxCa.QrDisposeOptionsJSONObject;

/** Each UTS module as the uni-app host calls it: options with JS callbacks, results through success or fail. */
@RunWith(RobolectricTestRunner.class)
public class UtsModulesTest {
	private Activity activity;
	/**
	 * A new Results per test, since JUnit builds a new instance for each test method.
	 */
	private final Results r = new Results();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UTSAndroid.setUniActivity(activity);
	}

	@After
	public void tearDown() {
		UTSAndroid.setUniActivity(null);
	}

	/**
	 * The same options object is reused after the activity is cleared, so got holds device id
	 * success, VPN success, then device id failure with errCode 1001. startsWith is used because
	 * the success payload may carry more keys after deviceId.
	 */
	@Test
	public void deviceIdAndVpnStatusSucceedAndFailWithoutContext() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		GetDeviceIdOptionsJSONObject id = new GetDeviceIdOptionsJSONObject();
		id.setSuccess(r.callback("success"));
		id.setFail(r.callback("fail"));
		uts.sdk.modules.ecanGetdeviceid.IndexKt.getDeviceIdByJs(id);
		GetVPNStatusOptionsJSONObject vpn = new GetVPNStatusOptionsJSONObject();
		vpn.setSuccess(r.callback("success"));
		vpn.setFail(r.callback("fail"));
		uts.sdk.modules.ecanVpnDetector.IndexKt.getVPNStatusByJs(vpn);
		UTSAndroid.setUniActivity(null);
		uts.sdk.modules.ecanGetdeviceid.IndexKt.getDeviceIdByJs(id);
		assertTrue(r.got.get(0).toString(), r.got.get(0).toString().startsWith("success:{errMsg=getDeviceId:ok, deviceId=9774d56d682e549c"));
		assertEquals("success:{errMsg=getVPNStatus:ok, isActive=false}", r.got.get(1));
		assertEquals("fail:{errSubject=uni-getDeviceId, errCode=1001, errMsg=getDeviceId:fail getAppContext is null}", r.got.get(2));
	}

	/** The calendar provider of the device: one calendar, events stored as inserted. */
	public static class CalendarProvider extends ContentProvider {
		static final List<ContentValues> EVENTS = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
			c.addRow(new Object[]{7L});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { EVENTS.add(values); return uri; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void calendarEventIsWrittenAndBadDataFails() {
		// Registers the provider under the calendar authority so the module's ContentResolver
		// calls reach it.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		// Granted on the application so that a permission check by the module finds both calendar
		// permissions granted.
		Shadows.shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ExportDataToCalOptionsJSONObject cal = new ExportDataToCalOptionsJSONObject();
		cal.setExportData("[{\"title\":\"科室例会\",\"startTime\":1760000000000,\"endTime\":1760003600000}]");
		cal.setSuccess(r.callback("success"));
		cal.setFail(r.callback("fail"));
		uts.sdk.modules.ecanExporttocalendar.IndexKt.exportDataToCalByJs(cal);
		// Text that is not JSON fails with errCode 1003 and leaves no event, so EVENTS.get(0) is
		// still the first call's event.
		cal.setExportData("not json");
		uts.sdk.modules.ecanExporttocalendar.IndexKt.exportDataToCalByJs(cal);
		assertEquals("success:{errMsg=exportDataToCal:ok}", r.got.get(0));
		assertEquals("科室例会", CalendarProvider.EVENTS.get(0).getAsString(CalendarContract.Events.TITLE));
		assertEquals(7, (int) CalendarProvider.EVENTS.get(0).getAsInteger(CalendarContract.Events.CALENDAR_ID));
		assertEquals("fail:{errSubject=uni-exporttocalendar, errCode=1003, errMsg=exportDataToCal:fail exportData formal error}", r.got.get(1));
	}

	@Test
	public void watermarkIsAddedAndClearedAndEmptyTextFails() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The watermark is checked by the child count of the content frame: one more after adding,
		// back to before after clearing.
		int before = content.getChildCount();
		AddWatermarkOptionsJSONObject add = new AddWatermarkOptionsJSONObject();
		UTSArray<String> text = new UTSArray<>();
		text.add("张三 0001");
		add.setText(text);
		add.setSuccess(r.callback("success"));
		add.setFail(r.callback("fail"));
		uts.sdk.modules.ecanWatermark.IndexKt.addWatermarkByJs(add);
		assertEquals(before + 1, content.getChildCount());
		ClearWatermarkOptionsJSONObject clear = new ClearWatermarkOptionsJSONObject();
		clear.setSuccess(r.callback("success"));
		uts.sdk.modules.ecanWatermark.IndexKt.clearWatermarkByJs(clear);
		assertEquals(before, content.getChildCount());
		// An empty array fails with errCode 1002; the third payload is that failure.
		add.setText(new UTSArray<String>());
		uts.sdk.modules.ecanWatermark.IndexKt.addWatermarkByJs(add);
		assertEquals("success:{errCode=0, message=水印添加成功}", r.got.get(0));
		assertEquals("success:{errCode=0, message=水印清除成功}", r.got.get(1));
		assertEquals("fail:{errSubject=ecan-watermark, errCode=1002, errMsg=水印数组不能为空或全为空白文本}", r.got.get(2));
	}

	@Test
	public void chosenFileIsReadInChunksAndMissingFileGivesNothing() throws Exception {
		File file = new File(activity.getFilesDir(), "report.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("ABCDEFGH".getBytes());
		out.close();
		ChooseFileOptionsJSONObject choose = new ChooseFileOptionsJSONObject();
		// count 1 asks for a single file; the module starts a chooser for a result, which is then
		// read from the shadow activity.
		choose.setCount(1);
		choose.setSuccess(r.callback("success"));
		uts.sdk.modules.ecanChooseFile.IndexKt.chooseFileByJs(choose);
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// the host hands the picker's answer to the module
		UTSAndroid.dispatchAppActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// size 8 is the 8 bytes written above; tempFilePaths stays empty and base64 is empty, so
		// content is read later by chunk.
		assertEquals("success:{tempFilePaths=[], tempFiles=[{name=report.txt, path=" + Uri.fromFile(file) + ", size=8, type=file, base64=}]}", r.got.get(0));
		assertEquals("Q0RF", uts.sdk.modules.ecanChooseFile.IndexKt.getFileChunkByJs("file://" + file.getPath(), 2, 3));
		assertEquals("", uts.sdk.modules.ecanChooseFile.IndexKt.getFileChunkByJs("/no/such/file", 0, 3));
	}

	/** A document provider's stream hands out a few bytes per read: the chunk is still read whole */
	@Test
	public void chunkOfAContentStreamIsReadWhole() {
		Uri uri = Uri.parse("content://com.example.documents/report");
		Shadows.shadowOf(activity.getContentResolver()).registerInputStream(uri, new FilterInputStream(new ByteArrayInputStream("ABCDEFGH".getBytes())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read returns at most 2 bytes, so a 4-byte chunk needs at least two reads
				// after the 2 skipped; a module that read once would return only 2 bytes.
				return super.read(b, off, Math.min(len, 2));
			}
		});
		assertEquals("Q0RFRg==", uts.sdk.modules.ecanChooseFile.IndexKt.getFileChunkByJs(uri.toString(), 2, 4));
	}

	@Test
	public void caModuleReachesTheCaServiceAndFailsWithoutPhone() {
		// Order matters: exists is asked before and after the download, false and then true.
		ExistsCertOptionsJSONObject exists = new ExistsCertOptionsJSONObject();
		exists.setSuccess(r.callback("exists"));
		uts.sdk.modules.ecanYwxCa.IndexKt.existsCertByJs(exists);
		CertOptionsJSONObject down = new CertOptionsJSONObject();
		down.setClientId("client1");
		down.setFail(r.callback("fail"));
		down.setSuccess(r.callback("down"));
		// The options object is reused: the first certDown, without a phone, fails with errCode
		// 1004; after setUserPhone the same object succeeds through down.
		uts.sdk.modules.ecanYwxCa.IndexKt.certDownByJs(down);
		down.setUserPhone("13800000000");
		uts.sdk.modules.ecanYwxCa.IndexKt.certDownByJs(down);
		uts.sdk.modules.ecanYwxCa.IndexKt.existsCertByJs(exists);
		GetOpenIdOptionsJSONObject openId = new GetOpenIdOptionsJSONObject();
		openId.setSuccess(r.callback("openId"));
		uts.sdk.modules.ecanYwxCa.IndexKt.getOpenIdByJs(openId);
		QrDisposeOptionsJSONObject qr = new QrDisposeOptionsJSONObject();
		qr.setClientId("client1");
		qr.setQrCode("ywx://sign/123");
		qr.setSuccess(r.callback("qr"));
		uts.sdk.modules.ecanYwxCa.IndexKt.qrDisposeByJs(qr);
		assertEquals("exists:{isExists=false}", r.got.get(0));
		assertEquals("fail:{errSubject=uni-ywx-ca, errCode=1004, errMsg=手机号不能为空}", r.got.get(1));
		assertEquals("down:{errMsg=certDown:ok, data={status=0, message=证书下载成功}}", r.got.get(2));
		assertEquals("exists:{isExists=true}", r.got.get(3));
		// The openId combines the client id and the phone given to certDown.
		assertEquals("openId:{openId=openid_client1_13800000000}", r.got.get(4));
		assertEquals("qr:{result={status=0, message=扫码处理成功}}", r.got.get(5));
	}
}
