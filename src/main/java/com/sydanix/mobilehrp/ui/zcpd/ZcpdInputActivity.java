/*
 * Lets the user enter a surplus inventory record by hand and stores it as one row of the local
 * ZCPD_INFO table, marked as counted by manual entry. The department is picked from a popup list.
 * Clicking the department field clears tempDeptList, and a background thread refills it with each
 * department's count status. The main-thread handler then copies that into deptList, sorts it and
 * shows the popup, whose search box filters tempDeptList into deptList. A three-wheel dialog fills
 * the date field as year-month-day, and a valid commit sets result code 2 and finishes.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.ZcpdDeptAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ZcpdInputActivity extends BaseActivity {

	/**
	 * Read both at startup in init and by the showDept thread; each row must have dept_name and
	 * dept_id columns or getColumnIndexOrThrow throws.
	 */
	private String sql_search_dept = "select * from ZCPD_DEPTS"; // 搜索科室

	// 按钮
	private Button btn_zcpd_input_input;
	// 文本框
	private EditText et_zcpd_input_name, et_zcpd_input_size,
			et_zcpd_input_money, et_zcpd_input_dept, et_zcpd_input_time,
			et_zcpd_input_remark;
	// 文本内容
	private String name = "", size = "", money = "", pandman, remark, deptNow,
			storageNow, shiystate;
	/**
	 * deptId stays "" until a row in the popup is tapped; it is written to shiybm, while deptName
	 * taken from the text field goes to cunfdd.
	 */
	private String deptId = "", deptName = "";

	// 屏幕分辨率取宽高
	private DisplayMetrics dm;

	// 科室列表
	private PopupWindow myDept;
	/**
	 * Built over deptList itself, so every refresh replaces that list's contents in place and
	 * calls notifyDataSetChanged instead of assigning a new list.
	 */
	private ZcpdDeptAdapter zcpdDeptAdapter;
	private ArrayList<Map<String, String>> deptList;
	/**
	 * Kept apart from deptList so that clearing deptList to show a filtered subset never loses the
	 * full department set.
	 */
	private ArrayList<Map<String, String>> tempDeptList;

	// 时间选择
	private int year, month, day, maxDay;
	/**
	 * Index matches Calendar.MONTH, which counts from 0, so picker value 0 shows "01".
	 */
	private String[] years, months = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" }, days;
	private String time;
	/**
	 * Shared by the picker listeners, so a year change keeps the chosen month and a month change
	 * keeps the chosen year.
	 */
	private Calendar c;

	private int width, height; // 存储宽度和高度

	/**
	 * Set by the department field's click and cleared once the handler has shown the popup;
	 * showDept does nothing while it is false.
	 */
	private Boolean showingDept = false;
	private LoadingDialog loadingDialog;
	
	private SQLiteDatabase database;
	private DBHelper db;

	/**
	 * Comparator on the "name" key used for each sort of deptList, so rows keep the same order
	 * after loading and after filtering.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_input);

		setLeftTitle("手工录入盘盈单");

		// storageNow becomes dwbh of the inserted row and a filter in showDept; shiystate only
		// filters the status count there.
		storageNow = getIntent().getStringExtra("storageNow");
		deptNow = getIntent().getStringExtra("deptNow");
		shiystate = getIntent().getStringExtra("shiystate"); // 使用状态

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕分辨率宽度和高度

		// init has to run first: initDeptWindow copies from tempDeptList and uses the department
		// EditText that init looks up.
		init();
		initDeptWindow();
	}

	private void init() {
		db = new DBHelper(getApplicationContext());
		database = db.getWritableDatabase();

		loadingDialog = new LoadingDialog(this);

		btn_zcpd_input_input = (Button) findViewById(R.id.btn_zcpd_input_commit);

		et_zcpd_input_name = (EditText) findViewById(R.id.et_zcpd_input_name);
		et_zcpd_input_size = (EditText) findViewById(R.id.et_zcpd_input_size);
		et_zcpd_input_money = (EditText) findViewById(R.id.et_zcpd_input_money);
		et_zcpd_input_dept = (EditText) findViewById(R.id.et_zcpd_input_dept);
		et_zcpd_input_time = (EditText) findViewById(R.id.et_zcpd_input_time);
		et_zcpd_input_remark = (EditText) findViewById(R.id.et_zcpd_input_remark);

		btn_zcpd_input_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are read at click time, so edits made after a failed check are picked up
				// on the next tap.
				name = String.valueOf(et_zcpd_input_name.getText());
				size = String.valueOf(et_zcpd_input_size.getText());
				money = String.valueOf(et_zcpd_input_money.getText());
				deptName = String.valueOf(et_zcpd_input_dept.getText());
				time = String.valueOf(et_zcpd_input_time.getText());
				remark = String.valueOf(et_zcpd_input_remark.getText());

				// Only name, spec and department text are required; money, date and remark may be
				// empty strings. The insert pairs its 20 columns with the 20 values by position,
				// so a new column needs a value at the same place. pandstate is fixed to "已盘点",
				// pandway to "手工录入", shiystate to "0201", pandman to the logged-in user id, and
				// cunfdd_c and remark_c to "false".
				if (!name.equals("") && !size.equals("")
						&& !deptName.equals("")) {
					// 开始入库到本地数据库盘盈单表
					database.execSQL(
									"insert into ZCPD_INFO(shiystate_name,shebeibh,zicmc,card_guid,shiystate,"
											+ "zicjz,gouzdate,zicbh,dwbh,shiybm,zicgg,cunfdd,hbdwbh,pandstate,pandway,isunusual,pandman,remark,cunfdd_c,remark_c"
											+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
									new String[] {
											"在用",
											"",
											name,
											"",
											"0201",
											money,
											time,
											"",
											storageNow,
											deptId,
											size,
											deptName,
											"",
											"已盘点",
											"手工录入",
											"",
											LoginMessage.getUserId(),
											remark,
											"false",
											"false" });

					Toast.makeText(ZcpdInputActivity.this, "录入成功",
							Toast.LENGTH_SHORT).show();
					// Code 2 tells the calling screen a row was added; leaving by back sets no
					// result.
					setResult(2);
					finish();
				} else {
					Toast.makeText(ZcpdInputActivity.this, "名称、规格、科室为必填项",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		et_zcpd_input_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timeDialog(et_zcpd_input_time);
			}
		});

		et_zcpd_input_dept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared first because showDept appends to it; without this each opening would
				// add every department again.
				tempDeptList.clear();
				loadingDialog.show();
				showingDept = true;
				// The database reads run off the main thread; the loading dialog stays up until
				// the handler dismisses it.
				new Thread(showDept).start();
			}
		});

		deptList = new ArrayList<Map<String, String>>();
		tempDeptList = new ArrayList<Map<String, String>>();

		// This first load keeps only name and id, so rows have no count status until the field is
		// clicked and showDept reloads them.
		Cursor cursor = null;
		cursor = database.rawQuery(sql_search_dept, null);
		while (cursor.moveToNext()) {
			String db_res_dept_name = cursor.getString(cursor
					.getColumnIndexOrThrow("dept_name"));
			String db_res_dept_id = cursor.getString(cursor
					.getColumnIndexOrThrow("dept_id"));

			Map<String, String> map = new HashMap<String, String>();
			map.put("name", db_res_dept_name);
			map.put("id", db_res_dept_id);
			tempDeptList.add(map);
		}

		cursor.close();
	}

	/**
	 * Builds the popup once; later openings reuse it and only change deptList's contents.
	 */
	private void initDeptWindow() {
		deptList.clear();
		deptList.addAll(tempDeptList);
		Collections.sort(deptList, comp);

		View dept_view = this.getLayoutInflater().inflate(
				R.layout.zcpd_input_dept, null);

		final EditText et_zcpd_input_dept_search = (EditText) dept_view
				.findViewById(R.id.et_zcpd_input_dept_search);
		final ListView lv_zcpd_input_dept = (ListView) dept_view
				.findViewById(R.id.lv_zcpd_input_dept);

		zcpdDeptAdapter = new ZcpdDeptAdapter(this, deptList, true);
		lv_zcpd_input_dept.setAdapter(zcpdDeptAdapter);
		lv_zcpd_input_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes deptList, which holds whatever the search filter currently
				// shows, so it points at the visible row.
				deptId = String.valueOf(deptList.get(position).get("id"));
				deptName = String.valueOf(deptList.get(position).get("name"));
				et_zcpd_input_dept.setText(deptName);

				myDept.dismiss();
			}
		});

		et_zcpd_input_dept_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchDeptName = String
						.valueOf(et_zcpd_input_dept_search.getText());

				// An empty query restores the full, sorted list from tempDeptList.
				if (searchDeptName.equals("")) {
					deptList.clear();
					deptList.addAll(tempDeptList);
					Collections.sort(deptList, comp);
					zcpdDeptAdapter.notifyDataSetChanged();
				} else {
					// Each department whose name contains the query, ignoring case, is copied into
					// a fresh map holding only name and id, so filtered rows lose the state entry
					// set by showDept.
					ArrayList<Map<String, String>> tempDeptList_search = new ArrayList<Map<String, String>>();
					for (int i = 0; i < tempDeptList.size(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						String name = String.valueOf(tempDeptList.get(i).get(
								"name"));
						String id = String
								.valueOf(tempDeptList.get(i).get("id"));
						if (name.toLowerCase().contains(
								searchDeptName.toLowerCase()))

						{
							map.put("name", name);
							map.put("id", id);
							tempDeptList_search.add(map);
						}
					}

					deptList.clear();
					deptList.addAll(tempDeptList_search);
					Collections.sort(deptList, comp);
					zcpdDeptAdapter.notifyDataSetChanged();
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Integer arithmetic on the screen size: a 1080×1920 screen gives a 648×853 popup.
		width = dm.widthPixels * 3 / 5;
		height = dm.heightPixels * 4 / 9;

		// Focusable, the last argument, so the search EditText inside the popup can take keyboard
		// input.
		myDept = new PopupWindow(dept_view, width, height, true);
		myDept.setBackgroundDrawable(new BitmapDrawable());
		myDept.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.8 dimming the handler applies when it shows the popup.
				backgroundAlpha(1f);
			}
		});

	}

	private Runnable showDept = new Runnable() {
		@Override
		public void run() {
			if (showingDept) {
				Cursor cursor = null;
				cursor = database.rawQuery(sql_search_dept, null);
				while (cursor.moveToNext()) {
					String db_res_dept_name = cursor.getString(cursor
							.getColumnIndexOrThrow("dept_name"));
					String db_res_dept_id = cursor.getString(cursor
							.getColumnIndexOrThrow("dept_id"));

					// For each department, counts the ZCPD_INFO rows for that department, storage
					// location and use state whose pandstate is "已盘点".
					int done = 0;
					Cursor cursor_done = database
							.rawQuery(
									"select * from ZCPD_INFO where shiybm=? and dwbh=? and shiystate=?",
									new String[] { db_res_dept_id, storageNow,
											shiystate });
					while (cursor_done.moveToNext()) {
						String pandstate = cursor_done.getString(cursor_done
								.getColumnIndexOrThrow("pandstate"));

						if (pandstate.equals("已盘点")) {
							done++;
						}
					}

					Map<String, String> map = new HashMap<String, String>();
					map.put("name", db_res_dept_name);
					map.put("id", db_res_dept_id);
					// No matching rows also gives "未盘点" because done stays 0; with 5 rows of which
					// 3 are counted the state is "盘点中", and all 5 counted gives "已盘点".
					if (done == 0) {
						map.put("state", "未盘点");
					} else if (done > 0 && done < cursor_done.getCount()) {
						map.put("state", "盘点中");
					} else if (done == cursor_done.getCount()) {
						map.put("state", "已盘点");
					}
					cursor_done.close();
					tempDeptList.add(map);
				}

				cursor.close();

				Message msg = new Message();
				Bundle b = new Bundle(); // 存放数据
				b.putString("message", "成功");
				b.putString("result", "showDept");
				msg.setData(b);

				// The handler runs on the main thread after 200 ms, where the list and popup may
				// be touched.
				handler.sendMessageDelayed(msg, 200);
			}
		}
	};

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * building the activity, the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle b = msg.getData();
			String result = b.getString("result");
			String resultString = b.getString("message");

			// Dismissed whatever the result, so the loading dialog does not stay up.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (result.equals("showDept")) {
				if (resultString.equals("成功")) {
					ChineseCharComp comp = new ChineseCharComp("name");

					deptList.clear();
					deptList.addAll(tempDeptList);

					Collections.sort(deptList, comp);

					zcpdDeptAdapter.notifyDataSetChanged();

					// Dismissing first means a repeated opening re-shows the popup centred instead
					// of calling showAtLocation on a window already shown.
					if (myDept.isShowing()) {
						myDept.dismiss();
					}

					myDept.showAtLocation((View) findViewById(R.id.ll_zcpd_input),
							Gravity.CENTER, 0, 0);
					backgroundAlpha(0.8f);
					showingDept = false;
				}
			}
		}
	};

	// 对时间得操作
	public void timeDialog(final EditText et) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_zcpd_input_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(contentView);
		builder.setTitle("选择时间");

		// Each opening starts from today: year index 50 is the current year, the month index is
		// Calendar.MONTH and the day index is day minus 1.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		final NumberPicker np_zcpd_input_year = (NumberPicker) contentView
				.findViewById(R.id.np_zcpd_input_year);
		// 101 entries running from 50 years before to 50 years after the current year, so index 50
		// is this year.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		np_zcpd_input_year.setDisplayedValues(years);
		np_zcpd_input_year.setMinValue(0);
		np_zcpd_input_year.setMaxValue(years.length - 1);
		np_zcpd_input_year.setValue(50); // 默认，当前年
		np_zcpd_input_year
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_zcpd_input_mon = (NumberPicker) contentView
				.findViewById(R.id.np_zcpd_input_mon);
		np_zcpd_input_mon.setDisplayedValues(months);
		np_zcpd_input_mon.setMinValue(0);
		np_zcpd_input_mon.setMaxValue(months.length - 1);
		np_zcpd_input_mon.setValue(month); // 默认，当前月
		np_zcpd_input_mon
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_zcpd_input_day = (NumberPicker) contentView
				.findViewById(R.id.np_zcpd_input_day);
		days = new String[maxDay];
		// Index i shows day i+1 padded to two digits: index 0 gives "01", 8 gives "09", 9 gives
		// "10".
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		np_zcpd_input_day.setDisplayedValues(days);
		np_zcpd_input_day.setMinValue(0);
		np_zcpd_input_day.setMaxValue(days.length - 1);
		np_zcpd_input_day.setValue(day - 1); // 默认当前天
		np_zcpd_input_day
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		np_zcpd_input_year
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// c keeps the picked month, so maxDay is the length of that month in
						// the picked year.
						c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
						year = c.get(Calendar.YEAR);

						// The days array is rebuilt because the month length can change with the
						// year: February has 29 days in a leap year and 28 otherwise.
						maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
						days = new String[maxDay];
						for (int i = 0; i < maxDay; i++) {
							if (i < 9) {
								days[i] = "0" + (i + 1);
							} else {
								days[i] = String.valueOf(i + 1);
							}
						}
						/****************** 特别说明：需要考虑当前滚动窗口的最大日期和新最大日期的关系 *******************/
						if (days.length - 1 > np_zcpd_input_day.getMaxValue()) {
							// NumberPicker rejects a displayed-values array shorter than its
							// current range. A growing range therefore sets the longer array
							// before raising the max, and a shrinking one lowers the max before
							// setting the shorter array.
							np_zcpd_input_day.setDisplayedValues(days);
							np_zcpd_input_day.setMaxValue(days.length - 1);
						} else {
							np_zcpd_input_day.setMaxValue(days.length - 1);
							np_zcpd_input_day.setDisplayedValues(days);
						}
						/****************** 特别说明 结束 *******************/
						np_zcpd_input_day.setMinValue(0);

						// Keeps the chosen day if the new month has it, else clamps: day 31 with
						// April picked sets index 29 and day 30.
						if (day > maxDay) {
							np_zcpd_input_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_zcpd_input_day.setValue(day - 1); // 默认当前天
						}
					}
				});

		np_zcpd_input_mon
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Setting day 1 before the month stops the lenient Calendar rolling over:
						// from January 31, setting February alone would land in early March and
						// give maxDay 31.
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
						/****************** 特别说明：需要考虑当前滚动窗口的最大日期和新最大日期的关系 *******************/
						if (days.length - 1 > np_zcpd_input_day.getMaxValue()) {
							// Same ordering rule as in the year listener, so the day picker never
							// holds fewer labels than its range.
							np_zcpd_input_day.setDisplayedValues(days);
							np_zcpd_input_day.setMaxValue(days.length - 1);
						} else {
							np_zcpd_input_day.setMaxValue(days.length - 1);
							np_zcpd_input_day.setDisplayedValues(days);
						}
						/****************** 特别说明 结束 *******************/
						np_zcpd_input_day.setMinValue(0);

						if (day > maxDay) {
							np_zcpd_input_day.setValue(maxDay - 1);
							day = maxDay;
						} else {
							np_zcpd_input_day.setValue(day - 1); // 默认当前天
						}
					}
				});

		np_zcpd_input_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// day is 1-based while picker values are 0-based.
				day = newVal + 1;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the arrays at the pickers' indexes, so year index 50, month index 1 and
				// day index 4 give the current year followed by "-02-05".
				et.setText(years[np_zcpd_input_year.getValue()] + "-"
						+ months[np_zcpd_input_mon.getValue()] + "-"
						+ days[np_zcpd_input_day.getValue()]);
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

	@Override
	protected void onDestroy() {
		// Closes the handle opened in init, which the showDept thread also uses.
		if (database != null) {
			database.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * 设置窗口背景透明度
	 * 
	 * @param bgAlpha
	 *            窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the alpha of the whole activity window: 0.8 dims the form behind the popup and 1
		// restores it.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * An activity's onTouchEvent only receives touches no child view handled, so tapping an empty
	 * area hides the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果不是点击的编辑框，则隐藏键盘
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 skips auto-repeat events from a held key. Finishing here sets no result,
		// so the caller gets the default cancelled result.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
