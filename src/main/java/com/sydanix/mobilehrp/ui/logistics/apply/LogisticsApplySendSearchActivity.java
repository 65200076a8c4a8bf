/*
 * Builds a search form with two date fields, two ID fields and two dropdowns. Tapping a date field
 * opens a dialog with year, month and day NumberPickers, and confirming writes a yyyy-MM-dd string
 * back into that field. The dialog's listeners share the calendar, the year/month/day fields and
 * the label arrays. Each call to timeDialog resets that shared state before any listener or the
 * confirm button reads it, and changing the year or month rebuilds the day labels and limits the
 * chosen day to that month's length.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog.Builder;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.Calendar;

public class LogisticsApplySendSearchActivity extends BaseActivity {

	private EditText etTimeStart;
	private EditText etTimeEnd;
	private EditText etIdStart;
	private EditText etIdEnd;
	private Spinner spStatus;
	private Spinner spGroup;
	private Button btnSearch;
	
	/**
	 * Holds the date the dialog is editing. Year and month changes are applied to it so that
	 * getActualMaximum can report the length of the chosen month.
	 */
	private Calendar c;
	private int year;
	private int month;
	/**
	 * One-based day, kept separately from the picker so that a day chosen earlier survives a month
	 * change when it still fits.
	 */
	private int day;
	/**
	 * Number of days in the month held by c, and always the length of days once the dialog is
	 * built.
	 */
	private int maxDay;
	/**
	 * Labels for 101 years centred on the year the dialog opened. Index 50 is that year.
	 */
	private String[] years;
	/**
	 * Index matches Calendar.MONTH (0 to 11), so a month picker value can be passed straight to
	 * c.set.
	 */
	private String[] months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Day labels for the current month. The confirm button indexes this array with the day
	 * picker's value, so the array must track the picker's range.
	 */
	private String[] days;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_send_search);
		setLeftTitle("查询");
		// Runs after setContentView because it looks up views from that layout.
		init();
	}
	
	private void init() {
		etTimeStart = (EditText) findViewById(R.id.et_logistics_apply_send_search_time_start);
		etTimeEnd = (EditText) findViewById(R.id.et_logistics_apply_send_search_time_end);
		etIdStart = (EditText) findViewById(R.id.et_logistics_apply_send_search_id_start);
		etIdEnd = (EditText) findViewById(R.id.et_logistics_apply_send_search_id_end);
		spStatus = (Spinner) findViewById(R.id.sp_logistics_apply_send_search_status);
		spGroup = (Spinner) findViewById(R.id.sp_logistics_apply_send_search_group);
		btnSearch = (Button) findViewById(R.id.btn_logistics_apply_send_search);
		
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogisticsApplySendSearchActivity.this.finish();
			}
		});
		
		// Both date fields share one dialog, and the chosen date is written back into whichever
		// field was tapped.
		etTimeStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog(etTimeStart);
			}
		});
		
		etTimeEnd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog(etTimeEnd);
			}
		});
		
		String[] status = new String[3];
		status[0] = "全部";
		for (int i = 0; i < 2; i++) {
			status[i + 1] = "已保存";
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sp_logistics_apply_send_search, status);
		adapter.setDropDownViewResource(R.layout.sp_logistics_apply_send_search);
		spStatus.setAdapter(adapter);
		spStatus.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		String[] group = new String[3];
		group[0] = "请选择";
		for (int i = 0; i < 2; i++) {
			group[i + 1] = "分组1";
		}
		ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this, R.layout.sp_logistics_apply_send_search, group);
		groupAdapter.setDropDownViewResource(R.layout.sp_logistics_apply_send_search);
		spGroup.setAdapter(groupAdapter);
		spGroup.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Builds and shows a new dialog on every tap, resetting all shared date fields first.
	 */
	public void timeDialog(final EditText et) {
		View timeView = LayoutInflater.from(LogisticsApplySendSearchActivity.this).inflate(R.layout.dialog_logistics_apply_send_search_time, null);
		// 对话框初始化
		Builder builder = new Builder(LogisticsApplySendSearchActivity.this);
		builder.setCancelable(true);
		builder.setView(timeView);
		builder.setTitle("选择时间");
		// 初始化时间
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 年月日初始化
		final NumberPicker np_logistics_apply_send_search_year = (NumberPicker) timeView.findViewById(R.id.np_logistics_apply_send_search_year);
		// If the current year is 2024, the labels run from "1974" to "2074" and setValue(50)
		// selects "2024".
		years = new String[101];
		for (int k = 0; k < 101; k++) {
			years[k] = String.valueOf(year - 50 + k);
		}
		np_logistics_apply_send_search_year.setDisplayedValues(years);
		np_logistics_apply_send_search_year.setMinValue(0);
		np_logistics_apply_send_search_year.setMaxValue(years.length - 1);
		np_logistics_apply_send_search_year.setValue(50);
		// Blocking focus on the picker's inner views keeps the keyboard out, so values change only
		// by scrolling.
		np_logistics_apply_send_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止输入
		final NumberPicker np_logistics_apply_send_search_mon = (NumberPicker) timeView.findViewById(R.id.np_logistics_apply_send_search_mon);
		np_logistics_apply_send_search_mon.setDisplayedValues(months);
		np_logistics_apply_send_search_mon.setMinValue(0);
		np_logistics_apply_send_search_mon.setMaxValue(months.length - 1);
		np_logistics_apply_send_search_mon.setValue(month);
		np_logistics_apply_send_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止输入
		final NumberPicker np_logistics_apply_send_search_day = (NumberPicker) timeView.findViewById(R.id.np_logistics_apply_send_search_day);
		// Labels are zero-padded, so k=0 gives "01" and k=9 gives "10". A 30-day month yields
		// indices 0 to 29.
		days = new String[maxDay];
		for (int k = 0; k < maxDay; k++) {
			if (k < 9) {
				days[k] = "0" + (k+1);
			} else {
				days[k] = String.valueOf(k+1);
			}
		}
		np_logistics_apply_send_search_day.setDisplayedValues(days);
		np_logistics_apply_send_search_day.setMinValue(0);
		np_logistics_apply_send_search_day.setMaxValue(days.length - 1);
		// Picker indices are zero-based, so day 15 is index 14.
		np_logistics_apply_send_search_day.setValue(day-1);
		np_logistics_apply_send_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 禁止输入
		// 滚轮选择事件
		np_logistics_apply_send_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 先置为1号，避免日期溢出到下个月
				c.set(Calendar.DAY_OF_MONTH, 1);
				// Starting from 29 February 2024, setting the year to 2023 without the reset to
				// day 1 would roll c into March, and maxDay would come out as 31 instead of 28.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int k = 0; k < maxDay; k++) {
					if (k < 9) {
						days[k] = "0" + (k+1);
					} else {
						days[k] = String.valueOf(k+1);
					}
				}
				// When the month grows, the longer label array goes in before the range widens.
				// When it shrinks, the range narrows before the shorter array goes in. Either way,
				// the picker never has a range longer than its labels.
				if (days.length - 1 > np_logistics_apply_send_search_day.getMaxValue()) {
					np_logistics_apply_send_search_day.setDisplayedValues(days);
					np_logistics_apply_send_search_day.setMaxValue(days.length - 1);
				} else {
					np_logistics_apply_send_search_day.setMaxValue(days.length - 1);
					np_logistics_apply_send_search_day.setDisplayedValues(days);
				}
				np_logistics_apply_send_search_day.setMinValue(0);
				// If day 31 was chosen and the new month has 30 days, the picker moves to index 29
				// and day becomes 30. Otherwise the earlier day is kept.
				if (day > maxDay) {
					np_logistics_apply_send_search_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_logistics_apply_send_search_day.setValue(day - 1);
				}
			}
		});
		np_logistics_apply_send_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// 先置为1号，避免日期溢出到下个月
				c.set(Calendar.DAY_OF_MONTH, 1);
				// With c on 31 January, setting February without the earlier reset to day 1 would
				// roll it into March. After the reset, getActualMaximum gives 28 or 29.
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int k = 0; k < maxDay; k++) {
					if (k < 9) {
						days[k] = "0" + (k+1);
					} else {
						days[k] = String.valueOf(k+1);
					}
				}
				if (days.length - 1 > np_logistics_apply_send_search_day.getMaxValue()) {
					np_logistics_apply_send_search_day.setDisplayedValues(days);
					np_logistics_apply_send_search_day.setMaxValue(days.length - 1);
				} else {
					np_logistics_apply_send_search_day.setMaxValue(days.length - 1);
					np_logistics_apply_send_search_day.setDisplayedValues(days);
				}
				np_logistics_apply_send_search_day.setMinValue(0);
				if (day > maxDay) {
					np_logistics_apply_send_search_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_logistics_apply_send_search_day.setValue(day - 1);
				}
			}
		});
		np_logistics_apply_send_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Stored one-based so that the year and month listeners can compare it directly
				// with maxDay.
				day = newVal + 1;
			}
		});
		// 对话框确认按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the labels picked by each picker's index, for example "2024-03-07". The
				// days array read here is the one matching the day picker's current range.
				et.setText(years[np_logistics_apply_send_search_year.getValue()]+ "-" + months[np_logistics_apply_send_search_mon.getValue()] + "-" + days[np_logistics_apply_send_search_day.getValue()]);
				dialog.dismiss();
			}
		});
		// 对话框清空按钮
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing leaves the field empty rather than restoring any earlier value.
				et.setText("");
				dialog.dismiss();
			}
		});
		// Builds a new dialog on each tap, so the listeners above always see the state just set up
		// for this dialog.
		builder.create().show();
	}
}
