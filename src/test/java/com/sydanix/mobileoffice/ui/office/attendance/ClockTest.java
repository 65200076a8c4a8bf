/*
 * Drives TodayClockFragment against the test server: each test sets a fixed map location, hosts
 * the fragment, waits for the today-record fetch and its reply, then taps the first gallery card
 * through reflection. clock() does the tap and confirms the dialog, and the tests check the
 * request's type, the labels and the rows in the store's clocks table. Removing the org's work
 * time shows that a tap then opens no dialog.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.sydanix.corelib.widget.ecogallery.EcoGalleryAdapterView;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import server.ServerRule;

public class ClockTest extends TabsTestBase {

	/** Clock in, then clock again (the later clock is the clock-out row); both reach the server and show in today's rows. */
	@Test
	public void clockInAndOut() throws Exception {
		AMapLocationClient.setLocation(new AMapLocation(30.259, 120.130).setAddress("浙江省", "杭州市", "西湖区", "文三路", "1号", "", "示范医院"));
		FragmentActivity a = host(new TodayClockFragment());
		// The fetch must be sent before idleUntilReplied can wait on its reply, and the label
		// checked next is filled from that reply.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD) != null));
		assertTrue(ServerRule.idleUntilReplied());
		assertEquals("上班时间：08:00", text(a, R.id.tv_attendance_work_up_time));

		clock(a);
		assertTrue(ServerRule.idleUntil(() -> !text(a, R.id.tv_attendance_work_up_time).startsWith("上班时间")));
		// The first clock of the day goes out with type 1, read from the last request sent to
		// URI_CLOCK.
		assertEquals("1", server.last(AppConfig.NetWork.URI_CLOCK).param("type"));
		// Expected text is the seven address parts of the fix joined with no separator; the empty
		// sixth part adds nothing.
		assertEquals("浙江省杭州市西湖区文三路1号示范医院", text(a, R.id.tv_attendance_work_up_address));
		assertEquals(1, server.store().where("clocks", "employeeId", "e1").size());

		clock(a);
		assertTrue(ServerRule.idleUntil(() -> !text(a, R.id.tv_attendance_work_down_time).startsWith("下班时间")));
		// A count of 2 shows the second clock was stored as a new row, not as an update of the
		// first.
		assertEquals(2, server.store().where("clocks", "employeeId", "e1").size());
	}

	/** On a day off (no work time for the org) the clock card is not workable: a tap neither asks nor clocks */
	@Test
	public void noClockOnDayOff() throws Exception {
		// Removing the workTimes rows of org o1 before the fragment loads is what makes today a
		// day off here.
		server.store().remove("workTimes", "orgId", "o1");
		AMapLocationClient.setLocation(new AMapLocation(30.259, 120.130).setAddress("浙江省", "杭州市", "西湖区", "文三路", "1号", "", "示范医院"));
		FragmentActivity a = host(new TodayClockFragment());
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD) != null));
		assertTrue(ServerRule.idleUntilReplied());
		EcoGalleryAdapterView<?> gallery = a.findViewById(R.id.wgallery);
		Method click = EcoGalleryAdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class);
		click.setAccessible(true);
		click.invoke(gallery, gallery.getChildAt(0), 0);
		// The result is not asserted: the wait only gives any reply a chance to open a dialog
		// before the null check.
		ServerRule.idleUntilReplied();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Taps the work-clock card (gallery position 0) and confirms the dialog */
	private static void clock(FragmentActivity a) throws Exception {
		EcoGalleryAdapterView<?> gallery = a.findViewById(R.id.wgallery);
		// performItemClick is fetched with getDeclaredMethod and made accessible so the test can
		// fire a gallery item click without touch events; position 0 is the work-clock card.
		Method click = EcoGalleryAdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class);
		click.setAccessible(true);
		click.invoke(gallery, gallery.getChildAt(0), 0);
		assertTrue(ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing the latest dialog keeps the next call's wait from matching this one.
		ShadowDialog.reset();
	}
}
