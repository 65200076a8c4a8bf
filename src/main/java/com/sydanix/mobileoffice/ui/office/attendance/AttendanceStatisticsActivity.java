/*
 * Shows one day's attendance summary: totals of clocked, unclocked, late and out persons, a
 * circular progress for the clocked share, and a per-department list. onCreate binds the views,
 * builds a month/day picker dialog, then posts a statistics request for the starting date.
 * Confirming the dialog rebuilds ymd and posts the request again. The shared ymd field links the
 * dialog, the request and the detail screens, which also get a type code and a department id. The
 * response listener empties and refills deptList, the same list DeptAdapter holds, so
 * notifyDataSetChanged redraws the rows.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DeptStatistics;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.widget.CircularProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名称：AttendanceStatisticsActivity <br>
 * 类描述：考勤管理---考勤统计<br>
 */
public class AttendanceStatisticsActivity extends BaseActivity {
	/**
	 * These count labels show placeholders while a request runs (onPreExecute) and get real
	 * numbers in onSuccess.
	 */
	private TextView tvPersonsClock, tvPersonsUnclock, tvPersonsLate, tvPersonsOut, tvDate;
	private ListView mLv;
	/**
	 * The same instance is handed to DeptAdapter, so it must be changed in place with clear/add;
	 * assigning a new list would leave the ListView showing the old one.
	 */
	private ArrayList<DeptStatistics> deptList;
	private DeptAdapter deptAdapter;
	private CircularProgressView cpvPersons;
	/**
	 * Selected date sent with each request and to the detail screens; it starts from
	 * DateUtil.getCurrDate() and is rebuilt only when the dialog is confirmed.
	 */
	private String ymd;
	private LinearLayout llPersonsClock, llPersonsUnclock, llPersonsLate, llPersonsOut, llDetail;

	// 时间选择部分
	private Calendar c;
	/**
	 * Both pickers work on indices: npMonth index i shows months[i], npDay index i shows days[i],
	 * which is day i + 1.
	 */
	private NumberPicker npMonth, npDay;
	private AlertDialog timeDialog;
	/**
	 * year is read once from the calendar and never changed, so every confirmed date uses it; day
	 * is 1-based.
	 */
	private int year, month, day, maxDay;
	/**
	 * Zero-padded day labels from "01" up to maxDay, rebuilt whenever the month changes.
	 */
	private String[] days;
	/**
	 * Index i here equals Calendar month i (0 is January), so an npMonth value can go straight
	 * into Calendar.MONTH.
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	private String[] years;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_statistics);
		setLeftTitle(R.string.title_attendance_statistics);
		// Order matters: init creates tvDate and the adapter that later callbacks use, and
		// initTimeDialog creates c and timeDialog before any click can reach them.
		init();
		initTimeDialog();
		initData();
	}

	private void init() {
		ymd = DateUtil.getCurrDate();
		deptList = new ArrayList<DeptStatistics>();
		tvPersonsClock = (TextView) findViewById(R.id.tv_frag_attendance_statistics_persons_clock);
		tvPersonsUnclock = (TextView) findViewById(R.id.tv_frag_attendance_statistics_persons_unclock);
		tvPersonsLate = (TextView) findViewById(R.id.tv_frag_attendance_statistics_persons_late);
		tvPersonsOut = (TextView) findViewById(R.id.tv_frag_attendance_statistics_persons_out);
		tvDate = (TextView) findViewById(R.id.tv_frag_attendance_statistics_date);
		llPersonsClock = (LinearLayout) findViewById(R.id.ll_frag_attendance_statistics_persons_clock);
		llPersonsUnclock = (LinearLayout) findViewById(R.id.ll_frag_attendance_statistics_persons_unclock);
		llPersonsLate = (LinearLayout) findViewById(R.id.ll_frag_attendance_statistics_persons_late);
		llPersonsOut = (LinearLayout) findViewById(R.id.ll_frag_attendance_statistics_persons_out);
		llDetail = (LinearLayout) findViewById(R.id.ll_attendance_statistics_detail);
		cpvPersons = (CircularProgressView) findViewById(R.id.cpv_attendance_statistics_persons);
		cpvPersons.setBackWidth(getResources().getDimensionPixelOffset(R.dimen.distance_5dp));
		cpvPersons.setProgWidth(getResources().getDimensionPixelOffset(R.dimen.distance_5dp));
		cpvPersons.setBackColor(R.color.pg_bg);
		cpvPersons.setProgColor(R.color.pg_pg_bg);
		mLv = (ListView) findViewById(R.id.lv_frag_attendance_statistics);
		deptAdapter = new DeptAdapter(deptList);
		mLv.setAdapter(deptAdapter);
		tvDate.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd"));
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resyncs the pickers to the last confirmed ymd, so values scrolled and then
				// cancelled are not shown again.
				resetTime(ymd);
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
		// Type codes sent to the detail screen: "0" clocked (also used by llDetail), "1"
		// unclocked, "2" late, "3" out; department rows send "4".
		llPersonsClock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail("0");
			}
		});
		llDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail("0");
			}
		});
		llPersonsUnclock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail("1");
			}
		});
		llPersonsLate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail("2");
			}
		});
		llPersonsOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail("3");
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // A department row passes that department's opId as deptId with type "4". Unlike
                // openDetail, it does not check getMemberAtts.
                Intent intent = new Intent();
                intent.setClass(AttendanceStatisticsActivity.this,AttendanceStatisticsDetailActivity.class);
                intent.putExtra("ymd",ymd);
                intent.putExtra("deptId",deptList.get(pos).getDeptId());
                intent.putExtra("type","4");
                startActivity(intent);
			}
		});
	}

    /**
     * Opens the detail screen for the whole scope, with an empty deptId, only when
     * LoginMessage.getMemberAtts() is true; otherwise it shows a toast.
     */
    private void openDetail(String type) {
        if (LoginMessage.getMemberAtts()) {
            Intent intent = new Intent();
            intent.setClass(AttendanceStatisticsActivity.this,AttendanceStatisticsDetailActivity.class);
            intent.putExtra("ymd",ymd);
            intent.putExtra("deptId","");
            intent.putExtra("type",type);
            startActivity(intent);

        } else {
            ToastUtil.toast(this, "无相关权限");
        }
    }

	/**
	 * The dialog is built once here and reused; resetTime and the month listener only rewrite
	 * picker ranges and labels.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_attendance_statistics_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		// 初始数据
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// init月
		npMonth = (NumberPicker) view.findViewById(R.id.np_attendance_statistics_time_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		// Blocking descendant focus keeps the pickers' inner text field from taking focus, so
		// values change only by scrolling.
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// init日
		npDay = (NumberPicker) view.findViewById(R.id.np_attendance_statistics_time_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9)
				days[i] = "0" + (i + 1);
			else
				days[i] = String.valueOf(i + 1);
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		// Index 0 is day 1, hence day - 1.
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// avoid rolling over into the next month when the current day exceeds the new month's length
				c.set(Calendar.DAY_OF_MONTH, 1);
				// Because the day was first set to 1, setting the month cannot overflow into the
				// next month.
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9)
						days[i] = "0" + (i + 1);
					else
						days[i] = String.valueOf(i + 1);
				}
				// Growing sets the labels before raising the max; shrinking lowers the max before
				// setting the labels. Either way the label array is never shorter than the picker
				// range. Example: January to February in a non-leap year lowers the max to 27,
				// then sets 28 labels.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				// Clamps the day to the new month's length: day 31 moving to a 30-day month
				// selects index 29 and sets day to 30.
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps the 1-based day in step with the picker index.
				day = newVal + 1;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds the date from picker labels: month index 2 and day index 4 give year +
				// "-03-05".
				ymd = year + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
				// Round-trips through toDate/getDateStr, so the label shows the date in DateUtil's
				// yyyy-MM-dd formatting.
				tvDate.setText(DateUtil.getDateStr(DateUtil.toDate(ymd, "yyyy-MM-dd"), "yyyy-MM-dd"));
				// Requests statistics again for the new date; the dialog is then closed.
				initData();
				timeDialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();

	}

	/**
	 * Reads month and day back from ymd and treats the month as 1-based, subtracting 1 for both
	 * Calendar and npMonth. c keeps its year, so the month length comes from that year.
	 */
	private void resetTime(String ymd) {
		month = DateUtil.getMonthByTime(ymd);
		day = DateUtil.getDayByTime(ymd);
		// avoid rolling over into the next month when the current day exceeds the new month's length
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9)
				days[i] = "0" + (i + 1);
			else
				days[i] = String.valueOf(i + 1);
		}
		npMonth.setValue(month - 1);
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Posts orgId and ymd. When the user lacks member permission, it also sends the user's own
	 * department name.
	 */
	private void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("ymd", ymd);
		if (!LoginMessage.getMemberAtts()) {
			params.put("deptName", UserInfo.getUserInfo().getEmployee().getDeptName());
		}
		// The listener's onPreExecute clears the screen, and onSuccess fills it from the response.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_STATISTICS, params, new getTodayStatisticsListener()));
	}

	private class getTodayStatisticsListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			tvPersonsClock.setText("--/--");
			tvPersonsUnclock.setText("--");
			tvPersonsLate.setText("--");
			tvPersonsOut.setText("--");
			cpvPersons.setProgress(0, 500L);
			deptList.clear();
			deptAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject resp) {
			try {
				if (resp.getBoolean("success")) {
					JSONObject data = resp.getJSONObject("data");
					int personsClock = data.getInt("personsClock");
					int persons = data.getInt("persons");
					int personsUnclock = data.getInt("personsUnclock");
					int personsLate = data.getInt("personsLate");
					int personsOut = data.getInt("personsOut");
					// Integer percentage of clocked persons, guarded against a zero total: 37 of
					// 50 gives 74, and 0 persons gives 0.
					int progress = persons == 0 ? 0 : (personsClock * 100) / persons;
					cpvPersons.setProgress(progress, 500L);
					tvPersonsClock.setText(personsClock + "/" + persons);
					tvPersonsLate.setText(String.valueOf(personsLate));
					tvPersonsOut.setText(String.valueOf(personsOut));
					tvPersonsUnclock.setText(String.valueOf(personsUnclock));

					// Rows are appended to the list that onPreExecute emptied. Each one keeps opId
					// as the id passed on when a row is clicked.
					JSONArray deptArray = data.getJSONArray("depts");
					for (int i = 0; i < deptArray.length(); i++) {
						JSONObject dept = deptArray.getJSONObject(i);
						String opId = dept.getString("opId");
						String name = dept.getString("name");
						int dPersons = dept.getInt("persons");
						int dPersonsClock = dept.getInt("personsClock");
						String avgWorkTime = dept.getString("avgWorkTime");

						DeptStatistics deptStatistics = new DeptStatistics();
						deptStatistics.setDeptId(opId);
						deptStatistics.setDeptName(name);
						deptStatistics.setPersons(String.valueOf(dPersons));
						deptStatistics.setPersonsClock(String.valueOf(dPersonsClock));
						deptStatistics.setAvgWorkTime(avgWorkTime);
						deptList.add(deptStatistics);
					}

					deptAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				// A false success flag or a missing key leaves the placeholders and an empty list
				// on screen.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row adapter over the activity's shared deptList; it reflects whatever the listener has
	 * added.
	 */
	private class DeptAdapter extends BaseAdapter {
		private ArrayList<DeptStatistics> list;
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call, to a fresh holder or the one stored in the recycled
		 * view's tag.
		 */
		private ViewHolder holder = null;

		private DeptAdapter(ArrayList<DeptStatistics> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AttendanceStatisticsActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DeptStatistics getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view already holds its ViewHolder in its tag, so inflating and looking up
			// views happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_frag_attendance_statistics, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_frag_attendance_statistics_dept);
				holder.tvStatistics = (TextView) convertView.findViewById(R.id.tv_item_frag_attendance_statistics_data);
				holder.tvWorkTime = (TextView) convertView.findViewById(R.id.tv_item_frag_attendance_statistics_worktime);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			DeptStatistics deptStatistics = getItem(position);
			holder.tvName.setText(deptStatistics.getDeptName());
			// Shown as clocked/total, matching the top summary's format.
			holder.tvStatistics.setText(deptStatistics.getPersonsClock() + "/" + deptStatistics.getPersons());
			holder.tvWorkTime.setText(deptStatistics.getAvgWorkTime());

			return convertView;
		}

		class ViewHolder {
			private TextView tvName;
			private TextView tvStatistics;
			private TextView tvWorkTime;
		}

	}

}
