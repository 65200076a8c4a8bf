/*
 * Robolectric tests for the update check on the about-us screen, run against a stub server
 * inherited from TabsTestBase. Each test registers version 9.9 in the server store, opens
 * AboutUsActivity and clicks the version label. One test follows the update dialog through to the
 * download and the install intent. The other finishes the activity before the reply arrives and
 * expects no dialog.
 */
package com.sydanix.mobileoffice.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.util.FileManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import server.ServerRule;
import server.StubServer;

public class VersionUpdateTest extends TabsTestBase {

	/** 服务端登记的新版本 9.9 */
	private void newVersion() throws Exception {
		// The download address points at the stub server, so the later download request can be
		// checked there.
		server.store().add("appVersions", new JSONObject().put("type", 0).put("versionCode", 99).put("versionName", "9.9")
				.put("info", "修复若干问题").put("appUrl", StubServer.address() + "/MOP/app/mobileoffice-9.9.apk")
				.put("necessary", 0).put("relogin", 0), "id");
	}

	/** 关于我们：点版本号查到新版本，确认后下载安装包并打开安装 */
	@Test
	public void checkAndDownloadNewVersion() throws Exception {
		newVersion();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.tv_about_us_version).performClick();
		// The dialog only appears after the asynchronous server reply, so the test polls until the
		// latest dialog is a VersionUpdateDialog.
		assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog));
		Dialog update = ShadowDialog.getLatestDialog();
		// The version label shows the versionName with a "V" prefix.
		assertEquals("V9.9", text(update.findViewById(android.R.id.content), R.id.version_tv));
		assertEquals("修复若干问题", text(update.findViewById(android.R.id.content), R.id.info_tv));

		update.findViewById(R.id.btn_confirm).performClick();
		// Confirming starts the download in the background, so the test waits until an activity
		// start has been queued.
		assertTrue(ServerRule.idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null));
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNotNull(server.last("/MOP/app/mobileoffice-9.9.apk"));
		// The stub serves a body made of the version name and code, and the test checks it was
		// written to the file from FileManager.createAppFile.
		assertEquals("apk 9.9 99", new String(Files.readAllBytes(FileManager.createAppFile(about).toPath()), "UTF-8"));
	}

	/** 点版本号后回复未到就离开关于我们：回复到时不弹更新对话框 */
	@Test
	public void leaveBeforeTheReplyShowsNoDialog() throws Exception {
		newVersion();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.tv_about_us_version).performClick();
		about.finish();
		// The test waits first for the request to reach the server and then for the reply to be
		// handled, so the null check below runs after the reply.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_LAST_APP_INFO) != null));
		ServerRule.idleUntilReplied();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
