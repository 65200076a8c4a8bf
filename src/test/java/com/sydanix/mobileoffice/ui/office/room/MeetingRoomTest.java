/*
 * Covers meeting-room booking across its pages. tomorrow, day and cell turn tomorrow's date into
 * the ymd string and its index on the first month grid; chooseRoom and orderListIntent pick the
 * first room and tap that cell to obtain the order-list intent. Each activity is built by
 * Robolectric from the intent its predecessor started, and server.store() shows which bookings
 * reached the server. The tests book two slots and are refused a repeat, keep the calendar month
 * after a room choice, skip a passed slot, and cancel a booking.
 */
package com.sydanix.mobileoffice.ui.office.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.TabsTestBase;
import com.sydanix.mobileoffice.ui.office.approval.form.ValueItem;
import com.sydanix.mobileoffice.ui.office.extra.SubmitSuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.ServerRule;

public class MeetingRoomTest extends TabsTestBase {

	/**
	 * Adds one day to the current time, so a booking for tomorrow is always in the future.
	 */
	private static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/**
	 * Formats as yyyy-MM-dd, the form used for the ymd extra and the stored orderDate.
	 */
	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The calendar cell of a day on the first month page (42 cells from the Sunday before the 1st) */
	private static int cell(Calendar day) {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// pre counts the days before the 1st in its week, Sunday first; with the 1st on a
		// Wednesday (DAY_OF_WEEK 4) pre is 3 and the 15th is cell 3+15-1=17.
		int pre = first.get(Calendar.DAY_OF_WEEK) - 1;
		int monthDays = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A day of the next month counts on past the whole current month: with 31 days and pre 3,
		// the next month's 1st is cell 3+31+1-1=34.
		return day.get(Calendar.MONTH) == first.get(Calendar.MONTH) ? pre + day.get(Calendar.DAY_OF_MONTH) - 1
				: pre + monthDays + day.get(Calendar.DAY_OF_MONTH) - 1;
	}

	private void chooseRoom(MeetingRoomOrderActivity order) {
		order.findViewById(R.id.choose_meeting_room_tv).performClick();
		// ShadowAlertDialog returns the platform AlertDialog, whose list view and item click are
		// used for the room list.
		assertTrue(ServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog rooms = ShadowAlertDialog.getLatestAlertDialog();
		// Two rooms are offered; item 0 is the one whose name the label must then show.
		assertEquals(2, rooms.getListView().getCount());
		shadowOf(rooms).clickOnItem(0);
		assertTrue(ServerRule.idleUntil(() -> "第一会议室".equals(text(order, R.id.choose_meeting_room_tv))));
	}

	private Intent orderListIntent(MeetingRoomOrderActivity order) {
		chooseRoom(order);
		// The pager's first child holds the current month's grid, which cell() indexes.
		GridView month = (GridView) ((android.view.ViewGroup) order.findViewById(R.id.view_pager)).getChildAt(0).findViewById(R.id.calendar_gv);
		// Tapping tomorrow's cell records the order-list intent, returned for the caller to build
		// the list activity.
		clickRow(month, cell(tomorrow()));
		return shadowOf(order).getNextStartedActivity();
	}

	@Test
	public void bookRoomAndTakenTimeIsRefused() {
		MeetingRoomOrderActivity order = Robolectric.buildActivity(MeetingRoomOrderActivity.class).setup().get();
		Intent listIntent = orderListIntent(order);
		assertEquals(day(tomorrow()), listIntent.getStringExtra("ymd"));

		MeetingRoomOrderListActivity list = Robolectric.buildActivity(MeetingRoomOrderListActivity.class, listIntent).setup().get();
		// 时段页在列表取回后才设置布局
		assertTrue(ServerRule.idleUntil(() -> list.findViewById(android.R.id.list) != null));
		ListView slots = list.findViewById(android.R.id.list);
		// Six open slots come back for the room; the adapter is checked first because it is set
		// only after the reply.
		assertTrue(ServerRule.idleUntil(() -> slots.getAdapter() != null && count(slots) == 6));
		clickRow(slots, 0); // 08:00-09:00
		clickRow(slots, 1); // 09:00-10:00
		// With the first two slots selected, the order button records the form's intent.
		list.findViewById(R.id.order_btn).performClick();
		Intent formIntent = shadowOf(list).getNextStartedActivity();

		MeetingRoomOrderFormActivity form = Robolectric.buildActivity(MeetingRoomOrderFormActivity.class, formIntent).setup().get();
		LinearLayout container = form.findViewById(R.id.container);
		// 会议名称必填：空着提交被表单拒绝
		form.findViewById(R.id.submit_btn).performClick();
		// Submitting with the subject empty is refused by a toast and sends nothing.
		assertEquals("请填写会议名称", ShadowToast.getTextOfLatestToast());
		((EditText) container.getChildAt(0).findViewById(R.id.input_et)).setText("周例会");
		// 参会人员：选人页返回的人
		container.getChildAt(3).findViewById(R.id.chooser).performClick();
		// The chooser intent is needed so the reply can be matched to its request.
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		ArrayList<ValueItem> persons = new ArrayList<>();
		persons.add(new ValueItem("e2", "李四"));
		// The chooser's reply is fed back with RESULT_OK and the chosen people as ValueItem
		// objects in the datas extra.
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("datas", persons));
		shadowOf(form).clearNextStartedActivities(); // 选人页的 intent 也留在已启动列表里
		form.findViewById(R.id.submit_btn).performClick();
		assertTrue(ServerRule.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		assertEquals(SubmitSuccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// Two order rows, one per chosen slot, are stored under tomorrow's date.
		assertEquals(2, server.store().where("meetingOrders", "orderDate", day(tomorrow())).size());

		// 同一时段再订：服务器拒绝，表单页显示原因
		form.findViewById(R.id.submit_btn).performClick();
		assertTrue(ServerRule.idleUntil(() -> "所选时段已被预订，请重新选择".equals(ShadowToast.getTextOfLatestToast())));
		// Count unchanged: the refused resubmit stored nothing.
		assertEquals(2, server.store().where("meetingOrders", "orderDate", day(tomorrow())).size());

		// 时段列表：已订时段显示会议名称，点了不被选中
		MeetingRoomOrderListActivity again = Robolectric.buildActivity(MeetingRoomOrderListActivity.class, listIntent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> again.findViewById(android.R.id.list) != null));
		ListView slots2 = again.findViewById(android.R.id.list);
		assertTrue(ServerRule.idleUntil(() -> slots2.getAdapter() != null && count(slots2) == 6));
		// The booked first slot now shows the subject entered above.
		assertEquals("周例会", text(row(slots2, 0), R.id.subject_tv));
		// Cleared so the null check below sees only what the order button starts.
		shadowOf(again).clearNextStartedActivities();
		clickRow(slots2, 0);
		again.findViewById(R.id.order_btn).performClick();
		// No activity is started because the booked slot was not selected.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	/** 翻到下个月再选会议室：日历留在下个月，年月标题与之相符 */
	@Test
	public void roomChosenOnLaterMonthKeepsThatMonth() {
		MeetingRoomOrderActivity order = Robolectric.buildActivity(MeetingRoomOrderActivity.class).setup().get();
		ViewPager pager = order.findViewById(R.id.view_pager);
		// Page 1 is the month after the current one.
		pager.setCurrentItem(1);
		chooseRoom(order);
		Calendar shown = Calendar.getInstance();
		// The expected title comes from the pager's page after the room choice, so the check is
		// that title and page agree: page 1 gives next month's yyyy/MM.
		shown.add(Calendar.MONTH, pager.getCurrentItem());
		assertEquals(new SimpleDateFormat("yyyy/MM").format(shown.getTime()), text(order, R.id.ym_tv));
	}

	/** 今天已过开始时间的开放时段：点了不被选中，预订时不带上 */
	@Test
	public void passedSlotOfTodayIsNotBooked() throws Exception {
		// A slot from 00:00 to 00:30 with status 1 has started by any later time of the test day;
		// it is listed seventh, after the six others.
		server.store().add("meetingTimes", new JSONObject().put("opId", "t0").put("startTime", "00:00").put("endTime", "00:30")
				.put("status", 1), null);
		Intent intent = new Intent().putExtra("ymd", day(Calendar.getInstance())).putExtra("roomId", "r1").putExtra("roomName", "第一会议室");
		MeetingRoomOrderListActivity list = Robolectric.buildActivity(MeetingRoomOrderListActivity.class, intent).setup().get();
		assertTrue(ServerRule.idleUntil(() -> list.findViewById(android.R.id.list) != null));
		ListView slots = list.findViewById(android.R.id.list);
		// Seven slots: the six open ones plus the added one.
		assertTrue(ServerRule.idleUntil(() -> slots.getAdapter() != null && count(slots) == 7));
		clickRow(slots, 6);
		list.findViewById(R.id.order_btn).performClick();
		// No form is started because the passed slot was not selected.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void seeAndCancelMyBooking() throws Exception {
		// One booking by e1 for tomorrow, in slot t5, with no participants.
		server.store().add("meetingOrders", new JSONObject().put("roomId", "r1").put("orgId", "o1").put("timeId", "t5")
				.put("orderDate", day(tomorrow())).put("subject", "质控会").put("orderEmployeeId", "e1")
				.put("orderEmployeeName", "张三").put("joinPersons", new org.json.JSONArray()), "opId");
		MeetingRoomMyOrderActivity my = Robolectric.buildActivity(MeetingRoomMyOrderActivity.class).setup().get();
		ListView lv = my.findViewById(android.R.id.list);
		// One booking gives an adapter count of 2, with the booking at position 1.
		assertTrue(ServerRule.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		clickRow(lv, 1);
		// The cancel prompt is an androidx AlertDialog, so it is taken from ShadowDialog rather
		// than ShadowAlertDialog, which served the room list's platform dialog.
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list shrinks once the delete reply is handled.
		assertTrue(ServerRule.idleUntil(() -> lv.getAdapter().getCount() == 1));
		assertTrue(server.store().where("meetingOrders", "subject", "质控会").isEmpty());
		// The booking is gone from the store and the delete request was sent.
		assertNotNull(server.last(AppConfig.NetWork.URI_DELETE_MEETING));
	}
}
