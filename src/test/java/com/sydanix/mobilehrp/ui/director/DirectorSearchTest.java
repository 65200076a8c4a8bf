/*
 * Covers the director queries: today's off-site schedule grouped by person, narrowing it to one
 * branch, and transfer counts by direction. A final check confirms that a day past the end of the
 * picked month is clamped before it is sent. Records are seeded into the server store first, with
 * dates computed from the current clock, so the default ranges include them.
 */
package com.sydanix.mobilehrp.ui.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import server.ServerRule;

public class DirectorSearchTest extends HrpNatTestBase {

	@Test
	public void searchSchedulesAndTransfers() throws Exception {
		// Both schedule records use today's date so they fall inside the default current-month
		// range.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		outside("DR01", "赵主任", "B01", "东城社区卫生院", today);
		outside("DR02", "钱主任", "B02", "西城社区卫生院", today);

		// 日程：本月按人分组，今天的两位主任
		DirectorSearchActivity a = Robolectric.buildActivity(DirectorSearchActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_director_search_schedule_task);
		// Two seeded records for two doctors make two grouped rows.
		assertTrue(rows(lv, 2));
		assertEquals("赵主任", text(row(lv, 0), R.id.tv_item_director_search_schedule_person_name));

		// 按院查询（选院页返回结果码 2 和所选分院）
		DirectorSearchScheduleFragment f = (DirectorSearchScheduleFragment) a.getSupportFragmentManager().getFragments().get(0);
		// The fragment is driven directly with what the branch picker returns: result code 2 and a
		// list holding one branch id.
		f.onActivityResult(0, 2, new Intent().putExtra("list", new ArrayList<>(Arrays.asList("B02"))));
		// Both the reply and the request are checked: the list must drop to the one record of that
		// branch, and the last request must carry type "1".
		assertTrue(ServerRule.idleUntil(() -> count(lv) == 1 && "1".equals(server.last(AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_SCHEDULE_DETAIL).param("type"))));
		assertEquals("西城社区卫生院", text(row(lv, 0), R.id.tv_item_director_search_schedule_hospital_name));

		// 转诊：默认上月，按方向计人数
		Calendar last = Calendar.getInstance();
		// The transfer screen defaults to last month, so the seeded transfers are dated on its
		// tenth day.
		last.add(Calendar.MONTH, -1);
		String day = new SimpleDateFormat("yyyy-MM").format(last.getTime()) + "-10";
		// Two records go one way and one the other; the group counts below are 2, 1 and 0.
		transfer("toDown", "东城社区卫生院", "mz", day);
		transfer("toDown", "东城社区卫生院", "zy", day);
		transfer("toUp", "西城社区卫生院", "mz", day);
		DirectorSearchTransferActivity t = Robolectric.buildActivity(DirectorSearchTransferActivity.class).setup().get();
		ExpandableListView ev = (ExpandableListView) t.findViewById(R.id.lv_director_search_transfer);
		// The adapter is set only when the reply arrives, so the test waits for it before reading
		// groups.
		assertTrue(ServerRule.idleUntil(() -> ev.getExpandableListAdapter() != null));
		assertEquals("2", text(ev.getExpandableListAdapter().getGroupView(0, false, null, ev), R.id.tv_item_director_search_transfer_count));
		assertEquals("1", text(ev.getExpandableListAdapter().getGroupView(1, false, null, ev), R.id.tv_item_director_search_transfer_count));
		// The third group has no seeded record and must still show a zero count.
		assertEquals("0", text(ev.getExpandableListAdapter().getGroupView(2, false, null, ev), R.id.tv_item_director_search_transfer_count));
	}

	@Test
	public void pickedDayBeyondTheMonthIsNotSent() {
		DirectorSearchTransferActivity t = Robolectric.buildActivity(DirectorSearchTransferActivity.class).setup().get();
		// Tapping the end-time row opens a popup whose first child holds the date pickers and
		// whose second child confirms.
		t.findViewById(R.id.ll_director_search_transfer_endtime).performClick();
		ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup pickers = (ViewGroup) pop.getChildAt(0);
		((NumberPicker) pickers.getChildAt(1)).setValue(4);
		((NumberPicker) pickers.getChildAt(2)).setValue(31);
		// The pickers were set to April and day 31 just above; confirming that invalid date must
		// not pass day 31 through.
		pop.getChildAt(1).performClick();
		t.findViewById(R.id.tv_director_search_transfer_commit).performClick();
		// April has 30 days, so the expected end time is the 30th of the current year.
		String end = Calendar.getInstance().get(Calendar.YEAR) + "-04-30";
		assertTrue(ServerRule.idleUntil(() -> end.equals(server.last(AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_TRANSFER).param("endTime"))));
	}

	/**
	 * Seeds one off-site work record with sign-in at 08:30 and no sign-out.
	 */
	private void outside(String doctorId, String doctor, String branchId, String branch, String date) throws Exception {
		server.store().add("nat3_work_outsides", new JSONObject().put("doctorId", doctorId).put("doctorName", doctor)
				.put("branchId", branchId).put("workBranch", branch).put("sheduleDate", date)
				.put("signInTime", date + " 08:30:00").put("signOutTime", JSONObject.NULL).put("statusDesc", "正常"), null);
	}

	/**
	 * Seeds one transfer record; direction, org and kind decide which group counts it.
	 */
	private void transfer(String direction, String org, String kind, String date) throws Exception {
		server.store().add("nat3_transfers", new JSONObject().put("direction", direction).put("orgName", org)
				.put("kind", kind).put("date", date), null);
	}
}
