/*
 * Loads the assets of one inspection in a single POST request and shows them in a list; tapping a
 * row opens the detail screen, which triggers a reload when it returns result code 1. The request
 * sends the keyword and maintenance date captured at the last search tap, the type and inspection
 * id from the launching intent, and login data from LoginMessage. initTimeDialog builds one date
 * dialog whose three NumberPickers share the Calendar c and the year, month, day, maxDay and days
 * fields with resetTime. onCreate must build the dialog before any tap on the date field, because
 * that tap needs timeDialog, c and the pickers.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.polling.AssetsDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡检资产列表
 */
public class RepairPollingAssetsListForLyActivity extends BaseActivity {
	/**
	 * Read from the launching intent; it is sent with every list request and passed on to the
	 * detail screen.
	 */
	private String inspectGuid;
	/**
	 * Read from the launching intent; the value "0403" makes the date field visible, and the value
	 * is sent to the server and passed to the detail screen.
	 */
	private String type;
	private LinearLayout llSearch;
	private EditText etKeyword;
	/**
	 * Snapshot of the keyword field, taken only when the search bar is tapped, so typing alone
	 * does not change what a retry or a reload sends.
	 */
	private String keyWord = "";
	private EditText etDate;
	/**
	 * Starts as the current date from DateUtil and is sent as baoyangTime even when the date field
	 * is hidden; it is overwritten from the field on each search tap.
	 */
	private String baoyangTime = "";
	private LoadingView mLoadingView;
	private ListView mLv;
	private LoadingDialog loadingDialog;
	/**
	 * Replaced with a new empty list by every initData call; row positions from clicks index
	 * directly into it.
	 */
	private ArrayList<AssetsDetail> assetsList;
	/**
	 * page is always reset to 1, so pageStart is 0 and pageLimit is size, meaning one request asks
	 * for up to 1000 rows.
	 */
	private int page;
	private int size = 1000;
	private AssetsAdapter assetsAdapter;
	private Gson gson = new Gson();
	// 时间选择器
	private String[] years, months, days;
	/**
	 * day is 1-based. month is the zero-based Calendar value after initTimeDialog or the month
	 * picker, but resetTime stores the value parsed by DateUtil and subtracts one wherever it uses
	 * it.
	 */
	private int year, month, day;
	/**
	 * Shared by all picker listeners and resetTime, which change its fields so that
	 * getActualMaximum(DATE) gives the length of the currently chosen month.
	 */
	private Calendar c;
	private int maxDay;
	private AlertDialog timeDialog;
	private NumberPicker npYear, npMonth, npDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_polling_assets_list_for_ly);
		setLeftTitle(R.string.assets_list);
		inspectGuid = getIntent().getStringExtra("inspectGuid");
		type = getIntent().getStringExtra("type");
		init();
		initTimeDialog();
		initData();
	}
	
	private void init() {
		loadingDialog = new LoadingDialog(this);
		etKeyword = (EditText) findViewById(R.id.et_repair_polling_assets_list_for_ly_keyword);
		etDate = (EditText) findViewById(R.id.et_repair_polling_assets_list_for_ly_date);
		baoyangTime = DateUtil.getCurrDate();
		etDate.setText(baoyangTime);
		// Only type "0403" shows the date field; for other types it is hidden but its default text
		// still feeds baoyangTime.
		if ("0403".equals(type)) {
			etDate.setVisibility(View.VISIBLE);
		} else {
			etDate.setVisibility(View.GONE);
		}
		llSearch = (LinearLayout) findViewById(R.id.ll_repair_polling_assets_list_for_ly_search);
		// Loading view shown while the list is empty; both the failed and the empty state retry
		// initData with the last captured keyword and date.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				initData();
			}
		});
		mLoadingView
				.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
					@Override
					public void onClick() {
						initData();
					}
				});
		mLv = (ListView) findViewById(R.id.lv_repair_polling_assets_list_for_ly);
		mLv.setEmptyView(mLoadingView);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(RepairPollingAssetsListForLyActivity.this,
						RepairPollingAssetsDetailForLyActivity.class);
				intent.putExtra("inspectGuid", inspectGuid);
				// The adapter holds this same list object, so the clicked position maps to the
				// same AssetsDetail shown in the row.
				intent.putExtra("cardGuid", assetsList.get(position).getCard_guid());
				intent.putExtra("type", type);
				intent.putExtra("detailGuid", assetsList.get(position).getDetail_guid());
				// Request code 0 is what onActivityResult checks before reloading.
				startActivityForResult(intent, 0);
			}
		});
		
		etDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = String.valueOf(etDate.getText());
				// An empty field, left by the clear button, keeps the pickers at their previous
				// values instead of parsing.
				if(!"".equals(time)){
					resetTime(time);
				}
				// Dismissing first means show() always starts from a closed dialog.
				if(timeDialog.isShowing()){
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies both fields into the request state, switches the screen to the loading
				// state, and then refetches from the first row.
				keyWord = String.valueOf(etKeyword.getText());
				baoyangTime = String.valueOf(etDate.getText());
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				initData();
			}
		});
	}
	
	/**
	 * Moves the pickers to the date typed in the field. For "2024-02-15", c becomes 1 February
	 * 2024, so maxDay is 29 and days runs "01".."29". npYear gets 2024 − current year + 50, which
	 * is 49 when the current year is 2025 and is the index of "2024" in years. npMonth gets 1 and
	 * npDay gets 14.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		// Setting the day to 1 before the month keeps the Calendar from rolling over; for example,
		// 31 January set to February would otherwise land in March.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		maxDay = c.getActualMaximum(Calendar.DATE);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
		// The order depends on whether the range grows or shrinks. When it grows, the longer label
		// array is set before the maximum; when it shrinks, the maximum is lowered before the
		// shorter array is set. Either way the displayed array always covers the picker range.
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);
		// Clamps the selected day to the new month length; for example, day 31 moving to a 30-day
		// month selects index 29 and sets day to 30.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Builds the date dialog once and keeps its pickers in fields so that resetTime and the
	 * date-field click can reuse them.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("选择保养日期");

		// 时间选择器
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DATE);

		// 年
		npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
		// 101 labels run from fifty years before the current year to fifty years after, so index
		// 50 is the current year.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 月
		npMonth = (NumberPicker) view
				.findViewById(R.id.np_zcpd_plan_list_mon);
		months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08",
				"09", "10", "11", "12" };
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// month here is Calendar's zero-based value, which is also the matching index into months.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 日
		npDay = (NumberPicker) view
				.findViewById(R.id.np_zcpd_plan_list_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		// Picker indexes are zero-based, so day d sits at index d − 1.
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		// The year can change the length of February (29 days in 2024, 28 in 2023), so the day
		// labels are rebuilt and the selected day is clamped the same way as in resetTime.
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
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
		});

		// newVal is the zero-based picker index, which equals Calendar.MONTH directly; the date is
		// set to 1 first so that setting the month cannot roll over.
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				c.set(Calendar.DATE, 1);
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
		});
		
		npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps day 1-based so that the clamp checks against maxDay compare like with
				// like.
				day = newVal + 1;
			}
		});
		
		// Joins the selected labels into a yyyy-MM-dd string, for example "2024-02-09". It only
		// writes the field; the list refetches with this date after the next search tap.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				etDate.setText(time);
				timeDialog.dismiss();
			}
		});
		
		// Empties the field, so the next search sends an empty baoyangTime.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etDate.setText("");
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}
	
	/**
	 * Builds a fresh dialog on every call, with its own local pickers. It still overwrites the
	 * shared c, year, month, day, maxDay and the label arrays, starting again from today's date.
	 */
	private void timeDialog() {
		View timeView = LayoutInflater.from(this).inflate(
				R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(timeView);
		builder.setTitle("选择保养日期");

		// 时间选择器
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DATE);

		// 年
		final NumberPicker np_zcpd_plan_list_year = (NumberPicker) timeView
				.findViewById(R.id.np_zcpd_plan_list_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_zcpd_plan_list_year.setDisplayedValues(years);
		np_zcpd_plan_list_year.setMinValue(0);
		np_zcpd_plan_list_year.setMaxValue(years.length - 1);
		np_zcpd_plan_list_year.setValue(50);
		np_zcpd_plan_list_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 月
		final NumberPicker np_zcpd_plan_list_mon = (NumberPicker) timeView
				.findViewById(R.id.np_zcpd_plan_list_mon);
		months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08",
				"09", "10", "11", "12" };
		np_zcpd_plan_list_mon.setDisplayedValues(months);
		np_zcpd_plan_list_mon.setMinValue(0);
		np_zcpd_plan_list_mon.setMaxValue(months.length - 1);
		np_zcpd_plan_list_mon.setValue(month);
		np_zcpd_plan_list_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 日
		final NumberPicker np_zcpd_plan_list_day = (NumberPicker) timeView
				.findViewById(R.id.np_zcpd_plan_list_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_zcpd_plan_list_day.setDisplayedValues(days);
		np_zcpd_plan_list_day.setMinValue(0);
		np_zcpd_plan_list_day.setMaxValue(days.length - 1);
		np_zcpd_plan_list_day.setValue(day - 1);
		np_zcpd_plan_list_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		np_zcpd_plan_list_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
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
				if (days.length - 1 > np_zcpd_plan_list_day.getMaxValue()) {
					np_zcpd_plan_list_day.setDisplayedValues(days);
					np_zcpd_plan_list_day.setMaxValue(days.length - 1);
				} else {
					np_zcpd_plan_list_day.setMaxValue(days.length - 1);
					np_zcpd_plan_list_day.setDisplayedValues(days);
				}
				np_zcpd_plan_list_day.setMinValue(0);
				if (day > maxDay) {
					np_zcpd_plan_list_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_zcpd_plan_list_day.setValue(day - 1);
				}
			}
		});

		np_zcpd_plan_list_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				c.set(Calendar.DATE, 1);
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
				if (days.length - 1 > np_zcpd_plan_list_day.getMaxValue()) {
					np_zcpd_plan_list_day.setDisplayedValues(days);
					np_zcpd_plan_list_day.setMaxValue(days.length - 1);
				} else {
					np_zcpd_plan_list_day.setMaxValue(days.length - 1);
					np_zcpd_plan_list_day.setDisplayedValues(days);
				}
				np_zcpd_plan_list_day.setMinValue(0);
				if (day > maxDay) {
					np_zcpd_plan_list_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_zcpd_plan_list_day.setValue(day - 1);
				}
			}
		});
		
		np_zcpd_plan_list_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				day = newVal + 1;
			}
		});
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String time = years[np_zcpd_plan_list_year.getValue()]
								+ "-"
								+ months[np_zcpd_plan_list_mon.getValue()]
								+ "-"
								+ days[np_zcpd_plan_list_day.getValue()];
						etDate.setText(time);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						etDate.setText("");
						dialog.dismiss();
					}
				});

		// This local variable hides the field of the same name, so the field keeps pointing at the
		// dialog from initTimeDialog.
		AlertDialog timeDialog = builder.create();
		timeDialog.show();
	}
	
	/**
	 * Clears the list and sends one POST request; the reply arrives in getListResponseListener,
	 * which fills the list or sets the loading view state.
	 */
	private void initData() {
		page = 1;
		assetsList = new ArrayList<AssetsDetail>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyWord", keyWord);
		params.put("inspectGuid", inspectGuid);
		params.put("pageStart", (page - 1) * size);
		params.put("pageLimit", size);
		params.put("baoyangTime", baoyangTime);
		params.put("type", type);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_REPAIR_POLLING_ASSETS_LIST_FOR_LY, params,
				new getListResponseListener()));
	}
	
	/**
	 * Handles the list reply. A success flag with rows builds a new adapter; a success flag with
	 * no rows shows the empty state; any other outcome shows the failed state, which the user can
	 * tap to retry.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean b = response.getBoolean("success");
				String msg = response.getString("msg");
				if (b) {
					JSONObject data = response.getJSONObject("data");
					// Shows the empty state only when the server's root array is empty and nothing
					// is listed yet.
					if (!(data.getJSONArray("root").length() > 0)
							&& assetsList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY), "无资产信息，点击重新加载");
					} else {
						JSONArray array = data.getJSONArray("root");
						// Gson maps each element of root to an AssetsDetail using the reflected
						// generic list type.
						ArrayList<AssetsDetail> list = gson.fromJson(
								String.valueOf(array),
								new TypeToken<ArrayList<AssetsDetail>>() {
								}.getType());
						assetsList.addAll(list);
						assetsAdapter = new AssetsAdapter(assetsList);
						mLv.setAdapter(assetsAdapter);
					}
				} else {
					Toast.makeText(RepairPollingAssetsListForLyActivity.this, msg, Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Picks the toast text by error type (timeout, server error or anything else), and
			// then always shows the retryable failed state.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingAssetsListForLyActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
						.show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingAssetsListForLyActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingAssetsListForLyActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
		}
	}
	
	/**
	 * 资产列表适配器
	 */
	private class AssetsAdapter extends BaseAdapter {
		/**
		 * Adapter over the list passed in when it is built. holder is reused across getView calls
		 * and points at the row currently being bound.
		 */
		private ArrayList<AssetsDetail> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		private AssetsAdapter(ArrayList<AssetsDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairPollingAssetsListForLyActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AssetsDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so the child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_polling_assets_list_for_ly, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_assets_list_for_ly_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_assets_list_for_ly_name);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_assets_list_for_ly_size);
				holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_assets_list_for_ly_place);
				holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_item_repair_polling_assets_list_for_ly_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AssetsDetail detail = getItem(position);
			holder.tvId.setText(detail.getZicbh());
			holder.tvName.setText(detail.getZicmc());
			holder.tvSize.setText(detail.getZicgg());
			holder.tvPlace.setText(detail.getCunfdd());
			// is_finish_app 0 shows 未检 in red; any other value shows 已检 in the main color.
			if (detail.getIs_finish_app() == 0) {
				holder.tvStatus.setText("未检");
				holder.tvStatus.setTextColor(getResources().getColor(R.color.money_red));
			} else {
				holder.tvStatus.setText("已检");
				holder.tvStatus.setTextColor(getResources().getColor(R.color.main_color));
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvId, tvName, tvSize, tvPlace, tvStatus;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the detail screen, started with request code 0, switches to the
		// loading state and refetches with the last captured filters.
		if (requestCode == 0 && resultCode == 1) {
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			initData();
		}
	}

}
