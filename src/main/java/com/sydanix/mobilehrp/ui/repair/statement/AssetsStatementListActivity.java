/*
 * Shows a paged list of repair statement records fetched from a server, with a search dialog that
 * filters by a text field, a date range and two state spinners. onCreate builds the list, the
 * search dialog and a shared date-picker dialog, fills in a default range of the last seven days,
 * then calls onRefresh. onRefresh and onLoadMore post the same filter fields to one of two
 * endpoints, chosen by the login's interface type, and getListResponseListener either replaces the
 * adapter's list or appends to it, depending on the shared mode field. Every filter lives in
 * activity fields, so each later refresh or page load reuses the last committed search.
 */
package com.sydanix.mobilehrp.ui.repair.statement;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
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
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.bean.repair.apply.State;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsStatementListActivity extends BaseActivity implements XListView.IXListViewListener {

	private LoadingView mLoadingView;
	private XListView mLv;

	/**
	 * Rebuilt on every refresh so that it wraps the list instance onRefresh has just created;
	 * load-more pages only notify it.
	 */
	private StatementAdapter statementAdapter;

	/**
	 * Backing list shown by the adapter; onRefresh swaps in a fresh empty list, and successful
	 * responses append to it.
	 */
	private ArrayList<Detail> statementList;

	/**
	 * page is 1-based and size is the page length, so a request starts at (page - 1) * size; with
	 * size 5, page 3 starts at offset 10.
	 */
	private int page, size;
	/**
	 * mode is "refresh" or "loadmore" and tells the response listener whether to make a new
	 * adapter; the other strings are the current filters and are sent as-is, so "" is passed when
	 * a filter is unset.
	 */
	private String mode, zicmc = "", timeBegin = "", timeEnd = "", repairState = "", backState = "";
	private Gson gson = new Gson();

	/**
	 * Picker state shared by the date dialog, resetTime and the picker listeners; days always
	 * holds one zero-padded label per day of the month being shown.
	 */
	private int maxDay;
	private String[] years, days;
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };
	private int year, month, day;
	private Calendar calendar;
	private NumberPicker npYear, npMonth, npDay;

	private AlertDialog searchDialog, timeDialog;
	private EditText etStarttime, etEndtime;

	/**
	 * Tells the shared date dialog which field to fill: 0 for the start field, 1 for the end
	 * field.
	 */
	private int timeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, because the window rejects feature requests
		// after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_statement_list);
		setLeftTitle(R.string.title_activity_assets_statement);
		// Page length has to be set before onRefresh, as it feeds both the request offset and the
		// last-page test.
		size = 5;
		// Order matters: initSearch creates the date text fields that initDate writes into,
		// initTimeDialog creates the calendar and pickers that resetTime later uses, and onRefresh
		// needs the default range from initDate.
		init();
		initSearch();
		initTimeDialog();
		initDate();
		onRefresh();
	}

	private void init() {
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The failure and empty states both act as retry buttons that reload from the first page
		// with the current filters.
		mLoadingView
				.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
					@Override
					public void onClick() {
						onRefresh();
					}
				});
		mLoadingView
				.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
					@Override
					public void onClick() {
						onRefresh();
					}
				});

		mLv = (XListView) findViewById(R.id.lv_assets_statement_list);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		// The loading view doubles as the list's empty view, so a list with no rows shows its
		// loading, empty or failed state instead.
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing first keeps a second tap from stacking a show call on an
						// already visible dialog.
						if (searchDialog.isShowing())
							searchDialog.dismiss();
						searchDialog.show();
					}
				});
	}

	/**
	 * Builds the search dialog; the spinners write their choice into the filter fields right away,
	 * while the name and date fields are only read when the commit button is pressed.
	 */
	private void initSearch() {
		View view = getLayoutInflater().inflate(
				R.layout.pop_assets_statement_list_search, null);
		searchDialog = new AlertDialog.Builder(AssetsStatementListActivity.this)
				.create();
		searchDialog.setView(view);
		final EditText etName = (EditText) view
				.findViewById(R.id.et_pop_assets_statement_list_search_name);
		etStarttime = (EditText) view
				.findViewById(R.id.et_pop_assets_statement_list_search_starttime);
		etEndtime = (EditText) view
				.findViewById(R.id.et_pop_assets_statement_list_search_endtime);
		String[] repairStates = { "所有状态", "未完成", "已完成" };
		// Each State pairs a label with the id that is sent to the server; position i in this list
		// must match position i in repairStates, because the spinner reports only a position.
		final ArrayList<State> repairStateList = new ArrayList<State>();
		State repairState = new State();
		repairState.setId("");
		repairState.setName("所有状态");
		repairStateList.add(repairState);
		repairState = new State();
		repairState.setId("0");
		repairState.setName("未完成");
		repairStateList.add(repairState);
		repairState = new State();
		repairState.setId("10");
		repairState.setName("已完成");
		repairStateList.add(repairState);
		String[] backStates = { "所有状态", "未移交", "已移交" };
		// Same position-for-position pairing as the repair states, here for the value sent as
		// isRemind.
		final ArrayList<State> backStateList = new ArrayList<State>();
		State backState = new State();
		backState.setId("");
		backState.setName("所有状态");
		backStateList.add(backState);
		backState = new State();
		backState.setId("0");
		backState.setName("未移交");
		backStateList.add(backState);
		backState = new State();
		backState.setId("2");
		backState.setName("已移交");
		backStateList.add(backState);
		final Spinner spRepairState = (Spinner) view
				.findViewById(R.id.sp_pop_assets_statement_list_search_repair_state);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AssetsStatementListActivity.this,
				R.layout.sp_repair_apply_repair_person, repairStates);
		adapter.setDropDownViewResource(R.layout.sp_repair_apply_repair_person);
		spRepairState.setAdapter(adapter);
		spRepairState
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Writes the outer field, not the local State variable of the same name;
						// the spinner also reports its first item when first laid out, which sets
						// the filter to the empty id.
						AssetsStatementListActivity.this.repairState = repairStateList
								.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		final Spinner spBackState = (Spinner) view
				.findViewById(R.id.sp_pop_assets_statement_list_search_back_state);
		adapter = new ArrayAdapter<String>(AssetsStatementListActivity.this,
				R.layout.sp_repair_apply_repair_person, backStates);
		adapter.setDropDownViewResource(R.layout.sp_repair_apply_repair_person);
		spBackState.setAdapter(adapter);
		spBackState
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						AssetsStatementListActivity.this.backState = backStateList
								.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		TextView tvReset = (TextView) view
				.findViewById(R.id.tv_pop_assets_statement_list_search_reset);
		TextView tvCommit = (TextView) view
				.findViewById(R.id.tv_pop_assets_statement_list_search_commit);
		etStarttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Places the pickers on the date already in the field so it can be adjusted; an
				// empty field leaves the pickers on whatever they last showed.
				String resetTime = etStarttime.getText().toString();
				if(!"".equals(resetTime))
					resetTime(resetTime);
				timeType = 0;
				if (timeDialog.isShowing())
					timeDialog.dismiss();
				timeDialog.show();
			}
		});
		etEndtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String resetTime = etEndtime.getText().toString();
				if(!"".equals(resetTime))
					resetTime(resetTime);
				timeType = 1;
				if (timeDialog.isShowing())
					timeDialog.dismiss();
				timeDialog.show();
			}
		});
		tvReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset clears every filter, sets the spinners back to the first entry and reloads
				// at once while the dialog stays open.
				etName.setText("");
				etStarttime.setText("");
				etEndtime.setText("");
				zicmc = "";
				timeBegin = "";
				timeEnd = "";
				AssetsStatementListActivity.this.repairState = "";
				AssetsStatementListActivity.this.backState = "";
				spRepairState.setSelection(0);
				spBackState.setSelection(0);
				// The list is hidden and the loading state shown until the response arrives;
				// setting a new non-empty adapter lets the empty-view handling show the list
				// again.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the text fields are copied here; the two state filters were already stored
				// when their spinners changed.
				searchDialog.dismiss();
				zicmc = etName.getText().toString();
				timeBegin = etStarttime.getText().toString();
				timeEnd = etEndtime.getText().toString();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
	}
	
	/**
	 * Moves the three pickers to a yyyy-MM-dd string parsed by DateUtil and rebuilds the day
	 * labels for that month. It depends on calendar and the pickers that initTimeDialog creates.
	 */
	private void resetTime(String time){
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		// Setting the day to 1 first keeps a late day, such as the 31st, from rolling the calendar
		// into the next month when the month is changed.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[maxDay];
		for (int j = 0; j < maxDay; j++) {
			if (j < 9)
				days[j] = "0" + (j + 1);
			else
				days[j] = String.valueOf(j + 1);
		}
		// The year picker index is the offset from the current year plus 50, so the current year
		// maps to index 50 and two years earlier maps to 48.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
		// The displayed labels must never be fewer than the picker range: when the month grows,
		// the longer labels go in before the maximum is raised; when it shrinks, the maximum is
		// lowered before the shorter labels go in. Example: going from 28 to 31 days sets 31
		// labels, then the maximum 30.
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);
		// A day past the end of the new month is clamped to its last day, so the 31st becomes the
		// 30th in a 30-day month.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Builds the single date dialog shared by both date fields; it starts on today's date, and the
	 * year, month and day pickers keep the year, month, day and maxDay fields in step.
	 */
	private void initTimeDialog() {
		View timeView = LayoutInflater.from(AssetsStatementListActivity.this)
				.inflate(R.layout.dialog_repair_apply_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AssetsStatementListActivity.this);
		builder.setCancelable(true);
		builder.setView(timeView);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		npYear = (NumberPicker) timeView
				.findViewById(R.id.np_repair_apply_year);
		// 101 years centred on the current one: index 0 is fifty years back, index 50 is this year
		// and index 100 is fifty years ahead.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		// Blocking descendant focus keeps the picker's text box from taking focus and the
		// keyboard, so values are only chosen by scrolling.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMonth = (NumberPicker) timeView
				.findViewById(R.id.np_repair_apply_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// Calendar.MONTH is zero-based, the same as the index into months, so it can be used
		// directly.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npDay = (NumberPicker) timeView.findViewById(R.id.np_repair_apply_day);
		days = new String[maxDay];
		for (int j = 0; j < maxDay; j++) {
			// Days 1 to 9 get a leading zero so the chosen date matches yyyy-MM-dd, e.g. index 4
			// shows "05".
			if (j < 9)
				days[j] = "0" + (j + 1);
			else
				days[j] = String.valueOf(j + 1);
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A year change can alter the length of February, so the day labels and the
				// clamped day are rebuilt the same way as in resetTime.
				calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = calendar.get(Calendar.YEAR);
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int j = 0; j < maxDay; j++) {
					if (j < 9)
						days[j] = "0" + (j + 1);
					else
						days[j] = String.valueOf(j + 1);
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
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Day 1 is set before the month so the calendar cannot spill into the following
				// month while it works out that month's length.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, newVal);
				month = calendar.get(Calendar.MONTH);
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int j = 0; j < maxDay; j++) {
					if (j < 9)
						days[j] = "0" + (j + 1);
					else
						days[j] = String.valueOf(j + 1);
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
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The picker index is zero-based, so index 0 stores day 1.
				day = newVal + 1;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds yyyy-MM-dd from the labels at each picker index; for example year index
				// 50, month index 2 and day index 4 give the current year followed by "-03-05".
				String date = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				if (timeType == 0)
					etStarttime.setText(date);
				else
					etEndtime.setText(date);
				timeDialog.dismiss();
			}
		});
		// The negative button clears only the field this dialog was opened for, leaving an empty
		// date that is then sent as an empty filter.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清空所选日期
				if (timeType == 0)
					etStarttime.setText("");
				else
					etEndtime.setText("");
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}

	/**
	 * Sets the default filter to the last seven days, ending today, and shows it in the search
	 * fields so that the first load and the dialog agree.
	 */
	private void initDate() {
		timeEnd = DateUtil.getDateStr(Calendar.getInstance().getTime(),
				"yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, -7);
		timeBegin = DateUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd");
		etStarttime.setText(timeBegin);
		etEndtime.setText(timeEnd);
	}

	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		statementList = new ArrayList<Detail>();
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isApp", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmc", zicmc);
			params.put("beginTime", timeBegin);
			params.put("endTime", timeEnd);
			params.put("isApprove", repairState);
			params.put("isRemind", backState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_ASSETS_STATEMENT_LIST, params,
					new getListResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isApp", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmc", zicmc);
			params.put("beginTime", timeBegin);
			params.put("endTime", timeEnd);
			params.put("isApprove", repairState);
			params.put("isRemind", backState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			// The code block endpoint also takes the block name and a copy of the whole map as a
			// JSON string; that copy is made after context and codeBlockName are added, so it
			// includes them but not the params entry itself.
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_zicmc");
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
					params, new getListResponseListener()));
		}
	}

	@Override
	public void onLoadMore() {
		page++;
		mode = "loadmore";
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isApp", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmc", zicmc);
			params.put("beginTime", timeBegin);
			params.put("endTime", timeEnd);
			params.put("isApprove", repairState);
			params.put("isRemind", backState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_ASSETS_STATEMENT_LIST, params,
					new getListResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isApp", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmc", zicmc);
			params.put("beginTime", timeBegin);
			params.put("endTime", timeEnd);
			params.put("isApprove", repairState);
			params.put("isRemind", backState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_zicmc");
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
					params, new getListResponseListener()));
		}
	}

	/**
	 * Handles replies from both endpoints, which must return success, msg and data.map.cardList; a
	 * missing key throws and lands in the failure state.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because the same listener serves refresh and load-more
			// requests.
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String message = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONObject map = data.getJSONObject("map");
					int resultNum = map.getJSONArray("cardList").length();
					// The empty state is shown only when nothing has been loaded yet; an empty
					// later page falls through, turns off load-more and adds nothing.
					if (resultNum <= 0 && statementList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A page shorter than size is taken as the last one, e.g. 3 rows with size
						// 5 turns off pull-to-load; a full page leaves it on, even if the next
						// page turns out empty.
						if (resultNum < size)
							mLv.setPullLoadEnable(false);
						else
							mLv.setPullLoadEnable(true);
						JSONArray cardList = map.getJSONArray("cardList");
						ArrayList<Detail> statementResultList = gson.fromJson(
								String.valueOf(cardList),
								new TypeToken<ArrayList<Detail>>() {
								}.getType());
						statementList.addAll(statementResultList);
						// A refresh binds a new adapter to the new list, while load-more only
						// notifies the existing adapter that shares that same list.
						if (mode.equals("refresh")) {
							statementAdapter = new StatementAdapter(
									statementList);
							mLv.setAdapter(statementAdapter);
						} else {
							statementAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(AssetsStatementListActivity.this, message,
							Toast.LENGTH_SHORT).show();
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Each error type gets its own short message, and all of them end in the failed state,
			// which can be tapped to retry from page 1.
			if (error instanceof TimeoutError) {
				Toast.makeText(AssetsStatementListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(AssetsStatementListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AssetsStatementListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

	}

	/**
	 * Row adapter over the shared statement list, using the view holder pattern so recycled rows
	 * skip the view lookups.
	 */
	private class StatementAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Detail> list;
		private ViewHolder holder = null;

		private StatementAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(AssetsStatementListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views cached in a tag only when there is no view to
			// reuse; otherwise the cached holder is read back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_assets_statement_list, null);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_id);
				holder.tvRepairState = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_repair_state);
				holder.tvBackState = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_back_state);
				holder.tvCode = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_code);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_name);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_dept);
				holder.tvPerson = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_person);
				holder.tvStartime = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_starttime);
				holder.tvEndtime = (TextView) convertView
						.findViewById(R.id.tv_item_assets_statement_list_endtime);
				holder.llDetail = (LinearLayout) convertView
						.findViewById(R.id.ll_item_assets_statement_list_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Detail detail = getItem(position);
			holder.tvId.setText(detail.getRepair_code());
			holder.tvRepairState.setText(detail.getRepair_state());
			holder.tvBackState.setText(detail.getIs_remind_str());
			holder.tvCode.setText(detail.getZicbh());
			holder.tvName.setText(detail.getZicmc());
			holder.tvDept.setText(detail.getDept_id_name());
			holder.tvPerson.setText(detail.getRepair_repairuserstr());
			holder.tvStartime.setText(detail.getStarttime());
			holder.tvEndtime.setText(detail.getRepair_endtime());
			// The listener is bound again on every call, so a recycled row opens the record it now
			// shows; the detail screen gets only the record's guid.
			holder.llDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AssetsStatementListActivity.this,
							RepairDetailActivity.class);
					intent.putExtra("repairGuid", detail.getRepair_guid());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			private TextView tvId, tvRepairState, tvBackState, tvCode, tvName,
					tvDept, tvPerson, tvStartime, tvEndtime;
			private LinearLayout llDetail;
		}
	}

}
