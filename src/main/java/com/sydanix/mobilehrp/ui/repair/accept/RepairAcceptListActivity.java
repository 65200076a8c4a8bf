/*
 * Shows repair orders waiting for acceptance or already accepted, and lets the user accept them,
 * link them to an asset, transfer them or open their detail screen. Every list request goes
 * through onRefresh or onLoadMore, which send the current tab state and search filters. Each
 * request uses one of two request shapes, chosen by LoginMessage.getOrgInterfaceType(). The
 * Netroid listener classes turn the JSON replies into list rows, dialogs or follow-up screens. The
 * fields repairGuid, shiybm, mZicbh, mRepairGuid and mDwbh hold the record most recently picked,
 * and later callbacks such as relevance() and relevanceResponseListener depend on them. So a
 * record must be selected before the asset-linking flow starts. The date-picker dialog shares the
 * year, month, day, maxDay and c fields with resetTime.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyAddGdzcChooseDeptActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessActivity;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity acts as the XListView's listener, so pull-to-refresh calls onRefresh and
 * pull-to-load calls onLoadMore. The same two methods are also called directly after tab switches,
 * searches and successful server actions.
 */
public class RepairAcceptListActivity extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout llDone;
	private TextView tvDone;
	private TextView tvDoneText;

	private LinearLayout llUndo;
	private TextView tvUndo;
	private TextView tvUndoText;

	private TextView tvScan;
	private TextView tvInput;
	private EditText etDept;
	private EditText etStarttime;
	private EditText etEndtime;

	private AlertDialog searchDialog;
	private AlertDialog timeDialog;
	private PopupWindow docListWindow;

	private ListView lvDoc;

	private DocListAdapter docListAdapter;

	private LinearLayout llHandle;
	private XListView mLv;
	private LoadingView mLoadingView;
	private AcceptAdapter acceptAdapter;
	private LoadingDialog loadingDialog;

	/**
	 * These are the rows of the main list. onRefresh swaps in a new empty list before each
	 * first-page request, and load-more appends to that list. The item click handler indexes into
	 * the list that the adapter currently shows.
	 */
	private ArrayList<Detail> acceptList;
	/**
	 * These are the candidate records for one scanned or typed asset code. DocListAdapter holds
	 * this same instance, so the response listener clears and refills it in place and never
	 * replaces it.
	 */
	private ArrayList<Detail> docList;

	/**
	 * This field and mZicbh are copied from the chosen record. relevanceResponseListener passes
	 * them, with mRepairGuid, to RepairProcessActivity after a successful association.
	 */
	private String mDwbh;
	private String mZicbh;

	private DisplayMetrics dm;

	/**
	 * This is the date picker's working state. month is zero-based when it is set from the month
	 * picker, and day is one-based. maxDay is the day count of the month shown, and it sizes the
	 * days array.
	 */
	private int year, month, day, maxDay;
	/**
	 * The month picker's displayed labels. Picker index 0..11 matches Calendar.MONTH, so index 2
	 * shows "03".
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	private String[] years, days;
	private NumberPicker npYear, npMonth, npDay;
	/**
	 * This one calendar is reused for every days-in-month calculation. Its day of month is set to
	 * 1 before its year or month changes.
	 */
	private Calendar c;

	private int timeType; // 0=开始时间，1=结束时间
	private String mRepairGuid;

	private int isApprove = 0; // 0=未受理,10=已受理
	/**
	 * These are the search filters, which tvCommit copies from the search dialog. Every list
	 * request sends them. An empty string is sent as is when a field was left blank.
	 */
	private String zicmc = "";
	private String shiydept = "";
	private String timeBegin = "";
	private String timeEnd = "";
	private String repairCode = "";
	private String code = "";

	/**
	 * The selected record's key and its department prefix. relevance() sends both, and
	 * relevanceDialog passes shiybm to the manual asset list.
	 */
	private String repairGuid = "";
	private String shiybm = "";

	private Boolean isLoading = false; // 列表请求进行中
	/** 分页加载数量 */
	private int size = 5;
	/** 页码 */
	private int page;
	/**
	 * Holds "refresh" or "loadmore". getListResponseListener reads it to choose between installing
	 * a new adapter and notifying the current one.
	 */
	private String mode;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_accept_list);

		setLeftTitle(R.string.title_activity_repair_accept);

		setOnBackClickListener(new OnBackClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// init must run first because initDocListWindow sizes its popup from the display metrics
		// that init stores in dm. The search and time dialogs are built once here and are only
		// shown and dismissed later.
		init();
		initSearch();
		initTimeDialog();
		initDocListWindow();

		// Loads the first page of the pending tab, because isApprove starts at 0 and all filters
		// start empty.
		onRefresh();
	}

	private void init() {
		dm = new DisplayMetrics();
		// The screen width read here later sets the doc-list popup's width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		loadingDialog = new LoadingDialog(this);

		llDone = (LinearLayout) findViewById(R.id.ll_repair_accept_done);
		llUndo = (LinearLayout) findViewById(R.id.ll_repair_accept_undo);

		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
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

		llHandle = (LinearLayout) findViewById(R.id.ll_repair_accept_list_handle);
		// For this one org number the scan/input bar is hidden, and the pending-tab click handler
		// repeats the same check.
		if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
			llHandle.setVisibility(View.GONE);
		} else {
			llHandle.setVisibility(View.VISIBLE);
		}

		tvScan = (TextView) findViewById(R.id.tv_repair_accept_list_scan);
		tvInput = (TextView) findViewById(R.id.tv_repair_accept_list_input);

		tvDone = (TextView) findViewById(R.id.tv_repair_accept_list_done);
		tvDoneText = (TextView) findViewById(R.id.tv_repair_accept_list_done_text);
		tvUndo = (TextView) findViewById(R.id.tv_repair_accept_list_undo);
		tvUndoText = (TextView) findViewById(R.id.tv_repair_accept_list_undo_text);

		mLv = (XListView) findViewById(R.id.lv_repair_accept);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows open only in the pending tab. Rows whose card guid is "2" are skipped here
				// and reach relevanceDialog through their own button.
				if (acceptList.size() != 0) {
					if (isApprove != 10) {
						// position 0 is the list header
						if (!"2".equals(acceptList.get(position - 1).getCard_guid())) {
							repairGuid = acceptList.get(position - 1).getRepair_guid();
							// The stored department keeps only the text before the first space.
							// The value must contain a space; if it does not, indexOf returns -1
							// and substring throws.
							shiybm = acceptList.get(position - 1).getShiybm().substring(0,
									acceptList.get(position - 1).getShiybm().indexOf(" "));
							mZicbh = acceptList.get(position - 1).getZicbh();
							mRepairGuid = acceptList.get(position - 1).getRepair_guid();
							mDwbh = acceptList.get(position - 1).getDwbh();

							Intent intent = new Intent();
							intent.setClass(RepairAcceptListActivity.this, RepairAcceptActivity.class);
							intent.putExtra("repairGuid", repairGuid);
							// Request code 0 is shared with the department chooser and the
							// transfer screen. onActivityResult tells them apart by result code: 3
							// means the record changed, and 1 means a department was chosen.
							startActivityForResult(intent, 0);
						}
					}
				}
			}
		});

		tvScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RepairAcceptListActivity.this, CaptureActivity.class);
				// Request code 8 marks a scan whose code looks up that asset's pending orders
				// through loadDocList.
				startActivityForResult(intent, 8);
			}
		});

		tvInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeDialog();
			}
		});

		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before showing makes the button behave the same whether or not the
				// dialog is already open.
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
				searchDialog.show();
			}
		});

		llDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab switches are ignored while a list request is running. isLoading is set in
				// onPreExecute and cleared in onFinish of getListResponseListener.
				if (!isLoading) {
					isApprove = 10;
					// The done tab starts filtered to today, with today as both bounds. The search
					// dialog's date fields are updated to match.
					timeBegin = DateUtil.getCurrDate();
					timeEnd = DateUtil.getCurrDate();
					etStarttime.setText(timeBegin);
					etEndtime.setText(timeEnd);
					tvDoneText.setTextColor(getResources().getColor(R.color.main_color));
					tvDone.setTextColor(getResources().getColor(R.color.main_color));
					tvUndoText.setTextColor(getResources().getColor(R.color.main_text));
					tvUndo.setTextColor(getResources().getColor(R.color.main_text));
					// The scan/input bar is hidden in the done tab for every org.
					llHandle.setVisibility(View.GONE);
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					// Switches the list into its loading state before reloading, so rows from the
					// previous tab are not shown while the new page loads.
					onRefresh();
				}
			}
		});

		llUndo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					// Returning to the pending tab clears the date filters. The name, department,
					// id and code filters stay as they are.
					isApprove = 0;
					etStarttime.setText("");
					etEndtime.setText("");
					timeBegin = "";
					timeEnd = "";
					tvDoneText.setTextColor(getResources().getColor(R.color.main_text));
					tvDone.setTextColor(getResources().getColor(R.color.main_text));
					tvUndoText.setTextColor(getResources().getColor(R.color.main_color));
					tvUndo.setTextColor(getResources().getColor(R.color.main_color));
					if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
						llHandle.setVisibility(View.GONE);
					} else {
						llHandle.setVisibility(View.VISIBLE);
					}
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					onRefresh();
				}
			}
		});
	}

	private void initSearch() {
		// The dialog and its fields are built once. etDept, etStarttime and etEndtime are kept as
		// fields because the done/undo tabs, the time dialog and onActivityResult write to them.
		View popView = getLayoutInflater().inflate(R.layout.pop_repair_accept_list_search, null);
		searchDialog = new AlertDialog.Builder(this).create();
		searchDialog.setView(popView);

		final EditText etName = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_name);
		etDept = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_dept);
		etStarttime = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_starttime);
		etEndtime = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_endtime);
		final EditText etId = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_id);
		final EditText etCode = (EditText) popView.findViewById(R.id.et_pop_repair_accept_list_search_code);
		TextView tvReset = (TextView) popView.findViewById(R.id.tv_pop_repair_accept_list_search_reset);
		TextView tvCommit = (TextView) popView.findViewById(R.id.tv_pop_repair_accept_list_search_commit);

		etStarttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = String.valueOf(etStarttime.getText());
				// A date already in the field is loaded into the pickers first. timeType then
				// records which field the dialog's OK button will fill.
				if (!"".equals(time)) {
					resetTime(time);
				}
				timeType = 0;

				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		etEndtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = String.valueOf(etEndtime.getText());
				if (!"".equals(time)) {
					resetTime(time);
				}
				timeType = 1;

				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		etDept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RepairAcceptListActivity.this, RepairApplyAddGdzcChooseDeptActivity.class);
				// The chooser returns with result code 1 and a "result" extra, which
				// onActivityResult puts into etDept.
				startActivityForResult(intent, 0);
			}
		});

		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog.dismiss();
				etName.setText("");
				etDept.setText("");
				etStarttime.setText("");
				etEndtime.setText("");
				etId.setText("");
				etCode.setText("");
				// These fields are cleared directly because the undo click only resets the tab and
				// the dates. If a list request is still running, that click is ignored, and the
				// cleared filters apply from the next refresh.
				zicmc = "";
				shiydept = "";
				repairCode = "";
				code = "";
				llUndo.performClick();
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog.dismiss();
				// Copies all six fields into the filter fields that onRefresh and onLoadMore send,
				// then reloads from page 1.
				zicmc = String.valueOf(etName.getText());
				shiydept = String.valueOf(etDept.getText());
				timeBegin = String.valueOf(etStarttime.getText());
				timeEnd = String.valueOf(etEndtime.getText());
				repairCode = String.valueOf(etId.getText());
				code = String.valueOf(etCode.getText());
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
	}

	private void initTimeDialog() {
		View v = LayoutInflater.from(RepairAcceptListActivity.this)
				.inflate(R.layout.dialog_repair_accept_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(RepairAcceptListActivity.this);
		builder.setCancelable(true);
		builder.setView(v);

		// The pickers start on today's date, and maxDay is the number of days in the current
		// month.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		npYear = (NumberPicker) v.findViewById(R.id.np_repair_accept_year);
		// Builds 101 year labels centred on the current year. Index i shows year-50+i, so index 50
		// is the current year and index 47 is three years earlier.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf((year - 50) + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 月
		npMonth = (NumberPicker) v.findViewById(R.id.np_repair_accept_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// Picker value 0..11 matches Calendar.MONTH directly.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 日
		npDay = (NumberPicker) v.findViewById(R.id.np_repair_accept_day);
		// Builds the day labels as two-digit strings, "01" to the month's last day. Day d is
		// therefore at index d-1.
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
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The day is pinned to 1 before the year changes. Otherwise a day such as 29
				// February would roll into March in a lenient Calendar when the new year is not a
				// leap year, and getActualMaximum would then describe the wrong month.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}

				}
				// NumberPicker rejects displayed values that are shorter than max-min+1. So when
				// the month grows, the longer array is installed before the maximum is raised.
				// When it shrinks, the maximum is lowered first; for example, going from 31 days
				// to 28 sets max 27 before installing 28 labels.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);

				// Keeps the chosen day valid. If 31 was chosen and the new month has 30 days, the
				// picker moves to index 29 and day becomes 30.
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The same day-1 pinning as in the year listener applies. For example, with the
				// 31st chosen, moving to a 30-day month must not roll over into the following
				// month.
				c.set(Calendar.DAY_OF_MONTH, 1);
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
				// Converts the zero-based picker index back into a one-based day.
				day = newVal + 1;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Builds a yyyy-MM-dd string from the three label arrays. For example, year index
				// 50, month index 2 and day index 8 give "<current year>-03-09".
				String time = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
				if (timeType == 0) {
					etStarttime.setText(time);
				} else {
					etEndtime.setText(time);
				}

				timeDialog.dismiss();
			}
		});
		// The negative button empties only the field that opened the dialog, as chosen by
		// timeType.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					etStarttime.setText("");
				} else {
					etEndtime.setText("");
				}
				dialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}

	/**
	 * Moves the three pickers to a date already typed in a field. DateUtil's month is treated as
	 * one-based, because month-1 is applied before it goes into Calendar and the month picker.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);

		// The day is set to 1 before the year and month, for the same roll-over reason as in the
		// picker listeners.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		// Maps the year onto the picker index centred at 50. A date two years before the current
		// year gives index 48.
		npYear.setValue((year - Integer.valueOf(DateUtil.getCurrYear())) + 50);
		npMonth.setValue(month - 1);
		// Resizes the day picker with the same growth/shrink ordering as the picker listeners,
		// then clamps the day to the month's length.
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

	private void initDocListWindow() {
		View popView = getLayoutInflater().inflate(R.layout.pop_assets_report_doc_list,
				null);
		// The list starts empty and is filled by getScanListResponseListener whenever a code
		// lookup returns more than one record.
		docList = new ArrayList<>();

		lvDoc = (ListView) popView.findViewById(R.id.lv_assets_report_doc_list);
		docListAdapter = new DocListAdapter(docList);
		lvDoc.setAdapter(docListAdapter);
		lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a candidate follows the same path as tapping a row in the main list. It
				// records the selection fields and opens RepairAcceptActivity under request code
				// 0.
				docListWindow.dismiss();
				Detail item = docList.get(position);
				repairGuid = item.getRepair_guid();
				shiybm = item.getShiybm().substring(0, item.getShiybm().indexOf(" "));
				mZicbh = item.getZicbh();
				mRepairGuid = item.getRepair_guid();
				mDwbh = item.getDwbh();

				Intent intent = new Intent();
				intent.setClass(RepairAcceptListActivity.this, RepairAcceptActivity.class);
				intent.putExtra("repairGuid", repairGuid);
				startActivityForResult(intent, 0);
			}
		});

		// The popup is four fifths of the screen width. On a 1080-pixel-wide screen it is 864
		// pixels wide, and its height wraps its content.
		int width = dm.widthPixels * 4 / 5;
		docListWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// A background drawable is set because, on older platform versions, a focusable
		// PopupWindow without one does not close on an outside touch or the back key.
		docListWindow.setBackgroundDrawable(new BitmapDrawable());
		docListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied when the popup is shown, whichever way the popup
				// is closed.
				backgroundAlpha(1f);
			}
		});
	}

	private void codeDialog() {
		// This is a plain text field for typing the barcode by hand. A non-empty entry goes
		// through the same lookup as a code-8 scan.
		final EditText et = new EditText(this);
		et.setText("");

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("请输入条码内容");
		alert.setView(et);
		alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String code = String.valueOf(et.getText());
				if ("".equals(code)) {
					ToastUtil.toast(RepairAcceptListActivity.this, "请输入条码内容！");
				} else {
					dialog.dismiss();
					loadDocList(code);
				}
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 serves RepairAcceptActivity, the transfer screen and the department
		// chooser. Code 6 is the scan for linking an asset, code 7 is the manual asset list, and
		// code 8 is the toolbar scan.
		if (requestCode == 0) {
			// Result code 3 means the opened record was changed. The list reloads, and if the
			// record was accepted with card guid "1", the user is asked to link an asset.
			if (resultCode == 3) {
				// When no "type" extra is present, type defaults to 1, so only the card guid
				// decides whether the linking prompt appears.
				int type = data.getIntExtra("type", 1);
				String cardGuid = data.getStringExtra("cardGuid");

				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();

				if (type == 1 && ("1").equals(cardGuid)) {
					Toast.makeText(RepairAcceptListActivity.this, "受理成功，请关联资产后进行处理操作", Toast.LENGTH_SHORT).show();
					relevanceDialog();
				}
			} else if (resultCode == 1) {
				// Result code 1 under request code 0 comes from the department chooser and fills
				// the search dialog's department field.
				String result = data.getStringExtra("result");
				etDept.setText(result);
			}
		} else if (requestCode == 6) {
			// A scan made to link the asset on the selected record. The parsed code and name are
			// looked up first, and tipDialog then asks for confirmation.
			if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
				String barcode = data.getStringExtra("result");
				String assetsName = "";
				// A code without a colon is used as is, with an empty name. Labelled codes are
				// split into a map: the number comes from "资产编号" or "设备编号" and the name from
				// "资产名称". Other colon codes use the "6" and "7" entries, and String.valueOf turns
				// a missing entry into "null".
				if (barcode.contains(":")) {
					Map<String, String> map = StringtoMap.splitStringtoMap(barcode);
					if (barcode.contains("资产名称")) {
						if (barcode.contains("资产编号")) {
							barcode = String.valueOf(map.get("资产编号"));
						} else {
							barcode = String.valueOf(map.get("设备编号"));
						}
						assetsName = String.valueOf(map.get("资产名称"));
					} else {
						barcode = String.valueOf(map.get("6"));
						assetsName = String.valueOf(map.get("7"));
					}
				}
				loadScanInfo(barcode, assetsName);
			} else if (resultCode == 2) {
				// Result code 2 from the scanner, like the same code from the manual list, leads
				// to the prompt for a non-fixed asset with empty asset fields.
				tipDialog("", "", 2, "", "");
			}
		} else if (requestCode == 7) {
			if (resultCode == 1) {
				String zicbh = data.getStringExtra("zicbh");
				String zicmc = data.getStringExtra("zicmc");
				// An asset chosen from the manual list is sent with isRelevance 1 straight away,
				// with no confirmation dialog.
				relevance(zicbh, zicmc, 1, 1);
			} else if (resultCode == 2) {
				tipDialog("", "", 2, "", "");
			}
		} else if (requestCode == 8) {
			if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {
				String barcode = data.getStringExtra("result");
				// Uses the same parsing as the code-6 scan but keeps only the number, because
				// loadDocList needs no name.
				if (barcode.contains(":")) {
					Map<String, String> map = StringtoMap.splitStringtoMap(barcode);
					if (barcode.contains("资产名称")) {
						if (barcode.contains("资产编号")) {
							barcode = String.valueOf(map.get("资产编号"));
						} else {
							barcode = String.valueOf(map.get("设备编号"));
						}
					} else {
						barcode = String.valueOf(map.get("6"));
					}
				}
				loadDocList(barcode);
			}
		}
	}

	/**
	 * Looks up the pending orders of one asset code, always with isApprove 0. The reply goes to
	 * getScanListResponseListener, which opens the single match directly or shows the popup list.
	 */
	private void loadDocList(String zicbh) {
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());

			params.put("userGuid", LoginMessage.getUserGuid());
			params.put("zicbh", zicbh);
			params.put("isApprove", 0);

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_SCAN_LIST, params, new getScanListResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());

			params.put("userGuid", LoginMessage.getUserGuid());
			params.put("zicbh", zicbh);
			params.put("isApprove", 0);
			// In the code-block form, "params" holds the JSON of the map built so far. Because
			// context and codeBlockName are put in first, they are inside that JSON as well as
			// sent as top-level fields.
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_getByZicbh");
			params.put("params", new JSONObject(params).toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getScanListResponseListener()));
		}
	}

	/**
	 * Fetches the details of a scanned asset so that tipDialog can show them before linking. Both
	 * request forms send the same fields, and the code-block form adds context, codeBlockName and
	 * the JSON copy.
	 */
	private void loadScanInfo(String zicbh, String zicmc) {
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			params.put("zicbh", zicbh);
			params.put("zicmc", zicmc);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_SCAN_INFO, params, new getScanInfoResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("zicbh", zicbh);
			params.put("zicmc", zicmc);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_getInfoByScan");
			params.put("params", new JSONObject(params).toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getScanInfoResponseListener()));
		}
	}

	/**
	 * Type 1 shows the scanned asset's details and links with isRelevance 0, so the server may
	 * still reply with a confirmation request. Any other type asks whether the asset is non-fixed
	 * and links with isRelevance 1. shiydept and place are used only for type 1.
	 */
	private void tipDialog(final String zicbh, final String zicmc, final int type, String shiydept, String place) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示！");
		if (type == 1) {
			alert.setMessage("资产编号：" + zicbh + "\n资产名称：" + zicmc + "\n使用部门：" + shiydept + "\n存放地点：" + place);
			alert.setPositiveButton("关联", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					relevance(zicbh, zicmc, type, 0);
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		} else {
			alert.setMessage("该资产是否为非固定资产？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					relevance(zicbh, zicmc, type, 1);
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		}
		alert.create().show();
	}

	/**
	 * Shown when the server reports that the asset belongs to another department. Choosing yes
	 * repeats the same relevance call with isRelevance 1.
	 */
	private void msgDialog(final String zicbh, final String zicmc, final int type) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示！");
		alert.setMessage("该资产非当前科室资产，是否继续关联？");
		alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				relevance(zicbh, zicmc, type, 1);
			}
		});
		alert.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Offers two ways to link an asset to the selected record. Scanning returns under request code
	 * 6, and the manual asset list returns under code 7, filtered by the stored shiybm.
	 */
	private void relevanceDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示！");
		alert.setMessage("手动关联还是扫码关联？");
		alert.setPositiveButton("扫码", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RepairAcceptListActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 6);
			}
		});
		alert.setNegativeButton("手动", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RepairAcceptListActivity.this, RepairAcceptAssetsListActivity.class);
				intent.putExtra("shiybm", shiybm);
				startActivityForResult(intent, 7);
			}
		});
		alert.create().show();
	}

	/**
	 * Links an asset to the record held in repairGuid, using the department in shiybm. Both fields
	 * must have been set by a record selection first. type and isRelevance go to the server
	 * unchanged.
	 */
	private void relevance(String zicbh, String zicmc, int type, int isRelevance) {
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			params.put("repairGuid", repairGuid);
			params.put("zicbh", zicbh);
			params.put("zicmc", zicmc);
			params.put("type", type);
			params.put("shiybm", shiybm);
			params.put("isRelevance", isRelevance);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());

			// The listener keeps the asset code, name and type, so a confirmation prompt can
			// repeat the same call.
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_RELEVANCE, params, new relevanceResponseListener(zicbh, zicmc, type)));
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("repairGuid", repairGuid);
			params.put("zicbh", zicbh);
			params.put("zicmc", zicmc);
			params.put("type", type);
			params.put("shiybm", shiybm);
			params.put("isRelevance", isRelevance);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_dengji_save");
			params.put("params", new JSONObject(params).toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new relevanceResponseListener(zicbh, zicmc, type)));
		}
	}

	/**
	 * Restarts paging: page 1 gives pageStart 0. A new empty acceptList is put in place before the
	 * request, so the reply fills a fresh list, and the "refresh" mode makes the listener install
	 * a new adapter.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		mode = "refresh";
		acceptList = new ArrayList<>();
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			params.put("isApprove", isApprove);
			// The done tab adds isApproveNumber 0 on top of isApprove 10. The pending tab sends
			// isApprove 0 alone.
			if (isApprove == 10) {
				params.put("isApproveNumber", 0);
			}
			params.put("isPhone", "1");
			// The offset is computed from the page number: with size 5, page 1 starts at 0 and
			// page 2 starts at 5.
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", zicmc);
			params.put("deptId2", shiydept);
			// The date filters are sent under these keys. Both are empty in the pending tab unless
			// the search dialog set them.
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("beginRepairCode", repairCode);
			params.put("zicbh", code);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params, new getListResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("isApprove", isApprove);
			if (isApprove == 10) {
				params.put("isApproveNumber", 0);
			}
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", zicmc);
			params.put("deptId2", shiydept);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("beginRepairCode", repairCode);
			params.put("zicbh", code);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_approveList");
			params.put("params", new JSONObject(params).toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));

		}
	}

	/**
	 * Moves to the next page and sends the same filters as onRefresh. For example, the third page
	 * sends pageStart 10 and pageLimit 5. In "loadmore" mode the reply is appended to acceptList.
	 */
	@Override
	public void onLoadMore() {
		page++;
		mode = "loadmore";
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<>();
			params.put("isApprove", isApprove);
			if (isApprove == 10) {
				params.put("isApproveNumber", 0);
			}
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", zicmc);
			params.put("deptId2", shiydept);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("beginRepairCode", repairCode);
			params.put("zicbh", code);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params, new getListResponseListener()));
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("isApprove", isApprove);
			if (isApprove == 10) {
				params.put("isApproveNumber", 0);
			}
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("zicmcId2", zicmc);
			params.put("deptId2", shiydept);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("beginRepairCode", repairCode);
			params.put("zicbh", code);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_approveList");
			params.put("params", new JSONObject(params).toString());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new getListResponseListener()));

		}
	}

	/**
	 * Changes the opacity of the whole activity window. It is set to 0.5 while the doc-list popup
	 * is shown and back to 1 when the popup closes.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen, with RESULT_OK as the header back
		// button does. Repeated key events from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles every list-page reply. It keeps isLoading true while the request runs, stops both
	 * XListView indicators when it ends, and fills the list or shows the empty or failed state.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because the same listener serves refresh and load-more.
			mLv.stopRefresh();
			mLv.stopLoadMore();
			isLoading = false;
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					// The number of rows on this page, which decides the empty state and whether
					// more pages can be loaded.
					int count = data.getJSONArray("root").length();

					// Missing counters are shown as 0 on the tab labels.
					int noapproveCount = 0;
					if (data.has("noapproveCount")) {
						noapproveCount = data.getInt("noapproveCount");
					}
					int approveCount = 0;
					if (data.has("approveCount")) {
						approveCount = data.getInt("approveCount");
					}

					tvDone.setText(String.valueOf(approveCount));
					tvUndo.setText(String.valueOf(noapproveCount));

					// The empty view appears only when the first page has no rows. A load-more
					// page with no rows falls into the else branch, which turns off further
					// loading and adds nothing.
					if (count <= 0 && acceptList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page is taken as the last page. For example, 3 rows with size 5
						// turn off pull-to-load, and a full page of 5 keeps it on.
						if (count < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}

						JSONArray data1 = data.getJSONArray("root");
						ArrayList<Detail> mList = gson.fromJson(String.valueOf(data1), new TypeToken<ArrayList<Detail>>() {}.getType());
						acceptList.addAll(mList);

						// After a refresh, acceptList is a new list, so a new adapter is bound to
						// it. A load-more appended to the list the current adapter already holds,
						// so a notify is enough.
						if (mode.equals("refresh")) {
							acceptAdapter = new AcceptAdapter(acceptList);
							mLv.setAdapter(acceptAdapter);
						} else {
							acceptAdapter.notifyDataSetChanged();
						}
					}
				} else {
					// A server-side failure and a parse failure both switch to the failed view.
					// Tapping it calls onRefresh again through the listener set in init.
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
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
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Handles the reply to sending an accepted order back. Only a true data.flag reloads the list;
	 * otherwise data.message is shown.
	 */
	private class backResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");

					if (flag) {
						ToastUtil.toast(RepairAcceptListActivity.this, "退回成功，请到维修处理页面重新处理该单据");
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
						onRefresh();
					} else {
						ToastUtil.toast(RepairAcceptListActivity.this, message);
					}
				} else {
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the reply to a direct accept. The card guid of the accepted row decides whether the
	 * user is asked next to link an asset.
	 */
	private class handleResponseListener extends BasicResponseListener<JSONObject> {
		private String cardGuid;

		private handleResponseListener(String cardGuid) {
			this.cardGuid = cardGuid;
		}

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
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");

					if (flag) {
						// For card guid "1", acceptance is followed by the link dialog. That
						// dialog uses the selection fields set just before the request.
						if ("1".equals(cardGuid)) {
							Toast.makeText(RepairAcceptListActivity.this, "受理成功，请关联资产后进行处理操作", Toast.LENGTH_SHORT).show();
							relevanceDialog();
						} else {
							Toast.makeText(RepairAcceptListActivity.this, "受理成功", Toast.LENGTH_SHORT).show();
						}

						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
						onRefresh();
					} else {
						Toast.makeText(RepairAcceptListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the reply to linking an asset. It keeps the request's asset code, name and type so
	 * that the call can be repeated after the user confirms.
	 */
	private class relevanceResponseListener extends BasicResponseListener<JSONObject> {
		private String zicbh;
		private String zicmc;
		private int type;

		private relevanceResponseListener(String zicbh, String zicmc, int type) {
			this.zicbh = zicbh;
			this.zicmc = zicmc;
			this.type = type;
		}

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
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					// The inner data.success tells a completed link apart from one that needs
					// confirmation. It is checked only when data.flag is true.
					Boolean success1 = data.getBoolean("success");

					if (flag) {
						if (success1) {
							Toast.makeText(RepairAcceptListActivity.this, "关联成功，继续处理", Toast.LENGTH_SHORT).show();
							mLv.setVisibility(View.GONE);
							mLoadingView.setVisibility(View.VISIBLE);
							mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
							onRefresh();

							Intent intent = new Intent();
							intent.setClass(RepairAcceptListActivity.this, RepairProcessActivity.class);
							// The new screen gets the selected record's own asset code, guid and
							// unit, not the scanned asset's code.
							intent.putExtra("zicbh", mZicbh);
							intent.putExtra("repairGuid", mRepairGuid);
							intent.putExtra("dwbh", mDwbh);
							startActivity(intent);
						} else {
							// Asks whether to link anyway. Yes repeats relevance with isRelevance
							// 1.
							msgDialog(zicbh, zicmc, type);
						}
					} else {
						Toast.makeText(RepairAcceptListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the asset lookup done after a code-6 scan. It reads the asset fields from data.map
	 * and passes them to tipDialog as type 1.
	 */
	private class getScanInfoResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");

					if (flag) {
						String zicbh = "";
						if ("fjslyy".equals(LoginMessage.getOrgNo())) { // 该机构使用设备编号
							if (data.getJSONObject("map").has("shebeibh")) {
								zicbh = String.valueOf(data.getJSONObject("map").getString("shebeibh"));
							}
						} else {
							// A key that is missing from the map leaves the asset code empty. The
							// dialog still appears, with an empty value.
							if (data.getJSONObject("map").has("zicbh")) {
								zicbh = data.getJSONObject("map").getString("zicbh");
							}
						}
						String zicmc = "";
						if (data.getJSONObject("map").has("zicmc")) {
							zicmc = data.getJSONObject("map").getString("zicmc");
						}
						String shiydept = "";
						// isNull is true for a missing key and for a JSON null alike, so in both
						// cases the department and location stay empty.
						if (!data.getJSONObject("map").isNull("shiybm")) {
							shiydept = data.getJSONObject("map").getString("shiybm");
						}
						String place = "";
						if (!data.getJSONObject("map").isNull("cunfdd")) {
							place = data.getJSONObject("map").getString("cunfdd");
						}

						tipDialog(zicbh, zicmc, 1, shiydept, place);
					} else {
						Toast.makeText(RepairAcceptListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the reply to an asset-code lookup. It refills docList and either opens the only
	 * match or lets the user pick from the popup.
	 */
	private class getScanListResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject json) {
			try {
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");

				if (success) {
					JSONObject data = json.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");

					if (flag) {
						// docList is cleared and refilled in place because DocListAdapter holds
						// this same list instance.
						docList.clear();

						JSONArray data1 = data.getJSONObject("map").getJSONArray("listRepair1");
						ArrayList<Detail> mList1 = gson.fromJson(String.valueOf(data1), new TypeToken<ArrayList<Detail>>() {}.getType());
						docList.addAll(mList1);
						docListAdapter.notifyDataSetChanged();
						ListviewUtility.setListViewHeight(lvDoc, 5);

						// A single match skips the popup and opens RepairAcceptActivity as a row
						// tap would. Any other count, including zero, shows the popup list.
						if (docList.size() == 1) {
							Detail item = docList.get(0);
							repairGuid = item.getRepair_guid();
							shiybm = item.getShiybm().substring(0, item.getShiybm().indexOf(" "));
							mZicbh = item.getZicbh();
							mRepairGuid = item.getRepair_guid();
							mDwbh = item.getDwbh();

							Intent intent = new Intent();
							intent.setClass(RepairAcceptListActivity.this, RepairAcceptActivity.class);
							intent.putExtra("repairGuid", repairGuid);
							startActivityForResult(intent, 0);
						} else {
							// The popup is closed first so that a second lookup does not show over
							// an open one.
							if (docListWindow.isShowing()) {
								docListWindow.dismiss();
							}
							docListWindow.showAtLocation((View) findViewById(R.id.ll_repair_accept_list), Gravity.CENTER, 0, 0);
							// Dims the activity behind the popup. The popup's dismiss listener
							// sets the opacity back to 1.
							backgroundAlpha(0.5f);
						}
					} else {
						ToastUtil.toast(RepairAcceptListActivity.this, message);
					}
				} else {
					Toast.makeText(RepairAcceptListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairAcceptListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairAcceptListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairAcceptListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds the rows of the main list. Each row's buttons depend on the current tab (the
	 * activity's isApprove field) and on the row's card guid, and pressing them starts accept,
	 * link, transfer or send-back requests for that row.
	 */
	private class AcceptAdapter extends BaseAdapter {
		private ArrayList<Detail> list;
		private LayoutInflater mInflater;
		/**
		 * The holder field is overwritten on each getView call, so it is valid only for the row
		 * being bound at that moment.
		 */
		private ViewHolder holder = null;

		private AcceptAdapter(ArrayList<Detail> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(RepairAcceptListActivity.this);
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows keep their holder in the view tag, so findViewById runs only once per
			// row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_accept_list, null);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_code);
				holder.tvUser = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_user);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_time);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_dept);
				holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_place);
				holder.tvMove = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_move);
				holder.tvBehave = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_behave);
				holder.tvReason = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_reason);
				holder.tvAccept = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_accept);
				holder.tvHours = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_hours);
				holder.tvRepairHours = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_repair_hours);
				holder.tvEmergency = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_emergency);
				holder.tvBack = (TextView) convertView.findViewById(R.id.tv_item_repair_accept_list_back);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Detail item = getItem(position);

			String emergency;
			// A null emergency level shows as empty text; any other level is wrapped in 【】.
			if (item.getRepair_emergency() == null) {
				emergency = "";
			} else {
				emergency = "【" + item.getRepair_emergency() + "】";
			}
			// This local string is the row's own state. The branch below uses the qualified
			// RepairAcceptListActivity.this.isApprove, which is the current tab.
			String isApprove = item.getIs_approve();

			// Rows with no registering user, whether the value is null or empty, are labelled
			// 【申请】; all others are labelled 【登记】.
			if (item.getDengji_user_guid() == null || item.getDengji_user_guid().equals("")) {
				holder.tvId.setText(item.getRepair_code() + "【申请】");// 无登记人时为申请
			} else {
				holder.tvId.setText(item.getRepair_code() + "【登记】");
			}
			holder.tvCode.setText(item.getZicbh());
			if ("fjslyy".equals(LoginMessage.getOrgNo()) || "fjslyyny".equals(LoginMessage.getOrgNo())) { // 这些机构显示派工人
				holder.tvUser.setText(item.getFenpei_user_name());
			} else {
				holder.tvUser.setText(item.getSendUser());
			}

			holder.tvName.setText(item.getZicmc());
			holder.tvDept.setText(item.getDept_id_name());
			holder.tvBehave.setText(item.getGuzhangxx());
			holder.tvReason.setText(item.getFenpei_change_reason());
			holder.tvHours.setText(item.getNoapprove_diffTime() + "小时");
			holder.tvEmergency.setText(emergency);
			holder.tvPlace.setText(item.getCunfdd());

			// Only the level 一般 uses the main colour. Every other level, including an empty one,
			// is shown in red.
			if ("【一般】".equals(emergency)) {
				holder.tvEmergency.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.tvEmergency.setTextColor(getResources().getColor(R.color.money_red));
			}

			// In the pending tab the row shows its start time and the accept button. In the done
			// tab it shows the end time and repair duration, and hides all three action buttons.
			if (RepairAcceptListActivity.this.isApprove == 0) {
				holder.tvAccept.setVisibility(View.VISIBLE);
				holder.tvBack.setVisibility(View.GONE);
				holder.tvTime.setText(item.getStartTime());

				// Rows with card guid "2" turn the button into a link button and show the repair
				// duration. They also hide the transfer button.
				if ("2".equals(item.getCard_guid())) {
					holder.tvAccept.setText("关联");
					holder.tvRepairHours.setText(item.getRepair_diffTime() == null ? "0小时" : item.getRepair_diffTime() + "小时");
					holder.tvMove.setVisibility(View.GONE);
				} else {
					holder.tvAccept.setText("受理");
					holder.tvRepairHours.setText("未受理");
					holder.tvMove.setVisibility(View.VISIBLE);
				}
			} else {
				holder.tvTime.setText(item.getRepair_endTime());
				holder.tvRepairHours.setText(item.getRepair_diffTime() == null ? "0小时" : item.getRepair_diffTime() + "小时");
				if ("10".equals(isApprove)) {
					holder.tvAccept.setVisibility(View.GONE);
					holder.tvMove.setVisibility(View.GONE);
					holder.tvBack.setVisibility(View.GONE);
				} else {
					holder.tvAccept.setVisibility(View.GONE);
					holder.tvMove.setVisibility(View.GONE);
					holder.tvBack.setVisibility(View.GONE);
				}
			}

			// Listeners are reattached on each bind because recycled views would otherwise keep
			// the click handlers of the row they showed before.
			holder.tvAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records this row as the current selection before either branch runs, because
					// relevanceDialog and the response listeners read these fields.
					repairGuid = item.getRepair_guid();
					shiybm = item.getShiybm().substring(0, item.getShiybm().indexOf(" "));
					mZicbh = item.getZicbh();
					mRepairGuid = item.getRepair_guid();
					mDwbh = item.getDwbh();

					// Card guid "2" goes straight to linking with no server call. Other rows send
					// an accept request, and the row's card guid is passed to the listener.
					if ("2".equals(item.getCard_guid())) {
						relevanceDialog();
					} else {
						if (LoginMessage.getOrgInterfaceType() == 2) {
							Map<String, Object> params = new HashMap<>();
							params.put("repairGuid", mRepairGuid);
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());

							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_OPERATE_FOR_LIST, params, new handleResponseListener(item.getCard_guid())));
						} else {
							Map<String, Object> params = new HashMap<>();
							params.put("repairGuid", mRepairGuid);
							params.put("hrpId", LoginMessage.getUserId());
							params.put("hrpPwd", LoginMessage.getUserPwd());
							params.put("hrpUnitId", LoginMessage.getUserUnitId());
							params.put("authDate", getDate());
							params.put("orgNo", LoginMessage.getOrgNo());
							params.put("context", "ygt");
							params.put("codeBlockName", "repair_approveDirect");
							params.put("params", new JSONObject(params).toString());

							Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new handleResponseListener(item.getCard_guid())));
						}
					}
				}
			});

			holder.tvMove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the transfer screen with mode 0 under request code 0, so a result code
					// of 3 from it reloads the list.
					Intent intent = new Intent();
					intent.setClass(RepairAcceptListActivity.this, RepairAcceptTransferActivity.class);
					intent.putExtra("repairGuid", item.getRepair_guid());
					intent.putExtra("repairCode", item.getRepair_code());
					intent.putExtra("zicmc", item.getZicmc());
					intent.putExtra("startTime", item.getStartTime());
					intent.putExtra("mode", 0);
					startActivityForResult(intent, 0);
				}
			});

			holder.tvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LoginMessage.getOrgInterfaceType() == 2) {
						Map<String, Object> params = new HashMap<>();
						// The send-back request always sends isApprove 1, together with the row's
						// guid.
						params.put("isApprove", 1);
						params.put("repairGuid", item.getRepair_guid());
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getDate());
						params.put("orgNo", LoginMessage.getOrgNo());

						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_PROCESS_BACK, params, new backResponseListener()));
					} else {
						Map<String, Object> params = new HashMap<>();
						params.put("isApprove", 1);
						params.put("repairGuid", item.getRepair_guid());
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getDate());
						params.put("orgNo", LoginMessage.getOrgNo());
						params.put("context", "ygt");
						params.put("codeBlockName", "repair_back_apporach_save");
						params.put("params", new JSONObject(params).toString());

						Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new backResponseListener()));
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvCode; // 资产编号
			private TextView tvUser; // 报修人或派工人
			private TextView tvId; // 单号
			private TextView tvName; // 资产名称
			private TextView tvTime; // 报修时间(或者完成时间)
			private TextView tvDept; // 使用部门
			private TextView tvPlace; // 存放地点
			private TextView tvMove; // 转移
			private TextView tvBehave; // 故障信息
			private TextView tvReason; // 派工变更原因
			private TextView tvAccept; // 受理(关联)按钮
			private TextView tvHours; // 未受理时长
			private TextView tvRepairHours; // 维修耗时
			private TextView tvEmergency; // 紧急级别
			private TextView tvBack; // 受理退回
		}
	}

	/**
	 * Binds the doc-list popup rows, showing only the fault text and the start time. It reads the
	 * same list instance as docList.
	 */
	private class DocListAdapter extends BaseAdapter {
		private ArrayList<Detail> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		private DocListAdapter(ArrayList<Detail> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(RepairAcceptListActivity.this);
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_assets_doc_list,
						null);
				holder.tvBehave = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_behave);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Detail item = getItem(position);

			holder.tvBehave.setText(item.getGuzhangxx());
			holder.tvTime.setText(item.getStartTime());

			return convertView;
		}

		class ViewHolder {
			private TextView tvBehave;
			private TextView tvTime;
		}
	}
}
