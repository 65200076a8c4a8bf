/*
 * Shows one day's attendance detail for each employee, fetched from the server using the date,
 * type and, for type "4", the department passed in the launching Intent. onCreate reads the extras
 * and then runs init, initSearchDialog and initData in that order. The response listener turns
 * each employee into a StatisticsDetail whose clock records are flagged abnormal, either by their
 * position or through getWorkTimeRecords, and stores the rows in tempList. mList, the list
 * MyAdapter shows, is rebuilt from tempList by the search dialog's name and department filters,
 * and each row nests a ClockAdapter that lists its records.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.upload.AssetUploadImageActivity;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.MyLoginDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DeptStatistics;
import com.sydanix.mobileoffice.data.StatisticsDetail;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.WorkClockRecord;
import com.sydanix.mobileoffice.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日考勤明细
 */
public class AttendanceStatisticsDetailActivity extends BaseActivity {

	private MyAdapter myAdapter;

	private ListView mLv;

	private LoadingView mLoadingView;

	/**
	 * Rows currently shown. MyAdapter holds this same list object, so it is changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<StatisticsDetail> mList;

	/**
	 * Every row from the last successful load. Reset and commit in the search dialog rebuild mList
	 * from here, so filtering never sends a new request.
	 */
	private ArrayList<StatisticsDetail> tempList;

	private String ymd;

	private String deptId;

	private MyLoginDialog searchDialog;

	/**
	 * Departments for the search spinner, read from the "depts" extra. It must be non-null,
	 * because initSearchDialog sizes its array from it.
	 */
	private ArrayList<DeptStatistics> deptList;

	private String type;

	/**
	 * 选中部门id
	 */
	private String selectDeptId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_statistics_detail);

		// 搜索按钮点击事件
		setOnHeaderRightTextClickListener(R.string.search, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means a dialog that is already open is shown again rather than
				// being left as it is.
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
				searchDialog.show();
			}
		});

		// type must be non-null, because a switch on a null String throws NullPointerException. A
		// value outside "0" to "4" leaves the title unset.
		ymd = getIntent().getStringExtra("ymd");
		deptId = getIntent().getStringExtra("deptId");
		type = getIntent().getStringExtra("type");
		deptList = (ArrayList<DeptStatistics>) getIntent().getSerializableExtra("depts");

		// 设置title
		switch (type) {
		case "0":
			setLeftTitle("打卡明细");
			break;
		case "1":
			setLeftTitle("未打卡明细");
			break;
		case "2":
			setLeftTitle("迟到考勤明细");
			break;
		case "3":
			setLeftTitle("外勤明细");
			break;
		case "4":
			setLeftTitle("部门考勤明细");
			break;
		}

		// The order matters: init creates the lists and adapter that the dialog and the response
		// listener use, and the dialog needs deptList and type, which are read above.
		init();

		initSearchDialog();

		initData();

	}

	private void init() {
		mList = new ArrayList<>();
		tempList = new ArrayList<>();

		// The LoadingView is the list's empty view. Both its failure tap and its empty tap call
		// initData again, so they are the retry path.
		mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);

		mLoadingView.setOnLoadFailClickListener(new com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				initData();
			}
		});

		mLoadingView.setOnLoadEmptyClickListener(new com.sydanix.corelib.widget.dialog.LoadingView.OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				initData();
			}
		});

		mLv = (ListView) this.findViewById(R.id.lv_attendance_statistics_detail);
		mLv.setEmptyView(mLoadingView);

		// The adapter is given mList itself, so later changes to mList show after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(mList);
		mLv.setAdapter(myAdapter);

	}

	/**
	 * Builds the request and sends it without waiting. The result comes back through
	 * getStatisticsDetailListener.onSuccess or onError.
	 */
	private void initData() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("orgId", UserInfo.getOrgId());
		params.put("ymd", ymd);
		params.put("type", type);
		// The department id is sent only for the type "4" department view. The other types rely on
		// orgId and the date.
		if ("4".equals(type))
			params.put("deptId", deptId);

		params.put("employeeId", LoginMessage.getEmployeeId());

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_STATISTICS_DETAIL, params, new getStatisticsDetailListener()));
	}

	/**
	 * 获取用户打卡信息并统计
	 * 
	 * @throws Exception
	 */
	private List<WorkClockRecord> getWorkTimeRecords(JSONArray recordArray) throws Exception {
		// Turns one employee's raw records into at most four flagged records (first and last
		// before midTime, first and last from midTime on), followed by every type "2" record. The
		// day's times come from LoginMessage. JSON errors, or a null work hour when it is unboxed,
		// propagate to onSuccess's catch.
		List<WorkClockRecord> recordList = new ArrayList<>();
		List<WorkClockRecord> waigouList = new ArrayList<>();
		for (int i = 0; i < recordArray.length(); i++) {
			JSONObject js = recordArray.getJSONObject(i);
			long createTime = js.getLong("createTime");
			String type = js.isNull("type") ? "" : js.getString("type");
			String lat = js.getString("lat");
			String lon = js.getString("lon");
			String place = js.getString("place");
			String localRelativePath = js.getString("localRelativePath");
			String localRelativePathThumbnail = js.getString("localRelativePathThumbnail");

			WorkClockRecord wcr = new WorkClockRecord();
			wcr.setCreateTime(DateUtil.getDateStr(createTime, "HH:mm:ss"));
			wcr.setType(type);
			wcr.setLat(lat);
			wcr.setLon(lon);
			wcr.setPlace(place);
			// Type "2" records keep their image paths and take no part in the in/out evaluation.
			// They are appended unflagged at the end.
			if ("2".equals(type)) {
				wcr.setLocalRelativePath(localRelativePath);
				wcr.setLocalRelativePathThumbnail(localRelativePathThumbnail);
				waigouList.add(wcr);
			} else
				recordList.add(wcr);
		}
		// These session times are compared by time of day only, so each Calendar below is moved to
		// the same fixed date.
		long workStartTime = LoginMessage.getWorkStartTime();
		long napStartTime = LoginMessage.getNapStartTime();
		long midTime = LoginMessage.getMidTime();
		long napEndTime = LoginMessage.getNapEndTime();
		long workEndTime = LoginMessage.getWorkEndTime();
		Double workHour = LoginMessage.getWorkHour();

		Calendar workStartCal = Calendar.getInstance();
		workStartCal.setTimeInMillis(workStartTime);

		Calendar napStartCal = Calendar.getInstance();
		napStartCal.setTimeInMillis(napStartTime);

		Calendar midCal = Calendar.getInstance();
		midCal.setTimeInMillis(midTime);

		Calendar napEndCal = Calendar.getInstance();
		napEndCal.setTimeInMillis(napEndTime);

		Calendar workEndCal = Calendar.getInstance();
		workEndCal.setTimeInMillis(workEndTime);

		// Calendar months are zero-based, so this is 1 February 1970. Any fixed date works, as
		// long as every compared Calendar gets the same one.
		workStartCal.set(1970, 1, 1);
		napStartCal.set(1970, 1, 1);
		midCal.set(1970, 1, 1);
		napEndCal.set(1970, 1, 1);
		workEndCal.set(1970, 1, 1);

		Calendar clockInCal = Calendar.getInstance();
		Calendar clockOutCal = Calendar.getInstance();
		Calendar secondClockInCal = Calendar.getInstance();
		Calendar secondClockOutCal = Calendar.getInstance();

		Boolean isFirstIn = true;
		Boolean isSecondIn = true;

		WorkClockRecord morningIn = null;
		WorkClockRecord morningOut = null;
		WorkClockRecord afternoonIn = null;
		WorkClockRecord afternoonOut = null;

		for (int i = 0; i < recordList.size(); i++) {
			WorkClockRecord wcr = recordList.get(i);

			// The time is rebuilt from the stored "HH:mm:ss" string, so seconds are kept and
			// milliseconds dropped.
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTimeInMillis(DateUtil.toDate(wcr.getCreateTime(), "HH:mm:ss").getTime());
			tempCal.set(1970, 1, 1);

			// 早上签到、签退
			if (tempCal.getTimeInMillis() < midCal.getTimeInMillis()) {
				// The first record before midTime, in array order, becomes the morning sign-in.
				// Each later one overwrites morningOut, so the last morning record wins and any in
				// between are dropped.
				if (isFirstIn) {
					isFirstIn = false;
					clockInCal.setTimeInMillis(DateUtil.toDate(wcr.getCreateTime(), "HH:mm:ss").getTime());
					clockInCal.set(1970, 1, 1);
					wcr.setAbnormal(false);
					morningIn = wcr;
				} else {
					clockOutCal.setTimeInMillis(DateUtil.toDate(wcr.getCreateTime(), "HH:mm:ss").getTime());
					clockOutCal.set(1970, 1, 1);
					wcr.setAbnormal(false);
					morningOut = wcr;
				}
			} else {
				// 下午签到、签退
				if (isSecondIn) {
					isSecondIn = false;
					secondClockInCal.setTimeInMillis(DateUtil.toDate(wcr.getCreateTime(), "HH:mm:ss").getTime());
					secondClockInCal.set(1970, 1, 1);
					wcr.setAbnormal(false);
					afternoonIn = wcr;
				} else {
					secondClockOutCal.setTimeInMillis(DateUtil.toDate(wcr.getCreateTime(), "HH:mm:ss").getTime());
					secondClockOutCal.set(1970, 1, 1);
					wcr.setAbnormal(false);
					afternoonOut = wcr;
				}
			}
		}

		// The list is reused for the output, so the four selected records come out in the order
		// sign-in, sign-out, sign-in, sign-out, with absent ones skipped.
		recordList.clear();

		// From here until the final subtraction, workStartCal holds the work start plus one hour.
		// That is the late threshold here and the base for diff below.
		workStartCal.add(Calendar.HOUR_OF_DAY, 1);

		// 上午签到
		int morningInStatus = 0;
		// Status 0 means normal, 1 late and 2 absent. A missing sign-in counts as absent.
		if (morningIn != null) {
			if (clockInCal.getTimeInMillis() < workStartCal.getTimeInMillis()) {
				logger.debug("正常签到");
			} else if (clockInCal.getTimeInMillis() >= napStartCal.getTimeInMillis()) {
				morningInStatus = 2;
				logger.debug("旷工");
			} else {
				logger.debug("迟到");
				morningIn.setAbnormal(true);
				morningInStatus = 1;
			}

			recordList.add(morningIn);
		} else {
			morningInStatus = 2;
		}

		long morningTime = 0;

		// 上午签退
		if (morningOut != null) {
			// Morning time is counted only when the sign-in was normal or late. After an absent
			// sign-in the sign-out is listed but not flagged.
			if (morningInStatus == 0 || morningInStatus == 1) {
				// The net shift is 30 minutes before the work start, which is the earliest moment
				// counted.
				workStartCal.add(Calendar.HOUR_OF_DAY, -1);
				workStartCal.add(Calendar.MINUTE, -30);

				// 正常签退
				if (clockOutCal.getTimeInMillis() >= napStartCal.getTimeInMillis()) {
					// Counted time runs from the later of the sign-in and the earliest counted
					// moment to the earlier of the sign-out and napStart. With a 09:00 start, an
					// 08:30 sign-in and a 12:00 nap start, the result is 3h30m.
					if (clockInCal.getTimeInMillis() < workStartCal.getTimeInMillis())
						morningTime = napStartCal.getTimeInMillis() - workStartCal.getTimeInMillis();
					else
						morningTime = napStartCal.getTimeInMillis() - clockInCal.getTimeInMillis();
					logger.debug("正常签退");
				} else {
					if (clockInCal.getTimeInMillis() < workStartCal.getTimeInMillis())
						morningTime = clockOutCal.getTimeInMillis() - workStartCal.getTimeInMillis();
					else
						morningTime = clockOutCal.getTimeInMillis() - clockInCal.getTimeInMillis();
					logger.debug("早退");
					morningOut.setAbnormal(true);
				}

				// Restores the late threshold (start plus one hour), which diff below depends on.
				workStartCal.add(Calendar.HOUR_OF_DAY, 1);
				workStartCal.add(Calendar.MINUTE, 30);
			} else {
				logger.debug("旷工");
			}
			// The sign-out is listed even when no time was counted.
			recordList.add(morningOut);
		}

		int afternoonInStatus = 0;

		// 下午签到
		if (afternoonIn != null) {
			// After a normal morning sign-in, the afternoon absence threshold becomes workEnd + 1h
			// + (sign-in − (start + 1h)). With 09:00, 18:00 and an 08:30 sign-in, diff is −90
			// minutes and the threshold is 17:30.
			if (morningInStatus != 1 && morningInStatus != 2) {
				workEndCal.add(Calendar.HOUR_OF_DAY, 1);

				long diff = clockInCal.getTimeInMillis() - workStartCal.getTimeInMillis();
				workEndCal.add(Calendar.MILLISECOND, (int) diff);

				if (secondClockInCal.getTimeInMillis() < napEndCal.getTimeInMillis()) {
					logger.debug("正常签到");
				} else if (secondClockInCal.getTimeInMillis() >= workEndCal.getTimeInMillis()) {
					afternoonInStatus = 2;
					logger.debug("旷工");
				} else {
					logger.debug("迟到");
					afternoonIn.setAbnormal(true);
					afternoonInStatus = 1;
				}

				// Undoes both shifts so that workEndCal is the plain work end again for the
				// sign-out step.
				workEndCal.add(Calendar.MILLISECOND, (int) -diff);
				workEndCal.add(Calendar.HOUR_OF_DAY, -1);
			} else {
				// After a late or absent morning, the afternoon absence threshold is fixed at the
				// work end plus one hour.
				workEndCal.add(Calendar.HOUR_OF_DAY, 1);

				if (secondClockInCal.getTimeInMillis() < napEndCal.getTimeInMillis()) {
					logger.debug("正常签到");
				} else if (secondClockInCal.getTimeInMillis() >= workEndCal.getTimeInMillis()) {
					afternoonInStatus = 2;
					logger.debug("旷工");
				} else {
					logger.debug("迟到");
					afternoonIn.setAbnormal(true);
					afternoonInStatus = 1;
				}

				workEndCal.add(Calendar.HOUR_OF_DAY, -1);
			}
			recordList.add(afternoonIn);
		} else {
			// A missing afternoon sign-in counts as absent, so any afternoon sign-out is listed
			// but not evaluated.
			afternoonInStatus = 2;
		}
		long afternoonTime = 0;

		// 下午签退
		if (afternoonOut != null) {
			if (afternoonInStatus == 0 || afternoonInStatus == 1) {
				// Recomputes the same shifted end time as the sign-in step. Afternoon time runs
				// from the later of the sign-in and napEnd to the earlier of the sign-out and that
				// end time.
				if (morningInStatus != 1 && morningInStatus != 2) {
					workEndCal.add(Calendar.HOUR_OF_DAY, 1);

					long diff = clockInCal.getTimeInMillis() - workStartCal.getTimeInMillis();
					workEndCal.add(Calendar.MILLISECOND, (int) diff);

					if (secondClockInCal.getTimeInMillis() >= napEndCal.getTimeInMillis()) {
						if (secondClockOutCal.getTimeInMillis() > workEndCal.getTimeInMillis()) {
							afternoonTime = workEndCal.getTimeInMillis() - secondClockInCal.getTimeInMillis();
						} else {
							afternoonTime = secondClockOutCal.getTimeInMillis() - secondClockInCal.getTimeInMillis();
						}
					} else {
						if (secondClockOutCal.getTimeInMillis() > workEndCal.getTimeInMillis()) {
							afternoonTime = workEndCal.getTimeInMillis() - napEndCal.getTimeInMillis();
						} else {
							afternoonTime = secondClockOutCal.getTimeInMillis() - napEndCal.getTimeInMillis();
						}
					}

					workEndCal.add(Calendar.MILLISECOND, (int) -diff);
					workEndCal.add(Calendar.HOUR_OF_DAY, -1);

					// Morning and afternoon time together must reach workHour hours. Take workHour
					// 8, a 13:00 napEnd, an 08:30 sign-in and a 17:40 sign-out, with the end
					// capped at 17:30: 3h30m plus 4h30m equals 8h, which counts as normal.
					if (morningTime + afternoonTime >= workHour * 60 * 60 * 1000) {
						logger.debug("正常签退");
					} else {
						logger.debug("早退");
						afternoonOut.setAbnormal(true);
					}
				} else {
					// Without a normal morning sign-in, no hours are totalled. The sign-out only
					// has to reach the work end plus one hour.
					workEndCal.add(Calendar.HOUR_OF_DAY, 1);
					if (secondClockOutCal.getTimeInMillis() >= workEndCal.getTimeInMillis()) {
						logger.debug("正常签退");
					} else {
						logger.debug("早退");
						afternoonOut.setAbnormal(true);
					}
					workEndCal.add(Calendar.HOUR_OF_DAY, -1);
				}
			} else {
				logger.debug("旷工");
			}
			recordList.add(afternoonOut);
		}

		// Undoes the one-hour shift. workStartCal is local, so this has no effect outside the
		// method.
		workStartCal.add(Calendar.HOUR_OF_DAY, -1);

		recordList.addAll(waigouList);

		return recordList;
	}

	/**
	 * Builds the filter dialog once. The views captured by the listeners stay tied to this one
	 * dialog for the life of the activity.
	 */
	private void initSearchDialog() {
		View searchLayout = getLayoutInflater().inflate(R.layout.pop_attendance_statistics_detail_search, null);
		// 建立dialog
		searchDialog = new MyLoginDialog(this, searchLayout, R.style.login_dialog);
		searchDialog.setCancelable(true);
		TextView tv_reset = (TextView) searchLayout.findViewById(R.id.tv_pop_attendance_statistics_detail_search_reset);
		TextView tv_commit = (TextView) searchLayout.findViewById(R.id.tv_pop_attendance_statistics_detail_search_commit);
		final EditText et_condition = (EditText) searchLayout.findViewById(R.id.et_pop_attendance_statistics_detail_search_condition);
		final Spinner sp_dept = (Spinner) searchLayout.findViewById(R.id.sp_pop_attendance_statistics_detail_search_dept);
		LinearLayout ll_dept = (LinearLayout) searchLayout.findViewById(R.id.ll_pop_attendance_statistics_detail_search_dept);

		// The type "4" view already covers a single department, so the department row is hidden.
		if ("4".equals(type))
			ll_dept.setVisibility(View.GONE);

		// Index 0 is "all departments", and index i maps to deptList entry i − 1. With three
		// departments, the array has four entries.
		String[] deptArr = new String[deptList.size() + 1];
		for (int i = 0; i < deptList.size() + 1; i++) {
			if (i == 0)
				deptArr[i] = "所有部门";
			else
				deptArr[i] = deptList.get(i - 1).getDeptName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.sp_attendance_statistics_detail_search, deptArr);
		adapter.setDropDownViewResource(R.layout.sp_attendance_statistics_detail_search);
		sp_dept.setAdapter(adapter);

		sp_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Choosing index 0 clears the department filter.
				if (position == 0)
					selectDeptId = "";
				else
					selectDeptId = deptList.get(position - 1).getDeptId();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 重置
		tv_reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both inputs and shows every loaded row again without sending a request.
				et_condition.setText("");
				sp_dept.setSelection(0);

				mList.clear();
				mList.addAll(tempList);
				myAdapter.notifyDataSetChanged();

				searchDialog.dismiss();
			}
		});
		// 确定
		tv_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty name is a case-insensitive substring match and ignores the
				// department. The department filter applies only when the name box is empty.
				mList.clear();

				String where = String.valueOf(et_condition.getText());
				if (!"".equals(where)) {
					for (int i = 0; i < tempList.size(); i++) {
						StatisticsDetail td = tempList.get(i);
						if (td.getEmployeeName().toLowerCase().contains(where.toLowerCase()))
							mList.add(td);
					}
				} else {
					if (!"".equals(selectDeptId)) {
						for (int i = 0; i < tempList.size(); i++) {
							StatisticsDetail td = tempList.get(i);
							if (td.getDepartmentId().equals(selectDeptId))
								mList.add(td);
						}
					} else {
						mList.addAll(tempList);
					}
				}

				// An empty result puts the empty view into its empty state. Tapping it calls
				// initData, which sends a new request.
				if (mList.size() == 0) {
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
				}

				myAdapter.notifyDataSetChanged();

				searchDialog.dismiss();
			}
		});
	}

	/**
	 * Main list adapter. list is the activity's mList object, not a copy.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<StatisticsDetail> list;

		/**
		 * One holder field is shared across calls. It is reset on every getView, so it only
		 * briefly holds the current row's views.
		 */
		private ViewHolder holder = null;

		private MyAdapter(ArrayList<StatisticsDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AttendanceStatisticsDetailActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public StatisticsDetail getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_attendance_statistics_detail, null);

				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_name);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_dept);
				holder.tvWorkTime = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_worktime);
				holder.lvClock = (MyListView) convertView.findViewById(R.id.lv_item_attendance_statistics_detail_clock);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StatisticsDetail item = getItem(position);
			holder.tvName.setText(item.getEmployeeName());
			holder.tvDept.setText(item.getDepartmentName());
			// The server's workTime string is shown as is, with the "小时" (hours) suffix added.
			holder.tvWorkTime.setText(item.getWorkTime() + "小时");

			List<WorkClockRecord> records = item.getRecords();
			// A new ClockAdapter is created on each bind, so a recycled row always shows the
			// current employee's records.
			ClockAdapter clockAdapter = new ClockAdapter(records);
			holder.lvClock.setAdapter(clockAdapter);

			return convertView;
		}

		class ViewHolder {
			private TextView tvName;
			private TextView tvDept;
			private TextView tvWorkTime;
			private MyListView lvClock;
		}

	}

	/**
	 * Handles the detail response. Success fills tempList and mList, while failures and parse
	 * errors switch the empty view to its failure state.
	 */
	private class getStatisticsDetailListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// 判断连接是否成功
				if (response.getBoolean("success")) {
					// tempList is cleared only once success is confirmed, so a failed response
					// keeps the previous rows available to the filters.
					JSONArray employeeArray = response.getJSONArray("data");
					tempList.clear();

					// With no employees, the empty state is shown and the method returns early, so
					// mList is left as it was.
					if (employeeArray.length() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						return;
					}

					// When getIsElas() is 0, records are flagged by position. A single record is
					// checked only for lateness against the work start. Otherwise the first record
					// is checked for lateness, the last for leaving before the work end, and any
					// in between are never flagged.
					if (LoginMessage.getIsElas() == 0) {
						for (int i = 0; i < employeeArray.length(); i++) {
							JSONObject employeeObj = employeeArray.getJSONObject(i);

							String employeeId = employeeObj.getString("employeeId");
							String employeeName = employeeObj.getString("employeeName");
							String workTime = employeeObj.getString("workTime");
							String departmentId = employeeObj.getString("departmentId");
							String departmentName = employeeObj.getString("departmentName");

							List<WorkClockRecord> records = new ArrayList<>();

							JSONArray recordArray = employeeObj.getJSONArray("records");
							for (int j = 0; j < recordArray.length(); j++) {
								JSONObject js = recordArray.getJSONObject(j);
								long createTime = js.getLong("createTime");
								String type = js.isNull("type") ? "" : js.getString("type");
								String lat = js.getString("lat");
								String lon = js.getString("lon");
								String place = js.getString("place");
								String localRelativePath = js.getString("localRelativePath");
								String localRelativePathThumbnail = js.getString("localRelativePathThumbnail");

								WorkClockRecord wcr = new WorkClockRecord();
								wcr.setCreateTime(DateUtil.getDateStr(createTime, "HH:mm:ss"));
								wcr.setType(type);
								wcr.setLat(lat);
								wcr.setLon(lon);
								wcr.setPlace(place);
								if (recordArray.length() == 1) {
									wcr.setAbnormal(DateUtil.isLate(createTime, LoginMessage.getWorkStartTime()));
								} else {
									if (j == 0) {
										wcr.setAbnormal(DateUtil.isLate(createTime, LoginMessage.getWorkStartTime()));
									} else if (j == recordArray.length() - 1) {
										wcr.setAbnormal(DateUtil.isEarly(createTime, LoginMessage.getWorkEndTime()));
									} else {
										wcr.setAbnormal(false);
									}
								}

								// On this path every record keeps its image paths, whatever its
								// type. The type "2" ones are also flagged by position, but
								// ClockAdapter never colours them red.
								wcr.setLocalRelativePath(localRelativePath);
								wcr.setLocalRelativePathThumbnail(localRelativePathThumbnail);

								records.add(wcr);
							}

							StatisticsDetail statisticsDetail = new StatisticsDetail();
							statisticsDetail.setEmployeeId(employeeId);
							statisticsDetail.setEmployeeName(employeeName);
							statisticsDetail.setDepartmentId(departmentId);
							statisticsDetail.setDepartmentName(departmentName);
							statisticsDetail.setWorkTime(workTime);
							statisticsDetail.setRecords(records);

							tempList.add(statisticsDetail);
						}
					} else {
						// For any other getIsElas() value, getWorkTimeRecords selects and flags
						// each employee's records.
						for (int i = 0; i < employeeArray.length(); i++) {
							JSONObject employeeObj = employeeArray.getJSONObject(i);

							String employeeId = employeeObj.getString("employeeId");
							String employeeName = employeeObj.getString("employeeName");
							String workTime = employeeObj.getString("workTime");
							String departmentId = employeeObj.getString("departmentId");
							String departmentName = employeeObj.getString("departmentName");
							List<WorkClockRecord> records = getWorkTimeRecords(employeeObj.getJSONArray("records"));

							StatisticsDetail statisticsDetail = new StatisticsDetail();
							statisticsDetail.setEmployeeId(employeeId);
							statisticsDetail.setEmployeeName(employeeName);
							statisticsDetail.setDepartmentId(departmentId);
							statisticsDetail.setDepartmentName(departmentName);
							statisticsDetail.setWorkTime(workTime);
							statisticsDetail.setRecords(records);

							tempList.add(statisticsDetail);
						}
					}

					// mList is appended to rather than cleared, so it holds just the new rows only
					// if it was empty when the request went out.
					mList.addAll(tempList);
					myAdapter.notifyDataSetChanged();

				} else {
					// A response with success false puts the empty view into its failure state,
					// and tapping it retries.
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any parse failure shows STATE_LOAD_FAIL, which is also used for network errors, and
				// its tap sends the request again.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);

			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);

			// Picks a toast by error class, with a generic message for anything that is neither a
			// timeout nor a server error.
			if (error instanceof TimeoutError) {
				Toast.makeText(AttendanceStatisticsDetailActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AttendanceStatisticsDetailActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AttendanceStatisticsDetailActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}

			// The list is hidden and the failure state is shown, so the user can tap to retry
			// through initData.
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);

		}

	}

	/**
	 * Nested adapter for one employee's clock records, in the order the list was built.
	 */
	private class ClockAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<WorkClockRecord> list;

		private ClockAdapter(List<WorkClockRecord> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AttendanceStatisticsDetailActivity.this);
		}

		public int getCount() {
			return list.size();
		}

		public WorkClockRecord getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused without a holder, so views are looked up again on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_attendance_statistics_detail_clock, null);
			}

			TextView tvClockTime = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_clock_time);
			TextView tvClockPlace = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_clock_place);
			TextView tvWaiGou = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_tip);
			TextView tvClockPic = (TextView) convertView.findViewById(R.id.tv_item_attendance_statistics_detail_clock_pic);

			final WorkClockRecord data = getItem(position);
			tvClockTime.setText(data.getCreateTime());
			tvClockPlace.setText(data.getPlace());
			// Type "2" records show the tip and always use normal text colour. Other records turn
			// red when flagged abnormal.
			if ("2".equals(data.getType())) {
				tvWaiGou.setVisibility(View.VISIBLE);
				tvClockTime.setTextColor(getResources().getColor(R.color.main_text));
			} else {
				tvWaiGou.setVisibility(View.GONE);
				if (data.getAbnormal())
					tvClockTime.setTextColor(getResources().getColor(R.color.money_red));
				else
					tvClockTime.setTextColor(getResources().getColor(R.color.main_text));
			}

			// The picture link appears only when StringUtils.isNull reports a path.
			if (StringUtils.isNull(data.getLocalRelativePath())) {
				tvClockPic.setVisibility(View.GONE);
			} else {
				tvClockPic.setVisibility(View.VISIBLE);
			}

			// The listener is set again on every bind, so a recycled row opens the image path of
			// the record it now shows, with "0" passed as the edit extra.
			tvClockPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AttendanceStatisticsDetailActivity.this, AssetUploadImageActivity.class);
					intent.putExtra("file", "");
					intent.putExtra("fileUrl", data.getLocalRelativePath());
					intent.putExtra("edit", "0");
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

}
