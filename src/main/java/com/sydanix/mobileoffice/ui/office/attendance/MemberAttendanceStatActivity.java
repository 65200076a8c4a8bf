/*
 * Shows one month's attendance statistics and record list for a member picked from a
 * server-supplied list. onCreate wires the views and the year/month dialog, then posts a member
 * request; its success handler adds one radio button per member and starts the first statistics
 * load. Every reload goes through loadAttendanceStat, which reads three shared fields: employeeId
 * (set by the member buttons), mChooseYM (set by the dialog or month chooser) and mType (set by
 * the category rows). The response fills the counters, the progress bars and the list adapter.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.AbnormalRecord;
import com.sydanix.mobileoffice.data.AttendanceMonthStat;
import com.sydanix.mobileoffice.data.UserInfo;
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

public class MemberAttendanceStatActivity extends BaseActivity
{
	private Log logger = LogFactory.getLog(AttendanceStatFragment.class);

	private TextView mAttendanceDaysTv;
	private TextView mOfficialBusinessDaysTv, mLateDaysTv, mBusinessTripDaysTv,
			mLeaveEarlyDaysTv, mOffWorkDaysTv, mAbsenteeismDaysTv, tvMakeUpClock,
			tvLeaveForgetClock, tvYear, tvMon;

	private TextView mEmptyTv;

	private CustomizedProgressBar pbOfficialBusinessDays, pbLateDays,
			pbBusinessTripDays, pbLeaveEarlyDays, pbOffWorkDays,
			pbAbsenteeismDays, pbLeaveForgetClock, pbMakeUpClock;

	private ListView mListView;

	private LinearLayout llLate, llEarly, llAbsenteeism, llForget, llAll,
			llOut, llTravel, llLeave, llRemake, llTime;

	private AlertDialog timeDialog;
	private NumberPicker npYear, npMonth;

	private String[] years;

	private String employeeId;// 员工id

	private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12"};

	/**
	 * Record category sent as recordType. The row listeners map 0 to abnormal (all), 1 to official
	 * business, 2 to business trip, 3 to off work, 4 to make-up clock, 5 to late, 6 to leave
	 * early, 7 to absenteeism and 8 to forgotten clock-out.
	 */
	private int mType = 0;
	/**
	 * Chosen month as "yyyy-MM". It is the ym request parameter and the source resetTime reads to
	 * reposition the pickers.
	 */
	private String mChooseYM;
	private AbnormalRecordAdapter mAbnormalRecordAdapter;
	/**
	 * Scratch state of the time dialog. month is the 0-based Calendar month after initTimeDialog
	 * or a picker change, but the 1-based value after resetTime. The confirm button therefore
	 * reads the month from the picker index and only the year from this field.
	 */
	private int year, month;
	private Calendar calendar;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so the array must keep Sunday first.
	 */
	private static final String[] DAYS = new String[]{"（星期日）", "（星期一）", "（星期二）", "（星期三）",
			"（星期四）", "（星期五）", "（星期六）"};

	private RadioGroup rgMembers;

	private LoadingDialog loadingDialog;// 加载框

	private TextView tvTitle;

	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_attendance_stat);
		setLeftTitle(R.string.title_member_attendance);
		// init must come first because the dialog and member callbacks write to views it looks up.
		// initTimeDialog creates calendar and timeDialog, which the time row's click handler and
		// resetTime both dereference.
		init();
		initTimeDialog();
		loadMembers();
	}

	private void init()
	{
		loadingDialog = new LoadingDialog(this);
		// Starts on the current month, matching the year and month labels set just below.
		mChooseYM = DateUtil.getDateStr(GregorianCalendar.getInstance()
				.getTime(), "yyyy-MM");
		mAttendanceDaysTv = (TextView) findViewById(R.id.attendance_days);
		mOfficialBusinessDaysTv = (TextView) findViewById(R.id.official_business_days);
		mLateDaysTv = (TextView) findViewById(R.id.late_days);
		mBusinessTripDaysTv = (TextView) findViewById(R.id.business_trip_days);
		mLeaveEarlyDaysTv = (TextView) findViewById(R.id.leave_early_days);
		mOffWorkDaysTv = (TextView) findViewById(R.id.off_work_days);
		mAbsenteeismDaysTv = (TextView) findViewById(R.id.absenteeism_days);
		tvLeaveForgetClock = (TextView) findViewById(R.id.tv_leave_forget_clock);
		tvMakeUpClock = (TextView) findViewById(R.id.tv_make_up_clock);

		tvTitle = (TextView) findViewById(R.id.tv_attendance_stat_title);
		tvTitle.setText(getString(R.string.attendance_record) + "-"
				+ getString(R.string.abnormal));

		tvYear = (TextView) findViewById(R.id.tv_attendance_stat_year);
		tvYear.setText(DateUtil.getCurrYear() + "年");

		tvMon = (TextView) findViewById(R.id.tv_attendance_stat_mon);
		tvMon.setText(DateUtil.getCurrMonth() + "月");

		pbOfficialBusinessDays = (CustomizedProgressBar) findViewById(R.id.pb_official_business_days);
		pbLateDays = (CustomizedProgressBar) findViewById(R.id.pb_late_days);
		pbBusinessTripDays = (CustomizedProgressBar) findViewById(R.id.pb_business_trip_days);
		pbLeaveEarlyDays = (CustomizedProgressBar) findViewById(R.id.pb_leave_early_days);
		pbOffWorkDays = (CustomizedProgressBar) findViewById(R.id.pb_off_work_days);
		pbAbsenteeismDays = (CustomizedProgressBar) findViewById(R.id.pb_absenteeism_days);
		pbLeaveForgetClock = (CustomizedProgressBar) findViewById(R.id.pb_leave_forget_clock);
		pbMakeUpClock = (CustomizedProgressBar) findViewById(R.id.pb_make_up_clock);

		mListView = (ListView) findViewById(android.R.id.list);
		mEmptyTv = (TextView) findViewById(android.R.id.empty);
		// While an adapter is empty, the ListView shows mEmptyTv. Its text is switched per
		// category by typeClickListener.
		mListView.setEmptyView(mEmptyTv);

		llLate = (LinearLayout) findViewById(R.id.ll_attendance_stat_late);
		llEarly = (LinearLayout) findViewById(R.id.ll_attendance_stat_early);
		llAbsenteeism = (LinearLayout) findViewById(R.id.ll_attendance_stat_absenteeism);
		llForget = (LinearLayout) findViewById(R.id.ll_attendance_stat_forget);
		llAll = (LinearLayout) findViewById(R.id.ll_attendance_stat_all);
		llOut = (LinearLayout) findViewById(R.id.ll_attendance_stat_out);
		llTravel = (LinearLayout) findViewById(R.id.ll_attendance_stat_travel);
		llLeave = (LinearLayout) findViewById(R.id.ll_attendance_stat_leave);
		llRemake = (LinearLayout) findViewById(R.id.ll_attendance_stat_remake);
		llTime = (LinearLayout) findViewById(R.id.ll_attendance_stat_time);

		// The integer given to each row becomes mType. The empty-text choice and title switch in
		// typeClickListener depend on these codes.
		llLate.setOnClickListener(new typeClickListener(5));
		llEarly.setOnClickListener(new typeClickListener(6));
		llAbsenteeism.setOnClickListener(new typeClickListener(7));
		llForget.setOnClickListener(new typeClickListener(8));
		llAll.setOnClickListener(new typeClickListener(0));
		llOut.setOnClickListener(new typeClickListener(1));
		llTravel.setOnClickListener(new typeClickListener(2));
		llLeave.setOnClickListener(new typeClickListener(3));
		llRemake.setOnClickListener(new typeClickListener(4));
		rgMembers = (RadioGroup) findViewById(R.id.rg_member_attendance_stat_members);

		llTime.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Moves the pickers back to the applied month. A dialog that was scrolled and then
				// cancelled therefore reopens on the month actually in use, not on the abandoned
				// values.
				resetTime(mChooseYM);
				if (timeDialog.isShowing())
				{
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
	}

	/**
	 * Click handler for one category row. It stores its fixed code in mType, picks the empty-list
	 * message and title suffix for that code, then reloads with the current member and month. The
	 * progress bars are not reset here; they keep their values until the response overwrites them.
	 */
	private class typeClickListener implements View.OnClickListener
	{
		private int type;

		private typeClickListener(int type)
		{
			this.type = type;
		}

		public void onClick(View arg0)
		{
			mType = type;
			// Codes 0 and 5 to 8 are attendance anomalies and get the "no abnormal attendance
			// records" text. Codes 1 to 4 are request forms and get the "no related form records"
			// text.
			if (mType == 0 || mType == 5 || mType == 6 || mType == 7
					|| mType == 8)
			{
				mEmptyTv.setText("无异常考勤记录");
			} else
			{
				mEmptyTv.setText("无相关单据记录");
			}
			String title = getString(R.string.attendance_record);
			switch (mType)
			{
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
			}
			tvTitle.setText(title);
			loadAttendanceStat();
		}
	}

	/**
	 * Builds the year/month picker dialog once; later openings reuse it. The year picker is
	 * index-based: its values run 0..100 and show labels from fifty years before to fifty years
	 * after the current year. For example, index 50 is the current year and index 48 is two years
	 * earlier.
	 */
	private void initTimeDialog()
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_attendance_stat_time, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(true);

		builder.setView(view);

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);

		npYear = (NumberPicker) view
				.findViewById(R.id.np_attendance_stat_time_year);

		// 设置年份
		years = new String[101];
		for (int i = 0; i < 101; i++)
		{
			years[i] = String.valueOf(year - 50 + i);
		}

		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		// Index 50 is the label for the current year, because years[i] is year - 50 + i.
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth = (NumberPicker) view
				.findViewById(R.id.np_attendance_stat_time_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// The month picker's index equals the 0-based Calendar month, so months[index] is the
		// two-digit label for that month.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
				{

					public void onValueChange(NumberPicker p, int oldVal,
							int newVal)
					{
						// The picker value is an index, so the year comes from parsing the label
						// at that index. Going through calendar keeps year in step.
						calendar.set(Calendar.YEAR, Integer
								.parseInt(years[newVal]));
						year = calendar.get(Calendar.YEAR);
					}
				});

		npMonth
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
				{

					public void onValueChange(NumberPicker p, int oldVal,
							int newVal)
					{
						calendar.set(Calendar.MONTH, newVal);
						month = calendar.get(Calendar.MONTH);
					}
				});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface p, int val)
			{
				// The year comes from the field, updated by resetTime and the year listener. The
				// month comes straight from the picker index, since the month field may be 0-based
				// or 1-based. For example, picker index 2 yields the suffix "03".
				mChooseYM = year + "-" + months[npMonth.getValue()];
				tvYear.setText(year + "年");
				tvMon.setText(months[npMonth.getValue()] + "月");
				// Zeroes every bar before reloading, because the response handler only sets them
				// when workDays is positive.
				pbOfficialBusinessDays.setCurrentCount(0, 500);
				pbLateDays.setCurrentCount(0, 500);
				pbBusinessTripDays.setCurrentCount(0, 500);
				pbLeaveEarlyDays.setCurrentCount(0, 500);
				pbOffWorkDays.setCurrentCount(0, 500);
				pbAbsenteeismDays.setCurrentCount(0, 500);
				pbMakeUpClock.setCurrentCount(0, 500);
				pbLeaveForgetClock.setCurrentCount(0, 500);
				// Picking a new month always drops back to the abnormal-records category.
				mType = 0;
				loadAttendanceStat();
				timeDialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface p, int val)
			{
				timeDialog.dismiss();
			}
		});

		timeDialog = builder.create();
	}

	/**
	 * Parses a "yyyy-MM" string and moves the calendar and both pickers to it. Both pickers are
	 * treated as 1-based, so one is subtracted to get the Calendar month and picker index. The
	 * year index is taken relative to the current year plus 50; a year two before the current one
	 * lands on index 48. Years more than fifty away from now would fall outside the picker's
	 * 0..100 range.
	 */
	private void resetTime(String time)
	{
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		// NumberPicker.setValue does not call the value-change listeners, so year and month are
		// assigned directly above.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
	}

	/**
	 * Requests the members visible to the logged-in user, identified by organisation and own
	 * employee id. The reply is handled by fetchMembersResponseListener.
	 */
	private void loadMembers()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getEmployeeId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_MEMBERS, params,
				new fetchMembersResponseListener()));
	}

	/**
	 * Handles the member list. It is the only request that shows the loading dialog, from
	 * onPreExecute to onFinish. Any failure (server flag false, malformed data or a network error)
	 * shows a toast and closes the activity.
	 */
	private class fetchMembersResponseListener extends
			BasicResponseListener<JSONObject>
	{
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(final JSONObject response)
		{
			try
			{
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success)
				{
					JSONArray array = response.getJSONArray("data");
					// Defaults the selection to the first member. An empty data array makes
					// getJSONObject(0) throw, which the catch below turns into a "data processing
					// error" toast and finish().
					employeeId = (array.getJSONObject(0)).getString("opId");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject o = array.getJSONObject(i);

						// opId is final so each button's listener captures its own member id.
						final String opId = o.getString("opId");
						String name = o.getString("name");

						RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(getResources()
								.getDimensionPixelOffset(
										R.dimen.distance_5dp), 0, 0, 0);

						RadioButton rb = new RadioButton(
								MemberAttendanceStatActivity.this);
						rb.setBackgroundResource(R.drawable.rb_zcpd_type);
						rb.setButtonDrawable(getResources().getDrawable(
								R.color.transparent));
						rb.setPadding(getResources().getDimensionPixelOffset(
								R.dimen.distance_5dp), getResources()
								.getDimensionPixelOffset(R.dimen.distance_5dp),
								getResources().getDimensionPixelOffset(
										R.dimen.distance_5dp),
								getResources().getDimensionPixelOffset(
										R.dimen.distance_5dp));

						rb.setText(name);
						rb
								.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										getResources()
												.getDimension(
														R.dimen.textsize_32px));
						rb.setTextColor(getResources().getColorStateList(
								R.drawable.rb_zcpd_type_text));
						rb.setLayoutParams(layoutParams);
						// The listener is set before the first button is checked below, so the
						// setChecked(true) call for i == 0 also runs it. When a button becomes
						// checked, the listener switches employeeId, zeroes the bars and reloads.
						// Unchecking the previous button in the group is ignored because isCheck
						// is false.
						rb
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									public void onCheckedChanged(
											CompoundButton arg0, boolean isCheck)
									{
										if (isCheck)
										{
											employeeId = opId;
											pbOfficialBusinessDays
													.setCurrentCount(0, 500);
											pbLateDays.setCurrentCount(0, 500);
											pbBusinessTripDays.setCurrentCount(
													0, 500);
											pbLeaveEarlyDays.setCurrentCount(0,
													500);
											pbOffWorkDays.setCurrentCount(0, 500);
											pbAbsenteeismDays.setCurrentCount(0,
													500);
											pbMakeUpClock.setCurrentCount(0, 500);
											pbLeaveForgetClock.setCurrentCount(
													0, 500);
											loadAttendanceStat();
										}
									}
								});
						// The button is added to the group before being checked, so the RadioGroup
						// tracks it and keeps a single member selected.
						rgMembers.addView(rb);
						if (i == 0)
						{
							rb.setChecked(true);
						}
					}
					loadAttendanceStat();
				} else
				{
					ToastUtil.toast(MemberAttendanceStatActivity.this, msg);
					finish();
				}
			}
			catch (Exception e)
			{
				ToastUtil.toast(MemberAttendanceStatActivity.this, "数据处理错误");
				finish();
			}
		}

		@Override
		public void onError(NetroidError error)
		{
			super.onError(error);
			// Picks the toast text by error class: timeout, server error, or any other failure.
			// The activity is then closed.
			if (error instanceof TimeoutError)
				Toast.makeText(MemberAttendanceStatActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(MemberAttendanceStatActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(MemberAttendanceStatActivity.this,
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Puts every counter back to "--" and installs an empty adapter. Results from the previous
	 * member, month or category therefore disappear while the new request is in flight, and they
	 * stay blank if it fails.
	 */
	private void resetAttendanceStat()
	{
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
		mAbnormalRecordAdapter = new AbnormalRecordAdapter(this,
				new ArrayList<AbnormalRecord>());
		mListView.setAdapter(mAbnormalRecordAdapter);
	}

	/**
	 * Central reload, used by the member buttons, category rows, time dialog and month chooser. It
	 * sends whatever employeeId, mChooseYM and mType hold at call time.
	 */
	private void loadAttendanceStat()
	{
		resetAttendanceStat();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", employeeId);
		params.put("ym", mChooseYM);
		params.put("recordType", mType);
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_MONTH_ATTENDANCE_STAT, params,
				new MonthAttendanceStat()));
	}

	/**
	 * Parses the statistics reply. The data.stat object is mapped by Gson into
	 * AttendanceMonthStat, and data.records becomes the list adapter's items. If success is false,
	 * nothing is updated and the "--" placeholders remain; only JSONException is caught.
	 */
	private class MonthAttendanceStat extends
			BasicResponseListener<JSONObject>
	{
		/**
		 * df pads whole counts to two digits, so 3 becomes "03". fractionDf keeps two decimals for
		 * day counts that can be fractional, so 1.5 becomes "01.50".
		 */
		private DecimalFormat df = new DecimalFormat("00");
		private DecimalFormat fractionDf = new DecimalFormat("00.00");

		public void onSuccess(JSONObject response)
		{
			try
			{
				logger.debug("1111");
				boolean success = response.getBoolean("success");
				if (success)
				{
					JSONObject data = response.getJSONObject("data");
					JSONObject statObj = data.getJSONObject("stat");
					JSONArray recordsArr = data.getJSONArray("records");

					AttendanceMonthStat stat = new Gson().fromJson(
							String.valueOf(statObj), AttendanceMonthStat.class);
					logger.debug(stat.getOnDays());
					logger.debug(df.format(stat.getOnDays()));
					logger.debug(getString(R.string.work_days_value, df
							.format(stat.getOnDays()), df.format(stat
							.getWorkDays())));
					mAttendanceDaysTv.setText(getString(R.string.work_days_value,
							df.format(stat.getOnDays()), df.format(stat
							.getWorkDays())));
					mOfficialBusinessDaysTv.setText(fractionDf.format(stat
							.getOfficialBusinessDays()));
					mLateDaysTv.setText(df.format(stat.getLateDays()));
					mBusinessTripDaysTv.setText(fractionDf.format(stat
							.getBusinessTripDays()));
					mLeaveEarlyDaysTv.setText(df.format(stat.getLeaveEarlyDays()));
					mOffWorkDaysTv.setText(fractionDf.format(stat.getOffWork()));
					mAbsenteeismDaysTv.setText(df.format(stat.getAbsenteeismDays()));

					tvMakeUpClock.setText(df.format(stat.getMakeUpClock()));
					tvLeaveForgetClock.setText(df.format(stat.getLeaveForgetClock()));

					// Each bar gets a whole-number percentage of work days. This guard avoids
					// dividing by zero; with zero work days the bars keep their earlier values.
					if (stat.getWorkDays() > 0)
					{
						// The fractional count is scaled by 100 and truncated to int before the
						// integer division. For example, 1.5 official-business days over 22 work
						// days gives 150 / 22 = 6.
						pbOfficialBusinessDays.setCurrentCount((int) (stat
								.getOfficialBusinessDays().floatValue() * 100) / stat
								.getWorkDays(), 500);
						// Integer arithmetic throughout: 3 late days over 22 work days gives 300 /
						// 22 = 13.
						pbLateDays.setCurrentCount(
								stat.getLateDays() * 100 / stat.getWorkDays(), 500);
						pbBusinessTripDays.setCurrentCount(
								(int) (stat.getBusinessTripDays().floatValue() * 100) / stat
										.getWorkDays(), 500);
						pbLeaveEarlyDays.setCurrentCount(stat.getLeaveEarlyDays()
								* 100 / stat.getWorkDays(), 500);
						pbOffWorkDays.setCurrentCount((int) (stat.getOffWork()
								.floatValue() * 100) / stat.getWorkDays(), 500);
						pbAbsenteeismDays.setCurrentCount(stat.getAbsenteeismDays()
								* 100 / stat.getWorkDays(), 500);
						pbMakeUpClock.setCurrentCount(stat.getMakeUpClock() * 100
								/ stat.getWorkDays(), 500);
						pbLeaveForgetClock.setCurrentCount(stat.getLeaveForgetClock()
								* 100 / stat.getWorkDays(), 500);
					}

					List<AbnormalRecord> recordList = JsonUtil.toBeanList(
							recordsArr, AbnormalRecord.class);
					mAbnormalRecordAdapter = new AbnormalRecordAdapter(
							getApplicationContext(), recordList);
					mListView.setAdapter(mAbnormalRecordAdapter);
				}
			} catch (JSONException e)
			{
				logger.debug(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Backs the record list. Each row gets an icon, a label and a date line according to the
	 * record's type code. Codes 0 to 3 are anomalies, and their label has a variant when
	 * getIsOut() is true; codes 4 to 7 are form types.
	 */
	private class AbnormalRecordAdapter extends BaseAdapter
	{
		private List<AbnormalRecord> items;
		private LayoutInflater mLayoutInflater;

		private AbnormalRecordAdapter(Context context,
									  List<AbnormalRecord> items)
		{
			mLayoutInflater = LayoutInflater.from(context);
			this.items = items;
		}

		/**
		 * Finds the first item whose opId equals the given record's, copies its status, then
		 * refreshes the list. Later duplicates are left unchanged, and if nothing matches the list
		 * is only redrawn.
		 */
		public void updateItemStatus(AbnormalRecord item)
		{
			for (AbnormalRecord abnormalRecord : this.items)
			{
				if (abnormalRecord.getOpId().equals(item.getOpId()))
				{
					abnormalRecord.setStatus(item.getStatus());
					break;
				}
			}
			notifyDataSetChanged();
		}

		public int getCount()
		{
			return items.size();
		}

		public AbnormalRecord getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int id)
		{
			return id;
		}

		/**
		 * Reuses the recycled row when one is passed in, otherwise inflates a new one. Every field
		 * is set on each call, so recycled rows cannot show stale data.
		 */
		public View getView(int arg0, View view, ViewGroup viewGroup)
		{
			View v = null;
			if (view != null)
			{
				v = view;
			} else
			{
				v = mLayoutInflater.inflate(R.layout.item_abnormal_record,
						viewGroup, false);
			}
			ImageView iconTv = (ImageView) v.findViewById(R.id.icon_tv);
			TextView typeTv = (TextView) v.findViewById(R.id.type_tv);
			TextView timeTv = (TextView) v.findViewById(R.id.time_tv);

			AbnormalRecord record = getItem(arg0);
			Calendar calendar = GregorianCalendar.getInstance();
			// This calendar exists only to get the weekday of the record date, ymd in
			// milliseconds, for getWeekDay.
			calendar.setTimeInMillis(record.getYmd());
			String startTime = DateUtil.getDateStr(record.getStartTime(),
					"HH:mm");
			String endTime = DateUtil.getDateStr(record.getEndTime(), "HH:mm");
			if (record.getType() == 0)// 旷工
			{
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
				typeTv
						.setText(record.getIsOut() ? getString(R.string.absenteeism_out)
								: getString(R.string.absenteeism));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			} else if (record.getType() == 2)// 早退
			{
				iconTv
						.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
				typeTv
						.setText(record.getIsOut() ? getString(R.string.leave_early_out)
								: getString(R.string.leave_early));
				// Leave-early rows end with the formatted start time; late rows below end with the
				// end time. The other types show only the date and weekday.
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar) + startTime);
			} else if (record.getType() == 1)// 迟到
			{
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
				typeTv
						.setText(record.getIsOut() ? getString(R.string.late_out)
								: getString(R.string.late));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar) + endTime);
			} else if (record.getType() == 3)// 忘打卡
			{
				iconTv
						.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
				typeTv
						.setText(record.getIsOut() ? getString(R.string.leave_forget_clock_out)
								: getString(R.string.leave_forget_clock));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			}
			// 公出 出差 下班 补卡
			else if (record.getType() == 4)// 公出
			{
				iconTv
						.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
				typeTv.setText(getString(R.string.official_business));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			} else if (record.getType() == 5)// 出差
			{
				iconTv
						.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
				typeTv.setText(getString(R.string.business_trip));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			} else if (record.getType() == 6)// 下班
			{
				iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
				typeTv.setText(getString(R.string.off_work));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			} else if (record.getType() == 7)// 补卡
			{
				iconTv
						.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
				typeTv.setText(getString(R.string.make_up_clock));
				timeTv.setText(DateUtil.getDateStr(record.getYmd(), "yyyy-MM-dd")
						+ getWeekDay(calendar));
			} else
			{
				return null;
			}
			return v;
		}
	}

	/**
	 * Offers six months, from the current month back through five earlier ones. Clicking one sets
	 * mChooseYM, resets mType to 0 and reloads. The highlighted item is chooseMonthItem, which
	 * starts as the current month.
	 */
	private class MonthChooserAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater;

		private List<MonthItem> items;
		private MonthItem chooseMonthItem;
		private DecimalFormat df = new DecimalFormat("00");

		private MonthChooserAdapter(Context context)
		{
			mLayoutInflater = LayoutInflater.from(context);
			items = new ArrayList<MonthItem>();

			Calendar calendar = GregorianCalendar.getInstance();
			for (int j = 0; j < 6; j++)
			{
				MonthItem item = new MonthItem();
				// Stores the 0-based Calendar month; getView adds one when displaying it.
				item.month = calendar.get(Calendar.MONTH);
				item.year = calendar.get(Calendar.YEAR);
				item.ym = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM");

				this.items.add(item);
				// Stepping back with Calendar.add rolls across the year boundary. Going back from
				// the first month of a year gives the twelfth month of the previous year.
				calendar.add(Calendar.MONTH, -1);
			}
			chooseMonthItem = items.get(0);
			logger.debug("chooseMonthItem==" + chooseMonthItem);
		}

		public int getCount()
		{
			return items.size();
		}

		public MonthItem getItem(int position)
		{
			return items.get(position);
		}

		public long getItemId(int id)
		{
			return id;
		}

		public View getView(final int arg0, View view, ViewGroup viewGroup)
		{
			View v = null;
			if (view != null)
			{
				v = view;
			} else
			{
				v = mLayoutInflater.inflate(R.layout.item_choose_month,
						viewGroup, false);
				// The click listener is attached only when a row is first inflated. It reads the
				// item from the view's tag, which getView refreshes on every call, so a recycled
				// row always acts on the item it currently shows.
				v.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						chooseMonthItem = (MonthItem) v.getTag();
						mChooseYM = chooseMonthItem.ym;
						mType = 0;
						loadAttendanceStat();
					}
				});

			}

			View itemBtn = v.findViewById(R.id.month_btn);
			TextView yearTv = (TextView) v.findViewById(R.id.year_tv);
			TextView monthTv = (TextView) v.findViewById(R.id.month_tv);

			MonthItem item = getItem(arg0);
			v.setTag(item);
			logger.debug("item=====" + item);

			// Compares by reference. This works because chooseMonthItem is always one of the
			// objects held in items.
			if (chooseMonthItem == item)
			{
				logger.debug("-------------1");
				itemBtn.setBackgroundResource(R.drawable.shape_choose_month_p);
				yearTv.setTextColor(getResources().getColor(R.color.white));
				monthTv.setTextColor(getResources().getColor(R.color.white));
			} else
			{
				logger.debug("-------------2");
				itemBtn.setBackgroundResource(R.drawable.shape_choose_month_n);
				yearTv.setTextColor(getResources().getColor(R.color.main_color));
				monthTv
						.setTextColor(getResources().getColor(R.color.main_color));
			}

			yearTv.setText(item.year + "");
			// Converts the 0-based month to a two-digit label, so 0 becomes "01".
			monthTv.setText(df.format(item.month + 1) + "");
			return v;
		}
	}

	private class MonthItem
	{
		private int year;
		private int month;
		private String ym;
	}

	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes DAYS. For
	 * example, Monday is 2 and maps to DAYS[1].
	 */
	private String getWeekDay(Calendar calendar)
	{
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		return DAYS[i - 1];
	}

}
