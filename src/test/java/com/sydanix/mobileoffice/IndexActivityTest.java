/*
 * Checks IndexActivity's two exits, chosen by LoginMessage's static main-tab-open flag. With the
 * flag off, the app goes to InitAppActivity and IndexActivity finishes. With it on, the page from
 * the "page" extra opens in GeneralWithTitleWebActivity with "&type=app" appended to its query.
 */
package com.sydanix.mobileoffice;

import android.content.Intent;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobileoffice.ui.InitAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ScreenTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexActivityTest extends ScreenTestBase {
	@Test
	public void startsInitApp() {
		// The flag is static and outlives a test, so each test sets it explicitly before building
		// the activity.
		LoginMessage.setIsMainTabOpen(false);
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** 主界面已打开时点击通知：打开通知所带的页面 */
	@Test
	public void restartWithMainTabOpenOpensNotifyPage() {
		LoginMessage.setIsMainTabOpen(true);
		Intent intent = new Intent().putExtra("page", "https://hrp.example/MOPW/html/app/notice.html?id=7");
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GeneralWithTitleWebActivity.class.getName(), next.getComponent().getClassName());
		// The URL already has a query (id=7), so type=app is joined with & rather than ?.
		assertEquals("https://hrp.example/MOPW/html/app/notice.html?id=7&type=app", next.getStringExtra("webUrl"));
		// Resets the flag so later tests in the same process start with the main tab closed.
		LoginMessage.setIsMainTabOpen(false);
	}
}
