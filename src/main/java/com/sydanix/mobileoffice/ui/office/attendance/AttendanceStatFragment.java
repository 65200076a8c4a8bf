/*
 * Shows one employee's monthly attendance summary and a list of records in a chosen category, both
 * fetched from the server for a chosen year-month. On view creation the fragment binds its views,
 * builds a year/month picker dialog and posts the first query. After that, every change of month,
 * every change of category (the clickable rows) and every successful return from an approval or
 * form screen re-runs loadAttendanceStat. That call blanks the counters, posts orgId, employeeId,
 * mChooseYM and mType, and lets MonthAttendanceStat fill the counters, progress bars and list from
 * the reply. mChooseYM and mType are the shared query state that each of these paths writes before
 * it reloads.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.AbnormalRecord;
import com.sydanix.mobileoffice.data.AttendanceMonthStat;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.ApplyInputNewActivity;
import com.sydanix.mobileoffice.ui.office.approval.ApprovalActivity;
import com.sydanix.mobileoffice.widget.CustomizedProgressBar;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceStatFragment extends Fragment {
	private Log logger = LogFactory.getLog(AttendanceStatFragment.class);

	/**
	 * Weekday suffixes ordered Sunday first, so that Calendar.DAY_OF_WEEK minus one indexes them
	 * directly (see getWeekDay).
	 */
	private static final String[] DAYS = { "（星期日）", "（星期一）", "（星期二）",
			"（星期三）", "（星期四）", "（星期五）", "（星期六）" };

	private TextView mAttendanceDaysTv;
	private TextView mOfficialBusinessDaysTv;
	private TextView mLateDaysTv;
	private TextView mBusinessTripDaysTv;
	private TextView mLeaveEarlyDaysTv;
	private TextView mOffWorkDaysTv;
	private TextView mAbsenteeismDaysTv;
	private TextView tvLeaveForgetClock;
	private TextView tvMakeUpClock;

	private CustomizedProgressBar pbOfficialBusinessDays;
	private CustomizedProgressBar pbLateDays;
	private CustomizedProgressBar pbBusinessTripDays;
	private CustomizedProgressBar pbLeaveEarlyDays;
	private CustomizedProgressBar pbOffWorkDays;
	private CustomizedProgressBar pbAbsenteeismDays;
	private CustomizedProgressBar pbLeaveForgetClock;
	private CustomizedProgressBar pbMakeUpClock;

	private AlertDialog timeDialog;
	/**
	 * Picker state shared by the picker listeners, resetTime and the confirm button. calendar and
	 * year/month are kept in step whenever a picker value changes.
	 */
	private Calendar calendar;
	private int year;
	private int month;
	private String mChooseYM;// 查询时间(未选择时默认为当前月)
	private NumberPicker npYear;
	private NumberPicker npMonth;
	private TextView tvYear;
	private TextView tvMon;
	private TextView tvTitle;
	private TextView tvMember;

	private LoadingDialog mLoadingDialog;
	private ListView mListView;
	private TextView mEmptyTv;
	private AbnormalRecordAdapter mAbnormalRecordAdapter;
	private int mType = 0;// （0：异常，1：公出，2：出差，4：补卡，5：迟到，6：早退，7：旷工，8：漏打卡）
	private LinearLayout llLate;
	private LinearLayout llEarly;
	private LinearLayout llAbsenteeism;
	private LinearLayout llForget;
	private LinearLayout llAll;
	private LinearLayout llOut;
	private LinearLayout llTravel;
	private LinearLayout llLeave;
	private LinearLayout llRemake;
	private LinearLayout llTime;

	/**
	 * Labels for the year picker, filled in initTimeDialog with 101 consecutive years centred on
	 * the current year. Picker index 50 is always the current year.
	 */
	private String[] years;
	/**
	 * Two-digit month labels. Index 0-11 matches Calendar.MONTH, so a picker value can be used
	 * both as a Calendar month and as the text placed in mChooseYM.
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_attendance_stat, container, false);
	}

	/**
	 * Order matters here. init sets mChooseYM and binds every view that loadAttendanceStat writes
	 * to, so it must run before the first query. The picker dialog must exist before the time row
	 * can be tapped.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init(view);
		initTimeDialog();
		loadAttendanceStat();
	}

	/**
	 * Binds the summary counters, progress bars, list and clickable rows, and sets the starting
	 * query to the current month with the abnormal category. It also gives each category row its
	 * own typeClickListener code.
	 */
	private void init(View view) {
		mLoadingDialog = new LoadingDialog(getContext());

		// The default query month is the current year-month in "yyyy-MM" form, the same form the
		// confirm button and the month list later write.
		mChooseYM = DateUtil.getDateStr(
				GregorianCalendar.getInstance().getTime(), "yyyy-MM");

		mAttendanceDaysTv = (TextView) view.findViewById(R.id.attendance_days);
		mOfficialBusinessDaysTv = (TextView) view
				.findViewById(R.id.official_business_days);
		mLateDaysTv = (TextView) view.findViewById(R.id.late_days);
		mBusinessTripDaysTv = (TextView) view
				.findViewById(R.id.business_trip_days);
		mLeaveEarlyDaysTv = (TextView) view
				.findViewById(R.id.leave_early_days);
		mOffWorkDaysTv = (TextView) view.findViewById(R.id.off_work_days);

		mAbsenteeismDaysTv = (TextView) view
				.findViewById(R.id.absenteeism_days);
		tvLeaveForgetClock = (TextView) view
				.findViewById(R.id.tv_leave_forget_clock);
		tvMakeUpClock = (TextView) view.findViewById(R.id.tv_make_up_clock);

		tvTitle = (TextView) view.findViewById(R.id.tv_attendance_stat_title);
		tvTitle.setText(getString(R.string.attendance_record) + "-"
				+ getString(R.string.abnormal));
		tvMember = (TextView) view.findViewById(R.id.tv_attendance_stat_member);
		// The link to the members' attendance screen is shown only when the login data enables it
		// for this user.
		if (LoginMessage.getMemberAtts()) {
			tvMember.setVisibility(View.VISIBLE);
		} else {
			tvMember.setVisibility(View.GONE);
		}
		tvYear = (TextView) view.findViewById(R.id.tv_attendance_stat_year);
		tvYear.setText(DateUtil.getCurrYear() + "年");
		tvMon = (TextView) view.findViewById(R.id.tv_attendance_stat_mon);
		tvMon.setText(DateUtil.getCurrMonth() + "月");

		pbOfficialBusinessDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_official_business_days);
		pbLateDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_late_days);
		pbBusinessTripDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_business_trip_days);
		pbLeaveEarlyDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_leave_early_days);
		pbOffWorkDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_off_work_days);
		pbAbsenteeismDays = (CustomizedProgressBar) view
				.findViewById(R.id.pb_absenteeism_days);
		pbLeaveForgetClock = (CustomizedProgressBar) view
				.findViewById(R.id.pb_leave_forget_clock);
		pbMakeUpClock = (CustomizedProgressBar) view
				.findViewById(R.id.pb_make_up_clock);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mEmptyTv = (TextView) view.findViewById(android.R.id.empty);
		mListView.setEmptyView(mEmptyTv);

		llLate = (LinearLayout) view.findViewById(R.id.ll_attendance_stat_late);
		llEarly = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_early);
		llAbsenteeism = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_absenteeism);
		llForget = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_forget);

		llAll = (LinearLayout) view.findViewById(R.id.ll_attendance_stat_all);
		llOut = (LinearLayout) view.findViewById(R.id.ll_attendance_stat_out);
		llTravel = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_travel);
		llLeave = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_leave);
		llRemake = (LinearLayout) view
				.findViewById(R.id.ll_attendance_stat_remake);

		llTime = (LinearLayout) view.findViewById(R.id.ll_attendance_stat_time);

		// The codes passed here are the values later sent as recordType. For example, the late row
		// sends 5 and the "all" row sends 0.
		llLate.setOnClickListener(new typeClickListener(5));
		llEarly.setOnClickListener(new typeClickListener(6));
		llAbsenteeism.setOnClickListener(new typeClickListener(7));
		llForget.setOnClickListener(new typeClickListener(8));

		llAll.setOnClickListener(new typeClickListener(0));
		llOut.setOnClickListener(new typeClickListener(1));
		llTravel.setOnClickListener(new typeClickListener(2));
		llLeave.setOnClickListener(new typeClickListener(3));
		llRemake.setOnClickListener(new typeClickListener(4));

		// 选择查询年月
		llTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Before showing the dialog, the pickers are moved back to the month actually
				// being queried. Without this, a value scrolled to earlier and then cancelled
				// would still be shown.
				resetTime(mChooseYM);

				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
		tvMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MemberAttendanceStatActivity.class);
				startActivity(intent);
			}

		});
	}

	/**
	 * Builds the year/month dialog once and keeps it in timeDialog. Picker changes only update the
	 * local year/month state. The query changes only when the positive button is pressed.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_attendance_stat_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);

		builder.setView(view);

		calendar = Calendar.getInstance();

		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so month starts as the index of the current month in months.
		month = calendar.get(Calendar.MONTH);

		npYear = (NumberPicker) view
				.findViewById(R.id.np_attendance_stat_time_year);
		// Fifty years on each side of the current year plus the current year itself. If the
		// current year is Y, index 0 holds Y-50, index 50 holds Y and index 100 holds Y+50.
		int length = 50 * 2 + 1;
		years = new String[length];
		for (int i = 0; i < length; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth = (NumberPicker) view
				.findViewById(R.id.np_attendance_stat_time_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The picker value is an index into years, not a year. The year is recovered by
				// parsing the displayed label.
				calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = calendar.get(Calendar.YEAR);
			}
		});

		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// newVal is already 0-based, which matches Calendar.MONTH directly.
				calendar.set(Calendar.MONTH, newVal);
				month = calendar.get(Calendar.MONTH);
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The month part is taken from the picker's current index rather than from the
				// month field, so it is always a two-digit label from months. For example, index 6
				// gives "yyyy-07".
				mChooseYM = year + "-" + months[npMonth.getValue()];

				tvYear.setText(year + "年");
				tvMon.setText(months[npMonth.getValue()] + "月");

				// All bars are cleared first. If the new month's reply reports zero work days, the
				// bar-setting block in MonthAttendanceStat is skipped and the bars stay at zero
				// instead of keeping the previous month's values.
				pbOfficialBusinessDays.setCurrentCount(0, 500);
				pbLateDays.setCurrentCount(0, 500);
				pbBusinessTripDays.setCurrentCount(0, 500);
				pbLeaveEarlyDays.setCurrentCount(0, 500);
				pbOffWorkDays.setCurrentCount(0, 500);
				pbAbsenteeismDays.setCurrentCount(0, 500);
				pbMakeUpClock.setCurrentCount(0, 500);
				pbLeaveForgetClock.setCurrentCount(0, 500);
				// A month change always falls back to category 0, so the list shows that category
				// for the new month.
				mType = 0;
				loadAttendanceStat();
				timeDialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}

	// 按已选年月重置选择器
	private void resetTime(String time) {
		// DateUtil returns a 1-based month here, which is why 1 is subtracted before it is used as
		// a Calendar month or a picker index. For example, "yyyy-07" gives month 7 and picker
		// index 6.
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		// Converts the year back into a picker index relative to the current year, the reverse of
		// how years was built. A year three back from the current one maps to index 47.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
	}

	/**
	 * Puts placeholder dashes in every counter and attaches an empty adapter. Until the reply
	 * arrives, or if it fails or reports no success, the screen never shows the previous query's
	 * figures or rows.
	 */
	private void resetAttendanceStat() {
		mAttendanceDaysTv.setText(getString(R.string.work_days_value, "--",
				"--"));
		mOfficialBusinessDaysTv.setText("--");
		mLateDaysTv.setText("--");
		mBusinessTripDaysTv.setText("--");
		mLeaveEarlyDaysTv.setText("--");
		mOffWorkDaysTv.setText("--");
		mAbsenteeismDaysTv.setText("--");
		tvMakeUpClock.setText("--");
		tvLeaveForgetClock.setText("--");

		// A new adapter is created instead of clearing the old one. mAbnormalRecordAdapter
		// therefore always refers to the list currently on screen, which updateItemStatus relies
		// on.
		mAbnormalRecordAdapter = new AbnormalRecordAdapter(getActivity(),
				new ArrayList<AbnormalRecord>());
		mListView.setAdapter(mAbnormalRecordAdapter);
	}

	// 查询某人某月考勤统计
	private void loadAttendanceStat() {
		// Clearing happens before the request is queued, so the placeholders are already visible
		// while the request is pending.
		resetAttendanceStat();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());
		params.put("ym", mChooseYM);
		// recordType carries the category code last set by a typeClickListener, or 0 after a month
		// change.
		params.put("recordType", mType);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_MONTH_ATTENDANCE_STAT, params,
				new MonthAttendanceStat()));
	}

	/**
	 * Handles the monthly stat reply. It expects data.stat, which is mapped onto
	 * AttendanceMonthStat, and data.records, which becomes the list. A missing key throws
	 * JSONException, which is only logged, so the placeholders from resetAttendanceStat stay on
	 * screen.
	 */
	private class MonthAttendanceStat extends
			BasicResponseListener<JSONObject> {
		/**
		 * df pads whole counts to two digits, so 3 becomes "03". fractionDf keeps two decimals for
		 * fractional days, so 2.5 becomes "02.50".
		 */
		private DecimalFormat df = new DecimalFormat("00");
		private DecimalFormat fractionDf = new DecimalFormat("00.00");

		@Override
		public void onSuccess(JSONObject response) {
			JSONObject data;
			JSONObject jsonObject;
			JSONArray records;

			try {
				// The reply can arrive after the fragment has been detached. getString needs an
				// attached fragment, so the method returns before touching any views.
				if (!isAdded()) {
					return;
				}
				logger.debug("1111");

				// A reply with success=false leaves the screen in its reset state and attaches no
				// records.
				if (response.getBoolean("success")) {
					data = response.getJSONObject("data");
					jsonObject = data.getJSONObject("stat");
					records = data.getJSONArray("records");

					AttendanceMonthStat stat = new Gson().fromJson(
							String.valueOf(jsonObject),
							AttendanceMonthStat.class);
					logger.debug(stat.getOnDays());
					logger.debug(df.format(stat.getOnDays()));
					logger.debug(getString(R.string.work_days_value,
							df.format(stat.getOnDays()),
							df.format(stat.getWorkDays())));
					mAttendanceDaysTv.setText(getString(R.string.work_days_value,
									df.format(stat.getOnDays()),
									df.format(stat.getWorkDays())));
					mOfficialBusinessDaysTv.setText(fractionDf.format(stat
							.getOfficialBusinessDays()));
					mLateDaysTv.setText(df.format(stat.getLateDays()));
					mBusinessTripDaysTv.setText(fractionDf.format(stat
							.getBusinessTripDays()));
					mLeaveEarlyDaysTv.setText(df.format(stat.getLeaveEarlyDays()));
					mOffWorkDaysTv.setText(fractionDf.format(stat.getOffWork()));
					mAbsenteeismDaysTv.setText(df.format(stat.getAbsenteeismDays()));
					tvMakeUpClock.setText(df.format(stat.getMakeUpClock()));
					tvLeaveForgetClock.setText(df.format(stat
							.getLeaveForgetClock()));

					// Each bar shows a count as a whole percentage of work days, using integer
					// division. The guard skips all bars when there are zero work days, which
					// would otherwise divide by zero.
					if (stat.getWorkDays() > 0) {
						// For fractional counts, the float is scaled by 100 and truncated before
						// dividing. With 2.5 official-business days and 20 work days this gives
						// (int)250.0 = 250, and 250 / 20 = 12.
						pbOfficialBusinessDays.setCurrentCount(
								(int) (stat.getOfficialBusinessDays().floatValue() * 100f)
										/ stat.getWorkDays(), 500);
						// Integer counts are multiplied before dividing to keep precision. With 3
						// late days and 20 work days this gives 300 / 20 = 15.
						pbLateDays.setCurrentCount(
								stat.getLateDays() * 100 / stat.getWorkDays(),
								500);
						pbBusinessTripDays
								.setCurrentCount(
										(int) (stat.getBusinessTripDays().floatValue() * 100f)
												/ stat.getWorkDays(), 500);
						pbLeaveEarlyDays.setCurrentCount(
								stat.getLeaveEarlyDays() * 100
										/ stat.getWorkDays(), 500);
						pbOffWorkDays.setCurrentCount(
								(int) (stat.getOffWork().floatValue() * 100f)
										/ stat.getWorkDays(), 500);
						pbAbsenteeismDays
								.setCurrentCount(stat.getAbsenteeismDays()
										* 100 / stat.getWorkDays(), 500);

						pbMakeUpClock.setCurrentCount(
								stat.getMakeUpClock() * 100 / stat.getWorkDays(),
								500);
						pbLeaveForgetClock.setCurrentCount(stat
								.getLeaveForgetClock()
								* 100
								/ stat.getWorkDays(), 500);
					}

					// Replaces the empty placeholder adapter with the server's records, so
					// mAbnormalRecordAdapter now holds these rows.
					ArrayList<AbnormalRecord> recordList = JsonUtil
							.toBeanList(records, AbnormalRecord.class);
					mAbnormalRecordAdapter = new AbnormalRecordAdapter(
							getActivity(), recordList);
					mListView.setAdapter(mAbnormalRecordAdapter);

				}
			} catch (JSONException e) {
				logger.debug(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the records of one reply. It keeps the list it was constructed with and changes rows
	 * only in place through updateItemStatus.
	 */
	private class AbnormalRecordAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<AbnormalRecord> items;

		public AbnormalRecordAdapter(Context context,
				List<AbnormalRecord> items) {
			mLayoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		/**
		 * Finds the first row whose opId equals the given record's, copies only its status, and
		 * stops. The list is redrawn even when no row matches.
		 */
		public void updateItemStatus(AbnormalRecord record) {
			for (AbnormalRecord item : items) {
				if (item.getOpId().equals(record.getOpId())) {
					item.setStatus(record.getStatus());
					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AbnormalRecord getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener is attached only when a row view is first inflated. Recycled
			// views keep it, and it reads the record from the button tag that is reset on every
			// bind, so a click always acts on the row currently shown.
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_abnormal_record, parent, false);

				TextView processBtn = (TextView) convertView
						.findViewById(R.id.process_btn);
				processBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AbnormalRecord record = (AbnormalRecord) v.getTag();
						// Type 3 records first fetch the organisation's form templates.
						// FetchFormListResponseListener then decides which input screen to open.
						if (record.getType() == 3) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("orgId", UserInfo.getOrgId());
							Netroid.addRequest(new JsonObjectPostRequest(
									AppConfig.NetWork.URI_FETCH_FROM_TPL,
									params, new FetchFormListResponseListener(
											record)));
							return;
						} else {
							// All other types open the approval screen for that record's day.
							// Request code 200 lets onActivityResult reload the stats when that
							// screen returns RESULT_OK.
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ApprovalActivity.class);
							intent.putExtra("ymd", record.getYmd());
							startActivityForResult(intent, 200);
						}
					}
				});
			}

			TextView statusTv = (TextView) convertView
					.findViewById(R.id.status_tv);
			TextView processBtn = (TextView) convertView
					.findViewById(R.id.process_btn);
			ImageView iconTv = (ImageView) convertView
					.findViewById(R.id.icon_tv);
			TextView typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);

			AbnormalRecord item = getItem(position);

			processBtn.setTag(item);

			// A fresh Calendar set to the record's day, used only to work out the weekday suffix
			// shown after the date.
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTimeInMillis(item.getYmd());

			// Both times are formatted on every bind, but only type 2 rows show startTime and only
			// type 1 rows show endTime.
			String startTime = DateUtil.getDateStr(item.getStartTime(), "HH:mm");
			String endTime = DateUtil.getDateStr(item.getEndTime(), "HH:mm");

			if (item.getType() == 0) {// 旷工
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
				// Types 0 to 3 choose between two labels depending on isOut. Types 4 to 7 always
				// show a single label.
				typeTv.setText(item.getIsOut() ? getString(R.string.absenteeism_out) : getString(R.string.absenteeism));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else if (item.getType() == 2) {// 早退
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
				typeTv.setText(item.getIsOut() ? getString(R.string.leave_early_out) : getString(R.string.leave_early));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd")
						+ getWeekDay(calendar)
						+ startTime);
			} else if (item.getType() == 1) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
				typeTv.setText(item.getIsOut() ? getString(R.string.late_out) : getString(R.string.late));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar) + endTime);
			} else if (item.getType() == 3) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
				typeTv.setText(item.getIsOut() ? getString(R.string.leave_forget_clock_out) :getString(R.string.leave_forget_clock));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else if (item.getType() == 4) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
				typeTv.setText(getString(R.string.official_business));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else if (item.getType() == 5) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
				typeTv.setText(getString(R.string.business_trip));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else if (item.getType() == 6) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
				typeTv.setText(getString(R.string.off_work));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else if (item.getType() == 7) {
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
				typeTv.setText(getString(R.string.make_up_clock));
				timeTv.setText(DateUtil.getDateStr(item.getYmd(),
						"yyyy-MM-dd") + getWeekDay(calendar));
			} else {
				return null;
			}
			return convertView;
		}
	}

	/**
	 * Reacts to a single-record status reply in data. For status 2 or 0 it updates the matching
	 * row through the current adapter and shows a toast; for status 1 it only shows a toast. The
	 * loading dialog is shown when the request starts and dismissed in onFinish.
	 */
	private class AbnormalRecordResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				AbnormalRecord record = JsonUtil.toBean(
						response.getJSONObject("data"), AbnormalRecord.class);
				if (record.getStatus() == 2) {
					if (mAbnormalRecordAdapter != null) {
						mAbnormalRecordAdapter.updateItemStatus(record);
					}
					ToastUtil.toast(getContext(), "该异常考勤正在处理中！");
				} else if (record.getStatus() == 0) {
					if (mAbnormalRecordAdapter != null) {
						mAbnormalRecordAdapter.updateItemStatus(record);
					}
					ToastUtil.toast(getContext(), "该异常考勤已处理结束！");
				} else if (record.getStatus() == 1) {
					record.getType();
					ToastUtil.toast(getContext(), "该功能暂未开放！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the tapped record so that its day can be passed to the input screen once the template
	 * list comes back.
	 */
	private class FetchFormListResponseListener extends
			BasicResponseListener<JSONObject> {
		private AbnormalRecord mRecord;

		public FetchFormListResponseListener(AbnormalRecord record) {
			mRecord = record;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The loading dialog covers the template lookup. onFinish dismisses it however the
			// request ends.
			mLoadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			mLoadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The rows are read only when total is positive. When no row title contains the
				// make-up text, nothing is opened and the tap has no visible effect beyond the
				// loading dialog.
				if (response.getInt("total") > 0) {
					JSONArray rows = response.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject jsonObject = rows.getJSONObject(i);
						String title = jsonObject.getString("title");
						// Only the first matching template is used, because break stops the loop
						// after one screen is started. Its title, code, sys flag and the record's
						// day are passed on, with request code 200 so the stats reload on
						// RESULT_OK.
						if (title.contains("补卡")) {
							Intent intent = new Intent(getActivity(),
									ApplyInputNewActivity.class);
							intent.putExtra("title",
									jsonObject.getString("title"));
							intent.putExtra("code",
									jsonObject.getString("code"));
							intent.putExtra("sys", jsonObject.getInt("sys"));
							intent.putExtra("ymd", mRecord.getYmd());
							startActivityForResult(intent, 200);
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offers six months as tappable cells, from the current month back to five months earlier.
	 * Tapping a cell sets the query month, resets the category to 0 and reloads.
	 */
	private class MonthChooserAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<MonthItem> items;
		private DecimalFormat df = new DecimalFormat("00");
		private MonthItem chooseMonthItem;

		public MonthChooserAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			items = new ArrayList<MonthItem>();

			// Calendar.add with -1 rolls the year back when it passes January. So each entry's
			// year, 0-based month and "yyyy-MM" text always describe the same month.
			Calendar calendar = GregorianCalendar.getInstance();
			for (int i = 0; i < 6; i++) {
				MonthItem item = new MonthItem();
				item.month = calendar.get(Calendar.MONTH);
				item.year = calendar.get(Calendar.YEAR);
				item.ym = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM");
				items.add(item);
				calendar.add(Calendar.MONTH, -1);
			}

			// The current month starts highlighted. The highlight is decided by object identity
			// against this field.
			chooseMonthItem = items.get(0);
			logger.debug("chooseMonthItem==" + chooseMonthItem);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MonthItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(R.layout.item_choose_month, parent, false);
				// The tag set on each bind is the cell's MonthItem, so a recycled cell always
				// reports the month it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseMonthItem = (MonthItem) v.getTag();
						mChooseYM = chooseMonthItem.ym;
						mType = 0;
						loadAttendanceStat();
					}
				});
			}

			View monthBtn = convertView.findViewById(R.id.month_btn);

			TextView yearTv = (TextView) convertView
					.findViewById(R.id.year_tv);
			TextView monthTv = (TextView) convertView
					.findViewById(R.id.month_tv);
			MonthItem item = getItem(position);
			convertView.setTag(item);

			logger.debug("item=====" + item);
			// Reference equality is enough here, because the items are created once in the
			// constructor and never replaced.
			if (chooseMonthItem == item) {
				logger.debug("-------------1");
				monthBtn.setBackgroundResource(R.drawable.shape_choose_month_p);
				yearTv.setTextColor(Color.parseColor("#FFFFFF"));
				monthTv.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				logger.debug("-------------2");
				monthBtn.setBackgroundResource(R.drawable.shape_choose_month_n);
				yearTv.setTextColor(Color.parseColor("#02C792"));
				monthTv.setTextColor(Color.parseColor("#02C792"));
			}

			yearTv.setText(item.year + "");
			// The month is stored 0-based, so 1 is added for display and the result padded. For
			// example, 0 becomes "01".
			monthTv.setText(df.format(item.month + 1) + "");

			return convertView;
		}
	}

	/**
	 * One month-list cell: ym is in the query's "yyyy-MM" form, and month is 0-based as in
	 * Calendar.MONTH.
	 */
	private class MonthItem {
		private String ym;
		private int year;
		private int month;
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one gives an index from 0 to 6
	 * into DAYS.
	 */
	private String getWeekDay(Calendar calendar) {
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		return DAYS[weekDay - 1];
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the request code used by both the approval screen and the form input screen.
		// Either one returning RESULT_OK re-queries the current month and category.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			loadAttendanceStat();
		}
	}

	/**
	 * One instance per category row, each holding the code that row sends as recordType. A click
	 * makes that code the current category, updates the empty-list text and title, and reloads.
	 */
	private class typeClickListener implements View.OnClickListener {
		private int type;

		private typeClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			mType = type;
			// Codes 0 and 5 to 8 list attendance anomalies and get the no-abnormal-records text.
			// The other codes list filed documents and get the no-documents text.
			if (mType == 0 || mType == 5 || mType == 6 || mType == 7
					|| mType == 8) {
				mEmptyTv.setText("无异常考勤记录");
			} else {
				mEmptyTv.setText("无相关单据记录");
			}

			String title = getString(R.string.attendance_record);
			switch (mType) {
			case 0:
				title = title + "-" + getString(R.string.abnormal);
				break;
			case 1:
				title = title + "-" + getString(R.string.official_business);
				break;
			case 2:
				title = title + "-" + getString(R.string.business_trip);
				break;
			case 3:
				title = title + "-" + getString(R.string.off_work);
				break;
			case 4:
				title = title + "-" + getString(R.string.make_up_clock);
				break;
			case 5:
				title = title + "-" + getString(R.string.late);
				break;
			case 6:
				title = title + "-" + getString(R.string.leave_early);
				break;
			case 7:
				title = title + "-" + getString(R.string.absenteeism);
				break;
			case 8:
				title = title + "-" + getString(R.string.leave_forget_clock_1);
				break;
			default:
				break;
			}
			// A code with no case, which is none of the ones passed in init, leaves the title
			// without a suffix.
			tvTitle.setText(title);
			loadAttendanceStat();
		}

	}
}
