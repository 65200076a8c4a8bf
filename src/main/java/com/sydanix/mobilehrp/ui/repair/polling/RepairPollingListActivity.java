/*
 * Shows a paged, filterable list of maintenance records fetched from a server, and lets the user
 * open a record or pick a department. onRefresh and onLoadMore build the same POST parameters from
 * the filter fields and hand the reply to getListResponseListener, which fills pollingList and
 * PollingAdapter. The first successful list load chains a plan request and then a type request,
 * which fill the two filter spinners; isFirst and the shared loadingDialog keep one loading dialog
 * up across that whole chain. A single reusable date dialog writes into either date field, chosen
 * by timeType, and resetTime moves its pickers to a field's current date.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener makes a pull-down on the list call onRefresh and a pull-up call
 * onLoadMore.
 */
public class RepairPollingListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mLv; // 巡检列表
	private ArrayList<Map<String, String>> pollingList; // 巡检信息列表
	private ArrayList<Map<String, String>> planList; // 保养计划列表
	private ArrayList<Map<String, String>> typeList; // 保养类型列表
	private PollingAdapter pollingAdapter;

	/**
	 * These filter strings start empty and are sent with every list request; the text ones change
	 * only when the search bar is pressed while the conditions panel is open.
	 */
	private String startCode = ""; // 开始资产编号
	private String endCode = ""; // 结束资产编号
	private String zicmc = ""; // 资产名称
	/**
	 * dept holds the picked department as id and name joined by a space, while etDept shows only
	 * the name.
	 */
	private String dept = ""; // 部门
	private String startTime = ""; // 开始时间
	private String endTime = ""; // 结束时间
	/**
	 * plan holds the chosen plan name and type holds the chosen type code; both are "" while a
	 * spinner's placeholder row 0 is selected.
	 */
	private String plan = ""; // 保养计划
	private String type = ""; // 保养类型
	/**
	 * page is 1-based and the request offset is (page - 1) * size, so page 1 starts at 0 and page
	 * 3 at 40.
	 */
	private int page; // 当前页数
	private int size = 20; // 页中的数据数目
	/**
	 * The list response reads mode to decide whether to build a new adapter ("refresh") or append
	 * to the current one ("loadmore").
	 */
	private String mode; // 页数增加模式[refresh,loadmore]

	private LoadingDialog loadingDialog;
	private LoadingView mLoadingView;

	private EditText etStartCode;
	private EditText etEndCode;
	private EditText etName;
	private EditText etDept;
	private EditText etStarttime;
	private EditText etEndtime;
	private Spinner spPlan;
	private Spinner spType;
	private ImageView imgvArrow;
	private LinearLayout llContent;
	private DisplayMetrics dm;
	/**
	 * Set by the date field's click listener just before the dialog opens, so the dialog's buttons
	 * know which field to write.
	 */
	private int timeType; // 日历类型[0:开始时间；1：结束时间]

	private AlertDialog timeDialog;

	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	/**
	 * One Calendar shared by resetTime and the year and month listeners; it is only used to work
	 * out how many days the shown month has.
	 */
	private Calendar c;
	/**
	 * Filled in initTimeDialog with 101 years, from the current year minus 50 to plus 50, so
	 * picker index 50 is the current year.
	 */
	private String[] years;
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };
	/**
	 * Rebuilt whenever the month length changes; picker index i shows days[i], which is day i + 1.
	 */
	private String[] days;
	private int year;
	private int month;
	/**
	 * day is 1-based while npDay's value is 0-based, so day 15 sits at index 14; the listeners use
	 * day to clamp when a shorter month is chosen.
	 */
	private int day;
	/**
	 * Length of the month the pickers show, 28 to 31.
	 */
	private int maxDay;

	/**
	 * Stays true until the type request finishes; while true, onRefresh shows the loading dialog
	 * and a successful list load starts the plan and type requests.
	 */
	private Boolean isFirst = true; // 判断是否为首次显示页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_polling_list);
		setLeftTitle(R.string.title_activity_repair_polling);

		// Order matters: init binds the date fields that initDate writes, initTimeDialog creates
		// the timeDialog the date fields open, and onRefresh then loads page 1 with the default
		// date range.
		init();
		initDate();
		initTimeDialog();
		onRefresh();
	}

	/**
	 * Binds every view and click listener; it must run before initDate and initTimeDialog, which
	 * use the fields bound here.
	 */
	private void init() {
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		loadingDialog = new LoadingDialog(this);
		planList = new ArrayList<Map<String, String>>();
		typeList = new ArrayList<Map<String, String>>();

		// The LoadingView doubles as the list's empty view; its fail and empty states both retry
		// through onRefresh, which starts again at page 1.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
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
		mLv = (XListView) findViewById(R.id.lv_repair_polling);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(RepairPollingListActivity.this,
						RepairPollingDetailActivity.class);
				// Positions count the list's header row, so position 1 is adapter item 0; the
				// detail opens with request code 1 so onActivityResult can reload the list on
				// return.
				intent.putExtra("cardGuid", String
						.valueOf(pollingAdapter.getItem(arg2 - 1).get("cardGuid")));
				intent.putExtra("type", String.valueOf(pollingAdapter
						.getItem(arg2 - 1).get("type")));
				startActivityForResult(intent, 1);
			}
		});

		LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_repair_polling_search);
		final LinearLayout llCondition = (LinearLayout) findViewById(R.id.ll_repair_polling_condition);
		LinearLayout llHeader = (LinearLayout) findViewById(R.id.ll_repair_polling_header);
		llContent = (LinearLayout) findViewById(R.id.ll_repair_polling_content);
		imgvArrow = (ImageView) findViewById(R.id.imgv_repair_polling_arrow);
		etStartCode = (EditText) findViewById(R.id.et_repair_polling_startcode);
		etEndCode = (EditText) findViewById(R.id.et_repair_polling_endcode);
		etName = (EditText) findViewById(R.id.et_repair_polling_name);
		etDept = (EditText) findViewById(R.id.et_repair_polling_dept);
		etStarttime = (EditText) findViewById(R.id.et_repair_polling_starttime);
		etEndtime = (EditText) findViewById(R.id.et_repair_polling_endtime);
		spPlan = (Spinner) findViewById(R.id.sp_repair_polling_plan);
		spType = (Spinner) findViewById(R.id.sp_repair_polling_type);

		// The first tap only expands the conditions panel; a tap while it is open applies the
		// filters and reloads.
		llSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (llCondition.getVisibility() == View.GONE) {
					llCondition.setVisibility(View.VISIBLE);
					imgvArrow.setVisibility(View.VISIBLE);
				} else {
					// Only the text filters are read here; dept is set from the department
					// picker's result and plan and type by the spinners as soon as a row is
					// chosen.
					startCode = String.valueOf(etStartCode.getText());
					endCode = String.valueOf(etEndCode.getText());
					zicmc = String.valueOf(etName.getText());
					startTime = String.valueOf(etStarttime.getText());
					endTime = String.valueOf(etEndtime.getText());

					// The list is hidden and the loading state shown first so old rows are not
					// visible while the filtered request is pending.
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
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

		// Touching the content area hides the soft keyboard; returning false lets the touch carry
		// on to scrolling and child views.
		llContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getApplicationWindowToken(), 0);
				}
				return false;
			}
		});

		etStarttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String time = String.valueOf(etStarttime.getText());
				// With a date already in the field the pickers jump to it; with an empty field
				// they keep whatever they last showed.
				if (!"".equals(time)) {
					resetTime(time);
				}
				timeType = 0;
				// The same dialog serves both date fields, so it is closed first if it is still
				// open before being shown for this field.
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});

		etEndtime.setOnClickListener(new View.OnClickListener() {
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
				intent.setClass(RepairPollingListActivity.this,
						RepairPollingDeptActivity.class);
				// Request code 0 marks the department picker; its id and name come back through
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Parses a date string through DateUtil and moves all three pickers to it, rebuilding the day
	 * labels for that month; it needs initTimeDialog to have created c and the pickers first.
	 */
	private void resetTime(String dateTime) {
		year = DateUtil.getYearByTime(dateTime);
		month = DateUtil.getMonthByTime(dateTime);
		day = DateUtil.getDayByTime(dateTime);

		// The day is set to 1 before the year and month so the lenient Calendar cannot roll over:
		// with c on the 31st, choosing a 30-day month would land in the following month and
		// getActualMaximum would measure the wrong one.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Labels are zero-padded to two digits: i = 0 gives "01", i = 8 gives "09", i = 9 gives
		// "10"; a 30-day month yields "01" to "30".
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}

		// Maps a year to its index in years, where index 50 is the current year, so a year two
		// below the current one lands on 48; only years within 50 of the current year have an
		// index.
		npYear.setValue(year
				- Integer.valueOf(DateUtil.getCurrYear()).intValue() + 50);
		npMonth.setValue(month - 1);

		// When the month grows the longer labels are set before raising the maximum, and when it
		// shrinks the maximum is lowered first, so the label array is never shorter than the
		// picker's range, which NumberPicker does not accept.
		if (days.length - 1 > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);

		// Clamps the chosen day to the new month: day 31 in a 30-day month puts the picker on
		// index 29 and day becomes 30.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Sets the default range to the whole current month, first day to last, writing it both to the
	 * fields and to startTime and endTime so the first onRefresh already filters by it without a
	 * search press.
	 */
	private void initDate() {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.MONTH, 0);
		ca.set(Calendar.DAY_OF_MONTH, 1);
		startTime = DateUtil.getDateStr(ca.getTime(), "yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// getActualMaximum gives the current month's length, so a 30-day month ends on day 30.
		c.set(Calendar.DAY_OF_MONTH,
				c.getActualMaximum(Calendar.DAY_OF_MONTH));
		endTime = DateUtil.getDateStr(c.getTime(), "yyyy-MM-dd");
		etStarttime.setText(startTime);
		etEndtime.setText(endTime);
	}

	/**
	 * Builds the one date dialog reused by both date fields; its pickers start on today's date.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_repair_polling_time, null);
		AlertDialog.Builder timeBuilder = new AlertDialog.Builder(this);
		timeBuilder.setCancelable(true);
		timeBuilder.setView(view);

		// c is created here; resetTime and the picker listeners all depend on it existing.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 选择年
		npYear = (NumberPicker) view.findViewById(R.id.np_repair_polling_year);
		// Entry i is the current year - 50 + i, giving 101 entries with the current year at index
		// 50.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50); // 设置当前值为当前年
		// FOCUS_BLOCK_DESCENDANTS keeps the pickers' inner text boxes from taking focus, so values
		// change only by scrolling and no keyboard appears.
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 选择月
		npMonth = (NumberPicker) view.findViewById(R.id.np_repair_polling_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// Calendar.MONTH is 0-based, so it can be used directly as the month picker's index, where
		// index 0 shows "01".
		npMonth.setValue(month); // 设置当前值为当前月
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 选择日
		npDay = (NumberPicker) view.findViewById(R.id.np_repair_polling_day);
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
		// Today's day of month, 1-based, becomes the 0-based index: the 15th is index 14.
		npDay.setValue(day - 1); // 设置当前值为当前日
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A new year can change February's length from 28 to 29 days or back, so the day
				// labels are rebuilt and the day re-clamped after every year change.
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
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// As in resetTime, the day goes to 1 before the month is set so a long current day
				// cannot push c into the next month.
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
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Records the chosen day 1-based so later year or month changes can clamp it.
				day = newVal + 1;
			}
		});
		timeBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Joins the labels at each picker's index into yyyy-MM-dd: indices 50, 1
						// and 4 give the current year, "02" and "05"; only the field text changes,
						// and startTime or endTime pick it up at the next search press.
						String time = years[npYear.getValue()] + "-"
								+ months[npMonth.getValue()] + "-"
								+ days[npDay.getValue()];
						if (timeType == 0) {
							etStarttime.setText(time);
						} else {
							etEndtime.setText(time);
						}
						timeDialog.dismiss();
					}
				});
		// Clears the chosen field, so that date filter is sent empty after the next search press.
		timeBuilder.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (timeType == 0) {
							etStarttime.setText("");
						} else {
							etEndtime.setText("");
						}
						timeDialog.dismiss();
					}
				});

		// Built once here and reused; the date fields' click listeners only show and dismiss it.
		timeDialog = timeBuilder.create();
	}

	private void timeDialog(final String type) {

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(
				R.layout.dialog_repair_polling_time, null);

		final AlertDialog.Builder timeBuilder = new AlertDialog.Builder(this);
		timeBuilder.setCancelable(true);
		timeBuilder.setView(view);
		if (type.equals("start")) {
			timeBuilder.setTitle("选择开始时间");
		} else {
			timeBuilder.setTitle("选择结束时间");
		}

		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 选择年
		final NumberPicker np_repair_polling_year = (NumberPicker) view
				.findViewById(R.id.np_repair_polling_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_repair_polling_year.setDisplayedValues(years);
		np_repair_polling_year.setMinValue(0);
		np_repair_polling_year.setMaxValue(years.length - 1);
		np_repair_polling_year.setValue(50); // 设置当前值为当前年
		np_repair_polling_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 选择月
		final NumberPicker np_repair_polling_mon = (NumberPicker) view
				.findViewById(R.id.np_repair_polling_mon);
		np_repair_polling_mon.setDisplayedValues(months);
		np_repair_polling_mon.setMinValue(0);
		np_repair_polling_mon.setMaxValue(months.length - 1);
		np_repair_polling_mon.setValue(month); // 设置当前值为当前月
		np_repair_polling_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// 选择日
		final NumberPicker np_repair_polling_day = (NumberPicker) view
				.findViewById(R.id.np_repair_polling_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_repair_polling_day.setDisplayedValues(days);
		np_repair_polling_day.setMinValue(0);
		np_repair_polling_day.setMaxValue(days.length - 1);
		np_repair_polling_day.setValue(day - 1); // 设置当前值为当前日
		np_repair_polling_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_repair_polling_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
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

						if (days.length - 1 > np_repair_polling_day
								.getMaxValue()) {
							np_repair_polling_day.setDisplayedValues(days);
							np_repair_polling_day.setMaxValue(days.length - 1);
						} else {
							np_repair_polling_day.setMaxValue(days.length - 1);
							np_repair_polling_day.setDisplayedValues(days);
						}
						np_repair_polling_day.setMinValue(0);

						if (day > maxDay) {
							np_repair_polling_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_repair_polling_day.setValue(day - 1);
						}
					}
				});

		np_repair_polling_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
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

						if (days.length - 1 > np_repair_polling_day
								.getMaxValue()) {
							np_repair_polling_day.setDisplayedValues(days);
							np_repair_polling_day.setMaxValue(days.length - 1);
						} else {
							np_repair_polling_day.setMaxValue(days.length - 1);
							np_repair_polling_day.setDisplayedValues(days);
						}
						np_repair_polling_day.setMinValue(0);

						if (day > maxDay) {
							np_repair_polling_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_repair_polling_day.setValue(day - 1);
						}
					}
				});

		np_repair_polling_day
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						day = newVal + 1;
					}
				});
		timeBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String time = years[np_repair_polling_year.getValue()]
								+ "-"
								+ months[np_repair_polling_mon.getValue()]
								+ "-"
								+ days[np_repair_polling_day.getValue()];
						if (type.equals("start")) {
							etStarttime.setText(time);
						} else {
							etEndtime.setText(time);
						}
						dialog.dismiss();
					}
				});
		timeBuilder.setNegativeButton("清空",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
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

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, offset (1 - 1) * 20 = 0.
		page = 1;
		mode = "refresh";

		// The blocking dialog appears only while isFirst; later refreshes rely on the list's pull
		// header or the LoadingView for feedback.
		if (isFirst) {
			loadingDialog.show();
		}
		// A fresh list replaces the old one here; load-more pages are appended to this same list,
		// which the new adapter will hold.
		pollingList = new ArrayList<Map<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("beginCode", startCode);
		map.put("endCode", endCode);
		map.put("zicmc", zicmc);
		map.put("dept", dept);
		map.put("beginTime", startTime);
		map.put("endTime", endTime);
		map.put("plan", plan);
		map.put("type", type);
		map.put("state", "0");
		// Each request also carries the login fields from LoginMessage and getDate() as authDate.
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		// The reply goes to getListResponseListener, which reads mode to choose between a new
		// adapter and appending.
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_REPAIR_POLLING_LIST, map,
				new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request, so the second page asks for offset (2 - 1) * 20 =
		// 20; a success=false reply rolls it back.
		page++;
		mode = "loadmore";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageStart", (page - 1) * size);
		map.put("pageLimit", size);
		map.put("beginCode", startCode);
		map.put("endCode", endCode);
		map.put("zicmc", zicmc);
		map.put("dept", dept);
		map.put("beginTime", startTime);
		map.put("endTime", endTime);
		map.put("plan", plan);
		map.put("type", type);
		map.put("state", "0");
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_REPAIR_POLLING_LIST, map,
				new getListResponseListener()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returning result 1 reloads the list with the loading state shown.
		if (requestCode == 1 && resultCode == 1) {
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			onRefresh();
		} else if (requestCode == 0 && resultCode == 1) {
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");
			// Stored as id and name joined by a space, so id "12" and name "Ward" give "12 Ward",
			// while the field shows only "Ward".
			dept = id + " " + name;
			etDept.setText(name);
		}
	}

	// 获取保养计划
	private class getPlanResponseListener extends
			BasicResponseListener<JSONObject> {
		/**
		 * The type request is sent from onFinish rather than onSuccess, so it follows the plan
		 * request even when that request fails; the type listener's onFinish then closes the
		 * loading dialog.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			// 加载保养类型
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isPhone", "1");
			map.put("hrpId", LoginMessage.getUserId());
			map.put("hrpPwd", LoginMessage.getUserPwd());
			map.put("hrpUnitId", LoginMessage.getUserUnitId());
			map.put("authDate", getDate());
			map.put("orgNo", LoginMessage.getOrgNo());
			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_GET_REPAIR_POLLING_TYPE, map,
					new getTypeResponseListener()));
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONArray root = response.getJSONObject("data")
							.getJSONArray("root");
					// The array is one longer than the reply: index 0 is the placeholder and every
					// plan shifts down one, so spinner position 3 holds root item 2, which is
					// planList entry 2.
					String[] plans = new String[root.length() + 1];
					plans[0] = "保养计划";

					for (int i = 0; i < root.length(); i++) {
						JSONObject object = root.getJSONObject(i);
						String name = object.getString("plan_name");
						plans[i + 1] = name;
						Map<String, String> item = new HashMap<String, String>();
						item.put("name", name);

						planList.add(item);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RepairPollingListActivity.this,
							R.layout.sp_repair_polling_plan, plans);
					adapter.setDropDownViewResource(R.layout.sp_repair_polling_plan);
					spPlan.setAdapter(adapter);
					spPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0, the placeholder, clears the plan filter; any other
							// position selects that plan's name.
							if (arg2 == 0) {
								plan = "";
							} else {
								plan = String.valueOf(planList.get(arg2 - 1)
										.get("name"));
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				} else {
					Toast.makeText(RepairPollingListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A malformed reply is only printed; the spinner keeps whatever adapter it had.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Errors only raise a toast here; the type request still follows from onFinish.
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取巡检列表
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			// Both pull indicators are stopped whichever mode ran, since only one request is
			// outstanding at a time from the list.
			mLv.stopRefresh();
			mLv.stopLoadMore();
			// During the first load the dialog is left open here so it stays up through the plan
			// and type requests; afterwards each list reply closes it.
			if (loadingDialog != null && !isFirst) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					JSONArray root = data.getJSONArray("root");
					int length = root.length();
					// 数据为空
					if (length <= 0 && pollingList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A full page keeps load-more on and a short one turns it off: 20 rows
						// with size 20 keeps it, 7 rows ends paging.
						if (length < size) { // 不够一页，不显示加载更多
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}

						JSONArray data2 = data.getJSONArray("root");
						for (int i = 0; i < data2.length(); i++) {
							JSONObject object = data2.getJSONObject(i);

							String cardGuid = object.getString("card_guid");
							String zicbh = object.getString("zicbh");
							String zicmc = object.getString("zicmc");
							// Keeps the text after the first space, so "12 Ward" becomes "Ward";
							// with no space indexOf gives -1, the start is 0 and the whole string
							// is kept.
							String deptGet = object.getString("dept_id_name")
									.substring(
											object.getString("dept_id_name")
													.indexOf(" ") + 1,
											object.getString("dept_id_name")
													.length());
							String type = object.getString("baoyang_type");
							String lastTime = object.getString("prev_time");
							String nextTime = object.getString("next_time");

							Map<String, String> item = new HashMap<String, String>();
							item.put("cardGuid", cardGuid);
							item.put("zicbh", zicbh);
							item.put("zicmc", zicmc);
							item.put("dept", deptGet);
							item.put("type", type);
							item.put("lastTime", lastTime);
							item.put("nextTime", nextTime);
							pollingList.add(item);
						}
						// A refresh hands the fresh list to a new adapter; a load-more only
						// notifies, since the rows were appended to the list the adapter already
						// holds.
						if (mode.equals("refresh")) {
							pollingAdapter = new PollingAdapter(pollingList);
							mLv.setAdapter(pollingAdapter);
						} else {
							pollingAdapter.notifyDataSetChanged();
						}
					}
					// The first successful list load starts the plan request, whose listener then
					// starts the type request, filling both spinners once.
					if (isFirst) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("pageStart", "0");
						map.put("pageLimit", "10000");
						map.put("type", "dept");
						map.put("keyWord", "");
						map.put("hrpId", LoginMessage.getUserId());
						map.put("hrpPwd", LoginMessage.getUserPwd());
						map.put("hrpUnitId", LoginMessage.getUserUnitId());
						map.put("authDate", getDate());
						map.put("orgNo", LoginMessage.getOrgNo());
						Netroid.addRequest(new JsonObjectPostRequest(
								AppConfig.NetWork.URI_GET_REPAIR_POLLING_PLAN, map,
								new getPlanResponseListener()));
					}
				} else {
					Toast.makeText(RepairPollingListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// A rejected load-more page rolls page back so the next pull-up asks for the
					// same offset again.
					if (mode.equals("loadmore")) {
						page = page - 1;
					}
				}
			} catch (Exception e) {
				// Any missing key or wrong type in the reply switches to the fail state, whose
				// retry calls onRefresh.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			// Every network error hides the list and shows the fail state; tapping it retries
			// through onRefresh.
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	// 获取保养类型
	private class getTypeResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onFinish() {
			super.onFinish();
			// Closing the dialog here ends the first-load chain, and clearing isFirst stops later
			// refreshes from showing the dialog or reloading the spinners.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				isFirst = false;
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONArray root = response.getJSONObject("data")
							.getJSONArray("baoyang_leixingList");
					// Index 0 is the placeholder and types shift down one, as with the plan
					// spinner.
					String[] types = new String[root.length() + 1];
					types[0] = "保养类型";

					for (int i = 0; i < root.length(); i++) {
						JSONObject object = root.getJSONObject(i);
						String code = object.getString("setting_code");
						String value = object.getString("setting_value");
						types[i + 1] = value;
						Map<String, String> item = new HashMap<String, String>();
						item.put("code", code);
						item.put("value", value);

						typeList.add(item);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							RepairPollingListActivity.this,
							R.layout.sp_repair_polling_plan, types);
					adapter.setDropDownViewResource(R.layout.sp_repair_polling_plan);
					spType.setAdapter(adapter);
					spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// The type filter sends the setting code, not the displayed value:
							// position k maps to typeList entry k - 1's code.
							if (arg2 == 0) {
								type = "";
							} else {
								type = String.valueOf(typeList.get(arg2 - 1)
										.get("code"));
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				} else {
					Toast.makeText(RepairPollingListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(RepairPollingListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(RepairPollingListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RepairPollingListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Renders rows from the list it is given and keeps that reference, so rows appended to the
	 * list appear after notifyDataSetChanged.
	 */
	private class PollingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;

		/**
		 * One holder field is reassigned on every getView call and only used within that call.
		 */
		private ViewHolder holder = null;

		class ViewHolder {
			public TextView tvName;
			public TextView tvDept;
			public TextView tvLastTime;
			public TextView tvNextTime;
		}

		public PollingAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(RepairPollingListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as its ID.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A row is inflated only when there is no recycled view; its TextViews are cached in
			// the tag so recycled rows skip the lookups.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.listitem_repair_polling,
						null);
				holder.tvName = (TextView) arg1
						.findViewById(R.id.tv_item_repair_polling_name);
				holder.tvDept = (TextView) arg1
						.findViewById(R.id.tv_item_repair_polling_dept);
				holder.tvLastTime = (TextView) arg1
						.findViewById(R.id.tv_item_repair_polling_last_time);
				holder.tvNextTime = (TextView) arg1
						.findViewById(R.id.tv_item_repair_polling_next_time);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// String.valueOf turns a missing key into the text "null" rather than throwing.
			holder.tvName.setText(String.valueOf(list.get(arg0).get("zicmc")));
			holder.tvDept.setText(String.valueOf(list.get(arg0).get("dept")));
			holder.tvLastTime.setText(String.valueOf(list.get(arg0).get(
					"lastTime")));
			holder.tvNextTime.setText(String.valueOf(list.get(arg0).get(
					"nextTime")));

			return arg1;
		}
	}
}
