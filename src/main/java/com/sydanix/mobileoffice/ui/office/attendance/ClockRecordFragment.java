/*
 * Lists the current employee's clock records for today and labels the first and last of them with
 * an attendance status. Loading runs when the view is created and on each pull-to-refresh. It
 * posts the organisation and employee ids through Netroid, and the response listener parses the
 * work window and the records, computes the statuses and swaps in a fresh adapter. onFinish stops
 * the refresh spinner. A scroll listener keeps pull-to-refresh enabled only while the list is at
 * its top.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockRecordFragment extends Fragment {
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LayoutInflater mLayoutInflater;
	private TodayClockRecordAdapter mTodayClockRecordAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_clock_record, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLayoutInflater = LayoutInflater.from(getContext());
		mListView = (ListView) view.findViewById(android.R.id.list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_theme_green);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fetchTodayClockRecord();
			}
		});

		// This listener stops the swipe gesture from starting a refresh while the list is scrolled
		// down.
		mListView.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefreshLayout));

		fetchTodayClockRecord();
	}

	private void fetchTodayClockRecord() {
		Map<String, Object> params = new HashMap<>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD, params, new FetchTodayClockRecordResponseListener()));
	}

	private class FetchTodayClockRecordResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();

			// Clears the refresh spinner that a swipe started.
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Any missing or mistyped field throws JSONException, which is printed; the previous
			// adapter, if there is one, stays in place.
			try {
				JSONObject data = response.getJSONObject("data");
				JSONObject todayWorkTime = data.getJSONObject("todayWorkTime");

				todayWorkTime.getInt("work");
				long startTime = todayWorkTime.getLong("startTime");
				long endTime = todayWorkTime.getLong("endTime");
				if (!todayWorkTime.isNull("info")) {
					todayWorkTime.getString("info");
				}

				JSONArray records = data.getJSONArray("records");
				List<WorkClockRecord> items = new ArrayList<>();
				for (int i = 0; i < records.length(); ++i) {
					JSONObject record = records.getJSONObject(i);
					WorkClockRecord wcr = new WorkClockRecord();
					wcr.createTime = record.getLong("createTime");
					wcr.lat = record.getDouble("lat");
					wcr.lon = record.getDouble("lon");
					wcr.place = record.getString("place");
					wcr.type = record.getInt("type");
					items.add(wcr);
				}

				// status carries the first record's outcome into the last-record check: 0 for on
				// time or no records, 1 for late, 2 for absent.
				int count = items.size();
				int status = 0;
				if (count > 0) {
					WorkClockRecord firstRecord = items.get(0);
					Calendar cal = GregorianCalendar.getInstance();
					cal.setTimeInMillis(firstRecord.createTime);
					Calendar startCal = GregorianCalendar.getInstance();
					startCal.setTimeInMillis(startTime);
					Calendar endCal = GregorianCalendar.getInstance();
					endCal.setTimeInMillis(endTime);

					// Setting the same year, month and day on all three calendars leaves only
					// their time of day, so the comparisons ignore the date. Calendar months are
					// zero-based, so month 1 is February.
					cal.set(1970, 1, 1);
					startCal.set(1970, 1, 1);
					endCal.set(1970, 1, 1);

					// A one-minute grace period after startTime still counts as a normal sign-in.
					// With a 09:00 start, a first punch at 09:00:40 is normal and one at 09:05 is
					// late (status 1). With an 18:00 end, a first punch at 18:30 is absent (status
					// 2).
					if (cal.getTimeInMillis() < startCal.getTimeInMillis() + 60 * 1000) {
						firstRecord.status = "正常签到";
					} else if (cal.getTimeInMillis() > endCal.getTimeInMillis()) {
						firstRecord.status = "旷工";
						status = 2;
					} else {
						firstRecord.status = "迟到";
						status = 1;
					}
				}
				// The last punch is judged only when there are at least two records, so a single
				// record gets one label. Records between the first and the last keep a null
				// status.
				if (count > 1) {
					WorkClockRecord lastRecord = items.get(items.size() - 1);
					Calendar cal = GregorianCalendar.getInstance();
					cal.setTimeInMillis(lastRecord.createTime);
					Calendar endCal = GregorianCalendar.getInstance();
					endCal.setTimeInMillis(endTime);

					cal.set(1970, 1, 1);
					endCal.set(1970, 1, 1);

					// When the first punch is absent, the last one gets no status. Otherwise a
					// punch before the end time of day is an early leave, and one at or after it
					// is a normal sign-out: with an 18:00 end, 17:45 is early and 18:00 is normal.
					if (status == 0 || status == 1) {
						if (cal.getTimeInMillis() < endCal.getTimeInMillis()) {
							lastRecord.status = "早退";
						} else {
							lastRecord.status = "正常签退";
						}
					}
				}

				// Each successful load builds a new adapter rather than updating the old one.
				mTodayClockRecordAdapter = new TodayClockRecordAdapter(items);
				mListView.setAdapter(mTodayClockRecordAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class TodayClockRecordAdapter extends BaseAdapter {
		private List<WorkClockRecord> items;

		public TodayClockRecordAdapter(List<WorkClockRecord> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public WorkClockRecord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_clock_record, parent, false);
			}

			TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			TextView statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			TextView placeTv = (TextView) convertView.findViewById(R.id.place_tv);

			WorkClockRecord item = getItem(position);
			// Only the hour and minute are shown, and the status text is empty for records that
			// received no status.
			String time = DateUtil.getDateStr(item.createTime, "HH:mm");
			timeTv.setText(time);
			placeTv.setText(item.place);
			statusTv.setText(item.status);
			return convertView;
		}
	}

	private class WorkClockRecord {
		/**
		 * Epoch milliseconds; compared by time of day against the work window and formatted for
		 * display.
		 */
		private long createTime;
		private double lat;
		private double lon;
		private String place;
		private int type;
		private String status;
	}

	/**
	 * ListView on ScrollListener for SwipeRefreshLayout
	 */
	public static class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
		private SwipeRefreshLayout mSwipeView;
		private AbsListView.OnScrollListener mOnScrollListener;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
			this.mSwipeView = swipeView;
			this.mOnScrollListener = onScrollListener;
		}

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			mSwipeView = swipeView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * @param firstVisibleItem
		 *            第一个可见的Item的位置
		 * @param visibleItemCount
		 *            在View中可见的Item的总数
		 * @param totalItemCount
		 *            Item的总数
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// getChildAt takes a child index, not an adapter position. Its result is used only
			// when firstVisibleItem is 0, where the two match.
			View firstChild = view.getChildAt(firstVisibleItem);
			// Refresh is allowed only when the first row is visible and flush with the top, or
			// when the list has no children, as with an empty list.
			if (firstVisibleItem == 0 && (firstChild == null || (firstChild.getTop() == 0))) {
				// 如果首个元素 或者 第一个可见Item的位置为0（意味着ListView拉到了最顶部）
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);
			}
			// The optional wrapped listener still receives every scroll event.
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}
}
