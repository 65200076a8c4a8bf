/*
 * Lets the user edit search criteria and returns them to the caller: a start time, an end time, a
 * document number, a creator and a task name. The fields are prefilled from the launching Intent's
 * extras and sent back as RESULT_OK extras under the same keys. Each time field opens a dialog
 * with year, month and day NumberPickers. Their listeners share the calendar, year, month, day,
 * maxDay and days fields, so the day list is rebuilt whenever the year or month changes. The end
 * time can only be picked once a start time is set.
 */
package com.sydanix.mobilehrp.ui.approve;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.ApproveTypeInfo;

import java.util.Calendar;

public class DocumentsSearchActivity extends BaseActivity {

	private EditText etStarttime, etEndtime, etId, etPerson, etTask;
	private Button btnSearch;
	/**
	 * The first five are filled from the Intent extras and are null when an extra is absent.
	 */
	private String starttime, endtime, danjuNum, taskName, creator, document;
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private int maxDay;
	private int hour;
	private int min;
	private int second;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so picker index 0 shows "01".
	 */
	private String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Holds the labels "01" up to maxDay; index i shows day i+1, and the array is rebuilt whenever
	 * the year or month changes.
	 */
	private String[] days;
	/**
	 * Holds 101 labels: index i shows year-50+i, so index 50 is the current year.
	 */
	private String[] years;
	private ApproveTypeInfo approveTypeInfo = new ApproveTypeInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents_search);
		setLeftTitle("条件查询");
		document = approveTypeInfo.getDocument();
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		danjuNum = getIntent().getStringExtra("danjuNum");
		taskName = getIntent().getStringExtra("taskName");
		creator = getIntent().getStringExtra("creator");
		
		init();
	}

	private void init() {
		etStarttime = (EditText) findViewById(R.id.et_documents_search_starttime);
		etStarttime.setText(starttime);
		etEndtime = (EditText) findViewById(R.id.et_documents_search_endtime);
		etEndtime.setText(endtime);
		etId = (EditText) findViewById(R.id.et_documents_search_id);
		etId.setText(danjuNum);
		etPerson = (EditText) findViewById(R.id.et_documents_search_person);
		etPerson.setText(creator);
		etTask = (EditText) findViewById(R.id.et_documents_search_task);
		etTask.setText(taskName);
		btnSearch = (Button) findViewById(R.id.btn_documents_search_search);
		etStarttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timeDialog(etStarttime, "start");
			}
		});
		etEndtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The end-time dialog is refused while the start field is empty.
				if (String.valueOf(etStarttime.getText()).equals("")) {
					Toast.makeText(DocumentsSearchActivity.this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
				} else {
					timeDialog(etEndtime, "end");
				}
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These locals shadow the fields, so the returned extras hold what is on screen
				// now, not what was passed in.
				String starttime = String.valueOf(etStarttime.getText());
				String endtime = String.valueOf(etEndtime.getText());
				String danjuNum = String.valueOf(etId.getText());
				String taskName = String.valueOf(etTask.getText());
				String creator = String.valueOf(etPerson.getText());
				Intent intent = new Intent();
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("danjuNum", danjuNum);
				intent.putExtra("taskName", taskName);
				intent.putExtra("creator", creator);
				// Editable text is never null here, so empty fields come back as empty strings.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Shows the date dialog for editText. Mode "start" appends 00:00:00 and any other mode appends
	 * 23:59:59, so a range covers whole days. The pickers always open on today's date, not on the
	 * date already in the field.
	 */
	private void timeDialog(final EditText editText, final String mode) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_documents_search_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("选择时间");

		calendar = Calendar.getInstance();
		year = calendar.get(calendar.YEAR);
		month = calendar.get(calendar.MONTH);
		day = calendar.get(calendar.DAY_OF_MONTH);
		maxDay = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);

		final NumberPicker np_documents_search_year = (NumberPicker) view.findViewById(R.id.np_documents_search_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year-50+i);
		}
		np_documents_search_year.setDisplayedValues(years);// 设置值
		np_documents_search_year.setMinValue(0);
		np_documents_search_year.setMaxValue(years.length - 1);
		np_documents_search_year.setValue(50);
		np_documents_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_documents_search_mon = (NumberPicker) view.findViewById(R.id.np_documents_search_mon);
		np_documents_search_mon.setDisplayedValues(months);
		np_documents_search_mon.setMinValue(0);
		np_documents_search_mon.setMaxValue(months.length - 1);
		np_documents_search_mon.setValue(month);
		np_documents_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker np_documents_search_day = (NumberPicker) view.findViewById(R.id.np_documents_search_day);
		// A 30-day month gives the labels "01".."30" at indices 0..29, and day-1 selects today.
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf((i + 1));
			}
		}
		np_documents_search_day.setDisplayedValues(days);
		np_documents_search_day.setMinValue(0);
		np_documents_search_day.setMaxValue(days.length - 1);
		np_documents_search_day.setValue(day - 1);
		np_documents_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		np_documents_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				//如果改变年，则天数可能变化
				// 先置为1号，避免日期溢出到下个月
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
				year = calendar.get(Calendar.YEAR);
				
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf((i + 1));
					}
				}
				//判断对days的赋值是越来越少还是越来越多
				if((days.length-1)>np_documents_search_day.getMaxValue()){
					np_documents_search_day.setDisplayedValues(days);
					np_documents_search_day.setMaxValue(days.length - 1);
				}else{
					np_documents_search_day.setMaxValue(days.length - 1);
					np_documents_search_day.setDisplayedValues(days);
				}
				np_documents_search_day.setMinValue(0);
				//如果原来选择的day大于点击改变年时对应的maxday，则day值变为maxday
				if(day>maxDay){
					np_documents_search_day.setValue(maxDay-1);
					day=maxDay;
				}else{
					np_documents_search_day.setValue(day-1);
				}
				
			}
		});
		np_documents_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				//如果改变月，则天数可能变化
				// 先置为1号，避免日期溢出到下个月
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// newVal uses the same zero-based numbering as Calendar.MONTH. The year listener
				// writes into this same calendar, so maxDay reflects both the selected year and
				// the selected month.
				calendar.set(Calendar.MONTH, newVal);
				month = calendar.get(Calendar.MONTH);
				
				maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf((i + 1));
					}
				}
				//判断对days的赋值是越来越少还是越来越多
				if((days.length-1)>np_documents_search_day.getMaxValue()){
					np_documents_search_day.setDisplayedValues(days);
					np_documents_search_day.setMaxValue(days.length - 1);
				}else{
					np_documents_search_day.setMaxValue(days.length - 1);
					np_documents_search_day.setDisplayedValues(days);
				}
				np_documents_search_day.setMinValue(0);
				//如果原来选择的day大于点击改变月时对应的maxday，则day值变为maxday
				if(day>maxDay){
					np_documents_search_day.setValue(maxDay-1);
					day=maxDay;
				}else{
					np_documents_search_day.setValue(day-1);
				}
			}
		});
		np_documents_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps the 1-based selection, so the year and month listeners can restore or
				// clamp it.
				day = newVal+1;
			}
		});	
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String time ="";
				if(mode.equals("start")){
					time = "00:00:00";
				}else{
					time = "23:59:59";
				}
				// Builds "yyyy-MM-dd HH:mm:ss" from the picker labels, reading days at click time
				// so it matches the list last shown.
				editText.setText(years[np_documents_search_year.getValue()] + "-" + months[np_documents_search_mon.getValue()] + "-" + days[np_documents_search_day.getValue()]+ " "+time);
				dialog.dismiss();
			}
		});
		// Clearing the start field blocks the end-time dialog again.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				editText.setText("");	
			}
		});
		builder.create().show();
	}

	/**
	 * Reached only by touches that no child view consumed; it hides the soft keyboard of the
	 * focused view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 屏蔽虚拟键盘
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按手机back键时关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No setResult is called, so the caller gets the default canceled result and the edits are
		// dropped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 按下的如果是BACK，同时没有重复
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
