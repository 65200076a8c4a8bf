/*
 * Checks to-do reminders. One test starts the main screen with the real tab host and waits for its
 * reminder to post notification 10012 and a JPush badge equal to the server's approval count. The
 * other posts GdzcNotificationTask on the main looper for a user authorized for HRP, and checks
 * that the badge sums every kind of to-do.
 */
package com.sydanix.mobileoffice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.IndexActivity;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.InitAppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;
import server.ServerRule;

/**
 * The two empty shadows replace Robolectric's TabHost shadows, so MainTabActivity's real tabs run.
 */
@Config(shadows = {TabsTestBase.RealTabHost.class, TabsTestBase.RealTabSpec.class})
public class TodoBadgeTest extends TabsTestBase {

	/** 主界面启动的待办提醒：待审批数取自服务器，通知与角标都显示它，点通知打开 IndexActivity */
	@Test
	public void badgeShowsServerTodoCount() throws Exception {
		// 服务器上 张三 有两张待审批（种子一张，再加一张）
		server.store().add("approvals", new JSONObject(server.store().first("approvals", "opId", "ap1").toString()).put("opId", "ap9"), "opId");
		// The approval ap1 is copied under id ap9 just before, giving two approvals; that count is
		// what the notification and badge must show.
		mainTab();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both are waited on together because the reminder posts them from background work.
		assertTrue(ServerRule.idleUntil(() -> shadowOf(nm).getNotification(10012) != null && JPushInterface.getBadgeNumber() == 2));
		Notification n = shadowOf(nm).getNotification(10012);
		assertEquals(2, n.number);
		assertEquals("您有新的待审批日常单据，请注意查收！", shadowOf(n).getContentText());
		// The saved intent behind contentIntent shows that tapping the notification opens
		// IndexActivity.
		assertEquals(IndexActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** HRP 授权用户（单据、合同审批权）的轮询（ScheduledWorker 在主线程上跑）：报销、人事、合同待审批数是 HRP 服务器上的待办单据数，角标是各项之和 */
	@Test
	public void hrpBadgeAddsServerTodoDocuments() throws Exception {
		// 服务器上待办单据：报销两张（普通、差旅），合同会签一张，再加一张人事审批；日常审批一张
		server.store().add("doc_tasks", new JSONObject(server.store().first("doc_tasks", "taskId", "T3").toString()).put("taskId", "T10")
				.put("processName", "人事调动审批"), null);
		// Only appStarted, with no main screen or WorkManager; the task is posted by hand instead.
		appStarted();
		// These three flags turn on the HRP document, document approval and contract approval
		// polling.
		LoginMessage.setIsHrpAuthorized("1");
		LoginMessage.setApproveTodo(true);
		LoginMessage.setContractApproveTodo(true);
		try {
			Handler main = new Handler(Looper.getMainLooper());
			main.post(new GdzcNotificationTask(RuntimeEnvironment.getApplication(), main));
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// 角标 = 1 + 2 + 1 + 1；各类有待办才发通知（10007 报销、10011 合同、10024 人事）
			assertTrue(ServerRule.idleUntil(() -> JPushInterface.getBadgeNumber() == 5 && shadowOf(nm).getNotification(10024) != null));
			assertTrue(shadowOf(nm).getNotification(10007) != null && shadowOf(nm).getNotification(10011) != null);
		} finally {
			// Runs in finally so the rights are reset after the static flags above, even when an
			// assertion fails.
			InitAppActivity.initAuthorize();
		}
	}
}
