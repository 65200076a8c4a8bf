/*
 * Shows the traffic-fee rows of a travel reimbursement as an editable list, with one shared date
 * dialog and one shared province/city/district dialog. Row views write edits straight into
 * trafficList, the list held by the ReimburseTravelDetail taken from the fragment arguments; fee
 * and page edits and fee-standard results are then pushed to the host activity through
 * updateActivity. A row click stores which row and which side (start or end) is being edited,
 * pre-positions the dialog with resetTime or resetPlace, and the dialog buttons write into that
 * row. Picking the end place of the first row also sets the first stay's place and requests
 * accommodation and meal standards from the server. The department-bill view sums all fees and
 * opens the department bill screen only when the sum is positive.
 */
package com.sydanix.mobilehrp.ui.approve.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.travel.ReimburseTravelDetail;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelDeptBillActivity;
import com.sydanix.mobilehrp.widget.MyNumberPicker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 交通费界面
 */
public class ReimburseTravelTrafficFragment extends Fragment {
    // 单例控件
    private LoadingDialog loadingDialog;
    /**
     * Host activity, cast in initView; updateActivity relies on it to receive the edited detail
     * and refresh its fragments, so this fragment can only live in a
     * ReimburseTravelDetailActivity.
     */
    private ReimburseTravelDetailActivity mActivity;

    // 页面组件
    private ListView mLv;
    private TextView tvDeptBill;
    private FeeAdapter feeAdapter;

    // 日期对话框用到的全局变量
    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;
    private AlertDialog timeDialog;
    private Calendar calendar;
    private String[] years, days;
    private int year, month, day, maxDay;
    /**
     * timeType is 0 when the date dialog edits a start time and 1 for an end time; timePosition is
     * the list row the dialog writes into. Both are set by the row click listeners just before the
     * dialog is shown.
     */
    private int timeType, timePosition;
    /**
     * Views of the row that opened the date dialog, kept so the dialog buttons can update the
     * visible text as well as the data row.
     */
    private TextView tvStartTimeM, tvEndTimeM;

    // 地点对话框用到的全局变量
    private MyNumberPicker npProvince, npCity, npDistrict;
    private AlertDialog placeDialog;
    private ArrayList<Province> pList;
    /**
     * Cities and districts currently shown in npCity and npDistrict; they are cleared and refilled
     * on every cascade so that picker index i always matches element i here.
     */
    private ArrayList<City> cList = new ArrayList<>();
    private ArrayList<District> dList = new ArrayList<>();
    private String[] provinces, cities, districts;
    private String province, city, area;
    /**
     * Same scheme as timeType and timePosition, but for the place dialog: 0 writes the start
     * place, 1 the end place, of row placePosition.
     */
    private int placeType, placePosition;
    private TextView tvStartM, tvEndM;

    // 电子报账单用到的全局变量
    private String traveller;
    private String deptId;
    private String deptName;
    private String bxdId;

    // 界面所需数据
    public static String[] vehicles = {"", "飞机（公务网购票）", "飞机（委托购票）", "飞机（自助购票）", "火车", "动车", "长途汽车", "轮船"};
    /**
     * Zero-padded month labels; index i equals Calendar.MONTH value i, so npMonth's value can be
     * passed to and read from Calendar without conversion.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private ReimburseTravelDetail reimburseTravelDetail;
    /**
     * The same list object as reimburseTravelDetail.getTraffics() and FeeAdapter.list, so every
     * write through it also changes the detail that is later handed to the activity.
     */
    private ArrayList<PaySubDetail> trafficList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reimburse_travel_traffic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView loads reimburseTravelDetail and mLv, initData needs both, and
        // initPlaceDialog needs pList which initData sets.
        initView(view);
        initData();
        initTimeDialog();
        initPlaceDialog();
    }

    /** 初始化界面 **/
    private void initView(View view) {
        // 初始化控件
        reimburseTravelDetail = (ReimburseTravelDetail) getArguments().getSerializable("reimuburseTravelDetail");
        // The detail must be in the arguments under this exact key; getArguments() returning null
        // or a missing key would fail in initData when the detail is read.
        loadingDialog = new LoadingDialog(getActivity());
        mActivity = (ReimburseTravelDetailActivity) getActivity();
        mLv = view.findViewById(R.id.lv_fragment_reimburse_travel_traffic);
        tvDeptBill = view.findViewById(R.id.tv_fragment_reimburse_travel_traffic_dept_bill);

        // 部门账页面
        tvDeptBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sums fees with BigDecimal to avoid floating-point rounding; each fee string must
                // be a valid BigDecimal number, which the fee TextWatcher keeps by turning an
                // empty field into "0".
                BigDecimal total = new BigDecimal("0");
                for (int i = 0; i < trafficList.size(); i++) {
                    total = total.add(new BigDecimal(trafficList.get(i).getFee()));
                }
                // An empty list gives a total of 0 and goes to the toast branch, so
                // trafficList.get(0) below is reached only when at least one row exists.
                if (total.doubleValue() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ReimburseTravelDeptBillActivity.class);
                    intent.putExtra("total", String.valueOf(total));
                    intent.putExtra("type", "traffic");
                    intent.putExtra("deptId", deptId);
                    intent.putExtra("deptName", deptName);
                    intent.putExtra("bxdId", bxdId);
                    // The department bill screen receives the code of the first traffic row only,
                    // together with the total of all rows.
                    intent.putExtra("code", String.valueOf(trafficList.get(0).getCode()));
                    intent.putExtra("traveller", traveller);
                    startActivity(intent);
                } else {
                    ToastUtil.toast(mActivity, "没有费用无需填写部门账！");
                }
            }
        });
    }

    /** 初始化数据 **/
    private void initData() {
        // 数据之前查询出来的数据
        deptId = reimburseTravelDetail.getApplyDeptId();
        // Department, bill id and traveller are kept only to be passed to the department bill
        // screen.
        deptName = reimburseTravelDetail.getApplyDeptName();
        bxdId = reimburseTravelDetail.getId();
        // Builds the traveller string as id_name pairs joined by commas, e.g. persons (7, A) and
        // (9, B) give "7_A,9_B"; with no persons traveller stays null.
        for (int i = 0; i < reimburseTravelDetail.getPersons().size(); i++) {
            PaySubDepartment person = reimburseTravelDetail.getPersons().get(i);
            if (i == 0) {
                traveller = person.getId() + "_" + person.getName();
            } else {
                traveller += "," + person.getId() + "_" + person.getName();
            }
        }

        // pList is the province tree with nested cities and districts used by the place dialog; it
        // may be null, in which case initPlaceDialog skips building the dialog.
        trafficList = reimburseTravelDetail.getTraffics();
        pList = reimburseTravelDetail.getpList();
        // 适配器
        feeAdapter = new FeeAdapter(trafficList);
        mLv.setAdapter(feeAdapter);
        setSharedElementEnterTransition(feeAdapter);
    }

    /** 初始化日期对话框 **/
    private void initTimeDialog() {
        // view，日期对话框
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zcpd_plan_list_time, null);
        // 对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        // 获取年月日的值
        calendar = Calendar.getInstance();
        // The date pickers start on the current date; calendar is kept as a field so later
        // listeners can recompute the day count for a changed year or month.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 年NumberPicker
        npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
        // 101 year labels from 50 years before to 50 years after the current year, so picker index
        // 50 is the current year and index k is currentYear + k − 50.
        years = new String[101];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf((i - 50) + year);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 月NumberPicker
        npMonth = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based, matching the index into months.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 日NumberPicker
        npDay = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_day);
        // Day labels "01".."maxDay" for the current month; picker index i stands for day i + 1.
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
        // day is 1-based, the picker index 0-based.
        npDay.setValue(day - 1);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 年变化
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Changing the year can change the length of the shown month (February in a leap
                // year has 29 days instead of 28), so the day labels are rebuilt for the new
                // maximum.
                calendar.set(Calendar.YEAR, Integer.parseInt(years[i1]));
                year = calendar.get(Calendar.YEAR);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
                days = new String[maxDay];
                for (int j = 0; j < maxDay; j++) {
                    if (j < 9) {
                        days[j] = "0" + (j + 1);
                    } else {
                        days[j] = String.valueOf(j + 1);
                    }
                }
                // NumberPicker.setDisplayedValues rejects an array shorter than maxValue −
                // minValue + 1, so when the list grows the new labels go in before raising the
                // maximum, and when it shrinks the maximum is lowered before the shorter labels go
                // in.
                if (days.length - 1 > npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                } else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Keeps the selected day inside the new month, e.g. day 31 when switching to a
                // 30-day month moves the picker to index 29 and sets day to 30.
                if (day > maxDay) {
                    npDay.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    npDay.setValue(day - 1);
                }
            }
        });

        // 月变化
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Setting the day to 1 first keeps Calendar from rolling over when the current day
                // does not exist in the target month; without it, a day of 31 set to a 30-day
                // month would move into the following month and give the wrong maximum.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, i1);
                month = calendar.get(Calendar.MONTH);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
                days = new String[maxDay];
                for (int j = 0; j < maxDay; j++) {
                    if (j < 9) {
                        days[j] = "0" + (j + 1);
                    } else {
                        days[j] = String.valueOf(j + 1);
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

        // 日变化
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Keeps day 1-based, e.g. index 4 is day 5, so the clamping in the year and month
                // listeners compares against maxDay directly.
                day = i1 + 1;
            }
        });

        // 确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds a yyyy-MM-dd string from the displayed labels, which are already
                // zero-padded, e.g. indices for month 3 and day 7 give "...-03-07".
                String time = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
                // Writes to the row and view recorded by the click that opened the dialog: start
                // time for timeType 0, end time otherwise.
                if (timeType == 0) {
                    tvStartTimeM.setText(time);
                    trafficList.get(timePosition).setStartTime(time);
                } else {
                    tvEndTimeM.setText(time);
                    trafficList.get(timePosition).setEndTime(time);
                }
                timeDialog.dismiss();
            }
        });

        // 清空按钮
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing stores an empty string, which the row click listeners treat as "no
                // date" and so skip resetTime next time.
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

        // 创建dialog
        timeDialog = builder.create();
    }

    /** 初始化地点对话框 **/
    private void initPlaceDialog() {
        // view，地点对话框
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_province_city_edittext, null);
        // 对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        // Without a province tree the method returns before builder.create(), leaving placeDialog
        // null; the start and end place click listeners check for null and then do nothing.
        if (pList == null) return;
        // Initial cascade shows the cities of the first province and the districts of its first
        // city, matching the pickers' initial value 0; this needs at least one province with at
        // least one city.
        cList.addAll(pList.get(0).getCities());
        dList.addAll(cList.get(0).getDistricts());

        // 省NumberPicker
        npProvince = (MyNumberPicker) view.findViewById(R.id.np_province_city_province);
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

        // 市NumberPicker
        npCity = (MyNumberPicker) view.findViewById(R.id.np_province_city_city);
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

        // 县NumberPicker
        npDistrict = (MyNumberPicker) view.findViewById(R.id.np_province_city_district);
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

        // 省级联市
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // 改变市列表和数组
                cList.clear();
                // Switching province replaces the city list with the new province's cities and
                // always resets the city and district pickers to their first entry.
                cList.addAll(pList.get(i1).getCities());
                cities = new String[cList.size()];
                for (int j = 0; j < cities.length; j++) {
                    cities[j] = cList.get(j).getName();
                }
                // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
                // 省市的化，先改变市的值再改变市的显示，就先判断市的值变多的情况
                npCity.setMinValue(0);
                npCity.setValue(0);
                if (cities.length - 1 > npCity.getMaxValue()) {
                    npCity.setDisplayedValues(cities);
                    npCity.setMaxValue(cities.length - 1);
                } else {
                    npCity.setMaxValue(cities.length - 1);
                    npCity.setDisplayedValues(cities);
                }
                // 改变县列表和数组
                dList.clear();
                // Districts follow the first city of the new province, because the city picker was
                // just reset to index 0.
                dList.addAll(cList.get(0).getDistricts());
                districts = new String[dList.size()];
                for (int j = 0; j < districts.length; j++) {
                    districts[j] = dList.get(j).getName();
                }
                // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
                // 省和县的化，先改变县的值再改变县的显示，就先判断县的值变多的情况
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

        // 市级联县
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // 改变县列表和数组
                dList.clear();
                // Switching city only rebuilds the district list; the province and its city list
                // stay as they are.
                dList.addAll(cList.get(i1).getDistricts());
                districts = new String[dList.size()];
                for (int j = 0; j < districts.length; j++) {
                    districts[j] = dList.get(j).getName();
                }
                // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
                // 市和县的化，先改变县的值再改变县的显示，就先判断县的值变多的情况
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

        // 确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the labels from the arrays the cascades last rebuilt, so the texts match
                // what the pickers show.
                province = provinces[npProvince.getValue()];
                city = cities[npCity.getValue()];
                area = districts[npDistrict.getValue()];
                // The stored place code is the id of the selected district, looked up through the
                // full tree by the three picker indices.
                String code = pList.get(npProvince.getValue()).getCities().get(npCity.getValue())
                        .getDistricts().get(npDistrict.getValue()).getId();
                String place;
                // The shown text is composed from the names: an empty city name gives just the
                // province; the listed placeholder city names give province plus district; an
                // empty district gives province plus city; otherwise city plus district.
                if ("".equals(city)) {
                    place = province;
                } else if ("市辖区".equals(city) || "县".equals(city) || "省直辖行政单位".equals(city) || "市".equals(city)) {
                    place = province + area;
                } else if ("".equals(area)) {
                    place = province + city;
                } else {
                    place = city + area;
                }

                if (placeType == 0) {
                    tvStartM.setText(place);
                    trafficList.get(placePosition).setStart(place);
                    trafficList.get(placePosition).setStartCode(code);
                } else {
                    tvEndM.setText(place);
                    trafficList.get(placePosition).setEnd(place);
                    trafficList.get(placePosition).setEndCode(code);

                    // 从第一条车票的结束城市带出住宿和补助
                    if (placePosition == 0) {
                        // 第一条交通费结束城市作为第一条住宿的地点
                        reimburseTravelDetail.getStays().get(0).setPlace(place);
                        // Only the end place of row 0 feeds the first stay; loadFeeStandard then
                        // runs asynchronously and refreshes the activity when the standards
                        // arrive.
                        reimburseTravelDetail.getStays().get(0).setPlaceCode(code);
                        // 查询住宿和补助的标准
                        loadFeeStandard(code);
                    }
                }
                placeDialog.dismiss();
            }
        });

        // 清空按钮
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears both text and code, so the next click on that field skips resetPlace and
                // the pickers stay where they were last left.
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

        // 创建dialog
        placeDialog = builder.create();
    }

    /** 日期选择器重新设置值 **/
    private void resetTime(String time) {
        // Expects a date string in the yyyy-MM-dd form written by the date dialog; the month read
        // here is treated as 1-based, as the subtraction below shows.
        year = DateUtil.getYearByTime(time);
        month = DateUtil.getMonthByTime(time);
        day = DateUtil.getDayByTime(time);
        // 设置年、月、对应的最大天数
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so the 1-based month from the string is reduced by one
        // before computing the month length.
        calendar.set(Calendar.MONTH, month - 1);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 设置新的日期选择器中的days（与当前年月对应）
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        // 设置年、月选择器的值
        npYear.setValue(year - (Integer.valueOf(DateUtil.getCurrYear())) + 50);
        npMonth.setValue(month - 1);
        // 对NumberPicker中的field值设置顺序导致闪退，情况做一下判断
        if (days.length - 1 > npDay.getMaxValue()) {
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length - 1);
        } else {
            npDay.setMaxValue(days.length - 1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // Same clamping as the year and month listeners, so a stored day larger than the month
        // length lands on the last day.
        if (day > maxDay) {
            npDay.setValue(maxDay - 1);
            day = maxDay;
        } else {
            npDay.setValue(day - 1);
        }
    }

    /** 省市县选择器重新设置值 **/
    private void resetPlace(String code) {
        // 定位code在pList中的省、市、县位置
        int p = 0, c = 0, d = 0;
        // city、district默认都未找到
        Boolean city = true, district = true;
        // Looks for the code first among province ids, then among city ids, then among district
        // ids, and records the matching indices p, c, d; a code that matches nothing leaves all
        // three at 0, so the pickers show the first entries.
        for (int i = 0; i < pList.size(); i++) {
            Province pom = pList.get(i);
            String id = pom.getId();
            if (code.equals(id)) {
                p = i;
                c = 0;
                d = 0;
                break;
            } else {
                ArrayList<City> cList = pom.getCities();
                for (int j = 0; j < cList.size(); j++) {
                    City cim = cList.get(j);
                    String cid = cim.getId();
                    if (code.equals(cid)) {
                        p = i;
                        c = j;
                        d = 0;
                        city = false;
                        break;
                    } else {
                        ArrayList<District> dList = cim.getDistricts();
                        for (int k = 0; k < dList.size(); k++) {
                            District dim = dList.get(k);
                            String did = dim.getId();
                            if (code.equals(did)) {
                                p = i;
                                c = j;
                                d = k;
                                city = false;
                                district = false;
                                break;
                            }
                        }
                        if (!district) {
                            city = false;
                            break;
                        }
                    }
                }
            }
            // The flags city and district start true and become false once a city- or
            // district-level match is found, which is what stops the outer loop after a deeper
            // match.
            if (!city) {
                break;
            }
        }

        // 设置省、市、县的value
        npProvince.setValue(p);
        // 设置city的displayed
        cList.clear();
        // Rebuilds the city list for the found province before setting the city value, so index c
        // is inside the picker's new range.
        cList.addAll(pList.get(p).getCities());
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
        // The value is set only after the range and labels are updated, so c is valid for the new
        // city list.
        npCity.setValue(c);

        // 设置district的displayed
        dList.clear();
        dList.addAll(cList.get(c).getDistricts());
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
        npDistrict.setValue(d);
    }

    /** 查询住宿和补助的标准 **/
    private void loadFeeStandard(String code) {
        // Request body for the accommodation and meal standards: the place code plus the logged-in
        // user's credentials, unit, organisation and today's date from getDate.
        Map<String, Object> map = new HashMap<>();
        map.put("placeCode", code);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());

        // Netroid runs the request asynchronously; the listener below shows the loading dialog and
        // applies the result.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_STANDARD, map, new getFeeStandardResponseListener());
        Netroid.addRequest(request);
    }
    /* 得到日期 */
    public String getDate() {
        // Returns today's date as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /** 更新activity中的数据 **/
    private void updateActivity(Boolean is_refresh) {
        // Hands the shared detail back to the activity and asks it to refresh its fragments; the
        // flag is true after new standards arrive and false after fee or page edits here.
        mActivity.updateReimburseDetail(reimburseTravelDetail);
        mActivity.refreshFragment(is_refresh);
    }

    /** 获取住宿补助标准的访问封装对象 **/
    private class getFeeStandardResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up from request start until onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Any exception while reading the response, such as a missing success or msg field, is
            // caught and only printed, so the rows stay unchanged and no toast appears.
            try {
                // 响应结果
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    String acc_standard;
                    // A missing or null standard is taken as "0" so the BigDecimal arithmetic
                    // below can still run.
                    if (data.isNull("accStandard")) {
                        acc_standard = "0";
                    } else {
                        acc_standard = data.getString("accStandard");
                    }
                    String food_standard;
                    if (data.isNull("foodStandard")) {
                        food_standard = "0";
                    } else {
                        food_standard = data.getString("foodStandard");
                    }
                    // Each stay gets the accommodation standard and a total of standard × persons
                    // × days, e.g. 300 for 2 persons over 3 days gives 1800.
                    for (PaySubDetail stay : reimburseTravelDetail.getStays()) {
                        int person = stay.getPerson();
                        int day = stay.getDay();
                        // 住宿标准需要乘以人数在乘以天数
                        BigDecimal standardTotal = new BigDecimal(acc_standard).multiply(new BigDecimal(person)).multiply(new BigDecimal(day));
                        stay.setStandard(acc_standard);
                        stay.setStandardTotal(String.valueOf(standardTotal));
                    }
                    // Only the first entry whose type is "food" receives the meal standard,
                    // computed the same way; the loop stops after it.
                    for (PaySubDetail other : reimburseTravelDetail.getOthers()) {
                        if ("food".equals(other.getType())) {
                            int person = other.getPerson();
                            int day = other.getDay();
                            // 补助标准需要乘以人数在乘以天数
                            BigDecimal standardTotal = new BigDecimal(food_standard).multiply(new BigDecimal(person)).multiply(new BigDecimal(day));
                            other.setStandard(food_standard);
                            other.setStandardTotal(String.valueOf(standardTotal));
                            break;
                        }
                    }
                    // 刷新activity中的数据
                    updateActivity(true);
                } else {
                    // On a failed result the server's msg is shown and the rows keep their old
                    // standards.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError netroidError) {
            super.onError(netroidError);
            // Each error type gets its own toast; no retry is made.
            if (netroidError instanceof TimeoutError) {
                Toast.makeText(getActivity(), "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (netroidError instanceof ServerError) {
                Toast.makeText(getActivity(), "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 适配器 **/
    public class FeeAdapter extends BaseAdapter {
        /**
         * The same list object as trafficList, so getItem returns the rows that the listeners
         * edit.
         */
        private ArrayList<PaySubDetail> list;
        private LayoutInflater mInflater;

        private FeeAdapter(ArrayList<PaySubDetail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaySubDetail getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // 布局，每次重新创建，保证监听器对应当前位置
            View itemView = mInflater.inflate(R.layout.listitem_reimburse_travel_traffic, null);
            // A new row view is inflated on every call and convertView is ignored, so the
            // listeners below always capture the current position i and never one from a recycled
            // row.
            final TextView tvStart = itemView.findViewById(R.id.tv_item_reimburse_travel_traffic_start);
            final TextView tvEnd = itemView.findViewById(R.id.tv_item_reimburse_travel_traffic_end);
            final TextView tvStartTime = itemView.findViewById(R.id.tv_item_reimburse_travel_traffic_starttime);
            final TextView tvEndTime = itemView.findViewById(R.id.tv_item_reimburse_travel_traffic_endtime);
            final EditText etPerson = itemView.findViewById(R.id.et_item_reimburse_travel_traffic_person);
            final EditText etPages = itemView.findViewById(R.id.et_item_reimburse_travel_traffic_pages);
            final EditText etFee = itemView.findViewById(R.id.et_item_reimburse_travel_traffic_fee);
            Spinner spVehicle = itemView.findViewById(R.id.sp_item_reimburse_travel_traffic_vehicle);
            // 交通工具
            spVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The spinner position is stored as the vehicle; position 0 is the empty entry
                    // of vehicles.
                    trafficList.get(i).setVehicle(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
            // 费用
            etFee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String content = String.valueOf(s);
                    // Calling setText here re-enters this watcher with the normalised text, e.g.
                    // "05" becomes "5" and the inner pass stores "5"; an empty field becomes "0"
                    // and ".5" becomes "0.5", while a leading zero followed by a decimal point, as
                    // in "0.5", is left alone.
                    if ("".equals(content)) {
                        etFee.setText("0");
                    } else if (content.startsWith("0") && content.length() > 1) {
                        String dest = content;
                        if (!dest.contains(".")) {
                            etFee.setText(dest.substring(1));
                        }
                    } else if (content.startsWith(".")) {
                        etFee.setText("0" + content);
                    }
                    // Reads the field again because setText above may have changed it; the cursor
                    // is moved to the end so typing continues after the last character.
                    String fee = String.valueOf(etFee.getText());
                    etFee.setSelection(fee.length());	//设置新旧内容在光标最后
                    // 写回数据源
                    trafficList.get(i).setFee(fee);
                    reimburseTravelDetail.setTraffics(trafficList);
                    updateActivity(false);
                }
            });
            // 人数
            etPerson.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String content = String.valueOf(s);
                    if ("".equals(content)) {
                        etPerson.setText("0");
                    } else if (content.startsWith("0") && content.length() > 1) {
                        etPerson.setText(content.substring(1));
                    }
                    // Person count is written to the row only; unlike fee and pages, it does not
                    // call updateActivity.
                    int person = Integer.valueOf(String.valueOf(etPerson.getText()));
                    etPerson.setSelection(String.valueOf(etPerson.getText()).length());	//设置新旧内容在光标最后
                    // 写回数据源
                    trafficList.get(i).setPerson(person);
                }
            });
            // 张数
            etPages.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String content = String.valueOf(s);
                    if ("".equals(content)) {
                        etPages.setText("0");
                    } else if (content.startsWith("0") && content.length() > 1) {
                        etPages.setText(content.substring(1));
                    }
                    // Integer.valueOf throws on text that is not a whole number; the empty case is
                    // turned into "0" above, so an empty field does not reach this parse.
                    int pages = Integer.valueOf(String.valueOf(etPages.getText()));
                    etPages.setSelection(String.valueOf(etPages.getText()).length());	//设置新旧内容在光标最后
                    // 写回数据源
                    trafficList.get(i).setPages(pages);
                    reimburseTravelDetail.setTraffics(trafficList);
                    updateActivity(false);
                }
            });
            // 开始时间
            tvStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the row and the start side, pre-positions the pickers from the shown
                    // date if there is one, and remembers this row's view for the dialog's
                    // buttons.
                    timePosition = i;
                    String date = String.valueOf(tvStartTime.getText());
                    if (!"".equals(date)) {
                        resetTime(date);
                    }
                    timeType = 0;
                    tvStartTimeM = tvStartTime;
                    // The single dialog is shared by all rows, so an open instance is closed
                    // before it is shown again for this row.
                    if (timeDialog.isShowing()) {
                        timeDialog.dismiss();
                    }
                    timeDialog.show();
                }
            });
            // 结束时间
            tvEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePosition = i;
                    String date = String.valueOf(tvEndTime.getText());
                    if (!"".equals(date)) {
                        resetTime(date);
                    }
                    timeType = 1;
                    tvEndTimeM = tvEndTime;
                    if (timeDialog.isShowing()) {
                        timeDialog.dismiss();
                    }
                    timeDialog.show();
                }
            });
            // 起始地
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // placeDialog is null when there was no province tree; the click is then
                    // ignored.
                    if (placeDialog == null) return;
                    placePosition = i;
                    // Pre-positions the pickers on the stored start code; with no code the pickers
                    // keep their last position.
                    String startCode = trafficList.get(i).getStartCode();
                    if (startCode != null && !"".equals(startCode)) {
                        resetPlace(startCode);
                    }
                    placeType = 0;
                    tvStartM = tvStart;
                    if (placeDialog.isShowing()) {
                        placeDialog.dismiss();
                    }
                    placeDialog.show();
                }
            });
            // 结束地
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (placeDialog == null) return;
                    placePosition = i;
                    String endCode = trafficList.get(i).getEndCode();
                    if (endCode != null && !"".equals(endCode)) {
                        resetPlace(endCode);
                    }
                    placeType = 1;
                    tvEndM = tvEnd;
                    if (placeDialog.isShowing()) {
                        placeDialog.dismiss();
                    }
                    placeDialog.show();
                }
            });
            // 取出数据源写到控件中
            final PaySubDetail myItem = getItem(i);
            // Fills the views from the row after the listeners are attached, so these setText
            // calls also run the watchers and write the same values back into trafficList, and the
            // fee and page watchers call updateActivity(false).
            tvStart.setText(myItem.getStart());
            tvEnd.setText(myItem.getEnd());
            tvStartTime.setText(myItem.getStartTime());
            tvEndTime.setText(myItem.getEndTime());
            etPerson.setText(String.valueOf(myItem.getPerson()));
            etPages.setText(String.valueOf(myItem.getPages()));
            etFee.setText(myItem.getFee());
            // 交通工具
            ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<>(getActivity(), R.layout.sp_reimburse_travel_traffic_vehicle, vehicles);
            vehicleAdapter.setDropDownViewResource(R.layout.sp_reimburse_travel_traffic_vehicle);
            spVehicle.setAdapter(vehicleAdapter);
            // Selecting the stored index also fires onItemSelected, which writes the same index
            // back to the row.
            spVehicle.setSelection(myItem.getVehicle());

            return itemView;
        }
    }

}
