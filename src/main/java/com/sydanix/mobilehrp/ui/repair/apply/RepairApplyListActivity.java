/*
 * Shows the signed-in user's repair applications as a paged, pull-to-refresh list, with a search
 * dialog, a date-picker dialog and buttons that open the add, scan, edit, evaluate and detail
 * screens. onRefresh and onLoadMore build the same filter map from the shared filter fields and
 * the current page, then post it either directly or wrapped for the code-block endpoint, depending
 * on the login's interface type. getListResponseListener appends each page to applyList and swaps
 * or refreshes ApplyAdapter according to mode. On the first successful response it also fills the
 * repair-person and state spinners and sets the register button's visibility. Child screens
 * started with request code 1 trigger a full reload when they return result code 1.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig.NetWork;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.bean.repair.apply.Person;
import com.sydanix.mobilehrp.bean.repair.apply.State;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore.
 */
public class RepairApplyListActivity extends BaseActivity implements XListView.IXListViewListener {
	// title
	private TextView tvScan, tvInput, tvSet, tvUnset, tvRegister;
	// lv
	private LoadingView mLoadingView;
	/**
	 * Visible only while it has rows; otherwise mLoadingView, set as its empty view, shows the
	 * loading, empty or failed state.
	 */
	private XListView mLv;
	/**
	 * Rebuilt on every refresh response and only notified on load-more responses, so it always
	 * wraps the current applyList.
	 */
	private ApplyAdapter applyAdapter;
	/**
	 * Replaced with a new empty list at the start of every refresh; each successful list response
	 * appends its page here, and a successful delete removes one row by position.
	 */
	private ArrayList<Detail> applyList;
	/**
	 * Shown by the edit and delete listeners while their request runs; the list listener only
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * Barcode text returned by CaptureActivity, forwarded unchanged to the scan-based add screen.
	 */
	private String scanResult;

	// 搜索框
	private AlertDialog searchDialog;
	/**
	 * Read-only date fields; tapping either opens timeDialog, and timeType records which field
	 * receives the picked date.
	 */
	private EditText etStarttime, etEndtime;
	/**
	 * Filled only from the first successful list response; index 0 is always a placeholder meaning
	 * "no filter".
	 */
	private Spinner spPerson, spState;
	
	// 时间对话框
	private AlertDialog timeDialog;

	/**
	 * One-based page number; the request offset is (page - 1) * size.
	 */
	private int page;
	/**
	 * Either "refresh" or "loadmore"; getListResponseListener uses it to decide whether to replace
	 * the adapter or just notify it.
	 */
	private String mode;

	// extra
	private String zicmc = "", sendMan = "", timeBegin = "", timeEnd = "", codeBegin = "", codeEnd = "";

	/**
	 * Filter values sent with every list request; the spinner listeners set them, so the search
	 * commit button does not read the spinners itself.
	 */
	private String repairMan = "", repairState = "";
	/**
	 * Same order as the person spinner's entries after its placeholder, so spinner position p maps
	 * to element p - 1.
	 */
	private ArrayList<Person> repairManList;
	/**
	 * Same order as the state spinner's entries after its placeholder; each element holds a
	 * stateMap key and its display name.
	 */
	private ArrayList<State> repairStateList;

	// gson
	private Gson gson = new Gson();
	/**
	 * Shared by the date pickers to work out the number of days in the chosen month; created in
	 * initTimeDialog, so resetTime must not run before that.
	 */
	private Calendar c;
	/**
	 * Current picker selection; month is zero-based like Calendar.MONTH, and day is one-based.
	 */
	private int year, month, day, maxDay;
	private NumberPicker npYear, npMonth, npDay;
	/**
	 * Display arrays for the pickers; a picker's value is an index into these, and days is rebuilt
	 * whenever the month length changes.
	 */
	private String[] years, months, days;
	/**
	 * 0 means the start-time field is being edited, 1 the end-time field.
	 */
	private int timeType;
	/**
	 * Page size sent as pageLimit; a page with fewer rows than this marks the end of the list.
	 */
	private int size = 5;
	/**
	 * Taken from is_dengjiuser on the first response; 1 shows the register button, anything else
	 * hides it.
	 */
	private int isRegisterPerson = 0;
	// first
	private Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_apply_list);
		setLeftTitle(R.string.title_activity_repair_apply);
		// Creates the views, buttons and list first; the dialogs they open are built by the next
		// two calls, before any click can reach them.
		init();
		// Builds searchDialog, whose date fields depend on timeDialog being created by
		// initTimeDialog before they are tapped.
		initSearch();
		initTimeDialog();
		// Loads page one as soon as the screen is built.
		onRefresh();
	}

	/**
	 * Finds the title buttons and the list and wires their click handlers. Every add or edit
	 * screen is started with request code 1, and the scanner with request code 0; onActivityResult
	 * relies on these codes.
	 */
	private void init() {
		loadingDialog = new LoadingDialog(this);
		repairManList = new ArrayList<Person>();
		repairStateList = new ArrayList<State>();

		tvScan = (TextView) findViewById(R.id.tv_repair_apply_list_scan);
		tvInput = (TextView) findViewById(R.id.tv_repair_apply_list_input);
		tvSet = (TextView) findViewById(R.id.tv_repair_apply_list_set);
		tvUnset = (TextView) findViewById(R.id.tv_repair_apply_list_unset);
		tvRegister = (TextView) findViewById(R.id.tv_repair_apply_list_register);
		
		// For this one organisation number, the scan, manual code, fixed-asset add and register
		// buttons are hidden; only the non-fixed-asset add stays visible.
		if("lysdyyy".equals(LoginMessage.getOrgNo())){
			tvScan.setVisibility(View.GONE);
			tvInput.setVisibility(View.GONE);
			tvSet.setVisibility(View.GONE);
			tvRegister.setVisibility(View.GONE);
		}
		
		tvScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(RepairApplyListActivity.this, CaptureActivity.class);
		        // Request code 0 marks the scanner; its result is handled in onActivityResult.
		        startActivityForResult(intent, 0);
			}
		});
		// Manual entry of the same barcode text the scanner would return.
		tvInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				codeDialog();
			}
		});	
		tvSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(RepairApplyListActivity.this, RepairApplyAddGdzcActivity.class);
		        // "add" with empty content opens the form blank; the edit path passes "edit" and
		        // the server's JSON instead.
		        intent.putExtra("type", "add");
		        intent.putExtra("content", "");
		        startActivityForResult(intent, 1);
			}
		});
		// Same add flow as tvSet but opens the non-fixed-asset form.
		tvUnset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(RepairApplyListActivity.this, RepairApplyAddNonGdzcActivity.class);
		        intent.putExtra("type", "add");
		        intent.putExtra("content", "");
		        startActivityForResult(intent, 1);
			}
		});
		// Its visibility is set again by the first list response from is_dengjiuser, which can
		// show it even where init hid it.
		tvRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setClass(RepairApplyListActivity.this, RepairApplyAddRegisterZcActivity.class);
		        intent.putExtra("type", "add");
		        intent.putExtra("content", "");
		        startActivityForResult(intent, 1);
			}
		});

		// Both retry taps on the empty view simply re-run onRefresh with the current filters.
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
		
		// Both pull directions start enabled; each list response then turns load-more off when it
		// returns a short page.
		mLv = (XListView) findViewById(R.id.lv_repair_apply_list);
		mLv.setPullRefreshEnable(true);
		// Re-enabled only when a page comes back full.
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);

		// Header search icon; dismissing before showing keeps a single instance of the dialog on
		// screen.
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
				searchDialog.show();
	        } 
	    });
	}
	 
	/**
	 * Builds the search dialog once. Its name and sender fields are local, and their text is
	 * copied into the filter fields only when the user presses commit.
	 */
	private void initSearch() {
		// Inflated with a null parent, so the dialog's own frame hosts the layout.
		View view = getLayoutInflater().inflate(R.layout.pop_repair_apply_list_search, null);
		searchDialog = new AlertDialog.Builder(this).create();
		searchDialog.setView(view);

		final EditText etName = (EditText) view.findViewById(R.id.et_pop_repair_apply_list_search_name);
		final EditText etSendMan = (EditText) view.findViewById(R.id.et_pop_repair_apply_list_search_sendman);
		etStarttime = (EditText) view.findViewById(R.id.et_pop_repair_apply_list_search_starttime);
		etEndtime = (EditText) view.findViewById(R.id.et_pop_repair_apply_list_search_endtime);
		spPerson = (Spinner) view.findViewById(R.id.sp_pop_repair_apply_list_search_person);
		spState = (Spinner) view.findViewById(R.id.sp_pop_repair_apply_list_search_state);
		TextView tvReset = (TextView) view.findViewById(R.id.tv_pop_repair_apply_list_search_reset);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_pop_repair_apply_list_search_commit);
		
		// If the field already has a date, resetTime moves the pickers to it; otherwise they keep
		// their last selection.
		etStarttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String time = String.valueOf(etStarttime.getText());
				// An empty field skips resetTime, which would otherwise have to parse empty text.
				if (!"".equals(time)) {
					resetTime(time);
				}
				// Set before showing so the dialog's buttons know which field to write.
				timeType = 0;
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
		
		etEndtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		
		// Clears the form only; the stored filters and the list stay unchanged until commit is
		// pressed.
		tvReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				etName.setText("");
				etSendMan.setText("");
				etStarttime.setText("");
				etEndtime.setText("");
				// Position 0 is the placeholder, which the spinner listeners map to an empty
				// filter.
				spPerson.setSelection(0);
				spState.setSelection(0);
			}
		});
		
		// Copies the text filters, switches to the loading view and reloads page one; the person
		// and state filters are already current through their spinner listeners.
		tvCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchDialog.dismiss();

				// The name, sender and date texts are sent as they stand; an empty string means no
				// filter for that field.
				zicmc = String.valueOf(etName.getText());
				sendMan = String.valueOf(etSendMan.getText());
				timeBegin = String.valueOf(etStarttime.getText());
				timeEnd = String.valueOf(etEndtime.getText());
				// Hiding the list while the reload runs keeps the old rows off screen until the
				// new response decides between list, empty and failed.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
	}
	 
	/**
	 * Moves the three pickers to a date parsed from a field's text and rebuilds the day list for
	 * that month. Example: a 30-day month gives days "01" to "30" and a day-picker maximum of 29.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		// Day 1 is set first so that changing year and month cannot roll over, for example from
		// the 31st into a month with only 30 days.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		// The parsed month is treated as one-based, while Calendar.MONTH and the month picker
		// index are zero-based.
		c.set(Calendar.MONTH, month - 1);
		// Number of days in the chosen month, for example 28 or 29 for February, depending on the
		// year.
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// Days below 10 get a leading zero, so index i shows the two-digit day i + 1.
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}

		// The year picker's index 50 is the current year, so a date three years back maps to index
		// 47. A year more than 50 away from the current year falls outside the picker's 0 to 100
		// range.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
		// When the month gets longer, the new labels are set before raising the maximum; when it
		// gets shorter, the maximum is lowered first. In both orders the displayed array is never
		// shorter than the picker's range.
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);
		// Clamps the day to the month's length, for example the 31st becomes index 29 and day 30
		// in a 30-day month.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Builds the year, month and day pickers and the dialog that writes the picked date into
	 * whichever field timeType names. It must run before resetTime or the date fields are used,
	 * because it creates c and the pickers.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_apply_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		
		// Starts at today's date; later picker changes move this same Calendar instead of creating
		// new ones.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		npYear = (NumberPicker) view.findViewById(R.id.np_repair_apply_year);
		// 101 years centred on the current year: index 0 is 50 years back, index 50 is this year
		// and index 100 is 50 years ahead.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);	
	    }
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		// Index 50 selects the current year.
		npYear.setValue(50);
		// Blocks focus on the picker's inner edit field, so values change only by scrolling and
		// cannot be typed.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		npMonth = (NumberPicker) view.findViewById(R.id.np_repair_apply_mon);
		// Index i holds month i + 1 as two digits, matching the zero-based Calendar.MONTH value
		// stored in month.
		months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// month comes straight from Calendar.MONTH, so January is 0.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		npDay = (NumberPicker) view.findViewById(R.id.np_repair_apply_day);
		// Sized to today's month, so day index day - 1 is always in range here.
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
	    
	    // A year change can alter February's length, so the day list and the clamping are redone
	    // exactly as in resetTime.
	    npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Day 1 first, so changing the year cannot roll the Calendar into the next month.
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
				
				// Same ordering rule as in resetTime: the display array must never be shorter than
				// the picker's current range.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				// Example: February 29 selected and the year changed to one where February has 28
				// days gives index 27 and day 28.
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
	    // A month change rebuilds the day list for the new month length and clamps the selected
	    // day the same way.
	    npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				// The picker index is already the zero-based Calendar month.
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
				if(day > maxDay){
					npDay.setValue(maxDay - 1);
					day = maxDay;
				}else{
					npDay.setValue(day - 1);
				}
			}
		});
	    // Keeps day one-based so the clamping in the other two listeners compares it against
	    // maxDay.
	    npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Index 0 is day 1.
				day = newVal + 1;
			}
		});
	    
		// Joins the three displayed labels with dashes, for example year index 50, month index 2
		// and day index 4 give the current year followed by "-03-05".
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the labels from the arrays rather than the fields, so the result always
				// has two-digit month and day.
				String time = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				if (timeType == 0) {
					etStarttime.setText(time);
				} else {
					etEndtime.setText(time);
				}
				timeDialog.dismiss();
			}
		});
		// Clears only the field that opened the dialog.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					etStarttime.setText("");
				} else {
					etEndtime.setText("");
				}
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}
	
	/**
	 * Asks for barcode text by hand and, when it is not empty, opens the scan-based add screen
	 * just as a scanner result would.
	 */
	private void codeDialog() {
		final EditText editText = new EditText(this);
		editText.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入条码内容");
		builder.setView(editText);
		
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String result = String.valueOf(editText.getText());
				// Empty text only shows a message; the typed text is not trimmed, so spaces alone
				// pass this check.
				if("".equals(result)){
					ToastUtil.toast(RepairApplyListActivity.this, "请输入条码内容！");
				}
				else{
					dialog.dismiss();
					Intent intent = new Intent();
			        intent.setClass(RepairApplyListActivity.this, RepairApplyAddScanZcActivity.class);
			        intent.putExtra("result", result);
			        startActivityForResult(intent, 1);			
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// A new dialog and EditText are built on every call, so no previous input carries over.
		builder.create().show();
    }
	
	 // 设置页面背景透明度
  	public void backgroundAlpha(float bgAlpha) {
  		// Changes the alpha of this activity's window attributes; 1.0 is fully opaque and lower
  		// values make the window more transparent.
  		WindowManager.LayoutParams lp = getWindow().getAttributes();
  		lp.alpha = bgAlpha;
  		getWindow().setAttributes(lp);
  	}

	/**
	 * Starts again from page one with the current filter fields. The list response appends to the
	 * fresh applyList and, because mode is "refresh", puts a new adapter on the list.
	 */
	@Override
	public void onRefresh() {
		// Offset 0, since pageStart is (page - 1) * size.
		page = 1;
		mode = "refresh";
		// Cleared before the request, so the response handler sees only this refresh's rows; the
		// decision between list and empty state also relies on this.
		applyList = new ArrayList<Detail>();
		
		// Interface type 2 posts the flat filter map directly to the list endpoint; every other
		// type sends it through the code-block endpoint.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isPhone", "1");
			// Example: page 3 with size 5 asks for rows starting at offset 10.
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("beginCode", codeBegin);
			params.put("endCode", codeEnd);
			params.put("zicmc", zicmc);
			params.put("sendUser", sendMan);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("repairUser", repairMan);
			params.put("isApprove", repairState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_REPAIR_APPLY_LIST, params,
					new getListResponseListener()));	
		}
		else{
			// Same keys as the direct branch, then wrapped for the code-block endpoint.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("beginCode", codeBegin);
			params.put("endCode", codeEnd);
			params.put("zicmc", zicmc);
			params.put("sendUser", sendMan);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("repairUser", repairMan);
			params.put("isApprove", repairState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());	
			
			// These two entries are added before the map is serialised below, so they also appear
			// inside the nested params string.
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_list");
			// The whole map so far, including context and codeBlockName, is sent again as one JSON
			// string under the key "params".
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_CODE_BLOCK, params,
					new getListResponseListener()));			
		}
	}

	/**
	 * Requests the next page with the same filters and leaves applyList in place, so the response
	 * appends to it and only notifies the existing adapter.
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent, so the offset points past the rows
		// already loaded.
		page++;
		mode = "loadmore";
		// Same two request paths as onRefresh; only page and mode differ.
		if (LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("beginCode", codeBegin);
			params.put("endCode", codeEnd);
			params.put("zicmc", zicmc);
			params.put("sendUser", sendMan);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("repairUser", repairMan);
			params.put("isApprove", repairState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_REPAIR_APPLY_LIST, params, 
					new getListResponseListener()));	
		}
		else{
			// Wrapped exactly as in onRefresh, with the same code-block name.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isPhone", "1");
			params.put("pageStart", (page - 1) * size);
			params.put("pageLimit", size);
			params.put("beginCode", codeBegin);
			params.put("endCode", codeEnd);
			params.put("zicmc", zicmc);
			params.put("sendUser", sendMan);
			params.put("beginWaixiuPrice", timeBegin);
			params.put("endWaixiuPrice", timeEnd);
			params.put("repairUser", repairMan);
			params.put("isApprove", repairState);
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());	
			
			params.put("context", "ygt");
			params.put("codeBlockName", "repair_list");
			params.put("params", new JSONObject(params).toString());
			Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_CODE_BLOCK, params,
					new getListResponseListener()));			
		}
	}
	
	/**
	 * Request code 0 is the scanner, and request code 1 is any add, edit or evaluate screen
	 * started from here.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result goes straight on to the scan-based add screen, which is itself started
        // with request code 1.
        if(requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN){
        	scanResult = data.getStringExtra("result");
        	Intent intent = new Intent();
	        intent.setClass(RepairApplyListActivity.this, RepairApplyAddScanZcActivity.class);
	        intent.putExtra("result", scanResult);
	        startActivityForResult(intent, 1);
        }
        else if (requestCode == 1 && resultCode == 1) {
        	mLv.setVisibility(View.GONE);
        	mLoadingView.setVisibility(View.VISIBLE);
        	mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
        	onRefresh();
        }
    } 
	
	/**
	 * Handles list responses for both refresh and load-more, and reads mode to decide how to
	 * update the adapter.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			mLv.stopRefresh();
			mLv.stopLoadMore();
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean is_success = response.getBoolean("success");
				String msg = response.getString("msg");
				
				// Any failure inside this branch, such as a missing key, falls to the catch block
				// and shows the failed state.
				if (is_success) {
					JSONObject data = response.getJSONObject("data");
				
					// list view
					int nextSize = data.getJSONArray("listRepair").length();
					// An empty first page shows the empty state. An empty later page keeps the
					// rows already shown and turns load-more off.
					if(nextSize > 0 || applyList.size() > 0){
						// Example: 3 rows with size 5 means the last page, so pulling up is turned
						// off.
						if (nextSize < size) {
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						
						// list
						JSONArray listRepair = data.getJSONArray("listRepair");
						// Parsed with Gson into Detail objects, whose fields follow the server's
						// JSON keys.
						ArrayList<Detail> tempList = gson.fromJson(String.valueOf(listRepair),
								new TypeToken<ArrayList<Detail>>() {
								}.getType());
						applyList.addAll(tempList);
						// A refresh starts a new list, so a new adapter is set; load-more only
						// adds rows to the list the current adapter already wraps.
						if (mode.equals("refresh")) {
							applyAdapter = new ApplyAdapter(applyList);
							mLv.setAdapter(applyAdapter);
						} else {
							applyAdapter.notifyDataSetChanged();
						}	
					}
					else{	
						// No rows at all, so the list is hidden and the empty view offers a retry.
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
										
					// isFirst
					if (isFirst) {
						// repair person
						JSONArray repairUserList = data.getJSONArray("repairUserList");
						// One extra slot for the placeholder at index 0.
						String[] repairPersonArray = new String[repairUserList.length() + 1];
						// The placeholder label makes spinner position 0 mean "no repair person
						// filter".
						repairPersonArray[0] = "维修人员";
						for (int i = 0; i < repairUserList.length(); i++) {
							JSONObject repair = repairUserList.getJSONObject(i);
							String truename = repair.getString("truename");
							String userGuid = repair.getString("user_guid");
							
							repairPersonArray[i + 1] = truename;
							Person repairPerson = new Person();
							repairPerson.setTruename(truename);
							repairPerson.setUser_guid(userGuid);
							repairManList.add(repairPerson);
						}
						ArrayAdapter<String> adapterPerson = new ArrayAdapter<String>(
								RepairApplyListActivity.this, R.layout.sp_repair_apply_repair_person,
								repairPersonArray);
						adapterPerson.setDropDownViewResource(R.layout.sp_repair_apply_repair_person);
						spPerson.setAdapter(adapterPerson);
						spPerson.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
								// Position 0 is the placeholder, which clears the filter; any
								// other position p picks repairManList element p - 1, for example
								// position 3 gives element 2.
								if (arg2 == 0) {
									repairMan = "";
								} else {
									// The user_guid, not the shown name, is sent as repairUser.
									repairMan = repairManList.get(arg2 - 1).getUser_guid();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						
						// repair state
						JSONObject repairStateMap = data.getJSONObject("stateMap");
						String[] repairStateArray = new String[repairStateMap.length() +  1];
						repairStateArray[0] = "维修状态";
						// The keys of stateMap are the state codes and their values are the names
						// shown in the spinner.
						String[] codes = new String[repairStateMap.length()];
						// Keys are collected first, then looked up by index, so the spinner order
						// follows the JSONObject's key order.
						Iterator<String> it = repairStateMap.keys();
						int key = 0;
						while(it.hasNext()){
							codes[key] = String.valueOf(it.next());
							key++;
						}
						// Entry i + 1 of the spinner and element i of repairStateList describe the
						// same state.
						for (int i = 0; i < repairStateMap.length(); i++) {
							String name = repairStateMap.getString(codes[i]);
							String code = codes[i];
							
							repairStateArray[i + 1] = name;
							State stateState = new State();
							stateState.setName(name);
							stateState.setCode(code);
							repairStateList.add(stateState);
						}
						ArrayAdapter<String> adapterState = new ArrayAdapter<String>(
								RepairApplyListActivity.this, R.layout.sp_repair_apply_repair_state,
								repairStateArray);
						adapterState.setDropDownViewResource(R.layout.sp_repair_apply_repair_state);
						spState.setAdapter(adapterState);
						spState.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView, View view,
									int arg2, long arg3) {
								if (arg2 == 0) {
									repairState = "";
								} else {
									repairState = repairStateList.get(arg2 - 1).getCode();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
						
						// is register
						isRegisterPerson = data.has("is_dengjiuser")? data.getInt("is_dengjiuser") : 0;
						if(isRegisterPerson == 1){
							tvRegister.setVisibility(View.VISIBLE);
						}
						else{
							tvRegister.setVisibility(View.GONE);
						}	
					}
					// Set after any successful response, so the spinners and the register button
					// are built at most once per activity.
					isFirst = false;
				} else {
					// The server's own message is shown, and the failed state offers a retry.
					Toast.makeText(RepairApplyListActivity.this, msg, Toast.LENGTH_SHORT).show();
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
				Toast.makeText(RepairApplyListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			// The list is hidden even on a failed load-more, so rows already loaded are not shown
			// until a reload succeeds.
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
    
    // listview的适配器
	private class ApplyAdapter extends BaseAdapter {
		/**
		 * Reuses recycled row views through the ViewHolder stored in each row's tag.
		 */
		private LayoutInflater mInflater;
		/**
		 * Holds the holder of the row being bound; getView replaces it on every call.
		 */
		private ViewHolder holder = null;
		private ArrayList<Detail> list;

		/**
		 * Keeps the list it is given rather than a copy, so later changes to applyList show up
		 * after notifyDataSetChanged.
		 */
		private ApplyAdapter(ArrayList<Detail> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(RepairApplyListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated once and its views are looked up once, then reused through the
			// tag for later positions.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_repair_apply_list, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_id);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_state);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_code);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_name);
				holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_edit);
				holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_delete);
				holder.tvEvaluate = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_evaluate);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_dept);
				holder.tvBehave = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_behave);
				holder.tvEmergency = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_emergency);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_repair_apply_list_time);

				holder.llEdit = (LinearLayout) convertView.findViewById(R.id.ll_item_repair_apply_list_edit);
				holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_item_repair_apply_list_detail);

				// The tag keeps the holder with the view, so a recycled row skips the lookups
				// above.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Detail detail = getItem(position);
			// Approval status code of the row; together with is_me it decides which action buttons
			// appear.
			final String is_approve = detail.getIs_approve();
			// Wrapped in brackets for display; a null urgency gives an empty label.
			String repairEmergency = detail.getRepair_emergency() == null? "" : "【" + detail.getRepair_emergency() + "】";
			final String is_me = detail.getIs_me();
			
			holder.tvId.setText(detail.getRepair_code());
			holder.tvState.setText(detail.getRepair_state());
			holder.tvCode.setText(detail.getZicbh());
			holder.tvName.setText(detail.getZicmc());
			holder.tvDept.setText(detail.getShiybm_name());
			holder.tvBehave.setText(detail.getGuzhangxx());
			holder.tvEmergency.setText(repairEmergency);
			holder.tvTime.setText(detail.getStartTime());
			// One bracketed urgency value gets the main colour and every other value gets the
			// warning colour; both branches set a colour because row views are recycled.
			if ("【一般】".equals(repairEmergency)) {
				holder.tvEmergency.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.tvEmergency.setTextColor(getResources().getColor(R.color.money_red));
			}
			// Actions appear only on rows where is_me is "1", and then only when is_approve is
			// "0", "2", "10" or "14"; every other row hides the whole action bar.
			if("1".equals(is_me)){
				// Any status outside the four handled codes hides the action bar, so a recycled
				// row never keeps buttons from an earlier position.
				if(!"0".equals(is_approve) && !"2".equals(is_approve) && !"10".equals(is_approve) && !"14".equals(is_approve)){
					holder.llEdit.setVisibility(View.GONE);	
				}
				else{
					holder.llEdit.setVisibility(View.VISIBLE);
					// Status "0" allows editing and deleting, unless the row's state text equals
					// the one value that hides them both.
					if("0".equals(is_approve)){
						holder.tvEvaluate.setVisibility(View.GONE);
						// Compared with the displayed state text, not with a code.
						if("已受理".equals(detail.getRepair_state())){
							holder.tvEdit.setVisibility(View.GONE);	
							holder.tvDelete.setVisibility(View.GONE);
						}
						else{
							holder.tvEdit.setVisibility(View.VISIBLE);	
							holder.tvDelete.setVisibility(View.VISIBLE);
						}
					}
					else if("2".equals(is_approve)){
						// Status "2" leaves only the delete button.
						holder.tvEvaluate.setVisibility(View.GONE);
						holder.tvEdit.setVisibility(View.GONE);		
						holder.tvDelete.setVisibility(View.VISIBLE);	
					}
					else if("10".equals(is_approve) || "14".equals(is_approve)){
						// Status "10" or "14" leaves only the evaluate button.
						holder.tvEvaluate.setVisibility(View.VISIBLE);
						holder.tvEdit.setVisibility(View.GONE);
						holder.tvDelete.setVisibility(View.GONE);
					}	
				}
			}
			else{
				// Another user's row never shows edit, delete or evaluate.
				holder.llEdit.setVisibility(View.GONE);
			}
	
			// Listeners are bound on every getView call, so they capture this position's Detail
			// rather than the one the recycled view last showed.
			holder.tvEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					// Fetches the application's saved data by repairGuid; editResponseListener
					// then opens the matching form in edit mode.
					if (LoginMessage.getOrgInterfaceType() == 2) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("isPhone", "1");
						params.put("repairGuid", detail.getRepair_guid());
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getDate());
						params.put("orgNo", LoginMessage.getOrgNo());
						Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_REPAIR_APPLY_LIST_EDIT, params,
								new editResponseListener()));							
					}
					else{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("isPhone", "1");
						params.put("repairGuid", detail.getRepair_guid());
						params.put("hrpId", LoginMessage.getUserId());
						params.put("hrpPwd", LoginMessage.getUserPwd());
						params.put("hrpUnitId", LoginMessage.getUserUnitId());
						params.put("authDate", getDate());
						params.put("orgNo", LoginMessage.getOrgNo());
						
						params.put("context", "ygt");
						params.put("codeBlockName", "repair_edit");
						params.put("params", new JSONObject(params).toString());
						Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_CODE_BLOCK, params,
								new editResponseListener()));								
					}
				}
			});
			// Started with request code 1, so a result code 1 from the evaluate screen reloads the
			// list.
			holder.tvEvaluate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
			        intent.setClass(RepairApplyListActivity.this, RepairApplyEvaluateActivity.class);
			        intent.putExtra("repairGuid", detail.getRepair_guid());
			        startActivityForResult(intent, 1);
				}
			});
			// Asks for confirmation first; only the positive button sends the delete request.
			holder.tvDelete.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RepairApplyListActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否确定删除该申请单？");
					// The row's position at bind time is handed to deleteResponseListener, which
					// removes that index when the server reports success.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							if (LoginMessage.getOrgInterfaceType() == 2) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("isPhone", "1");
								params.put("repairGuid", detail.getRepair_guid());
								params.put("hrpId", LoginMessage.getUserId());
								params.put("hrpPwd", LoginMessage.getUserPwd());
								params.put("hrpUnitId", LoginMessage.getUserUnitId());
								params.put("authDate", getDate());
								params.put("orgNo", LoginMessage.getOrgNo());
								// Same request shape as edit; only the endpoint or code-block name
								// differs.
								Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_REPAIR_APPLY_LIST_DELETE, params,
										new deleteResponseListener(position)));								
							}
							else{
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("isPhone", "1");
								params.put("repairGuid", detail.getRepair_guid());
								params.put("hrpId", LoginMessage.getUserId());
								params.put("hrpPwd", LoginMessage.getUserPwd());
								params.put("hrpUnitId", LoginMessage.getUserUnitId());
								params.put("authDate", getDate());
								params.put("orgNo", LoginMessage.getOrgNo());
								
								params.put("context", "ygt");
								params.put("codeBlockName", "repair_deleteRepair");
								params.put("params", new JSONObject(params).toString());
								Netroid.addRequest(new JsonObjectPostRequest(NetWork.URI_CODE_BLOCK, params,
										new deleteResponseListener(position)));								
							}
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
			});
			// Opens the read-only detail screen without a request code, so returning from it never
			// triggers a reload.
			holder.llDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
			        intent.setClass(RepairApplyListActivity.this, RepairDetailActivity.class);
			        intent.putExtra("repairGuid", detail.getRepair_guid());
			        startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches one row's child views so getView does not search the layout again for a recycled
		 * row.
		 */
		class ViewHolder {
			private TextView tvId, tvState, tvCode, tvName, tvDept, tvBehave, tvTime,
					tvEmergency, tvEdit, tvEvaluate, tvDelete;
			private LinearLayout llEdit, llDetail;
		}
	}
	
	/**
	 * Handles the edit-data response by opening the add form that matches the application's type,
	 * filled with the server's data.
	 */
	private class editResponseListener extends BasicResponseListener<JSONObject> {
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
				Boolean is_success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (is_success) {
					JSONObject data = response.getJSONObject("data");
					// 1 opens the fixed-asset form, 2 the non-fixed-asset form and 3 the register
					// form; any other value opens nothing.
					int promptType = data.getInt("is_repairSelectDisabled");
					// The whole data object is passed as a JSON string under "content", with type
					// "edit" so the form fills itself instead of starting blank.
					if(promptType == 1){
						Intent intent = new Intent();
				        intent.setClass(RepairApplyListActivity.this, RepairApplyAddGdzcActivity.class);
				        intent.putExtra("type", "edit");
				        intent.putExtra("content", String.valueOf(data));
				        startActivityForResult(intent, 1);						
					}
					else if(promptType == 2){
						Intent intent = new Intent();
				        intent.setClass(RepairApplyListActivity.this, RepairApplyAddNonGdzcActivity.class);
				        intent.putExtra("type", "edit");
				        intent.putExtra("content", String.valueOf(data));
				        startActivityForResult(intent, 1);
					}
					else if(promptType == 3){
						// Started with request code 1, so saving in the register form can trigger
						// a reload on return.
						Intent intent = new Intent();
				        intent.setClass(RepairApplyListActivity.this, RepairApplyAddRegisterZcActivity.class);
				        intent.putExtra("type", "edit");
				        intent.putExtra("content", String.valueOf(data));
				        startActivityForResult(intent, 1);
					}
				} else {
					Toast.makeText(RepairApplyListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApplyListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Handles the delete response for one row, identified by the position captured when the delete
	 * was confirmed.
	 */
	private class deleteResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Index into applyList of the row to remove on success.
		 */
		private int mPosition;

		private deleteResponseListener(int mPosition) {
			this.mPosition = mPosition;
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
		public void onSuccess(JSONObject response) {
			try {
				Boolean is_success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (is_success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					
					if(flag){
						// Removes only that row locally instead of reloading, then redraws through
						// the adapter; a flag of false shows the server's message and keeps the
						// row.
						applyList.remove(mPosition);
						applyAdapter.notifyDataSetChanged();
						Toast.makeText(RepairApplyListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(RepairApplyListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RepairApplyListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Only a message is shown; the list stays as it is, so the row is still there after a
			// failed delete.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairApplyListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairApplyListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairApplyListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
