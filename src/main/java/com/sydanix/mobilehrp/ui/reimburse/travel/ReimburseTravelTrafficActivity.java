/*
 * Lets the user edit travel traffic expense entries, received as a serialized list in the
 * launching intent and returned under the same "traffics" key once every entry is complete. Each
 * entry appears twice: as a row in a ListView bound by FeeAdapter, and as a removable labelled
 * chip in a strip rebuilt by loadView. Both read the one shared trafficList. Rows open two shared
 * dialogs, one with year/month/day pickers and one with province/city/district pickers. Before
 * showing a dialog, a row records its position and target TextView in fields that the dialog
 * buttons later read to write the value back.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.widget.MyNumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 出差申请单交通
 */
public class ReimburseTravelTrafficActivity extends BaseActivity {

	/**
	 * Vehicle choices for the spinner. An entry's vehicle value is the index into this array, and
	 * index 0 is the empty entry that commit treats as not chosen.
	 */
	public static String[] vehicles = new String[] { "", "飞机（公务网购票）",
			"飞机（委托购票）", "飞机（自助购票）", "火车", "动车", "长途汽车", "轮船" };
	private FeeAdapter feeAdapter;
	private ListView mLv;
	private Button btnContinue;
	private Button btnCommit;
	private ArrayList<PaySubDetail> trafficList;
	/**
	 * Serial number handed to the next added entry. Entries are removed by this number rather than
	 * by list position, and the counter is only ever incremented after init sets it.
	 */
	private int feeNumber;
	private String deptId;
	private String bxdId;
	private String traveller;
	/**
	 * Which end the place dialog writes: 0 for the start place, any other value for the end place.
	 */
	private int placeType;
	private String deptName;
	private LinearLayout llDetail;
	/**
	 * Person count from the intent, used as the default person count of each new entry.
	 */
	private int person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse_travel_traffic);
		setLeftTitle(R.string.title_activity_reimburse_travel_traffic);
		trafficList = (ArrayList<PaySubDetail>) getIntent()
				.getSerializableExtra("traffics");
		person = getIntent().getIntExtra("persons", 0);// 人数
		deptId = getIntent().getStringExtra("deptId");
		deptName = getIntent().getStringExtra("deptName");
		// Region tree for the place dialog. When it is absent, initPlaceDialog leaves placeDialog
		// null and the place fields do nothing when tapped.
		pList = (ArrayList<Province>) getIntent().getSerializableExtra("pList");
		bxdId = getIntent().getStringExtra("bxdId");
		traveller = getIntent().getStringExtra("traveller");
		// Order matters here. init creates the adapter whose rows use timeDialog and placeDialog,
		// and loadView needs the list as init leaves it, including any default entry.
		init();
		initTimeDialog();
		initPlaceDialog();
		loadView();
	}

	private void init() {
		mLv = (ListView) findViewById(R.id.lv_reimburse_travel_traffic);
		btnContinue = (Button) findViewById(R.id.btn_reimburse_travel_traffic_add);
		btnCommit = (Button) findViewById(R.id.btn_reimburse_travel_traffic_commit);
		llDetail = (LinearLayout) findViewById(R.id.ll_reimburse_travel_traffic);
		btnContinue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Adds only while fewer than three entries exist. feeNumber is bumped first so the
				// new entry gets a number no other entry has.
				if (trafficList.size() < 3) {
					feeNumber++;
					addTraffic();
					loadView();
				} else {
					ToastUtil.toast(ReimburseTravelTrafficActivity.this,
							"已达到最大添加数！");
				}
			}
		});
		btnCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Boolean s = true;
				// Any entry with an empty place or time, zero persons or the blank vehicle (index
				// 0) blocks the whole commit. The loop stops at the first such entry.
				for (int i = 0; i < trafficList.size(); i++) {
					String start = trafficList.get(i).getStart();
					String end = trafficList.get(i).getEnd();
					String startTime = trafficList.get(i).getStartTime();
					String endTime = trafficList.get(i).getEndTime();
					int person = trafficList.get(i).getPerson();
					int vehicle = trafficList.get(i).getVehicle();
					if ("".equals(start) || "".equals(end)
							|| "".equals(startTime) || "".equals(endTime)
							|| person == 0 || vehicle == 0) {
						s = false;
						break;
					}
				}
				if (s) {
					// The edited list goes back to the caller under the same key it arrived with.
					Intent data = new Intent();
					data.putExtra("traffics", trafficList);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtil.toast(ReimburseTravelTrafficActivity.this,
							"费用信息不完整！");

				}
			}
		});
		setOnHeaderRightTextClickListener("部门账", true,
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Fees are stored as decimal strings and summed with BigDecimal, so no
						// binary rounding creeps in; e.g. fees "120.5" and "30" give 150.5.
						BigDecimal deptTotal = new BigDecimal("0");
						for (int i = 0; i < trafficList.size(); i++) {
							BigDecimal price = new BigDecimal(trafficList.get(
									i).getFee());
							deptTotal = deptTotal.add(price);
						}
						// Only a positive total opens the department bill screen; a zero total
						// shows a toast instead.
						if (deptTotal.doubleValue() > 0) {
							Intent intent = new Intent();
							intent.setClass(
									ReimburseTravelTrafficActivity.this,
									ReimburseTravelDeptBillActivity.class);
							intent.putExtra("total",
									String.valueOf(deptTotal));
							intent.putExtra("type", "traffic");
							intent.putExtra("deptId", deptId);
							intent.putExtra("deptName", deptName);
							intent.putExtra("bxdId", bxdId);
							// The code is taken from the first entry only.
							intent.putExtra("code",
									String.valueOf(trafficList.get(0).getCode()));
							intent.putExtra("traveller", traveller);
							startActivity(intent);
						} else {
							ToastUtil.toast(ReimburseTravelTrafficActivity.this,
									"没有费用无需填写部门账！");
						}
					}
				});
		// An empty incoming list gets one blank entry numbered 1, with code 1001 and the intent's
		// person count. These are the same defaults addTraffic uses.
		if (trafficList.size() == 0) {// 默认填一栏交通费
			feeNumber = 1;
			PaySubDetail info = new PaySubDetail();
			info.setStart("");
			info.setEnd("");
			info.setStartCode("");
			info.setEndCode("");
			info.setStartTime("");
			info.setEndTime("");
			info.setPerson(person);
			info.setVehicle(0);
			info.setPages(0);
			info.setFee("0");
			info.setNumber(feeNumber);
			info.setCode(1001);
			trafficList.add(info);
		} else {
			// With existing entries, the counter resumes from the last entry's number, so later
			// additions continue that sequence.
			feeNumber = trafficList.get(trafficList.size() - 1).getNumber();
		}
		// The adapter holds this same list object, so edits made through its rows land in
		// trafficList directly.
		feeAdapter = new FeeAdapter(trafficList);
		mLv.setAdapter(feeAdapter);
	}

	private AlertDialog timeDialog;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	private int day;
	private int month;
	private String[] months;
	private String[] days;
	private String[] years;
	private NumberPicker npYear;
	private int year;
	private Calendar c;
	/**
	 * Day count of the calendar's current month, kept in step with the days labels.
	 */
	private int maxDay;
	/**
	 * Row index set by a row's time click just before the dialog opens. The dialog buttons read
	 * it, and the captured TextViews below, to know where to write.
	 */
	private int timePosition;
	private TextView tvStartTimeM;
	private TextView tvEndTimeM;
	/**
	 * 0 means the start time is being edited; any other value means the end time.
	 */
	private int timeType;

	private void initTimeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
		// 101 years centred on the current one: index 50 is the current year, index 0 is fifty
		// years earlier and index 100 is fifty years later.
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npMonth = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_mon);
		months = new String[] { "01", "02", "03", "04", "05", "06", "07", "08",
				"09", "10", "11", "12" };
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		// Calendar months are 0-based, so the month value doubles as the index into months.
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npDay = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_day);
		// Day labels are zero-padded to two digits: "01" through "09", then "10" up to the month's
		// last day.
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
		// Picker indexes are 0-based while day is 1-based, hence the minus one.
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npYear.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// A year change can alter February's length, so the day labels are rebuilt from
				// the calendar's actual maximum.
				c.set(Calendar.YEAR, Integer.parseInt(years[arg2]));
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
				// The order of the two calls depends on direction. When the range grows, the
				// longer labels go in first; when it shrinks, the max shrinks first. Either way
				// the labels array covers the picker's range at each step.
				if (days.length - 1 > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				// Clamps the remembered day to the new month length; e.g. day 31 becomes 30 when
				// the month has 30 days.
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		npMonth.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// The day is set to 1 before the month so a lenient Calendar cannot roll over.
				// Otherwise the 31st moved to a 30-day month would land in the following month and
				// report the wrong maximum.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, arg2);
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
		npDay.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// Tracks the chosen day as 1-based so later month and year changes can clamp it.
				day = arg2 + 1;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a yyyy-MM-dd string from the displayed labels; e.g. year index 50, month
				// index 2 and day index 4 give the current year, then "03", then "05".
				String code = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				// Writes both to the row's TextView captured on open and to the entry, so the list
				// holds the value even after the row is redrawn.
				if (timeType == 0) {
					tvStartTimeM.setText(code);
					trafficList.get(timePosition).setStartTime(code);
				} else {
					tvEndTimeM.setText(code);
					trafficList.get(timePosition).setEndTime(code);
				}
				timeDialog.dismiss();
			}
		});
		// The negative button clears the targeted time rather than just cancelling.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (timeType == 0) {
					tvStartTimeM.setText("");
					trafficList.get(timePosition).setStartTime("");
				} else {
					tvEndTimeM.setText("");
					trafficList.get(timePosition).setEndTime("");
				}
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}

	private AlertDialog placeDialog;
	private MyNumberPicker npProvince;
	private MyNumberPicker npCity;
	private MyNumberPicker npDistrict;
	private String[] provinces;
	private String[] cities;
	private String[] districts;
	private ArrayList<Province> pList;
	private ArrayList<City> cList = new ArrayList<City>();
	private ArrayList<District> dList = new ArrayList<District>();
	private int placePosition;
	private String province;
	private String city;
	private String area;
	private TextView tvStartM;
	private TextView tvEndM;

	private void initPlaceDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(
				R.layout.pop_province_city_edittext, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		// Without a region list the builder is dropped and placeDialog stays null. Row place
		// clicks check for that and return.
		if (pList == null) {
			return;
		}
		// Pickers start on the first province, its first city and that city's districts.
		cList.addAll(pList.get(0).getCities());
		dList.addAll(cList.get(0).getDistricts());
		npProvince = (MyNumberPicker) view
				.findViewById(R.id.np_province_city_province);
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

		npCity = (MyNumberPicker) view
				.findViewById(R.id.np_province_city_city);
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

		npDistrict = (MyNumberPicker) view
				.findViewById(R.id.np_province_city_district);
		districts = new String[dList.size()];
		for (int i = 0; i < districts.length; i++) {
			districts[i] = dList.get(i).getName();
		}
		npDistrict.setDisplayedValues(districts);
		npDistrict.setMinValue(0);
		npDistrict.setMaxValue(districts.length - 1);
		npDistrict.setValue(0);
		npDistrict
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npDistrict.setNumberPickerDividerColor(npDistrict);
		npProvince.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// A new province reloads its cities. The districts are reloaded from the first
				// city, because the city picker is reset to index 0.
				cList.clear();
				cList.addAll(pList.get(arg2).getCities());
				cities = new String[cList.size()];
				for (int i = 0; i < cities.length; i++) {
					cities[i] = cList.get(i).getName();
				}
				// Min and value are set to 0 before the range changes, so the current value stays
				// inside any new, smaller range.
				npCity.setMinValue(0);
				npCity.setValue(0);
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
		npCity.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// Only the district level depends on the city, so only it is rebuilt.
				dList.clear();
				dList.addAll(cList.get(arg2).getDistricts());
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
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				province = provinces[npProvince.getValue()];
				city = cities[npCity.getValue()];
				area = districts[npDistrict.getValue()];
				// The stored code is the chosen district's id, looked up in pList by the three
				// picker indexes.
				String code = pList.get(npProvince.getValue()).getCities()
						.get(npCity.getValue()).getDistricts()
						.get(npDistrict.getValue()).getId();
				String place;
				// The label depends on the city name. An empty city gives the province alone, and
				// a generic city name such as 市辖区 or 县 gives province plus district. An empty
				// district gives province plus city; otherwise it is city plus district. E.g.
				// province P, city 市辖区, district D gives "PD".
				if ("".equals(city)) {
					place = province;
				} else if ("市辖区".equals(city) || "县".equals(city)
						|| "省直辖行政单位".equals(city) || "市".equals(city)) {
					place = province + area;
				} else if ("".equals(area)) {
					place = province + city;
				} else {
					place = city + area;
				}
				// placeType picks which end of the entry at placePosition receives both the label
				// and the code.
				if (placeType == 0) {
					tvStartM.setText(place);
					trafficList.get(placePosition).setStart(place);
					trafficList.get(placePosition).setStartCode(code);
				} else {
					tvEndM.setText(place);
					trafficList.get(placePosition).setEnd(place);
					trafficList.get(placePosition).setEndCode(code);
				}
				placeDialog.dismiss();
			}
		});
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (placeType == 0) {
					tvStartM.setText("");
					trafficList.get(placePosition).setStart("");
					trafficList.get(placePosition).setStartCode("");
				} else {
					tvEndM.setText("");
					trafficList.get(placePosition).setEnd("");
					trafficList.get(placePosition).setEndCode("");
				}
				placeDialog.dismiss();
			}
		});
		placeDialog = builder.create();
	}

	/**
	 * Moves the time pickers to an existing date string, parsed with DateUtil, before the dialog
	 * reopens. The parsed month is treated as 1-based: it is reduced by one both for Calendar and
	 * for the month picker index.
	 */
	private void resetTime(String timeStr) {
		year = DateUtil.getYearByTime(timeStr);
		month = DateUtil.getMonthByTime(timeStr);
		day = DateUtil.getDayByTime(timeStr);
		// The day is set to 1 first, for the same rollover reason as in the month listener.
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
		// Converts the year into an index of years, whose index 50 is the current year; e.g. a
		// date two years back maps to index 48.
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
		// Same clamping as in the picker listeners.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}

	/**
	 * Moves the place pickers to a stored code by searching pList for a province, city or district
	 * with that id. Levels below the match stay at index 0, and so do all levels when nothing
	 * matches.
	 */
	private void resetPlace(String code) {
		// indexes of the matched province, city and district; 0 when not found
		int i = 0, j = 0, k = 0;
		for (int pIndex = 0; pIndex < pList.size(); pIndex++) {
			Province p = pList.get(pIndex);
			if (code.equals(p.getId())) {
				i = pIndex;
				break;
			} else {
				// hasP and hasC start true and turn false on a match, which lets an inner break
				// propagate out of the enclosing loops.
				boolean hasP = true;
				ArrayList<City> cts = p.getCities();
				for (int cIndex = 0; cIndex < cts.size(); cIndex++) {
					City c = cts.get(cIndex);
					if (code.equals(c.getId())) {
						hasP = false;
						i = pIndex;
						j = cIndex;
						break;
					} else {
						ArrayList<District> ds = c.getDistricts();
						boolean hasC = true;
						for (int dIndex = 0; dIndex < ds.size(); dIndex++) {
							District d = ds.get(dIndex);
							if (code.equals(d.getId())) {
								hasC = false;
								i = pIndex;
								j = cIndex;
								k = dIndex;
								break;
							}
						}
						if (!hasC) {
							hasP = false;
							break;
						}
					}
				}
				if (!hasP) {
					break;
				}
			}
		}
		// After the search, the city and district lists are rebuilt for the matched province and
		// city, in that order, since each level's labels come from the level above.
		npProvince.setValue(i);
		cList.clear();
		cList.addAll(pList.get(i).getCities());
		cities = new String[cList.size()];
		for (int m = 0; m < cities.length; m++) {
			cities[m] = cList.get(m).getName();
		}
		npCity.setMinValue(0);
		if (cities.length - 1 > npCity.getMaxValue()) {
			npCity.setDisplayedValues(cities);
			npCity.setMaxValue(cities.length - 1);
		} else {
			npCity.setMaxValue(cities.length - 1);
			npCity.setDisplayedValues(cities);
		}
		// The city value is set only after the range update, so index j lies within the new range.
		npCity.setValue(j);
		dList.clear();
		dList.addAll(cList.get(j).getDistricts());
		districts = new String[dList.size()];
		for (int m = 0; m < districts.length; m++) {
			districts[m] = dList.get(m).getName();
		}
		npDistrict.setMinValue(0);
		if (districts.length - 1 > npDistrict.getMaxValue()) {
			npDistrict.setDisplayedValues(districts);
			npDistrict.setMaxValue(districts.length - 1);
		} else {
			npDistrict.setMaxValue(districts.length - 1);
			npDistrict.setDisplayedValues(districts);
		}
		npDistrict.setValue(k);
	}

	private void loadView() {
		// Rebuilds the chip strip from scratch on each call, one chip per entry.
		llDetail.removeAllViews();
		for (int i = 0; i < trafficList.size(); i++) {
			// Labels use the 1-based position, so they renumber after a removal, while removal
			// uses the stable entry number captured here. E.g. removing the second of three
			// entries relabels the old third as 交通2.
			final int k = i + 1;
			final int mNumber = trafficList.get(i).getNumber();
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(
					getResources().getDimensionPixelOffset(
							R.dimen.distance_10dp), 0, 0, 0);
			LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tParams.setMargins(
					getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
					0, 0, 0);
			LinearLayout llItem = new LinearLayout(this);
			llItem.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_add_pay_submit_file_affix));
			llItem.setGravity(Gravity.CENTER_VERTICAL);
			llItem.setOrientation(LinearLayout.HORIZONTAL);
			llItem.setPadding(
					getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
					getResources().getDimensionPixelOffset(R.dimen.distance_2dp),
					getResources()
							.getDimensionPixelOffset(R.dimen.distance_5dp),
					getResources().getDimensionPixelOffset(R.dimen.distance_2dp));
			llItem.setLayoutParams(lParams);
			llItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last remaining entry cannot be removed; a tap on its chip does nothing.
					if (trafficList.size() != 1) {
						for (int i = 0; i < trafficList.size(); i++) {
							if (trafficList.get(i).getNumber() == mNumber) {
								trafficList.remove(i);
								break;
							}
						}
						// Both the list rows and the chips are refreshed, since both are drawn
						// from trafficList.
						feeAdapter.notifyDataSetChanged();
						loadView();
					}
				}
			});
			TextView name = new TextView(this);
			name.setText("交通" + k);
			name.setTextColor(getResources().getColor(R.color.main_text));
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.textsize_28px));
			name.setLayoutParams(iParams);
			llItem.addView(name);
			ImageView close = new ImageView(this);
			close.setBackgroundResource(R.mipmap.ic_performance_record_detail_close);
			close.setLayoutParams(tParams);
			llItem.addView(close);
			llDetail.addView(llItem);
		}
	}

	/**
	 * Appends a blank entry numbered with the current feeNumber and refreshes the rows. Callers
	 * increment the counter first and redraw the chip strip themselves with loadView.
	 */
	private void addTraffic() {
		PaySubDetail info = new PaySubDetail();
		info.setStart("");
		info.setEnd("");
		info.setStartCode("");
		info.setEndCode("");
		info.setStartTime("");
		info.setEndTime("");
		info.setPerson(person);
		info.setVehicle(0);
		info.setPages(0);
		info.setFee("0");
		info.setNumber(feeNumber);
		info.setCode(1001);
		trafficList.add(info);
		feeAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds each entry to a row of place, time, person, page, fee and vehicle fields. The row's
	 * listeners write edits straight back into trafficList at the row's position.
	 */
	private class FeeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PaySubDetail> list;

		private FeeAdapter(ArrayList<PaySubDetail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(ReimburseTravelTrafficActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PaySubDetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is replaced, so each call builds a fresh row and attaches its listeners
			// to that row only.
			convertView = mInflater.inflate(
					R.layout.listitem_reimburse_travel_traffic, null);
			final TextView tvStart = (TextView) convertView
					.findViewById(R.id.tv_item_reimburse_travel_traffic_start);
			final TextView tvEnd = (TextView) convertView
					.findViewById(R.id.tv_item_reimburse_travel_traffic_end);
			final TextView tvStartTime = (TextView) convertView
					.findViewById(R.id.tv_item_reimburse_travel_traffic_starttime);
			final TextView tvEndTime = (TextView) convertView
					.findViewById(R.id.tv_item_reimburse_travel_traffic_endtime);
			final EditText etPerson = (EditText) convertView
					.findViewById(R.id.et_item_reimburse_travel_traffic_person);
			final EditText etPages = (EditText) convertView
					.findViewById(R.id.et_item_reimburse_travel_traffic_pages);
			final EditText tvFee = (EditText) convertView
					.findViewById(R.id.et_item_reimburse_travel_traffic_fee);
			Spinner spVehicle = (Spinner) convertView
					.findViewById(R.id.sp_item_reimburse_travel_traffic_vehicle);
			PaySubDetail item = getItem(position);
			tvStart.setText(item.getStart());
			tvEnd.setText(item.getEnd());
			tvStartTime.setText(item.getStartTime());
			tvEndTime.setText(item.getEndTime());
			etPerson.setText(String.valueOf(item.getPerson()));
			etPages.setText(String.valueOf(item.getPages()));
			tvFee.setText(item.getFee());
			ArrayAdapter<String> sp = new ArrayAdapter<String>(
					ReimburseTravelTrafficActivity.this,
					R.layout.sp_reimburse_travel_traffic_vehicle, vehicles);
			sp.setDropDownViewResource(R.layout.sp_reimburse_travel_traffic_vehicle);
			spVehicle.setAdapter(sp);
			// The entry's stored vehicle index selects the matching label, and selection events
			// write the chosen index back.
			spVehicle.setSelection(item.getVehicle());
			spVehicle
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							trafficList.get(position).setVehicle(arg2);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			tvFee.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Normalises the fee: empty becomes "0", a leading zero before an integer part
					// is dropped, and a leading dot gets a zero. Each setText fires this watcher
					// again, so the steps repeat until the text is stable; e.g. "007" becomes "07"
					// then "7", and ".5" becomes "0.5". "0.5" is kept because it contains a dot.
					String newStr = String.valueOf(s);
					if ("".equals(newStr)) {
						tvFee.setText("0");
					} else if (newStr.startsWith("0") && newStr.length() > 1) {
						if (!newStr.contains(".")) {
							tvFee.setText(newStr.substring(1));
						}
					} else if (newStr.startsWith(".")) {
						tvFee.setText("0" + newStr);
					}
					// Reads the field again because the nested calls may have changed it, then
					// moves the cursor to the end and stores the final text.
					String s1 = String.valueOf(tvFee.getText());
					tvFee.setSelection(s1.length());
					trafficList.get(position).setFee(s1);
				}
			});
			etPerson.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same normalisation for whole numbers: empty becomes "0" and leading zeros
					// are stripped one per nested call. E.g. typing 3 after "0" gives "03", then
					// "3".
					String newStr = String.valueOf(s);
					if ("".equals(newStr)) {
						etPerson.setText("0");
					} else if (newStr.startsWith("0") && newStr.length() > 1) {
						etPerson.setText(newStr.substring(1));
					}
					// The parsed final text becomes the entry's person count.
					int m = Integer
							.valueOf(String.valueOf(etPerson.getText()));
					etPerson.setSelection(String.valueOf(etPerson.getText())
							.length());
					trafficList.get(position).setPerson(m);
				}
			});
			etPages.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Page count follows the same rules as person count.
					String newStr = String.valueOf(s);
					if ("".equals(newStr)) {
						etPages.setText("0");
					} else if (newStr.startsWith("0") && newStr.length() > 1) {
						etPages.setText(newStr.substring(1));
					}
					int m = Integer.valueOf(String.valueOf(etPages.getText()));
					etPages.setSelection(String.valueOf(etPages.getText())
							.length());
					trafficList.get(position).setPages(m);
				}
			});
			tvStartTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records which row and which TextView the dialog will write to before showing
					// it.
					timePosition = position;
					String timeStr = String.valueOf(tvStartTime.getText());
					// An empty time leaves the pickers where their last use left them; a set time
					// moves them to that date.
					if (!"".equals(timeStr)) {
						resetTime(timeStr);
					}
					timeType = 0;
					tvStartTimeM = tvStartTime;
					// Dismissing first when the shared dialog is already up keeps a single visible
					// instance.
					if (timeDialog.isShowing()) {
						timeDialog.dismiss();
					}
					timeDialog.show();
				}
			});
			// Mirrors the start-time click, with timeType 1 and the end-time TextView.
			tvEndTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					timePosition = position;
					String timeStr = String.valueOf(tvEndTime.getText());
					if (!"".equals(timeStr)) {
						resetTime(timeStr);
					}
					timeType = 1;
					tvEndTimeM = tvEndTime;
					if (timeDialog.isShowing()) {
						timeDialog.dismiss();
					}
					timeDialog.show();
				}
			});
			tvStart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// placeDialog is null when no region list was passed in, and then the place
					// fields do nothing.
					if (placeDialog == null) {
						return;
					}
					placePosition = position;
					String placeCode = trafficList.get(position).getStartCode();
					// A stored code restores the pickers to that place; an empty code leaves them
					// as last used.
					if (!"".equals(placeCode)) {
						resetPlace(placeCode);
					}
					placeType = 0;
					tvStartM = tvStart;
					if (placeDialog.isShowing()) {
						placeDialog.dismiss();
					}
					placeDialog.show();
				}
			});
			tvEnd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (placeDialog == null) {
						return;
					}
					// Works like the start place, but reads the end code and marks the end as the
					// target with placeType 1.
					placePosition = position;
					String placeCode = trafficList.get(position).getEndCode();
					if (!"".equals(placeCode)) {
						resetPlace(placeCode);
					}
					placeType = 1;
					tvEndM = tvEnd;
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
