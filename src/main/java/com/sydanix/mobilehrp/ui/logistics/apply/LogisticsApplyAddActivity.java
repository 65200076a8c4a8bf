/*
 * Builds a new requisition form: header fields (department, date, storage spinner) and a list of
 * requested goods held in addList and shown through AddAdapter. Adding a row takes two child
 * screens in order: the header button opens LogisticsApplyGoodsActivity under request 0, and a
 * result of 1 appends a row and opens LogisticsApplyGoodsDetailActivity under request 1, whose
 * result either fills that row's amount or removes it. Tapping an existing row reopens the detail
 * screen under request 2 for the row remembered in itemSelected. The date field opens a
 * year/month/day picker dialog whose listeners share the calendar fields below.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LogisticsApplyAddActivity extends BaseActivity {
	/**
	 * Two-digit month labels indexed like Calendar.MONTH, so index 0 is "01" and one picker value
	 * serves as both the month index and the label index.
	 */
	private static final String[] months = { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };
	private EditText etDept;
	private EditText etTime;
	private EditText etMedical;
	private Spinner spStorage;
	private ListView lvAdd;
	private Button btnSave;
	private Button btnCommit;

	private ArrayList<Map<String, String>> storageList;
	/**
	 * Rows being requested, each a map with "name", "size" and "amount" keys; AddAdapter holds
	 * this same list, so every change here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> addList;
	private AddAdapter addAdapter;

	/**
	 * Shared by timeDialog and its picker listeners: c tracks the chosen year and month, day keeps
	 * the last chosen day of month (1-based), and years/days hold the labels the pickers display;
	 * all are reset from the current date each time the dialog opens.
	 */
	private Calendar c;
	private int year;
	private int month;
	private int day;
	private int maxDay;
	private String[] years;
	private String[] days;

	/**
	 * Position of the row tapped in lvAdd, read back in onActivityResult for request 2 to update
	 * or remove that same row.
	 */
	private int itemSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_add);
		setLeftTitle("新增领用单");
		init();
	}

	private void init() {
		storageList = new ArrayList<Map<String, String>>();
		addList = new ArrayList<Map<String, String>>();

		setOnHeaderRightClickListener(R.mipmap.ic_top_add,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(LogisticsApplyAddActivity.this,
								LogisticsApplyGoodsActivity.class);
						// Request code 0 marks the goods picker; onActivityResult acts on it only
						// when the result code is 1.
						startActivityForResult(intent, 0);
					}
				});

		etDept = (EditText) findViewById(R.id.et_logistics_apply_add_dept);
		etTime = (EditText) findViewById(R.id.et_logistics_apply_add_time);
		etMedical = (EditText) findViewById(R.id.et_logistics_apply_add_medical);
		spStorage = (Spinner) findViewById(R.id.sp_logistics_apply_add_storage);
		lvAdd = (ListView) findViewById(R.id.lv_logistics_apply_add);
		btnSave = (Button) findViewById(R.id.btn_logistics_apply_add_save);
		btnCommit = (Button) findViewById(R.id.btn_logistics_apply_add_commit);

		etTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog();
			}
		});

		// Six spinner entries: index 0 is the heading label, followed by five identical storage
		// names.
		String[] sectionsItem = new String[6];
		sectionsItem[0] = "仓库";
		for (int i = 0; i < 5; i++) {
			sectionsItem[1 + i] = "普通耗材仓库";
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.sp_logistics_apply_add_storage, sectionsItem);
		spinnerAdapter
				.setDropDownViewResource(R.layout.sp_logistics_apply_add_storage);
		spStorage.setAdapter(spinnerAdapter);
		spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before launching because onActivityResult reads only an amount from the
				// returned data and needs this index to find the row.
				itemSelected = position;
				Intent intent = new Intent();
				intent.setClass(LogisticsApplyAddActivity.this,
						LogisticsApplyGoodsDetailActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		// The adapter wraps addList itself, so onActivityResult edits addList and then notifies
		// the adapter.
		addAdapter = new AddAdapter(addList);
		lvAdd.setAdapter(addAdapter);
	}

	/**
	 * Builds and shows the date dialog with three NumberPickers whose values are indexes into
	 * years, months and days; the labels reach etTime only when the positive button is pressed.
	 */
	private void timeDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View myView = factory.inflate(
				R.layout.dialog_logistics_apply_add_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(myView);
		builder.setTitle("选择申报时间");

		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DATE);
		final NumberPicker np_logistics_apply_add_year = (NumberPicker) myView
				.findViewById(R.id.np_logistics_apply_add_year);
		// 101 year labels run from 50 years before the current year to 50 after, so index 50 is
		// the current year and the picker starts there.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_logistics_apply_add_year.setDisplayedValues(years);
		np_logistics_apply_add_year.setMinValue(0);
		np_logistics_apply_add_year.setMaxValue(years.length - 1);
		np_logistics_apply_add_year.setValue(50);
		np_logistics_apply_add_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_apply_add_mon = (NumberPicker) myView
				.findViewById(R.id.np_logistics_apply_add_mon);
		np_logistics_apply_add_mon.setDisplayedValues(months);
		np_logistics_apply_add_mon.setMinValue(0);
		np_logistics_apply_add_mon.setMaxValue(months.length - 1);
		np_logistics_apply_add_mon.setValue(month);
		np_logistics_apply_add_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_logistics_apply_add_day = (NumberPicker) myView
				.findViewById(R.id.np_logistics_apply_add_day);
		// Day labels are zero-padded to two digits: index 0 is "01", index 8 is "09", index 9 is
		// "10".
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_logistics_apply_add_day.setDisplayedValues(days);
		np_logistics_apply_add_day.setMinValue(0);
		np_logistics_apply_add_day.setMaxValue(days.length - 1);
		// Picker values are zero-based indexes, so day 15 is shown by value 14.
		np_logistics_apply_add_day.setValue(day - 1);
		np_logistics_apply_add_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Changing the year can change the length of February, so the day labels and the day
		// picker's range are rebuilt for the new year and the month still held in c.
		np_logistics_apply_add_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// Start from the first day so the calendar cannot roll into the next month
						c.set(Calendar.DAY_OF_MONTH, 1);
						// The picker value is an index; the year itself is parsed from its label,
						// so index 50 gives the current year.
						c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
						year = c.get(Calendar.YEAR);
						maxDay = c.getActualMaximum(Calendar.DATE);
						days = new String[maxDay];
						for (int i = 0; i < maxDay; i++) {
							if (i < 9) {
								days[i] = "0" + (i + 1);
							} else {
								days[i] = String.valueOf(i + 1);
							}
						}
						// When the range grows, the longer labels are set before raising the max;
						// when it shrinks, the max is lowered before setting the shorter labels,
						// so at each step the displayed array covers the picker's whole range.
						if (days.length - 1 > np_logistics_apply_add_day
								.getMaxValue()) {
							np_logistics_apply_add_day
									.setDisplayedValues(days);
							np_logistics_apply_add_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_apply_add_day
									.setMaxValue(days.length - 1);
							np_logistics_apply_add_day
									.setDisplayedValues(days);
						}
						np_logistics_apply_add_day.setMinValue(0);
						// Clamps a day that no longer exists: with day 31 and a new 30-day month,
						// maxDay is 30, the picker goes to index 29 and day becomes 30, which
						// stays 30 if a 31-day month is picked again.
						if (day > maxDay) {
							np_logistics_apply_add_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_apply_add_day.setValue(day - 1);
						}
					}
				});
		// Same rebuild as for the year, driven by the month; newVal is already zero-based like
		// Calendar.MONTH.
		np_logistics_apply_add_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// Start from the first day so the calendar cannot roll into the next month
						c.set(Calendar.DAY_OF_MONTH, 1);
						c.set(Calendar.MONTH, newVal);
						month = c.get(Calendar.MONTH);
						maxDay = c.getActualMaximum(Calendar.DATE);

						days = new String[maxDay];
						for (int i = 0; i < maxDay; i++) {
							if (i < 9) {
								days[i] = "0" + (i + 1);
							} else {
								days[i] = String.valueOf(i + 1);
							}
						}
						if (days.length - 1 > np_logistics_apply_add_day
								.getMaxValue()) {
							np_logistics_apply_add_day
									.setDisplayedValues(days);
							np_logistics_apply_add_day
									.setMaxValue(days.length - 1);
						} else {
							np_logistics_apply_add_day
									.setMaxValue(days.length - 1);
							np_logistics_apply_add_day
									.setDisplayedValues(days);
						}
						np_logistics_apply_add_day.setMinValue(0);
						if (day > maxDay) {
							np_logistics_apply_add_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_logistics_apply_add_day.setValue(day - 1);
						}
					}
				});
		np_logistics_apply_add_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// Keeps day 1-based so the year and month listeners can restore or clamp
						// it; value 0 becomes day 1.
						day = newVal + 1;
					}
				});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the picked labels as year-month-day: year index 50, month value 2 and day
				// value 4 give the current year followed by "-03-05".
				etTime.setText(years[np_logistics_apply_add_year.getValue()]
						+ "-"
						+ months[np_logistics_apply_add_mon.getValue()] + "-"
						+ days[np_logistics_apply_add_day.getValue()]);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Dispatches by request code: 0 is the goods picker, 1 the detail screen for the row just
	 * appended, 2 the detail screen for the row at itemSelected; in both detail cases result 1
	 * stores the returned amount, result 2 removes the row, and any other result leaves the list
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Appends a row with fixed name, size and amount text, then opens the detail screen at
		// once so the amount can be entered for it.
		if (requestCode == 0 && resultCode == 1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "医用棉签");
			map.put("size", "1g（SM0005）");
			map.put("amount", "未填写");
			addList.add(map);
			addAdapter.notifyDataSetChanged();

			Intent intent = new Intent();
			intent.setClass(LogisticsApplyAddActivity.this,
					LogisticsApplyGoodsDetailActivity.class);
			startActivityForResult(intent, 1);
		} else if (requestCode == 1) {
			if (resultCode == 1) {
				String amount = data.getExtras().getString("amount");
				// The row from request 0 was appended last, so the last index is updated; the
				// returned data must carry an "amount" extra.
				addList.get(addList.size() - 1).put("amount", amount);
				addAdapter.notifyDataSetChanged();
			} else if (resultCode == 2) {
				addList.remove(addList.size() - 1);
				addAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2) {
			if (resultCode == 1) {
				String amount = data.getExtras().getString("amount");
				// The returned data must carry an "amount" extra; itemSelected names the row
				// tapped before launch.
				addList.get(itemSelected).put("amount", amount);
				addAdapter.notifyDataSetChanged();
			} else if (resultCode == 2) {
				addList.remove(itemSelected);
				addAdapter.notifyDataSetChanged();
			}
		}
	}

	private class AddAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * One holder field is reused by every getView call and only refers to the current row's
		 * views during that call.
		 */
		private ViewHolder holder = null;

		public AddAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsApplyAddActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its TextViews cached in a ViewHolder tag; a recycled
			// view gets its holder back from the tag and skips the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_apply_add, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_add_name);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_add_size);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_add_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf shows the text "null" for a key missing from the map.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvAmount.setText(String.valueOf(list.get(position).get(
					"amount")));
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvSize;
			public TextView tvAmount;
		}
	}
}
