package com.sydanix.mobileoffice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sydanix.mobileoffice.IndexActivity;
import com.sydanix.mobileoffice.TabsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;
import server.ServerRule;

@Config(shadows = {TabsTestBase.RealTabHost.class, TabsTestBase.RealTabSpec.class})
public class TodoBadgeTest extends TabsTestBase {

	/** 主界面启动的待办提醒：待审批数取自服务器，通知与角标都显示它，点通知打开 IndexActivity */
	@Test
	public void badgeShowsServerTodoCount() throws Exception {
		// 服务器上 张三 有两张待审批（种子一张，再加一张）
		server.store().add("approvals", new JSONObject(server.store().first("approvals", "opId", "ap1").toString()).put("opId", "ap9"), "opId");
		mainTab();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(ServerRule.idleUntil(() -> shadowOf(nm).getNotification(10012) != null && JPushInterface.getBadgeNumber() == 2));
		Notification n = shadowOf(nm).getNotification(10012);
		assertEquals(2, n.number);
		assertEquals("您有新的待审批日常单据，请注意查收！", shadowOf(n).getContentText());
		assertEquals(IndexActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
