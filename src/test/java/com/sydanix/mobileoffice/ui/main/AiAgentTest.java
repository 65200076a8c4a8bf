package com.sydanix.mobileoffice.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.HrpWebScreensTest;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.util.Encrypt;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import server.ServerRule;
import server.StubServer;

public class AiAgentTest extends TabsTestBase {

	/** The AI tab logs in to HRP 3.0 with the bound account and loads its page with the token it got, bridge attached. */
	@Test
	public void pageLoadsWithToken() throws Exception {
		LoginMessage.setUserId("hrp01");
		LoginMessage.setUserPwd(Encrypt.md5("123456"));
		LoginMessage.setUserUnitId("001");
		FragmentActivity tab = host(new AiAgentFragment());
		WebView web = tab.findViewById(R.id.wv_ai_agent);
		assertTrue(ServerRule.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("token=")));
		String token = server.store().first("hrp3Tokens", "userid", "hrp01").getString("token");
		assertEquals(StubServer.address() + "/MOPW/html/app/aiAuth.html?orgNo=sfyy&token=" + token, shadowOf(web).getLastLoadedUrl());
		assertEquals("001", server.last(AppConfig.NetWork.URI_LOGIN_3).param("hbdwbh"));
		assertNotNull(shadowOf(web).getJavascriptInterface("appMethod"));
	}

	/** A refused HRP 3.0 login still loads the page, without a token */
	@Test
	public void refusedLoginLoadsPageWithoutToken() {
		LoginMessage.setUserId("hrp01");
		LoginMessage.setUserPwd(Encrypt.md5("wrong"));
		LoginMessage.setUserUnitId("001");
		WebView web = host(new AiAgentFragment()).findViewById(R.id.wv_ai_agent);
		assertTrue(ServerRule.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		assertEquals(StubServer.address() + "/MOPW/html/app/aiAuth.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The AI tab is closed before HRP 3.0's login answers: the late answer is dropped, nothing crashes */
	@Test
	public void loginAnsweredAfterTabClosed() {
		LoginMessage.setUserId("hrp01");
		LoginMessage.setUserPwd(Encrypt.md5("123456"));
		LoginMessage.setUserUnitId("001");
		AiAgentFragment ai = new AiAgentFragment();
		host(ai).getSupportFragmentManager().beginTransaction().remove(ai).commitNow();
		assertTrue(ServerRule.idleUntilReplied());
		assertEquals("hrp01", server.last(AppConfig.NetWork.URI_LOGIN_3).param("userid"));
	}

	/** The page's file input asks for camera and storage and the user refuses: the input gets its empty answer */
	@Test
	public void refusedPermissionAnswersFileInput() {
		ShadowEnvironment.addExternalDir("storage");
		FragmentActivity tab = host(new AiAgentFragment());
		WebView web = tab.findViewById(R.id.wv_ai_agent);
		Uri[][] answer = {new Uri[0]};
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
		ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
		int[] refused = new int[asked.requestedPermissions.length];
		Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		tab.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		assertNull(answer[0]);
	}

	/** The page asks for local images: one in the app's files folder is served, one from elsewhere on the device is not */
	@Test
	public void localImagePrefixServesOnlyTheAppsFiles() throws Exception {
		WebView web = host(new AiAgentFragment()).findViewById(R.id.wv_ai_agent);
		HrpWebScreensTest.assertServesOnlyTheAppsImages("AiAgentFragment", web);
	}

	/** The HRP account stays bound only for this test (LoginMessage is static) */
	@After
	public void unbind() {
		LoginMessage.setUserId(null);
		LoginMessage.setUserPwd(null);
		LoginMessage.setUserUnitId(null);
	}
}
