/*
 * Search form for logistics plan approvals, with start and end date fields, a goods name field and
 * a warehouse spinner, all prefilled from the launching intent's extras. Pressing search checks
 * that the two dates are both filled or both empty, then returns all four values with result code
 * 1 and finishes. The warehouse list is fetched by a POST request, and its listener fills mList
 * and storages in the same order, so a spinner position indexes straight into mList. Dates are
 * chosen in a dialog of three NumberPickers whose listeners share the calendar c and the year,
 * month, day, maxDay and days fields.
 */
package com.sydanix.mobilehrp.ui.logistics.approve;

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

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LogisticsPlanApproveSearchActivity extends BaseActivity {

	private EditText etTimeStart;
	private EditText etTimeEnd;
	private EditText etName;
	private Button btnSearch;

	private Spinner spStorage;

	private String beginDate;
	private String endDate;
	private String goodsName;
	/**
	 * Id of the chosen warehouse; it starts from the intent extra, is overwritten on each spinner
	 * selection and is sent back on search.
	 */
	private String dwbh;

	/**
	 * Spinner labels; index i matches mList.get(i), and index 0 is the all-warehouses entry.
	 */
	private String[] storages;

	private LoadingDialog loadingDialog;

	/**
	 * Month labels indexed 0 to 11, the same zero-based numbering that Calendar.MONTH uses, so a
	 * month value picks its label directly.
	 */
	private String[] months = new String[] { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };

	/**
	 * Reset to the current time on each timeDialog call and then mutated by the year and month
	 * listeners to work out the month length.
	 */
	private Calendar c = null;

	private int year;

	private int month;
	private int day;
	private int maxDay;

	/**
	 * Day labels for the current year and month; rebuilt on every year or month change, and the OK
	 * button reads from whichever array is current.
	 */
	private String[] days;
	private String[] years;

	private ArrayList<Map<String, String>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_plan_approve_search);

		setLeftTitle("查询");

		beginDate = getIntent().getStringExtra("beginDate");
		endDate = getIntent().getStringExtra("endDate");
		goodsName = getIntent().getStringExtra("goodsName");
		dwbh = getIntent().getStringExtra("dwbh");

		// init runs first because the response listener started by initStorageData uses
		// loadingDialog and spStorage.
		init();
		initStorageData();
	}

	private void init() {

		loadingDialog = new LoadingDialog(this);

		btnSearch = (Button) findViewById(R.id.btn_logistics_plan_approve_search);
		etTimeStart = (EditText) findViewById(R.id.et_logistics_plan_approve_search_time_start);
		etTimeEnd = (EditText) findViewById(R.id.et_logistics_plan_approve_search_time_end);
		etName = (EditText) findViewById(R.id.et_logistics_plan_approve_search_name);
		etTimeStart.setText(beginDate);
		etTimeEnd.setText(endDate);
		etName.setText(goodsName);
		spStorage = (Spinner) findViewById(R.id.sp_logistics_plan_approve_search_storage);
		spStorage
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position is a valid mList index because the adapter's labels were
						// built in the same order as mList.
						dwbh = String.valueOf(mList.get(position).get("id"));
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
				// The end date can only be picked once a start date exists.
				if ("".equals(String.valueOf(etTimeStart.getText()))) {
					Toast.makeText(LogisticsPlanApproveSearchActivity.this,
							"请先选择开始日期", Toast.LENGTH_SHORT).show();
				} else {
					timeDialog(etTimeEnd);
				}
			}

		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beginDate = String.valueOf(etTimeStart.getText());
				endDate = String.valueOf(etTimeEnd.getText());
				goodsName = String.valueOf(etName.getText());

				// Rejects the case where exactly one date is set; two empty dates or two filled
				// dates pass, and their order is not compared.
				if ((!"".equals(beginDate) && "".equals(endDate))
						|| ("".equals(beginDate) && !"".equals(endDate))) {
					ToastUtil.toast(LogisticsPlanApproveSearchActivity.this,
							"日期有误！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("beginDate", beginDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("goodsName", goodsName);
					intent.putExtra("dwbh", dwbh);
					// The caller gets the four extras under the same keys this activity reads in
					// onCreate.
					setResult(1, intent);
					finish();
				}
			}

		});
	}

	private void initStorageData() {

		// Replaced before the request, so the list holds only entries from this response.
		mList = new ArrayList<Map<String, String>>();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());

		params.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_WAREHOUSE_LIST, params,
				new getListResponseListener()));
	}

	/**
	 * The pickers always open at today's date, not at the date already in the field.
	 */
	public void timeDialog(final EditText et) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_logistics_plan_approve_search_time, null);
		final NumberPicker np_year;

		np_year = (NumberPicker) view
				.findViewById(R.id.np_logistics_plan_approve_search_year);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("选择时间");
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 50 years before and after the current year
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			// Index 0 is fifty years before the current year, index 50 is the current year and
			// index 100 is fifty years after, which is why the picker starts at value 50.
			years[i] = String.valueOf(year - 50 + i);
		}
		np_year.setDisplayedValues(years);
		np_year.setMinValue(0);
		np_year.setMaxValue(years.length - 1);
		np_year.setValue(50);
		np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_mon;
		np_mon = (NumberPicker) view
				.findViewById(R.id.np_logistics_plan_approve_search_mon);

		np_mon.setDisplayedValues(months);
		np_mon.setMinValue(0);
		np_mon.setMaxValue(months.length - 1);
		// Calendar.MONTH is zero-based, so March gives 2, which selects "03".
		np_mon.setValue(month);
		np_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_day;
		np_day = (NumberPicker) view
				.findViewById(R.id.np_logistics_plan_approve_search_day);

		days = new String[maxDay];

		for (int i = 0; i < maxDay; i++) {
			// Indexes below 9 get a leading zero: i = 0 gives "01", i = 8 gives "09" and i = 9
			// gives "10".
			days[i] = (i < 9) ? "0" + (i + 1) : ((i + 1) + "");
		}

		np_day.setDisplayedValues(days);
		np_day.setMinValue(0);
		np_day.setMaxValue(days.length - 1);
		// Picker indexes are zero-based and days are one-based, so day 15 sits at index 14.
		np_day.setValue(day - 1);
		np_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// Only the year changes here, so maxDay is the length of the currently chosen
				// month in the new year; February gives 29 in a leap year and 28 otherwise.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

				days = new String[maxDay];

				for (int i = 0; i < maxDay; i++) {
					days[i] = (i < 9) ? "0" + (i + 1) : ((i + 1) + "");
				}

				// order matters: displayed values must never be shorter than the range
				if (days.length - 1 > np_day.getMaxValue()) {
					np_day.setDisplayedValues(days);
					np_day.setMaxValue(days.length - 1);
				} else {
					np_day.setMaxValue(days.length - 1);
					np_day.setDisplayedValues(days);
				}
				np_day.setMinValue(0);

				// Clamps the selected day to the new month, so day 31 followed by a switch to a
				// 30-day month leaves index 29 and day 30.
				if (day > maxDay) {
					np_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_day.setValue(day - 1);
				}
			}

		});

		np_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// Without day 1 first, a lenient Calendar at January 31 set to February would roll
				// over into March and report March's length.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);
				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

				days = new String[maxDay];

				for (int i = 0; i < maxDay; i++) {
					days[i] = (i < 9) ? "0" + (i + 1) : ((i + 1) + "");
				}

				if (days.length - 1 > np_day.getMaxValue()) {
					np_day.setDisplayedValues(days);
					np_day.setMaxValue(days.length - 1);
				} else {
					np_day.setMaxValue(days.length - 1);
					np_day.setDisplayedValues(days);
				}
				np_day.setMinValue(0);

				if (day > maxDay) {
					np_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_day.setValue(day - 1);
				}
			}

		});

		np_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// Stores the one-based day so the year and month listeners can clamp and restore
				// it.
				day = newVal + 1;
			}

		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a year-month-day string such as "2030-03-05" from the three pickers'
				// labels; days always matches np_day's current range.
				et.setText((years[np_year.getValue()]) + "-"
						+ (months[np_mon.getValue()]) + "-"
						+ (days[np_day.getValue()]));
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty field counts as no date in the search check, as long as the other date
				// field is empty too.
				et.setText("");
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * onPreExecute shows the loading dialog and onFinish dismisses it around the warehouse
	 * request.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The expected response has a boolean success, a string msg and, on success, a
				// data object whose keys are warehouse ids and whose values are names; a missing
				// field throws and is handled by the catch below.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					int length = data.length();

					// One slot more than data holds, for the leading all-warehouses label; the
					// loop fills slots 1 to length.
					storages = new String[length + 1];
					storages[0] = "所有仓库";

					Map<String, String> allStorage = new HashMap<String, String>();
					// The empty id lets a search with no particular warehouse send an empty dwbh.
					allStorage.put("id", "");
					allStorage.put("name", "所有仓库");
					mList.add(allStorage);

					// mList and storages are filled in the same order as the keys come from the
					// JSONObject, which keeps spinner positions aligned with mList.
					Iterator<String> it = data.keys();
					int j = 1;
					while (it.hasNext()) {
						String id = String.valueOf(it.next());
						String name = data.getString(id);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("name", name);
						mList.add(map);
						storages[j] = name;
						j++;
					}

					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							LogisticsPlanApproveSearchActivity.this,
							R.layout.sp_logistics_orders_search_status, storages);
					arrayAdapter
							.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
					spStorage.setAdapter(arrayAdapter);

					// Reselects the warehouse passed in through the intent; with no match the
					// spinner stays on the first entry.
					for (int i = 0; i < mList.size(); i++) {
						if (dwbh.equals(String.valueOf(mList.get(i).get("id")))) {
							spStorage.setSelection(i);
							break;
						}
					}

				} else {
					Toast.makeText(LogisticsPlanApproveSearchActivity.this,
							msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Parse errors are only printed, and no message is shown to the user.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts, server errors and all other failures each get their own retry message.
			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsPlanApproveSearchActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsPlanApproveSearchActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsPlanApproveSearchActivity.this,
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
