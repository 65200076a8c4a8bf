/*
 * Collects stock-out query filters on a form and hands them back to the calling screen as an
 * activity result. Intent extras prefill the text fields, and the storage spinner selects the
 * entry whose leading code matches dwbh; the entries come from parsing LoginMessage.getDwbhList().
 * Both date fields open a year/month/day picker dialog that writes "yyyy-MM-dd" text into the
 * tapped field, and the end date can only be picked once the start date is non-empty. The search
 * button reads every field back and finishes with result code 1, carrying the same seven extra
 * keys that were read at startup.
 */
package com.sydanix.mobilehrp.ui.logistics.stockout;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.Calendar;

/**
 * 出库查询
 * 
 */
public class LogisticsStockOutSearchActivity extends BaseActivity {
	private Button btnSearch;
	private EditText etTimeStart, etTimeEnd, etName, etDept, etSize, etNum;
	private Spinner spStorage;
	/**
	 * Filter values passed in and out through intent extras; dwbh holds only the storage code, the
	 * text before the first space of a spinner entry.
	 */
	private String beginDate, endDate, bmname, goodsName, wpgg, ph, dwbh;

	/**
	 * Picker state shared by timeDialog and its listeners: month is the 0-based Calendar month,
	 * day is 1-based, and maxDay is the length of the month currently selected.
	 */
	private int year;
	private int month;
	private int day;
	private int maxDay;
	private Calendar c;
	private String[] years;
	/**
	 * Ordered so that a picker index equals the Calendar.MONTH value, e.g. index 0 shows "01".
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09",
			"10", "11", "12" };
	private String[] days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_stock_out_search);
		setLeftTitle("查询");
		// Extras are read before init() because init copies them into the fields and matches dwbh
		// against the spinner entries.
		beginDate = getIntent().getStringExtra("beginDate");
		endDate = getIntent().getStringExtra("endDate");
		bmname = getIntent().getStringExtra("bmname");
		goodsName = getIntent().getStringExtra("goodsName");
		wpgg = getIntent().getStringExtra("wpgg");
		ph = getIntent().getStringExtra("ph");
		dwbh = getIntent().getStringExtra("dwbh");
		init();
	}

	private void init() {
		btnSearch = (Button) findViewById(R.id.btn_logistics_stock_out_search);
		etTimeStart = (EditText) findViewById(R.id.et_logistics_stock_out_search_time_start);
		etTimeEnd = (EditText) findViewById(R.id.et_logistics_stock_out_search_time_end);
		etName = (EditText) findViewById(R.id.et_logistics_stock_out_search_name);
		etDept = (EditText) findViewById(R.id.et_logistics_stock_out_search_dept);
		etSize = (EditText) findViewById(R.id.et_logistics_stock_out_search_size);
		etNum = (EditText) findViewById(R.id.et_logistics_stock_out_search_num);
		etTimeStart.setText(beginDate);
		etTimeEnd.setText(endDate);
		etName.setText(goodsName);
		etDept.setText(bmname);
		etSize.setText(wpgg);
		etNum.setText(ph);
		spStorage = (Spinner) findViewById(R.id.sp_logistics_stock_out_search_storage);
		String[] storages;
		// Two list formats are accepted: a bracketed "[A x, B y]" form has its brackets stripped
		// and is split on ", ", giving {"A x", "B y"}; otherwise the text is split on bare commas.
		if (LoginMessage.getDwbhList().contains("[")) {
			storages = LoginMessage.getDwbhList().replace("[", "")
					.replace("]", "").split(", ");
		} else {
			storages = LoginMessage.getDwbhList().split(",");
		}
		ArrayAdapter<String> storageAdapter = new ArrayAdapter<String>(this,
				R.layout.sp_logistics_orders_search_status, storages);
		storageAdapter
				.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);

		spStorage.setAdapter(storageAdapter);
		// Selects the first entry whose code matches dwbh, e.g. "A x" gives code "A"; with no
		// match the spinner keeps its default position.
		for (int i = 0; i < storages.length; i++) {
			String storageCode;
			if (storages[i].contains(" ")) {
				storageCode = storages[i].substring(0, storages[i].indexOf(" "));
			} else {
				storageCode = storages[i];
			}
			if (dwbh.equals(storageCode)) {
				spStorage.setSelection(i);
				break;
			}
		}
		// Applies the same code-extraction rule as the loop above, so the result carries the code
		// rather than the full label.
		spStorage
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						dwbh = storages[position]
								.contains(" ") ? storages[position].substring(
								0, storages[position].indexOf(" "))
								: storages[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		etTimeStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeDialog(etTimeStart);
			}
		});

		etTimeEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The end date stays locked until a start date exists; clearing the start field
				// locks it again.
				if ("".equals(String.valueOf(etTimeStart.getText()))) {
					Toast.makeText(LogisticsStockOutSearchActivity.this,
							"请先选择开始日期", Toast.LENGTH_SHORT).show();
				} else {
					timeDialog(etTimeEnd);
				}
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are reread at click time, so edits replace the prefilled extras, and an
				// empty field yields "" rather than null.
				beginDate = String.valueOf(etTimeStart.getText());
				endDate = String.valueOf(etTimeEnd.getText());
				goodsName = String.valueOf(etName.getText());
				bmname = String.valueOf(etDept.getText());
				wpgg = String.valueOf(etSize.getText());
				ph = String.valueOf(etNum.getText());
				Intent intent = new Intent();
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("goodsName", goodsName);
				intent.putExtra("bmname", bmname);
				intent.putExtra("wpgg", wpgg);
				intent.putExtra("ph", ph);
				intent.putExtra("dwbh", dwbh);
				// The result code is 1, which differs from RESULT_OK (-1).
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * Builds a new picker dialog on every call, always starting from today's date rather than the
	 * field's current text, and writes the chosen date into et on confirm.
	 */
	public void timeDialog(final EditText et) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(
				R.layout.dialog_logistics_stock_out_search_time, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("选择时间");

		// 获取当前的年、月、日
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// The number of days in the current month sizes the first day list.
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		final NumberPicker np_logistics_stock_out_search_year = (NumberPicker) view
				.findViewById(R.id.np_logistics_stock_out_search_year);
		// 101 years centred on today: index 0 is year - 50, index 50 the current year and index
		// 100 year + 50, which is why the default value below is 50.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_logistics_stock_out_search_year.setDisplayedValues(years);
		np_logistics_stock_out_search_year.setMinValue(0);
		np_logistics_stock_out_search_year.setMaxValue(years.length - 1);

		// 默认为此刻的时间
		np_logistics_stock_out_search_year.setValue(50);
		// Blocking descendant focus stops the picker's inner text box from taking focus, so values
		// are only chosen by scrolling.
		np_logistics_stock_out_search_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_stock_out_search_mon = (NumberPicker) view
				.findViewById(R.id.np_logistics_stock_out_search_mon);
		np_logistics_stock_out_search_mon.setDisplayedValues(months);
		np_logistics_stock_out_search_mon.setMinValue(0);
		np_logistics_stock_out_search_mon.setMaxValue(months.length - 1);
		np_logistics_stock_out_search_mon.setValue(month);
		np_logistics_stock_out_search_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_stock_out_search_day = (NumberPicker) view
				.findViewById(R.id.np_logistics_stock_out_search_day);
		// Labels are zero-padded to two digits: index 0 gives "01" and index 9 gives "10".
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_logistics_stock_out_search_day.setDisplayedValues(days);
		np_logistics_stock_out_search_day.setMinValue(0);
		np_logistics_stock_out_search_day.setMaxValue(days.length - 1);
		np_logistics_stock_out_search_day.setValue(day - 1);
		np_logistics_stock_out_search_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 注册滚动监听
		np_logistics_stock_out_search_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// 避免日期溢出导致月份进位
						c.set(Calendar.DAY_OF_MONTH, 1);
						// The year is read from the label, since the picker value is only an index
						// into years.
						c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
						year = c.get(Calendar.YEAR);
						// maxDay is recomputed for the new year, which matters for February: 29 in
						// a leap year, 28 otherwise.
						maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i = 0; i < maxDay; i++) {
							if (i < 9) {
								days[i] = "0" + (i + 1);
							} else {
								days[i] = String.valueOf(i + 1);
							}
						}
						// The order of the two calls depends on direction: when growing, the
						// longer labels go in before the maximum rises, and when shrinking, the
						// maximum drops before the shorter labels go in, so the label array is
						// never shorter than the picker's range.
						if ((days.length - 1) > np_logistics_stock_out_search_day
								.getMaxValue()) {
							np_logistics_stock_out_search_day
									.setDisplayedValues(days);
							np_logistics_stock_out_search_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_stock_out_search_day
									.setMaxValue(days.length - 1);
							np_logistics_stock_out_search_day
									.setDisplayedValues(days);
						}
						np_logistics_stock_out_search_day.setMinValue(0);
						// The old day is clamped to the new month, e.g. day 31 moving to a 30-day
						// month selects index 29 and sets day to 30.
						if (day > maxDay) {
							np_logistics_stock_out_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_stock_out_search_day
									.setValue(day - 1);
						}
					}
				});
		np_logistics_stock_out_search_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// 避免日期溢出导致月份进位
						c.set(Calendar.DAY_OF_MONTH, 1);
						// newVal maps straight onto Calendar.MONTH because months is ordered from
						// index 0.
						c.set(Calendar.MONTH, newVal);
						month = c.get(Calendar.MONTH);
						maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i = 0; i < maxDay; i++) {
							if (i < 9) {
								days[i] = "0" + (i + 1);
							} else {
								days[i] = String.valueOf(i + 1);
							}
						}
						if ((days.length - 1) > np_logistics_stock_out_search_day
								.getMaxValue()) {
							np_logistics_stock_out_search_day
									.setDisplayedValues(days);
							np_logistics_stock_out_search_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_stock_out_search_day
									.setMaxValue(days.length - 1);
							np_logistics_stock_out_search_day
									.setDisplayedValues(days);
						}
						np_logistics_stock_out_search_day.setMinValue(0);
						if (day > maxDay) {
							np_logistics_stock_out_search_day
									.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_stock_out_search_day
									.setValue(day - 1);
						}
					}
				});
		np_logistics_stock_out_search_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// Kept 1-based so the year and month listeners can restore or clamp the
						// day after rebuilding the list.
						day = newVal + 1;
					}
				});
		// 监听确定选择按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is built from the pickers' current indices, e.g. indices 50, 0 and 4
				// give "<current year>-01-05"; days is the list rebuilt last, so it matches the
				// day picker's range.
				et.setText(years[np_logistics_stock_out_search_year.getValue()]
						+ "-"
						+ months[np_logistics_stock_out_search_mon.getValue()]
						+ "-"
						+ days[np_logistics_stock_out_search_day.getValue()]);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the target field, so an empty date can be returned as a filter.
				et.setText("");
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
