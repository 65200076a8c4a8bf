/*
 * Shows one day's attendance summary: the clock-in ratio, counts of absent, late and out staff,
 * and one row per department. Creating the view runs init, initTimeDialog and initData in that
 * order. The selected day lives in ymd. Each statistics request sends it, the date dialog's
 * confirm button rewrites it and requests again, and every detail screen opened from a tile or
 * list row gets it with a type code and the department list. The response listener clears
 * placeholders before the request and refills the counters and deptList, which the adapter shares
 * by reference.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.DeptStatistics;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.widget.CircularProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤统计Fragment
 */
public class AttendanceStatisticsFragment extends Fragment {

    /**
     * Selected day, sent as "ymd" in the statistics request and every detail intent; starts from
     * DateUtil.getCurrDate() and is rebuilt by the dialog's confirm button as year-MM-dd.
     */
    private String ymd;

    private CircularProgressView cpvPersons;
    private TextView tvPersonsClock, tvPersonsUnclock, tvPersonsLate, tvPersonsOut, tvDate;
    private LinearLayout llPersonsClock, llPersonsUnclock, llPersonsLate, llPersonsOut;
    private LinearLayout llDetail;

    private ListView mLv;

    /**
     * Same list object the adapter reads, so it must be changed in place (clear/add) and followed
     * by notifyDataSetChanged; it is also passed whole as the "depts" extra.
     */
    private ArrayList<DeptStatistics> deptList;
    private DeptAdapter deptAdapter;

    /**
     * Date picker state: year is read directly on confirm, day is 1-based, and maxDay is the day
     * count of the month and year held in c.
     */
    private int year, month, day, maxDay;

    private NumberPicker npYear, npMonth, npDay;

    /**
     * 101 year labels running from the current year minus 50 to plus 50, so picker index 50 is the
     * current year.
     */
    private String[] years;

    /**
     * Index i is both the month picker value and the Calendar.MONTH value, so months[i] is the
     * label for Calendar month i.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    /**
     * Two-digit day labels "01" up to maxDay for the month in c; rebuilt whenever the month or
     * year changes.
     */
    private String[] days;

    private AlertDialog timeDialog;

    /**
     * Calendar backing the picker, kept on day 1; only its year and month decide maxDay.
     */
    private Calendar c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_statistics, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: init sets ymd, the views and deptAdapter used by initData's listener, and
        // initTimeDialog creates c, the pickers and timeDialog that the date click handler uses.
        init(view);
        initTimeDialog();
        initData();
    }

    private void init(View view) {
        ymd = DateUtil.getCurrDate();

        deptList = new ArrayList<>();

        //数据统计
        tvPersonsClock = view.findViewById(R.id.tv_frag_attendance_statistics_persons_clock);
        tvPersonsUnclock = view.findViewById(R.id.tv_frag_attendance_statistics_persons_unclock);
        tvPersonsLate = view.findViewById(R.id.tv_frag_attendance_statistics_persons_late);
        tvPersonsOut = view.findViewById(R.id.tv_frag_attendance_statistics_persons_out);
        tvDate = view.findViewById(R.id.tv_frag_attendance_statistics_date);

        //控件
        llPersonsClock = view.findViewById(R.id.ll_frag_attendance_statistics_persons_clock);
        llPersonsUnclock = view.findViewById(R.id.ll_frag_attendance_statistics_persons_unclock);
        llPersonsLate = view.findViewById(R.id.ll_frag_attendance_statistics_persons_late);
        llPersonsOut = view.findViewById(R.id.ll_frag_attendance_statistics_persons_out);
        llDetail = view.findViewById(R.id.ll_attendance_statistics_detail);

        //圆形进度条
        cpvPersons = view.findViewById(R.id.cpv_attendance_statistics_persons);
        cpvPersons.setBackWidth(getResources().getDimensionPixelOffset(R.dimen.distance_5dp));
        cpvPersons.setProgWidth(getResources().getDimensionPixelOffset(R.dimen.distance_5dp));
        cpvPersons.setBackColor(R.color.pg_bg);
        cpvPersons.setProgColor(R.color.pg_pg_bg);

        mLv = view.findViewById(R.id.lv_frag_attendance_statistics);
        deptAdapter = new DeptAdapter(deptList);
        mLv.setAdapter(deptAdapter);

        // The label shows the device's today in yyyy-MM-dd until the dialog is confirmed.
        tvDate.setText(DateUtil.getDateStr(new Date(), "yyyy-MM-dd"));

        //选择时间
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the month and day pickers back on the last confirmed ymd, so values
                // scrolled and then cancelled are not shown again; the year picker is left as it
                // is.
                resetTime(ymd);
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });

        //出勤
        llPersonsClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type codes sent to the detail screen: "0" clocked in, "1" not clocked in, "2"
                // late, "3" out; tiles send an empty deptId.
                openDetail("0");
            }
        });

        //详细
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail link opens the same "0" view as the clocked-in tile.
                openDetail("0");
            }
        });

        //未出勤
        llPersonsUnclock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail("1");
            }
        });

        //迟到
        llPersonsLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail("2");
            }
        });

        //外出
        llPersonsOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail("3");
            }
        });

        // Row clicks pass that row's deptId with type "4"; position i indexes deptList directly
        // because the list has no header rows.
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AttendanceStatisticsDetailActivity.class);
                intent.putExtra("ymd", ymd);
                intent.putExtra("deptId", deptList.get(i).getDeptId());
                intent.putExtra("type", "4");
                intent.putExtra("depts", deptList);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens the detail screen only when LoginMessage.getMemberAtts() is true, otherwise shows a
     * no-permission toast; the same flag decides in initData whether the request carries a
     * department name.
     */
    private void openDetail(String type) {
        if (LoginMessage.getMemberAtts()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AttendanceStatisticsDetailActivity.class);
            intent.putExtra("ymd", ymd);
            intent.putExtra("deptId", "");
            intent.putExtra("type", type);
            intent.putExtra("depts",deptList);
            startActivity(intent);
        } else {
            ToastUtil.toast(getActivity(), "无相关权限");
        }
    }

    private void initTimeDialog() {
        //Dialog布局
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attendance_statistics_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(contentView);

        //初始化时间
        c = Calendar.getInstance();
        // Today's year, month and day are captured before c is moved to day 1, so they seed the
        // pickers with the real date and maxDay is today's month length.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The calendar only tracks year and month; the day field is kept at 1 so changing the
        // month or year never rolls into the next month.
        c.set(Calendar.DAY_OF_MONTH, 1);

        npYear = contentView.findViewById(R.id.np_attendance_statistics_time_year);
        // With current year Y, years[0] is Y-50 and years[100] is Y+50.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are scrolled rather than typed.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npMonth = contentView.findViewById(R.id.np_attendance_statistics_time_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        // Calendar.MONTH is 0-based, matching the index into months.
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npDay = contentView.findViewById(R.id.np_attendance_statistics_time_day);
        // Index 8 gives "09" and index 9 gives "10"; a 30-day month yields 30 labels, picker
        // values 0..29.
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
        // Picker values are 0-based while day is 1-based.
        npDay.setValue(day - 1);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        //监听器
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Only the year changes and the day stays 1, so switching a shown February between
                // a leap and a non-leap year turns maxDay from 29 to 28.
                c.set(Calendar.YEAR, Integer.parseInt(years[i1]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int j = 0; j < maxDay; j++) {
                    if (j < 9) {
                        days[j] = "0" + (j + 1);
                    } else {
                        days[j] = String.valueOf(j + 1);
                    }
                }
                // Growing sets the longer labels before raising the max, and shrinking lowers the
                // max before setting the shorter labels, so the picker's range never outruns its
                // label array and it cannot index past the end.
                if (days.length - 1 > npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                } else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Clamps the chosen day: day 31 going to a 30-day month becomes day 30, picker
                // value 29.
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
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                // i1 is the new 0-based picker value, used directly as the Calendar month.
                c.set(Calendar.MONTH, i1);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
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

        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Converts the 0-based picker value to a 1-based day.
                day = i1 + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Month and day come from the picker labels, not the fields: picker month 2 and
                // picker day 4 give "<year>-03-05".
                ymd = year + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
                // Parsing and reformatting through DateUtil puts the label in yyyy-MM-dd form.
                tvDate.setText(DateUtil.getDateStr(DateUtil.toDate(ymd, "yyyy-MM-dd"), "yyyy-MM-dd"));
                // Reloads the statistics for the new ymd.
                initData();
                timeDialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                timeDialog.dismiss();
            }
        });

        timeDialog = builder.create();
    }

    /**
     * The parameter shadows the field. The month from DateUtil is treated as 1-based, so one is
     * subtracted for Calendar and for the picker. c's year is left as it is, so maxDay is taken
     * for that year.
     */
    private void resetTime(String ymd) {
        month = DateUtil.getMonthByTime(ymd);
        day = DateUtil.getDayByTime(ymd);

        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month - 1);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[maxDay];
        for (int j = 0; j < maxDay; j++) {
            if (j < 9) {
                days[j] = "0" + (j + 1);
            } else {
                days[j] = String.valueOf(j + 1);
            }
        }

        npMonth.setValue(month - 1);
        // Same label and max ordering as in the picker listeners, to keep the range within the
        // label array.
        if (days.length - 1 > npDay.getMaxValue()) {
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length - 1);
        } else {
            npDay.setMaxValue(days.length - 1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // Same clamping as the listeners, e.g. a stored day 31 in a 30-day month becomes 30.
        if (day > maxDay) {
            npDay.setValue(maxDay - 1);
            day = maxDay;
        } else {
            npDay.setValue(day - 1);
        }
    }

    private void initData() {
        // Request body holds orgId and ymd; deptName is added only for users without the
        // member-attendance flag.
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("orgId", UserInfo.getOrgId());
        mapData.put("ymd", ymd);
        if (!LoginMessage.getMemberAtts())
            mapData.put("deptName", UserInfo.getUserInfo().getEmployee().getDeptName());

        // The POST runs asynchronously; getTodayStatisticsListener clears the screen before it and
        // fills it on the response.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_STATISTICS, mapData, new getTodayStatisticsListener()));
    }

    /**
     * Writes straight into this fragment's views and deptList, so the results of each request
     * replace those of the previous one.
     */
    private class getTodayStatisticsListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Placeholders shown until the response arrives, so figures for a previous date never
            // remain under a new one.
            tvPersonsClock.setText("--/--");
            tvPersonsUnclock.setText("--");
            tvPersonsLate.setText("--");
            tvPersonsOut.setText("--");
            cpvPersons.setProgress(0, 500L);
            // Clearing the shared list must be followed by notifyDataSetChanged, or the ListView
            // keeps the old count over an empty list.
            deptList.clear();

            deptAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                boolean success = jsonObject.getBoolean("success");
                // msg is read before success is checked, so a response without "msg" goes to the
                // catch block even when successful.
                String msg = jsonObject.getString("msg");
                if (success) {
                    jsonObject = jsonObject.getJSONObject("data");
                    int personsClock = jsonObject.getInt("personsClock");
                    int persons = jsonObject.getInt("persons");
                    int personsUnclock = jsonObject.getInt("personsUnclock");
                    int personsLate = jsonObject.getInt("personsLate");
                    int personsOut = jsonObject.getInt("personsOut");

                    // Integer percentage rounded down: 37 clocked in out of 50 gives 3700 / 50 =
                    // 74; zero persons gives 0 instead of dividing by zero.
                    int percent = persons == 0 ? 0 : personsClock * 100 / persons;
                    cpvPersons.setProgress(percent, 500L);
                    tvPersonsClock.setText(personsClock + "/" + persons);
                    tvPersonsLate.setText(String.valueOf(personsLate));
                    tvPersonsOut.setText(String.valueOf(personsOut));
                    tvPersonsUnclock.setText(String.valueOf(personsUnclock));


                    // Each department's opId becomes deptId; counts are stored as strings and
                    // joined as "clocked/total" in the row.
                    JSONArray jsonArray = jsonObject.getJSONArray("depts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String deptId = json.getString("opId");
                        String deptName = json.getString("name");
                        int personsDept = json.getInt("persons");
                        int personsClockDept = json.getInt("personsClock");
                        String avgWorkTime = json.getString("avgWorkTime");
                        DeptStatistics deptStatistics = new DeptStatistics();
                        deptStatistics.setDeptId(deptId);
                        deptStatistics.setDeptName(deptName);
                        deptStatistics.setPersons(String.valueOf(personsDept));
                        deptStatistics.setPersonsClock(String.valueOf(personsClockDept));
                        deptStatistics.setAvgWorkTime(avgWorkTime);
                        deptList.add(deptStatistics);
                    }
                    // One notify after the loop refreshes all rows at once.
                    deptAdapter.notifyDataSetChanged();

                } else {
                    // A false success shows the server's msg as a toast and leaves the
                    // placeholders.
                    ToastUtil.toast(getActivity(), msg);
                }
            } catch (Exception e) {
                // Any JSON error is only printed; rows added before the failure remain and no
                // notify is made for them.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the same ArrayList as deptList, so the fragment's clear/add calls are what it
     * displays.
     */
    private class DeptAdapter extends BaseAdapter {

        private ArrayList<DeptStatistics> list;
        private LayoutInflater mInflater;
        /**
         * Reassigned on every getView call and only used within that call.
         */
        private ViewHolder holder = null;

        private DeptAdapter(ArrayList<DeptStatistics> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DeptStatistics getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the tag, so lookups by id happen only when a row
            // is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listitem_frag_attendance_statistics, null);
                holder.tvName = view.findViewById(R.id.tv_item_frag_attendance_statistics_dept);
                holder.tvStatistics = view.findViewById(R.id.tv_item_frag_attendance_statistics_data);
                holder.tvWorkTime = view.findViewById(R.id.tv_item_frag_attendance_statistics_worktime);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DeptStatistics deptStatistics = getItem(i);
            holder.tvName.setText(deptStatistics.getDeptName());
            // Shows clocked-in over total for the department, e.g. "12/15".
            holder.tvStatistics.setText(deptStatistics.getPersonsClock() + "/" + deptStatistics.getPersons());
            holder.tvWorkTime.setText(deptStatistics.getAvgWorkTime());
            return view;
        }

        class ViewHolder {
            private TextView tvName;
            private TextView tvStatistics;
            private TextView tvWorkTime;
        }
    }

}
