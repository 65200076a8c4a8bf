/*
 * Shows a search form with two date fields, three text fields, two dropdowns and a button. Tapping
 * a date field opens a dialog with three NumberPicker wheels for year, month and day. The dialog
 * shares one Calendar and the year, month, day and maxDay fields with the wheels. When the year or
 * month changes, it rebuilds the day labels so their count matches the chosen month. Confirming
 * writes "yyyy-MM-dd" into the tapped field, and "清空" empties it.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.Calendar;

/**
 * 物流科室计划汇总搜索
 */

public class LogisticsDeptPlanCollectSearchActivity extends BaseActivity {

	private EditText etTimeStart;
	private EditText etTimeEnd;
	private EditText etName;
	private EditText etCompany;
	private EditText etDept;
	private Spinner spStatus;
	private Spinner spFrom;
	private Button btnSearch;

	/**
	 * Replaced on each timeDialog call. The year and month listeners move it to the chosen month
	 * so getActualMaximum can report that month's length.
	 */
	private Calendar c;
	private int year;
	private int month;
	private int day;
	/**
	 * The number of days in the month c holds. It sizes the days array and limits the day wheel's
	 * maximum index.
	 */
	private int maxDay;
	/**
	 * Holds 101 year labels built in timeDialog. The year wheel's value is an index into this
	 * array.
	 */
	private String[] years;
	/**
	 * Index i holds month i+1 as two digits, so a wheel index equals the zero-based Calendar.MONTH
	 * value. For example, index 1 is "02", February.
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };
	private String[] days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before content is set, so it comes before super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect_search);
		setLeftTitle("查询");
		init();
	}

	private void init() {
		etTimeStart = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_search_time_start);
		etTimeEnd = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_search_time_end);
		etName = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_search_name);
		etCompany = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_search_company);
		etDept = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_search_dept);
		spStatus = (Spinner) findViewById(R.id.sp_logistics_dept_plan_collect_search_status);
		spFrom = (Spinner) findViewById(R.id.sp_logistics_dept_plan_collect_search_from);
		btnSearch = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_search);

		// Clicking only ends the activity with finish().
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Both date fields use the same dialog. The EditText passed in tells the confirm button
		// which field to fill.
		etTimeStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeDialog(etTimeStart);
			}
		});

		etTimeEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeDialog(etTimeEnd);
			}
		});

		// Slot 0 is "全部", and the loop fills slots 1 and 2.
		String itemStatus[] = new String[3];
		itemStatus[0] = "全部";
		for (int i = 0; i < 2; i++)
			itemStatus[i + 1] = "保存";
		ArrayAdapter<String> aaStatus = new ArrayAdapter<String>(this,
				R.layout.sp_logistics_dept_plan_collect_search, itemStatus);
		aaStatus.setDropDownViewResource(R.layout.sp_logistics_dept_plan_collect_search);
		spStatus.setAdapter(aaStatus);
		spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String itemFrom[] = new String[3];
		itemFrom[0] = "全部";
		for (int i = 0; i < 2; i++)
			itemFrom[i + 1] = "手工录入";
		ArrayAdapter<String> aaFrom = new ArrayAdapter<String>(this,
				R.layout.sp_logistics_dept_plan_collect_search,
				itemFrom);
		aaFrom.setDropDownViewResource(R.layout.sp_logistics_dept_plan_collect_search);
		spFrom.setAdapter(aaFrom);
		spFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 时间选择滚轮
	 */
	public void timeDialog(final EditText et) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_logistics_dept_plan_collect_search_time, null);

		AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
		dateDialog.setCancelable(true);
		dateDialog.setView(view);
		dateDialog.setTitle("选择时间");

		final NumberPicker np_logistics_dept_plan_collect_search_year = (NumberPicker) view
				.findViewById(R.id.np_logistics_dept_plan_collect_search_year);
		final NumberPicker np_logistics_dept_plan_collect_search_mon = (NumberPicker) view
				.findViewById(R.id.np_logistics_dept_plan_collect_search_mon);
		final NumberPicker np_logistics_dept_plan_collect_search_day = (NumberPicker) view
				.findViewById(R.id.np_logistics_dept_plan_collect_search_day);

		// 获取当前日历
		c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which lines up with the months array and the month wheel
		// index.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);// 月中的某一天
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 设置滚轮
		years = new String[101];// 设置年份,可根据想显示的年份自行修改
		for (int i = 0; i < years.length; i++) {
			// The list runs from 50 years before the current year to 50 years after, so index 50
			// is the current year.
			years[i] = String.valueOf(year - 50 + i);
		}

		// The labels are set before the maximum, so the wheel's range never reaches past the end
		// of its label array.
		np_logistics_dept_plan_collect_search_year.setDisplayedValues(years);
		np_logistics_dept_plan_collect_search_year.setMinValue(0);
		np_logistics_dept_plan_collect_search_year
				.setMaxValue(years.length - 1);
		// Index 50 is the current year, given how the years array is filled.
		np_logistics_dept_plan_collect_search_year.setValue(50);// 设置今年
		// Blocks focus on the wheel's inner text field, so values are chosen by scrolling rather
		// than typing.
		np_logistics_dept_plan_collect_search_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_logistics_dept_plan_collect_search_mon.setDisplayedValues(months);
		np_logistics_dept_plan_collect_search_mon.setMinValue(0);
		np_logistics_dept_plan_collect_search_mon
				.setMaxValue(months.length - 1);
		np_logistics_dept_plan_collect_search_mon.setValue(month);
		np_logistics_dept_plan_collect_search_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Builds zero-padded labels from "01" to maxDay. For example, maxDay 30 gives "01".."30",
		// and index i shows day i+1.
		days = new String[maxDay];
		for (int i = 0; i < days.length; i++) {
			if (i < 9)
				days[i] = "0" + (i + 1);
			else
				days[i] = String.valueOf(i + 1);
		}
		np_logistics_dept_plan_collect_search_day.setDisplayedValues(days);
		np_logistics_dept_plan_collect_search_day.setMinValue(0);
		np_logistics_dept_plan_collect_search_day
				.setMaxValue(days.length - 1);
		// day is 1-based and the wheel index is 0-based, so the 15th is index 14.
		np_logistics_dept_plan_collect_search_day.setValue(day - 1);
		np_logistics_dept_plan_collect_search_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 绑定监听器
		np_logistics_dept_plan_collect_search_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// 更换年份的同时更换日期,解决2.29等时间问题
						// 先置为1号,避免日历自动进位到下个月
						c.set(Calendar.DAY_OF_MONTH, 1);
						// The year is read back from the chosen label, because the wheel only
						// reports an index.
						c.set(Calendar.YEAR,
								Integer.parseInt(years[newVal]));
						year = c.get(Calendar.YEAR);
						maxDay = c
								.getActualMaximum(Calendar.DAY_OF_MONTH);// 最大天数改变

						days = new String[maxDay];
						for (int i = 0; i < days.length; i++) {
							if (i < 9)
								days[i] = "0" + (i + 1);
							else
								days[i] = String.valueOf(i + 1);
						}

						// Setting labels and maximum in this order keeps the wheel's range within
						// the label array at every step. Otherwise, looking up a label could run
						// past the end of the array.
						if (days.length - 1 > np_logistics_dept_plan_collect_search_day
								.getMaxValue()) {
							// 新数据比原最大值长时,需要先设置显示数据,再设置最大值
							np_logistics_dept_plan_collect_search_day
									.setDisplayedValues(days);
							np_logistics_dept_plan_collect_search_day
									.setMaxValue(days.length - 1);
						} else {
							// 新数据不比原最大值长时,需要先设置最大值,再设置显示数据
							np_logistics_dept_plan_collect_search_day
									.setMaxValue(days.length - 1);
							np_logistics_dept_plan_collect_search_day
									.setDisplayedValues(days);
						}

						np_logistics_dept_plan_collect_search_day
								.setMinValue(0);

						// Example: day 29 is shown in February and a non-leap year is picked.
						// maxDay becomes 28, so index 27 is selected and day becomes 28.
						if (day > maxDay) {// 当前天数超过新的最大天数(如从2月29到2月28)时,选中最后一天
							np_logistics_dept_plan_collect_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_dept_plan_collect_search_day
									.setValue(day - 1);
						}
					}
				});

		np_logistics_dept_plan_collect_search_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// 先置为1号,避免日历自动进位到下个月
						c.set(Calendar.DAY_OF_MONTH, 1);
						// newVal can go straight into Calendar.MONTH because months is in
						// zero-based calendar order.
						c.set(Calendar.MONTH, newVal);
						month = c.get(Calendar.MONTH);
						maxDay = c
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i = 0; i < days.length; i++) {
							if (i < 9)
								days[i] = "0" + (i + 1);
							else
								days[i] = String.valueOf(i + 1);
						}

						if (days.length - 1 > np_logistics_dept_plan_collect_search_day
								.getMaxValue()) {
							np_logistics_dept_plan_collect_search_day
									.setDisplayedValues(days);
							np_logistics_dept_plan_collect_search_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_dept_plan_collect_search_day
									.setMaxValue(days.length - 1);
							np_logistics_dept_plan_collect_search_day
									.setDisplayedValues(days);
						}

						np_logistics_dept_plan_collect_search_day
								.setMinValue(0);
						// Example: January 31 is selected and the month changes to April. maxDay
						// is 30, so index 29 is selected and day becomes 30.
						if (day > maxDay) {
							np_logistics_dept_plan_collect_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_dept_plan_collect_search_day
									.setValue(day - 1);
						}
					}
				});

		np_logistics_dept_plan_collect_search_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// Stored 1-based so the year and month listeners can compare it directly
						// with maxDay.
						day = newVal + 1;
					}
				});

		dateDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The text is built by indexing each label array with its wheel's value.
						// For example, indexes 50, 2 and 4 give the current year followed by
						// "-03-05".
						et.setText(years[np_logistics_dept_plan_collect_search_year
								.getValue()]
								+ "-"
								+ months[np_logistics_dept_plan_collect_search_mon
										.getValue()]
								+ "-"
								+ days[np_logistics_dept_plan_collect_search_day
										.getValue()]);
						dialog.dismiss();
					}
				});

		dateDialog.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Clears only the field that opened this dialog.
						et.setText("");
						dialog.dismiss();
					}
				});

		// Each tap builds a new dialog and Calendar, so the wheels start at today rather than at
		// the date already in the field.
		dateDialog.create().show();
	}

}
