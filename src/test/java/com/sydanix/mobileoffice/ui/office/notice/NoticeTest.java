/*
 * Opens the notice list, waits for the two notices fetched for org o1 and checks their titles with
 * the pinned one first, then taps the second and builds NoticeDetailActivity from the started
 * intent to check its title and body.
 */
package com.sydanix.mobileoffice.ui.office.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerRule;

public class NoticeTest extends TabsTestBase {

	@Test
	public void readNoticeListAndNotice() {
		ComNoticeActivity list = Robolectric.buildActivity(ComNoticeActivity.class).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 2));
		assertEquals("o1", server.last(AppConfig.NetWork.URI_FETCH_NOTICE).param("orgId"));
		// 置顶的排在前面
		assertEquals("关于元旦放假的通知", text(row(lv, 1), R.id.title_tv));
		// With two notices, they sit at adapter positions 1 and 2, one past their order in the
		// list.
		assertEquals("年度体检安排", text(row(lv, 2), R.id.title_tv));

		clickRow(lv, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The tap must have started the detail activity, checked by the intent's component class
		// name.
		assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, next).setup().get();
		assertEquals("年度体检安排", text(detail, R.id.title_tv));
		// The body is trimmed so only its text is compared.
		assertEquals("体检时间为12月20日。", text(detail, R.id.content_tv).trim());
	}
}
