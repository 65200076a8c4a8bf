/*
 * Robolectric tests that build each HRP web screen from an empty intent and compare the URL its
 * WebView last loaded with the test server's base address plus the screen's page path. pageUrl
 * removes the version number so the expected paths can end in "v=". Further tests check the
 * offline inventory page bundled in the app's assets, that a scan started from a page's bridge
 * comes back through backtoresult, and that the local-image prefix serves files from the app's
 * files folder only. pageUrl and assertServesOnlyTheAppsImages are static so they can be called
 * without an instance of this class.
 */
package com.sydanix.mobilehrp.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentListWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseApproveWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseListWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckStorageListWebActivity;
import com.sydanix.mobilehrp.ui.cost.DeptDirectCostWebActivity;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaAttendanceInfoWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailDraftWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailReceiveWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailRecycleWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailSendWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMettingOrderWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMettingSignWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaSchedulingInfoWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaStampApplyWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaStampApproveWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaStartProcessWebActivity;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.PaySubmitWebActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelWebActivity;
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptListWebActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyListWebActivity;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveListWebActivity;
import com.sydanix.mobilehrp.ui.repair.back.AssetsBackListWebActivity;
import com.sydanix.mobilehrp.ui.repair.evaluate.RepairEvaluateListWebActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyWebActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListWebActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessListWebActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.AssetsCheckPersonWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanOfflineWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanWebActivity;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import com.sydanix.mobileoffice.ui.user.PersonInfoWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Scanner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each HRP web screen, started as the office tab starts it, loads the page its code builds and offers appMethod. */
public class HrpWebScreensTest extends HrpNatTestBase {

	/** The first non-javascript URL the screen's WebView loaded */
	static String pageUrl(Class<? extends Activity> cls, Intent intent) {
		// setup() runs the screen through create, start and resume, by which point it has loaded
		// its page.
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		WebView w = find(a.getWindow().getDecorView(), WebView.class);
		// A screen without the appMethod bridge fails here, named in the message.
		assertNotNull(cls.getSimpleName() + " appMethod", shadowOf(w).getJavascriptInterface("appMethod"));
		// Blanks the digits after the first "?v=" or "&v=", so "…?type=app&v=42" becomes
		// "…?type=app&v=".
		return shadowOf(w).getLastLoadedUrl().replaceFirst("([?&]v=)\\d+", "$1");
	}

	private void check(Class<? extends Activity> cls, String path) {
		// The server's base address comes from a system property.
		String base = System.getProperty(StubServer.PROPERTY);
		assertEquals(cls.getSimpleName(), base + path, pageUrl(cls, new Intent()));
	}

	@Test
	public void eachWebScreenLoadsItsPage() {
		// Set before every check below, so each screen here is built with this flag on.
		LoginMessage.setLogisticsPlanApprove1(true);
		// Each check builds a new screen. The expected paths keep their query, some without
		// type=app, and end in a bare "v=" because pageUrl blanks the version.
		check(DocumentListWebActivity.class, "/MOPW/html/hrp/approval/loadinfo.html?type=app&v=");
		check(AssetsPurchaseListWebActivity.class, "/MOPW/html/hrp/asset/purchase-list/loadhrpinfo.html?type=app&v=");
		check(AssetsPurchaseApproveWebActivity.class, "/MOPW/html/hrp/asset/purchase-approve/loadhrpinfo.html?type=app&v=");
		check(AssetsCheckStorageListWebActivity.class, "/MOPW/html/hrp/asset/query3/loadinfo.html?type=app&v=");
		check(AssetsCheckScanDetailWebActivity.class, "/MOPW/html/hrp/scanZC/zicinfo.html?v=");
		check(AssetsCheckPersonWebActivity.class, "/MOPW/html/hrp/person-pandian/pandianplanlist.html?v=");
		check(ZcpdPlanWebActivity.class, "/MOPW/html/hrp/pandian-net/pandianplan/pandianplanlist.html?v=");
		check(DeptDirectCostWebActivity.class, "/MOPW/html/hrp/cost/list.html?type=app&v=");
		check(LogisticsPlanApproveWebActivity.class, "/MOPW/html/hrp/logistics/plan/approveList.html?type=app&v=");
		check(OaAttendanceInfoWebActivity.class, "/MOPW/html/hrp/attendance/loadinfo.html?type=app&v=");
		check(OaMailDraftWebActivity.class, "/MOPW/html/hrp/maildraft/loadinfo.html?type=app&v=");
		check(OaMailReceiveWebActivity.class, "/MOPW/html/hrp/mail/loadinfo.html?type=app&v=");
		check(OaMailRecycleWebActivity.class, "/MOPW/html/hrp/mailrubbish/loadinfo.html?type=app&v=");
		check(OaMailSendWebActivity.class, "/MOPW/html/hrp/mailsend/loadinfo.html?type=app&v=");
		check(OaMettingOrderWebActivity.class, "/MOPW/html/hrp/huiyi/loadinfo.html?type=app&v=");
		check(OaMettingSignWebActivity.class, "/MOPW/html/hrp/qiandao/loadinfo.html?type=app&v=");
		check(OaSchedulingInfoWebActivity.class, "/MOPW/html/hrp/scheduling/loadinfo.html?type=app&v=");
		check(OaStampApplyWebActivity.class, "/MOPW/html/hrp/stamp/apply/loadinfo.html?type=app&v=");
		check(OaStartProcessWebActivity.class, "/MOPW/html/hrp/oa/loadinfo.html?type=app&v=");
		check(PersonInfoWebActivity.class, "/MOPW/html/hrp/personnel/personInfo.html?type=app&v=");
		check(PaySubmitWebActivity.class, "/MOPW/html/hrp/reimburse/normal/list.html?type=app&v=");
		check(ReimburseTravelWebActivity.class, "/MOPW/html/hrp/reimburse/travel_test/list.html?type=app&v=");
		check(RepairApplyListWebActivity.class, "/MOPW/html/hrp/repair3/apply/loadinfo.html?type=app&v=");
		check(RepairAcceptListWebActivity.class, "/MOPW/html/hrp/repair3/accepted/loadinfo.html?type=app&v=");
		check(RepairProcessListWebActivity.class, "/MOPW/html/hrp/repair3/deal/loadinfo.html?type=app&v=");
		check(RepairApproveListWebActivity.class, "/MOPW/html/hrp/repair3/approve/loadinfo.html?type=app&v=");
		check(RepairEvaluateListWebActivity.class, "/MOPW/html/hrp/repair3/evaluate/loadinfo.html?type=app&v=");
		check(AssetsBackListWebActivity.class, "/MOPW/html/hrp/repair3/back/loadinfo.html?type=app&v=");
		check(AssetsStatementListWebActivity.class, "/MOPW/html/hrp/repair3/summary/loadinfo.html?type=app&v=");
		check(RepairPollingListWebActivity.class, "/MOPW/html/hrp/baoyang/loadinfo.html?type=app&v=");
		check(RepairPollingListForLyWebActivity.class, "/MOPW/html/hrp/xunjian/loadinfo.html?type=app&v=");
		check(HelpCenterActivity.class, "/MOPW/html/hrp/helpCenter.html?type=app&v=");
		check(OaStampApproveWebActivity.class, "/MOPW/html/hrp/stamp/approve/loadinfo.html?type=app&v=");
		// the office web shell puts the office host before the path it is given
		assertEquals(System.getProperty(StubServer.PROPERTY) + "/MOPW/html/hrp/approval/list.html?type=app&v=", pageUrl(GeneralWebActivity.class,
				new Intent().putExtra("webUrl", "/MOPW/html/hrp/approval/list.html?type=app").putExtra("title", "合同审批")));
	}

	@Test
	public void offlineInventoryPageLoadsFromTheAppsAssets() throws Exception {
		// This screen's page comes from the app's assets rather than the server.
		String url = pageUrl(ZcpdPlanOfflineWebActivity.class, new Intent());
		// The expected URL has four slashes after "file:" and, like the others, its version
		// blanked.
		assertEquals("file:////android_asset/html/hrp/pandian-nonet/pandianplan/zicdatalist.html?v=", url);
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("html/hrp/pandian-nonet/pandianplan/zicdatalist.html");
		// The "\\A" delimiter makes next() return the whole file in one piece.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// the page works with the bridge the activity offers and the functions it calls
		assertTrue(page.contains("appMethod.scan()") && page.contains("function backtoresult") && page.contains("function getBaseInfo"));
	}

	/** A code scanned from a page's scan bridge goes back to that page */
	@Test
	public void scanFromThePageGoesBackToThePage() throws Exception {
		// Uses the personnel PersonInfoWebActivity, a different class from the office one imported
		// above.
		for (Class<? extends Activity> cls : Arrays.asList(AssetsCheckScanDetailWebActivity.class,
				com.sydanix.mobilehrp.ui.personnel.PersonInfoWebActivity.class, DeptDirectCostWebActivity.class)) {
			Activity a = Robolectric.buildActivity(cls, new Intent()).setup().get();
			WebView w = find(a.getWindow().getDecorView(), WebView.class);
			Object bridge = shadowOf(w).getJavascriptInterface("appMethod");
			// getMethod finds public methods only, so scan must be public on the bridge.
			Method scanMethod = bridge.getClass().getMethod("scan");
			scanMethod.setAccessible(true);
			scanMethod.invoke(bridge);
			ShadowLooper.idleMainLooper();
			Intent scan = shadowOf(a).getNextStartedActivity();
			assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
			// Returns with CaptureActivity.RESULT_CODE_SCAN and the code in the "result" extra.
			shadowOf(a).receiveResult(scan, CaptureActivity.RESULT_CODE_SCAN, new Intent().putExtra("result", "ZC0001"));
			// The script must match exactly, with the code wrapped in a JSON object of type
			// "result".
			assertEquals(cls.getSimpleName(), "backtoresult({\"type\":\"result\",\"result\":\"ZC0001\"})", shadowOf(w).getLastEvaluatedJavascript());
		}
	}

	/** The local-image prefix serves an image in the app's files folder, and none from elsewhere on the device */
	@Test
	public void localImagePrefixServesOnlyTheAppsFiles() throws Exception {
		// Six screens, online and offline, each checked with a newly built activity.
		for (Class<? extends Activity> cls : Arrays.asList(ZcpdPlanWebActivity.class, ZcpdPlanOfflineWebActivity.class,
				AssetsCheckScanDetailWebActivity.class, AssetsCheckPersonWebActivity.class,
				com.sydanix.mobilehrp.ui.personnel.PersonInfoWebActivity.class, SalaryWebActivity.class)) {
			Activity a = Robolectric.buildActivity(cls, new Intent()).setup().get();
			assertServesOnlyTheAppsImages(cls.getSimpleName(), find(a.getWindow().getDecorView(), WebView.class));
		}
	}

	/** Asks the web view's client for an image in the app's files folder (served) and one in the temp folder (not) */
	public static void assertServesOnlyTheAppsImages(String screen, WebView w) throws Exception {
		// Lies under the app's external files folder, which the client may serve.
		File inside = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MobileOffice/Photos/rn1.png");
		inside.getParentFile().mkdirs();
		// createTempFile puts this one in the system temp folder, outside the app's files.
		File outside = File.createTempFile("photo", ".png");
		for (File f : new File[]{inside, outside}) {
			// Both files get the same real PNG, so only their location differs; the source path is
			// relative to the tests' working directory.
			Files.copy(new File("src/main/res/mipmap/ic_oa_mail_send.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		WebViewClient client = shadowOf(w).getWebViewClient();
		// The prefix is followed by the absolute file path; a non-null response means the client
		// serves it.
		assertNotNull(screen, client.shouldInterceptRequest(w, "http://androidimg" + inside.getPath()));
		// Null means the client does not intercept the request, so no file is served.
		assertNull(screen, client.shouldInterceptRequest(w, "http://androidimg" + outside.getPath()));
		// Only the temp copy is removed; the copy inside the files folder stays.
		outside.delete();
	}
}
