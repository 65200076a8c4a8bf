/*
 * Lists repair records awaiting acceptance in a pull-to-refresh XListView, fetched page by page
 * from the server with optional search filters. onCreateView inflates the layout, wires the views
 * in init, builds the selection popup in initMyBottom, and then calls onRefresh to load the first
 * page. onRefresh and onLoadMore post the same parameter map and differ only in page and mode;
 * getListResponseListener reads mode to decide whether to bind a new AcceptAdapter or to append to
 * the current one. After a refresh succeeds, acceptList and the adapter share one list, so the
 * check-all box, the popup's dismiss handler and the response handler all edit the same row maps.
 * Search fields are copied into the filter fields only when a search runs, so every later page
 * request reuses the last applied filter.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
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
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairAcceptFragment extends Fragment implements XListView.IXListViewListener {
	
	private View acceptView;
	private RepairActivity repairActivity;
	private ProgressDialog progressDialog;
	private LoadingView mLoadingView;
	private XListView mLv;
	private DisplayMetrics dm;
	private LinearLayout llContent;
	private EditText etStarttime, etEndtime;
	private Boolean isFirst = true;
	/**
	 * Date currently chosen in the picker dialog: month is zero-based as Calendar returns it, and
	 * day is one-based.
	 */
	private int year, month, day;
	/**
	 * Number of days in the month the picker currently shows, recomputed from c whenever the year
	 * or month changes.
	 */
	private int maxDay;
	/**
	 * Calendar shared by the year and month listeners, so a change to either one recomputes maxDay
	 * for the combined year and month. It is reset to now each time a dialog opens.
	 */
	private Calendar c;
	/**
	 * Year labels for the picker; the picker value indexes this array, so the text is read back as
	 * years[value].
	 */
	private String[] years;
	/**
	 * Month labels indexed like Calendar.MONTH, so a picker value of 0 shows "01" and maps
	 * straight onto the calendar.
	 */
	private String[] months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Two-digit day labels for 1 to maxDay. They are rebuilt on year or month changes and read by
	 * the OK button.
	 */
	private String[] days;
	/**
	 * Each row map holds repairCode, zicmc, startTime and repairGuid, plus an isChecked string
	 * once selection changes it. onRefresh replaces the whole list.
	 */
	private ArrayList<Map<String, String>> acceptList;
	/**
	 * Filter values are sent with every page request; they start empty and change only when a
	 * search runs.
	 */
	private String zicmc = "";
	private String shiydept = "";
	private String timeBegin = "";
	private String timeEnd = "";
	private String codeBegin = "";
	private String codeEnd = "";
	/**
	 * One-based page number; pageStart is (page - 1) * size, so page 3 with size 20 starts at row
	 * 40.
	 */
	private int page;
	private int size = 20;
	/**
	 * Either "refresh" or "loadmore". The response listener uses it to choose between rebinding
	 * and appending, and to decide whether to roll page back.
	 */
	private String mode;
	/**
	 * Commit and cancel popup shown at the bottom while rows are being selected.
	 */
	private PopupWindow myBottom;
	private CheckBox cbAll;
	private AcceptAdapter acceptAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ViewPager is passed only for layout params and attachToRoot is false, because the
		// fragment machinery attaches the returned view. init must run before initMyBottom, which
		// uses the cbAll set in init.
		acceptView = inflater.inflate(R.layout.repair_accept,
				(ViewGroup) getActivity().findViewById(R.id.vp_repair), false);
		init();
		initMyBottom();
		onRefresh();
		return acceptView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void init() {
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		isFirst = false;
		repairActivity = (RepairActivity) getActivity();
		// Created here so the response handler's stopDialog has an object even on the first
		// automatic load, which never starts the dialog.
		progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
		progressDialog.setRoundDialog();
		mLoadingView = (LoadingView) acceptView.findViewById(android.R.id.empty);
		// Both the fail and empty states retry by reloading the first page with the current
		// filters.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		cbAll = (CheckBox) acceptView.findViewById(R.id.cb_repair_accept_all);
		// Writes "true" or "false" into every loaded row map, then redraws the list.
		cbAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < acceptList.size(); i++) {
						acceptList.get(i).put("isChecked", "true");
					}
				} else {
					for (int i = 0; i < acceptList.size(); i++) {
						acceptList.get(i).put("isChecked", "false");
					}
				}
				acceptAdapter.notifyDataSetChanged();
			}
		});
		mLv = (XListView) acceptView.findViewById(R.id.lv_repair_accept);
		// Pull to refresh calls onRefresh and pull to load calls onLoadMore through the
		// IXListViewListener set below. The response handler turns pull to load off once a short
		// page arrives.
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		// Position is offset by one because of the list header
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the first row gives position 1, which reads item 0. Request code 0 lets
				// onActivityResult reload the list when the screen returns.
				Intent intent = new Intent();
				intent.setClass(getActivity(), RepairAcceptActivity.class);
				intent.putExtra("repairGuid", String.valueOf(acceptAdapter.getItem(position - 1).get("repairGuid")));
				startActivityForResult(intent, 0);
			}
		});
		// Long click opens the transfer screen for the item
		mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// String.valueOf turns a missing key into "null". Returning true consumes the long
				// press, so no ordinary click follows it.
				Intent intent = new Intent();
				intent.setClass(getActivity(), RepairAcceptTransferActivity.class);
				intent.putExtra("repairGuid", String.valueOf(acceptAdapter.getItem(position - 1).get("repairGuid")));
				intent.putExtra("repairCode", String.valueOf(acceptAdapter.getItem(position - 1).get("repairCode")));
				intent.putExtra("zicmc", String.valueOf(acceptAdapter.getItem(position - 1).get("zicmc")));
				intent.putExtra("startTime", String.valueOf(acceptAdapter.getItem(position - 1).get("startTime")));
				startActivityForResult(intent, 0);
				return true;
			}
		});
		LinearLayout llSearch = (LinearLayout) acceptView.findViewById(R.id.ll_repair_accept_search);
		final LinearLayout llCondition = (LinearLayout) acceptView.findViewById(R.id.ll_repair_accept_condition);
		LinearLayout llHeader = (LinearLayout) acceptView.findViewById(R.id.ll_repair_accept_header);
		llContent = (LinearLayout) acceptView.findViewById(R.id.ll_repair_accept_content);
		final ImageView imgvArrow = (ImageView) acceptView.findViewById(R.id.imgv_repair_accept_arrow);
		final EditText etName = (EditText) acceptView.findViewById(R.id.et_repair_accept_name);
		final EditText etDept = (EditText) acceptView.findViewById(R.id.et_repair_accept_dept);
		etStarttime = (EditText) acceptView.findViewById(R.id.et_repair_accept_starttime);
		etEndtime = (EditText) acceptView.findViewById(R.id.et_repair_accept_endtime);
		final EditText etStartcode = (EditText) acceptView.findViewById(R.id.et_repair_accept_startcode);
		final EditText etEndcode = (EditText) acceptView.findViewById(R.id.et_repair_accept_endcode);
		// First click opens the search conditions, a further click runs the search
		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visibility of the condition panel acts as the mode switch: collapsed means
				// open it, and expanded means search. Only a header tap collapses it again.
				if (llCondition.getVisibility() == View.GONE) {
					llCondition.setVisibility(View.VISIBLE);
					imgvArrow.setVisibility(View.VISIBLE);
				} else {
					// Filters are snapshotted here, so onLoadMore pages with the same values even
					// if the fields are edited afterwards.
					zicmc = String.valueOf(etName.getText());
					shiydept = String.valueOf(etDept.getText());
					timeBegin = String.valueOf(etStarttime.getText());
					timeEnd = String.valueOf(etEndtime.getText());
					codeBegin = String.valueOf(etStartcode.getText());
					codeEnd = String.valueOf(etEndcode.getText());
					// onRefresh shows no dialog itself, so one is started here and stopped by the
					// success or error handler.
					progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
					progressDialog.setRoundDialog();
					progressDialog.startDialog();
					onRefresh();
				}
			}
		});
		llHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (llCondition.getVisibility() == View.VISIBLE) {
					llCondition.setVisibility(View.GONE);
					imgvArrow.setVisibility(View.GONE);
				}
			}
		});
		// Hide the soft keyboard when the content area is touched
		llContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getActivity().getCurrentFocus() != null
						&& getActivity().getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
				}
				// Returning false leaves the touch unconsumed, so children and scrolling still
				// receive it.
				return false;
			}
		});
		// The date fields open a picker dialog, and the text they end up holding is what a search
		// sends as timeBegin and timeEnd.
		etStarttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog("start");
			}
		});
		etEndtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog("end");
			}
		});

	}

	/** Builds the bottom popup shown in selection mode. */
	private void initMyBottom() {
		View bottomView = getActivity().getLayoutInflater().inflate(R.layout.repair_bottom, null);
		TextView tvCommit = (TextView) bottomView.findViewById(R.id.tv_repair_bottom_commit);
		TextView tvCancel = (TextView) bottomView.findViewById(R.id.tv_repair_bottom_cancel);
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < acceptList.size(); i++) {
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses the popup; the dismiss listener then does the reset.
				if (myBottom.isShowing())
					myBottom.dismiss();
			}
		});
		myBottom = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		myBottom.setFocusable(false);
		// Runs however the popup closes and leaves selection mode. cbAll.setChecked(false) fires
		// the check-all listener when the box was checked, and the loop after it then clears every
		// row again.
		myBottom.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cbAll.setVisibility(View.GONE);
				acceptAdapter.showCheckBox(false);
				repairActivity.setTitleClickable(true);
				cbAll.setChecked(false);
				for (int i = 0; i < acceptList.size(); i++) {
					acceptList.get(i).put("isChecked", "false");
				}
				acceptAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showHeaderRightText() {
		// Enters selection mode by showing the popup at the bottom of ll_repair, revealing the
		// check-all box and the adapter's checkboxes, and locking the activity title. The popup is
		// dismissed first, so showAtLocation never runs on a popup that is already showing.
		// acceptAdapter must already exist.
		repairActivity.setOnHeaderRightTextClickListener(R.string.activity_repair_accept, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myBottom.isShowing())
					myBottom.dismiss();
				myBottom.showAtLocation((View) getActivity().findViewById(R.id.ll_repair), (Gravity.BOTTOM), 0, 0);
				cbAll.setVisibility(View.VISIBLE);
				acceptAdapter.showCheckBox(true);
				repairActivity.setTitleClickable(false);
			}
		});
	}

	private void closeHeaderRightText() {
		repairActivity.closeHeaderRightTextClickListener();
	}

	/**
	 * Shows a date picker dialog.
	 * 
	 * @param type
	 *            "start" or "end", the field that receives the date
	 */
	private void timeDialog(final String type) {
		View picker = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_repair_accept_time, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(true);
		dialog.setView(picker);
		if (type.equals("start")) {
			dialog.setTitle("\u9009\u62e9\u62a5\u4fee\u5f00\u59cb\u65f6\u95f4");
		} else {
			dialog.setTitle("\u9009\u62e9\u62a5\u4fee\u7ed3\u675f\u65f6\u95f4");
		}

		// Each dialog starts from today's date, not from the text already in the field.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DATE);
		final NumberPicker np_repair_accept_year = (NumberPicker) picker.findViewById(R.id.np_repair_accept_year);
		// 101 entries running from the current year minus 50 to plus 50. Index 50, set just below,
		// is the current year.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_repair_accept_year.setDisplayedValues(years);
		np_repair_accept_year.setMinValue(0);
		np_repair_accept_year.setMaxValue(years.length - 1);
		np_repair_accept_year.setValue(50);
		// Prevent the pickers from being edited by keyboard
		np_repair_accept_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_accept_mon = (NumberPicker) picker.findViewById(R.id.np_repair_accept_mon);
		np_repair_accept_mon.setDisplayedValues(months);
		np_repair_accept_mon.setMinValue(0);
		np_repair_accept_mon.setMaxValue(months.length - 1);
		np_repair_accept_mon.setValue(month);
		np_repair_accept_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_repair_accept_day = (NumberPicker) picker.findViewById(R.id.np_repair_accept_day);
		// Day labels for the current month, and day - 1 selects today, so the 7th sits at index 6.
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_repair_accept_day.setDisplayedValues(days);
		np_repair_accept_day.setMinValue(0);
		np_repair_accept_day.setMaxValue(days.length - 1);
		np_repair_accept_day.setValue(day - 1);
		np_repair_accept_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_repair_accept_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The day is set to 1 before the year changes, so a lenient Calendar cannot roll
				// over; for example, 29 February moved to a non-leap year would otherwise become 1
				// March.
				c.set(Calendar.DAY_OF_MONTH, 1);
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

				// When the month grows, the longer array is set before the max; when it shrinks,
				// the max is lowered first. This keeps the displayed array at every step no
				// shorter than the picker's current range.
				if (days.length - 1 > np_repair_accept_day.getMaxValue()) {
					np_repair_accept_day.setDisplayedValues(days);
					np_repair_accept_day.setMaxValue(days.length - 1);
				} else {
					np_repair_accept_day.setMaxValue(days.length - 1);
					np_repair_accept_day.setDisplayedValues(days);
				}
				np_repair_accept_day.setMinValue(0);

				// Clamps the kept day to the new month: day 31 moved into a 30-day month selects
				// index 29 and stores day 30.
				if (day > maxDay) {
					np_repair_accept_day.setValue(maxDay - 1);
					day = maxDay;
				} else
					np_repair_accept_day.setValue(day - 1);
			}
		});
		np_repair_accept_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Same reset as in the year listener: going from 31 January to February would
				// otherwise roll into March before maxDay is read.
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

				if (days.length - 1 > np_repair_accept_day.getMaxValue()) {
					np_repair_accept_day.setDisplayedValues(days);
					np_repair_accept_day.setMaxValue(days.length - 1);
				} else {
					np_repair_accept_day.setMaxValue(days.length - 1);
					np_repair_accept_day.setDisplayedValues(days);
				}
				np_repair_accept_day.setMinValue(0);

				// For example, with February of a leap year shown, maxDay is 29, so a kept day of
				// 30 becomes index 28 and day 29.
				if (day > maxDay) {
					np_repair_accept_day.setValue(maxDay - 1);
					day = maxDay;
				} else {
					np_repair_accept_day.setValue(day - 1);
				}
			}
		});
		np_repair_accept_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Picker indexes are zero-based and day is one-based.
				day = newVal + 1;
			}
		});

		dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the three labels into a dashed date, for example years[50] + "-03-07". The
				// year comes first, then the month, then the day.
				String date = years[(np_repair_accept_year.getValue())] + "-"
						+ months[np_repair_accept_mon.getValue()] + "-" + days[np_repair_accept_day.getValue()];
				if (type.equals("start")) {
					etStarttime.setText(date);
				} else {
					etEndtime.setText(date);
				}
				dialog.dismiss();
			}
		});
		// Clears the target field, so the next search sends that date filter empty.
		dialog.setNegativeButton("\u6e05\u7a7a", new DialogInterface.OnClickListener() {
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
		AlertDialog alert = dialog.create();
		alert.show();
	}

	private String getDate() {
		// Today's date as yyyy-MM-dd, sent as authDate with every list request; a new formatter is
		// made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Restarts at the first page (pageStart 0) with a new empty list. The adapter keeps
		// showing the old rows until a success rebinds it, and a failure copies the adapter's list
		// back.
		page = 1;
		mode = "refresh";
		acceptList = new ArrayList<Map<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isApprove", "0");
		map.put("isPhone", "1");
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("zicmcId2", zicmc);
		map.put("deptId2", shiydept);
		map.put("beginWaixiuPrice", timeBegin);
		map.put("endWaixiuPrice", timeEnd);
		map.put("beginRepairCode", codeBegin);
		map.put("endRepairCode", codeEnd);
		// Login values from LoginMessage go with every request, alongside the filters.
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());

		// The request is asynchronous; the rows, or an error, arrive in getListResponseListener on
		// a later callback.
		Netroid.addRequest(
				new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, map, new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// page is advanced before sending; for example, going from 1 to 2 gives pageStart 20. A
		// success=false reply rolls it back.
		page += 1;
		mode = "loadmore";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isApprove", "0");
		map.put("isPhone", "1");
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("zicmcId2", zicmc);
		map.put("deptId2", shiydept);
		map.put("beginWaixiuPrice", timeBegin);
		map.put("endWaixiuPrice", timeEnd);
		map.put("beginRepairCode", codeBegin);
		map.put("endRepairCode", codeEnd);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(
				new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, map, new getListResponseListener()));
	}

	/**
	 * Parses one page into row maps and updates the list according to mode. It shows the empty
	 * state only when nothing at all is loaded, and shows the fail state on a parse error or a
	 * network error.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			// Both indicators are stopped whatever the mode, because the listener does not know
			// which gesture started the request.
			mLv.stopRefresh();
			mLv.stopLoadMore();
			progressDialog.stopDialog();
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					int length = data.getJSONArray("root").length();
					// Empty only when this page returned no rows and nothing is loaded. A
					// load-more that returns zero rows goes to the else branch, where it simply
					// turns pull to load off.
					if (length <= 0 && acceptList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page means the last page: with size 20, a reply of 13 rows turns
						// pull to load off, while 20 rows keeps it on.
						if (length < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						JSONArray array = data.getJSONArray("root");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String repairCode = object.getString("repair_code");
							String zicmc = object.getString("zicmc");
							// A null startTime is stored as an empty string, so the cell shows
							// blank text.
							String startTime = object.isNull("startTime") ? "" : object.getString("startTime");
							// Keep only the date part
							if (startTime.contains(" ")) {
								startTime = startTime.substring(0,
										object.getString("startTime").indexOf(" "));
							}
							String repairGuid = object.getString("repair_guid");

							Map<String, String> map = new HashMap<String, String>();
							map.put("repairCode", repairCode);
							map.put("zicmc", zicmc);
							map.put("startTime", startTime);
							map.put("repairGuid", repairGuid);
							acceptList.add(map);
						}
						// A refresh binds a new adapter over the new acceptList, so the two share
						// one list from then on. A load-more has already appended to that shared
						// list and only needs a redraw.
						if (mode.equals("refresh")) {
							acceptAdapter = new AcceptAdapter(acceptList);
							mLv.setAdapter(acceptAdapter);
						} else {
							acceptAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// Restores acceptList to the rows on screen, so that after a failed refresh a
					// later load-more appends to them rather than to the empty list onRefresh
					// made.
					if (acceptAdapter != null)
						acceptList = acceptAdapter.list;
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					if (mode.equals("loadmore")) {
						// The page is rolled back, so the next load-more asks for the same page
						// again.
						page = page - 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parsing failure hides the list and shows the fail state, whose click retries
				// through onRefresh.
				if (acceptAdapter != null)
					acceptList = acceptAdapter.list;
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The toast text depends on the error type: timeout, server error, or anything else.
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "\u8bbf\u95ee\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "\u670d\u52a1\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "\u8bbf\u95ee\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8bbf\u95ee",
						Toast.LENGTH_SHORT).show();
			}
			mLv.stopRefresh();
			mLv.stopLoadMore();
			progressDialog.stopDialog();
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches both the detail and the transfer launches. Only result code 3
		// triggers a reload, with a dialog, because onRefresh shows none itself.
		if (requestCode == 0 && resultCode == 3) {
			progressDialog = new ProgressDialog(getActivity(), R.string.loading_data);
			progressDialog.setRoundDialog();
			progressDialog.startDialog();
			onRefresh();
		}
	}

	/**
	 * Holds the very list it is given, not a copy, so changes made through acceptList after a
	 * refresh show up on notifyDataSetChanged.
	 */
	private class AcceptAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private Boolean isShow = false;

		public AcceptAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(getActivity());
		}

		/**
		 * Stores the flag and redraws every row.
		 */
		public void showCheckBox(Boolean isShow) {
			this.isShow = isShow;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so it changes whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the three TextViews only for a new row. A recycled row reuses
			// its ViewHolder from the tag, and the lines below always overwrite all three texts.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.listitem_repair_accept_list, null);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_code);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvCode.setText(this.list.get(position).get("repairCode"));
			holder.tvName.setText(this.list.get(position).get("zicmc"));
			holder.tvTime.setText(this.list.get(position).get("startTime"));
			return convertView;
		}

		class ViewHolder {
			public TextView tvCode;
			public TextView tvName;
			public TextView tvTime;
		}
	}

}
