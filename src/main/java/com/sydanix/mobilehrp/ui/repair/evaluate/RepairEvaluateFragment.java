/*
 * Shows a pageable, pull-to-refresh list of repair records that can be evaluated, and lets the
 * user filter it by a start/end time and a start/end repair code. onCreateView builds the views in
 * init and then calls onRefresh, which posts page one; onLoadMore posts the next page with the
 * same filters. Both share one response listener that either replaces the adapter or appends to
 * it, depending on the mode field. The filter values, page counter, mode and progress dialog are
 * shared fields that every request and response reads. A tap opens the evaluation screen for a
 * result, a long press opens the detail screen, and a returned result code of 4 reloads from page
 * one.
 */
package com.sydanix.mobilehrp.ui.repair.evaluate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.repair.RepairActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairEvaluateFragment extends Fragment implements XListView.IXListViewListener {

	private RepairActivity repairActivity;
	private View evaluateView;
	private LinearLayout llContent;
	private LoadingView mLoadingView;
	private XListView mLv;
	private ProgressDialog progressDialog;
	private EvaluateAdapter evaluateAdapter;
	/**
	 * Backing rows for the adapter; each map holds repairCode, zicmc, endTime and repairGuid. A
	 * refresh swaps in a new list, and a load-more appends to the current one.
	 */
	private ArrayList<Map<String, String>> evaluateList;

	/**
	 * One-based page number; the request offset is (page - 1) * size, so page 3 starts at row 40.
	 */
	private int page;
	/**
	 * Either "refresh" or "loadmore"; the response listener reads it to decide whether to build a
	 * new adapter or notify the current one.
	 */
	private String mode;

	private EditText etStarttime;
	private EditText etEndtime;
	private Calendar calendar;
	private int year;
	/**
	 * Zero-based as Calendar returns it, which matches the index into months.
	 */
	private int month;
	/**
	 * One-based day of month; the day picker index is day - 1.
	 */
	private int day;
	/**
	 * Number of days in the month the pickers currently point at; it is the length of days.
	 */
	private int maxDay;
	private String[] years;
	private String[] months = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };
	private String[] days;
	/**
	 * Filter values copied from the search fields only when the search is run, so later load-more
	 * requests reuse the same filter even if the fields are edited meanwhile.
	 */
	private String timeBegin = "";
	private String timeEnd = "";
	private String codeBegin = "";
	private String codeEnd = "";

	/**
	 * Page size; a page with fewer rows than this is taken as the last one.
	 */
	private int size = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		evaluateView = inflater.inflate(R.layout.repair_evaluate,
				(ViewGroup) getActivity().findViewById(R.id.vp_repair), false);

		// init must run before onRefresh because the response listener uses mLv, mLoadingView and
		// progressDialog, which init sets.
		init();
		onRefresh();

		return evaluateView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private Boolean isFirst = true;

	/**
	 * Wires up all views and listeners once per created view; it builds the progress dialog but
	 * does not start it, so the first load shows only the list's own loading state.
	 */
	private void init() {

		isFirst = false;

		repairActivity = (RepairActivity) this.getActivity();

		progressDialog = new ProgressDialog(this.getActivity(),
				R.string.loading_data);
		progressDialog.setRoundDialog();

		mLoadingView = (LoadingView) evaluateView.findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener()  {
			
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLv = (XListView) evaluateView.findViewById(R.id.lv_repair_evaluate);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		// While the list is empty the LoadingView shows instead, and its fail and empty taps both
		// retry by refreshing.
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RepairEvaluateActivity.class);
				// position counts the list's header row, so position - 1 is the adapter index; the
				// first data row arrives as position 1.
				intent.putExtra("repairGuid",
						String.valueOf(evaluateAdapter.getItem(position - 1)
								.get("repairGuid")));
				// Request code 0 is matched in onActivityResult to reload after an evaluation.
				startActivityForResult(intent, 0);
			}
		});

		mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), RepairDetailActivity.class);
				intent.putExtra("repairGuid",
						String.valueOf(evaluateAdapter.getItem(position - 1)
								.get("repairGuid")));
				startActivity(intent);

				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});

		final LinearLayout searchLayout = (LinearLayout) evaluateView
				.findViewById(R.id.ll_repair_evaluate_search);
		final LinearLayout llCondition = (LinearLayout) evaluateView
				.findViewById(R.id.ll_repair_evaluate_condition);
		final LinearLayout headerLayout = (LinearLayout) evaluateView
				.findViewById(R.id.ll_repair_evaluate_header);
		llContent = (LinearLayout) evaluateView
				.findViewById(R.id.ll_repair_evaluate_content);
		final ImageView imgvArrow = (ImageView) evaluateView
				.findViewById(R.id.imgv_repair_evaluate_arrow);

		etStarttime = (EditText) evaluateView
				.findViewById(R.id.et_repair_evaluate_starttime);
		etEndtime = (EditText) evaluateView
				.findViewById(R.id.et_repair_evaluate_endtime);
		final EditText etStartcode = (EditText) evaluateView
				.findViewById(R.id.et_repair_evaluate_startcode);
		final EditText etEndcode = (EditText) evaluateView
				.findViewById(R.id.et_repair_evaluate_endcode);

		// The first tap only expands the condition panel; a tap while it is open captures the four
		// fields, shows a fresh progress dialog and reloads from page one.
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (llCondition.getVisibility() == View.GONE) {
					llCondition.setVisibility(View.VISIBLE);
					imgvArrow.setVisibility(View.VISIBLE);
				} else {
					timeBegin = String.valueOf(etStarttime.getText());
					timeEnd = String.valueOf(etEndtime.getText());
					codeBegin = String.valueOf(etStartcode.getText());
					codeEnd = String.valueOf(etEndcode.getText());

					progressDialog = new ProgressDialog(getActivity(),
							R.string.loading_data);
					progressDialog.setRoundDialog();
					progressDialog.startDialog();

					onRefresh();
				}
			}
		});

		// Tapping the header collapses the condition panel without running a search, so the
		// captured filters stay as they were.
		headerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (llCondition.getVisibility() == View.VISIBLE) {
					llCondition.setVisibility(View.GONE);
					imgvArrow.setVisibility(View.GONE);
				}
			}
		});

		// Hide the soft keyboard when the content area is touched
		llContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getApplicationWindowToken(), 0);
				}
				// Returning false leaves the touch unconsumed, so the content area still scrolls
				// and its children still get the event.
				return false;
			}
		});

		etStarttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				timeDialog("start");
			}
		});

		etEndtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				timeDialog("end");
			}
		});

	}

	/**
	 * Builds a year/month/day picker dialog, starting at today, and writes the chosen date as
	 * yyyy-MM-dd into the start or end field named by type; the negative button clears that field
	 * instead.
	 */
	private void timeDialog(final String type) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_repair_evaluate_time, null);

		AlertDialog.Builder timeBuilder = new AlertDialog.Builder(getActivity());
		timeBuilder.setCancelable(true);
		timeBuilder.setView(dialogView);

		if (type.equals("start")) {
			timeBuilder.setTitle("选择报修开始时间");
		} else {
			timeBuilder.setTitle("选择报修结束时间");
		}

		// Every opening starts from today's date rather than the date already in the field.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		final NumberPicker np_repair_evaluate_year = (NumberPicker) dialogView
				.findViewById(R.id.np_repair_evaluate_year);
		// Years run from 50 before to 50 after the current year Y, so index 0 is Y-50, index 50 is
		// Y and index 100 is Y+50.
		int count = 101;
		years = new String[count];
		for (int i = 0; i < count; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_repair_evaluate_year.setDisplayedValues(years);
		np_repair_evaluate_year.setMinValue(0);
		np_repair_evaluate_year.setMaxValue(years.length - 1);
		np_repair_evaluate_year.setValue(50);
		np_repair_evaluate_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_evaluate_mon = (NumberPicker) dialogView
				.findViewById(R.id.np_repair_evaluate_mon);
		np_repair_evaluate_mon.setDisplayedValues(months);
		np_repair_evaluate_mon.setMinValue(0);
		np_repair_evaluate_mon.setMaxValue(months.length - 1);
		np_repair_evaluate_mon.setValue(month);
		np_repair_evaluate_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_evaluate_day = (NumberPicker) dialogView
				.findViewById(R.id.np_repair_evaluate_day);
		// Labels are zero-padded to two digits: index 8 gives "09" and index 9 gives "10"; for a
		// 30-day month the labels run from "01" to "30".
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_repair_evaluate_day.setDisplayedValues(days);
		np_repair_evaluate_day.setMinValue(0);
		np_repair_evaluate_day.setMaxValue(days.length - 1);
		np_repair_evaluate_day.setValue(day - 1);
		np_repair_evaluate_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Changing the year can change the length of the current month, for example February in a
		// leap year, so the day labels are rebuilt and the day is clamped.
		np_repair_evaluate_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// The displayed label is parsed back to a number because the picker value is only
				// an index into years.
				calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = calendar.get(Calendar.YEAR);
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				// NumberPicker rejects a displayed-values array shorter than its value range. When
				// the month grows, the longer array is set before the maximum is raised; when it
				// shrinks, the maximum is lowered before the shorter array is set.
				if (days.length - 1 > np_repair_evaluate_day.getMaxValue()) {
					np_repair_evaluate_day.setDisplayedValues(days);
					np_repair_evaluate_day.setMaxValue(days.length - 1);
				} else {
					np_repair_evaluate_day.setMaxValue(days.length - 1);
					np_repair_evaluate_day.setDisplayedValues(days);
				}
				np_repair_evaluate_day.setMinValue(0);
				// Keeps the chosen day inside the new month: with day 31 and a 30-day month, index
				// 29 is selected and day becomes 30.
				if (day > maxDay) {
					np_repair_evaluate_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_repair_evaluate_day.setValue(day - 1);
				}
			}
		});

		np_repair_evaluate_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				// The day is set to 1 first so that setting the month cannot roll over; from day
				// 31, moving to a 30-day month would otherwise land in the following month.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, newVal);
				month = calendar.get(Calendar.MONTH);
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				if (days.length - 1 > np_repair_evaluate_day.getMaxValue()) {
					np_repair_evaluate_day.setDisplayedValues(days);
					np_repair_evaluate_day.setMaxValue(days.length - 1);
				} else {
					np_repair_evaluate_day.setMaxValue(days.length - 1);
					np_repair_evaluate_day.setDisplayedValues(days);
				}
				np_repair_evaluate_day.setMinValue(0);
				if (day > maxDay) {
					np_repair_evaluate_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_repair_evaluate_day.setValue(day - 1);
				}
			}
		});

		np_repair_evaluate_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldval, int newVal) {
				// Only the day field is updated here; the picker already shows the new index.
				day = newVal + 1;
			}
		});

		timeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the three picker indexes through the same arrays the labels came from,
				// giving a string such as year-"03"-"07".
				String time = years[np_repair_evaluate_year.getValue()] + "-"
						+ months[np_repair_evaluate_mon.getValue()] + "-"
						+ days[np_repair_evaluate_day.getValue()];

				if (type.equals("start")) {
					etStarttime.setText(time);
				} else {
					etEndtime.setText(time);
				}

				dialog.dismiss();
			}
		});

		timeBuilder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type.equals("start")) {
					etStarttime.setText("");
				} else {
					etEndtime.setText("");
				}
				dialog.dismiss();
			}
		});

		timeBuilder.create().show();
	}

	/**
	 * Today's date in yyyy-MM-dd, sent with each list request as authDate.
	 */
	private String getDate() {
		Date date = new Date();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Resets to page one and posts the first page with the current filters and login values;
	 * evaluateList is replaced now, so the response fills the new list.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		evaluateList = new ArrayList<Map<String, String>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isPhone", "1");
		// With page 1 the offset is 0 and the limit is size, so the first 20 rows are requested.
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("beginWaixiuPrice", timeBegin);
		map.put("endWaixiuPrice", timeEnd);
		map.put("beginRepairCode", codeBegin);
		map.put("endRepairCode", codeEnd);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_REPAIR_EVALUATE_LIST, map,
				new getListResponseListener()));
	}

	/**
	 * Advances the page before posting, so the offset moves by one page size; a failed response
	 * with success false moves it back.
	 */
	@Override
	public void onLoadMore() {
		page += 1;
		mode = "loadmore";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isPhone", "1");
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("beginWaixiuPrice", timeBegin);
		map.put("endWaixiuPrice", timeEnd);
		map.put("beginRepairCode", codeBegin);
		map.put("endRepairCode", codeEnd);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_REPAIR_EVALUATE_LIST, map,
				new getListResponseListener()));
	}

	/**
	 * Handles both refresh and load-more responses: it stops both list indicators and the progress
	 * dialog, then turns the JSON root array into row maps.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {

			mLv.stopRefresh();
			mLv.stopLoadMore();
			progressDialog.stopDialog();

			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					JSONArray root = null;
					// Any missing key or wrong type in the response throws into the catch below,
					// which shows the fail state.
					int rootLength = data.getJSONArray("root").length();

					// The empty state is shown only when nothing was loaded at all; an empty extra
					// page during load-more falls through and just turns off further loading.
					if (rootLength <= 0 && evaluateList.size() == 0) { // 无数据

						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
						return;
					}

					// A short page, such as 13 rows against a size of 20, means there is no more
					// data, so pull-to-load is turned off; a full page keeps it on.
					if (rootLength < size) {
						mLv.setPullLoadEnable(false);
					} else {
						mLv.setPullLoadEnable(true);
					}

					root = data.getJSONArray("root");

					for (int i = 0; i < root.length(); i++) {

						JSONObject temp = root.getJSONObject(i);

						String repairCode = temp.getString("repair_code");
						String zicmc = temp.getString("zicmc");
						// Keeps only the text before the first space in repair_endTime; a value
						// with no space makes substring throw, which the catch turns into the fail
						// state.
						String repairEndtime = temp.getString("repair_endTime").substring(0, temp.getString("repair_endTime").indexOf(" "));
						String repairGuid = temp.getString("repair_guid");

						Map<String, String> map = new HashMap<String, String>();
						map.put("repairCode", repairCode);
						map.put("zicmc", zicmc);
						map.put("endTime", repairEndtime);
						map.put("repairGuid", repairGuid);

						evaluateList.add(map);
					}

					// A refresh gets a fresh adapter bound to the new list, while load-more only
					// notifies the existing adapter, whose list is the same one that was appended
					// to.
					if (mode.equals("refresh")) {
						evaluateAdapter = new EvaluateAdapter(evaluateList);
						mLv.setAdapter(evaluateAdapter);
					} else {
						evaluateAdapter.notifyDataSetChanged();
					}
				} else {

					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
					// Undoing the increment lets the next load-more ask for the same page again.
					if (mode.equals("loadmore")) {
						page = page - 1;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);

			if (getActivity() != null) {
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			}

			mLv.stopRefresh();
			mLv.stopLoadMore();
			progressDialog.stopDialog();

			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Shows each row map as code, name and end time; it reads the list it was given, so changes to
	 * that list appear after notifyDataSetChanged.
	 */
	private class EvaluateAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Reused for every getView call; it holds the holder of the row currently being bound.
		 */
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		public EvaluateAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(getActivity());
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
		public View getView(int position, View view, ViewGroup parent) {

			// Recycled rows carry their ViewHolder as the tag, so the three findViewById lookups
			// run only when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();

				view = mInflater.inflate(R.layout.listitem_repair_evaluate_list,
						null);
				holder.tvCode = (TextView) view
						.findViewById(R.id.tv_item_repair_evaluate_list_code);
				holder.tvName = (TextView) view
						.findViewById(R.id.tv_item_repair_evaluate_list_name);
				holder.tvTime = (TextView) view
						.findViewById(R.id.tv_item_repair_evaluate_list_time);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tvCode.setText(list.get(position).get("repairCode"));
			holder.tvName.setText(list.get(position).get("zicmc"));
			holder.tvTime.setText(list.get(position).get("endTime"));

			return view;
		}

		class ViewHolder {
			public TextView tvCode;
			public TextView tvName;
			public TextView tvTime;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads only when the evaluation screen started from an item tap returns result code 4,
		// showing a new progress dialog for that reload.
		if (requestCode == 0) {
			if (resultCode == 4) {
				progressDialog = new ProgressDialog(getActivity(),
						R.string.loading_data);
				progressDialog.setRoundDialog();
				progressDialog.startDialog();

				onRefresh();
			}
		}
	}

	/**
	 * Delegates to the host activity, which is captured in init, so this works only after init has
	 * run.
	 */
	private void closeHeaderRightText() {
		repairActivity.closeHeaderRightTextClickListener();
	}

	/**
	 * Delegates to the host activity in the same way, and also depends on repairActivity being set
	 * by init.
	 */
	private void closeHeaderRight() {
		repairActivity.closeHeaderRightClickListener();
	}
}
