/*
 * Sends a JPush notification-opened broadcast straight to MyCustomJPushMessageReceiver, then
 * checks the activity it starts from the application context.
 */
package com.sydanix.mobileoffice.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydanix.mobileoffice.IndexActivity;
import com.sydanix.mobileoffice.TabsTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushMessageTest extends TabsTestBase {

	/** Opening a push notification starts the app with the page named in its extra (URL-decoded). */
	@Test
	public void pushMessageOpensItsPage() {
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.putExtra("cn.jpush.android.EXTRA", "{\"page\":\"approval%2Ftodo\"}");
		new MyCustomJPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		// The receiver starts from the application context, so the intent is read from the
		// application's shadow, not from an activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("approval/todo", started.getStringExtra("page"));
	}
}
