/*
 * Lets the user edit the lodging-fee entries (PaySubDetail objects with type code 1002) passed in
 * through the "stays" extra, and hands the edited list back to the caller. FeeAdapter draws each
 * entry as a ListView row, and loadView draws a matching strip of tabs in llDetail that delete
 * entries. Tapping a row's time or place opens one shared date dialog or one shared
 * province/city/district dialog. The fields timePosition, timeType, placePosition and tvPlaceM
 * tell that dialog which entry and which field its buttons write back to. Choosing a place posts a
 * request for the lodging standard, and calStandardTotal multiplies persons, days and standard to
 * get each entry's ceiling. The commit button checks every entry before returning the list with
 * RESULT_OK.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.widget.MyNumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 差旅费报销-住宿费
 */
public class ReimburseTravelStayActivity extends BaseActivity {
	private ListView mLv;
	private FeeAdapter feeAdapter;
	private ArrayList<PaySubDetail> stayList;
	private Button btnContinue, btnCommit;
	private LinearLayout llDetail;
	/**
	 * feeNumber is the number given to the newest entry, and tab deletion finds entries by this
	 * number rather than by index. placePosition and timePosition are the row indexes the open
	 * dialogs write to. timeType picks the start time when it is 0 and the end time otherwise.
	 * person is the default head count taken from the "persons" extra.
	 */
	private int feeNumber, person, placePosition, timePosition, timeType;
	private String bxdId, deptId, deptName, traveller;

	/**
	 * Province tree from the intent. When it is null the place dialog is never created, and taps
	 * on a place do nothing.
	 */
	private ArrayList<Province> pList;
	private AlertDialog timeDialog, placeDialog;
	private NumberPicker npYear, npMonth, npDay;
	private MyNumberPicker npProvince, npCity, npDistrict;
	/**
	 * Calendar shared by the three date pickers and resetTime. Its month length sets how many day
	 * labels are offered.
	 */
	private Calendar c;
	//省市区列表
	private String[] provinces, cities, districts;
	/**
	 * cList and dList hold the cities and districts currently shown in npCity and npDistrict. The
	 * picker listeners and resetPlace replace their contents in place.
	 */
	private ArrayList<City> cList = new ArrayList<>();
	private ArrayList<District> dList = new ArrayList<>();

	/**
	 * Month labels. A picker index from 0 to 11 equals the zero-based Calendar.MONTH value, so no
	 * offset is needed.
	 */
	private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	//年,月,日
	private int year, month, day;
	//年、日列表,每月最大天数
	private String[] years, days;
	/**
	 * Number of days in the month held in c, which is always the length of days.
	 */
	private int maxDay;
	//省市区,地点M
	private String province, city, area;
	/**
	 * Row TextView the place dialog's buttons write into. Each tap on a place sets it to that
	 * row's view.
	 */
	private TextView tvPlaceM;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse_travel_stay);
		setLeftTitle(R.string.title_activity_reimburse_travel_stay);

		// init calls size() on this list straight away, so callers must supply the "stays" extra.
		stayList = (ArrayList<PaySubDetail>) getIntent().getSerializableExtra("stays");
		person = getIntent().getIntExtra("persons", 0);
		deptId = getIntent().getStringExtra("deptId");
		deptName = getIntent().getStringExtra("deptName");
		pList = (ArrayList<Province>) getIntent().getSerializableExtra("pList");
		bxdId = getIntent().getStringExtra("bxdId");
		traveller = getIntent().getStringExtra("traveller");

		// init must run first because it builds the adapter and may seed the first entry. The
		// dialogs are built next because row taps use them, and loadView then draws one tab per
		// entry.
		init();
		initTimeDialog();
		initPlaceDialog();
		loadView();
	}

	private void init() {
		loadingDialog = new LoadingDialog(ReimburseTravelStayActivity.this);
		mLv = (ListView) findViewById(R.id.lv_reimburse_travel_stay);
		btnContinue = (Button) findViewById(R.id.btn_reimburse_travel_stay_add);
		btnCommit = (Button) findViewById(R.id.btn_reimburse_travel_stay_commit);
		llDetail = (LinearLayout) findViewById(R.id.ll_reimburse_travel_stay);

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new entry is added only while the list holds fewer than two, so this button
				// never takes the list past two entries.
				if (stayList.size() < 2) {
					// The counter is raised before addStay so the new entry gets the next number,
					// and loadView then adds its tab.
					feeNumber++;
					addStay();
					loadView();
				} else {
					ToastUtil.toast(ReimburseTravelStayActivity.this, "已达到最大添加数！");
				}
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean bPass = true;
				for (int i = 0; i < stayList.size(); i++) {
					String place = stayList.get(i).getPlace();
					String Dstart = stayList.get(i).getStartTime();
					String Dend = stayList.get(i).getEndTime();
					int person = stayList.get(i).getPerson();
					// Every entry needs a place, a start and end time, and a non-zero head count.
					// The first incomplete entry stops the check, and fee and standard are not
					// looked at.
					if ("".equals(place) || "".equals(Dstart) || "".equals(Dend) || person == 0) {
						bPass = false;
						break;
					}
				}
				if (bPass) {
					Intent intent = new Intent();
					// The same list the adapter edited is returned, so every in-place change
					// reaches the caller.
					intent.putExtra("stays", stayList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.toast(ReimburseTravelStayActivity.this, "费用信息不完整！");
				}
			}
		});
		setOnHeaderRightTextClickListener("部门账", true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The department-bill screen opens only when the summed fee is above zero. The sum
				// uses BigDecimal on the fee strings, so fees "100.5" and "20" give exactly 120.5.
				// The type code sent is the first entry's code.
				BigDecimal total = new BigDecimal("0");
				for (int i = 0; i < stayList.size(); i++) {
					total = total.add(new BigDecimal(stayList.get(i).getFee()));
				}
				if (total.doubleValue() > 0) {
					Intent intent = new Intent();
					intent.setClass(ReimburseTravelStayActivity.this, ReimburseTravelDeptBillActivity.class);
					intent.putExtra("total", String.valueOf(total));
					intent.putExtra("type", "stay");
					intent.putExtra("deptId", deptId);
					intent.putExtra("deptName", deptName);
					intent.putExtra("bxdId", bxdId);
					intent.putExtra("code", String.valueOf(stayList.get(0).getCode()));
					intent.putExtra("traveller", traveller);
					startActivity(intent);
				} else {
					ToastUtil.toast(ReimburseTravelStayActivity.this, "没有费用无需填写部门账！");
				}
			}
		});

		// An empty list gets one blank entry numbered 1, so the screen always has at least one
		// row. Otherwise numbering continues from the last entry's number.
		if (stayList.size() == 0) {
			feeNumber = 1;
			PaySubDetail sub = new PaySubDetail();
			//地点
			sub.setPlace("");
			sub.setPlaceCode("");
			//开始、结束时间
			sub.setStartTime("");
			sub.setEndTime("");
			//人数
			sub.setPerson(person);
			//天数
			sub.setDay(0);
			//标准
			sub.setStandard("0");
			//容纳总额
			sub.setStandardTotal("0");
			//张数（住宿）
			sub.setPages(0);
			//金额
			sub.setFee("0");
			//编号
			sub.setNumber(feeNumber);
			//类型编码（住宿费为1002）
			sub.setCode(1002);

			stayList.add(sub);
		} else {
			feeNumber = stayList.get(stayList.size() - 1).getNumber();
		}

		// The adapter shares this list instance, so edits made in rows are what commit and the
		// department-bill total read.
		feeAdapter = new FeeAdapter(stayList);
		mLv.setAdapter(feeAdapter);
	}

	private void initTimeDialog() {
		View vTimeDialog = LayoutInflater.from(ReimburseTravelStayActivity.this).inflate(R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder timeBuilder = new AlertDialog.Builder(ReimburseTravelStayActivity.this);
		timeBuilder.setCancelable(true);
		timeBuilder.setView(vTimeDialog);

		// The pickers start on today's date. month is zero-based as in Calendar.MONTH, and day is
		// one-based.
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		npYear = (NumberPicker) vTimeDialog.findViewById(R.id.np_zcpd_plan_list_year);
		// There are 101 year labels centred on the current year. Index 50 is the current year, so
		// for a current year Y, index 0 shows Y-50 and index 100 shows Y+50.
		years = new String[101];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth = (NumberPicker) vTimeDialog.findViewById(R.id.np_zcpd_plan_list_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npDay = (NumberPicker) vTimeDialog.findViewById(R.id.np_zcpd_plan_list_day);
		// Day labels are two-digit, "01" to "09" and then "10" upward, and index i stands for day
		// i+1.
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
				// A year change can change February's length, so the day labels are rebuilt from
				// c's new month maximum.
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
				// NumberPicker rejects displayed values shorter than its range. When the list
				// grows, the labels are set before the maximum is raised. When it shrinks, the
				// maximum is lowered before the shorter labels are set.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				// The chosen day is clamped to the new month. For example, day 31 in a 30-day
				// month becomes day 30, which is picker index 29.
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
				// Day of month is set to 1 before the month changes, so the lenient Calendar
				// cannot roll a day such as 31 into the following month.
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
				// Picker indexes start at 0, so the stored day is one more.
				day = newVal + 1;
			}
		});
		timeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The date text is made from the shown labels as year-MM-dd with a zero-padded
				// month and day. resetTime later parses that text back.
				String time = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];

				if (timeType == 0) {
					stayList.get(timePosition).setStartTime(time);
				} else {
					stayList.get(timePosition).setEndTime(time);
				}
				// The day count and standard total are recomputed only once both ends are set,
				// using DateUtil's day count between the two times.
				if (!"".equals(stayList.get(timePosition).getStartTime()) && !"".equals(stayList.get(timePosition).getEndTime())) {
					int days = DateUtil.getDayBy2Time(stayList.get(timePosition).getStartTime(), stayList.get(timePosition).getEndTime());
					stayList.get(timePosition).setDay(days);
					calStandardTotal(timePosition);
				}
				// Rows are re-inflated on every refresh, so this redraws the edited entry with its
				// new values.
				feeAdapter.notifyDataSetChanged();
				timeDialog.dismiss();
			}
		});
		// Clearing one end leaves the day count meaningless, so days drop to 0 and the standard
		// total becomes 0.
		timeBuilder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					stayList.get(timePosition).setStartTime("");
				} else {
					stayList.get(timePosition).setEndTime("");
				}
				stayList.get(timePosition).setDay(0);
				calStandardTotal(timePosition);
				feeAdapter.notifyDataSetChanged();
				timeDialog.dismiss();
			}
		});
		timeDialog = timeBuilder.create();
	}

	private void initPlaceDialog() {
		View vPlaceDialog = LayoutInflater.from(ReimburseTravelStayActivity.this).inflate(R.layout.pop_province_city_edittext, null);
		AlertDialog.Builder placeBuilder = new AlertDialog.Builder(ReimburseTravelStayActivity.this);
		placeBuilder.setCancelable(true);
		placeBuilder.setView(vPlaceDialog);

		// Returning here leaves placeDialog null. Place taps check for that case, so no place can
		// be picked without a province list.
		if (pList == null) {
			return;
		}

		// The pickers open on the first province and its first city. This needs a non-empty pList
		// whose first province has at least one city.
		cList.addAll(pList.get(0).getCities());
		dList.addAll(cList.get(0).getDistricts());

		npProvince = (MyNumberPicker) vPlaceDialog.findViewById(R.id.np_province_city_province);
		provinces = new String[pList.size()];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = pList.get(i).getName();
		}
		npProvince.setDisplayedValues(provinces);
		npProvince.setMinValue(0);
		npProvince.setMaxValue(provinces.length - 1);
		npProvince.setValue(0);
		npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npProvince.setNumberPickerDividerColor(npProvince);

		npCity = (MyNumberPicker) vPlaceDialog.findViewById(R.id.np_province_city_city);
		cities = new String[cList.size()];
		for (int i = 0; i < cities.length; i++) {
			cities[i] = cList.get(i).getName();
		}
		npCity.setDisplayedValues(cities);
		npCity.setMinValue(0);
		npCity.setMaxValue(cities.length - 1);
		npCity.setValue(0);
		npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npCity.setNumberPickerDividerColor(npCity);

		npDistrict = (MyNumberPicker) vPlaceDialog.findViewById(R.id.np_province_city_district);
		districts = new String[dList.size()];
		for (int i = 0; i < districts.length; i++) {
			districts[i] = dList.get(i).getName();
		}
		npDistrict.setDisplayedValues(districts);
		npDistrict.setMinValue(0);
		npDistrict.setMaxValue(districts.length - 1);
		npDistrict.setValue(0);
		npDistrict.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npDistrict.setNumberPickerDividerColor(npDistrict);

		// A province change reloads that province's cities and resets both the city and district
		// pickers to index 0. It takes districts from the first city because npCity.setValue does
		// not fire the city listener.
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cList.clear();
				cList.addAll(pList.get(newVal).getCities());
				cities = new String[cList.size()];
				for (int i = 0; i < cities.length; i++) {
					cities[i] = cList.get(i).getName();
				}
				npCity.setMinValue(0);
				npCity.setValue(0);
				// The displayed values and maximum are set in the same grow-or-shrink order as for
				// the day picker.
				if (cities.length - 1 > npCity.getMaxValue()) {
					npCity.setDisplayedValues(cities);
					npCity.setMaxValue(cities.length - 1);
				} else {
					npCity.setMaxValue(cities.length - 1);
					npCity.setDisplayedValues(cities);
				}

				dList.clear();
				dList.addAll(cList.get(0).getDistricts());
				districts = new String[dList.size()];
				for (int i = 0; i < districts.length; i++) {
					districts[i] = dList.get(i).getName();
				}
				npDistrict.setMinValue(0);
				npDistrict.setValue(0);
				if (districts.length - 1 > npDistrict.getMaxValue()) {
					npDistrict.setDisplayedValues(districts);
					npDistrict.setMaxValue(districts.length - 1);
				} else {
					npDistrict.setMaxValue(districts.length - 1);
					npDistrict.setDisplayedValues(districts);
				}
			}
		});
		// A city change reloads only the districts, which come from the city at the new index in
		// cList.
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				dList.clear();
				dList.addAll(cList.get(newVal).getDistricts());
				districts = new String[dList.size()];
				for (int i = 0; i < districts.length; i++) {
					districts[i] = dList.get(i).getName();
				}
				npDistrict.setMinValue(0);
				npDistrict.setValue(0);
				if (districts.length - 1 > npDistrict.getMaxValue()) {
					npDistrict.setDisplayedValues(districts);
					npDistrict.setMaxValue(districts.length - 1);
				} else {
					npDistrict.setMaxValue(districts.length - 1);
					npDistrict.setDisplayedValues(districts);
				}
			}
		});

		placeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Names come from the label arrays. The stored code is the id of the selected
				// district, found through pList by the three picker indexes.
				province = provinces[npProvince.getValue()];
				city = cities[npCity.getValue()];
				area = districts[npDistrict.getValue()];
				String strPlaceCode = pList.get(npProvince.getValue()).getCities().get(npCity.getValue()).getDistricts().get(npDistrict.getValue()).getId();
				String strPlace = "";
				// An empty city name shows the province alone. A placeholder city ("市辖区", "县",
				// "省直辖行政单位" or "市") shows province plus district. Otherwise the text is city plus
				// district, or province plus city when the district is empty. For example,
				// province P with city "市辖区" and district D gives "PD".
				if ("".equals(city)) {
					strPlace = province;
				} else if ("市辖区".equals(city) || "县".equals(city) || "省直辖行政单位".equals(city) || "市".equals(city)) {
					strPlace = province + area;
				} else {
					if ("".equals(area)) {
						strPlace = province + city;
					} else {
						strPlace = city + area;
					}
				}
				// The row's TextView is updated directly because the list is not refreshed here.
				// The standard request then fills in placePosition's entry when its response
				// arrives.
				tvPlaceM.setText(strPlace);
				stayList.get(placePosition).setPlace(strPlace);
				stayList.get(placePosition).setPlaceCode(strPlaceCode);
				placeDialog.dismiss();
				loadFeeStandard(strPlaceCode);
			}
		});
		placeBuilder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing removes only the place and code. The entry's standard and total are
				// left as they were.
				tvPlaceM.setText("");
				stayList.get(placePosition).setPlace("");
				stayList.get(placePosition).setPlaceCode("");
				placeDialog.dismiss();
			}
		});
		placeDialog = placeBuilder.create();
	}

	/**
	 * Moves the date pickers to a stored time before the dialog reopens. NumberPicker.setValue
	 * does not call the change listeners, so the month length and day labels are rebuilt here as
	 * well.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		// The day is set to 1 before the year and month, so setting the month cannot roll over.
		// DateUtil's month is one-based, which is why 1 is subtracted.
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
		// The year index is its distance from the current year plus 50. For example, last year
		// maps to index 49.
		npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
		npMonth.setValue(month - 1);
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

	/**
	 * Finds the place code among province, city and district ids, stopping at the first match. The
	 * bOk1 and bOk2 flags carry that stop out of the nested loops. A code that matches nothing
	 * leaves all three indexes at 0, and a province or city match leaves the lower levels at 0.
	 */
	private void resetPlace(String theCode) {
		int pIndex = 0, cIndex = 0, dIndex = 0;
		for (int i = 0; i < pList.size(); i++) {
			Province p = pList.get(i);
			Boolean bOk1 = true;
			if (theCode.equals(p.getId())) {
				pIndex = i;
				break;
			}
			ArrayList<City> cs = p.getCities();
			for (int j = 0; j < cs.size(); j++) {
				City c = cs.get(j);
				Boolean bOk2 = true;
				if (theCode.equals(c.getId())) {
					bOk1 = false;
					pIndex = i;
					cIndex = j;
					break;
				}
				ArrayList<District> ds = c.getDistricts();
				for (int k = 0; k < ds.size(); k++) {
					District d = ds.get(k);
					if (theCode.equals(d.getId())) {
						bOk2 = false;
						pIndex = i;
						cIndex = j;
						dIndex = k;
						break;
					}
				}
				if (!bOk2) {
					bOk1 = false;
					break;
				}
			}
			if (!bOk1) {
				break;
			}
		}
		// setValue does not trigger the province or city listeners, so the city and district lists
		// and labels are rebuilt here for the found indexes.
		npProvince.setValue(pIndex);
		cList.clear();
		cList.addAll(pList.get(pIndex).getCities());
		cities = new String[cList.size()];
		for (int i = 0; i < cities.length; i++) {
			cities[i] = cList.get(i).getName();
		}
		npCity.setMinValue(0);
		if (cities.length - 1 > npCity.getMaxValue()) {
			npCity.setDisplayedValues(cities);
			npCity.setMaxValue(cities.length - 1);
		} else {
			npCity.setMaxValue(cities.length - 1);
			npCity.setDisplayedValues(cities);
		}
		// The value is set only after the range is rebuilt, so cIndex lies inside the new city
		// range. The district index is set the same way below.
		npCity.setValue(cIndex);

		dList.clear();
		dList.addAll(cList.get(cIndex).getDistricts());
		districts = new String[dList.size()];
		for (int i = 0; i < districts.length; i++) {
			districts[i] = dList.get(i).getName();
		}
		npDistrict.setMinValue(0);
		if (districts.length - 1 > npDistrict.getMaxValue()) {
			npDistrict.setDisplayedValues(districts);
			npDistrict.setMaxValue(districts.length - 1);
		} else {
			npDistrict.setMaxValue(districts.length - 1);
			npDistrict.setDisplayedValues(districts);
		}
		npDistrict.setValue(dIndex);
	}

	private void loadView() {
		// Rebuilds the tab strip from scratch, with one tab per entry labelled "住宿" and its
		// one-based position.
		llDetail.removeAllViews();
		for (int i = 0; i < stayList.size(); i++) {
			final int finalI = i;
			final int finalStart;

			// The tab keeps the entry's number rather than its index, so its handler removes the
			// entry it was drawn for.
			finalStart = stayList.get(i).getNumber();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), 0, 0, 0);
			LinearLayout.LayoutParams lpM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lpM2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpM2.setMargins(getResources().getDimensionPixelOffset(R.dimen.distance_2dp), 0, 0, 0);

			LinearLayout ll = new LinearLayout(this);
			ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_add_pay_submit_file_affix));
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(getResources().getDimensionPixelOffset(R.dimen.distance_10dp), getResources().getDimensionPixelOffset(R.dimen.distance_2dp), getResources().getDimensionPixelOffset(R.dimen.distance_5dp), getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
			ll.setLayoutParams(lp);
			// 点击删除对应住宿项，至少保留一项
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap removes the matching entry unless it is the last one, so at least one
					// entry always stays. The list and the tabs are then redrawn.
					if (stayList.size() != 1) {
						for (int j = 0; j < stayList.size(); j++) {
							if (stayList.get(j).getNumber() == finalStart) {
								stayList.remove(j);
								break;
							}
						}
						feeAdapter.notifyDataSetChanged();
						loadView();
					}
				}
			});
			TextView tv = new TextView(this);
			tv.setText("住宿" + (finalI + 1));
			tv.setTextColor(getResources().getColor(R.color.main_text));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
			tv.setLayoutParams(lpM);
			ll.addView(tv);
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
			iv.setLayoutParams(lpM2);
			ll.addView(iv);
			llDetail.addView(ll);
		}
	}

	/**
	 * Asks the server for the lodging standard of one district code. The request sends the stored
	 * login id, password, unit and org number from LoginMessage, plus BaseActivity's getDate as
	 * the auth date.
	 */
	private void loadFeeStandard(String strPlaceCode) {
		Map<String, Object> params = new HashMap<>();
		params.put("placeCode", strPlaceCode);
		// Login values are read at request time, so they must already be filled in by the login
		// flow.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_STANDARD, params, new getFeeStandardResponseListener());
		Netroid.addRequest(jsonObjectPostRequest);
	}

	/**
	 * Handles the standard request. The loading dialog stays up from before the request starts
	 * until it finishes, whether it succeeds or fails.
	 */
	private class getFeeStandardResponseListener extends BasicResponseListener<JSONObject> {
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
				// On success, accStandard becomes the entry's standard, defaulting to "0" when it
				// is null. On failure, the server's msg is shown.
				Boolean success = json.getBoolean("success");
				String msg = json.getString("msg");
				if (success) {
					JSONObject data = json.getJSONObject("data");
					String accStandard = "0";
					if (!data.isNull("accStandard")) {
						accStandard = data.getString("accStandard");
					}
					if (!data.isNull("foodStandard")) {
						data.getString("foodStandard");
					}
					// The result goes to placePosition's entry as it stands when the response
					// arrives, and the total and rows are refreshed to match.
					stayList.get(placePosition).setStandard(accStandard);
					calStandardTotal(placePosition);
					feeAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ReimburseTravelStayActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A missing key or a bad JSON type lands here and is only printed, leaving the
				// entry unchanged.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts, server errors and all other failures each get their own retry message.
			if (error instanceof TimeoutError) {
				Toast.makeText(ReimburseTravelStayActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(ReimburseTravelStayActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ReimburseTravelStayActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Appends a blank entry shaped like the seed in init: head count from the intent, everything
	 * else empty or zero, and type code 1002. The caller must raise feeNumber first so the number
	 * is new.
	 */
	private void addStay() {
		PaySubDetail sub = new PaySubDetail();
		//地点
		sub.setPlace("");
		sub.setPlaceCode("");
		//开始、结束时间
		sub.setStartTime("");
		sub.setEndTime("");
		//人数
		sub.setPerson(person);
		//天数
		sub.setDay(0);
		//标准
		sub.setStandard("0");
		//容纳总额
		sub.setStandardTotal("0");
		//张数（住宿）
		sub.setPages(0);
		//金额
		sub.setFee("0");
		//编号
		sub.setNumber(feeNumber);
		//类型编码（住宿费为1002）
		sub.setCode(1002);
		stayList.add(sub);
		feeAdapter.notifyDataSetChanged();
	}

	/**
	 * The standard total is persons × days × standard, computed in BigDecimal. For example, 2
	 * persons, 3 days and standard "350" give "2100". The standard must be a decimal string, which
	 * the watchers keep non-empty.
	 */
	private void calStandardTotal(int pos) {
		BigDecimal p = new BigDecimal(stayList.get(pos).getPerson());
		BigDecimal d = new BigDecimal(stayList.get(pos).getDay());
		BigDecimal s = new BigDecimal(stayList.get(pos).getStandard());
		stayList.get(pos).setStandardTotal(String.valueOf(p.multiply(d).multiply(s)));
	}

	/**
	 * Builds one editable row per entry. Its text watchers write straight into the shared list,
	 * and its click handlers aim the activity's dialogs at the row.
	 */
	private class FeeAdapter extends BaseAdapter {
		private ArrayList<PaySubDetail> list;
		private LayoutInflater mInflater;

		private FeeAdapter(ArrayList<PaySubDetail> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(ReimburseTravelStayActivity.this);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public PaySubDetail getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, so the watchers and click handlers added below
			// are only ever bound to this position.
			convertView = mInflater.inflate(R.layout.listitem_reimburse_travel_stay, null);

			TextView tvPlace = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_stay_place);
			TextView tvStart = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_stay_starttime);
			TextView tvEnd = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_stay_endtime);
			TextView tvStandardTotal = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_stay_standard_total);
			TextView tvDay = (TextView) convertView.findViewById(R.id.tv_item_reimburse_travel_stay_day);
			final EditText etPerson = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_stay_person);
			final EditText etStandard = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_stay_standard);
			final EditText etPage = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_stay_pages);
			final EditText etFee = (EditText) convertView.findViewById(R.id.et_item_reimburse_travel_stay_fee);

			// Fields are filled before the watchers are attached, so the initial setText calls do
			// not run the normalising logic.
			PaySubDetail sub = getItem(position);
			tvPlace.setText(sub.getPlace());
			tvStart.setText(sub.getStartTime());
			tvEnd.setText(sub.getEndTime());
			tvStandardTotal.setText(sub.getStandardTotal());
			tvDay.setText(String.valueOf(sub.getDay()));
			etPerson.setText(String.valueOf(sub.getPerson()));
			etStandard.setText(sub.getStandard());
			etPage.setText(String.valueOf(sub.getPages()));
			etFee.setText(sub.getFee());

			etFee.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Calling setText inside afterTextChanged runs this watcher again on the new
					// text. So the stored fee below is read back from the field, not from s.
					String strFee = String.valueOf(s);
					// Empty becomes "0", and a leading zero without a point is dropped, so "05"
					// becomes "5". A leading point gets a zero, so ".5" becomes "0.5".
					if ("".equals(strFee)) {
						etFee.setText("0");
					} else if (strFee.startsWith("0") && strFee.length() > 1) {
						if (!strFee.contains(".")) {
							etFee.setText(strFee.substring(1));
						}
					} else if (strFee.startsWith(".")) {
						etFee.setText("0" + strFee);
					} else {
						// The fee is capped at the standard total unless that total is 0. For
						// example, with a total of "2100", typing 2500 resets the field to "2100".
						Double fee = Double.valueOf(strFee);
						Double total = Double.valueOf(getItem(position).getStandardTotal());
						// 金额不得超过标准总额（标准总额为0时不限制）
						if (fee > total && total != 0) {
							etFee.setText(getItem(position).getStandardTotal());
						}
					}
					// The cursor goes to the end after any rewrite, and the final text becomes the
					// entry's fee.
					strFee = String.valueOf(etFee.getText());
					etFee.setSelection(strFee.length());
					list.get(position).setFee(strFee);
				}
			});
			// The standard field is normalised like the fee but not capped. Each change recomputes
			// the total and updates only this row's total text, without re-inflating the list.
			etStandard.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String strStandard = String.valueOf(s);
					if ("".equals(strStandard)) {
						etStandard.setText("0");
					} else if (strStandard.startsWith("0") && strStandard.length() > 1) {
						if (!strStandard.contains(".")) {
							etStandard.setText(strStandard.substring(1));
						}
					} else if (strStandard.startsWith(".")) {
						etStandard.setText("0" + strStandard);
					}
					strStandard = String.valueOf(etStandard.getText());
					etStandard.setSelection(strStandard.length());
					list.get(position).setStandard(strStandard);
					calStandardTotal(position);
					tvStandardTotal.setText(list.get(position).getStandardTotal());
				}
			});
			etPerson.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The head count strips one leading zero, and empty becomes "0", so
					// Integer.valueOf reads the rewritten field text.
					String strPerson = String.valueOf(s);
					if ("".equals(strPerson)) {
						etPerson.setText("0");
					} else if (strPerson.startsWith("0") && strPerson.length() > 1) {
						etPerson.setText(strPerson.substring(1));
					}
					int person = Integer.valueOf(String.valueOf(etPerson.getText()));
					etPerson.setSelection(String.valueOf(etPerson.getText()).length());
					list.get(position).setPerson(person);
					// A head-count change alters persons × days × standard, so the total is
					// recomputed at once.
					calStandardTotal(position);
					tvStandardTotal.setText(list.get(position).getStandardTotal());

				}
			});
			etPage.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The receipt count is normalised like the head count and stored. It plays no
					// part in the standard total.
					String strPages = String.valueOf(s);
					if ("".equals(strPages)) {
						etPage.setText("0");
					} else if (strPages.startsWith("0") && strPages.length() > 1) {
						etPage.setText(strPages.substring(1));
					}
					int pages = Integer.valueOf(String.valueOf(etPage.getText()));
					etPage.setSelection(String.valueOf(etPage.getText()).length());
					list.get(position).setPages(pages);
				}
			});
			tvStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which row and which end the date dialog edits. An existing time
					// positions the pickers on it, and an empty time keeps the last selection.
					timePosition = position;
					String time = String.valueOf(tvStart.getText());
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
			tvEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timePosition = position;
					String time = String.valueOf(tvEnd.getText());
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
			tvPlace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no province list there is no place dialog, so the tap is ignored.
					if (placeDialog == null) {
						return;
					}
					placePosition = position;
					String placeCode = stayList.get(placePosition).getPlaceCode();
					if (!"".equals(placeCode)) {
						resetPlace(placeCode);
					}
					// Keeps this row's place view so the dialog's buttons can change its text
					// without a list refresh.
					tvPlaceM = tvPlace;
					if (placeDialog.isShowing()) {
						placeDialog.dismiss();
					}
					placeDialog.show();
				}
			});
			return convertView;
		}
	}
}
