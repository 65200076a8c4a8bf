/*
 * Robolectric tests that call the web shell activity's appMethod JavaScript bridge by reflection,
 * as the page would, and check what follows: loaded URLs, started intents, toasts, the base
 * class's server store, and the script the activity evaluates back into the page. Before each
 * test, open() sets the org id, grants the permissions, adds an external volume and builds the
 * activity with a web URL and title. call() invokes a bridge method and then runs the main looper,
 * and js() reads the last evaluated script, which is how most results are checked. The
 * file-chooser tests go through the WebChromeClient instead and capture what it hands back in the
 * chosen field.
 */
package com.sydanix.mobilehrp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.data.UserInfo;
import com.rfid.transpacket.ReaderHelp;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appMethod bridge of the HRP web shell, called as the page calls it. */
public class GeneralWithTitleWebActivityTest extends HrpNatTestBase {

	/**
	 * Rebuilt before each test by open(), together with the WebView found in its window.
	 */
	private GeneralWithTitleWebActivity activity;
	private WebView webView;

	@Before
	public void open() {
		LoginMessage.setOrgId("o1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Environment.isExternalStorageManager() (asked before recording and choosing files) reads the first external
		// volume, and Robolectric lists none by default: give it one (the app then holds all-files access)
		ShadowEnvironment.addExternalDir("storage");
		// webUrl and title are the extras the activity reads for its page and header.
		activity = Robolectric.buildActivity(GeneralWithTitleWebActivity.class, new Intent()
				.putExtra("webUrl", "https://hr.example/hr/#/index?type=app").putExtra("title", "人事")).setup().get();
		webView = find(activity.getWindow().getDecorView(), WebView.class);
	}

	private void call(String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView).getJavascriptInterface("appMethod");
		// Picks the first public method whose name and parameter count match, inherited ones
		// included. Arguments are passed as given, so an int literal such as 57600 is boxed and
		// then unboxed by invoke.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// Lets invoke reach a public method even when the bridge's own class is not
				// public.
				m.setAccessible(true);
				m.invoke(bridge, args);
				// Runs whatever the bridge posted to the main thread, so the checks after call()
				// see its effects.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// A renamed or removed bridge method fails the test here instead of doing nothing.
		throw new NoSuchMethodException(name);
	}

	private String js() {
		// Null until the activity evaluates some script, which is why the RFID loop wraps it in
		// String.valueOf.
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	@Test
	public void pageGetsTheUsersInfoInItsUrl() {
		// The user info is appended as a userInfo query parameter, and the checks expect its JSON
		// quotes to appear in the URL unencoded.
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://hr.example/hr/#/index?type=app&userInfo="));
		assertTrue(url.contains("\"hrpId\":\"hrp01\"") && url.contains("\"hrpName\":\"王建国\""));
	}

	/** A page that the page opens (its address alone, no version list) stays open when the page versions come */
	@Test
	public void newPageFromThePageStaysOpen() throws Exception {
		// The new page is built from the intent the bridge started, with only its address and no
		// version list.
		call("openNewPage", "https://hr.example/hr/#/detail?type=app");
		GeneralWithTitleWebActivity page = Robolectric.buildActivity(GeneralWithTitleWebActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// Waits until the server has answered the pending requests, including the page-version
		// reply the new page must survive.
		server.idleUntilReplied();
		assertEquals(null, alert());
		assertFalse(page.isFinishing());
	}

	@Test
	public void uploadPhotosToTheServer() throws Exception {
		File photo = photo("rn1.jpg");
		// Each group lists names and urls that pair by position; here one name goes with one photo
		// path.
		call("uploadPhotos", "R900", "[{\"type\":\"发票\",\"names\":[{\"name\":\"票1.jpg\"}],\"urls\":[{\"url\":\"" + photo.getPath() + "\"}]}]");
		// The upload runs asynchronously, so the server is idled until the success toast appears.
		assertTrue(server.idleUntil(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		JSONObject stored = server.store().first("nat3_reimburse_affixes", "sqdId", "R900");
		assertEquals("票1.jpg", stored.getString("name"));
		// 3 is the byte count photo() writes.
		assertEquals(3, stored.getInt("size"));
		// Checks the hrpId sent with the last request to the affix-handling address.
		assertEquals("hrp01", server.last(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE).param("hrpId"));
	}

	/** Uploading where one listed photo no longer exists: the photo sent keeps its own name */
	@Test
	public void uploadPhotosWithOneListedPhotoGone() throws Exception {
		File photo = photo("rn2.jpg");
		// This path is never created, so the first listed photo is missing.
		String gone = new File(activity.getExternalFilesDir(null), "rn0.jpg").getPath();
		call("uploadPhotos", "R900", "[{\"type\":\"发票\",\"names\":[{\"name\":\"票0.jpg\"},{\"name\":\"票2.jpg\"}],\"urls\":[{\"url\":\""
				+ gone + "\"},{\"url\":\"" + photo.getPath() + "\"}]}]");
		assertTrue(server.idleUntil(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// The stored name is the one paired with the surviving photo, not the first name in the
		// list.
		assertEquals("票2.jpg", server.store().first("nat3_reimburse_affixes", "sqdId", "R900").getString("name"));
	}

	/** A 3-byte photo in the app's external files folder */
	private File photo(String name) throws Exception {
		// Lives under the app's external files folder.
		File photo = new File(activity.getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[]{1, 2, 3});
		out.close();
		return photo;
	}

	@Test
	public void downloadFileSavesAndOpensIt() throws Exception {
		// The content is sent as Base64 without line breaks, with the file name as the second
		// argument.
		call("downloadFile", Base64.encodeToString("合同".getBytes("UTF-8"), Base64.NO_WRAP), "合同.txt");
		// The file is expected under the external storage root in MobileOffice/Download.
		File file = new File(FileUtil.getFilesRootUri() + "/MobileOffice/Download/合同.txt");
		assertEquals("合同", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		// After saving, the activity starts a VIEW intent to open the file.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void scanByCameraAndByPdaBroadcastGoesToThePage() throws Exception {
		call("scan");
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan result comes back with request code 1 and the code in the "result" extra.
		shadowOf(activity).receiveResult(scan, 1, new Intent().putExtra("result", "ZC0001"));
		assertTrue(js(), js().contains("ecan.appMethodResult('true','ZC0001')"));

		// A handheld scanner's broadcast carries its code in barcode_string and reaches the page
		// through the same callback as a camera scan.
		activity.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "ZC0002"));
		ShadowLooper.idleMainLooper();
		assertTrue(js(), js().contains("ecan.appMethodResult('true','ZC0002')"));
	}

	@Test
	public void addQueryAndDeleteAssetsInTheLocalTable() throws Exception {
		// Inserts two rows keyed by card_number in one call.
		call("addAssetsInfo", "", "[{\"card_number\":\"C1\",\"zicmc\":\"电脑\"},{\"card_number\":\"C2\",\"zicmc\":\"打印机\"}]");
		assertTrue(js().contains("插入成功"));
		// A card number filters the query to that row; the empty query at 343 returns every
		// remaining row.
		call("queryAssetsInfo", "", "C1");
		assertTrue(js(), js().contains("电脑") && !js().contains("打印机"));
		call("deleteAssetsInfo", "", "C1");
		call("queryAssetsInfo", "", "");
		assertTrue(js(), js().contains("打印机") && !js().contains("电脑"));
	}

	@Test
	public void passwordCheckComparesTheLoginPassword() throws Exception {
		// The stored login password the dialog's input is compared against.
		UserInfo.getUserInfo().setPwd("pw123");
		call("pwdAuthCheck");
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("wrong");
		((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(js(), js().contains("ecan.appMethodResult('false','密码错误')"));

		call("pwdAuthCheck");
		dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("pw123");
		((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(js(), js().contains("ecan.appMethodResult('true','认证成功')"));
	}

	/** The page's RFID calls over the serial reader stand-in: the tags in its field reach the page's callback */
	@Test
	public void rfidConnectReadTagsStopAndDisconnect() throws Exception {
		// Puts one tag in the reader's field with an RSSI of -48.
		ReaderHelp.putTag("E20000112233445566778899", "E2801105200074C5", null, null, -48);
		call("rfidConnect", "/dev/ttyHSL0", 57600, 0);
		call("rfidStartRead");
		// Tags arrive off the main thread, so this polls up to 100 times at 100 ms, about 10
		// seconds, before stopping.
		for (int i = 0; i < 100 && !String.valueOf(js()).contains("tagUii"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		call("rfidStopRead");
		call("rfidDisconnect");
		// The tag list is static, so clearing it keeps this tag out of other tests.
		ReaderHelp.clearTags();
		// the tag list goes to the page's rfidCallBack and then to its ecan result callback
		assertTrue(js(), js().startsWith("ecan.appMethodResult('true','[{"));
		assertTrue(js(), js().contains("\"tagUii\":\"E20000112233445566778899\"") && js().contains("\"tagRssi\":\"-48\""));
		// After rfidDisconnect even a newly created helper reports no connection.
		assertFalse(new ReaderHelp().isConnect());
	}

	@Test
	public void shareThroughTheShareBoard() throws Exception {
		call("share", "请查看报销单");
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the first entry of the share board starts the share.
		shadowOf(board).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("请查看报销单", ShareAction.lastSharedText);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordAudioAndPlayIt() throws Exception {
		call("startRecord");
		// Reads the activity's private mediaRecordUtil and then its recorder by reflection.
		MediaRecorder recorder = (MediaRecorder) field(field(activity, "mediaRecordUtil"), "recorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		String path = shadowOf(recorder).getOutputPath();
		// The shadow recorder writes nothing, so the test puts three bytes at its output path;
		// "AQID" is the Base64 of 1, 2, 3.
		java.nio.file.Files.write(new File(path).toPath(), new byte[]{1, 2, 3}); // what the microphone recorded
		call("stopRecord");
		String name = new File(path).getName();
		assertTrue(js(), js().startsWith("ecan.appMethodResult('true','{\"file64\":\"AQID\"") && js().contains(name));

		// Registers a 2000 ms clip at that path so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the player the activity creates, since the test has no other
		// handle on it.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		call("playRecord");
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
		call("stopPlayRecord");
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Filled by the file chooser's callback in chooseBy and read by the chooser tests.
	 */
	private Uri[] chosen;

	/** The page's file input opens the chooser; the user picks an option of its dialog; returns the intent it starts */
	private Intent chooseBy(int option) {
		ValueCallback<Uri[]> page = uris -> chosen = uris;
		// The file chooser parameters are passed as null.
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
		// option is the view id of the entry clicked in the chooser dialog.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void takePhotoForThePagesFileInput() throws Exception {
		Intent camera = chooseBy(R.id.tv_dialog_asset_upload_type_capture);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is given a content Uri for a new file under MobileOffice/Photos whose name
		// starts with "rn".
		assertTrue(output.toString(), output.toString().startsWith("content://com.sydanix.mobileoffice.fileProvider/external_files/MobileOffice/Photos/rn"));
		// No result intent at all; the photo must still be found through the Uri given to the
		// camera.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, chosen.length);
		// The page receives a file Uri for the photo in the external files folder, named by the
		// content Uri's last segment, rather than the content Uri itself.
		assertEquals(new File(activity.getExternalFilesDir(null), "MobileOffice/Photos/" + output.getLastPathSegment()).getPath(), chosen[0].getPath());
	}

	/** The camera app hands back an empty result: the photo it took still goes to the page's file input */
	@Test
	public void takePhotoWhenTheCameraReturnsAnEmptyResult() throws Exception {
		Intent camera = chooseBy(R.id.tv_dialog_asset_upload_type_capture);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An empty intent, not null, must lead to the same photo as the null case above.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(1, chosen.length);
		assertEquals(new File(activity.getExternalFilesDir(null), "MobileOffice/Photos/" + output.getLastPathSegment()).getPath(), chosen[0].getPath());
	}

	@Test
	public void choosePhotosFromTheGalleryForThePagesFileInput() {
		Intent gallery = chooseBy(R.id.tv_dialog_asset_upload_type_album);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Intent result = new Intent();
		// Multiple selection arrives as ClipData; both items are passed on in order, so the second
		// Uri ends up at index 1.
		result.setClipData(ClipData.newRawUri("", Uri.parse("content://media/external/images/media/7")));
		result.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, result);
		assertEquals(2, chosen.length);
		assertEquals("content://media/external/images/media/8", chosen[1].toString());
	}
}
