/*
 * Shows and edits the stay-fee lines of a travel reimbursement detail that arrives in the fragment
 * arguments, in a ListView backed by the inner FeeAdapter. Each row's inputs write straight into
 * the shared stayList entries, and calStandardTotal recomputes person × day × standard for that
 * row; fee and page edits also push the whole detail back to the host activity. Dates and places
 * are picked in two reusable dialogs built once in onViewCreated. A row click stores its index in
 * timePosition or placePosition and may preload the pickers from the row's current value through
 * resetTime or resetPlace; the dialog buttons then write to that row.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.approve.travel.ReimburseTravelDetail;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDepartment;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelDeptBillActivity;
import com.sydanix.mobilehrp.widget.MyNumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment for the stay lines of one reimbursement; it must be hosted by
 * ReimburseTravelDetailActivity, because initView casts getActivity() to that type.
 */
public class ReimburseTravelStayFragment extends Fragment {

    /**
     * Host activity, used by updateActivity to receive the edited detail and as the Context for
     * the toast and the dept-bill Intent.
     */
    private ReimburseTravelDetailActivity mActivity;

    private ListView mLv;
    private TextView tvDeptBill;

    /**
     * Detail read from the "reimuburseTravelDetail" argument; onActivityResult replaces it when a
     * detail comes back with result code 3.
     */
    private ReimburseTravelDetail reimburseTravelDetail;
    /**
     * The same list object the adapter displays, so the watchers and dialogs change rows in place
     * and notifyDataSetChanged redraws them.
     */
    private ArrayList<PaySubDetail> stayList;
    /**
     * Province tree (province → cities → districts) that feeds the place pickers; when it is null,
     * no place dialog is built.
     */
    private ArrayList<Province> pList;

    private String deptId;
    private String deptName;
    private String bxdId;
    /**
     * Comma-joined "id_name" pairs of every person on the detail, sent to the dept-bill screen.
     */
    private String traveller;

    private FeeAdapter feeAdapter;

    /**
     * Each dialog is created once and reused for every row; only the target index and the picker
     * positions change between showings.
     */
    private AlertDialog placeDialog,timeDialog;

    private NumberPicker npDay,npYear,npMonth;
    /**
     * years holds 101 entries with the current year at index 50; days is rebuilt whenever the year
     * or month changes the month length.
     */
    private String[] days,years;
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * day is a 1-based day of the month, so the day picker index is always day-1; maxDay is the
     * length of the month held in c.
     */
    private int day,year,month,maxDay;
    /**
     * Calendar shared by the year and month listeners and by resetTime; its year and month decide
     * maxDay.
     */
    private Calendar c;
    private int timeType;   // 0-开始时间 1-结束时间
    /**
     * Row index that the time dialog buttons write to, set by the row's start or end click.
     */
    private int timePosition;

    private MyNumberPicker npProvince,npCity,npDistrict;
    private String[] provinces,cities,districts;
    /**
     * Cities of the selected province and districts of the selected city; cities and districts
     * hold their names at the same indices for the pickers.
     */
    private ArrayList<City> cList = new ArrayList<>();
    private ArrayList<District> dList = new ArrayList<>();
    private String province,city,area;
    /**
     * Row index the place dialog writes to.
     */
    private int placePosition;
    /**
     * TextView of the row that opened the place dialog; the confirm and clear buttons set its text
     * directly.
     */
    private TextView tvPlaceM;
    private int feeNumber;
    private int person;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reimburse_travel_stay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData needs the views from initView, and both dialog builders read
        // stayList and pList, which initData fills.
        initView(view);
        initData();
        initTimeDialog();
        initPlaceDialog();
    }

    private void initView(View view) {
        // Requires arguments carrying the detail under this exact key; without them getArguments()
        // returns null and this line throws.
        reimburseTravelDetail = (ReimburseTravelDetail) getArguments().getSerializable("reimuburseTravelDetail");
        mActivity = (ReimburseTravelDetailActivity) getActivity();
        mLv = (ListView) view.findViewById(R.id.lv_fragment_reimburse_travel_stay);
        tvDeptBill = (TextView) view.findViewById(R.id.tv_fragment_reimburse_travel_stay_dept_bill);
        tvDeptBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sums every row's fee as a BigDecimal, so each fee string must parse as a number;
                // the fee watcher keeps an empty field as "0". For example, fees "120.5" and "80"
                // give 200.5.
                BigDecimal total = new BigDecimal("0");
                for (int i=0;i<stayList.size();i++){
                    total = total.add(new BigDecimal(stayList.get(i).getFee()));
                }
                // A zero total shows a toast instead of opening the dept-bill screen.
                if(total.doubleValue() > 0){
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ReimburseTravelDeptBillActivity.class);
                    intent.putExtra("total",String.valueOf(total));
                    intent.putExtra("type","stay");
                    intent.putExtra("deptId",deptId);
                    intent.putExtra("deptName",deptName);
                    intent.putExtra("bxdId",bxdId);
                    // A total above zero means at least one row exists, so index 0 is safe here.
                    intent.putExtra("code",String.valueOf(stayList.get(0).getCode()));
                    intent.putExtra("traveller",traveller);
                    startActivity(intent);
                }else{
                    ToastUtil.toast(mActivity,"没有费用无需填写部门账！");
                }
            }
        });
    }

    private void initData() {
        deptId = reimburseTravelDetail.getApplyDeptId();
        deptName = reimburseTravelDetail.getApplyDeptName();
        bxdId = reimburseTravelDetail.getId();
        // Builds traveller from every person; for persons (7, A) and (9, B) the result is
        // "7_A,9_B". With no persons it stays null.
        for (int i=0;i<reimburseTravelDetail.getPersons().size();i++){
            PaySubDepartment department = reimburseTravelDetail.getPersons().get(i);
            if(i == 0){
                traveller = department.getId() + "_" + department.getName();
            }else{
                traveller = traveller + "," + department.getId() + "_" + department.getName();
            }
        }
        // 住宿费
        stayList = reimburseTravelDetail.getStays();
        pList = reimburseTravelDetail.getpList();
        // The adapter wraps stayList itself rather than a copy.
        feeAdapter = new FeeAdapter(stayList);
        mLv.setAdapter(feeAdapter);
        setSharedElementEnterTransition(feeAdapter);
    }

    private void initTimeDialog() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zcpd_plan_list_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(inflate);
        // 获取系统信息
        c = Calendar.getInstance();
        // The pickers start at today's date.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);    // 获取本月份的最大天数
        npYear = (NumberPicker)inflate.findViewById(R.id.np_zcpd_plan_list_year);
        // Year picker spans the current year minus 50 to plus 50, so index 50 is the current year
        // and resetTime relies on that offset.
        years = new String[101];
        for (int i=0;i<101;i++){
            years[i] = String.valueOf(year-50+i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length-1);
        npYear.setValue(50);    //设置 当前年=中间值
        npYear.setDescendantFocusability(npYear.FOCUS_BLOCK_DESCENDANTS);   //设置不可编辑
        npMonth = (NumberPicker)inflate.findViewById(R.id.np_zcpd_plan_list_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length-1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(npMonth.FOCUS_BLOCK_DESCENDANTS);
        npDay = (NumberPicker)inflate.findViewById(R.id.np_zcpd_plan_list_day);
        // Day labels are zero-padded ("01" to "09", then "10" and up), with as many entries as the
        // current month has days.
        days = new String[maxDay];
        for (int i=0;i<maxDay;i++){
            if(i<9){
                days[i] = "0" + (i+1);
            }else{
                days[i] = String.valueOf(i+1);
            }
        }
        npDay.setDisplayedValues(days);
        npDay.setMinValue(0);
        npDay.setMaxValue(days.length-1);
        npDay.setValue(day-1);
        npDay.setDescendantFocusability(npDay.FOCUS_BLOCK_DESCENDANTS);
        //                  解决 NumberPicker设置setDisplayedValues(dishes)后 setMaxValue()无效问题（先设setMaxValue() 再赋值 )
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);    // 获取本月份的最大天数
                days = new String[maxDay];
                for (int i=0;i<maxDay;i++){
                    if(i<9){
                        days[i] = "0" + (i+1);
                    }else{
                        days[i] = String.valueOf(i+1);
                    }
                }
                // When the list grows, the longer array is installed before the max is raised;
                // when it shrinks, the max is lowered first. Either way the displayed array covers
                // every index from min to max during the switch.
                if((days.length-1)>npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length -1);
                } else {
                    npDay.setMaxValue(days.length -1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Clamps a day past the new month's end, e.g. day 31 moving to a 30-day month
                // becomes 30, and keeps the field in step with the picker.
                if(day>maxDay){
                    npDay.setValue(maxDay-1);
                    day = maxDay;
                }else{
                    npDay.setValue(day-1);
                }
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Sets the day to 1 before changing the month so a lenient Calendar cannot roll
                // over; on January 31, setting February would otherwise normalize to early March
                // and give the wrong maxDay.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);    // 获取本月份的最大天数
                days = new String[maxDay];
                for (int i=0;i<maxDay;i++){
                    if(i<9){
                        days[i] = "0" + (i+1);
                    }else{
                        days[i] = String.valueOf(i+1);
                    }
                }
                if((days.length-1)>npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length -1);
                } else {
                    npDay.setMaxValue(days.length -1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                if(day>maxDay){
                    npDay.setValue(maxDay-1);
                    day = maxDay;
                }else{
                    npDay.setValue(day-1);
                }
            }
        });
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the 0-based picker index back to a 1-based day.
                day = newVal+1;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds a "year-MM-dd" string from the displayed labels; for example, indices 50,
                // 2 and 4 give the current year followed by "-03-05".
                String dateStr = years[npYear.getValue()]+"-"+months[npMonth.getValue()]+"-"+days[npDay.getValue()];
                // timeType 0 writes the start time and any other value writes the end time of the
                // row saved in timePosition.
                if(timeType == 0) {
                    stayList.get(timePosition).setStartTime(dateStr);
                }else{
                    stayList.get(timePosition).setEndTime(dateStr);
                }
                // The day count and standard total are only recomputed once both dates are
                // non-empty; DateUtil.getDayBy2Time supplies the count.
                if(!"".equals(stayList.get(timePosition).getStartTime()) && !"".equals(stayList.get(timePosition).getEndTime())){
                    int day = DateUtil.getDayBy2Time(stayList.get(timePosition).getStartTime(), stayList.get(timePosition).getEndTime());
                    stayList.get(timePosition).setDay(day);
                    calStandardTotal(timePosition);
                }
                // Redraws the list so the row shows the new date, day count and standard total.
                feeAdapter.notifyDataSetChanged();
                timeDialog.dismiss();
            }});
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing either date empties it and sets the day count to 0, which makes the
                // recomputed standard total zero.
                if(timeType == 0) {
                    stayList.get(timePosition).setStartTime("");
                }else{
                    stayList.get(timePosition).setEndTime("");
                }
                stayList.get(timePosition).setDay(0);
                calStandardTotal(timePosition);
                feeAdapter.notifyDataSetChanged();
                timeDialog.dismiss();
            }});
        timeDialog = builder.create();
    }

    private void initPlaceDialog() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pop_province_city_edittext, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(inflate);
        // Without a province tree the dialog and pickers stay null; the row place click checks
        // placeDialog for null before use.
        if(pList == null) return;
        // Seeds the city and district lists from the first province and its first city, so pList
        // must contain at least one province with a city.
        cList.addAll(pList.get(0).getCities());
        dList.addAll(cList.get(0).getDistricts());
        // 省
        npProvince = (MyNumberPicker) inflate.findViewById(R.id.np_province_city_province);
        // Province labels are taken in pList order, so the picker index is also the index into
        // pList.
        provinces = new String[pList.size()];
        for(int i=0;i<provinces.length;i++){
            provinces[i] = pList.get(i).getName();
        }
        npProvince.setDisplayedValues(provinces);
        npProvince.setMinValue(0);
        npProvince.setMaxValue(provinces.length-1);
        npProvince.setValue(0);
        npProvince.setDescendantFocusability(npProvince.FOCUS_BLOCK_DESCENDANTS);
        npProvince.setNumberPickerDividerColor(npProvince);
        // 市
        npCity = (MyNumberPicker) inflate.findViewById(R.id.np_province_city_city);
        cities = new String[cList.size()];
        for(int i=0;i<cities.length;i++){
            cities[i] = cList.get(i).getName();
        }
        npCity.setDisplayedValues(cities);
        npCity.setMinValue(0);
        npCity.setMaxValue(cities.length-1);
        npCity.setValue(0);
        npCity.setDescendantFocusability(npCity.FOCUS_BLOCK_DESCENDANTS);
        npCity.setNumberPickerDividerColor(npCity);
        // 区县
        npDistrict = (MyNumberPicker) inflate.findViewById(R.id.np_province_city_district);
        districts = new String[dList.size()];
        for(int i=0;i<districts.length;i++){
            districts[i] = dList.get(i).getName();
        }
        npDistrict.setDisplayedValues(districts);
        npDistrict.setMinValue(0);
        npDistrict.setMaxValue(districts.length-1);
        npDistrict.setValue(0);
        npDistrict.setDescendantFocusability(npDistrict.FOCUS_BLOCK_DESCENDANTS);
        npDistrict.setNumberPickerDividerColor(npDistrict);
        // Picking a province reloads its cities, resets the city to the first one, then reloads
        // that city's districts and resets the district to the first one.
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cList.clear();
                cList.addAll(pList.get(newVal).getCities());
                cities = new String[cList.size()];
                for(int i=0;i<cities.length;i++){
                    cities[i] = cList.get(i).getName();
                }
                // The value is reset to 0 before the max shrinks, so the current value never falls
                // outside the new range.
                npCity.setMinValue(0);
                npCity.setValue(0);
                if((cities.length-1)>npCity.getMaxValue()) {
                    npCity.setDisplayedValues(cities);
                    npCity.setMaxValue(cities.length -1);
                } else {
                    npCity.setMaxValue(cities.length -1);
                    npCity.setDisplayedValues(cities);
                }
                dList.clear();
                dList.addAll(cList.get(0).getDistricts());
                districts = new String[dList.size()];
                for(int i=0;i<districts.length;i++){
                    districts[i] = dList.get(i).getName();
                }
                npDistrict.setMinValue(0);
                npDistrict.setValue(0);
                if((districts.length-1)>npDistrict.getMaxValue()) {
                    npDistrict.setDisplayedValues(districts);
                    npDistrict.setMaxValue(districts.length -1);
                } else {
                    npDistrict.setMaxValue(districts.length -1);
                    npDistrict.setDisplayedValues(districts);
                }
            }
        });
        // Picking a city reloads only its districts and resets the district picker to index 0.
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dList.clear();
                dList.addAll(cList.get(newVal).getDistricts());
                districts = new String[dList.size()];
                for(int i=0;i<districts.length;i++){
                    districts[i] = dList.get(i).getName();
                }
                npDistrict.setMinValue(0);
                npDistrict.setValue(0);
                if((districts.length-1)>npDistrict.getMaxValue()) {
                    npDistrict.setDisplayedValues(districts);
                    npDistrict.setMaxValue(districts.length -1);
                } else {
                    npDistrict.setMaxValue(districts.length -1);
                    npDistrict.setDisplayedValues(districts);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the chosen names from the label arrays, then looks up the district id by
                // walking the same indices through pList.
                province = provinces[npProvince.getValue()];
                city = cities[npCity.getValue()];
                area = districts[npDistrict.getValue()];
                String code = pList.get(npProvince.getValue()).getCities().get(npCity.getValue()).getDistricts().get(npDistrict.getValue()).getId();
                String placeName = "";
                // Display name rules: an empty city gives the province alone; a city equal to one
                // of the four listed names gives province+district; an empty district gives
                // province+city; otherwise city+district, so city "C" with district "D" gives
                // "CD".
                if("".equals(city)){
                    placeName = province;
                }else{
                    if("市辖区".equals(city) || "县".equals(city) || "省直辖行政单位".equals(city)|| "市".equals(city)){
                        placeName = province+area;
                    }else{
                        if("".equals(area)){
                            placeName = province+city;
                        }else{
                            placeName = city + area;
                        }
                    }
                }
                // Sets the row text directly and stores the name and code on the row, without a
                // list refresh.
                tvPlaceM.setText(placeName);
                stayList.get(placePosition).setPlace(placeName);
                stayList.get(placePosition).setPlaceCode(code);
                placeDialog.dismiss();
            }});
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing empties the row's place text, name and code.
                tvPlaceM.setText("");
                stayList.get(placePosition).setPlace("");
                stayList.get(placePosition).setPlaceCode("");
                placeDialog.dismiss();
            }});
        placeDialog = builder.create();
    }

    /**
     * Moves the time pickers to an existing "year-month-day" value so that reopening a row shows
     * its stored date.
     */
    private void resetTime(String time) {
        year = DateUtil.getYearByTime(time);
        month = DateUtil.getMonthByTime(time);
        day = DateUtil.getDayByTime(time);
        c.set(Calendar.YEAR, year);
        // The month from DateUtil is used as 1-based here: it is reduced by one for Calendar and
        // for the month picker index.
        c.set(Calendar.MONTH, month-1);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);    // 获取本月份的最大天数
        days = new String[maxDay];
        for (int i=0;i<maxDay;i++){
            if(i<9){
                days[i] = "0" + (i+1);
            }else{
                days[i] = String.valueOf(i+1);
            }
        }
        // Year index is the offset from the current year plus 50; a date two years back lands on
        // index 48.
        npYear.setValue(year-Integer.valueOf(DateUtil.getCurrYear())+50);
        npMonth.setValue(month-1);
        if((days.length-1)>npDay.getMaxValue()) {
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length -1);
        } else {
            npDay.setMaxValue(days.length -1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // Same clamp as the listeners, e.g. a stored day 31 in a 30-day month becomes 30.
        if(day>maxDay){
            npDay.setValue(maxDay-1);
            day = maxDay;
        }else{
            npDay.setValue(day-1);
        }
    }

    /**
     * Finds the province, city and district indices for a place code, checking each province id,
     * then each city id, then each district id; if nothing matches, all three indices stay 0.
     */
    private void resetPlace(String code){
        // a stops the province loop after a city or district match, and b stops the city loop
        // after a district match.
        boolean a=true;boolean b=true;
        int proP=0,citiP=0,distP=0;
        for (int i=0;i<pList.size();i++){
            Province province = pList.get(i);
            if(code.equals(province.getId())){  // 根据省code查出省位置
                proP = i;
                break;
            }else{
                ArrayList<City> cities = province.getCities();
                for (int j=0;j<cities.size();j++){
                    City city = cities.get(j);
                    if(code.equals(city.getId())){  // 根据市code查出省、市位置
                        proP = i;
                        citiP = j;
                        a=false;
                        break;
                    }else{
                        ArrayList<District> districts = city.getDistricts();
                        for (int k=0;k<districts.size();k++){   // 根据区县code查出省、市、县位置
                            if(code.equals(districts.get(k).getId())){
                                proP = i;
                                citiP = j;
                                distP = k;
                                b=false;
                                break;
                            }
                        }
                        if(!b){
                            a=false;
                            break;
                        }
                    }
                }
                if(!a){
                    break;
                }
            }
        }
        // setValue does not fire the province listener, so the city and district lists are rebuilt
        // here by hand.
        npProvince.setValue(proP);
        cList.clear();
        cList.addAll(pList.get(proP).getCities());
        cities = new String[cList.size()];
        for(int i=0;i<cities.length;i++){
            cities[i] = cList.get(i).getName();
        }
        npCity.setMinValue(0);
        if((cities.length-1)>npCity.getMaxValue()) {
            npCity.setDisplayedValues(cities);
            npCity.setMaxValue(cities.length -1);
        } else {
            npCity.setMaxValue(cities.length -1);
            npCity.setDisplayedValues(cities);
        }
        // The city value is set only after the max has been adjusted, so citiP lies inside the new
        // range.
        npCity.setValue(citiP);
        dList.clear();
        dList.addAll(cList.get(citiP).getDistricts());
        districts = new String[dList.size()];
        for(int i=0;i<districts.length;i++){
            districts[i] = dList.get(i).getName();
        }
        npDistrict.setMinValue(0);
        if((districts.length-1)>npDistrict.getMaxValue()) {
            npDistrict.setDisplayedValues(districts);
            npDistrict.setMaxValue(districts.length -1);
        } else {
            npDistrict.setMaxValue(districts.length -1);
            npDistrict.setDisplayedValues(districts);
        }
        // A district index of 0 is used when the code matched a province or city rather than a
        // district.
        npDistrict.setValue(distP);
    }

    /*
    * 住宿费adapter
    * */
    public class FeeAdapter extends BaseAdapter {
        /**
         * Replaced by onActivityResult when a new detail arrives.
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and gets fresh listeners; the watchers are
            // added before the stored values are filled in at the end, so binding a row runs each
            // watcher once with its stored value.
            View listview = mInflater.inflate(R.layout.listitem_reimburse_travel_stay,null);
            final TextView tvPlace = (TextView) listview.findViewById(R.id.tv_item_reimburse_travel_stay_place);
            final TextView tvStartTime = (TextView) listview.findViewById(R.id.tv_item_reimburse_travel_stay_starttime);
            final TextView tvEndTime = (TextView) listview.findViewById(R.id.tv_item_reimburse_travel_stay_endtime);
            final TextView tvStandardTotal = (TextView) listview.findViewById(R.id.tv_item_reimburse_travel_stay_standard_total);
            TextView tvDay = (TextView) listview.findViewById(R.id.tv_item_reimburse_travel_stay_day);
            final EditText etPerson = (EditText) listview.findViewById(R.id.et_item_reimburse_travel_stay_person);
            final EditText etStandard = (EditText) listview.findViewById(R.id.et_item_reimburse_travel_stay_standard);
            final EditText etPages = (EditText) listview.findViewById(R.id.et_item_reimburse_travel_stay_pages);
            final EditText etFee = (EditText) listview.findViewById(R.id.et_item_reimburse_travel_stay_fee);

            etFee.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Normalizes the fee: empty becomes "0", a leading zero without a dot is
                    // dropped ("05" → "5"), a leading dot gets a zero (".5" → "0.5"), and a value
                    // above a non-zero standard total is capped at it (standard "300" with "350"
                    // typed gives "300"). Each setText runs the watcher again until no rule
                    // applies.
                    String edit = String.valueOf(editable);
                    if("".equals(edit)){
                        etFee.setText("0");
                    }else if(edit.startsWith("0") && edit.length()>1){
                        if(!edit.contains(".")){
                            etFee.setText(edit.substring(1));
                        }
                    }else if(edit.startsWith(".")){
                        etFee.setText("0"+edit);
                    }else if(Double.valueOf(edit) > Double.valueOf(getItem(position).getStandardTotal()) && Double.valueOf(getItem(position).getStandardTotal()) != 0){
                        etFee.setText(getItem(position).getStandardTotal());
                    }
                    // Moves the cursor to the end, then stores the normalized text as the row's
                    // fee.
                    String o = String.valueOf(etFee.getText());
                    etFee.setSelection(o.length());
                    stayList.get(position).setFee(o);

                    // Writes the list back into the detail and hands the detail to the host
                    // activity.
                    reimburseTravelDetail.setStays(stayList);
                    updateActivity();
                }
            });

            etStandard.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Applies the same normalization as the fee field, without the cap, then
                    // recomputes and shows the standard total.
                    String edit = String.valueOf(editable);
                    if("".equals(edit)){
                        etStandard.setText("0");
                    }else if(edit.startsWith("0") && edit.length()>1){
                        if(!edit.contains(".")){
                            etStandard.setText(edit.substring(1));
                        }
                    }else if(edit.startsWith(".")){
                        etStandard.setText("0"+edit);
                    }
                    String o = String.valueOf(etStandard.getText());
                    etStandard.setSelection(o.length());

                    stayList.get(position).setStandard(o);
                    calStandardTotal(position);
                    tvStandardTotal.setText(stayList.get(position).getStandardTotal());
                }
            });

            etPerson.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Person count is an integer; "007" becomes "07" on the first pass and "7" on
                    // the re-entered pass before it is parsed.
                    String edit = String.valueOf(editable);
                    if ("".equals(edit)) {
                        etPerson.setText("0");
                    }else if(edit.startsWith("0") && edit.length()>1){
                        etPerson.setText(edit.substring(1));
                    }
                    int num = Integer.valueOf(String.valueOf(etPerson.getText()));
                    etPerson.setSelection(String.valueOf(etPerson.getText()).length());
                    stayList.get(position).setPerson(num);
                    calStandardTotal(position);
                    tvStandardTotal.setText(stayList.get(position).getStandardTotal());
                }
            });

            // Page count is normalized the same way; it does not affect the total but is pushed to
            // the host activity.
            etPages.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String edit = String.valueOf(editable);
                    if ("".equals(edit)) {
                        etPages.setText("0");
                    }else if(edit.startsWith("0") && edit.length()>1){
                        etPages.setText(edit.substring(1));
                    }
                    int num = Integer.valueOf(String.valueOf(etPages.getText()));
                    etPages.setSelection(String.valueOf(etPages.getText()).length());
                    stayList.get(position).setPages(num);

                    reimburseTravelDetail.setStays(stayList);
                    updateActivity();
                }
            });

            tvStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the row and preloads the pickers from its start time when one
                    // exists; otherwise they keep their last position.
                    timePosition = position;
                    String time = String.valueOf(tvStartTime.getText());
                    if(!"".equals(time)){
                        resetTime(time);
                    }
                    timeType = 0;
                    // Dismissing first makes show() start fresh even if the dialog is already
                    // open.
                    if(timeDialog.isShowing())
                        timeDialog.dismiss();
                    timeDialog.show();
                }
            });

            tvEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePosition = position;
                    String time = String.valueOf(tvEndTime.getText());
                    if(!"".equals(time)){
                        resetTime(time);
                    }
                    timeType = 1;
                    if(timeDialog.isShowing())
                        timeDialog.dismiss();
                    timeDialog.show();
                }
            });

            tvPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // placeDialog is null when the province tree was missing, so the click does
                    // nothing.
                    if (placeDialog == null) return;
                    placePosition = position;
                    // Preloads the pickers only for a non-empty place code; otherwise they keep
                    // their last selection.
                    String code = stayList.get(position).getPlaceCode();
                    if(!"".equals(code)){
                        resetPlace(code);
                    }
                    // Keeps this row's view so the dialog buttons can update its text.
                    tvPlaceM = tvPlace;
                    if(placeDialog.isShowing())
                        placeDialog.dismiss();
                    placeDialog.show();
                }
            });

            // Fills the row from the stored bean, which runs the watchers added above.
            PaySubDetail feeBean = getItem(position);

            tvPlace.setText(feeBean.getPlace());
            tvStartTime.setText(feeBean.getStartTime());
            tvEndTime.setText(feeBean.getEndTime());
            tvStandardTotal.setText(feeBean.getStandardTotal());
            tvDay.setText(String.valueOf(feeBean.getDay()));
            etPerson.setText(String.valueOf(feeBean.getPerson()));
            etStandard.setText(feeBean.getStandard());
            etPages.setText(String.valueOf(feeBean.getPages()));
            etFee.setText(feeBean.getFee());
            return listview;
        }
    }

    /**
     * Standard total = person × day × standard in BigDecimal, so the standard string must parse as
     * a number; 2 persons, 3 days and "150.5" give "903.0".
     */
    private void calStandardTotal(int position){
        BigDecimal person = new BigDecimal(stayList.get(position).getPerson());
        BigDecimal day = new BigDecimal(stayList.get(position).getDay());
        BigDecimal standard = new BigDecimal(stayList.get(position).getStandard());
        stayList.get(position).setStandardTotal(String.valueOf(person.multiply(day).multiply(standard)));
    }

    /**
     * Hands the edited detail to the host activity and asks it to refresh with false.
     */
    private void updateActivity(){
        mActivity.updateReimburseDetail(reimburseTravelDetail);
        mActivity.refreshFragment(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with result 3 is handled: the returned "detail" replaces the detail and
        // list, and the adapter is pointed at the new list before redrawing.
        if(requestCode == 0 && resultCode == 3){
            reimburseTravelDetail = (ReimburseTravelDetail)data.getSerializableExtra("detail");
            stayList = reimburseTravelDetail.getStays();
            feeAdapter.list = stayList;
            feeAdapter.notifyDataSetChanged();
        }
    }
}
